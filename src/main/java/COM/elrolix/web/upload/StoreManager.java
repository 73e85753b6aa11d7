/*
 * Keeps a per-session temporary directory, the store location plus the session id, where uploaded
 * items are written, listed, unpacked from zip archives and deleted. acquire stores one manager
 * per session and store location under the key class name '@' location, which SessionListener
 * scans to call cleanup when the session ends. Caller-supplied names are resolved below storage_
 * and checked against its canonical path in getFile, createDirectory, createDirectories,
 * delete(String) and has(String). Results are FileDesc objects that can report their
 * storage-relative path. The static brokenfiles_ set lets cleanup warn only once about each file
 * it fails to remove.
 */
package COM.elrolix.web.upload;

import COM.elrolix.utility.ds.Pather;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;

/**
 * This class manages a temporary storage of uploaded files.  It has a method to create 
 * subfolders as well. 
 */
public class StoreManager implements Serializable, HttpSessionBindingListener {

    private static final long serialVersionUID = -7802603734233638600L;

    /**
     * Holds files that a delete attempt failed to remove. The set is static, so every manager
     * shares it and it is not serialized. cleanup warns only when it adds a file here, and a later
     * successful deletion takes the file back out.
     */
    private static final Set<File> brokenfiles_ = Collections.synchronizedSet(new HashSet<File>());

    private final File storage_;
    /**
     * Its segment count is copied into every FileDesc as the number of leading segments to strip
     * when giving a storage-relative path.
     */
    private final Pather storagePather_;
    /**
     * The encoding used for entry names in extract; it may be null when the manager was created
     * with a null code page.
     */
    private final String codePage_;

    /**
     * Recursive depth first iterator over the files of a directory.
     */
    private class DepthFileIterator implements Iterator<FileDesc> {

        /**
         * The stack holds the listings of the directories above the one being read. it is the
         * current listing, file is the look-ahead entry that next will return, and last is the
         * entry it returned most recently.
         */
        private final Stack<ListIterator<File>> stack = new Stack<ListIterator<File>>();
        private ListIterator<File> it;
        private File file;
        private File last;

        public DepthFileIterator(File dir) {
            File[] list = dir.listFiles();
            // listFiles gives null when dir is not a readable directory, which leaves file null so
            // the iterator is empty from the start.
            if (list != null) {
                it = Arrays.asList(list).listIterator();
                stack.push(it);
                // process immediately pops the listing just pushed and loads its first entry as
                // the look-ahead.
                process();
            } else {
                last = null;
                file = null;
                it = null;
            }
        }

        /**
         * Moves the look-ahead to the next entry in pre-order. If the pending entry is a
         * directory, the current listing is pushed and the directory's listing becomes current;
         * otherwise the entry is dropped and the listing advances. An exhausted listing is
         * replaced by the popped parent. Directories are returned as well as files, each before
         * its contents. For example, a directory a holding x next to a file b yields a, a/x, b, in
         * the order listFiles gives them.
         */
        private void process() {
            do {
                // A pop happens only when nothing is pending, that is on the first call and after
                // a listing runs out.
                if (file == null)
                    it = stack.pop();
                while (file != null || it.hasNext()) {
                    if (file == null) {
                        file = it.next();
                        return;
                    }
                    if (file.isDirectory()) {
                        stack.push(it);
                        it = Arrays.asList(file.listFiles()).listIterator();
                        file = null;
                    } else {
                        file = null;
                    }
                }
            } while (!stack.empty());
        }
        
        @Override
        public void remove() {
            // Deletes on disk the entry last returned by next; for a directory this only succeeds
            // if it is empty.
            if (last != null)
                last.delete();
            else
                throw new IllegalStateException("Next hasn't been called yet.");
        }

        @Override
        public FileDesc next() {
            // The entry to return is saved before process advances, so hasNext only has to test
            // the look-ahead. Because process runs before the caller sees the entry, a returned
            // directory has already been listed.
            last = file;
            process();
            return createFileDesc(last);
        }

        @Override
        public boolean hasNext() {
            return file != null;
        }
    }

    /**
     * A FileEx located in or below the storage that can report its path relative to the storage
     * directory.
     */
    public static class FileDesc extends FileEx implements Serializable {

        private static final long serialVersionUID = 3024389203541893861L;

        /**
         * The storage path's segment count at creation; ident drops this many leading segments.
         */
        private final int splice_;
        
        FileDesc(StoreManager manager, FileItem item) throws Exception {
            // Only the leaf of the submitted name is kept, so the upload is written into the
            // storage directory whatever client path came with it. The type is guessed from that
            // leaf.
            super(manager.storage_, Pather.of(item.getName()).leaf());
            splice_ = manager.storagePather_.count;
            try {
                guessTypeAndWrite(item);
            } catch(Exception e) {
                Logger.getLogger(FileDesc.class.getName())
                        .log(Level.WARNING, null, e);
                throw e;
            }
        }

        FileDesc(StoreManager manager, String sBase, DiskFileItem item) throws Exception {
            // Places the item under the subdirectory sBase of the storage, keeping the item's name
            // unchanged.
            super(manager.storage_, sBase + File.separatorChar + item.getName());
            splice_ = manager.storagePather_.count;
            try {
                guessTypeAndWrite(item);
            } catch(Exception e) {
                Logger.getLogger(FileDesc.class.getName())
                        .log(Level.WARNING, null, e);
                throw e;
            }
        }

        FileDesc(StoreManager manager, String sName) {
            // Resolves a name against the storage without checking it or touching the disk.
            // Callers that need the file to stay inside the storage test isInStorage afterwards.
            super(manager.storage_, sName);
            splice_ = manager.storagePather_.count;
        }
        
        FileDesc(StoreManager manager, File f) {
            // Wraps a file found on disk, such as one from DepthFileIterator, by its absolute
            // path; the type comes from its name.
            super(f.getAbsolutePath());
            splice_ = manager.storagePather_.count;
        }

        private void guessTypeAndWrite(FileItem item) throws IOException, Exception {
            // The try-with-resources block opens and closes the item stream before item.write
            // stores the content at this file's path. Exceptions from write reach the constructor.
            try (InputStream in = item.getInputStream()) {
                FileEx.guessTypeFromStream(in);
            }
            item.write(this);
        }

        private Pather ident() {
            // If the storage path has n segments, from(n) leaves the part below it, for example
            // sub/a.zip for a file at storage/sub/a.zip.
            return Pather.of(this).from(splice_);
        }

        public static Pather ident(DiskFileItem f) {
            // Names an upload the same way the upload constructor does, by the leaf of its
            // submitted name.
            return Pather.of(Pather.of(f.getName()).leaf());
        }
        
        public String getRelativePath() {
            return ident().toRelativeString();
        }

    }

    /**
     * Set at the end of a cleanup that found the storage. Since writeObject cleans up first, a
     * manager whose storage existed is serialized with true, and valueUnbound then logs nothing.
     */
    private boolean finishedCleanup_ = false;

    /**
     * Creates the storage directory of the given session under the store location.
     */
    public StoreManager(String sStoreLocation, String sCodePage, String sUserSessionID) throws IOException {
        // Each session gets its own directory, named by its id, below the store location.
        storage_ = new File(sStoreLocation, sUserSessionID);
        storagePather_ = Pather.of(storage_);
        codePage_ = sCodePage;
        setup();
    }

    private void setup() throws IOException {
        // An existing directory is accepted; otherwise mkdirs must create it together with any
        // missing parents.
        if (!storage_.exists() && !storage_.mkdirs())
            throw new IOException("Unable to create directory: " + storage_);
    }
    
    public synchronized String getVolatileSubDir() {
        // Returns the leaf of the storage path, which is the session id used to name the
        // directory.
        return storagePather_.leaf();
    }

    /**
     * static factory method to return an instance of the storage manager.
     */
    public static StoreManager acquire(String sStoreLoc, String sCodePage, HttpSession sess) throws IOException {
        // There is one manager per session and store location; SessionListener finds managers by
        // the same class-name-and-'@' prefix.
        String attrname = StoreManager.class.getName() + '@' + Pather.of(sStoreLoc);
        StoreManager obj = (StoreManager) sess.getAttribute(attrname);
        if (obj == null) {
            // Binding the new manager calls valueBound, which only logs.
            obj = new StoreManager(sStoreLoc, sCodePage, sess.getId());
            sess.setAttribute(attrname, obj);
        } else
            obj.setup();
        return obj;
    }
    
    public synchronized Collection<FileDesc> populate(Collection<FileItem> col) {
        ArrayList<FileDesc> list = new ArrayList<FileDesc>();
        Iterator<FileItem> it = col.iterator();
        while (it.hasNext()) {
            FileItem item = it.next();
            // Form fields are skipped. Uploads whose writing fails are left out without an error,
            // so the result can be shorter than the list of file items given.
            if (!item.isFormField())
                try {
                    list.add( createFrom(item) );
                } catch(IOException e) {
                }
        }
        return list;
    }

    public synchronized Iterator<FileDesc> files() {
        // Walks the whole storage, directories included, each before its contents.
        return new DepthFileIterator(storage_);
    }

    public synchronized Iterator<FileDesc> files(String sPath) throws FileNotFoundException {
        // getFile rejects paths that are outside the storage or missing. A plain file yields an
        // empty iterator because listFiles returns null for it.
        return new DepthFileIterator(getFile(sPath));
    }    

    public synchronized FileDesc getFile(String sName) throws FileNotFoundException {
        FileDesc f = new FileDesc(this, sName);
        // Both the confinement check and existence must hold. For example, '../other' resolves
        // outside the storage and is reported as not found.
        if (isInStorage(f) && f.exists())
            return f;
        else
            throw new FileNotFoundException(sName);
    }

    /**
     * Creates new handy file descriptors.
     */
    public synchronized FileDesc createFrom(FileItem item) throws IOException {
        try {
            // Any failure while writing becomes an IOException that carries only the original
            // message.
            return createFileDesc(item);
        } catch(Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * @return the descriptor of the created or already existing directory.
     */
    public synchronized FileDesc createDirectory(String sDir) throws IOException {
        FileDesc f = createFileDesc(sDir);
        if (!isInStorage(f))
            throw new IOException("Directory outside of the storage: " + sDir);
        // mkdir creates only the last level, so the parent must already exist; an entry that
        // already exists is accepted.
        if (!f.mkdir() && !f.exists())
            throw new IOException("Failed to create directory: " + f);
        return f;
    }

    public synchronized Collection<FileDesc> createDirectories(String sDir) throws IOException {
        Pather path = Pather.of(sDir);
        ArrayList<FileDesc> entries = new ArrayList<FileDesc>(path.count);
        // Creates path.until(1) through path.until(count) in turn, so each parent exists before
        // its child, and checks each one against the storage. Levels made before a failure stay on
        // disk.
        for (int c = 1; c <= path.count; c++) {
            FileDesc f = createFileDesc(path.until(c).toRelativeString());
            if (!isInStorage(f))
                throw new IOException("Directory outside of the storage: " + sDir);
            if (!f.mkdir() && !f.exists())
                throw new IOException("Failed to create directory: " + f);
            entries.add(f);
        }

        return entries;
    }

    /**
     * creates new file descriptor.
     */
    @Deprecated
    public synchronized FileDesc createNew(String sPath) {
        // Unlike createDirectory, this does no storage check; extract applies its own check to
        // what it returns.
        return createFileDesc(sPath);
    }

    /**
     * deletes a directory/file (whatever is the case).
     * 
     * @return true if file was deleted
     */
    public synchronized boolean delete(FileDesc f) {
        // A plain file is deleted directly, and a file removed successfully leaves brokenfiles_.
        if (!f.isDirectory())
            if (f.delete()) {
                brokenfiles_.remove(f);
                return true;
            } else
                return false;
        // Deletes a directory tree without recursion. A non-empty subdirectory is stepped back
        // over and its parent listing pushed, so once its contents are removed the parent listing
        // returns to it and deletes it. entered lets each directory be descended only once, so one
        // that stays non-empty is tried once and not re-entered forever. Trace for d holding s/x
        // and y: enter s, delete x, return to s (now empty) and delete it, delete y, then d.
        final Stack<ListIterator<File>> stack = new Stack<ListIterator<File>>();
        final Set<File> entered = new HashSet<File>();
        // b ends true only if every delete attempt succeeded.
        boolean b = true;
        Pather.of(f);
        ListIterator<File> it = Arrays.asList(f.listFiles()).listIterator();
        stack.push(it);
        do {
            it = stack.pop();
            while (it.hasNext()) {
                File entry = it.next();
                if (entry.isDirectory() && entry.list().length > 0 && entered.add(entry)) {
                    it.previous();
                    stack.push(it);
                    it = Arrays.asList(entry.listFiles()).listIterator();
                } else {
                    b &= entry.delete();
                    if (b) {
                        brokenfiles_.remove(entry);
                    }
                }
            }
        } while (!stack.isEmpty());
        b &= f.delete();
        if (b) {
            brokenfiles_.remove(f);
        }
        return b;
    }

    /**
     * deletes a directory/file (whatever is the case).
     * 
     * @return true if file was deleted
     */
    public synchronized boolean delete(String sFileName) {
        FileDesc f = createFileDesc(sFileName);
        if (!isInStorage(f))
            return false;
        // The storage directory itself passes the check, so a name that resolves to it removes the
        // whole storage.
        return delete(f);
    }

    /**
     * @return true if the file is already saved in the storage
     */
    public synchronized boolean has(DiskFileItem item) {
        if (item.isFormField())
            return false;
        // Looks for the leaf name in the storage directory, the same place the upload constructor
        // writes it.
        return createFileDesc(Pather.of(item.getName()).leaf()).exists();
    }
    
    /**
     * @return true, if file exists.
     */
    public synchronized boolean has(String sPath) {
        FileDesc f = createFileDesc(sPath);
        return isInStorage(f) && f.exists();
    }

    private boolean isInStorage(File f) {
        // Canonical paths resolve '..' and symbolic links. Requiring either the base itself or the
        // base plus a separator keeps a sibling such as storage_X from passing as inside storage_.
        try {
            String sBase = storage_.getCanonicalPath();
            String sPath = f.getCanonicalPath();
            return sPath.equals(sBase) || sPath.startsWith(sBase + File.separator);
        } catch (IOException e) {
            // A path that can't be canonicalised counts as outside.
            return false;
        }
    }
        
    public synchronized Collection<FileDesc> extract(FileDesc f, String sDir) throws IllegalArgumentException, IOException {
        // The check uses the type guessed from the file name, not from the content.
        if (f.getType() != FileEx.FileType.ZipFile)
            throw new IllegalArgumentException("Not a zip file");

        LinkedList<FileDesc> entries = new LinkedList<FileDesc>();
        ZipArchiveEntry zent;
        FileDesc fTransient;
        int nRead;
        byte[] buf = new byte[64*1024];
        // Any earlier content of the target directory is removed first, so the result lists only
        // this archive's entries. createDirectory also rejects a target outside the storage before
        // the archive is opened.
        if (has(sDir)) {
            delete(sDir);
        }
        createDirectory(sDir);
        // Entry names are decoded with the manager's code page; the final argument lets Unicode
        // extra fields in the archive override that.
        ZipArchiveInputStream zinp = new ZipArchiveInputStream(new FileInputStream(f), codePage_, true);
        try {
            while (null != (zent = zinp.getNextZipEntry())) {
                if (!zent.isDirectory()) {
                    fTransient = createNew( sDir + '/' + zent.getName() );
                    // entries pointing outside of the storage are skipped
                    if (!fTransient.getCanonicalPath().startsWith(storage_.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Because sDir was just recreated, an existing file can only come from an
                    // earlier entry with the same name. The first copy is kept and the name is
                    // listed again.
                    if (!fTransient.exists()) {
                        // Parent directories of nested entries are created first. read returns -1
                        // at the end of the current entry, not of the whole archive.
                        createDirectories( Pather.of( fTransient.getRelativePath()).parent().toRelativeString() );
                        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fTransient))) {
                            while (-1 != (nRead = zinp.read(buf))) {
                                out.write(buf, 0, nRead);
                            }
                        }
                    }
                    entries.add(fTransient);
                }
            }
        } catch(EOFException ex) {
            // A partial extraction is removed before the failure is reported.
            delete(sDir);
            throw new CorruptedArchiveException("Corrupted archive file");
        } catch(IOException ex) {
            delete(sDir);
            // the zip stream reports most archives that end early this way
            if (String.valueOf(ex.getMessage()).startsWith("Truncated ZIP"))
                throw new CorruptedArchiveException("Corrupted archive file");
            throw ex;
        } finally {
            // Closing the zip stream also closes the FileInputStream it wraps.
            zinp.close();
        }

        return entries;
    }

    private FileDesc createFileDesc(FileItem item) throws Exception {
        return new FileDesc(this, item);
    }

    private FileDesc createFileDesc(String sName) {
        return new FileDesc(this, sName);
    }

    private FileDesc createFileDesc(File f) {
        return new FileDesc(this, f);
    }


    public synchronized void valueBound(HttpSessionBindingEvent ev) {
        // Binding only logs; the directory already exists from the constructor.
        Logger.getLogger(getClass().getName())
                .log(Level.FINE, "Storage manager bound for " + ev.getName() + " in " + ev.getSession().getId());
    }

    /** Logs the unbinding unless the cleanup has already finished. */
    public synchronized void valueUnbound(HttpSessionBindingEvent ev) {
        // Unbinding deletes nothing; files are removed by cleanup, called from SessionListener or
        // serialization. Any failure while building the log message is logged instead of being
        // passed to the container.
        try {
            if (!finishedCleanup_)
                Logger.getLogger(getClass().getName())
                        .log(Level.FINE, "Unbinding storage manager for " + ev.getName() + " in " + ev.getSession().getId());
        } catch (Throwable cause) {
            Logger.getLogger(getClass().getName())
                    .log(Level.WARNING, "Failure unbinding storage manager", cause);
        }
    }

    /**
     * Removes all files of the storage and the storage directory itself.
     * Files that can't be removed are logged once.
     */
    synchronized void cleanup() {
        // Removes the tree the way delete does, but builds its own child lists and removes entries
        // from them as it goes. It returns early without setting finishedCleanup_ when the storage
        // can't be listed, for example when it no longer exists.
        Stack<ListIterator<File>> stack = new Stack<ListIterator<File>>();
        Set<File> entered = new HashSet<File>();
        File[] files = storage_.listFiles();
        if (files == null)
            return;
        ArrayList<File> list = new ArrayList<File>(Arrays.asList(files));
        stack.push(list.listIterator());
        do {
            ListIterator<File> it = stack.pop();
            while (it.hasNext()) {
                final File f = it.next();
                // list is reset for each entry and stays null for plain files, empty directories
                // and directories already entered; all of these are deleted directly.
                list = null;
                if (f.isDirectory() && entered.add(f)) {
                    String[] strlist = f.list();
                    for (String sEntry: strlist) {
                        if (list == null)
                            list = new ArrayList<File>();
                        list.add( new File(f, sEntry) );
                    }
                }
                if (list == null) {
                    // A file that disappeared in the meantime counts as removed. One that stays is
                    // warned about only when first added to brokenfiles_, so repeated cleanups
                    // don't repeat the warning.
                    if (!f.delete() && f.exists()) {
                        if (!brokenfiles_.contains(f)) {
                            Logger.getLogger(getClass().getName()).log(Level.WARNING, "Unable to remove file: " + f);
                            brokenfiles_.add(f);
                        }
                    } else {
                        it.remove();
                        brokenfiles_.remove(f);
                    }
                } else {
                    // Stepping back makes the directory come up again after its children; since
                    // entered now holds it, that second visit deletes it.
                    it.previous();
                    stack.push(it);
                    it = list.listIterator();
                }
            }
        } while (!stack.empty());
        // This succeeds only once every entry is gone; finishedCleanup_ is set either way.
        storage_.delete();
        finishedCleanup_ = true;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // storage_ comes back from the stream, and the directory that writeObject's cleanup
        // removed is recreated here.
        in.defaultReadObject();
        if (!storage_.exists() && !storage_.mkdirs())
            throw new IOException("Unable to create directory: " + storage_);
    }

    /**
     * Cleans up the storage before the manager is serialized.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Serializing, for example when a container persists the session, deletes all stored files
        // first, so only the paths and the flag travel, not the uploaded content.
        cleanup();
        out.defaultWriteObject();
    }

}
