package solretro.runtime.Ieee;

import solretro.unspecified;

/**
 * Stand-in for the language runtime's string module, which has nothing to start.
 */
public final class string {
	public static Object BgL_modulezd2initializa7ationz75(final int checksum, final byte[] from) {
		return unspecified.unspecified;
	}
}
