package COM.elrolix.web.template;

import java.util.Enumeration;

/**
 * Reads named values from scopes for an Expression.
 */
public abstract class ScopeReader
{
	/**
	 * The value of the name in the scope, or null when the scope does not hold it.
	 */
	public abstract Object scopeResolve(String sKey, Scope scope) throws TemplateException;
	
	/**
	 * The names the scope holds.
	 */
	public abstract Enumeration<String> names(Scope scope);
}
