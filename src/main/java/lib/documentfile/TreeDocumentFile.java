/*
 * Wraps one document of a documents provider, addressed by a document uri, and caches its id,
 * name, size, type and modification time from one cursor row. The uri constructor queries the
 * provider through sync and throws when no usable row comes back, which lets DocumentFile.fromUri
 * fall back to a stream. The cursor constructor fills a child from a row of the listFiles query.
 * Cached values change only when sync runs again, while create, delete and rename go straight to
 * DocumentsContract through the context's content resolver.
 */
package lib.documentfile;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;

/**
 * {@link DocumentsContract} backed {@link DocumentFile}.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TreeDocumentFile extends DocumentFile {
    private Context context;
    private Uri documentUri;

    private boolean exists;
    /**
     * Needed by the cursor constructor to build the child's uri; set together with the other
     * cached fields.
     */
    private String documentId;

    private String mimeType;
    private String displayName;

    private long size, lastModified;

    /**
     * documentUri is what gets queried and operated on, while uri is only kept as the value of
     * getUri. fromUri passes the converted document uri and the original tree uri here.
     */
    public TreeDocumentFile(DocumentFile parent, Context context, Uri documentUri, Uri uri) throws Exception{
        super(parent, uri);

        this.context = context;
        this.documentUri = documentUri;

        //test the source
        sync();
    }

    /**
     * Reads the row the cursor is on without moving or closing it. parent must be non-null,
     * because its uri is the base for the child's uri. If the row lacks a required column,
     * documentUri stays null, so toUri and getUri give null and equals never matches this
     * document.
     */
    public TreeDocumentFile(DocumentFile parent, Context context, Cursor cursor){
        super(parent, null);

        this.context = context;

        //do not follow with operation when cursor failed to load correctly
        if(loadFromCursor(cursor)){
            //generate a new uri to dynamic call
            this.documentUri = DocumentsContract.buildDocumentUriUsingTree(parent.toUri(), documentId);
        }

        setUri(documentUri);
    }

    @Override
    public boolean canWrite() {
        // Checks uri permission grants held by the caller or this app, not the document's own
        // provider flags.
        return context.checkCallingOrSelfUriPermission(documentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean canRead() {
        return context.checkCallingOrSelfUriPermission(documentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        try {
            Uri result = DocumentsContract.createDocument(context.getContentResolver(), documentUri, mimeType, displayName);
            if (result != null) {
                // The constructor runs sync, so a returned uri that cannot then be queried ends in
                // the catch below and gives null.
                return new TreeDocumentFile(this, context, result, result);//the constructor loads the info
            }
        }catch (Exception e){ /*suppress block*/ e.printStackTrace();}
        return null;
    }

    @Override
    public boolean delete() {
        try {
            // A missing document gives false instead of an exception.
            return DocumentsContract.deleteDocument(context.getContentResolver(), documentUri);
        }catch (FileNotFoundException e){e.printStackTrace();}
        return false;
    }

    @Override
    public boolean exists() {
        // Reflects the last load; call sync to refresh it.
        return exists;
    }

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public String getType() {
        return mimeType;
    }

    @Override
    public Uri toUri() {
        return documentUri;
    }

    @Override
    public boolean isDirectory() {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
    }

    @Override
    public boolean isFile() {
        // True for every type other than the directory type, including a null type from a row that
        // never loaded.
        return !DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType) || TextUtils.isEmpty(mimeType);
    }

    @Override
    public long lastModified() {
        return lastModified;
    }

    @Override
    public long length() {
        return size;
    }

    @Override
    public DocumentFile[] listFiles() {
        Cursor c = null;
        try {
            // Children are listed through the tree using this document's own id. Any failure in
            // building the uri or querying is swallowed and yields the empty array below.
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(documentUri, DocumentsContract.getDocumentId(documentUri));
            c = context.getContentResolver().query(childrenUri, null, null, null, null, null);

            if (null != c && c.moveToFirst()) {
                // The array is sized from the row count and filled by cursor position, e.g. three
                // rows fill slots 0, 1 and 2. A null or empty cursor skips this and returns an
                // empty array.
                DocumentFile[] result = new DocumentFile[c.getCount()];

                do {
                    result[c.getPosition()] = new TreeDocumentFile(this, context, c);
                } while (c.moveToNext());

                return result;
            }
        }catch (Exception ignored){}
        finally { closeQuietly(c); }

        return new DocumentFile[0];
    }

    @Override
    public boolean renameTo(String displayName) {
        try{
            // The stored uri, name and other fields are not updated after a rename; call sync or
            // list again to see the change.
            return null != DocumentsContract.renameDocument(context.getContentResolver(), documentUri, displayName);

        }catch (FileNotFoundException e){ e.printStackTrace(); }
        return false;
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
        return createFile(DocumentsContract.Document.MIME_TYPE_DIR, displayName);
    }

    @Override
    public void sync() throws Exception {

        //declare the data variable
        Cursor cursor = null;

        //reset & initialize exists variable
        exists = false;

        //retrieve a valid content resolver from context
        ContentResolver resolver = context.getContentResolver();

        //indicate a status
        boolean isSuccess = false;

        // exists was cleared first, so any failure below leaves it false. The other cached fields
        // keep their previous values.
        try {
            //perform a query on current document to extract information from database
            cursor = resolver.query(documentUri, null, null, null, null);

            //check if there is a matching record
            isSuccess = cursor != null && cursor.moveToFirst() && loadFromCursor(cursor);

        }catch (Exception e){

            // Query errors are logged and rethrown unchanged; the finally block still closes the
            // cursor.
            Log.w(TAG, "Failed query: " + e);

            //bubble the exception
            throw e;
        }
        finally {

            //clean the input stream
            closeQuietly(cursor);
        }

        // A null cursor, an empty result or a row missing a column all end here with a plain
        // Exception, which the uri constructor passes on to its caller.
        if(!isSuccess){
            //throw an error to indicate unsuccessful sync
            throw new Exception("Failed to sync()");
        }

    }

    protected boolean loadFromCursor(Cursor c){
        if(c == null) return false;

        int index_documentId = c.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
        int index_displayName = c.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        int index_size = c.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE);
        int index_mimeType = c.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE);
        int index_flags = c.getColumnIndex(DocumentsContract.Document.COLUMN_FLAGS);
        int index_lastModified = c.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);

        // All six columns must be present. If any is missing nothing is assigned and false is
        // returned, leaving earlier values intact.
        if (index_documentId != -1
                && index_displayName != -1
                && index_size != -1
                && index_mimeType != -1
                && index_flags != -1
                && index_lastModified != -1){

            this.documentId = c.getString(index_documentId);
            this.displayName = c.getString(index_displayName);
            this.lastModified = c.getLong(index_lastModified);
            this.size = c.getLong(index_size);
            this.mimeType = c.getString(index_mimeType);

            //flags are read but not used
            c.getLong(index_flags);

            //document exists
            exists = true;
        }
        else return false;

        return true;
    }

}
