package solretro;

/**
 * Stand-in for the language runtime: the empty list.
 */
public final class nil {
	public static final nil nil = new nil();
}
