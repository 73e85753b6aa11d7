package COM.elrolix.web.servlet;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.writer.SerializeException;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.JSONWriter;

/**
 * Inspired by Ext 2.x grid models and their associated reader and writer objects.
 * It performs GET, PUT, POST and DELETE with a tree with different types of tiers
 * arranged in a fixed-length hierarchy. Derivative classes need to specify an
 * array of tier type names, and implement the following two methods.
 * <blockquote><pre>
 * protected abstract Collection<?> getTier(HttpServletRequest req, Pather path)
 * protected abstract Collection<?> getRootTier(HttpServletRequest req)
 * </pre></blockquote>
 * The remaining hooks (paged tiers, object reading, creation, update and deletion)
 * throw {@code UnsupportedOperationException} unless they are overridden.
 * <p/>
 * This class does not keep track of any data. It relies upon the subclass to use
 * attributes, beans, database-driven collections, etc.; whatever it wants.
 * <p/>
 * Paging can be implemented with tree slicing. Add {@code start} and
 * {@code limit} GET parameters, and return a Slice.
 * <p/>
 * Ensure that each tier designates a specific data model, and upon deletion or
 * addition of any tree node, ensure the hierarchy is still valid (ie all sub-data
 * is removed, and the node to add does not exist).
 * <p/>
 * Requests.
 * <pre>
 * GET: Given tier structure root, dept, and employee,
 *     /<root-id>/<dept-id> gets employees under <root-id> and <dept-id>.
 *     A path as long as the tier structure reads a single object.
 * POST, PUT: {<properties>} or [{<properties>}, ...]
 * DELETE: N/A
 * </pre>
 */
public abstract class HttpExtJSONTreeModel extends HttpRESTModel {
    /**
     * The file name with a 0 suffix has the same serialVersionUID, so serialized forms of the two
     * classes are not told apart by this field.
     */
    private static final long serialVersionUID = -5682946527057473977L;
    
    // Key under which a single object is written
    private static final String kParamDefaultNodeIdent = "node";
    
    // Tier type names, one per level of the tree
    private final String[] vsTierNames_;
    
    /**
     * Reads a tier from the raw {@code HttpServletRequest} and {@code Pather}
     * representation.  This should be an ordered list with well-defined iteration,
     * such as a {@code Vector} or thread-safe implementations. The returned
     * collection is then serialized accordingly through JSON.
     * <p/>
     * Pathers are tokens of tiers, just like a normal linked list. An empty instance
     * means the root tier starting with the first tier name in the constructor's
     * declared array. Tokens have indentifying IDs, which act as a unique leaf
     * node ID in that subsequent tier (like a child).
     * 
     * @param req HTTP servlet request
     * @param path Pather, routed by servlet ident, that points to the tier at
     * specific coordinates
     * @return Ordered list
     * @throws javax.servlet.ServletException Request pointed to no result
     */
    protected abstract Collection<?> getTier(HttpServletRequest req, Pather path) throws ServletException, RESTException;

    /**
     * Reads the tier at first index.
     * 
     * @param req HTTP servlet request
     * @return Ordered list
     * @throws javax.servlet.ServletException Request pointed to no result
     */
    protected abstract Collection<?> getRootTier(HttpServletRequest req) throws ServletException, RESTException;
    
    /**
     * Reads a slice of a tier below the root, used when the {@code start} and
     * {@code limit} parameters are given. See {@code getTier(HttpServletRequest, Pather)}
     * for more information.
     * 
     * @param req HTTP servlet request
     * @param path Pather that points to the tier
     * @param start Index of the first item
     * @param limit Maximum number of items
     * @return Slice of the tier
     * @throws java.lang.UnsupportedOperationException Unless overridden
     */
    protected Slice<?> getTier(HttpServletRequest req, Pather path, int start, int limit) throws ServletException, RESTException {
        // Only called when both start and limit are present on a request below the root; without
        // an override, a paged GET fails here.
        throw new UnsupportedOperationException();
    }
    
    /**
     * Reads a slice of the tier at first index, used when the {@code start} and
     * {@code limit} parameters are given. See {@code getRootTier(HttpServletRequest)}
     * for more information.
     * 
     * @param req HTTP servlet request
     * @param start Index of the first item
     * @param limit Maximum number of items
     * @return Slice of the tier
     * @throws java.lang.UnsupportedOperationException Unless overridden
     */
    protected Slice<?> getRootTier(HttpServletRequest req, int start, int limit) throws ServletException, RESTException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Reads the object at a certain tier with its ID. This object is used in all
     * actions, including <code>PUT</code> and <code>POST</code>. Any sort of access
     * checking must be done in this method before object data is exposed to the end
     * HTTP user.
     * 
     * @param req HTTP servlet request
     * @param path Pather to point to the object's parent in the tree (parent)
     * @param id ID of the object
     * @return Data object, usually a POJO
     * @throws java.lang.UnsupportedOperationException Unless overridden
     */
    protected Object getObject(HttpServletRequest req, Pather path, Object id) throws ServletException, RESTException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Creates an object at a certain tier.
     * 
     * @param req HTTP servlet request
     * @param path Pather to point to the object's parent in the tree (parent)
     * @return Data object, usually a POJO
     * @throws java.lang.UnsupportedOperationException Unless overridden
     */
    protected Object createObject(HttpServletRequest req, Pather path) throws ServletException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Puts an object at a certain tier with its ID in the parent tier. This method
     * is triggered during a <code>PUT</code> action.
     * <p/>
     * An implementor must use this as a neat hook after object modifications so that
     * they can be committed immediately. If modifications have performed and this
     * method is skipped, then the changes may not be persistent for several HTTP
     * requests.
     * 
     * @param req HTTP servlet request
     * @param parent Pather to point to the object's parent in the tree
     * @param id ID of the object
     * @param pojo Final data object that JSON values are injected in, usually a POJO
     * @return Data object, usually a POJO
     * @throws java.lang.UnsupportedOperationException Unless overridden
     */
    protected Object putObject(HttpServletRequest req, Pather parent, String id, Object pojo) {
        throw new UnsupportedOperationException();
    }
    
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
     * @throws java.lang.UnsupportedOperationException Unless overridden
     */
    protected Object addObject(HttpServletRequest req, Pather path, Object pojo) throws ServletException, RESTException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Deletes an object at a certain tier with its ID.
     * 
     * @param req HTTP servlet request
     * @param path Pather to point to the object's parent in the tree (parent)
     * @param id ID of the object
     * @return Success or failure indicator
     * @throws java.lang.UnsupportedOperationException Unless overridden
     */
    protected boolean deleteObject(HttpServletRequest req, Pather path, String id) throws ServletException, RESTException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Validate the given POJO and return a final filter for a JSON object.
     * @param obj
     * @return 
     */
    protected boolean validate(JSONObject obj) {
        // The default accepts everything. Returning false makes PUT and POST fail with EInvalid
        // before any JSON value reaches the object.
        return true;
    }
    
    /**
     * Main constructor. The tier names give the key under which each tier is
     * written.
     * <p/>
     * An example where there is one root tree node name, a Department,
     * and an Employee:
     * <code>{"root", "department", "employee"}</code>
     * 
     * @param vsTierNames Readable tier names, one per level
     */
    protected HttpExtJSONTreeModel(String[] vsTierNames) {
        super(kParamDefaultNodeIdent);
        // The array's length fixes the tree depth. A path with that many tokens names one object,
        // and a shorter path names a tier. The array is kept as passed.
        vsTierNames_ = vsTierNames;
    }
    
    /**
     * Dispatches by path depth. With tiers {"root", "department", "employee"}, an empty path reads
     * the root tier under "root". "/r1" reads a tier under "department" and "/r1/d2" a tier under
     * "employee". "/r1/d2/e3" reads one object, with the leaf as its ID, under "node". A path of
     * four or more tokens gets 404.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response, JSONWriter jsonout, Pather path) throws ServletException, IOException, SerializeException, JSONException, RESTException {
        Collection<?> col = null;
        Slice<?> slice = null;
        Object obj = null;
        // Separates a missing object, which gets 404, from a tier hook that returned null, which
        // throws NullPointerException.
        boolean bCheckedObject = false;
        
        String sStart = request.getParameter("start");
        String sLimit = request.getParameter("limit");
        
        if (path.count == 0)
        {
            // Paging is used only when both parameters are present; either one alone reads the
            // whole tier. A non-numeric value throws NumberFormatException from parseInt.
            if (sLimit != null && sStart != null)
                slice = getRootTier(request, Integer.parseInt(sStart),
                        Integer.parseInt(sLimit));
            else
                col = getRootTier(request);
        }
        else if (path.count < vsTierNames_.length)
        {
            // Same rule for inner tiers. The four-argument getTier must be overridden for paging
            // to work.
            if (sLimit != null && sStart != null)
                slice = getTier(request, path, Integer.parseInt(sStart),
                        Integer.parseInt(sLimit));
            else
                col = getTier(request, path);
        }
        else if (path.count == vsTierNames_.length)
        {
            // Only this branch reaches getObject, so per-object access checks there do not cover
            // tier listings.
            obj = getObject(request, path.until(-1), path.leaf());
            bCheckedObject = true;
        }
        else
        {
            // Path is longer than the tier structure
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        
        jsonout.object();
        // A slice takes precedence over a collection. On these branches path.count is below the
        // tier count, so the tier-name index stays in range.
        if (slice != null)
            appendRows(jsonout, slice, vsTierNames_[path.count]);
        else if (col != null)
            appendRows(jsonout, col, vsTierNames_[path.count]);
        else if (obj != null)
            appendObject(jsonout, obj, kParamDefaultNodeIdent);
        else if (!bCheckedObject)
            throw new NullPointerException("Collection, slice and object are null");
        else
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        jsonout.endObject();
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
            // deleteObject returning false becomes an EExist error instead of a success entry.
            throw new RESTException(RESTException.ErrorCodes.EExist);
        }
    }
    
    protected void doPut(HttpServletRequest request, HttpServletResponse response, JSONWriter out, JSONTokener jstok, Pather path) throws ServletException, IOException, IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException, SerializeException, JSONException, RESTException {
        Object obj = jstok.nextValue();
        Pather pParent = path.parent();
        if (pParent == null) pParent = Pather.of(""); // .parent() returns null in root case
        
        out.object();
        // An array updates every element against the same leaf ID, in order. If one element fails,
        // the loop stops, and earlier elements have already been stored through putObject.
        if (obj instanceof JSONArray)
        {
            final JSONArray jsarr = (JSONArray) obj;
            final Collection<Object> updated = new ArrayList<Object>(jsarr.length());
            
            // Every element must be a JSON object, otherwise the cast throws ClassCastException.
            for (int c = 0; c < jsarr.length(); c++)
                updated.add(doWriteObject(request, pParent, path.leaf(), (JSONObject) jsarr.get(c)));
            
            // The response key is the tier name at the parent's depth. For example, a PUT on
            // "/r1/d2" with the tiers above has a parent depth of 1 and writes under "department".
            appendSingleObject(out, updated, vsTierNames_[pParent.count]);
        }
        else if (obj instanceof JSONObject)
        {
            final Object pojo = doWriteObject(request, pParent, path.leaf(), (JSONObject) obj);
            appendSingleObject(out, pojo, vsTierNames_[pParent.count]);
        }
        else
        {
            // Any other JSON value, such as a string or number, is rejected with 400.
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
        // validate sees the JSON object after fillInJSONObject has run. propagate is never reached
        // when validation fails, so a rejected body writes nothing into the object.
        if (!validate(fillInJSONObject(jsobj, pojo)))
            throw new RESTException(RESTException.ErrorCodes.EInvalid);
        
        propagate(request, jsobj, pojo);
    }
    
    private Object doWriteObject(HttpServletRequest request, Pather parent, String id, JSONObject obj) 
            throws JSONException, IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException, ServletException, RESTException, SerializeException {
        // getObject runs first because it is the hook for access checks, so no values are written
        // into an object the caller may not reach. putObject then stores the changed object.
        Object pojo = getObject(request, parent, id);
        validateAndPropagate(request, obj, pojo);
        return putObject(request, parent, id, pojo);
    }
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response, JSONWriter out, JSONTokener jstok, Pather path) 
            throws ServletException, IOException, IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException, SerializeException, JSONException, RESTException {
        Object obj = jstok.nextValue();
        
        out.object();
        if (obj instanceof JSONArray)
        {
            JSONArray jsarr = (JSONArray) obj;
            Collection<Object> created = new ArrayList<Object>(jsarr.length());
            
            for (int c = 0; c < jsarr.length(); c++)
                created.add(doCreateObject(request, path, (JSONObject) jsarr.get(c)));
            
            // The key is the tier name at the path's depth, so a POST path must be shorter than
            // the tier array or indexing throws ArrayIndexOutOfBoundsException.
            appendSingleObject(out, created, vsTierNames_[path.count]);
        }
        else if (obj instanceof JSONObject)
        {
            Object pojo = doCreateObject(request, path, (JSONObject) obj);
            appendSingleObject(out, pojo, vsTierNames_[path.count]);
        }
        else
        {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
        out.endObject();
    }
    
    private Object doCreateObject(HttpServletRequest request, Pather path, JSONObject obj)
            throws JSONException, IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException, ServletException, RESTException, SerializeException {
        // The order is: construct the object, fill and validate it, then hand it to addObject for
        // storage. A failed validation skips addObject.
        Object pojo = createObject(request, path);
        validateAndPropagate(request, obj, pojo);
        return addObject(request, path, pojo);
    }
}
