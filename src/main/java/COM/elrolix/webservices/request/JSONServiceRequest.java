/*
 * Service request built from a JSON body read from a Reader, reported as JSON.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.webservices.SyntaxDialect;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONServiceRequest extends AbstractBodyServiceRequest
		implements IServiceRequest {

	public JSONServiceRequest(HttpServletRequest request, SyntaxDialect enDialect, Reader in, Pather path, RequestMethod method, Map<String,String> mapTags) 
			throws IOException, JSONException {	
		// The whole body is read and parsed before the base constructor runs. Malformed JSON
		// throws JSONException, and a body lacking a serviceRequest object throws
		// IllegalArgumentException.
		super(request, enDialect, path, method, mapTags, new JSONObject(toString(in)));
	}

	@Override
	public RequestFormatType getType() {
		return RequestFormatType.JSON;
	}
}
