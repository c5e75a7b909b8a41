package solretro.packrat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static solretro.packrat.loaderTest.call;
import static solretro.packrat.loaderTest.items;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import solretro.bbool;
import solretro.input_port;
import solretro.nil;
import solretro.output_port;
import solretro.pair;
import solretro.symbol;
import solretro.unspecified;

/**
 * Jobs 5 to 7: json-read, json-write and the two conversions, and json-read's errors.
 */
public class jsonTest {
	static input_port port(final String text) {
		final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		return new input_port(bytes, 0, bytes.length);
	}

	static String write(final Object value) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		call("json-write", value, new output_port(out));
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void readsEveryKindOfValue() {
		final input_port in = port(" {\"z\": [1, -2.5, 1e2, 3000000000, \"x\\n\\u00e9\\ud83d\\ude00\", true, false, null],"
				+ " \"a\": {}, \"e\": []} rest");
		final Map<?, ?> table = (Map<?, ?>) call("json-read", in);
		assertEquals(List.of(symbol.intern("z"), symbol.intern("a"), symbol.intern("e")), new ArrayList<>(table.keySet()));
		final List<Object> z = items(table.get(symbol.intern("z")));
		assertEquals(List.of(1, -2.5, 100.0, 3e9), z.subList(0, 4));
		assertArrayEquals("x\n\u00e9\ud83d\ude00".getBytes(StandardCharsets.UTF_8), (byte[]) z.get(4));
		assertEquals(List.of(bbool.vrai, bbool.faux, unspecified.unspecified), z.subList(5, 8));
		assertTrue(((Map<?, ?>) table.get(symbol.intern("a"))).isEmpty());
		assertSame(nil.nil, table.get(symbol.intern("e")));
		assertEquals(' ', in.read());
	}

	@Test
	public void writesCompactJson() {
		final String text = "{\"b\":[1,2.5,\"q\\\"\\\\\\n\\u0001\u00e9\",true,false,null,{},[]],\"a\":{\"c\":[]}}";
		assertEquals(text, write(call("json-read", port(text))));
		try {
			write(new Object[0]);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("json-write"));
		}
	}

	@Test
	public void convertsHashtablesAtEveryDepth() {
		final String text = "[{\"a\":{\"b\":[{\"c\":1}]},\"d\":2}]";
		final Object vectors = call("json-hashtable->vector", call("json-read", port(text)));
		final Object[] outer = (Object[]) ((pair) vectors).car;
		assertEquals(2, outer.length);
		assertSame(symbol.intern("a"), ((pair) outer[0]).car);
		final Object[] inner = (Object[]) ((pair) outer[0]).cdr;
		assertTrue(((pair) ((pair) inner[0]).cdr).car instanceof Object[]);
		final Object back = call("json-vector->hashtable", vectors);
		assertTrue(((pair) back).car instanceof LinkedHashMap);
		assertEquals(text, write(back));
	}

	@Test
	public void readRaisesWhatAndWhereOnBadInput() {
		final String[][] cases = { { "  ", "end of input -- at byte 2" }, { "[1,]", "`]' -- at byte 3" },
				{ "{\"a\" 1}", "expected `:' -- at byte 5" }, { "[1 2]", "expected `,' or `]' -- at byte 3" },
				{ "\"a\\x\"", "bad escape -- at byte 3" }, { "\"ab", "unterminated string -- at byte 0" },
				{ "01", "malformed value `01' -- at byte 0" }, { "[nul]", "`nul' -- at byte 1" } };
		for (String[] c : cases) {
			try {
				call("json-read", port(c[0]));
				fail(c[0]);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("json-read") && e.getMessage().endsWith(c[1]));
			}
		}
	}
}
