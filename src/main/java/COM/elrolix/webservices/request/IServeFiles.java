/*
 * Gives access to the files uploaded with a request, as FileItem objects.
 */
package COM.elrolix.webservices.request;

import java.util.Collection;

import org.apache.commons.fileupload.FileItem;

public interface IServeFiles {

	/**
	 * @return all uploaded files
	 */
	public Collection<FileItem> getFiles();
}
