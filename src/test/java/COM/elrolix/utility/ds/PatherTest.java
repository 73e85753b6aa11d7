/*
 * Checks how Pather splits and rebuilds paths: empty segments from repeated, leading or trailing
 * slashes are dropped, so "/a//b/c/" has three segments. Equality and hash code do not depend on a
 * leading or trailing slash, and a Pather also equals a matching String.
 */
package COM.elrolix.utility.ds;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class PatherTest {
	@Test
	public void pathRules() {
		Pather p = Pather.of("/a//b/c/");
		assertEquals(3, p.count);
		assertEquals("/a/b/c", p.toString());
		// until(-1) drops the last segment, so a, b remain of a, b, c; the relative form has no
		// leading slash.
		assertEquals("a/b", p.until(-1).toRelativeString());
		assertEquals("/b/c", p.from(1).toString());
		assertEquals("c", p.leaf());
		assertEquals(Pather.of("a/b"), p.parent());
		// A Pather built from a null string has no parent, which is reported as null.
		assertNull(Pather.of((String) null).parent());
		assertEquals(0, Pather.of("").count);
		assertEquals("/a/b/c/d/e", p.plus("d").plus(Pather.of("/e")).toString());
		assertTrue(Pather.of("/login/now").equals("/login/now"));
		assertFalse(Pather.of("/login/now").equals("/login"));
		assertEquals(Pather.of("x/y").hashCode(), Pather.of("/x/y/").hashCode());
		assertEquals("/tmp/f", Pather.of(new File("/tmp/f")).toString());
	}
}
