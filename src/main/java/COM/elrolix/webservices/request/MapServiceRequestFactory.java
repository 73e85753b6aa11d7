/*
 * Builds a map-style IServiceRequest by choosing a body format from the request's content type and
 * from a .json or .xml ending on the path leaf. When neither gives a type, a non-empty body is
 * tried as JSON, then as XML, and is otherwise taken as plain text. An empty body falls back to
 * query-string parameters. The configured parameter exclusions and the plain-text key are passed
 * to the requests it builds.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.FileHttpRequest;
import COM.elrolix.web.marshaling.reader.WebFormatReader;
import COM.elrolix.web.marshaling.reader.WebFormatReader.Type;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class MapServiceRequestFactory {

	public static final WebFormatReader.Type[] SUPPORTED_TYPES = new WebFormatReader.Type[] {Type.XML,Type.JSON,Type.FORM,Type.Plain};
	
	/**
	 * Key handed to plain-text requests; it stays null until setDefaultPlainTextKey is called.
	 */
	private String key;	
	private final Collection<String> excludes;
	
	public MapServiceRequestFactory()
	{
		excludes = new ArrayList<String>();
	}	
	
	public void setDefaultPlainTextKey(String sDefaultPlainTextKey) {
		this.key = sDefaultPlainTextKey;
	}
	
	/**
	 * Names accumulate across calls and go to the query-string and form-parameter requests.
	 */
	public void excludeRequestParams(String... vsReqParamNames) {
		excludes.addAll(Arrays.asList(vsReqParamNames));
	}

	public final IServiceRequest createServiceRequest(HttpServletRequest request, Pather path, Map<String, String> mapTags)
			throws IOException, IllegalArgumentException, IllegalStateException {

		// An HTTP method name with no RequestMethod constant throws IllegalArgumentException.
		RequestMethod method = RequestMethod.valueOf(request.getMethod());
		Type enContentType = WebFormatReader.determineType(request);
		WebFormatReader.Type enExtension = determineExtension(path);
		if( null == enContentType && null == enExtension ) {
			// A content length of -1, meaning unknown, is handled as no body and falls through to
			// the query string.
			if( request.getContentLength() > 0 ) {
				String sBodyContent = AbstractBodyServiceRequest.toString(request.getReader());
				try {
					// The first parser that accepts the body decides which request type is built.
					JSONObject jsobj = new JSONObject(sBodyContent);
					return new JSONMapServiceRequest(request, jsobj, path, method, mapTags);
				} catch( JSONException ej ) {
					try {
						JSONObject jsobj = XML.toJSONObject(sBodyContent);
						return new XMLMapServiceRequest(request, jsobj, path, method, mapTags);
					} catch( JSONException ex ) {
						return new PlainMapServiceRequest(key, request, path, method, mapTags, sBodyContent);
					}
				}
			} else {
				return new QueryStringMapServiceRequest(request, path, method, mapTags, this.excludes);
			}
			
		} else if( null == enContentType || null == enExtension || enExtension == enContentType ) {

			// Reached when exactly one source gives a type or both agree. For example, leaf
			// "jobs.json" with no recognised content type yields JSON.
			Type enType = null == enContentType ? enExtension : enContentType;
			// Form and multipart bodies are left to the container and FileHttpRequest, which cannot
			// parse them once the reader has been taken.
			Reader reader = Type.FORM == enType || Type.MultiPart == enType ? null : request.getReader();
			
			try {
				switch ( enType ) {
				case XML:
					return new XMLMapServiceRequest(request, XML.toJSONObject(AbstractBodyServiceRequest.toString(reader)), path, method, mapTags);
				case JSON:
					return new JSONMapServiceRequest(request, new JSONObject(AbstractBodyServiceRequest.toString(reader)), path, method, mapTags);
				case FORM:// form-encoded
					return new PostParamsMapServiceRequest(request, path, method, mapTags, excludes);
				case MultiPart:
					return new PostParamsMapServiceRequest(new FileHttpRequest(request), path, method, mapTags, excludes);
				case Plain:
					return new PlainMapServiceRequest(key, request, path, method, mapTags, AbstractBodyServiceRequest.toString(request.getReader()));
				}
				throw new IllegalStateException(enType.name());
			} catch (JSONException e) {
				// JSON or XML parse errors and upload errors surface as IllegalArgumentException.
				throw new IllegalArgumentException(e);
			} catch (FileUploadException e) {
				throw new IllegalArgumentException(e);
			} finally {
				// The reader, taken for every body but form and multipart ones, is closed on every path.
				IOUtils.closeQuietly(reader);
			}
		} else {
			// Reached when both sources give a type and they differ, for example leaf "jobs.json"
			// sent as XML; the content type's name is thrown.
			throw new IllegalStateException(enContentType.name());
		}
	}

	private static Type determineExtension(Pather path) {
		// if any extension specified in the path then check it
		if (path.leaf().endsWith(".json")) {
			return Type.JSON;
		} else if (path.leaf().endsWith(".xml")) {
			return Type.XML;
		} 
		return null;
	}

}
