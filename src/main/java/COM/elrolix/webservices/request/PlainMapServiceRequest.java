/*
 * Serves a request body already reduced to one string by giving it to callers as a single map
 * entry, under a key fixed at construction. Both load methods cast the target object to a string
 * map and put that one entry. The node name is ignored, and the target must be a mutable Map.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class PlainMapServiceRequest extends AbstractServiceRequest implements
                                IServiceRequest {
  /**
   * This is the map key under which the content is stored. It is set once by the package-private
   * constructor.
   */
  private final String key;
  private final String content;

  PlainMapServiceRequest(final String sKey,
                         final HttpServletRequest request,
                         final Pather path,
                         final RequestMethod method,
                         final Map<String,String> mapTags,
                         final String content)
                                 throws IOException {
    super(request,path,method,mapTags);
    key = sKey;
    this.content = content;
  }

  @Override
  public RequestFormatType getType() {
    return RequestFormatType.NA;
  }

  /**
   * Puts exactly one entry. An existing value under the same key is replaced, as Map.put does.
   */
  private void loadIntoMap(final Map<String,String> map) {
    map.put(key,content);
  }

  @Override
  public void loadNode(final String sNode,
                       final Object pojo) throws IntrospectionException,
                                                                   InvocationTargetException,
                                                                   IllegalAccessException,
                                                                   ServiceRequestException {
    // The node name plays no part here. A target that is not a Map fails with ClassCastException
    // at this cast.
    loadIntoMap((Map<String,String>) pojo);
  }

  @Override
  public void pluckInto(final String sNode,
                        final Object pojo) throws IntrospectionException,
                                                                    InvocationTargetException,
                                                                    IllegalAccessException,
                                                                    ServiceRequestException {
    loadIntoMap((Map<String,String>) pojo);
  }
}
