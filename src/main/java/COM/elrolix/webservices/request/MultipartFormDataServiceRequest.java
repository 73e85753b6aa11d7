/*
 * Multipart form-data request that keeps the FileHttpRequest it was built with so it can list the
 * uploaded files. It reports its format as MULTI.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.FileHttpRequest;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

/**
 * Data: multipart/form-data
 *
 */
public class MultipartFormDataServiceRequest extends PostBackServiceRequest
		implements IServeFiles {

	/**
	 * The same object passed to super, kept with its own type so that getFiles can be called on
	 * it.
	 */
	private final FileHttpRequest request;


	public MultipartFormDataServiceRequest(FileHttpRequest request, Pather path, RequestMethod method, Map<String,String> mapTags) {
		super(request, path, method, mapTags);
		this.request = request;
	}

	public Collection<FileItem> getFiles() {
		return request.getFiles();
	}

	@Override
	public RequestFormatType getType() {
		return RequestFormatType.MULTI;
	}
}
