package COM.elrolix.web.marshaling.writer;

import COM.elrolix.webservices.response.ServiceResponseException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

/**
 * A response built from named nodes and then sent in one format.
 */
public interface IServiceResponse
{
    /** Adds a value as a top-level node; returns the node as it is held. */
    public Object addNode(String name, Object obj) throws SerializeException;

    /** The top-level node of the name, or null. */
    public Object getNode(String name);

    /** Adds a value under the top-level node of the given name; returns the child as it is held. */
    public Object addChild(String parent, String childName, Object childValue) throws SerializeException;

    /** Adds a value under a node that an add method returned; returns the child as it is held. */
    public Object addChild(Object parent, String childName, Object childValue) throws SerializeException;

    /** Adds each property of the object as a top-level node. */
    public void mergeProperties(Object o) throws ServiceResponseException;

    /** The HTTP status sent, 200 unless set. */
    public void setStatus(int statusCode);

    /** Drops every node and the status. */
    public void reset() throws JSONException;

    /** Writes the status, content type and body. */
    public void send(HttpServletResponse resp) throws IOException;

    /** The format's name: "json", "xml", "html" or "raw". */
    public String getType();

    public IServiceTypeSerializer getSerializer();
}
