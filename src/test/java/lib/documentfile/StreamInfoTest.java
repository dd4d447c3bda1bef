/*
 * Checks StreamInfo and DocumentFile.fromUri for two sources. File uris become a
 * ReadOnlyDocumentFile with a File source, while document uris served by FolderDocumentsProvider
 * take their name, size and type from the provider and have a Stream source. Each case writes
 * through openOutputStream and reads back through openInputStream, so the expected text shows that
 * writes append. The remaining cases check which uris are refused: a folder, a missing file and an
 * authority no provider serves.
 */
package lib.documentfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import provider.FolderDocumentsProvider;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileUriGivesReadOnlyDocumentThatAppends() throws Exception {
        File file = tmp.newFile("Photo.JPG");
        // Three bytes, so length is 3 and appending "de" reads back as "abcde".
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));

        DocumentFile document = DocumentFile.fromUri(context, Uri.fromFile(file), false);

        assertTrue(document instanceof ReadOnlyDocumentFile);
        assertEquals("Photo.JPG", document.getName());
        assertEquals(3, document.length());
        // The upper-case .JPG still maps to image/jpeg because MimeUtils lowercases the extension.
        assertEquals("image/jpeg", document.getType());
        StreamInfo info = ((ReadOnlyDocumentFile) document).getInfo();
        assertEquals(StreamInfo.SourceType.File, info.type);
        assertEquals("abcde", appendAndRead(info, "de"));
    }

    @Test
    public void folderOrMissingFileIsRefused() throws Exception {
        Uri folder = Uri.fromFile(tmp.newFolder());
        Uri missing = Uri.fromFile(new File(tmp.getRoot(), "missing.txt"));

        // StreamInfo.create throws DirectoryException for a folder, while fromUri throws
        // FileNotFoundException for both the folder and the missing file.
        assertThrows(StreamInfo.DirectoryException.class, () -> StreamInfo.create(context, folder));
        assertThrows(FileNotFoundException.class, () -> DocumentFile.fromUri(context, folder, false));
        assertThrows(FileNotFoundException.class, () -> DocumentFile.fromUri(context, missing, false));
    }

    @Test
    public void documentUriGivesProviderNameSizeAndTypeAndAppends() throws Exception {
        File folder = tmp.newFolder("docs");
        Files.write(new File(folder, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Uri tree = FolderDocumentsProvider.register("stream.documents", folder);
        // The child is found through the tree, so its uri carries the provider's document id for
        // a.txt.
        Uri document = DocumentFile.fromUri(context, tree, true).findFile("a.txt").toUri();

        StreamInfo info = StreamInfo.create(context, document);

        // The provider keeps the last cursor it handed out; create must close it after reading the
        // metadata.
        assertTrue(FolderDocumentsProvider.lastCursor.isClosed());
        assertEquals("a.txt", info.name);
        // 5 is the byte length of "hello", taken from the provider's size column and not from the
        // disk directly.
        assertEquals(5, info.size);
        assertEquals("text/plain", info.mimeType);
        assertEquals(StreamInfo.SourceType.Stream, info.type);
        assertEquals("hello world", appendAndRead(info, " world"));
        // A plain document uri, opened without the tree flag, still yields a TreeDocumentFile.
        assertTrue(DocumentFile.fromUri(context, document, false) instanceof TreeDocumentFile);
    }

    @Test
    public void contentUriThatNothingServesIsRefused() {
        Uri uri = Uri.parse("content://nobody.documents/document/x");

        assertThrows(FileNotFoundException.class, () -> DocumentFile.fromUri(context, uri, false));
    }

    /**
     * The output stream is closed before reading, so the written bytes are in place; the whole
     * content is then read back as UTF-8.
     */
    private static String appendAndRead(StreamInfo info, String text) throws Exception {
        try (OutputStream out = info.openOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = info.openInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
