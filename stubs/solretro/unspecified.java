package solretro;

/**
 * Stand-in for the language runtime: the void value.
 */
public final class unspecified {
	public static final unspecified unspecified = new unspecified();
}
