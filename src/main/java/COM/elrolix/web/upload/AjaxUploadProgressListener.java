package COM.elrolix.web.upload;

import COM.elrolix.utility.ds.Pather;

import java.io.IOException;
import java.io.Serializable;
import java.text.NumberFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.ProgressListener;

/**
 * The AjaxUploadProgressListener class tracks the upload of multipart/form-data
 * and is kept in the HTTP session, so that the progress can be reported on
 * separate requests.
 */
public class AjaxUploadProgressListener implements ProgressListener, Serializable {

    private static final long serialVersionUID = -8325482681979939780L;

    private long bytesRead;
    private long contentLength;
    private int itemNum;

    /**
     * Instances are only created through acquireInstance().
     */
    private AjaxUploadProgressListener() {

    }

    public void update(long pBytesRead, long pContentLength, int pItems) {
        bytesRead = pBytesRead;
        contentLength = pContentLength;
        itemNum = pItems;
    }

    /**
     * Returns the progress listener stored in the session for the given path,
     * creating and storing a new one if there is none yet.
     * 
     * @param req the request whose session holds the listener
     * @param path represents path and action together
     * @return the progress listener bound to the path
     */
    public static AjaxUploadProgressListener acquireInstance(HttpServletRequest req, Pather path) {
        HttpSession sess = req.getSession();
        AjaxUploadProgressListener aupl = (AjaxUploadProgressListener) sess.getAttribute(getAttributeName(path));
        if (aupl == null) {
            aupl = new AjaxUploadProgressListener();
            sess.setAttribute(getAttributeName(path), aupl);
        }
        return aupl;
    }

    /**
     * Tells whether a progress listener is stored in the session for the
     * given path.
     * 
     * @param req the request whose session is checked
     * @param path represents path and action together
     * @return true if a progress listener exists for the path
     */
    public static boolean isInstance(HttpServletRequest req, Pather path) {
        HttpSession sess = req.getSession();
        return sess.getAttribute(getAttributeName(path)) != null;
    }

    /**
     * Destroys an instance of AjaxUploadProgressListener
     */
    public static void disposeInstance(HttpServletRequest request, Pather path) {
        HttpSession sess = request.getSession();
        sess.removeAttribute(getAttributeName(path));
    }

    private static String getAttributeName(Pather path) {
        return AjaxUploadProgressListener.class.getName() + '@' + path;
    }

    /**
     * Returns the number of bytes transferred so far.
     */
    public long getBytesRead() {
        return bytesRead;
    }

    /**
     * Returns the total size of the file item being uploaded.
     */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * Returns item number being read currently.
     */
    public int getItemNum() {
        return itemNum;
    }

    public void respond(HttpServletResponse resp) throws IOException {
        String sJSON = toJSON();
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.setIntHeader("X-FMEUpload-ItemNum", itemNum);
        resp.setHeader("X-FMEUpload-ContentLength", Long.toString(contentLength));
        resp.setHeader("X-FMEUpload-BytesRead", Long.toString(bytesRead));
        resp.setContentType("text/x-json");
        resp.setContentLength(sJSON.length());
        resp.getWriter().println(sJSON);
    }

    public String toJSON() {
        return "{ bytesRead : " + bytesRead + ", contentLength : " + contentLength + ", itemNum : " + itemNum 
                + ", percentage : '" + NumberFormat.getPercentInstance().format(contentLength > 0 ? (double)bytesRead / contentLength : 0)
                + "' }";
    }

}
