/*
 * Copies the request's parameters into a RequestInfo at construction, drops each parameter named
 * in the exclusion list, and later writes the remaining name/value pairs into a caller-supplied
 * map. Both load methods ignore the node name and perform the same copy. Subclasses read the
 * filtered parameters through the protected accessor.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.util.RequestInfo;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class QueryStringMapServiceRequest extends AbstractServiceRequest implements
                                IServiceRequest {
  /**
   * Filled once in the constructor, so later changes to the servlet request's parameters are not
   * seen.
   */
  private final RequestInfo reqinfo = new RequestInfo();

  QueryStringMapServiceRequest(final HttpServletRequest request,
                               final Pather path,
                               final RequestMethod method,
                               final Map<String,String> mapTags,
                               final Collection<String> excludes) {
    super(request,path,method,mapTags);
    reqinfo.setParameters(request);
    // Exclusions are applied by name. The excludes collection must be non-null; an empty one keeps
    // every parameter.
    for (final String sExclude : excludes) {
      reqinfo.removeParameters(sExclude);
    }
  }

  protected final RequestInfo getRequestInfo() {
    return reqinfo;
  }

  @Override
  public RequestFormatType getType() {
    return RequestFormatType.FORM;
  }

  private void loadIntoMap(final Map<String,String> map) {
    // Pairs are put in list order, so when a name occurs more than once, the last value is the one
    // left in the map.
    for(final RequestInfo.Pair pair : reqinfo.getParamList()) {
      map.put(pair.key,pair.value);
    }
  }

  @Override
  public void loadNode(final String sNode,
                       final Object pojo) throws IntrospectionException,
                                                                   InvocationTargetException,
                                                                   IllegalAccessException,
                                                                   ServiceRequestException {
    loadIntoMap((Map)pojo);
  }

  @Override
  public void pluckInto(final String sNode,
                        final Object pojo) throws IntrospectionException,
                                                                    InvocationTargetException,
                                                                    IllegalAccessException,
                                                                    ServiceRequestException {
    loadIntoMap((Map)pojo);
  }
}
