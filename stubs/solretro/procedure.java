package solretro;

import java.util.ArrayList;

/**
 * Stand-in for the language runtime: a procedure. A subclass runs the funcallN that fits its
 * arguments; the base class raises a wrong-number-of-arguments error.
 */
public abstract class procedure {
	public int index;
	public int arity;

	public Object funcall0() {
		throw wrongArity(0);
	}

	public Object funcall1(final Object a1) {
		throw wrongArity(1);
	}

	public Object funcall2(final Object a1, final Object a2) {
		throw wrongArity(2);
	}

	public Object funcall3(final Object a1, final Object a2, final Object a3) {
		throw wrongArity(3);
	}

	public Object funcall4(final Object a1, final Object a2, final Object a3, final Object a4) {
		throw wrongArity(4);
	}

	/**
	 * Calls the funcallN that fits the length of the argument list.
	 */
	public Object apply(Object args) {
		final ArrayList<Object> a = new ArrayList<>();
		for (; args instanceof pair; args = ((pair) args).cdr)
			a.add(((pair) args).car);
		switch (a.size()) {
		case 0:
			return funcall0();
		case 1:
			return funcall1(a.get(0));
		case 2:
			return funcall2(a.get(0), a.get(1));
		case 3:
			return funcall3(a.get(0), a.get(1), a.get(2));
		case 4:
			return funcall4(a.get(0), a.get(1), a.get(2), a.get(3));
		default:
			throw wrongArity(a.size());
		}
	}

	private RuntimeException wrongArity(final int given) {
		return foreign.fail(this, "wrong number of arguments", given);
	}
}
