/*
 * Wraps a file path together with a FileType that is set from the name's extension when the object
 * is built, so the type reflects the name and not the content. guessTypeFromStream is a separate
 * check that reports ZipFile when a zip reader finds a first entry in a stream.
 */
package COM.elrolix.web.upload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

/**
 * A file with a type guessed from its name.
 */
public class FileEx extends File {

    private static final long serialVersionUID = -5602856296516009930L;
    
    public static enum FileType {
        Workspace, CustomFormat, CustomTransformer, ZipFile, GeoDatabaseFolder, Unknown
    }
    
    private FileType type_;

    public FileEx(String sName) {
        super(sName);
        // The type is computed once here and is not updated if the file's content turns out to be
        // something else.
        type_ = guessTypeFromName(sName);
    }
    
    public FileEx(File fParent, String sName) {
        super(fParent, sName);
        type_ = guessTypeFromName(sName);
    }

    public FileType getType() {
        return type_;
    }

    public static FileType guessTypeFromStream(InputStream in) {
        try {
            ZipArchiveInputStream zinp = new ZipArchiveInputStream(in);
            // Any readable first entry counts as a zip, and closing the zip reader also closes the
            // stream that was passed in.
            boolean bZip = zinp.getNextEntry() != null;
            zinp.close();
            return bZip ? FileType.ZipFile : FileType.Unknown;
        } catch(IOException e) {
            return FileType.Unknown;
        }
    }

    public static FileType guessTypeFromName(String sName) {
        // The name is lowercased first, so DATA.ZIP also maps to ZipFile.
        sName = sName.toLowerCase();
        if (sName.endsWith(".zip"))
            return FileType.ZipFile;
        else if (sName.endsWith(".fmw"))
            return FileType.Workspace;
        else if (sName.endsWith(".fds"))
            return FileType.CustomFormat;
        else if (sName.endsWith(".fmx"))
            return FileType.CustomTransformer;
        else if (sName.endsWith(".gdb"))
            return FileType.GeoDatabaseFolder;
        else
            return FileType.Unknown;
    }

    public long getSize() {
        return super.length();
    }

}
