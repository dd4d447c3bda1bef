/*
 * Exercises the file-backed DocumentFile on a temporary folder. It covers creating files and
 * folders, how a MIME type turns into a file extension and back, lookup, equality and hashing,
 * parent and uri, renaming and deleting, and how failed operations leave names and contents
 * unchanged.
 */
package lib.documentfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FileDocumentFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void localFolderIsListedChangedAndDeleted() throws Exception {
        File folder = tmp.newFolder("docs");
        DocumentFile root = DocumentFile.fromFile(folder);

        // "text/plain" with no extension in the name turns "notes" into notes.txt on disk, as the
        // next asserts check.
        DocumentFile notes = root.createFile("text/plain", "notes");
        DocumentFile sub = root.createDirectory("sub");
        sub.createFile("image/png", "picture");

        assertEquals("notes.txt", notes.getName());
        assertTrue(new File(folder, "notes.txt").isFile());
        assertEquals(2, root.listFiles().length);
        assertEquals(notes, root.findFile("notes.txt"));
        // findFile must return an object that is equal and hash-equal to the one from createFile,
        // so it can serve as a set key.
        assertTrue(new HashSet<>(Collections.singleton(notes)).contains(root.findFile("notes.txt")));
        assertNull(root.findFile("missing"));
        assertEquals("text/plain", notes.getType());
        assertEquals("*/*", sub.getType());
        assertEquals("image/png", sub.findFile("picture.png").getType());
        assertEquals(root, notes.getParentFile());
        assertEquals(Uri.fromFile(new File(folder, "notes.txt")), notes.toUri());

        // The type stays text/plain because MimeUtils lowercases the extension; the listing filter
        // checks that the name on disk keeps its upper case.
        assertTrue(notes.renameTo("renamed.TXT"));
        assertEquals("text/plain", notes.getType());
        assertArrayEquals(new String[]{"renamed.TXT"}, folder.list((dir, name) -> name.endsWith("TXT")));

        // sub still holds picture.png, so delete must also remove a non-empty directory.
        assertTrue(sub.delete());
        assertFalse(sub.exists());
        assertEquals(1, root.listFiles().length);
    }

    @Test
    public void unknownOrMissingExtensionGivesOctetStreamAndNoExtensionIsAdded() throws Exception {
        DocumentFile root = DocumentFile.fromFile(tmp.newFolder());

        // An unknown type adds no extension, so the name stays "data" and the type falls back to
        // octet-stream.
        DocumentFile file = root.createFile("application/x-unknown-kind", "data");

        assertEquals("data", file.getName());
        assertEquals("application/octet-stream", file.getType());
        // A null type and a name that ends in a dot, with nothing after it to map, also give the
        // fallback type.
        assertEquals("application/octet-stream", root.createFile(null, "trailing.").getType());
    }

    @Test
    public void failedRenameAndCreateLeaveThingsAsTheyWere() throws Exception {
        File folder = tmp.newFolder();
        DocumentFile root = DocumentFile.fromFile(folder);
        DocumentFile file = root.createFile(null, "a");

        // Renaming into a missing subfolder fails, and the document must keep its old name.
        assertFalse(file.renameTo("missing/b"));
        assertEquals("a", file.getName());
        // A plain file can hold no children: createDirectory gives null, and listFiles gives an
        // empty array rather than null.
        assertNull(file.createDirectory("child"));
        assertEquals(0, file.listFiles().length);
    }
}
