/*
 * Serializes Java values to JSON text on a Writer by recursive type dispatch in write. Scalars are
 * written directly, arrays and collections become JSON arrays, and maps become objects keyed by
 * each key's toString. Any other type becomes an object whose fields are the property names
 * registered with tagProperties for its class or a supertype. Those values are read through
 * JavaBeans getters, with introspection results cached per class in a static map shared by all
 * writers. An optional callback can swap each value before it is written and is told about each
 * element as it is emitted.
 */
package COM.elrolix.web.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * Very simple JSON writer - supports strings, numbers, dates (epoch ms), booleans, {@link Enum}s, arrays,
 * {@link Collection}s, {@link Map}s and the object types whose properties are declared using
 * {@link SimpleJSONWriter#tagProperties(Class, String...)}.
 */
public class SimpleJSONWriter
{
  /**
   * Hooks fire in write order: interceptType for every value, nested ones included, then one
   * element hook per item, just before its separator and the item itself are written. The element
   * passed to an element hook has not yet gone through interceptType.
   */
  public interface ICallback
  {
    /**
     * Intercept the object before a write attempt is made.
     * @param o Object to write.
     */
    public Object                           interceptType ( Object o );
    /**
     * Intercept a collection element.
     * @param collection Collection being processed.
     * @param o Object to write.
     * @param i Index.
     */
    public void                             collectionElement ( Collection<?> collection, Object o, int i );
    /**
     * Intercept a map element for a value being written out.
     * @param map Map being processed.
     * @param sKey Key being written.
     * @param oValue Value being written.
     */
    public void                             mapElement ( Map<?, ?> map, String sKey, Object oValue );
    /**
     * Intercept the property value.
     * @param o Object to write.
     * @param sParam Parameter being processed.
     * @param oParamValue Value.
     */
    public void                             objectElement ( Object o, String sParam, Object oParamValue );
    /**
     * Intercept an array element.
     * @param array Array being processed.
     * @param o Object to write.
     * @param i Index.
     */
    public void                             arrayElement ( Object [] array, Object o, int i );
  }
  
  /**
   * Per-writer map from class to property names; the order of the names sets the order of the JSON
   * fields.
   */
  private final Map<Class<?>, String []>    objectProps_ = new Hashtable<Class<?>, String []> ();
  /**
   * Null means no hooks are called.
   */
  private ICallback                         callback_ = null;
  
  // Method introspection is sloooooowwwww
  private static final Map<Class<?>, Map<String, PropertyDescriptor>>
                                            CACHED_PROPERTY_METHODS
                                            = new Hashtable<Class<?>, Map<String, PropertyDescriptor>>();

  public                              SimpleJSONWriter () {}

  /**
   * Replaces any earlier registration for the same class. Names are not checked here; a name with
   * no readable bean property fails later in write with SimpleJSONException.
   */
  public void                         tagProperties ( Class<?> cls, String... sProps )
  { this.objectProps_.put ( cls, sProps ); }
  
  public void setCallback( ICallback callback)
  {
    this.callback_ = callback;
  }
  
  /**
   * Map.Entry values answer only "key" and "value" without introspection. Any other object has its
   * property descriptors looked up in the cache, or introspected and cached on a miss, and then
   * the getter is invoked.
   */
  private static Object               getProperty ( String sProp, Object obj )
    throws SimpleJSONException
  {
    if ( obj instanceof Map.Entry<?, ?> )
    {
      final Map.Entry<?, ?> ent = ( Map.Entry<?, ?> ) obj;
      
      if ( sProp.equals ( "key" ))
      {
        return ( ent.getKey ());
      }
      else if ( sProp.equals ( "value" ))
      {
        return ( ent.getValue ());
      }
      else
      {
        throw ( new SimpleJSONException (
          "Property not found '" + sProp + "' on '" + obj + "' of type " + obj.getClass ()));
      }
    }
    
    final Class<?> clazz = obj.getClass ();
    final Map<String, PropertyDescriptor> propertyMap;
    
    if ( CACHED_PROPERTY_METHODS.containsKey( clazz ) )
    {
      propertyMap = CACHED_PROPERTY_METHODS.get( clazz );
    }
    else
    {
      final BeanInfo info;
  
      try
      {
        // Bean info includes inherited getters, so the "class" property from getClass is also
        // available as a tag.
        info = Introspector.getBeanInfo( obj.getClass() );
      }
      catch ( IntrospectionException e )
      {
        throw ( new SimpleJSONException (
            "Could not introspect '" + obj + "' of type " + obj.getClass(), e ));
      }
      
      if ( info == null )
      {
        throw ( new SimpleJSONException (
          "Could not get bean info for '" + obj + "' of type " + obj.getClass () ));
      }
      
      final PropertyDescriptor[] props = info.getPropertyDescriptors();
      
      if ( props == null )
      {
        throw ( new SimpleJSONException (
          "Could not get property descriptors for '" + obj + "' of type " + obj.getClass ()));
      }
      
      propertyMap = new Hashtable<String, PropertyDescriptor> ();
      
      // Indexed by property name so later lookups skip introspection.
      for ( PropertyDescriptor prop : props ) propertyMap.put ( prop.getName (), prop );
      
      CACHED_PROPERTY_METHODS.put ( clazz, propertyMap ); // INTERESTING: Race condition introspection of the same class means you have a few writes
    }
                
    if ( !propertyMap.containsKey( sProp ))
    {
      throw ( new SimpleJSONException(
        "Property not found '" + sProp + "' on '" + obj + "' of type " + obj.getClass ()));
    }
    
    final Method readMethod = propertyMap.get( sProp ).getReadMethod ();
    
    // A property that has only a setter has no read method.
    if ( readMethod == null )
    {
      throw ( new SimpleJSONException (
        "Could not read property '" + sProp + "' on '" + obj + "' of type " + obj.getClass()));
    }
    
    try
    {
      // Called with no arguments; an exception thrown by the getter itself arrives here wrapped in
      // InvocationTargetException.
      return ( readMethod.invoke( obj ));
    }
    catch ( IllegalArgumentException e )
    {
      throw ( new SimpleJSONException(
        "Could not read property '" + sProp + "' on '" + obj + "' of type " + obj.getClass (), e ));
    }
    catch ( IllegalAccessException e )
    {
      throw ( new SimpleJSONException(
        "Could not read property '" + sProp + "' on '" + obj + "' of type " + obj.getClass (), e ));
    }
    catch ( InvocationTargetException e )
    {
      throw ( new SimpleJSONException(
        "Could not read property '" + sProp + "' on '" + obj + "' of type " + obj.getClass (), e ));
    }
  }
  
  /**
   * The order of the instanceof checks decides the form: Dates become epoch milliseconds, Enums
   * their toString, and anything not matched earlier goes to the bean branch at the end.
   */
  public void                         write ( Object o, Writer out )
    throws SimpleJSONException, IOException
  {
    if ( this.callback_ != null )
    {
      // The interceptor may return a different object or null; null is then written as null.
      o = this.callback_.interceptType ( o );
    }
    
    if ( o == null )
    {
      out.write ( "null" );
    }
    else if ( o instanceof String )
    {
      out.write( MetaChars.makeJSString(( String ) o ));
    }
    else if ( o instanceof Number )
    {
      out.write ( o.toString ());
    }
    else if ( o instanceof Date )
    {
      out.write ( Long.toString ((( Date ) o ).getTime ()));
    }
    else if ( o instanceof Boolean )
    {
      out.write ( o.toString ());
    }
    else if ( o instanceof Enum<?>)
    {
      out.write ( MetaChars.makeJSString( o.toString()));
    }
    else if ( o instanceof Object [] )
    {
      boolean bFirst = true;
      // c counts elements only for the callback's index argument.
      int c = 0;
      out.write ( '[' );
      
      for ( Object elem : (Object [] ) o )
      {
        if ( this.callback_ != null )
        {
          this.callback_.arrayElement (( Object [] ) o, elem, c++ );
        }
        
        // Writes a comma before every element but the first, so three elements give two commas.
        if ( bFirst )
        {
          bFirst = false;
        }
        else
        {
          out.write ( ',' );
        }
        
        this.write ( elem, out );
      }
      
      out.write ( ']' );
    }
    else if ( o instanceof Collection<?> )
    {
      boolean bFirst = true;
      int c = 0;
      out.write ( '[' );
      
      for ( Object elem : ( Collection<?> ) o )
      {
        if ( this.callback_ != null )
        {
          this.callback_.collectionElement (( Collection<?> ) o, elem, c++ );
        }
        
        if ( bFirst )
        {
          bFirst = false;
        }
        else
        {
          out.write ( ',' );
        }
        
        this.write ( elem, out );
      }
      
      out.write ( ']' );
    }
    else if ( o instanceof Map<?, ?> )
    {
      boolean bFirst = true;
      out.write ( '{' );
      
      // Entries are written in the map's own iteration order as key, then " : ", then the value
      // written recursively.
      for ( Object obj : (( Map<?, ?> ) o ).entrySet ())
      {
        Map.Entry<?, ?> ent = ( Map.Entry<?, ?> ) obj;

        if ( this.callback_ != null )
        {
          this.callback_.mapElement ( ( Map<?, ?> ) o, ent.getKey ().toString (), ent.getValue ());
        }
        
        if ( bFirst )
        {
          bFirst = false;
        }
        else
        {
          out.write ( ',' );
        }
        
        out.write ( MetaChars.makeJSString( ent.getKey ().toString ()) + " : " );
        this.write ( ent.getValue (), out );
      }
      
      out.write ( '}' );
    }
    else
    {
      String [] vsParams = null;
      
      if ( o instanceof Map.Entry<?, ?> )
      {
        // A Map.Entry on its own is written as an object with key and value fields.
        vsParams = new String [] { "key", "value" };
      }
      else
      {
        // An exact class match is tried first. Otherwise the first registered class or interface
        // that o is an instance of is used; if several match, the Hashtable's iteration order
        // decides which.
        if ( this.objectProps_.containsKey ( o.getClass ()) == false )
        {
          // Lets be sneaky and see if an inherited type or implemented interface is registered for processing
          for ( Map.Entry<Class<?>, String []> ent : this.objectProps_.entrySet ())
          {
            if ( ent.getKey ().isInstance ( o ))
            {
              vsParams = ent.getValue ();
              break;
            }
          }
        }
        else
        {
          vsParams = this.objectProps_.get ( o.getClass ());
        }
      }
      
      if ( vsParams == null )
      {
        // Unregistered types raise the unchecked UnsupportedOperationException, not
        // SimpleJSONException.
        throw ( new UnsupportedOperationException (
          "Cannot JSON type: " + o.getClass().getName() + ", not supported in this version" ));
      }

      boolean bFirst = true;
      out.write ( '{' );

      for ( String sProp : vsParams )
      {
        // Read before the comma is written; if it fails, the opening brace and earlier fields are
        // already on the Writer.
        Object oProp = getProperty ( sProp, o );
        
        if ( this.callback_ != null )
        {
          this.callback_.objectElement ( o, sProp, oProp );
        }
        
        if ( bFirst)
        {
          bFirst = false;
        }
        else
        {
          out.write( ',' );
        }
        
        out.write ( MetaChars.makeJSString( sProp ) + " : " );
        this.write ( oProp, out );
      }
      
      out.write ( '}' );
    }
  }
}
