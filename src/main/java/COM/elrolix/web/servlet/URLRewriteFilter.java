package COM.elrolix.web.servlet;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.paths.DefaultPatternSet;
import COM.elrolix.web.paths.PathPattern;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Matches each request path, taken relative to the context path, against the configured mappings
 * in declaration order. The first match forwards or redirects. An unmatched request goes down the
 * chain or gets a 404, depending on "servlet-fallback".
 */
public class URLRewriteFilter implements Filter
{
	// Constants & Definitions
	private static final DefaultPatternSet kPatternSet = new DefaultPatternSet(DefaultPatternSet.DelimiterType.CurlyBrackets, DefaultPatternSet.DelimiterType.SquareBrackets);
	
	/**
	 * Snapshots the URL, URI and servlet path at construction. A forwarded target then still sees
	 * the public values rather than the ones the dispatcher sets for the internal path. The path
	 * info is the dispatcher's, already decoded, so it is not decoded again: "%25" stays '%'.
	 */
	public static class RewrittenRequest extends HttpServletRequestWrapper
	{
		private final StringBuffer url0;
		private final String uri0;
		private final String spath0;
		
		public RewrittenRequest(HttpServletRequest request)
		{
			super(request);
			
			// "Preserve" the old values of URI/URL.
			url0 = copy(request.getRequestURL());
			uri0 = copy(request.getRequestURI());
			spath0 = copy(request.getServletPath());
		}
		
		private static String copy(String original)
		{
			return (original == null) ? null : new String(original);
		}

		private static StringBuffer copy(StringBuffer original)
		{
			return (original == null) ? null : new StringBuffer(original);
		}
		
		@Override
		public StringBuffer getRequestURL()
		{
			return url0;
		}

		@Override
		public String getRequestURI()
		{
			return uri0;
		}

		@Override
		public String getServletPath()
		{
			return spath0;
		}
	}
	
	private static enum MacroTypes 
	{
		GLOB;
	}
	
	/**
	 * The following Regular Expression will check (not extract) the mappings
	 * parameter for validity; and has to change if notation has to change!
	 * 
	 * </pre> ^\s*(?:#\(.*?\)#\s*)* (?:\".*?\"\s*[\-\=~]>\s*\".*?\"\s*(?:;\s*|$
	 * ))* <pre>
	 */
	private static final Pattern RGXV_MappingsParamValidator = Pattern.compile("^\\s*(?:#\\(.*?\\)#\\s*)*"
	        + "(?:\\\".*?\\\"\\s*[\\-\\=~]>\\s*\\\".*?\\\"\\s*(?:;\\s*|$))*", Pattern.DOTALL | Pattern.MULTILINE);
	
	/**
	 * In addition to the previous regular expression for validation, this one
	 * actually has to extract the final mapping(s), and therefore has to
	 * account for multiplicity!
	 * 
	 * </pre> \s*(?:#\(.*?\)#\s*)* \"(.*?)\"\s*([\-\=~])>\s* \"(.*?)\"\s*(?:;\s*|$) <pre>
	 */
	private static final Pattern RGX_MappingsParamExtractor = Pattern.compile("\\s*(?:#\\(.*?\\)#\\s*)*"
	        + "\\\"(.*?)\\\"\\s*([\\-\\=~])>\\s*" + "\\\"(.*?)\\\"\\s*(?:;\\s*|$)", Pattern.DOTALL | Pattern.MULTILINE);
	
	/**
	 * "${name}" is a tag captured by the path pattern, and "@{NAME}" is a macro. Identifiers are
	 * word characters only.
	 */
	private static final Pattern RGX_Interpolator = Pattern.compile("(\\$|\\@)\\{(\\w+)\\}");
	
	/**
	 * Global mapping from a public path pattern to an internal (private, hidden) path
	 */
	private static class Mapping
	{
		public final PathPattern pattern;
		public final Pather internal;
		public final boolean rewrite;
		
		public Mapping(PathPattern pattern, Pather internal)
		{
			this(pattern, internal, true);
		}
		
		public Mapping(PathPattern pattern, Pather internal, boolean bRewriteURL)
		{
			this.pattern = pattern;
			this.internal = internal;
			this.rewrite = bRewriteURL;
		}
		
		@Override
		public String toString()
		{
			return "\"" + pattern + "\" " + (rewrite ? '-' : '~') + "> \"" + internal + '"';
		}
	}
	
	/**
	 * Global redirect from a public path pattern to another path
	 */
	private static class Redirect extends Mapping
	{
		public Redirect(PathPattern pattern, Pather internal)
		{
			super(pattern, internal);
		}
		
		@Override
		public String toString()
		{
			return "\"" + pattern + "\" => \"" + internal + '"';
		}
	}
	
	enum YesNoType
	{
		yes(true), no(false);
		boolean bool;
		YesNoType(boolean b) { bool = b; }
	}
	
	/**
	 * <code>HttpServletRequest</code> attribute indicating a mapping was
	 * performed if this attribute is present.
	 */
	public static class MappedRequestInfo implements Serializable
	{
		public final String requestURI;
		public final String mappedURI;
		
		public MappedRequestInfo(String sRequestURI, String sMappedURI)
		{
			requestURI = sRequestURI;
			mappedURI = sMappedURI;
		}
	}
	
	// Members
	private final List<Mapping> mappings = new LinkedList<Mapping>();
	/**
	 * With no "servlet-fallback" parameter, unmatched requests pass down the chain.
	 */
	private boolean fallback = true;
	private ServletContext context;
	
	// Implementation
	public void init(FilterConfig cfg) throws ServletException
	{
		this.context = cfg.getServletContext();
		
		// Mappings param needs to be present!
		String sMappings = cfg.getInitParameter("mappings");
		if (sMappings == null)
		{
			// Without the "mappings" parameter, init fails and the filter is not put in service.
			throw new NullPointerException("Mappings cannot be null");
		}
		
		// Mapping param needs to conform to validity pattern/
		if (!RGXV_MappingsParamValidator.matcher(sMappings).matches())
		{
			throw new IllegalArgumentException(MessageFormat.format("Mappings ''{0}'' not valid, must conform to pattern \\\"/public/facing/path/[ '{' pattern '}' ]\\\" -> \\\"/internal/path\\\"", sMappings));
		}
		
		// Fallback parameter for unmatched requests
		// yes/true == chain.doFilter();
		// no/false == response.sendError(404);
		String sServletFallback = cfg.getInitParameter("servlet-fallback");
		if (sServletFallback != null)
		{
			try
			{
				// Enum lookup is case-sensitive, so only exactly "yes" or "no" succeed here. Any
				// other value goes through Boolean.valueOf, which gives true only for "true" in
				// any case.
				fallback = YesNoType.valueOf(sServletFallback).bool;
			}
			catch (IllegalArgumentException e)
			{
				fallback = Boolean.valueOf(sServletFallback);
				Logger.getLogger(URLRewriteFilter.class.getName()).warning(MessageFormat.format("Could not understand servlet-fallback parameter value ''{0}'', assuming ''{1}''", sServletFallback, fallback));
			}
		}
		
		// find() walks the statements one by one, skipping "#( ... )#" comments. List order equals
		// text order, and that order is the match priority.
		Matcher m = RGX_MappingsParamExtractor.matcher(sMappings);
		while (m.find())
		{
			String sPattern = m.group(1);
			String sType = m.group(2);
			String sPath = m.group(3);
			
			try
			{
				PathPattern pattern = new PathPattern(sPattern, kPatternSet);
				Pather path = Pather.of(sPath);
				char cType = sType.charAt(0);
				Mapping mapping = null;
				
				switch (cType)
				{
				case '~' :
				case '-' :
					// "->" forwards a RewrittenRequest that keeps the public URL. "~>" forwards
					// the request unchanged.
					mapping = new Mapping(pattern, path, cType == '-');
					break;
				case '=' : 
					mapping = new Redirect(pattern, path);
					break;
				default :
					// Both patterns restrict the operator to '-', '=' or '~', so this is not
					// expected to run. It would be logged and skipped like any other bad mapping.
					throw new IllegalArgumentException("Unknown mapping operator '" + sType + ">'");
				}
				mappings.add(mapping);
			}
			catch (IllegalArgumentException e)
			{
				// This cannot influence valid mappings in any way. At worse,
				// it can totally prevent any resource from being accessed. Log
				// severe
				Logger.getLogger(URLRewriteFilter.class.getName()).severe(MessageFormat.format("Invalid mapping ''{0}'' for path ''{1}'', mapping disabled, message: {2}", sPattern, sPath, e.getLocalizedMessage()));
			}
		}
	}
		
	public static MappedRequestInfo getInfo(HttpServletRequest request)
	{
		// The attribute is keyed by class name. Null means no mapping has been applied to this
		// request yet.
		return (MappedRequestInfo) request.getAttribute(MappedRequestInfo.class.getName());
	}
	
	private void setInfo(HttpServletRequest request, MappedRequestInfo info)
	{
		request.setAttribute(MappedRequestInfo.class.getName(), info);
	}
	
	public void doFilter(ServletRequest srequest, ServletResponse sresponse, FilterChain chain) throws IOException, ServletException
	{
		HttpServletRequest request  = (HttpServletRequest)  srequest;
		HttpServletResponse response = (HttpServletResponse) sresponse;
		
		// Request done only once, or else everything recurses!
		if (getInfo(request) == null)
		{
			// Try mappings and use first one encountered.
			String sMappedURI = null;
			Pather pathContext = Pather.of(request.getContextPath());
			// Drops as many leading segments as the context path has, so patterns are written
			// relative to the web application.
			String sRelativeRequestURI = Pather.of(request.getRequestURI()).from(pathContext.count).toString();
			
			for (Mapping mapping : mappings)
			{
				PathPattern.MatchResult result = mapping.pattern.matchPathPattern(Pather.of(sRelativeRequestURI));
				if (result != null)
				{
					sMappedURI = interpolatePath(mapping.internal, result.tags, result.glob);
					// Set before forwarding. When the dispatcher passes the forwarded request
					// through this filter again, getInfo is non-null and the request goes straight
					// down the chain instead of being mapped again.
					setInfo(request, new MappedRequestInfo(request.getRequestURI(), sMappedURI));
					
					if (mapping instanceof Redirect)
					{
						// The mapped path is application-relative, so the context path is put in
						// front for the browser.
						response.sendRedirect(pathContext.plus(sMappedURI).toString());
					}
					else
					{
						context.getRequestDispatcher(sMappedURI).forward(
								mapping.rewrite ? new RewrittenRequest(request) : request, response);
					}
					// Only the first matching mapping applies.
					break;
				}
			}
			
			if (sMappedURI == null)
			{
				if (fallback)
				{
					// Catch-all, hoping a servlet might handle the mapping
					chain.doFilter(request, response);
				}
				else
				{
					// Standard 404.
					response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
				}
			}
		}
		else
		{
			// Proceed
			chain.doFilter(request, response);
		}
	}
	
	/**
	 * Replaces "${tag}" with the captured tag value and "@{GLOB}" with the glob remainder.
	 * Example: template "/int/${id}/@{GLOB}" with id=7 and glob "a/b" gives "/int/7/a/b" before
	 * the final pass through Pather. An unknown macro name makes MacroTypes.valueOf throw
	 * IllegalArgumentException out of doFilter.
	 */
	private static String interpolatePath(Pather pathTemplate, Map<String, String> tags, Pather glob)
	{
		final String sPathTemplate = pathTemplate.toString();
		final Matcher m = RGX_Interpolator.matcher(sPathTemplate);
		final StringBuffer sb = new StringBuffer();
		int nLast = 0;
		
		while (m.find())
		{
			char cType = m.group(1).charAt(0);
			String sIdent = m.group(2);
			String sReplacement = null;
			
			switch (cType)
			{
			case '$' : // Tag
				sReplacement = tags.get(sIdent);
				break;
			case '@' : // Macro
				MacroTypes enMacroType = MacroTypes.valueOf(sIdent);
				switch (enMacroType)
				{
				case GLOB :
					if (glob != null)
					{
						sReplacement = glob.toString();
					}
					break;
					default :
						throw new IllegalArgumentException(MessageFormat.format("Bad interpolation macro ''{0}''", sIdent));
				}
				break;
				default : 
					throw new IllegalArgumentException(MessageFormat.format("Bad interpolation character prefix ''{0}''", cType));
			}
			
			if (sReplacement == null)
			{
				sReplacement = ""; // remove stubbed macros or vars. "/test/${first}/boo.html" would otherwise evaluate to "/test/null/boo.html"
			}
			
			// Copies the literal text between the previous match and this one.
			sb.append(sPathTemplate.subSequence(nLast, m.start()));
			sb.append(sReplacement);
			nLast = m.end();
		}
		
		// Appends the text after the last match, or the whole template if nothing matched.
		sb.append(sPathTemplate.substring(nLast));
		
		return Pather.of(sb.toString()).toString();
	}
	
	public void destroy()
	{
		
	}
}
