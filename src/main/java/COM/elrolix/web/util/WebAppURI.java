package COM.elrolix.web.util;

import COM.elrolix.utility.ds.Pather;

import java.util.Hashtable;
import java.util.Map;

/**
 * Web application URI is a simple object that encapsulates the web application context name (rather than
 * path) and the relative URI path within that context.
 * 
 * The value of this object should only be bound to the HTML once the web application context has been
 * initialized by a request, per {@link javax.servlet.http.HttpServletRequest#getContextPath()}.
 */
public abstract class WebAppURI
{
  private final String      ctx_;
  private final Pather      path_;
  
  /**
   * Maps a servlet context name to its context path. WebAppURI_Listener fills it on the first
   * request.
   */
  static final Map<String, String> CONTEXT_PATH_MAP
    = new Hashtable<String, String> (); 
  
  protected                           WebAppURI ( String sContextName, String sURI )
  { this ( sContextName, Pather.of ( sURI )); }
  
  protected                           WebAppURI ( String sContextName, Pather pURI )
  { this.ctx_ = sContextName; this.path_ = pURI; }

  public abstract WebAppURI           relative ( String sPlus );
  
  public Pather                       getPath () { return ( this.path_ ); }
  
  public String                       toString ()
  {
    // Rendering throws IllegalStateException until a first request has been seen for this context.
    if ( CONTEXT_PATH_MAP.containsKey ( this.ctx_ ))
    {
      return ( Pather.of ( CONTEXT_PATH_MAP.get ( this.ctx_ )).plus ( this.path_ ).toString ());
    }
    else
    {
      throw ( new IllegalStateException (
        "The web application '" + this.ctx_ + "' has not yet initialized a first request" ));
    }
  }
}
