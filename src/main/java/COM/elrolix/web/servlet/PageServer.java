/*
 * Serves GET requests by calling a public method of the servlet's own class, chosen by servlet
 * path. At init each init parameter names a method taking (HttpServletRequest,
 * HttpServletResponse) and lists, comma-separated, the servlet paths it handles. doGet looks the
 * request's servlet path up in that table, stores the full request path as the requestURI
 * attribute, and answers 404 for unmapped paths.
 */
package COM.elrolix.web.servlet;

import COM.elrolix.utility.ds.Pather;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageServer extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private Map<Pather, Method> dispatch_ = new Hashtable<Pather, Method>();
    
    @Override
    public final void init() throws ServletException {
        try
        {
            final Class<?> clazz = getClass();
            String sKey;
            Enumeration<?> enParamNames = getInitParameterNames();
            while (enParamNames.hasMoreElements())
            {
                sKey = (String) enParamNames.nextElement();
                // Whitespace around commas is dropped, so "/a , /b" maps both /a and /b.
                String[] mappings = getInitParameter(sKey).split("\\s*,\\s*");
                // getMethod finds public methods only, including inherited ones; a missing one
                // makes init fail with ServletException.
                Method meth = clazz.getMethod(sKey, HttpServletRequest.class, HttpServletResponse.class);
                for (String sPath : mappings)
                    dispatch_.put(Pather.of(sPath), meth);
            }
        }
        catch (SecurityException e)
        {
            throw new ServletException(e);
        }
        catch (NoSuchMethodException e)
        {
            throw new ServletException(e);
        }
    }
    
    protected final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final Pather pathServlet = Pather.of(request.getServletPath());
        request.setAttribute("requestURI", pathServlet.plus(Pather.of(request.getPathInfo())).toString());
        // Only the servlet path selects the method; path info plays no part in dispatch.
        if (dispatch_.containsKey(pathServlet))
        {
            try
            {
                dispatch_.get(pathServlet).invoke(this, request, response);
            }
            catch (IllegalArgumentException e)
            {
                throw new ServletException(e);
            }
            catch (IllegalAccessException e)
            {
                throw new ServletException(e);
            }
            catch (InvocationTargetException e)
            {
                // Unwrapped so that IOException and ServletException from the handler pass through
                // unchanged; anything else is wrapped.
                Throwable et = e.getTargetException();
                if (et instanceof IOException)
                    throw (IOException) et;
                else if (et instanceof ServletException)
                    throw (ServletException) et;
                throw new ServletException(et);
            }
        }
        else
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
