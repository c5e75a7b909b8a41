package solretro;

/**
 * Stand-in for the language runtime: the booleans #f and #t.
 */
public final class bbool {
	public static final bbool faux = new bbool();
	public static final bbool vrai = new bbool();
}
