/*
 * Checked exception thrown when a tagged property cannot be found, introspected or read.
 */
package COM.elrolix.web.util;

public class SimpleJSONException extends Exception
{
  
  private static final long serialVersionUID = 1L;

  public SimpleJSONException(String s)
  {
    super(s);
  }
  
  public SimpleJSONException(String s, Throwable e)
  {
    super(s, e);
  }

}
