/*
 * Builds resource paths and renders them as strings, optionally prefixed with the web
 * application's context path. Each instance holds a Pather path and a flag. The withoutContext
 * factories set the flag so that inContext prepends the context path, while fromRelative paths are
 * rendered unchanged. The context path comes either from the request or from a JSP EL expression,
 * which is parsed once and cached in a static field.
 */
package COM.elrolix.web.util;

import COM.elrolix.utility.ds.Pather;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.Expression;

@Deprecated
public class ResourceURI
{
  private final Pather                path_;
  /**
   * True when inContext must prefix the context path; relative keeps it, and the prefixed copy
   * built in inContext clears it.
   */
  private boolean                     context_;
  
  private static Expression           contextPathExpression_ = null; 
  
  public static ResourceURI           withoutContext ( String sURI )
  { return ( new ResourceURI ( Pather.of ( sURI ), true )); }
  
  public static ResourceURI           withoutContext ( String sBase, String sRelURI )
  { return ( new ResourceURI ( Pather.of ( sBase ).plus ( sRelURI ), true )); }
  
  public static ResourceURI           fromRelative ( String sURI )
  { return ( new ResourceURI ( Pather.of ( sURI ), false )); }
  
  public static ResourceURI           fromRelative ( String sBase, String sRelURI )
  { return ( new ResourceURI ( Pather.of ( sBase ).plus ( sRelURI ), false )); }
  
  private                             ResourceURI (
                                        Pather path, boolean bRequiresContext )
  {
    this.path_ = path;
    this.context_ = bRequiresContext;
  }
  
  @Deprecated // Something is PROBABLY not thread-safe    
  private static Expression           acquireContextPathExpression ( JspContext ctx )
    throws ELException
  {
    // Parsed only on first use, with whichever JspContext arrives first; every later call on any
    // instance reuses it.
    if ( contextPathExpression_ == null )
    {
      contextPathExpression_ =
        ctx.getExpressionEvaluator ().parseExpression (
          "${pageContext.servletContext.contextPath}",
          String.class, null );
    }
    
    return ( contextPathExpression_ );
  }
  
  public ResourceURI                  relative ( String sPlus )
  { return ( new ResourceURI ( this.path_.plus ( sPlus ), this.context_ )); }
  
  /**
   * Evaluates the cached expression against this page's variable resolver, then joins the result
   * in front of the path with Pather.plus.
   */
  public final String                 inContext ( JspContext ctx ) throws ELException
  {
    return ((
      this.context_ // Add context to JSP EL based on pageContext.servletContext.contextPath
      ? new ResourceURI ( Pather.of ( ResourceURI.acquireContextPathExpression ( ctx )
          .evaluate ( ctx.getVariableResolver ()).toString ()).plus ( this.path_ ), false )
      : this ).toString ());
  }
  
  /**
   * Same result as the JSP form, but the context path is read straight from the request.
   */
  public final String                 inContext ( HttpServletRequest req )
  {
    return (( this.context_
      ? new ResourceURI ( Pather.of ( req.getContextPath () ).plus ( this.path_ ), false )
      : this ).toString ());
  }
  
  public String                       toString () { return ( this.path_.toString ()); }
}
