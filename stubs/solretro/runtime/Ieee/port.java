package solretro.runtime.Ieee;

import solretro.input_port;
import solretro.unspecified;

/**
 * Stand-in for the language runtime's port module.
 */
public final class port {
	public static Object BgL_modulezd2initializa7ationz75(final int checksum, final byte[] from) {
		return unspecified.unspecified;
	}

	/**
	 * Opens an input port over the bytes of string from start to end.
	 */
	public static input_port BgL_openzd2inputzd2stringz12z12(final byte[] string, final int start, final int end) {
		return new input_port(string, start, end);
	}
}
