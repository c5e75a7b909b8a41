package solretro.runtime.Eval;

import java.util.HashMap;
import solretro.foreign;
import solretro.procedure;
import solretro.symbol;
import solretro.unspecified;

/**
 * Stand-in for the interpreter's global environment. define-primop! binds a symbol to a value,
 * define-primop-ref! to a procedure that reads (funcall0) and writes (funcall1) the value; lookup
 * and assign are the interpreter's reference and assignment of a name.
 */
public final class evenv {
	private static final HashMap<symbol, Object> values = new HashMap<>();
	private static final HashMap<symbol, procedure> refs = new HashMap<>();

	public static Object BgL_modulezd2initializa7ationz75(final int checksum, final byte[] from) {
		return unspecified.unspecified;
	}

	public static void BgL_definezd2primopz12zc0(final symbol name, final Object value) {
		values.put(name, value);
	}

	public static void BgL_definezd2primopzd2refz12z12(final symbol name, final procedure ref) {
		refs.put(name, ref);
	}

	public static Object lookup(final symbol name) {
		if (refs.containsKey(name))
			return refs.get(name).funcall0();
		if (values.containsKey(name))
			return values.get(name);
		throw foreign.fail("eval", "Unbound variable", name);
	}

	public static void assign(final symbol name, final Object value) {
		if (refs.containsKey(name))
			refs.get(name).funcall1(value);
		else
			values.put(name, value);
	}
}
