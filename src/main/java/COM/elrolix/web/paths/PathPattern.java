package COM.elrolix.web.paths;

import COM.elrolix.utility.ds.Pather;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A path pattern such as "/docs/{id}/page-{n}.html" or "/files/{user}/[path]". Each tag, in the
 * tag delimiters, captures one or more characters of a single token under its name (word
 * characters only). A last token in the glob delimiters takes the rest of the path, any number of
 * tokens, as the glob; the text between them only names it. Without a glob the path must hold
 * exactly as many tokens as the pattern.
 */
public class PathPattern
{
	public static class MatchResult
	{
		public final Map<String, String> tags;
		/** The rest of the path the glob took, or null when the pattern has no glob. */
		public final Pather glob;
		
		public MatchResult(Map<String, String> tags, Pather glob)
		{
			this.tags = tags;
			this.glob = glob;
		}
	}
	
	// Members
	private final String source;
	private final Pattern regex;
	private final List<String> names = new ArrayList<String>();
	private final int fixed;
	private final boolean hasGlob;
	
	/**
	 * @throws IllegalArgumentException for an unclosed or misplaced delimiter, a glob that is not
	 *         the last token, or a tag name that is empty, not a word or repeated
	 */
	public PathPattern(String sPattern, DefaultPatternSet set)
	{
		source = sPattern;
		final Pather path = Pather.of(sPattern);
		final String sDelims = "" + set.tag.open + set.tag.close + set.glob.open + set.glob.close;
		final Pattern rgxTag = Pattern.compile(Pattern.quote("" + set.tag.open) + "(.*?)" + Pattern.quote("" + set.tag.close));
		final List<String> tokens = path.tokens();
		final StringBuilder sb = new StringBuilder();
		boolean bGlob = false;
		
		for (int i = 0; i < tokens.size(); i++)
		{
			final String sToken = tokens.get(i);
			final int nLen = sToken.length();
			
			if (i == tokens.size() - 1 && nLen > 1 && sToken.charAt(0) == set.glob.open && sToken.charAt(nLen - 1) == set.glob.close)
			{
				literal(sToken.substring(1, nLen - 1), sDelims);
				bGlob = true;
				break;
			}
			
			if (i > 0) sb.append('/');
			final Matcher m = rgxTag.matcher(sToken);
			int nLast = 0;
			while (m.find())
			{
				final String sName = m.group(1);
				if (!sName.matches("\\w+") || names.contains(sName))
				{
					throw new IllegalArgumentException(MessageFormat.format("Bad or repeated tag name ''{0}''", sName));
				}
				names.add(sName);
				sb.append(literal(sToken.substring(nLast, m.start()), sDelims)).append("([^/]+?)");
				nLast = m.end();
			}
			sb.append(literal(sToken.substring(nLast), sDelims));
		}
		
		regex = Pattern.compile(sb.toString());
		hasGlob = bGlob;
		fixed = bGlob ? tokens.size() - 1 : tokens.size();
	}
	
	private static String literal(String s, String sDelims)
	{
		for (char c : s.toCharArray())
		{
			if (sDelims.indexOf(c) >= 0)
			{
				throw new IllegalArgumentException(MessageFormat.format("Misplaced ''{0}'' in ''{1}''", c, s));
			}
		}
		return s.length() == 0 ? "" : Pattern.quote(s);
	}
	
	/**
	 * @return the tags and glob of a matching path, else null
	 */
	public MatchResult matchPathPattern(Pather path)
	{
		if (hasGlob ? path.count < fixed : path.count != fixed) return null;
		
		final Matcher m = regex.matcher(path.until(fixed).toRelativeString());
		if (!m.matches()) return null;
		
		final Map<String, String> tags = new HashMap<String, String>();
		for (int i = 0; i < names.size(); i++)
		{
			tags.put(names.get(i), m.group(i + 1));
		}
		return new MatchResult(tags, hasGlob ? path.from(fixed) : null);
	}
	
	@Override
	public String toString()
	{
		return source;
	}
}
