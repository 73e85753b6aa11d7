package COM.elrolix.web.servlet;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.reader.WebFormatReader;
import COM.elrolix.web.marshaling.writer.SerializeException;
import COM.elrolix.web.marshaling.writer.ServiceTypeSerializer;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.JSONWriter;

/**
 * A servlet that answers in JSON. Each GET, POST, PUT and DELETE goes to the {@code do*} form that
 * takes a JSONWriter on the response, a JSONTokener on the body (POST and PUT) and the path info as
 * a Pather. Methods a subclass does not override are answered 405. Any exception is answered
 * through {@link #handleException}: by default the body becomes
 * {@code {"success":false,"error":..., "message":...}} with the status of a RESTException's
 * error code, or 500.
 * <p/>
 * Objects are written through {@link #serialize} with the serialization properties that
 * {@link #applySerializationProps} sets up once. Rows are written as {@code "name":[...]}, a slice
 * adds {@code "total":n}, and a success marker is {@code "success":true}.
 */
public abstract class HttpRESTModel extends HttpServlet {
    private static final long serialVersionUID = -3573212297404306226L;
    
    public enum RequestMethod {
        GET,
        POST,
        PUT,
        DELETE
    }
    
    /** The root name of the payload, which may be sent as a request parameter of that name, or null. */
    private final String sRootIdent_;
    
    /** The name of the request parameter that carries the id of the object a PUT updates. */
    protected final String sNodeIdent;
    
    private transient SerializationProps props_;
    
    protected HttpRESTModel() {
        this(null, null);
    }
    
    protected HttpRESTModel(String sNodeIdent) {
        this(null, sNodeIdent);
    }
    
    protected HttpRESTModel(String sRootIdent, String sNodeIdent) {
        sRootIdent_ = sRootIdent;
        this.sNodeIdent = sNodeIdent;
    }
    
    /**
     * The name of the request parameter that may carry the POST or PUT payload in place of the
     * body; also the key PUT and POST answers are written under where there are no tier names.
     */
    protected String getPayloadQueryStringParamName() {
        return sRootIdent_;
    }
    
    /** A hook to add to the serialization properties, called once. */
    protected SerializationProps applySerializationProps(SerializationProps props) {
        return props;
    }
    
    protected synchronized SerializationProps getSerializationProperties() {
        if (props_ == null)
            props_ = applySerializationProps(new SerializationProps());
        return props_;
    }
    
    /** The JSON form of an object, to be written with JSONWriter.value. */
    protected Object serialize(Object obj) throws SerializeException {
        return new ServiceTypeSerializer(getSerializationProperties()).toJSON(obj);
    }
    
    protected void appendRows(JSONWriter out, Collection<?> col, String sName) throws JSONException, SerializeException {
        out.key(sName);
        out.value(serialize(col));
    }
    
    protected void appendRows(JSONWriter out, Slice<?> slice, String sName) throws JSONException, SerializeException {
        appendRows(out, slice.items, sName);
        out.key("total");
        out.value(slice.total);
    }
    
    protected void appendObject(JSONWriter out, Object obj, String sName) throws JSONException, SerializeException {
        out.key(sName);
        out.value(serialize(obj));
    }
    
    /** The answer to a PUT or POST: the success marker and the object or objects written. */
    protected void appendSingleObject(JSONWriter out, Object obj, String sName) throws JSONException, SerializeException {
        appendSuccess(out);
        appendObject(out, obj, sName);
    }
    
    protected void appendSuccess(JSONWriter out) throws JSONException {
        out.key("success");
        out.value(true);
    }
    
    /** Puts each property of the object that the JSON object lacks into it; returns the JSON object. */
    protected JSONObject fillInJSONObject(JSONObject jsobj, Object pojo) throws SerializeException, JSONException {
        final Object props = serialize(pojo);
        if (props instanceof JSONObject)
            for (String sKey : ((JSONObject) props).keySet())
                if (!jsobj.has(sKey))
                    jsobj.put(sKey, ((JSONObject) props).get(sKey));
        return jsobj;
    }
    
    /** Sets the values of the JSON object on the object's properties and public fields. */
    protected void propagate(HttpServletRequest request, JSONObject jsobj, Object pojo)
            throws IntrospectionException, InvocationTargetException, IllegalAccessException {
        new WebFormatReader(getSerializationProperties(), SyntaxDialect.Default).transform(jsobj, pojo);
    }
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response, JSONWriter out, Pather path)
            throws ServletException, IOException, SerializeException, JSONException, RESTException {
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
    
    protected void doDelete(HttpServletRequest request, HttpServletResponse response, JSONWriter out, Pather path)
            throws ServletException, IOException, SerializeException, JSONException, RESTException {
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response, JSONWriter out, JSONTokener jstok, Pather path)
            throws ServletException, IOException, IllegalArgumentException, IntrospectionException, IllegalAccessException,
            InvocationTargetException, SerializeException, JSONException, RESTException {
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
    
    protected void doPut(HttpServletRequest request, HttpServletResponse response, JSONWriter out, JSONTokener jstok, Pather path)
            throws ServletException, IOException, IllegalArgumentException, IntrospectionException, IllegalAccessException,
            InvocationTargetException, SerializeException, JSONException, RESTException {
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
    
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        dispatch(RequestMethod.GET, request, response);
    }
    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        dispatch(RequestMethod.POST, request, response);
    }
    
    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        dispatch(RequestMethod.PUT, request, response);
    }
    
    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        dispatch(RequestMethod.DELETE, request, response);
    }
    
    private void dispatch(RequestMethod meth, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final Pather path = Pather.of(request.getPathInfo());
        try
        {
            response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            final JSONWriter out = new JSONWriter(response.getWriter());
            switch (meth)
            {
            case GET:
                doGet(request, response, out, path);
                break;
            case DELETE:
                doDelete(request, response, out, path);
                break;
            case POST:
                doPost(request, response, out, payload(request), path);
                break;
            case PUT:
                doPut(request, response, out, payload(request), path);
                break;
            }
        }
        catch (Exception e)
        {
            handleException(request, response, meth, path, e);
        }
    }
    
    private JSONTokener payload(HttpServletRequest request) throws IOException {
        final String sPayload = sRootIdent_ == null ? null : request.getParameter(sRootIdent_);
        return sPayload != null ? new JSONTokener(sPayload) : new JSONTokener(request.getReader());
    }
    
    /**
     * Answers a failure: unless the response is already committed, what was written is dropped and
     * the error is written with the status of a RESTException's error code, or 500.
     */
    protected void handleException(HttpServletRequest request, HttpServletResponse response, RequestMethod meth,
            Pather path, Exception e) throws JSONException, ServletException, IOException {
        final int nStatus = e instanceof RESTException ? ((RESTException) e).getErrorCode().status
                : HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        if (nStatus == HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
            Logger.getLogger(getClass().getName()).log(Level.WARNING, meth + " " + path, e);
        if (response.isCommitted())
            return;
        response.resetBuffer();
        response.setStatus(nStatus);
        final JSONWriter out = new JSONWriter(response.getWriter());
        out.object();
        out.key("success");
        out.value(false);
        out.key("error");
        out.value(e instanceof RESTException ? ((RESTException) e).getErrorCode().name() : e.getClass().getSimpleName());
        out.key("message");
        out.value(e.getMessage());
        out.endObject();
    }
}
