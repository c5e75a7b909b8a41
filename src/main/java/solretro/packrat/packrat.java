/*
 * Builds packrat parsers over a lazily made stream of parse results: positions, results records,
 * single results and errors are struct records whose type is their predicate's index, and
 * accessors read fields by place. Module initialization must run first; it stores one instance per
 * global, and each instance's index picks the branch in funcall1 to funcall4 that runs it. A
 * results record asks its generator for the next token only when next is first wanted, and keeps a
 * memo table so each key's thunk runs once per record. The combinators return new instances
 * holding their arguments, and those parsers merge errors so the farthest failure is kept.
 */
package solretro.packrat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import solretro.bbool;
import solretro.nil;
import solretro.pair;
import solretro.procedure;
import solretro.unspecified;

/**
 * The packrat parsing module: parse positions, results and errors, and the combinators that build
 * parsers. Each instance's index selects the procedure it runs: 1 to 40 are the module's globals,
 * 41 to 44 the parsers that the combinators return, which keep the combinators' arguments.
 */
public class packrat extends procedure {
	/**
	 * The module's globals, indexes 1 to 40 in this order.
	 */
	public static Object BgL_parsezd2positionzf3z21,
			BgL_makezd2parsezd2positionz00,
			BgL_topzd2parsezd2positionz00,
			BgL_updatezd2parsezd2positionz00,
			BgL_parsezd2positionzd2ze3stringze3,
			BgL_parsezd2positionze3zf3zc2,
			BgL_parsezd2positionzd2filez00,
			BgL_parsezd2positionzd2linez00,
			BgL_parsezd2positionzd2columnz00,
			BgL_parsezd2resultszf3z21,
			BgL_parsezd2resultszd2positionz00,
			BgL_parsezd2resultszd2basez00,
			BgL_parsezd2resultszd2nextz00,
			BgL_parsezd2resultszd2tokenzd2kindzd2,
			BgL_parsezd2resultszd2tokenzd2valuezd2,
			BgL_basezd2generatorzd2ze3resultsze3,
			BgL_prependzd2basezd2,
			BgL_prependzd2semanticzd2valuez00,
			BgL_resultszd2ze3resultz31,
			BgL_parsezd2resultzf3z21,
			BgL_parsezd2resultzd2successfulzf3zf3,
			BgL_parsezd2resultzd2semanticzd2valuezd2,
			BgL_parsezd2resultzd2nextz00,
			BgL_parsezd2resultzd2errorz00,
			BgL_makezd2resultzd2,
			BgL_makezd2expectedzd2resultz00,
			BgL_makezd2messagezd2resultz00,
			BgL_parsezd2errorzf3z21,
			BgL_parsezd2errorzd2positionz00,
			BgL_parsezd2errorzd2expectedz00,
			BgL_parsezd2errorzd2messagesz00,
			BgL_makezd2errorzd2expectedz00,
			BgL_makezd2errorzd2messagez00,
			BgL_mergezd2parsezd2errorsz00,
			BgL_mergezd2resultzd2errorsz00,
			BgL_parsezd2errorzd2emptyzf3zf3,
			BgL_packratzd2checkzd2basez00,
			BgL_packratzd2checkzd2,
			BgL_packratzd2orzd2,
			BgL_packratzd2unlesszd2;

	/**
	 * Stays null until the first module initialization runs, then holds false.
	 */
	private static Object requireInitialized;

	// Each record type is the index of its predicate.
	private static final int POSITION = 1;
	/**
	 * The predicate case compares type with the calling index, so these must equal the indexes the
	 * predicates get at initialization.
	 */
	private static final int RESULTS = 10;
	private static final int RESULT = 20;
	private static final int ERROR = 28;

	/**
	 * A record of this module. Parse position: file, line, column. Parse results: position, base,
	 * next (null until first asked for), memo table, generator. Parse result: successful?, semantic
	 * value, next, error. Parse error: position, expected, messages.
	 */
	private static final class struct {
		final int type;
		final Object[] fields;

		struct(final int type, final Object... fields) {
			this.type = type;
			this.fields = fields;
		}
	}

	/**
	 * The combinators' arguments, kept by the parser they return.
	 */
	private final Object[] args;

	private packrat(final int index, final int arity, final Object... args) {
		this.index = index;
		this.arity = arity;
		this.args = args;
	}

	public Object funcall1(final Object a1) {
		switch (index) {
		case 1:
		case 10:
		case 20:
		case 28:
			return a1 instanceof struct && ((struct) a1).type == index ? bbool.vrai : bbool.faux;
		case 3:
			return new struct(POSITION, a1, 1, 0);
		case 5: {
			final Object[] p = ((struct) a1).fields;
			return (new String((byte[]) p[0], StandardCharsets.UTF_8) + ":" + p[1] + ":" + p[2])
					.getBytes(StandardCharsets.UTF_8);
		}
		// Accessors share cases by field place: place 0 is file, results position, successful? and
		// error position; place 1 line, base, semantic value and expected; place 2 column, result
		// next and messages; place 3 the result's error. Results next goes through next instead,
		// so it is made on demand.
		case 7:
		case 11:
		case 21:
		case 29:
			return ((struct) a1).fields[0];
		case 8:
		case 12:
		case 22:
		case 30:
			return ((struct) a1).fields[1];
		case 9:
		case 23:
		case 31:
			return ((struct) a1).fields[2];
		case 24:
			return ((struct) a1).fields[3];
		case 13:
			return next((struct) a1);
		case 14:
			return token((struct) a1, true);
		case 15:
			return token((struct) a1, false);
		case 16:
			return results((procedure) a1);
		case 36:
			return empty(a1) ? bbool.vrai : bbool.faux;
		case 41: {
			// packrat-check-base's parser: args are kind and k.
			final struct r = (struct) a1;
			// Kinds are compared with Objects.equals; at the end the kind is #f. On a mismatch the
			// failure expects args[0] at the results' position; on a match k gets the token's
			// value and must return a parser, which runs on the next results.
			if (!Objects.equals(token(r, true), args[0]))
				return expected(r.fields[0], args[0]);
			return ((procedure) ((procedure) args[1]).funcall1(token(r, false))).funcall1(next(r));
		}
		case 42: {
			// packrat-check's parser: args are parser and k.
			final struct r = (struct) ((procedure) args[0]).funcall1(a1);
			// A failure goes back unchanged; after a success the second parser's result takes the
			// first one's error merged in, so an error found further on is still reported.
			if (r.fields[0] == bbool.faux)
				return r;
			return mergeErrors(((procedure) ((procedure) args[1]).funcall1(r.fields[1])).funcall1(r.fields[2]),
					r.fields[3]);
		}
		case 43: {
			// packrat-or's parser: args are p1 and p2.
			final struct r = (struct) ((procedure) args[0]).funcall1(a1);
			// p2 runs on the same results a1, so or backtracks. Example: on a lone + token, p1
			// expecting num and p2 expecting id at one position merge into expected (id num), p2's
			// first.
			return r.fields[0] != bbool.faux ? r : mergeErrors(((procedure) args[1]).funcall1(a1), r.fields[3]);
		}
		case 44:
			// packrat-unless's parser: args are explanation, p1 and p2.
			if (((struct) ((procedure) args[1]).funcall1(a1)).fields[0] != bbool.faux)
				return failure(error(((struct) a1).fields[0], nil.nil, list(args[0])));
			return ((procedure) args[2]).funcall1(a1);
		default:
			return super.funcall1(a1);
		}
	}

	public Object funcall2(final Object a1, final Object a2) {
		switch (index) {
		case 4: {
			final Object[] p = ((struct) a1).fields;
			final int column = (Integer) p[2];
			// A newline starts the next line at column 0; a tab moves to the next multiple of 8,
			// so column 1 goes to 8 and 8 to 16; any other char adds 1. a2 must be a Character.
			if ((Character) a2 == '\n')
				return new struct(POSITION, p[0], (Integer) p[1] + 1, 0);
			return new struct(POSITION, p[0], p[1], (Character) a2 == '\t' ? (column / 8 + 1) * 8 : column + 1);
		}
		case 6:
			return later(a1, a2) ? bbool.vrai : bbool.faux;
		case 25:
			return result(bbool.vrai, a1, a2, bbool.faux);
		case 26:
			return expected(a1, a2);
		case 27:
			// make-message-result; 32 and 33 build bare errors with a2 as the only expected item
			// or the only message.
			return failure(error(a1, nil.nil, list(a2)));
		case 32:
			return error(a1, list(a2), nil.nil);
		case 33:
			return error(a1, nil.nil, list(a2));
		case 34:
			return merge(a1, a2);
		case 35:
			return mergeErrors(a1, a2);
		case 37:
		case 38:
		case 39:
			// A combinator's parser takes its index plus 4.
			return new packrat(index + 4, 1, a1, a2);
		default:
			return super.funcall2(a1, a2);
		}
	}

	public Object funcall3(final Object a1, final Object a2, final Object a3) {
		switch (index) {
		case 2:
			return new struct(POSITION, a1, a2, a3);
		case 17:
			// prepend-base: next is given as a3 rather than left null, so next() returns it and
			// never needs a generator.
			return new struct(RESULTS, a1, a2, a3, new IdentityHashMap<Object, Object>(), null);
		case 19: {
			// IdentityHashMap matches keys by identity, so interned symbols of one name are one
			// key. The thunk runs only on a miss: two calls for num run it once, a call for plus
			// runs it again.
			final Map<Object, Object> memo = memo(a1);
			Object result = memo.get(a2);
			if (result == null) {
				result = ((procedure) a3).funcall0();
				memo.put(a2, result);
			}
			return result;
		}
		case 40:
			return new packrat(index + 4, 1, a1, a2, a3);
		default:
			return super.funcall3(a1, a2, a3);
		}
	}

	public Object funcall4(final Object a1, final Object a2, final Object a3, final Object a4) {
		switch (index) {
		case 18: {
			// The memo is filled ahead for kind a2 with a success of value a3 and next a4, so
			// results->result for that kind returns it without running its thunk; base #f makes
			// token kind and value #f.
			final struct r = new struct(RESULTS, a1, bbool.faux, a4, new IdentityHashMap<Object, Object>(), null);
			memo(r).put(a2, result(bbool.vrai, a3, a4, bbool.faux));
			return r;
		}
		default:
			return super.funcall4(a1, a2, a3, a4);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<Object, Object> memo(final Object results) {
		return (Map<Object, Object>) ((struct) results).fields[3];
	}

	/**
	 * Parse results at the position and base that gen returns next, whose own next is made by
	 * calling gen again when first asked for.
	 */
	private static struct results(final procedure gen) {
		/**
		 * gen must return (position . base); null in next marks it not made yet, and gen stays in
		 * field 4 for that.
		 */
		final pair p = (pair) gen.funcall0();
		return new struct(RESULTS, p.car, p.cdr, null, new IdentityHashMap<Object, Object>(), gen);
	}

	private static Object next(final struct results) {
		// Each record calls its generator at most once, then keeps returning the same next record
		// to every parser that shares it.
		if (results.fields[2] == null)
			results.fields[2] = results((procedure) results.fields[4]);
		return results.fields[2];
	}

	/**
	 * The kind (car) or value (cdr) of the results' base, #f where the base is #f.
	 */
	private static Object token(final struct results, final boolean kind) {
		final Object base = results.fields[1];
		if (!(base instanceof pair))
			return bbool.faux;
		return kind ? ((pair) base).car : ((pair) base).cdr;
	}

	private static struct result(final Object... fields) {
		return new struct(RESULT, fields);
	}

	private static struct error(final Object position, final Object expected, final Object messages) {
		return new struct(ERROR, position, expected, messages);
	}

	/**
	 * An unsuccessful result: value and next #f.
	 */
	private static struct failure(final Object error) {
		return result(bbool.faux, bbool.faux, bbool.faux, error);
	}

	private static struct expected(final Object position, final Object thing) {
		return failure(error(position, list(thing), nil.nil));
	}

	private static pair list(final Object item) {
		return new pair(item, nil.nil);
	}

	private static boolean later(final Object a, final Object b) {
		final Object[] p = ((struct) a).fields;
		final Object[] q = ((struct) b).fields;
		final int line = (Integer) p[1], otherLine = (Integer) q[1];
		// Compares line, then column; files are not compared and equal positions are not later.
		// Example: f:1:16 is later than t:1:9.
		return line > otherLine || line == otherLine && (Integer) p[2] > (Integer) q[2];
	}

	private static boolean empty(final Object error) {
		return error == bbool.faux
				|| ((struct) error).fields[1] == nil.nil && ((struct) error).fields[2] == nil.nil;
	}

	/**
	 * merge-parse-errors: the later error, or at one position e1's expected and messages followed
	 * by those of e2 that e1 doesn't hold.
	 */
	private static Object merge(final Object e1, final Object e2) {
		// An empty e1 yields e2 even when e2 is #f; then a lone or later e1 wins, a later e2 wins,
		// and only at equal line and column are the lists joined under e1's position. Example:
		// expected num at column 2 merged with message m there, then with expected num again,
		// gives expected (num) and messages (m).
		if (empty(e1))
			return e2;
		if (empty(e2) || later(((struct) e1).fields[0], ((struct) e2).fields[0]))
			return e1;
		if (later(((struct) e2).fields[0], ((struct) e1).fields[0]))
			return e2;
		final Object[] a = ((struct) e1).fields;
		final Object[] b = ((struct) e2).fields;
		return error(a[0], union(a[1], b[1]), union(a[2], b[2]));
	}

	private static Object union(final Object l1, final Object l2) {
		// l1's items come first in their order, repeats kept; an item of l2 is added only when no
		// kept item is deepEquals to it, so byte-array messages compare by content.
		final ArrayList<Object> items = new ArrayList<>();
		for (Object l = l1; l instanceof pair; l = ((pair) l).cdr)
			items.add(((pair) l).car);
		for (Object l = l2; l instanceof pair; l = ((pair) l).cdr) {
			final Object item = ((pair) l).car;
			if (items.stream().noneMatch(x -> Objects.deepEquals(x, item)))
				items.add(item);
		}
		Object list = nil.nil;
		for (int i = items.size() - 1; i >= 0; i--)
			list = new pair(items.get(i), list);
		return list;
	}

	/**
	 * merge-result-errors: the result with its error merged with errors.
	 */
	private static Object mergeErrors(final Object result, final Object errors) {
		final Object[] r = ((struct) result).fields;
		// A new result is made and the original left as it is, so a memoized result keeps its own
		// error.
		return result(r[0], r[1], r[2], merge(r[3], errors));
	}

	/**
	 * Gives each global its procedure, once per class load.
	 */
	public static Object BgL_modulezd2initializa7ationz75(final int checksum, final byte[] from) {
		// The flag is set before the globals are filled, so any later call returns at once and
		// keeps the existing procedures.
		if (requireInitialized == bbool.faux)
			return unspecified.unspecified;
		requireInitialized = bbool.faux;
		BgL_parsezd2positionzf3z21 = new packrat(1, 1);
		BgL_makezd2parsezd2positionz00 = new packrat(2, 3);
		BgL_topzd2parsezd2positionz00 = new packrat(3, 1);
		BgL_updatezd2parsezd2positionz00 = new packrat(4, 2);
		BgL_parsezd2positionzd2ze3stringze3 = new packrat(5, 1);
		BgL_parsezd2positionze3zf3zc2 = new packrat(6, 2);
		BgL_parsezd2positionzd2filez00 = new packrat(7, 1);
		BgL_parsezd2positionzd2linez00 = new packrat(8, 1);
		BgL_parsezd2positionzd2columnz00 = new packrat(9, 1);
		BgL_parsezd2resultszf3z21 = new packrat(10, 1);
		BgL_parsezd2resultszd2positionz00 = new packrat(11, 1);
		BgL_parsezd2resultszd2basez00 = new packrat(12, 1);
		BgL_parsezd2resultszd2nextz00 = new packrat(13, 1);
		BgL_parsezd2resultszd2tokenzd2kindzd2 = new packrat(14, 1);
		BgL_parsezd2resultszd2tokenzd2valuezd2 = new packrat(15, 1);
		BgL_basezd2generatorzd2ze3resultsze3 = new packrat(16, 1);
		BgL_prependzd2basezd2 = new packrat(17, 3);
		BgL_prependzd2semanticzd2valuez00 = new packrat(18, 4);
		BgL_resultszd2ze3resultz31 = new packrat(19, 3);
		BgL_parsezd2resultzf3z21 = new packrat(20, 1);
		BgL_parsezd2resultzd2successfulzf3zf3 = new packrat(21, 1);
		BgL_parsezd2resultzd2semanticzd2valuezd2 = new packrat(22, 1);
		BgL_parsezd2resultzd2nextz00 = new packrat(23, 1);
		BgL_parsezd2resultzd2errorz00 = new packrat(24, 1);
		BgL_makezd2resultzd2 = new packrat(25, 2);
		BgL_makezd2expectedzd2resultz00 = new packrat(26, 2);
		BgL_makezd2messagezd2resultz00 = new packrat(27, 2);
		BgL_parsezd2errorzf3z21 = new packrat(28, 1);
		BgL_parsezd2errorzd2positionz00 = new packrat(29, 1);
		BgL_parsezd2errorzd2expectedz00 = new packrat(30, 1);
		BgL_parsezd2errorzd2messagesz00 = new packrat(31, 1);
		BgL_makezd2errorzd2expectedz00 = new packrat(32, 2);
		BgL_makezd2errorzd2messagez00 = new packrat(33, 2);
		BgL_mergezd2parsezd2errorsz00 = new packrat(34, 2);
		BgL_mergezd2resultzd2errorsz00 = new packrat(35, 2);
		BgL_parsezd2errorzd2emptyzf3zf3 = new packrat(36, 1);
		BgL_packratzd2checkzd2basez00 = new packrat(37, 2);
		BgL_packratzd2checkzd2 = new packrat(38, 2);
		BgL_packratzd2orzd2 = new packrat(39, 2);
		BgL_packratzd2unlesszd2 = new packrat(40, 3);
		return unspecified.unspecified;
	}
}
