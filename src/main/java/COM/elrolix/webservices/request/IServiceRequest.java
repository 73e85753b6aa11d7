package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.writer.IServiceTypeSerializer;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;

public interface IServiceRequest {

	/**
	 * Key under which body requests must wrap their content.
	 */
	public static final String kKey_ServiceRequest = "serviceRequest";

	public RequestFormatType getType();

	public RequestMethod getMethod();

	/**
	 * Fills pojo from the named node. Map-bodied requests ignore the name and copy every top-level
	 * key.
	 */
	public void loadNode( String sNode, Object pojo) throws IntrospectionException, InvocationTargetException, IllegalAccessException, ServiceRequestException;

	public void pluckInto( String sNodeView, Object viewPojo) throws IntrospectionException, InvocationTargetException, IllegalAccessException, ServiceRequestException;

	public IServiceTypeSerializer getSerializer();

	/**
	 * @return the path tree that led to this request
	 */
	public Pather getPath();

	/**
	 * @param sName
	 * @return true if named tag set, false otherwise
	 */
	public boolean hasTag(String sName);

	/**
	 * Returns a tag from the tag map.
	 * @param sName
	 * @return tag value
	 * @throws IllegalArgumentException if named tag invalid
	 */
	public String getTag(String sName);

	/**
	 * Read straight from the underlying servlet request.
	 */
	public String getParameter(String sParamName);

	public String getContextPath();

	public String getRequestURI();
	
	public HttpServletRequest getHttpServletRequest();

}
