package COM.elrolix.web.paths;

/**
 * The delimiters a <code>PathPattern</code> is written with: one pair encloses a tag, which
 * captures part of a single path token under its name; the other encloses the glob, the last token
 * of a pattern, which takes the rest of the path.
 */
public class DefaultPatternSet
{
	public static enum DelimiterType
	{
		CurlyBrackets('{', '}'), SquareBrackets('[', ']');
		
		public final char open;
		public final char close;
		
		DelimiterType(char cOpen, char cClose)
		{
			open = cOpen;
			close = cClose;
		}
	}
	
	public final DelimiterType tag;
	public final DelimiterType glob;
	
	public DefaultPatternSet(DelimiterType tag, DelimiterType glob)
	{
		this.tag = tag;
		this.glob = glob;
	}
}
