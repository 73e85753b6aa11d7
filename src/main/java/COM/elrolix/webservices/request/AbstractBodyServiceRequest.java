/*
 * Base for service requests whose body is one JSON object wrapped as {serviceRequest:{...}}. The
 * constructor rejects any non-null body lacking that wrapper. pluckInto and loadNode then read a
 * named child of it into a pojo through WebFormatReader, using the serializer's settings and the
 * request's syntax dialect.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.reader.WebFormatReader;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AbstractBodyServiceRequest extends AbstractServiceRequest
		implements IServiceRequest {

	protected final SyntaxDialect dialect;
	protected final JSONObject jsobj;

	protected AbstractBodyServiceRequest(HttpServletRequest request, SyntaxDialect enDialect, Pather path, RequestMethod method, Map<String, String> mapTags, JSONObject jsobj) {
		super(request, path, method, mapTags);
		this.dialect = enDialect;
		this.jsobj = jsobj;
		// A null body skips validation, while a non-null body without a serviceRequest object
		// fails construction with IllegalArgumentException.
		if (this.jsobj != null)
			assertValidRequest(this.jsobj);
	}

	/**
	 * Reads the reader to its end in 1024-character chunks and returns the whole text; the reader
	 * is not closed here.
	 */
	final static String toString(Reader in) throws IOException {
		int n = 0;
		char[] cbuf = new char[1024];
		StringBuffer sb = new StringBuffer();
		while (-1 != (n = in.read(cbuf)))
			sb.append(cbuf, 0, n);
		return sb.toString();
	}

	protected final void assertValidRequest(JSONObject obj) {
		try {
			// Passes only when the value under serviceRequest is itself a JSON object. For
			// example, {"serviceRequest":[1]} and {"other":{}} are both rejected.
			if (null == obj || !obj.has(kKey_ServiceRequest)
					|| !(obj.get(kKey_ServiceRequest) instanceof JSONObject))
				throw new IllegalArgumentException("Expected "
						+ kKey_ServiceRequest + " object in request body");
		} catch (JSONException e) {
			throw new IllegalArgumentException(); // will never happen
		}
	}

	public void pluckInto(String sNode, Object pojo) throws IntrospectionException, InvocationTargetException, IllegalAccessException,
			ServiceRequestException {
		JSONObject obj = null;
		try {
			// Unlike loadNode, the child itself, which must be a JSON object, goes to the reader
			// without its name. For example, {"serviceRequest":{"job":{"a":1}}} with sNode "job"
			// transforms {"a":1}. A missing or non-object node becomes a ServiceRequestException.
			obj = ((JSONObject) jsobj.get(kKey_ServiceRequest)).getJSONObject(sNode);
			WebFormatReader reader = new WebFormatReader(serializer.getSerializationProps(), dialect);
			reader.transform(obj, pojo);
		} catch (JSONException e) {
			throw new ServiceRequestException(e);
		} catch (IllegalArgumentException e) {
			throw new ServiceRequestException(e);
		}
	}

	/**
	 * Copies the node sNode under {serviceRequest:{...}} into a new object {sNode: {...}} and
	 * uses {@link WebFormatReader} to transform this object into the pojo object. 
	 */
	public void loadNode(String sNode, Object pojo) throws IntrospectionException, InvocationTargetException, IllegalAccessException,
			ServiceRequestException {
		JSONObject obj = new JSONObject();
		try {
			// The value may be any JSON type. Wrapping it as {sNode: value}, for example
			// {"job":{"a":1}}, keeps the node name as the top key the reader sees.
			obj.put(sNode, ((JSONObject) jsobj.get(kKey_ServiceRequest)).get(sNode));
			WebFormatReader reader = new WebFormatReader(
					serializer.getSerializationProps(), dialect);
			reader.transform(obj, pojo);
		} catch (JSONException e) {
			throw new ServiceRequestException(e);
		} catch (IllegalArgumentException e) {
			throw new ServiceRequestException(e);
		}
	}
}
