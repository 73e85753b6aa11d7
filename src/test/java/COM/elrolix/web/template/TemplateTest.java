/*
 * Tests that Expression resolves "${...}" or bare dotted names through a ScopeReader, looking up
 * the first part in the scopes and reading each later part as a map key or a bean property. It
 * also tests that JspWriterAdapter writes into, and clears, the StringBuffer it wraps.
 */
package COM.elrolix.web.template;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.Map;

import org.junit.Test;

public class TemplateTest {
	/** The first scope holding the name wins; map keys and bean properties follow; null stops. */
	@Test
	public void expressionResolvesScopesMapsAndBeans() throws Exception {
		final Map<Scope, Map<String, Object>> scopes = new EnumMap<Scope, Map<String, Object>>(Scope.class);
		scopes.put(Scope.Request, Collections.<String, Object>singletonMap("f", new File("/a/b")));
		scopes.put(Scope.Application, Collections.<String, Object>singletonMap("f", new File("/c")));
		scopes.put(Scope.Session, Collections.<String, Object>singletonMap("m", Collections.singletonMap("k", "v")));
		// Scopes without an entry answer null; names is not consulted by these resolves.
		ScopeReader reader = new ScopeReader() {
			@Override
			public Object scopeResolve(String sKey, Scope scope) {
				return scopes.containsKey(scope) ? scopes.get(scope).get(sKey) : null;
			}

			@Override
			public Enumeration<String> names(Scope scope) {
				return null;
			}
		};
		// Request holds /a/b and Application holds /c, and the result "b" shows that Request wins.
		assertEquals("b", new Expression("${f.name}").resolve(reader));
		// Surrounding spaces are allowed, and parentFile of /a/b is /a, whose name is "a".
		assertEquals("a", new Expression(" f.parentFile.name ").resolve(reader));
		assertEquals("v", new Expression("m.k").resolve(reader));
		// m.none is null, so resolution stops there and returns null instead of failing on
		// .deeper.
		assertNull(new Expression("m.none.deeper").resolve(reader));
		try {
			// A property the bean does not have is an error whose message names it.
			new Expression("f.nosuch").resolve(reader);
			fail();
		} catch (TemplateException ex) {
			assertTrue(ex.getMessage().contains("nosuch"));
		}
		// Each is malformed: a trailing dot, a space inside the name, an unclosed ${, and an empty
		// string.
		for (String s : new String[] { "${f.}", "a b", "${f", "" }) {
			try {
				new Expression(s);
				fail(s);
			} catch (TemplateException ex) {
			}
		}
	}

	@Test
	public void jspWriterAdapterFillsAndClearsItsBuffer() throws Exception {
		StringBuffer sb = new StringBuffer();
		JspWriterAdapter out = new JspWriterAdapter(sb);
		out.print(1);
		out.print(true);
		out.print('c');
		out.write("xyz".toCharArray(), 1, 2);
		out.println("s");
		out.print((Object) null);
		String nl = System.getProperty("line.separator");
		// write(chars, 1, 2) takes "yz" from "xyz", println ends with the platform line separator,
		// and a null Object prints "null".
		assertEquals("1truecyzs" + nl + "null", sb.toString());
		out.clear();
		// clear empties the wrapped StringBuffer itself.
		assertEquals("", sb.toString());
	}
}
