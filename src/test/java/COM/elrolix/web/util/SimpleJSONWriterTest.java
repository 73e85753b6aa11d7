/*
 * Checks SimpleJSONWriter on plain values, arrays, lists, maps and beans. A bean is written only
 * after its class is given property names through tagProperties.
 */
package COM.elrolix.web.util;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class SimpleJSONWriterTest {
	public enum Color { RED }

	public static class Point {
		public int getX() { return 1; }
		public String getLabel() { return "a\"b"; }
	}

	private static String write(SimpleJSONWriter w, Object o) throws Exception {
		StringWriter out = new StringWriter();
		w.write(o, out);
		return out.toString();
	}

	@Test
	public void writesValuesAndTaggedBeans() throws Exception {
		SimpleJSONWriter w = new SimpleJSONWriter();
		// Only the tagged properties x and label are written, in that order.
		w.tagProperties(Point.class, "x", "label");
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("s", "line\nbreak");
		map.put("n", 2.5);
		map.put("d", new Date(42));
		map.put("e", Color.RED);
		map.put("a", new Object[] { true, null });
		map.put("c", Arrays.asList(1, 2));
		map.put("p", new Point());
		// Expected encodings: the Date as its milliseconds (42), the enum as its name, the newline
		// and quote escaped, and the keys in the LinkedHashMap's insertion order.
		assertEquals("{\"s\" : \"line\\nbreak\",\"n\" : 2.5,\"d\" : 42,\"e\" : \"RED\","
				+ "\"a\" : [true,null],\"c\" : [1,2],\"p\" : {\"x\" : 1,\"label\" : \"a\\\"b\"}}", write(w, map));
	}

	@Test
	public void untaggedBeanIsRefused() throws Exception {
		try {
			write(new SimpleJSONWriter(), new Point());
			fail();
		} catch (UnsupportedOperationException e) {
			assertTrue(e.getMessage().contains("Point"));
		}
	}

	@Test(expected = SimpleJSONException.class)
	public void unknownTaggedPropertyIsRefused() throws Exception {
		SimpleJSONWriter w = new SimpleJSONWriter();
		// Point inherits from Object, so the test expects this tag to reach Point and the missing
		// property nothing to fail with SimpleJSONException.
		w.tagProperties(Object.class, "nothing");
		write(w, new Point());
	}
}
