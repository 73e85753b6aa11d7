/*
 * Exercises WebFormatReader, which fills the public fields of a Java object, or the entries of a
 * map, from a JSONObject and converts each JSON value to the declared type. The read helper builds
 * a fresh Numbers, runs one transform with default SerializationProps and the given SyntaxDialect,
 * and returns the filled object, so each assertion checks a single field. Conversions that would
 * lose information must throw TypeMismatchException instead of truncating.
 */
package COM.elrolix.web.marshaling.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.except.TypeMismatchException;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class WebFormatReaderTest {

	/**
	 * Has one public field for each kind of target type the reader has to fill: primitives, a
	 * boxed integer, a string, a char, and lists whose items are plain values, maps or nested
	 * lists.
	 */
	public static class Numbers {
		public int i;
		public Integer boxed;
		public long l;
		public double d;
		public boolean b;
		public String s;
		public char c;
		public List<Integer> list;
		public List<Map<String, Object>> rows;
		public List<List<Integer>> nested;
	}

	private static Numbers read(String json, SyntaxDialect dialect) throws Exception {
		Numbers n = new Numbers();
		new WebFormatReader(new SerializationProps(), dialect).transform(new JSONObject(json), n);
		return n;
	}

	@Test
	public void numbersWidenButDoNotNarrow() throws Exception {
		// JSON 1 becomes true for the boolean, the number 1.50 becomes the string "1.50" as
		// written, and the one-character string "z" fills the char.
		Numbers n = read("{\"boxed\":7,\"l\":5,\"d\":2,\"b\":1,\"s\":1.50,\"c\":\"z\"}", SyntaxDialect.Default);
		assertEquals(Integer.valueOf(7), n.boxed);
		assertEquals(5L, n.l);
		assertEquals(2.0, n.d, 0);
		assertEquals(true, n.b);
		assertEquals("1.50", n.s);
		assertEquals('z', n.c);
		assertEquals(4, read("{\"boxed\":4}", SyntaxDialect.Default).boxed.intValue());
		// Each input must fail: 12345678901 exceeds Integer.MAX_VALUE (2147483647) for both int
		// and Integer, 1.5 has a fraction, and "x" is not a number.
		for (String json : new String[] {"{\"i\":12345678901}", "{\"boxed\":12345678901}", "{\"i\":1.5}", "{\"i\":\"x\"}"}) {
			try {
				read(json, SyntaxDialect.Default);
				fail(json);
			} catch (TypeMismatchException e) {
			}
		}
	}

	@Test
	public void listItemsOfParameterizedTypes() throws Exception {
		assertEquals(1, read("{\"rows\":[{\"a\":1}]}", SyntaxDialect.Default).rows.get(0).get("a"));
		try {
			// An object item is accepted for rows, which holds maps, but the same item cannot
			// become the List<Integer> that nested expects.
			read("{\"nested\":[{\"a\":1}]}", SyntaxDialect.Default);
			fail();
		} catch (TypeMismatchException e) {
		}
	}

	@Test
	public void wrappedListsAreReadOnlyInTheirDialect() throws Exception {
		// In the CollectionWrapped dialect a list may arrive wrapped in an object under one key,
		// holding either an array or a single value, and a bare array is still read as well.
		assertEquals(Arrays.asList(1, 2), read("{\"list\":{\"integer\":[1,2]}}", SyntaxDialect.CollectionWrapped).list);
		assertEquals(Arrays.asList(3), read("{\"list\":{\"integer\":3}}", SyntaxDialect.CollectionWrapped).list);
		assertEquals(Arrays.asList(1, 2), read("{\"list\":[1,2]}", SyntaxDialect.CollectionWrapped).list);
		try {
			// The Default dialect refuses the wrapped form.
			read("{\"list\":{\"integer\":[1,2]}}", SyntaxDialect.Default);
			fail();
		} catch (TypeMismatchException e) {
		}
	}

	@Test
	public void mapsTakeEveryValue() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// When reading into a map, each key is copied, and the JSON array arrives as a List.
		new WebFormatReader(new SerializationProps(), SyntaxDialect.Default).transform(new JSONObject("{\"a\":1,\"b\":[\"x\"]}"), map);
		assertEquals(1, map.get("a"));
		assertEquals(Arrays.asList("x"), map.get("b"));
	}
}
