/*
 * Reads one JSON value from an input port into runtime values, writes such values back as compact
 * JSON, converts hashtables to vectors of (key . value) pairs and back, and gives void and void?.
 * Module initialization must run first: it stores one instance per global, and each instance's
 * index picks the branch in funcall0, funcall1 or funcall2 that runs it. Objects become
 * LinkedHashMaps keyed by interned symbols, arrays become lists, strings become UTF-8 byte arrays,
 * numbers become Integer or Double, and true, false and null become the runtime's true, false and
 * unspecified objects.
 */
package solretro.packrat;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import solretro.bbool;
import solretro.foreign;
import solretro.input_port;
import solretro.nil;
import solretro.output_port;
import solretro.pair;
import solretro.procedure;
import solretro.symbol;
import solretro.unspecified;

/**
 * The json module: reads and writes JSON, converts its hashtables to vectors of pairs and back,
 * and gives void and void?. Each instance's index selects the procedure it runs.
 */
public class json extends procedure {
	public static Object BgL_jsonzd2readzd2;
	public static Object BgL_jsonzd2writezd2;
	public static Object BgL_jsonzd2hashtablezd2ze3vectorze3;
	public static Object BgL_jsonzd2vectorzd2ze3hashtableze3;
	public static procedure BgL_voidzd2envzd2;
	public static procedure BgL_voidzf3zd2envz21;

	/**
	 * Stays null until the first module initialization runs, then holds false.
	 */
	private static Object requireInitialized;

	/**
	 * Sets the index and arity inherited from procedure; an index with no case in a funcall method
	 * sends that call to the superclass method.
	 */
	private json(final int index, final int arity) {
		this.index = index;
		this.arity = arity;
	}

	public Object funcall0() {
		switch (index) {
		case 5:
			return unspecified.unspecified;
		default:
			return super.funcall0();
		}
	}

	public Object funcall1(final Object a1) {
		switch (index) {
		case 1:
			return read((input_port) a1);
		case 3:
			return convert(a1, true);
		case 4:
			return convert(a1, false);
		case 6:
			// Tests identity, so only the one unspecified object counts; json-read's null gives
			// that same object, so void? is true for it.
			return a1 == unspecified.unspecified ? bbool.vrai : bbool.faux;
		default:
			return super.funcall1(a1);
		}
	}

	public Object funcall2(final Object a1, final Object a2) {
		switch (index) {
		case 2: {
			final StringBuilder out = new StringBuilder();
			// The whole text is built before anything reaches the port, so a value that write
			// rejects partway leaves the port untouched.
			write(a1, out);
			((output_port) a2).write(out.toString().getBytes(StandardCharsets.UTF_8));
			return unspecified.unspecified;
		}
		default:
			return super.funcall2(a1, a2);
		}
	}

	/**
	 * Skips white space and returns the next byte without reading it, -1 at the end.
	 */
	private static int skip(final input_port port) {
		while (" \t\n\r".indexOf(port.peek()) >= 0)
			port.read();
		return port.peek();
	}

	private static RuntimeException error(final int at, final String what) {
		return foreign.fail("json-read", what, "at byte " + at);
	}

	/**
	 * Reads the next byte after white space, and answers whether it is a comma or else close.
	 */
	private static boolean more(final input_port port, final char close) {
		// Called after each element: it consumes a comma and returns true to read another element,
		// or consumes close and returns false. For [1,] the comma is taken, then read meets ] at
		// byte 3 and reports an unexpected character.
		final int c = skip(port);
		if (c != ',' && c != close)
			throw error(port.position, "expected `,' or `" + close + "'");
		port.read();
		return c == ',';
	}

	private static Object read(final input_port port) {
		final int c = skip(port);
		if (c == -1)
			throw error(port.position, "unexpected end of input");
		if (c == '{') {
			port.read();
			// LinkedHashMap keeps keys in input order, which json-write repeats; a repeated key
			// keeps its first place but takes the last value.
			final LinkedHashMap<Object, Object> table = new LinkedHashMap<>();
			if (skip(port) == '}') {
				port.read();
				return table;
			}
			do {
				if (skip(port) != '"')
					throw error(port.position, "expected a string key");
				final symbol key = symbol.intern(new String(string(port), StandardCharsets.UTF_8));
				if (skip(port) != ':')
					throw error(port.position, "expected `:'");
				port.read();
				table.put(key, read(port));
			} while (more(port, '}'));
			return table;
		}
		if (c == '[') {
			port.read();
			if (skip(port) == ']') {
				port.read();
				return nil.nil;
			}
			// A dummy head lets each element be appended at tail with no special case for the
			// first; head.cdr is the real list.
			final pair head = new pair(nil.nil, nil.nil);
			pair tail = head;
			do {
				tail.cdr = new pair(read(port), nil.nil);
				tail = (pair) tail.cdr;
			} while (more(port, ']'));
			return head.cdr;
		}
		if (c == '"')
			return string(port);
		final int start = port.position;
		while (port.peek() != -1 && (Character.isLetterOrDigit(port.peek()) || "+-.".indexOf(port.peek()) >= 0))
			port.read();
		final String atom = new String(port.buffer, start, port.position - start, StandardCharsets.ISO_8859_1);
		switch (atom) {
		case "true":
			return bbool.vrai;
		case "false":
			return bbool.faux;
		case "null":
			return unspecified.unspecified;
		case "":
			throw error(start, "unexpected character `" + (char) c + "'");
		}
		// JSON number grammar, so 01 (leading zero) and bare words such as nul are rejected here.
		if (!atom.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?"))
			throw error(start, "malformed value `" + atom + "'");
		try {
			// Integer when it fits, else Double: 1 gives Integer 1, while -2.5, 1e2 and 3000000000
			// fail Integer parsing and give -2.5, 100.0 and 3.0E9.
			return Integer.valueOf(atom);
		} catch (NumberFormatException e) {
			return Double.valueOf(atom);
		}
	}

	/**
	 * Reads a string from its opening quote, checking its escapes, then decodes them.
	 */
	private static byte[] string(final input_port port) {
		port.read();
		final int start = port.position;
		// First pass only checks: the char after a backslash is read as part of the escape, so an
		// escaped quote doesn't end the loop, and a u escape needs four hex digits;
		// Character.digit gives -1 at end of input too.
		for (int c = port.read(); c != '"'; c = port.read()) {
			if (c == -1)
				throw error(start - 1, "unterminated string");
			if (c == '\\') {
				c = port.read();
				if ("\"\\/bfnrtu".indexOf(c) < 0)
					throw error(port.position - 1, "bad escape");
				for (int i = c == 'u' ? 4 : 0; i > 0; i--)
					if (Character.digit(port.read(), 16) < 0)
						throw error(port.position - 1, "bad \\u escape");
			}
		}
		final String raw = new String(port.buffer, start, port.position - 1 - start, StandardCharsets.UTF_8);
		final StringBuilder s = new StringBuilder();
		for (int i = 0; i < raw.length(); i++) {
			final char c = raw.charAt(i);
			if (c != '\\')
				s.append(c);
			else if (raw.charAt(++i) == 'u') {
				// A u escape adds one UTF-16 unit; a surrogate pair written as two escapes becomes
				// two units that getBytes encodes as one four-byte character.
				s.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
				i += 4;
			} else
				s.append("\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(raw.charAt(i))));
		}
		return s.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void write(final Object v, final StringBuilder out) {
		if (v instanceof Map) {
			// mark is the length just after the opening brace, so a comma goes before every entry
			// but the first.
			final int mark = out.append('{').length();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (out.length() > mark)
					out.append(',');
				quote(e.getKey().toString(), out);
				write(e.getValue(), out.append(':'));
			}
			out.append('}');
		} else if (v instanceof pair || v == nil.nil) {
			final int mark = out.append('[').length();
			for (Object l = v; l instanceof pair; l = ((pair) l).cdr) {
				if (out.length() > mark)
					out.append(',');
				write(((pair) l).car, out);
			}
			out.append(']');
		} else if (v instanceof byte[])
			quote(new String((byte[]) v, StandardCharsets.UTF_8), out);
		else if (v instanceof Integer || v instanceof Double)
			out.append(v);
		else if (v == bbool.vrai || v == bbool.faux)
			out.append(v == bbool.vrai);
		else if (v == unspecified.unspecified)
			out.append("null");
		else
			throw foreign.fail("json-write", "not a JSON value", v);
	}

	private static void quote(final String s, final StringBuilder out) {
		out.append('"');
		for (char c : s.toCharArray()) {
			// Quote, backslash and the five named control chars get a short escape from the
			// aligned string; other chars below 0x20 get a four-hex-digit u escape, so 0x01 is
			// written as u0001 after a backslash; everything else, including /, goes out as it is.
			final int k = "\"\\\b\f\n\r\t".indexOf(c);
			if (k >= 0)
				out.append('\\').append("\"\\bfnrt".charAt(k));
			else if (c < 0x20)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		out.append('"');
	}

	/**
	 * The same JSON value with every hashtable, at any depth, turned into a vector of (key . value)
	 * pairs where toVector holds, or every such vector turned back into a hashtable.
	 */
	private static Object convert(final Object v, final boolean toVector) {
		if (v instanceof pair)
			return new pair(convert(((pair) v).car, toVector), convert(((pair) v).cdr, toVector));
		if (toVector && v instanceof Map) {
			final Object[] vector = new Object[((Map<?, ?>) v).size()];
			int i = 0;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				vector[i++] = new pair(e.getKey(), convert(e.getValue(), true));
			return vector;
		}
		if (!toVector && v instanceof Object[]) {
			final LinkedHashMap<Object, Object> table = new LinkedHashMap<>();
			for (Object entry : (Object[]) v)
				table.put(((pair) entry).car, convert(((pair) entry).cdr, false));
			return table;
		}
		// Any other value, including a vector when toVector holds or a map when it doesn't, comes
		// back as the same object without being walked.
		return v;
	}

	/**
	 * Gives each global its procedure, once per class load.
	 */
	public static Object BgL_modulezd2initializa7ationz75(final int checksum, final byte[] from) {
		// The flag is set before the globals are filled, so any later call returns at once and the
		// globals keep their procedure objects.
		if (requireInitialized == bbool.faux)
			return unspecified.unspecified;
		requireInitialized = bbool.faux;
		BgL_jsonzd2readzd2 = new json(1, 1);
		BgL_jsonzd2writezd2 = new json(2, 2);
		BgL_jsonzd2hashtablezd2ze3vectorze3 = new json(3, 1);
		BgL_jsonzd2vectorzd2ze3hashtableze3 = new json(4, 1);
		BgL_voidzd2envzd2 = new json(5, 0);
		BgL_voidzf3zd2envz21 = new json(6, 1);
		return unspecified.unspecified;
	}
}
