/*
 * Tests how FileEx guesses a file's type, either from its name extension, with letter case
 * ignored, or from a stream's bytes, where only a real zip archive yields ZipFile.
 */
package COM.elrolix.web.upload;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class FileExTest {
	@Test
	public void guessesTypes() throws Exception {
		// The upper-case .FMW extension is still recognised as a Workspace.
		assertEquals(FileEx.FileType.Workspace, new FileEx("/tmp/A.FMW").getType());
		assertEquals(FileEx.FileType.CustomTransformer, FileEx.guessTypeFromName("t.fmx"));
		assertEquals(FileEx.FileType.Unknown, FileEx.guessTypeFromName("t.txt"));
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(buf)) {
			zip.putNextEntry(new ZipEntry("a.txt"));
			zip.write(1);
		}
		// A complete archive written by ZipOutputStream is recognised as ZipFile.
		assertEquals(FileEx.FileType.ZipFile, FileEx.guessTypeFromStream(new ByteArrayInputStream(buf.toByteArray())));
		assertEquals(FileEx.FileType.Unknown, FileEx.guessTypeFromStream(new ByteArrayInputStream("plain text, not a zip archive".getBytes())));
		// Text that is not a zip gives Unknown, whether long or short.
		assertEquals(FileEx.FileType.Unknown, FileEx.guessTypeFromStream(new ByteArrayInputStream("plain notes\n".getBytes())));
	}
}
