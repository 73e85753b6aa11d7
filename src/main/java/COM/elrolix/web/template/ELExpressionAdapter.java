/*
 * Lets the JSP EL API evaluate an expression from the template engine. The string is turned into
 * the engine's own Expression once, at construction. Each evaluate call wraps the caller's
 * VariableResolver in a ScopeReader facade, resolves through it and checks the result against the
 * expected type. TemplateException is rethrown as ELException.
 */
package COM.elrolix.web.template;

import java.util.Enumeration;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;

public class ELExpressionAdapter extends javax.servlet.jsp.el.Expression
{
	private final Expression exp;
	private final Class<?> type;
	
	private class ScopeReaderFacade extends ScopeReader
	{
		private final VariableResolver resolver;
		
		public ScopeReaderFacade(VariableResolver vr)
		{
			resolver = vr;
		}
		
		/**
		 * The scope never changes the lookup, since every key goes to the same resolver; the scope
		 * only appears in the error message.
		 */
		@Override
		public Object scopeResolve(String sKey, Scope scope) throws TemplateException
		{
			try
			{
				return resolver.resolveVariable(sKey);
			}
			catch (ELException ex)
			{
				throw new TemplateException("Problem resolving EL variable '" + sKey + "' in scope " + scope, ex);
			}
		}
		
		@Override
		public Enumeration<String> names(Scope scope)
		{
			throw new UnsupportedOperationException("Names enumeration in EL facade context is illegal");
		}
	}
	
	public ELExpressionAdapter(String sExpression, Class<?> clsExpectedType) throws TemplateException
	{
		// A TemplateException from building the expression reaches the caller here, not later in
		// evaluate.
		exp = new Expression(sExpression);
		type = clsExpectedType;
	}
	
	@Override
	public Object evaluate(VariableResolver resolver) throws ELException
	{
		try
		{
			Object o = exp.resolve(new ScopeReaderFacade(resolver));
			// A null result passes this check for any expected type, so evaluate may return null.
			if (o != null && !type.isInstance(o))
			{
				throw new TemplateException("Resolved variable is of the wrong expected type, expected '" + type.getName() + "' and instead got '" + o.getClass().getName() + "', value: " + o);
			}
			return o;
		}
		catch (TemplateException ex)
		{
			throw new ELException(ex);
		}
	}
}
