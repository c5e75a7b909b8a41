package solretro;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the language runtime: the constructors and the error call that compiled code uses.
 */
public final class foreign {
	public static final bbool BFALSE = bbool.faux;

	public static Integer BINT(final int n) {
		return n;
	}

	public static byte[] jstring_to_bstring(final String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static pair MAKE_PAIR(final Object car, final Object cdr) {
		return new pair(car, cdr);
	}

	/**
	 * Returns the exception to throw for an error raised by proc about object, or proc itself
	 * where it is already such an exception.
	 */
	public static RuntimeException fail(final Object proc, final Object message, final Object object) {
		if (proc instanceof RuntimeException)
			return (RuntimeException) proc;
		return new RuntimeException(text(proc) + ": " + text(message) + " -- " + text(object));
	}

	private static String text(final Object o) {
		return o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : String.valueOf(o);
	}
}
