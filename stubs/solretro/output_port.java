package solretro;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Stand-in for the language runtime: an output port over a Java stream.
 */
public final class output_port {
	private final OutputStream out;

	public output_port(final OutputStream out) {
		this.out = out;
	}

	public void write(final byte[] bytes) {
		try {
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
