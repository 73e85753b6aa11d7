package COM.elrolix.web.template;

import java.beans.PropertyDescriptor;
import java.beans.Introspector;
import java.util.Map;

/**
 * A dotted name such as "a.b.c", written bare or as "${a.b.c}". The first name is looked up in the
 * scopes of a ScopeReader, in Scope order; the others follow map keys and bean properties. A null
 * on the way gives null.
 */
public class Expression
{
	private final String[] names;
	
	public Expression(String sExpression) throws TemplateException
	{
		String s = sExpression.trim();
		if (s.startsWith("${") && s.endsWith("}"))
		{
			s = s.substring(2, s.length() - 1).trim();
		}
		if (!s.matches("[\\w$]+(\\.[\\w$]+)*"))
		{
			throw new TemplateException("Malformed expression '" + sExpression + "'");
		}
		names = s.split("\\.");
	}
	
	public Object resolve(ScopeReader reader) throws TemplateException
	{
		Object o = null;
		for (Scope scope : Scope.values())
		{
			o = reader.scopeResolve(names[0], scope);
			if (o != null)
			{
				break;
			}
		}
		for (int c = 1; c < names.length && o != null; c++)
		{
			o = property(o, names[c]);
		}
		return o;
	}
	
	private static Object property(Object o, String sName) throws TemplateException
	{
		if (o instanceof Map)
		{
			return ((Map<?, ?>) o).get(sName);
		}
		try
		{
			for (PropertyDescriptor pd : Introspector.getBeanInfo(o.getClass()).getPropertyDescriptors())
			{
				if (pd.getName().equals(sName) && pd.getReadMethod() != null)
				{
					return pd.getReadMethod().invoke(o);
				}
			}
		}
		catch (Exception ex)
		{
			throw new TemplateException("Problem reading property '" + sName + "' of " + o.getClass().getName(), ex);
		}
		throw new TemplateException("No property '" + sName + "' in " + o.getClass().getName());
	}
}
