/*
 * Wraps a multipart request. The constructor copies the container's parameters, then parses the
 * body with Commons FileUpload, appending each form field's value to the array for its name and
 * keeping each file item. Afterwards the parameter getters answer from this merged map instead of
 * the wrapped request, and getFiles returns the kept items. Because the body is read during
 * construction, the request's input stream is already consumed before any getter is called.
 */
package COM.elrolix.web;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A request whose multipart/form-data body has been parsed: its form fields join the request's
 * own parameters, and its uploaded files are kept for {@link #getFiles()}.
 */
public class FileHttpRequest extends HttpServletRequestWrapper
{
    /**
     * LinkedHashMap keeps names in the order they were first seen: container parameters first,
     * then new form fields.
     */
    private final Map<String, String[]> params_ = new LinkedHashMap<String, String[]>();
    /**
     * Items are made by a DiskFileItemFactory, so their content may be held in temporary files.
     */
    private final List<FileItem> files_ = new ArrayList<FileItem>();

    public FileHttpRequest(HttpServletRequest request) throws FileUploadException
    {
        // No progress listener is used.
        this(request, null);
    }

    /** Parses the body, reporting the upload's progress to the listener if there is one. */
    public FileHttpRequest(HttpServletRequest request, ProgressListener listener) throws FileUploadException
    {
        super(request);
        // The container's parameters are copied first, so for a shared name they come before the
        // posted form values.
        for (Object o : request.getParameterMap().entrySet())
        {
            final Map.Entry<?, ?> ent = (Map.Entry<?, ?>) o;
            params_.put((String) ent.getKey(), (String[]) ent.getValue());
        }
        // The factory's default settings decide the in-memory size threshold and the temporary
        // folder.
        final ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
        upload.setProgressListener(listener);
        // Field text is decoded with the request's declared encoding, or with UTF-8 when none is
        // declared.
        final String sEncoding = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
        for (FileItem item : upload.parseRequest(request))
        {
            if (item.isFormField())
            {
                final String[] vsOld = params_.get(item.getFieldName());
                // Grows the name's array by one slot for the new value: ["a"] becomes ["a", null]
                // and the value fills the last slot. A new name gets a one-slot array.
                final String[] vsNew = vsOld == null ? new String[1] : Arrays.copyOf(vsOld, vsOld.length + 1);
                try
                {
                    vsNew[vsNew.length - 1] = item.getString(sEncoding);
                }
                catch (UnsupportedEncodingException e)
                {
                    // An unsupported declared charset fails the whole construction as an upload
                    // error.
                    throw new FileUploadException(e.getMessage(), e);
                }
                params_.put(item.getFieldName(), vsNew);
            }
            else
                files_.add(item);
        }
    }

    /** The uploaded files, in the order they came. */
    public Collection<FileItem> getFiles()
    {
        // Returns the stored list itself, not a copy.
        return files_;
    }

    @Override
    public String getParameter(String sName)
    {
        final String[] vs = params_.get(sName);
        // Returns the first value for a name with several, and null for a name that is absent.
        return vs == null ? null : vs[0];
    }

    @Override
    public String[] getParameterValues(String sName)
    {
        // Returns null for an absent name.
        return params_.get(sName);
    }

    @Override
    public Enumeration<String> getParameterNames()
    {
        return Collections.enumeration(params_.keySet());
    }

    @Override
    public Map<String, String[]> getParameterMap()
    {
        // A read-only view: the map cannot be changed through it, but it reflects the stored
        // arrays.
        return Collections.unmodifiableMap(params_);
    }
}
