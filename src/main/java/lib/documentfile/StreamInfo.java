package lib.documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.URI;

import lib.mime.MimeUtils;

/**
 * StreamInfo contains basic information of a content or file stream including
 * name, size and mime type.
 */
public class StreamInfo {

    /**content resolver used for content uris*/
    private ContentResolver resolver;
    public File file;
    public Uri uri;

    public SourceType type;
    public String name, mimeType;
    public long size;

    /**
     * Fails whenever loadInfo finds nothing usable, so a constructed instance always carries a
     * name and a type.
     */
    public StreamInfo(Context context, Uri uri) throws FileNotFoundException, StreamCorruptedException, DirectoryException {

        if(!loadInfo(context, uri)){
            throw new StreamCorruptedException("Content was not able to route a stream. Empty result is returned");
        }
    }

    /**
     * @param context this is the application's components
     * @param uri  a content or file URI
     * @return an object representing the content contained in URI
     * @throws FileNotFoundException unable to negotiate an active connection between uri & content resolver
     * @throws StreamCorruptedException stream does not contain required information to get access to the content
     * @throws DirectoryException the uri points to a directory
     */
    public static StreamInfo create(Context context, Uri uri) throws FileNotFoundException, StreamCorruptedException, DirectoryException {
        return new StreamInfo(context, uri);
    }

    /**
     * Attempts to load name, size and mime type of the data in the uri.
     * @param context current's application context
     * @param source a content or file uri
     * @return true when information is successfully handled
     */
    private boolean loadInfo(Context context, Uri source) throws DirectoryException, FileNotFoundException {

        //try and get a proper file name...
        Cursor cursor;

        String sourceStr = source.toString();

        // The uri is stored before any check, so it is set even on the paths that return false.
        uri = source;

        //if the source is provided from content, query the resolver
        if (sourceStr.startsWith(ContentResolver.SCHEME_CONTENT)) {

            //get current application's resolver reference
            resolver = context.getContentResolver();

            //query a basic set of characteristics about the file
            if (null != (cursor = resolver.query(source, null, null, null, null))) {

                // Only the first row is read.
                if (cursor.moveToFirst()) { //place the pointer at the first row

                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

                    // Both the name and the size columns are required, and a row missing either
                    // one makes the load fail.
                    if (nameIndex != -1 && sizeIndex != -1) {

                        //title of the content
                        name = cursor.getString(nameIndex);
                        //size of the content
                        size = cursor.getLong(sizeIndex);
                        //mime type of the content
                        mimeType = resolver.getType(source);

                        type = SourceType.Stream;

                        cursor.close();
                        return true;
                    }
                }
                cursor.close();
            }
        }
        else if(sourceStr.startsWith(ContentResolver.SCHEME_FILE)){

            // URI.create throws on characters that are not legal in a URI, and that exception is
            // not caught here.
            File file = new File(URI.create(sourceStr));

            // An unreadable file falls through to false, which becomes StreamCorruptedException.
            if(file.canRead()){

                // The directory check comes only after canRead, so an unreadable directory reports
                // corruption and not DirectoryException.
                if(file.isDirectory())
                    throw new DirectoryException();

                name = file.getName();
                size = file.length();
                mimeType = MimeUtils.getMimeType(file.getName());

                type = SourceType.File;

                this.file = file;

                return true;
            }
        }

        return false;
    }

    public OutputStream openOutputStream() throws FileNotFoundException {
        // Both paths append, "wa" for content and the append flag for files, so existing data is
        // never truncated here.
        return null == file ? getResolver().openOutputStream(uri,"wa") : new FileOutputStream(file, true);
    }

    public ContentResolver getResolver(){
        return resolver;
    }

    public InputStream openInputStream() throws FileNotFoundException {
        return null == file ? getResolver().openInputStream(uri) :  new FileInputStream(file);
    }

    public static class DirectoryException extends Exception {

    }

    public enum SourceType{
        Stream, File
    }
}
