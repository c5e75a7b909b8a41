/*
 * Tests that loading binds every exported name to a procedure, that names reach module globals
 * both ways, and what append-21010, void and void? return. Its helpers call procedures through the
 * environment's apply and convert between Java arrays and lists; the other tests use them.
 */
package solretro.packrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import solretro.bbool;
import solretro.nil;
import solretro.pair;
import solretro.procedure;
import solretro.runtime.Eval.evenv;
import solretro.symbol;
import solretro.unspecified;

/**
 * Jobs 1 to 4: loading, reference and assignment, append-21010, void and void?.
 */
public class loaderTest {
	/**
	 * Loads the library and calls the procedure bound to name, as the interpreter does, through
	 * apply.
	 */
	static Object call(final String name, final Object... args) {
		// Runs before every lookup, so a test run alone still finds the names bound.
		make_lib.solretro_dlopen_init();
		return ((procedure) evenv.lookup(symbol.intern(name))).apply(list(args));
	}

	static Object list(final Object... items) {
		Object list = nil.nil;
		for (int i = items.length - 1; i >= 0; i--)
			list = new pair(items[i], list);
		return list;
	}

	static List<Object> items(Object list) {
		final List<Object> items = new ArrayList<>();
		// Walks until nil; an improper list's last cdr throws ClassCastException at the cast.
		for (; list != nil.nil; list = ((pair) list).cdr)
			items.add(((pair) list).car);
		return items;
	}

	@Test
	public void loadBindsAll47NamesOnce() throws Exception {
		final Field list = make_lib.class.getDeclaredField("exportedNames");
		list.setAccessible(true);
		// exportedNames is private, so it is read by reflection; its bytes hold the names
		// separated by single spaces.
		final String[] names = new String((byte[]) list.get(null)).split(" ");
		assertEquals(47, names.length);
		make_lib.solretro_dlopen_init();
		final Object[] bound = new Object[names.length];
		for (int i = 0; i < names.length; i++) {
			bound[i] = evenv.lookup(symbol.intern(names[i]));
			assertTrue(names[i], bound[i] instanceof procedure);
		}
		// Running make_lib's module initialization again must leave each name bound to the same
		// object.
		make_lib.BgL_modulezd2initializa7ationz75(0, null);
		for (int i = 0; i < names.length; i++)
			assertSame(names[i], bound[i], evenv.lookup(symbol.intern(names[i])));
	}

	@Test
	public void referenceAndAssignReachTheModuleGlobal() {
		make_lib.solretro_dlopen_init();
		final symbol name = symbol.intern("parse-position>?");
		final Object global = packrat.BgL_parsezd2positionze3zf3zc2;
		assertSame(global, evenv.lookup(name));
		// Assignment writes through to the static field; the original goes back so later tests
		// still find the procedure.
		evenv.assign(name, "other");
		assertSame("other", packrat.BgL_parsezd2positionze3zf3zc2);
		evenv.assign(name, global);
		assertSame(global, packrat.BgL_parsezd2positionze3zf3zc2);
	}

	@Test
	public void appendCopiesTheFirstListAndSharesTheSecond() {
		final Object tail = list(3);
		make_lib.solretro_dlopen_init();
		final pair direct = (pair) ((procedure) evenv.lookup(symbol.intern("append-21010"))).funcall2(list(1, 2), tail);
		final pair applied = (pair) call("append-21010", list(1, 2), tail);
		for (pair p : new pair[] { direct, applied }) {
			assertEquals(1, p.car);
			assertEquals(2, ((pair) p.cdr).car);
			assertSame(tail, ((pair) p.cdr).cdr);
		}
		// With an empty first list nothing is copied and the second list itself comes back.
		assertSame(tail, call("append-21010", nil.nil, tail));
		try {
			call("append-21010", 5, tail);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("&append-21010") && e.getMessage().contains("pair-nil"));
		}
	}

	@Test
	public void voidAndVoidP() {
		assertSame(unspecified.unspecified, call("void"));
		assertSame(bbool.vrai, call("void?", call("void")));
		assertSame(bbool.faux, call("void?", bbool.faux));
	}
}
