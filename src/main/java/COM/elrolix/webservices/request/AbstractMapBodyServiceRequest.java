/*
 * Base for map-style requests that flatten every top-level key of a parsed body into a Map of
 * strings, with no serviceRequest wrapper. Both loadNode and pluckInto do this and ignore the node
 * name.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AbstractMapBodyServiceRequest extends AbstractServiceRequest
		implements IServiceRequest {

	private final JSONObject jsobj;

	protected AbstractMapBodyServiceRequest(HttpServletRequest request, Pather path, RequestMethod method, Map<String, String> mapTags,
			JSONObject jsobj) {
		super(request, path, method, mapTags);
		this.jsobj = jsobj;
	}

	protected void loadInto(Map<String, String> map)
			throws ServiceRequestException, IntrospectionException,
			InvocationTargetException, IllegalAccessException {
		try {
			Iterator<String> i = jsobj.keys();
			while (i.hasNext()) {
				String sKey = i.next();
				Object o = jsobj.get(sKey);
				// Nested values become their text form, so {"a":{"b":1}} puts "a" mapped to the
				// string {"b":1}. Keys already in the map are overwritten.
				map.put(sKey, null == o ? null : o.toString());
			}
		} catch (IllegalArgumentException e) {
			throw new ServiceRequestException(e);
		} catch (JSONException e) {
			throw new ServiceRequestException(e);
		}
	}

	public void loadNode(String sNode, Object pojo) throws IntrospectionException, InvocationTargetException, IllegalAccessException,
			ServiceRequestException {
		// pojo must be a Map, otherwise the cast fails with ClassCastException.
		loadInto((Map<String, String>) pojo);
	}

	public void pluckInto(String sNode, Object pojo) throws IntrospectionException, InvocationTargetException, IllegalAccessException,
			ServiceRequestException {
		loadInto((Map<String, String>) pojo);
	}
}
