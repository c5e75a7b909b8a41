package solretro;

/**
 * Stand-in for the language runtime: an input port over a byte buffer, from position to end.
 */
public final class input_port {
	public final byte[] buffer;
	public int position;
	public final int end;

	public input_port(final byte[] buffer, final int start, final int end) {
		this.buffer = buffer;
		this.position = start;
		this.end = end;
	}

	/**
	 * Returns the next byte without consuming it, or -1 at the end.
	 */
	public int peek() {
		return position < end ? buffer[position] & 0xff : -1;
	}

	/**
	 * Returns and consumes the next byte, or -1 at the end.
	 */
	public int read() {
		return position < end ? buffer[position++] & 0xff : -1;
	}
}
