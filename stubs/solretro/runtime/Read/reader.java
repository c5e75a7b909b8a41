package solretro.runtime.Read;

import java.nio.charset.StandardCharsets;
import solretro.input_port;
import solretro.symbol;
import solretro.unspecified;

/**
 * Stand-in for the language runtime's reader. It reads only symbols: the run of characters up to
 * the next white space, after white space.
 */
public final class reader {
	public static Object BgL_modulezd2initializa7ationz75(final int checksum, final byte[] from) {
		return unspecified.unspecified;
	}

	public static Object read(final input_port port, final Object eofError) {
		while (port.peek() != -1 && Character.isWhitespace(port.peek()))
			port.read();
		final int start = port.position;
		while (port.peek() != -1 && !Character.isWhitespace(port.peek()))
			port.read();
		return symbol.intern(new String(port.buffer, start, port.position - start, StandardCharsets.UTF_8));
	}
}
