/*
 * Tests the packrat module through lookup and apply: positions, lazily made results and their
 * memo, error merging, and parsers built from the combinators. Token streams come from a generator
 * that returns (position . token) pairs, the nth at column n of file t, and counts its calls in
 * generated so the laziness can be checked.
 */
package solretro.packrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static solretro.packrat.loaderTest.call;
import static solretro.packrat.loaderTest.items;

import java.util.List;
import java.util.function.Function;
import org.junit.Test;
import solretro.bbool;
import solretro.nil;
import solretro.pair;
import solretro.procedure;
import solretro.symbol;

/**
 * Jobs 8 to 11: positions, results streams and memo, results and errors, the combinators.
 */
public class packratTest {
	static final symbol NUM = symbol.intern("num"), PLUS = symbol.intern("plus"), ID = symbol.intern("id");
	/**
	 * Reset by stream and raised on each generator call; JUnit makes a new instance for each test.
	 */
	int generated;

	/**
	 * A procedure that runs f on its one argument, or on null when called with none.
	 */
	static procedure fn(final Function<Object, Object> f) {
		return new procedure() {
			public Object funcall0() {
				// The runtime calls generators and results->result thunks with no arguments, so f
				// then gets null.
				return f.apply(null);
			}

			public Object funcall1(final Object a1) {
				return f.apply(a1);
			}
		};
	}

	static Object at(final int column) {
		return call("make-parse-position", "t".getBytes(), 1, column);
	}

	static String text(final Object position) {
		return new String((byte[]) call("parse-position->string", position));
	}

	/**
	 * Results over tokens (kind . value), the nth at column n, counting the generator's calls.
	 */
	Object stream(final Object... tokens) {
		generated = 0;
		return call("base-generator->results", fn(x -> {
			final int n = generated++;
			// Once the tokens run out the base is #f, which the module reads as the end.
			return new pair(at(n), n < tokens.length ? tokens[n] : bbool.faux);
		}));
	}

	@Test
	public void positions() {
		Object p = call("top-parse-position", "f".getBytes());
		for (char c : "a\t\t".toCharArray())
			p = call("update-parse-position", p, c);
		// Columns go 0, then 1 for a, then 8 and 16 for the two tabs.
		assertEquals("f:1:16", text(p));
		final Object next = call("update-parse-position", p, '\n');
		assertEquals("f:2:0", text(next));
		assertSame(bbool.vrai, call("parse-position>?", next, p));
		// p is f:1:16 and at(9) is t:1:9: only line and column count, so p is later though the
		// files differ.
		assertSame(bbool.vrai, call("parse-position>?", p, at(9)));
		assertSame(bbool.faux, call("parse-position>?", p, next));
		assertSame(bbool.faux, call("parse-position>?", p, p));
	}

	@Test
	public void resultsStreamsAndMemo() {
		final Object r = stream(new pair(NUM, 7));
		assertSame(NUM, call("parse-results-token-kind", r));
		assertEquals(7, call("parse-results-token-value", r));
		// base-generator->results calls the generator once for the first token; reading kind and
		// value calls it no more.
		assertEquals(1, generated);
		final Object end = call("parse-results-next", r);
		assertSame(end, call("parse-results-next", r));
		// The second next returns the stored record, so only one more generator call is made.
		assertEquals(2, generated);
		assertSame(bbool.faux, call("parse-results-token-kind", end));

		final int[] calls = { 0 };
		final procedure thunk = fn(x -> call("make-result", ++calls[0], end));
		// The first call stores the thunk's result for num and the second finds it; plus is a new
		// key and runs the thunk again.
		assertSame(call("results->result", r, NUM, thunk), call("results->result", r, NUM, thunk));
		call("results->result", r, PLUS, thunk);
		assertEquals(2, calls[0]);

		final Object prepended = call("prepend-semantic-value", at(0), NUM, "v", r);
		// prepend-semantic-value filled the memo for num, so the thunk is not run and calls stays
		// at 2.
		final Object memo = call("results->result", prepended, NUM, thunk);
		assertEquals("v", call("parse-result-semantic-value", memo));
		assertSame(r, call("parse-result-next", memo));
		assertSame(r, call("parse-results-next", prepended));
		assertEquals(2, calls[0]);
	}

	@Test
	public void resultsAndErrorsMerge() {
		final Object e1 = call("parse-result-error", call("make-expected-result", at(2), NUM));
		final Object e2 = call("parse-result-error", call("make-message-result", at(2), "m"));
		final Object later = call("make-error-message", at(3), "late");
		assertSame(bbool.faux, call("parse-error-empty?", e1));
		assertSame(later, call("merge-parse-errors", e1, later));
		assertSame(later, call("merge-parse-errors", later, e1));
		assertSame(e1, call("merge-parse-errors", bbool.faux, e1));
		final Object joined = call("merge-parse-errors", call("merge-parse-errors", e1, e2),
				call("make-error-expected", at(2), NUM));
		assertEquals(List.of(NUM), items(call("parse-error-expected", joined)));
		assertEquals(List.of("m"), items(call("parse-error-messages", joined)));

		final Object merged = call("merge-result-errors", call("make-result", "v", nil.nil), later);
		assertSame(bbool.vrai, call("parse-result-successful?", merged));
		assertSame(later, call("parse-result-error", merged));
	}

	@Test
	public void combinatorsParseATokenStream() {
		// done turns a value into a parser that succeeds with it and consumes nothing.
		final Function<Object, Object> done = v -> fn(rest -> call("make-result", v, rest));
		final Object num = call("packrat-check-base", NUM, fn(done::apply));
		final Object id = call("packrat-check-base", ID, fn(done::apply));
		final Object sum = call("packrat-check", num, fn(a -> call("packrat-check-base", PLUS,
				fn(plus -> call("packrat-check", num, fn(b -> done.apply((Integer) a + (Integer) b)))))));
		final procedure expr = (procedure) call("packrat-or", sum, num);

		Object r = expr.funcall1(stream(new pair(NUM, 1), new pair(PLUS, "+"), new pair(NUM, 2)));
		assertEquals(3, call("parse-result-semantic-value", r));
		assertSame(bbool.faux, call("parse-results-token-kind", call("parse-result-next", r)));
		r = expr.funcall1(stream(new pair(NUM, 1), new pair(PLUS, "+"), new pair(ID, "x")));
		// sum fails at the third token, where id stands instead of num; or then runs num alone,
		// and that success carries sum's error at column 2.
		assertEquals(1, call("parse-result-semantic-value", r));
		assertEquals("t:1:2", text(call("parse-error-position", call("parse-result-error", r))));

		r = ((procedure) call("packrat-or", expr, id)).funcall1(stream(new pair(PLUS, "+")));
		assertSame(bbool.faux, call("parse-result-successful?", r));
		// Both branches of expr expect num at column 0 and merge to one num; the outer or puts id
		// first, as a merge lists its first error's items first.
		assertEquals(List.of(ID, NUM), items(call("parse-error-expected", call("parse-result-error", r))));

		final procedure unless = (procedure) call("packrat-unless", "reserved", num, id);
		// num succeeds on this stream, so unless fails with its explanation as the message.
		r = call("parse-result-error", unless.funcall1(stream(new pair(NUM, 1))));
		assertEquals(List.of("reserved"), items(call("parse-error-messages", r)));
		assertEquals("x", call("parse-result-semantic-value", unless.funcall1(stream(new pair(ID, "x")))));
	}
}
