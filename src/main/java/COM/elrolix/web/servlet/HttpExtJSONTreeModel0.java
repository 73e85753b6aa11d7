package COM.elrolix.web.servlet;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.writer.SerializeException;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.JSONWriter;

/**
 * Inspired by Ext 2.x grid models and their associated reader and writer objects,
 * this class performs PUT, POST and DELETE with a tree assuming a fixed JSON serialization
 * structure. This class does not keep track of any data. It relies upon the subclass to use
 * attributes, beans, database-driven collections, etc.; whatever it wants.
 * <p/>
 * Upon a GET, it returns all entries within the tier indicated by the Pather.
 * In the root case, all entries from the top are returned.
 */
@Deprecated
public abstract class HttpExtJSONTreeModel0 extends HttpRESTModel {
    private static final long serialVersionUID = -5682946527057473977L;
    
    private static final String kParamDefaultNodeIdent = "node";
    /**
     * Default JSON root name, used by the no-argument constructor.
     */
    private static final String kParamDefaultPayloadIdent = "root";
    
    /**
     * Reads a tier from the raw {@code HttpServletRequest} and {@code Pather}
     * representation.  This should be an ordered list with well-defined iteration,
     * such as a {@code Vector} or thread-safe implementations. The returned
     * collection is then serialized accordingly through JSON.
     * <p/>
     * Pathers are tokens of tiers, just like a normal linked list. Tokens have
     * indentifying IDs, which act as a unique leaf node ID in that subsequent
     * tier (like a child).
     * 
     * @param req
     * @param path Pather, routed by servlet ident, that points to the tier at
     * specific coordinates
     * @return 
     * @throws javax.servlet.ServletException
     */
    protected abstract Collection<?> getTier(HttpServletRequest req, Pather path) throws ServletException;
    
    /**
     * Reads the tier at first index.
     * 
     * @param req
     * @return 
     * @throws javax.servlet.ServletException
     */
    protected abstract Collection<?> getRootTier(HttpServletRequest req) throws ServletException, RESTException;
    
     /**
     * Reads the object that the JSON values of a PUT are written into.
     * 
     * @param req
     * @param path
     * @param id
     * @return 
     * @throws javax.servlet.ServletException
     */
    protected abstract Object getObject(HttpServletRequest req, Pather path, final Object id) throws ServletException;
    
    /**
     * Constructs an object in a POST method call under the given parent.
     * 
     * @param req
     * @param path Pather to point to the object's parent
     * @return 
     * @throws javax.servlet.ServletException
     */
    protected abstract Object createObject(HttpServletRequest req, Pather path) throws ServletException;
    
    /**
     * Stores the object after the JSON values of a PUT were written into it, and
     * returns it.
     * 
     * @param req
     * @param path
     * @param object
     * @return 
     */
    protected abstract Object putObject(HttpServletRequest req, Pather path, Object object);
    
    /**
     * Adds an object at a certain tier. This method is triggered during
     * a <code>POST</code> action, rather than as a <code>PUT</code>. Otherwise, it
     * is the same method as <code>putObject</code>.
     * <p/>
     * An implementor must use this as a neat hook after object creation so that
     * they can be committed immediately. If creation has performed and this
     * method is skipped, then the new objects may not be persistent for several HTTP
     * requests.
     * 
     * @param req HTTP servlet request
     * @param path Pather to point to the object's parent in the tree (parent)
     * @param pojo Final data object that JSON values are injected in, usually a POJO
     * @return Data object, usually a POJO
     * @throws javax.servlet.ServletException Request pointed to no result
     */
    protected abstract Object addObject(HttpServletRequest req, Pather path, Object pojo) throws ServletException, RESTException;
    
    /**
     * Removes an object from a parent. This method and <code>createObject</code> are
     * two sides of the same coin.
     * @param req
     * @param path
     * @param id
     * @return 
     * @throws javax.servlet.ServletException
     */
    protected abstract boolean deleteObject(HttpServletRequest req, Pather path, Object id) throws ServletException, RESTException;
    
    /**
     * Validate the given POJO and return a final filter for a JSON object.
     * @param obj
     * @return 
     */
    protected boolean validate(JSONObject obj) {
        // The default accepts everything. Returning false turns PUT and POST into an EInvalid
        // error before any value is propagated.
        return true;
    }
    
    /**
     * Constructs a prepared ExtJS-friendly servlet with default parameters.
     */
    protected HttpExtJSONTreeModel0() {
        this(kParamDefaultPayloadIdent);
    }
    
    /**
     * Configurable construction of a grid handler. This constructor uses an alternative
     * JSON root name.
     * 
     * @param sRootNodeName JSON root payload ident
     */
    protected HttpExtJSONTreeModel0(String sRootNodeName) {
        super(sRootNodeName, kParamDefaultNodeIdent);
    }
    
    /**
     * Unlike the tiered model, no depth limit applies: every non-empty path goes to getTier. The
     * response is a bare JSON array with each entry passed through serialize.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response, JSONWriter jsonout, Pather path) throws ServletException, IOException, SerializeException, JSONException {
        Collection<?> tier = null;
        if (path.count == 0)
            try {
                tier = getRootTier(request);
        } catch (RESTException e) {
            // A RESTException from the root tier is logged at SEVERE and answered like a missing
            // tier, with 404.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            
            tier = null;
        }
        else
            tier = getTier(request, path);
        
        // A null tier gives 404, while an empty collection gives an empty array.
        if (tier == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
        else // fill in the data
        {
            jsonout.array();
            for (final Object o : tier)
            {
                jsonout.value(serialize(o));
            }
            jsonout.endArray();
        }
    }
    
    protected void doDelete(HttpServletRequest request, HttpServletResponse response, JSONWriter out, Pather path) throws ServletException, IOException, SerializeException, JSONException, RESTException {
        Pather pParent = path.parent();
        out.object();
        // At the root there is no parent, so an empty Pather stands for it.
        if (deleteObject(request, (pParent == null ? Pather.of("") : pParent), path.leaf()))
        {
            appendSuccess(out);
            out.endObject();
        }
        else
        {
            // deleteObject returning false becomes an EExist error.
            throw new RESTException(RESTException.ErrorCodes.EExist);
        }
    }
    
    protected void doPut(HttpServletRequest request, HttpServletResponse response, JSONWriter out, JSONTokener jstok, Pather path) throws ServletException, IOException, IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException, SerializeException, JSONException, RESTException {
        Object obj = jstok.nextValue();
        
        out.object();
        // An array is handled element by element against the same path. A non-object element
        // throws ClassCastException, after earlier elements were already stored.
        if (obj instanceof JSONArray)
        {
            final JSONArray jsarr = (JSONArray) obj;
            final Collection<Object> updated = new ArrayList<Object>(jsarr.length());
            
            for (int c = 0; c < jsarr.length(); c++)
                updated.add(doWriteObject(request, path, (JSONObject) jsarr.get(c)));
            
            // With no tier names in this class, every PUT and POST response is keyed by
            // getPayloadQueryStringParamName.
            appendSingleObject(out, updated, getPayloadQueryStringParamName());
        }
        else if (obj instanceof JSONObject)
        {
            final Object pojo = doWriteObject(request, path, (JSONObject) obj);
            appendSingleObject(out, pojo, getPayloadQueryStringParamName());
        }
        else
        {
            // Any JSON value other than an object or array is rejected with 400.
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
        out.endObject();
    }
    
    /**
     * Requires a JSON object and POJO; fills absent properties of the JSON object
     * from the POJO, validates it and then propagates it to the POJO.
     * @param request
     * @param jsobj
     * @param pojo
     * @throws RESTException
     * @throws SerializeException
     * @throws JSONException
     * @throws IntrospectionException
     * @throws InvocationTargetException
     * @throws IllegalAccessException 
     */
    protected void validateAndPropagate(HttpServletRequest request, JSONObject jsobj, Object pojo)
            throws RESTException, SerializeException, JSONException, IntrospectionException, InvocationTargetException, IllegalAccessException {
        // validate sees the JSON object after fillInJSONObject. propagate runs only if validate
        // accepts it.
        if (!validate(fillInJSONObject(jsobj, pojo)))
            throw new RESTException(RESTException.ErrorCodes.EInvalid);
        
        propagate(request, jsobj, pojo);
    }
    
    private Object doWriteObject(HttpServletRequest request, Pather path, JSONObject obj) throws JSONException, IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException, ServletException, RESTException, SerializeException {
        final String sID = request.getParameter(sNodeIdent);
        
        // The object is read before any value is written into it, then putObject stores it.
        Object pojo = getObject(request, path, sID);
        validateAndPropagate(request, obj, pojo);
        return putObject(request, path, pojo);
    }
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response, JSONWriter out, JSONTokener jstok, Pather path) throws ServletException, IOException, IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException, SerializeException, JSONException, RESTException {
        Object obj = jstok.nextValue();
        
        out.object();
        if (obj instanceof JSONArray)
        {
            JSONArray jsarr = (JSONArray) obj;
            Collection<Object> created = new ArrayList<Object>(jsarr.length());
            
            // Elements are created in order. A failure stops the loop with earlier objects already
            // added.
            for (int c = 0; c < jsarr.length(); c++)
                created.add(doCreateObject(request, path, (JSONObject) jsarr.get(c)));
            
            appendSingleObject(out, created, getPayloadQueryStringParamName());
        }
        else if (obj instanceof JSONObject)
        {
            Object pojo = doCreateObject(request, path, (JSONObject) obj);
            appendSingleObject(out, pojo, getPayloadQueryStringParamName());
        }
        else
        {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
        out.endObject();
    }
    
    private Object doCreateObject(HttpServletRequest request, Pather path, JSONObject obj) throws JSONException, IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException, ServletException, RESTException, SerializeException {
        // The object is constructed, filled and validated, then passed to addObject. A validation
        // failure skips addObject.
        Object pojo = createObject(request, path);
        validateAndPropagate(request, obj, pojo);
        return addObject(request, path, pojo);
    }
}
