package solretro.runtime.Llib;

import java.nio.charset.StandardCharsets;
import solretro.foreign;
import solretro.unspecified;

/**
 * Stand-in for the language runtime's error module.
 */
public final class error {
	public static Object BgL_modulezd2initializa7ationz75(final int checksum, final byte[] from) {
		return unspecified.unspecified;
	}

	/**
	 * Returns the exception for a type error: proc expected an object of type and got obj.
	 */
	public static RuntimeException BgL_typezd2errorzd2(final Object fname, final Object loc, final Object proc,
			final byte[] type, final Object obj) {
		return foreign.fail(proc, "Type `" + new String(type, StandardCharsets.UTF_8) + "' expected", obj);
	}
}
