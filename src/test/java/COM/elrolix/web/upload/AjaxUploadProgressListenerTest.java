/*
 * Tests AjaxUploadProgressListener with ProgressServlet. A POST parses a multipart upload with
 * FileHttpRequest, which reports its progress to the listener acquired for the request's session
 * and path. A later GET with the same session cookie answers with that listener's state as headers
 * and JSON, or with 404 when the path has no listener. The upload must finish before the GET, so
 * the test sees the final counts.
 */
package COM.elrolix.web.upload;

import static org.junit.Assert.*;

import COM.elrolix.test.Jetty;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.FileHttpRequest;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.Test;

public class AjaxUploadProgressListenerTest {

    /** Uploads report their progress to the listener of the path, which GET answers. */
    static class ProgressServlet extends HttpServlet {
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            try {
                // The listener is tied to this request's session and URI path, so only a GET for
                // the same path with the session cookie finds it.
                new FileHttpRequest(req, AjaxUploadProgressListener.acquireInstance(req, Pather.of(req.getRequestURI())));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            Pather path = Pather.of(req.getRequestURI());
            if (AjaxUploadProgressListener.isInstance(req, path))
                AjaxUploadProgressListener.acquireInstance(req, path).respond(resp);
            else
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    @Test
    public void progressOfAnUploadIsAnsweredAsJSON() throws Exception {
        try (Jetty jetty = new Jetty("/app").servlet(new ProgressServlet(), "/progress/*").start()) {
            Jetty.Response r = StoreManagerTest.upload(jetty, "/progress/a", null, "a.txt", "alpha");
            String cookie = r.cookie();
            // The expected byte count is the length of the exact body that upload sent.
            long length = StoreManagerTest.multipart("a.txt", "alpha").length;

            Jetty.Response p = Jetty.get(jetty.url("/progress/a"), "Cookie", cookie);
            assertEquals(200, p.status);
            // Two items: the multipart body holds the "note" form field and one file.
            assertEquals("2", p.header("X-FMEUpload-ItemNum"));
            assertEquals(Long.toString(length), p.header("X-FMEUpload-ContentLength"));
            // Once the upload has finished, bytes read equal the whole content length, so the
            // percentage is 100% in the default locale's format.
            assertEquals(Long.toString(length), p.header("X-FMEUpload-BytesRead"));
            JSONObject json = new JSONObject(p.body);
            assertEquals(length, json.getLong("bytesRead"));
            assertEquals(2, json.getInt("itemNum"));
            assertEquals(java.text.NumberFormat.getPercentInstance().format(1), json.getString("percentage"));

            // This session has no listener for /progress/b, so the reply is 404.
            assertEquals(404, Jetty.get(jetty.url("/progress/b"), "Cookie", cookie).status);
        }
    }
}
