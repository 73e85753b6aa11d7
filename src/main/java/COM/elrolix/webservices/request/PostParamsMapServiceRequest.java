/*
 * Treats URL-encoded form parameters sent in a POST body as a string map. It reuses the
 * query-string variant's parameter copying and exclusions.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class PostParamsMapServiceRequest extends QueryStringMapServiceRequest {

  PostParamsMapServiceRequest(HttpServletRequest request,
                               Pather path,
                               RequestMethod method,
                               Map<String,String> mapTags,
                               final Collection<String> excludes) {
    super(request,path,method,mapTags,excludes);
    // Rejects a request that reports parameters yet declares a zero-length body, such as
    // parameters present only in the URL with Content-Length 0. An unknown length, which
    // getContentLength reports as -1, passes.
    if (getRequestInfo().getParamCount()>0 && request.getContentLength()==0) {
      throw new IllegalArgumentException("Failed to parse URL-encoded parameters from request body");
    }
  }

}
