/*
 * Map-style request over a body already parsed as a JSON object, reported as JSON. Its
 * package-private constructor is used by MapServiceRequestFactory and only passes its arguments
 * on.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONMapServiceRequest extends AbstractMapBodyServiceRequest
		implements IServiceRequest {

	JSONMapServiceRequest(HttpServletRequest request, JSONObject jsobj, Pather path, RequestMethod method,	Map<String,String> mapTags) 
			throws IOException, JSONException {
		super(request, path, method, mapTags, jsobj);
	}

	@Override
	public RequestFormatType getType() {
		return RequestFormatType.JSON;
	}

}
