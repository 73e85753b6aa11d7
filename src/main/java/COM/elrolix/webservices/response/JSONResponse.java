/*
 * Builds a response as a JSON object of named nodes and writes it to a servlet response. Every
 * value passes through the shared serializer before it is stored, whether it is added at the top
 * level, added under an existing top-level node, or merged in property by property. send writes
 * the status, content type and UTF-8 encoding, then content(), which subclasses override together
 * with getContentType to render the same nodes in another format. reset empties the nodes and
 * returns the status to 200 so the object can be filled again.
 */
package COM.elrolix.webservices.response;

import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.marshaling.writer.IServiceTypeSerializer;
import COM.elrolix.web.marshaling.writer.SerializeException;
import COM.elrolix.web.marshaling.writer.ServiceTypeSerializer;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response written as a JSON object holding the nodes, under the root name if one is given:
 * {"root":{"node":...}}.
 */
public class JSONResponse implements IServiceResponse {

	protected final String root;
	protected final ServiceTypeSerializer serializer = new ServiceTypeSerializer();
	protected JSONObject nodes = new JSONObject();
	private int status = HttpServletResponse.SC_OK;

	public JSONResponse(String root) {
		this.root = root;
	}

	@Override
	public Object addNode(String name, Object obj) throws SerializeException {
		return addChild(nodes, name, obj);
	}

	@Override
	public Object getNode(String name) {
		return nodes.opt(name);
	}

	@Override
	public Object addChild(String parent, String childName, Object childValue) throws SerializeException {
		return addChild(getNode(parent), childName, childValue);
	}

	@Override
	public Object addChild(Object parent, String childName, Object childValue) throws SerializeException {
		// Only an object node can take named children; an unknown parent name makes getNode return
		// null, which fails here instead of silently dropping the value.
		if (!(parent instanceof JSONObject))
			throw new IllegalArgumentException("No object node to add \"" + childName + "\" to");
		Object child = serializer.toJSON(childValue);
		((JSONObject) parent).put(childName, child);
		return child;
	}

	@Override
	public void mergeProperties(Object o) throws ServiceResponseException {
		Object props;
		try {
			props = serializer.toJSON(o);
		} catch (SerializeException e) {
			throw new ServiceResponseException(e);
		}
		// A value that serializes to a list or a plain value has no names to merge, so it is
		// refused; merged keys replace top-level nodes of the same name.
		if (!(props instanceof JSONObject))
			throw new ServiceResponseException("No properties to merge");
		for (String sKey : ((JSONObject) props).keySet())
			nodes.put(sKey, ((JSONObject) props).get(sKey));
	}

	@Override
	public void setStatus(int statusCode) {
		status = statusCode;
	}

	@Override
	public void reset() throws JSONException {
		nodes = new JSONObject();
		status = HttpServletResponse.SC_OK;
	}

	@Override
	public void send(HttpServletResponse resp) throws IOException {
		resp.setStatus(status);
		resp.setContentType(getContentType());
		// The encoding is set before getWriter is first called, because the servlet writer's
		// charset is fixed from that call on.
		resp.setCharacterEncoding("UTF-8");
		resp.getWriter().write(content());
		resp.getWriter().flush();
	}

	protected String getContentType() {
		return "application/json";
	}

	protected String content() {
		// With root "r" and a single node n:1 this gives {"r":{"n":1}}; with a null root, the
		// nodes object {"n":1} itself.
		return null == root ? nodes.toString() : new JSONObject().put(root, nodes).toString();
	}

	@Override
	public String getType() {
		return "json";
	}

	@Override
	public IServiceTypeSerializer getSerializer() {
		return serializer;
	}
}
