/*
 * Routes remote calls, sent as JSON, to methods of registered Action classes. Each registered
 * action name maps to a descriptor that collects the class's methods marked with RemoteMethod. A
 * GET lists every action with its methods and argument counts, and a POST runs one call object or
 * an array of them. Every call builds a new Action instance for the current request, converts the
 * call's data array into the method's arguments, invokes it and writes a result object that echoes
 * the call's type, tid, action and method. An exception thrown by the called method becomes the
 * written result and is logged rather than ending the request.
 */
package COM.elrolix.web.servlet;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.reader.JSONArrayReader;
import COM.elrolix.web.marshaling.writer.SerializeException;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.JSONWriter;

public abstract class HttpExtRemotingRouter extends HttpRESTModel {
    private static final long serialVersionUID = -1011015491404930944L;
    
    /**
     * Base for remotely callable classes. Subclasses need a public constructor taking exactly
     * (ServletContext, HttpServletRequest), because each call looks that constructor up and fails
     * with NoSuchMethodException without it.
     */
    public abstract static class Action {
        protected final ServletContext context_;
        protected final HttpServletRequest request_;
        public Action(ServletContext ctx, HttpServletRequest req) {
            context_ = ctx;
            request_ = req;
        }
    }
    
    /**
     * Holds one action class and its RemoteMethod methods, keyed by method name.
     */
    private static class ActionDescriptor {
        private final Map<String, Method> methods_ = new Hashtable<String, Method>();
        private final Class<? extends Action> clazz_;
        public ActionDescriptor(Class<? extends Action> cls) {
            clazz_ = cls;
            // getDeclaredMethods sees only methods declared on this class, so annotated methods
            // inherited from a superclass are not callable; overloads share one key, so only one
            // method per name survives.
            for (Method meth : cls.getDeclaredMethods())
                if (meth.isAnnotationPresent(RemoteMethod.class))
                    methods_.put(meth.getName(), meth);
        }
        
        public Action createInstance(ServletContext ctx, HttpServletRequest req) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException {
            return clazz_.getConstructor(ServletContext.class, HttpServletRequest.class).newInstance(ctx, req);
        }
        
        public Method getMethod(String sNamed) {
            return methods_.get(sNamed);
        }
        
        public boolean hasMethod(String sNamed) {
            return methods_.containsKey(sNamed);
        }
        
        public Collection<Method> getMethods() {
            return methods_.values();
        }
    }
    
    /**
     * Maps action name to descriptor; registering the same name again replaces the earlier entry.
     */
    private final Map<String, ActionDescriptor> descriptors_ = new Hashtable<String, ActionDescriptor>();
    
    protected final void registerAction(String sAction, Class<? extends Action> cls) {
        descriptors_.put(sAction, new ActionDescriptor(cls));
    }
    
    /**
     * Final so that every router marks Throwable with the entry type = exception before the
     * subclass adds its own settings through configureSerializationProps.
     */
    @Override
    protected final SerializationProps applySerializationProps(SerializationProps props) {
        props.addValue(Throwable.class, "type", "exception");
        
        configureSerializationProps(props);
        return props;
    }
    
    protected abstract void configureSerializationProps(SerializationProps props);
    
    /**
     * Writes a map from each action name to an array of {name, len} entries, len being the
     * parameter count; e.g. an action Users with find(String) gives
     * {"Users":[{"name":"find","len":1}]}. Keys follow Hashtable iteration order, not registration
     * order.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response, JSONWriter out, Pather path) throws ServletException, IOException, SerializeException, JSONException {
        out.object();
        for (Map.Entry<String, ActionDescriptor> ent : descriptors_.entrySet())
        {
            out.key(ent.getKey());
            out.array();
            for (Method meth : ent.getValue().getMethods())
            {
                out.object();
                out.key("name");
                out.value(meth.getName());
                out.key("len");
                out.value(meth.getParameterTypes().length);
                out.endObject();
            }
            out.endArray();
        }
        out.endObject();
    }
    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response, JSONWriter out, JSONTokener jstok, Pather path) throws ServletException, IOException, IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException, SerializeException, JSONException {
        // The body must be one JSON value: an object is a single call, an array is a batch, and
        // anything else is answered with 400.
        Object root = jstok.nextValue();
        try
        {
            if (root instanceof JSONObject)
            {
                // Single request
                doRequest(request, response, out, (JSONObject) root);
            }
            else if (root instanceof JSONArray)
            {
                // Multicall
                JSONArray jsonArray = (JSONArray) root;
                // Every element is checked before any call runs or any output is written, so an
                // unknown action or method refuses the whole batch with 400, as it does a single call.
                // A non-object element throws JSONException.
                for (int i = 0; i < jsonArray.length(); ++i)
                {
                    JSONObject objreq = jsonArray.getJSONObject(i);
                    ActionDescriptor desc = descriptors_.get(objreq.getString("action"));
                    if (desc == null || !desc.hasMethod(objreq.getString("method")))
                    {
                        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                        return;
                    }
                }
                // Only reached once all elements passed the check, so the 400 branches in
                // doRequest cannot fire partway through the array.
                out.array();
                for (int i = 0; i < jsonArray.length(); ++i)
                {
                    JSONObject objreq = jsonArray.getJSONObject(i);
                    doRequest(request, response, out, objreq);
                }
                out.endArray();
            }
            else
            {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            }
        }
        catch (SecurityException e)
        {
            // Reflection failures from building an Action, such as a missing constructor, end the
            // request as a ServletException.
            throw new ServletException(e);
        }
        catch (InstantiationException e)
        {
            throw new ServletException(e);
        }
        catch (NoSuchMethodException e)
        {
            throw new ServletException(e);
        }
    }
    
    private void doRequest(HttpServletRequest request, HttpServletResponse response, JSONWriter out, JSONObject objreq) throws JSONException, SerializeException, ServletException, IOException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, InstantiationException, NoSuchMethodException {
        // getString throws JSONException when the key is absent, so a call without action or
        // method fails the whole request.
        Object sActionName = objreq.getString("action");
        if (descriptors_.containsKey(sActionName))
        {
            ActionDescriptor desc = descriptors_.get(sActionName);
            String sMethod = objreq.getString("method");
            if (desc.hasMethod(sMethod))
            {
                // A new instance per call, so no Action state is shared between calls, even within
                // one batch.
                Action action = desc.createInstance(getServletContext(), request);
                
                // A null or absent "data" stands for no arguments.
                JSONArrayReader objread = new JSONArrayReader(null, getSerializationProperties(),
                        SyntaxDialect.Default, objreq.isNull("data") ? new JSONArray() : objreq.getJSONArray("data"), null);
                
                Method method = desc.getMethod(sMethod);
                Object result = null;
                try 
                {
                    // The data array is read as values of the method's parameter types, in order,
                    // giving the argument array for invoke.
                    Object[] params = objread.getAll(method.getParameterTypes()).toArray();
                    result = method.invoke(action, params);
                }
                catch (InvocationTargetException e)
                {
                    // Anything thrown inside the method arrives wrapped; the unwrapped throwable
                    // replaces the result, so the client receives it serialized in the result
                    // field. Only Exception subclasses are passed to handleException; an Error is
                    // still written as the result.
                    result = e.getTargetException();
                    if (result instanceof Exception)
                        handleException(request, response, HttpRESTModel.RequestMethod.POST, null, (Exception) result);
                }
                
                out.object();
                out.key("type");
                // type and tid are copied back unchanged so the client can pair each answer with
                // its call; get throws JSONException if either is missing.
                out.value(objreq.get("type"));
                out.key("tid");
                out.value(objreq.get("tid"));
                out.key("action");
                out.value(sActionName);
                out.key("method");
                out.value(sMethod);
                out.key("result");
                // For a void method invoke returns null, so null is what gets serialized here.
                out.value(serialize(result));
                out.endObject();
            }
            else
            {
                // Reached only for single calls, since batch elements were already checked in
                // doPost.
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            }
        }
        else
        {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }
    
    @Override
    protected void handleException(HttpServletRequest request, HttpServletResponse response, HttpRESTModel.RequestMethod meth,
            Pather path, Exception e) throws JSONException, ServletException, IOException {
        // An exception thrown by a called method comes with no path: it is only logged and
        // nothing is written, so a batch keeps going after a failing call. Any other failure ends
        // the request and is answered as usual.
        if (path != null)
        {
            super.handleException(request, response, meth, path, e);
            return;
        }
        Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
    }
}
