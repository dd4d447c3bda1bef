package lib.documentfile;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * Representation of a document backed by a local file, a documents provider or a content stream.
 */
public abstract class DocumentFile {
    private final DocumentFile parent;
    public static final String TAG = "a";

    /**
     * The parent is fixed for the life of the object, while the uri can be replaced later through
     * setUri.
     */
    public DocumentFile(DocumentFile parent, Uri uri) {
        this.parent = parent;
        setUri(uri);
    }

    /**
     * Create a {@link DocumentFile} representing the filesystem rooted at the
     * given {@link File}.
     */
    public static DocumentFile fromFile(File file) {
        return new FileDocumentFile(null, file);
    }

    /**
     * Create a {@link DocumentFile} representing the document at the given
     * {@link Uri}. On Lollipop and higher a documents-provider backed document is tried first;
     * otherwise, or if that fails, a read-only document described by a {@link StreamInfo} is returned.
     *
     * @param isSingle true to convert the given tree uri into a document uri first
     * @throws FileNotFoundException if no document could be created for the uri
     */
    public static DocumentFile fromUri(final Context context, Uri treeUri, boolean isSingle) throws FileNotFoundException {

        //uri is provided
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {

                // Without isSingle the uri is used as it is, so it must already name a document
                // and not just a tree.
                Uri query = treeUri;
                if(isSingle){
                    //convert the uri into api conform uri
                    query = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
                }

                // The constructor queries the provider at once and throws if it finds no matching
                // row, which drops through to the stream fallback below.
                return new TreeDocumentFile(null, context, query, treeUri);

            } catch (Exception e) {
                //suppress block: the uri does not point to new api object
            }
        }

        // Reached below Lollipop, and also when the documents provider could not handle the uri.
        try {
            // StreamInfo throws for a directory, for an unreadable file and for a content row
            // without name and size, and each of these ends in FileNotFoundException.
            return new ReadOnlyDocumentFile(new StreamInfo(context, treeUri), treeUri);

        } catch (Exception e) {
            //neither the documents provider nor the stream info could handle the uri
            throw new FileNotFoundException("Failed to create right connection for " + treeUri.toString());
        }
    }

    /**
     * Converts a tree uri into the uri of the document at the root of the tree.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected static Uri buildDocumentUri(Uri treeUri) {
        // Gives the document at the root of the tree; any document path inside the uri is ignored.
        return DocumentsContract.buildDocumentUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri));
    }

    /**
     * Create a new file or directory within this document, using the display name for new document.
     *
     * @param mimeType    The MIME type of the new document.
     * @param displayName The desired display name for the new document.
     * @return The new document, or {@code NULL} if it could not be created.
     */
    public abstract DocumentFile createFile(String mimeType, String displayName);


    /**
     * Reloads the information of this document.
     *
     * @throws Exception if the information could not be loaded
     */
    public abstract void sync() throws Exception;

    /**
     * Change the display name of an existing document.
     *
     * @return true if the document was renamed.
     */
    public abstract boolean renameTo(String displayName);

    /**
     * @param displayName The name of the new directory.
     * @return a new document indicating the specifications of the new directory.
     */
    public abstract DocumentFile createDirectory(String displayName);

    /**
     * @return an Uri describing the file.
     */
    public abstract Uri toUri();

    /**
     * @return true if is a document and it can be read from
     */
    public abstract boolean canRead();

    /**
     * @return true if is a document and it can be written to
     */
    public abstract boolean canWrite();

    /**
     * Delete this document. If it is a directory its children may be deleted too.
     *
     * @return true if the delete operation succeeded.
     */
    public abstract boolean delete();

    /**
     * @return true if document exists, false otherwise.
     */
    public abstract boolean exists();

    /**
     * @return The MIME type of the document.
     */
    public abstract String getType();

    /**
     * @return true if this document is a directory
     */
    public abstract boolean isDirectory();

    /**
     * @return true if this document is a file.
     */
    public abstract boolean isFile();

    /**
     * @return The last modification time in milliseconds.
     */
    public abstract long lastModified();

    /**
     * @return The size of the document.
     */
    public abstract long length();

    /**
     * @return The display name.
     */
    public abstract String getName();

    /**
     * @return The parent file, or {@code NULL} if there is none.
     */
    public DocumentFile getParentFile() {
        return this.parent;
    }

    /**
     * @return the child documents of this document.
     */
    public abstract DocumentFile[] listFiles();

    /**
     * @param displayName The display name of the child document to find.
     * @return The child document with the given name or {@code NULL} if there is none.
     */
    public DocumentFile findFile(String displayName) {
        // Linear search over a fresh listing, so each call costs one full listing of the children.
        for (DocumentFile documentFile : listFiles()) {
            // Called on the argument, so a null name throws, while a child with a null name simply
            // does not match.
            if (displayName.equals(documentFile.getName()))
                return documentFile;
        }

        return null;
    }

    /**
     * @return true if this document has the same uri as the one passed in as the {@code o} parameter.
     */
    @Override
    public boolean equals(Object o) {
        // Two documents with null uris are never equal, not even the same object.
        return (o instanceof DocumentFile) && toUri() != null && toUri().equals(((DocumentFile) o).toUri());
    }

    @Override
    public int hashCode() {
        return toUri() != null ? toUri().hashCode() : super.hashCode();
    }

    /**
     * @return the Uri this document was created with
     */
    public Uri getUri() {
        return uri;
    }

    private Uri uri;

    /**
     * Subclasses call this after construction once the real uri is known.
     */
    protected void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * close silently all i/o activities after their usage
     */
    protected static void closeQuietly(Closeable closable){
        // Runtime exceptions still propagate, and only checked exceptions from close are
        // swallowed.
        if (closable != null) {
            try {
                closable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
}
