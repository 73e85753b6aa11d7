/*
 * Parses an XML body by reading the whole reader into a string and converting it with org.json's
 * XML.toJSONObject. The resulting JSON tree is handed to the body-request superclass.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.webservices.SyntaxDialect;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.XML;

public class XMLServiceRequest extends AbstractBodyServiceRequest implements
        IServiceRequest {

  public XMLServiceRequest(final HttpServletRequest request,
          final SyntaxDialect enDialect, final Reader in, final Pather path,
          final RequestMethod method, final Map<String, String> mapTags)
          throws IOException, JSONException {
    super(request, enDialect, path, method, mapTags,XML.toJSONObject(toString(in)));
    // Overrides the dialect after the superclass has been built with enDialect, so the serializer
    // uses CollectionWrapped whatever dialect was passed in.
    serializer.setDialect(SyntaxDialect.CollectionWrapped);
  }

  @Override
  public RequestFormatType getType() {
    return RequestFormatType.XML;
  }
}
