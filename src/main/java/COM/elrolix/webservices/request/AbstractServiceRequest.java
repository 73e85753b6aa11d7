/*
 * Holds what every service request shares: the servlet request, path, method and tag map, plus a
 * new ServiceTypeSerializer for each instance. Parameter, context path and URI lookups go straight
 * to the servlet request.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.writer.IServiceTypeSerializer;
import COM.elrolix.web.marshaling.writer.ServiceTypeSerializer;

import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Base class for service requests backed by an HttpServletRequest
 */
abstract class AbstractServiceRequest implements IServiceRequest {

	protected final ServiceTypeSerializer serializer;
	protected final HttpServletRequest request;
	protected final Map<String,String> tags;
	protected final Pather path;
	protected final RequestMethod method;

	protected AbstractServiceRequest(HttpServletRequest request, Pather path, RequestMethod method,Map<String, String> mapTags ) {		
		this.request = request;
		this.path = path;
		this.tags = mapTags;
		this.method = method;
		this.serializer = new ServiceTypeSerializer();
	}

	@Override
	public Pather getPath() {
		return path;
	}

	@Override
	public boolean hasTag(String sName) {
		// Returns true for a key present with a null value, even though getTag still throws for
		// that key.
		return tags.containsKey(sName);
	}

	@Override
	public String getTag(String sName) {
		String sTag = tags.get(sName);
		// A missing tag and a tag mapped to null both throw. For example, getTag("id") with empty
		// tags fails with: Tag named "id" is invalid.
		if (null == sTag)
			throw new IllegalArgumentException(MessageFormat.format("Tag named \"{0}\" is invalid", sName));
		return sTag;
	}

	@Override
	public RequestMethod getMethod() {
		return method;
	}

	@Override
	public IServiceTypeSerializer getSerializer() {
		return serializer;
	}	

	@Override
	public String getParameter(String sParamName) {
		return request.getParameter(sParamName);
	}

	@Override
	public String getContextPath() {
		return request.getContextPath();
	}

	@Override
	public String getRequestURI() {
		return request.getRequestURI();
	}
	
	@Override
	public HttpServletRequest getHttpServletRequest() {
		return request;
	}
}
