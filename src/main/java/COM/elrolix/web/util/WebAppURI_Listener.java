/*
 * Records, on each incoming HTTP request, the web application's context path under its display
 * name in WebAppURI's shared map, which WebAppURI.toString needs before it can render. Only the
 * first path seen for a name is kept.
 */
package COM.elrolix.web.util;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

public class WebAppURI_Listener implements ServletRequestListener
{
  public void                                 requestDestroyed ( ServletRequestEvent ev ) { }

  public void                                 requestInitialized ( ServletRequestEvent ev )
  {
    ServletRequest req = ev.getServletRequest ();
    String sName = ev.getServletContext ().getServletContextName();
    
    // A context without a display name has no name to record its path under.
    if ( req instanceof HttpServletRequest && sName != null )
    {
      // Later requests leave an existing entry unchanged.
      if ( WebAppURI.CONTEXT_PATH_MAP.containsKey ( sName ) == false )
      {
        WebAppURI.CONTEXT_PATH_MAP.put ( sName, (( HttpServletRequest ) req ).getContextPath ());
      }
    }
  }
}
