package COM.elrolix.web.template;

/**
 * Thrown when a template expression cannot be parsed or resolved.
 */
public class TemplateException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public TemplateException(String s)
	{
		super(s);
	}
	
	public TemplateException(String s, Throwable e)
	{
		super(s, e);
	}
}
