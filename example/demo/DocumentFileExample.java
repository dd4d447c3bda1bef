/*
 * Runs the library on one local folder in two ways, as a plain File and as a document tree served
 * by FolderDocumentsProvider, and prints the listing of each. It then reads the first bytes of the
 * first file in the tree through StreamInfo, creates a file and a folder through each view, and
 * shows the error for a content uri that no provider answers. Both views point at the same folder,
 * so the listing after creating shows entries made through either view.
 */
package demo;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import lib.documentfile.DocumentFile;
import lib.documentfile.StreamInfo;
import provider.FolderDocumentsProvider;

/**
 * Uses the library on the folder given as -Dfolder=PATH, as an app would. Robolectric is the host:
 * it gives the Context, and the stand-in documents provider serves the folder as a tree.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentFileExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without -Dfolder the working directory is used; making it absolute gives fromFile and
        // the provider the same path to work on.
        File folder = new File(System.getProperty("folder", ".")).getAbsoluteFile();
        Uri tree = FolderDocumentsProvider.register("example.documents", folder);

        DocumentFile local = DocumentFile.fromFile(folder);
        DocumentFile root = DocumentFile.fromUri(context, tree, true);
        print("fromFile " + local.toUri(), local);
        print("fromUri " + tree, root);

        for (DocumentFile entry : root.listFiles()) {
            if (entry.isFile()) {
                StreamInfo info = StreamInfo.create(context, entry.toUri());
                byte[] head = new byte[16];
                int read;
                try (InputStream in = info.openInputStream()) {
                    // read returns -1 for an empty file; clamping it to 0 keeps the String
                    // constructor below from getting a negative length.
                    read = Math.max(0, in.read(head));
                }
                System.out.printf("stream %s: %s, %s, %d bytes, starts with \"%s\"%n", info.uri,
                        info.name, info.mimeType, info.size, new String(head, 0, read));
                // Only the first file found in the tree is shown.
                break;
            }
        }

        // As FileDocumentFileTest shows, a name without an extension gets one from the type, so
        // this makes made-through-file.txt.
        local.createFile("text/plain", "made-through-file");
        local.createDirectory("dir-made-through-file");
        root.createFile("text/plain", "made-through-tree.txt");
        root.createDirectory("dir-made-through-tree");
        // Both views share the folder, so this listing shows all four new entries, including the
        // two made through the tree.
        print("after creating, fromFile", local);

        try {
            // No provider is registered under this authority, so fromUri throws
            // FileNotFoundException.
            DocumentFile.fromUri(context, Uri.parse("content://nobody.documents/document/x"), false);
        } catch (FileNotFoundException e) {
            System.out.println("a uri that nothing serves: " + e);
        }
    }

    private static void print(String title, DocumentFile folder) {
        System.out.println(title + ": " + folder.getName() + " (" + folder.getType() + ")");
        for (DocumentFile entry : folder.listFiles()) {
            System.out.printf("  %-28s %-26s %8d%n", entry.getName(), entry.getType(), entry.length());
        }
    }
}
