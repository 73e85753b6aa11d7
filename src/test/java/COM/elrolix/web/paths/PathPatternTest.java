/*
 * Tests PathPattern with a pattern set in which curly brackets mark named tags and square brackets
 * mark a glob. The match helper compiles a pattern and matches it against a path built with
 * Pather.of, returning null when the path does not fit.
 */
package COM.elrolix.web.paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.paths.DefaultPatternSet.DelimiterType;

public class PathPatternTest
{
	static final DefaultPatternSet SET = new DefaultPatternSet(DelimiterType.CurlyBrackets, DelimiterType.SquareBrackets);

	static PathPattern.MatchResult match(String sPattern, String sPath)
	{
		return new PathPattern(sPattern, SET).matchPathPattern(Pather.of(sPath));
	}

	@Test
	public void tagsWithinATokenAndLiterals()
	{
		PathPattern.MatchResult r = match("/doc/{a}-{b}.html", "/doc/x-y.html");
		assertEquals("x", r.tags.get("a"));
		assertEquals("y", r.tags.get("b"));
		assertNull(r.glob);
		assertNull(match("/doc/{a}-{b}.html", "/doc/x-y.htm"));
		// A tag must match at least one character, and it stays within one segment, so the path
		// needs exactly as many segments as the pattern.
		assertNull(match("/doc/{a}.html", "/doc/.html"));
		assertNull(match("/doc/{a}", "/doc/x/y"));
		assertNull(match("/doc/{a}", "/doc"));
		// The dot is a literal character here, not a wildcard.
		assertNull(match("/doc/a.b", "/doc/axb"));
	}

	@Test
	public void globTakesTheRest()
	{
		assertEquals(Pather.of("b/c"), match("/a/[rest]", "/a/b/c").glob);
		// A glob can match zero segments, giving an empty Pather.
		assertEquals(0, match("/[]", "/").glob.count);
		assertNull(match("/a/{x}/[rest]", "/a"));
	}

	@Test
	public void invalidPatterns()
	{
		// Each pattern is rejected: an empty tag, an unclosed bracket, a stray bracket, a repeated
		// tag name, a name containing '-', a glob that is not last, a glob that is not a whole
		// segment, and a tag inside a glob.
		for (String s : new String[] { "/a/{}", "/a/{x", "/a/x}", "/{x}/{x}", "/{x-y}", "/a/[g]/b", "/a[g]", "/[{x}]" })
		{
			try
			{
				new PathPattern(s, SET);
				fail(s);
			}
			catch (IllegalArgumentException e)
			{
			}
		}
	}
}
