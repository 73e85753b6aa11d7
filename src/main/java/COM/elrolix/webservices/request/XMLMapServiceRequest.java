/*
 * Builds a map-style request from XML that has already been converted to a JSONObject. Only the
 * object under the first key, the document's root element, is passed to the superclass.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class XMLMapServiceRequest extends AbstractMapBodyServiceRequest implements
                               IServiceRequest {


  XMLMapServiceRequest(final HttpServletRequest request,
                       final JSONObject jsobj,
                         final Pather path,
                         final RequestMethod method,
                         final Map<String,String> mapTags)
                                 throws IOException, JSONException {
    super(request,path,method,mapTags,extractRootElement(jsobj));
  }

  /**
   * Takes whichever key the iterator yields first. An empty object raises JSONException, and so
   * does a root whose value is not an object, for example {"a":"x"}.
   */
  private static JSONObject extractRootElement(final JSONObject jsobj) throws JSONException {
    final Iterator<String> ik = jsobj.keys();
    if (ik.hasNext()) {
      final Object oRoot = jsobj.get(ik.next());
      if (oRoot instanceof JSONObject) {
        return (JSONObject)oRoot;
      } else {
        throw new JSONException("Expected a root element object");
      }
    } else {
      throw new JSONException("Expected root element");
    }
  }

  @Override
  public RequestFormatType getType() {
    return RequestFormatType.XML;
  }
}
