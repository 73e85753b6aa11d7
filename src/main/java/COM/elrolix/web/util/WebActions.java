/*
 * Finds request parameter names of the form $Action(name) or $Action(name,param) and hands each
 * one as an Action to a dispatcher until one reports that it handled the request. Names are
 * sorted, so actions are tried in lexical order. Each action tried is recorded, so triggered can
 * later tell whether it fired.
 */
package COM.elrolix.web.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class                                WebActions
{
  /**
   * Identity is the name alone: hashCode and equals ignore the parameter, and equals also accepts
   * a String compared against the name.
   */
  public static class                       Action
  {
    public final      String                name;
    public final      String                parameter;
    
    public                                Action ( String sName )
    { this ( sName, null ); }
    
    private                               Action ( String sName, String sParam )
    { this.name = sName; this.parameter = sParam; }
    
    public String                         toString ()
    {
      if ( this.parameter == null )
      {
        return ( this.name );
      }
      else
      {
        return ( this.name + " (" + this.parameter + ')' );
      }
    }
    
    public int                            hashCode () { return ( this.name.hashCode ()); }
    
    public boolean                        equals ( Object obj )
    {
      return ( obj instanceof String
        ? this.name.equals (( String ) obj ) 
        : this.name.equals ((( Action ) obj ).name ));
    }
  }
  
  public static interface                   IDispatcher
  {
    public boolean                          dispatchAction (
                                              Action info, HttpServletRequest request,
                                              HttpServletResponse response )
    throws ServletException, IOException;
  }
  
  /**
   * Per-instance record; the static dispatch uses a fresh instance, so its record is dropped
   * afterwards.
   */
  private final Set<Action> triggered = new HashSet<Action>();
  /**
   * Group 1 is word characters; group 2 is everything after the first comma up to the final
   * parenthesis. "$Action(save,42)" gives name "save" and parameter "42"; "$Action(save)" gives a
   * null parameter.
   */
  private final static Pattern ACTION_TEMPLATE = Pattern.compile ( "^\\$Action\\((\\w+)(?:,(.*))?\\)$" );
  
  public static boolean                     dispatch ( IDispatcher disp, HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException
  {
    return ( new WebActions ().consume ( disp, request, response ));
  }
  
  public boolean                consume ( IDispatcher disp, HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException
  { return ( this.consume ( disp, request, response, null )); }
  
  /**
   * Extra names join the request's parameter names, so callers can fire actions the request lacks;
   * the TreeSet sorts them and removes duplicates.
   */
  public boolean                        consume ( IDispatcher disp, HttpServletRequest request, HttpServletResponse response, Set<String> extras )
    throws ServletException, IOException
  {
    final ArrayList<String> l = new ArrayList<String> ();
    
    for ( Enumeration<?> enummer = request.getParameterNames ();
      enummer.hasMoreElements () ;) { l.add (( String ) enummer.nextElement ()); }
    
    final TreeSet<String> names = new TreeSet<String> ( l );
    
    if ( extras != null ) names.addAll ( extras );
    
    for ( String name : names )
    {
      final Matcher m = ACTION_TEMPLATE.matcher ( name );
      
      if ( m.matches())
      {
        final Action actInfo;
        
        if ( m.groupCount () > 1 )
        {
          // Group 2 is null when there is no comma part, so the parameter stays null.
          actInfo = new Action ( m.group ( 1 ), m.group ( 2 ));
        }
        else {
          actInfo = new Action ( m.group ( 1 ));
        }
        
        // Recorded before dispatch, so an action counts as triggered even when its dispatcher
        // returns false.
        this.triggered.add ( actInfo );
        
        // The first dispatcher that returns true ends the scan; later actions are neither
        // dispatched nor recorded.
        if ( disp.dispatchAction ( actInfo, request, response ))
        {
          return ( true );
        }
      }
    }
    
    return ( false );
  }
  
  public boolean                        triggered ( Action action )
  { return ( this.triggered.contains ( action )); }
}
