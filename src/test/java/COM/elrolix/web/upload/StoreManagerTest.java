/*
 * Tests StoreManager, which keeps files in a subfolder of a store folder, one per session. The
 * servlet tests run Jetty with UploadServlet and SessionListener: uploads go through
 * FileHttpRequest into the StoreManager that acquire returns for the session, and ending the
 * session removes that folder. The direct tests build a StoreManager on a temporary root with
 * subfolder s1 and check that relative paths containing ".." cannot leave it, along with zip
 * extraction, upload writes and deletion of locked files. The multipart and upload helpers are
 * reused by AjaxUploadProgressListenerTest.
 */
package COM.elrolix.web.upload;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import COM.elrolix.test.Jetty;
import COM.elrolix.web.FileHttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoreManagerTest {

    /**
     * Gives each test a fresh root folder, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The boundary must not occur inside any part's content.
     */
    static final String BOUNDARY = "xXxBoundaryxXx";

    /** A multipart/form-data body with a form field and the given files (name, content pairs). */
    static byte[] multipart(String... files) {
        StringBuilder sb = new StringBuilder("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n");
        // The files come in name and content pairs, and a trailing odd name is ignored. Fields are
        // named after the pair's index, so ("a.txt", "alpha") becomes field f0 and a second pair
        // becomes f2.
        for (int c = 0; c + 1 < files.length; c += 2)
            sb.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"f" + c + "\"; filename=\"" + files[c]
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + files[c + 1] + "\r\n");
        // The final delimiter with the trailing "--" ends the body.
        return sb.append("--" + BOUNDARY + "--\r\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    static Jetty.Response upload(Jetty jetty, String path, String cookie, String... files) throws Exception {
        // A null cookie sends an empty Cookie header, so the server starts a new session.
        return Jetty.request("POST", jetty.url(path), multipart(files),
                "Content-Type", "multipart/form-data; boundary=" + BOUNDARY, "Cookie", cookie == null ? "" : cookie);
    }

    /** Stores the uploaded files in the session's storage; ?logout ends the session. */
    static class UploadServlet extends HttpServlet {
        final String store;

        UploadServlet(String store) {
            this.store = store;
        }

        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            try {
                FileHttpRequest freq = new FileHttpRequest(req);
                // Each stored file produces a line of subfolder:relative path:note, which the
                // tests split on ":".
                StoreManager sm = StoreManager.acquire(store, "UTF-8", req.getSession());
                for (StoreManager.FileDesc f : sm.populate(freq.getFiles()))
                    resp.getWriter().println(sm.getVolatileSubDir() + ":" + f.getRelativePath() + ":" + freq.getParameter("note"));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
            // Invalidating the session is what the test expects to delete the session's storage.
            req.getSession().invalidate();
        }
    }

    Jetty webapp(File store) throws Exception {
        return new Jetty("/app").servlet(new UploadServlet(store.getPath()), "/upload")
                .listener(new SessionListener()).start();
    }

    @Test
    public void uploadedFilesAreStoredPerSession() throws Exception {
        File store = tmp.newFolder("store");
        try (Jetty jetty = webapp(store)) {
            Jetty.Response r = upload(jetty, "/upload", null, "a.txt", "alpha", "C:\\docs\\b.fmw", "beta");
            assertEquals(200, r.status);
            // The subfolder name is the first colon-separated field.
            String sid = r.body.split(":")[0];
            // The Windows path C:\docs\b.fmw is stored as b.fmw, keeping only the base name.
            assertEquals(sid + ":a.txt:hi\n" + sid + ":b.fmw:hi\n", r.body);
            assertEquals("alpha", new String(Files.readAllBytes(new File(store, sid + "/a.txt").toPath()), "UTF-8"));

            // a file field left empty, as a browser sends it, is skipped and the real file still stored
            Jetty.Response r1 = upload(jetty, "/upload", r.cookie(), "c.txt", "gamma", "", "");
            assertEquals(200, r1.status);
            // The same cookie reaches the same session, so the new file goes into the same folder
            // sid.
            assertEquals(sid + ":c.txt:hi\n", r1.body);

            Jetty.Response r2 = upload(jetty, "/upload", null, "a.txt", "other");
            String sid2 = r2.body.split(":")[0];
            // No cookie means a new session with its own folder, and the first session's a.txt is
            // left untouched.
            assertNotEquals(sid, sid2);
            assertEquals("alpha", new String(Files.readAllBytes(new File(store, sid + "/a.txt").toPath()), "UTF-8"));
        }
    }

    @Test
    public void endingTheSessionRemovesItsStorage() throws Exception {
        File store = tmp.newFolder("store");
        try (Jetty jetty = webapp(store)) {
            Jetty.Response r = upload(jetty, "/upload", null, "a.txt", "alpha");
            File dir = new File(store, r.body.split(":")[0]);
            assertTrue(new File(dir, "a.txt").exists());
            Jetty.get(jetty.url("/upload"), "Cookie", r.cookie());
            // Invalidating the session removed the whole folder.
            assertFalse(dir.exists());
        }
    }

    @Test
    public void pathsStayInsideTheStorage() throws Exception {
        StoreManager sm = new StoreManager(tmp.getRoot().getPath(), "UTF-8", "s1");
        // Both missing folders are created and returned, a and a/b.
        assertEquals(2, sm.createDirectories("a/b").size());
        sm.createDirectory("a/c");
        Files.write(new File(tmp.getRoot(), "s1/a/b/f.txt").toPath(), new byte[] { 1 });
        assertTrue(sm.has("a/b/f.txt"));
        assertEquals("a/b/f.txt", sm.getFile("a/b/f.txt").getRelativePath());
        List<String> all = new ArrayList<String>();
        for (Iterator<StoreManager.FileDesc> it = sm.files(); it.hasNext(); )
            all.add(it.next().getRelativePath());
        java.util.Collections.sort(all);
        // files() walks every entry under s1, folders included, in no fixed order, hence the sort.
        assertEquals(Arrays.asList("a", "a/b", "a/b/f.txt", "a/c"), all);

        tmp.newFile("secret");
        // Each operation refuses a path that leaves s1 through "..": has is false, getFile throws
        // FileNotFoundException, create throws IOException, delete is false, and nothing is
        // created or removed outside.
        assertFalse(sm.has("../secret"));
        try { sm.getFile("../secret"); fail(); } catch (FileNotFoundException e) { }
        try { sm.createDirectory("../x"); fail(); } catch (IOException e) { }
        // The check also holds when ".." follows a real segment, since a/../../x still ends
        // outside s1.
        try { sm.createDirectories("a/../../x"); fail(); } catch (IOException e) { }
        assertFalse(new File(tmp.getRoot(), "x").exists());
        assertFalse(sm.delete("../secret"));
        assertTrue(new File(tmp.getRoot(), "secret").exists());

        assertTrue(sm.delete("a"));
        assertFalse(sm.has("a"));
        // "" names the storage root itself, which remains after a is deleted.
        assertTrue(sm.has(""));
    }

    /**
     * Builds a zip in memory from name and content pairs, in the order given.
     */
    static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(buf)) {
            for (int c = 0; c + 1 < entries.length; c += 2) {
                out.putNextEntry(new ZipEntry(entries[c]));
                out.write(entries[c + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return buf.toByteArray();
    }

    @Test
    public void extractUnpacksAZipInsideTheStorage() throws Exception {
        StoreManager sm = new StoreManager(tmp.getRoot().getPath(), "UTF-8", "s1");
        Files.write(new File(tmp.getRoot(), "s1/up.zip").toPath(),
                zip("d/one.txt", "1", "two.txt", "2", "../../evil.txt", "x"));
        List<String> names = new ArrayList<String>();
        for (StoreManager.FileDesc f : sm.extract(sm.getFile("up.zip"), "out"))
            names.add(f.getRelativePath());
        // Only the two safe files come back, in archive order, under the out prefix; the escaping
        // entry is skipped and nothing is written outside.
        assertEquals(Arrays.asList("out/d/one.txt", "out/two.txt"), names);
        assertEquals("1", new String(Files.readAllBytes(sm.getFile("out/d/one.txt").toPath()), "UTF-8"));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void extractRefusesBrokenArchivesAndOtherFiles() throws Exception {
        StoreManager sm = new StoreManager(tmp.getRoot().getPath(), "UTF-8", "s1");
        StringBuilder big = new StringBuilder();
        // Makes the second entry long, so halving the archive's bytes cuts into its data.
        for (int c = 0; c < 5000; c++) big.append(c);
        byte[] whole = zip("one.txt", "1", "big.txt", big.toString());
        Files.write(new File(tmp.getRoot(), "s1/cut.zip").toPath(), Arrays.copyOf(whole, whole.length / 2));
        try { sm.extract(sm.getFile("cut.zip"), "out"); fail(); } catch (CorruptedArchiveException e) { }
        // A failed extraction leaves no partial out folder.
        assertFalse(sm.has("out"));

        Files.write(new File(tmp.getRoot(), "s1/plain.txt").toPath(), whole);
        // The same zip bytes under a .txt name are refused with IllegalArgumentException, and
        // again no out folder appears.
        try { sm.extract(sm.getFile("plain.txt"), "out"); fail(); } catch (IllegalArgumentException e) { }
        assertFalse(sm.has("out"));
    }

    @Test
    public void hasTellsAnUploadApartFromAStoredOneAndAFailedWriteIsAnError() throws Exception {
        StoreManager sm = new StoreManager(tmp.getRoot().getPath(), "UTF-8", "s1");
        // A file item, not a form field, whose name carries a Windows path.
        DiskFileItem item = (DiskFileItem) new DiskFileItemFactory().createItem("f", "text/plain", false, "C:\\docs\\a.txt");
        try (OutputStream out = item.getOutputStream()) { out.write('x'); }
        // Before createFrom, neither the item nor its base name a.txt is present.
        assertFalse(sm.has(item));
        assertFalse(sm.has("a.txt"));
        sm.createFrom(item);
        assertTrue(sm.has(item));
        assertTrue(sm.delete("a.txt"));
        // A folder named a.txt takes the place the upload is written to, so createFrom must throw
        // IOException.
        sm.createDirectory("a.txt"); // a folder where the upload is to be written
        try { sm.createFrom(item); fail(); } catch (IOException e) { }
    }

    static void chattr(String sFlag, File f) {
        // Failures are ignored: without chattr, or without root, the read-only folder alone keeps
        // the file from being deleted.
        try { new ProcessBuilder("chattr", sFlag, f.getPath()).start().waitFor(); } catch (Exception e) { }
    }

    /** A file in a subfolder that can't be removed: immutable for root, in a read-only folder otherwise. */
    @Test(timeout = 20000)
    public void anUndeletableFileStopsNeitherDeleteNorCleanup() throws Exception {
        StoreManager sm = new StoreManager(tmp.getRoot().getPath(), "UTF-8", "s1");
        sm.createDirectories("a/b");
        File locked = tmp.newFile("s1/a/b/f.txt"), other = tmp.newFile("s1/x.txt");
        // A read-only parent stops a normal user from deleting f.txt; for root, chattr +i does it.
        locked.getParentFile().setWritable(false);
        chattr("+i", locked);
        try {
            // If deleting the file worked, it is recreated and the test is skipped, since it could
            // not be locked here.
            assumeFalse(locked.delete() && locked.createNewFile()); // skipped where the file can't be kept
            // delete reports false because one file stayed behind.
            assertFalse(sm.delete("a"));
            // cleanup goes on past the locked file and removes x.txt.
            sm.cleanup();
            assertTrue(locked.exists());
            assertFalse(other.exists());
        } finally {
            // Lifts both locks so TemporaryFolder can delete the root afterwards.
            chattr("-i", locked);
            locked.getParentFile().setWritable(true);
        }
    }
}
