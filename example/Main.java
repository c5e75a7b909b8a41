import solretro.output_port;
import solretro.packrat.make_lib;
import solretro.procedure;
import solretro.runtime.Eval.evenv;
import solretro.runtime.Ieee.port;
import solretro.symbol;

/**
 * Does the interpreter's part: loads the library, reads one JSON value from standard input with
 * json-read and writes it back to standard output with json-write.
 */
public class Main {
	public static void main(final String[] args) throws Exception {
		make_lib.solretro_dlopen_init();
		final procedure read = (procedure) evenv.lookup(symbol.intern("json-read"));
		final procedure write = (procedure) evenv.lookup(symbol.intern("json-write"));
		final byte[] input = System.in.readAllBytes();
		write.funcall2(read.funcall1(port.BgL_openzd2inputzd2stringz12z12(input, 0, input.length)),
				new output_port(System.out));
		System.out.println();
	}
}
