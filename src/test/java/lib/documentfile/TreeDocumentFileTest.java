/*
 * Drives TreeDocumentFile against FolderDocumentsProvider over a temporary folder and checks each
 * change on the disk itself. The first test covers listing, lookup, types and size, parent,
 * reopening a child by its uri, creating, renaming and deleting, and a document whose file
 * vanishes while it is held. The second test checks that failing provider calls come back as null
 * or false and that the cursor is closed.
 */
package lib.documentfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import provider.FolderDocumentsProvider;

@RunWith(RobolectricTestRunner.class)
public class TreeDocumentFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void providerTreeIsListedChangedAndDeleted() throws Exception {
        File folder = tmp.newFolder("docs");
        Files.write(new File(folder, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        new File(folder, "sub").mkdir();
        Uri tree = FolderDocumentsProvider.register("tree.documents", folder);

        DocumentFile root = DocumentFile.fromUri(context, tree, true);

        assertTrue(root instanceof TreeDocumentFile);
        assertEquals("docs", root.getName());
        assertEquals(DocumentsContract.Document.MIME_TYPE_DIR, root.getType());
        assertTrue(root.isDirectory());
        assertEquals(2, root.listFiles().length);
        DocumentFile a = root.findFile("a.txt");
        assertEquals("text/plain", a.getType());
        assertEquals(5, a.length());
        assertTrue(a.isFile());
        assertEquals(root, a.getParentFile());
        // Reopening the child by its own uri without the tree flag still gets its name from the
        // provider.
        assertEquals("a.txt", DocumentFile.fromUri(context, a.toUri(), false).getName());
        assertTrue(root.findFile("sub").isDirectory());

        // The name already ends in .txt, so no second extension is added, as the file check on
        // disk confirms.
        DocumentFile b = root.findFile("sub").createFile("text/plain", "b.txt");
        assertTrue(new File(folder, "sub/b.txt").isFile());
        assertEquals("b.txt", b.getName());
        assertTrue(root.createDirectory("new").isDirectory());
        assertTrue(new File(folder, "new").isDirectory());

        assertTrue(a.renameTo("c.txt"));
        assertTrue(new File(folder, "c.txt").isFile());
        // The provider deletes recursively, so sub goes even though it now holds b.txt.
        assertTrue(root.findFile("sub").delete());
        assertFalse(new File(folder, "sub").exists());

        // "new" is removed directly on disk; it is empty, so File.delete succeeds.
        assertTrue(new File(folder, "new").delete());
        DocumentFile gone = root.findFile("c.txt");
        new File(folder, "c.txt").delete();
        // Once the file is gone, the provider returns no row, so sync throws and exists reports
        // false.
        assertThrows(Exception.class, gone::sync);
        assertFalse(gone.exists());
    }

    @Test
    public void failingProviderCallsReturnNullOrFalse() throws Exception {
        File folder = tmp.newFolder("docs");
        new File(folder, "taken").mkdir();
        DocumentFile root = DocumentFile.fromUri(context,
                FolderDocumentsProvider.register("failing.documents", folder), true);
        DocumentFile taken = root.findFile("taken");

        // "taken" already exists, so the provider's mkdir fails and createDirectory returns null
        // instead of throwing.
        assertNull(root.createDirectory("taken"));
        assertTrue(taken.delete());
        // The folder is already gone, so a second delete fails and returns false.
        assertFalse(taken.delete());
        // Renaming a missing document fails the same way, returning false.
        assertFalse(taken.renameTo("other"));
        // After the delete the listing is empty, and the children cursor used for it must have
        // been closed.
        assertEquals(0, root.listFiles().length);
        assertTrue(FolderDocumentsProvider.lastCursor.isClosed());
    }
}
