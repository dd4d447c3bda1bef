package provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.ParcelableException;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import lib.mime.MimeUtils;

/**
 * Stand-in for the system's storage provider, for the tests and the example under Robolectric: a
 * plain ContentProvider that serves one local folder through the DocumentsContract protocol, with
 * only what the library calls (document and children queries, getType, openFile, and the create,
 * rename and delete calls). Robolectric cannot query a real DocumentsProvider subclass. Document
 * ids are "root" for the folder and "root/" followed by the relative path for what is inside it.
 */
public class FolderDocumentsProvider extends ContentProvider {
    public static final String ROOT_ID = "root";

    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_FLAGS, Document.COLUMN_LAST_MODIFIED};

    private File folder;

    /** The cursor that the last query handed out, for the tests to see that it was closed. */
    public static Cursor lastCursor;

    /**
     * Registers a provider that serves the folder under the authority.
     *
     * @return the tree uri of the folder
     */
    public static Uri register(String authority, File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info).get().folder = folder;
        return DocumentsContract.buildTreeDocumentUri(authority, ROOT_ID);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private File fileFor(Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);
        return ROOT_ID.equals(id) ? folder : new File(folder, id.substring(ROOT_ID.length() + 1));
    }

    private String idFor(File file) {
        return file.equals(folder) ? ROOT_ID
                : ROOT_ID + file.getAbsolutePath().substring(folder.getAbsolutePath().length());
    }

    /** The uri of a document beside or inside the one given, under the same tree if it has one. */
    private Uri uriFor(Uri near, File file) {
        String id = idFor(file);
        return DocumentsContract.isTreeUri(near)
                ? DocumentsContract.buildDocumentUriUsingTree(near, id)
                : DocumentsContract.buildDocumentUri(near.getAuthority(), id);
    }

    private void addRow(MatrixCursor cursor, File file) {
        // Flags are always 0, where a system provider sets FLAG_SUPPORTS_* bits; the calls below
        // work regardless.
        cursor.addRow(new Object[]{idFor(file), file.getName(),
                file.isDirectory() ? 0 : file.length(), typeOf(file), 0, file.lastModified()});
    }

    private static String typeOf(File file) {
        return file.isDirectory() ? Document.MIME_TYPE_DIR : MimeUtils.getMimeType(file.getName());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Projection, selection and sort order are ignored; every row holds all COLUMNS.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        File file = fileFor(uri);
        if ("children".equals(uri.getLastPathSegment())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addRow(cursor, child);
                }
            }
        } else if (file.exists()) {
            addRow(cursor, file);
        }
        return lastCursor = cursor;
    }

    @Override
    public String getType(Uri uri) {
        File file = fileFor(uri);
        return file.exists() ? typeOf(file) : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Answers DocumentsContract's create, rename and delete calls. A failure reaches the caller as
     * a FileNotFoundException, as it does from the system's provider.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri", Uri.class);
        File file = fileFor(uri);
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        File target = null;
        boolean done;
        switch (method) {
            case "android:createDocument":
                // The exact name is used and a taken one fails, where the system's file provider
                // picks a unique name.
                target = new File(file, name);
                try {
                    done = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                            ? target.mkdir() : target.createNewFile();
                } catch (IOException e) {
                    done = false;
                }
                break;
            case "android:renameDocument":
                target = new File(file.getParentFile(), name);
                done = file.renameTo(target);
                break;
            case "android:deleteDocument":
                done = deleteAll(file);
                break;
            default:
                throw new UnsupportedOperationException(method);
        }
        if (!done) {
            throw new ParcelableException(new FileNotFoundException(method + " failed for " + uri));
        }
        Bundle out = new Bundle();
        if (target != null) {
            out.putParcelable("uri", uriFor(uri, target));
        }
        return out;
    }

    private static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        return file.delete();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
