/*
 * Adapts a java.io.File path to the DocumentFile API, so callers can treat local files like
 * provider documents. Each query reads the filesystem live through the wrapped File, so nothing is
 * cached and sync has nothing to do. Children, created files and found files are new wrappers
 * whose parent is this object. getParentFile builds a fresh parentless wrapper from the path.
 */
package lib.documentfile;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import lib.mime.MimeUtils;

/**
 * Local {@link File} backed {@link DocumentFile}.
 */
public class FileDocumentFile extends DocumentFile {
    /**
     * Not final because renameTo swaps it for the renamed path. The uri passed to the superclass
     * is not changed then, so getUri keeps the old path while toUri follows this field.
     */
    private File mFile;

    public FileDocumentFile(DocumentFile parent, File file) {
        super(parent, Uri.fromFile(file));
        mFile = file;
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        // Tack on extension when valid MIME type provided
        final String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension != null) {
            displayName += "." + extension;
        }
        File target = new File(mFile, displayName);
        try {
            // createNewFile returns false rather than throwing when the file already exists, so an
            // existing file is wrapped and returned too; only an IOException gives null.
            target.createNewFile();
            return new FileDocumentFile(this, target);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean canWrite() {
        return mFile.canWrite();
    }

    @Override
    public boolean delete() {
        // The result of clearing children is ignored. A directory that still has entries fails to
        // delete, so the return value covers only this path itself.
        deleteContents(mFile);
        return mFile.delete();
    }

    @Override
    public boolean exists() {
        return mFile.exists();
    }

    @Override
    public String getName() {
        return mFile.getName();
    }

    @Override
    public DocumentFile getParentFile() {
        // Ignores the parent given at construction and derives one from the path. The filesystem
        // root counts as no parent, so "/a.txt" gives null while "/sdcard/a.txt" gives a wrapper
        // for "/sdcard".
        final File parent = mFile.getParentFile();
        return (parent != null && !File.separator.equals(parent.getAbsolutePath())) ? new FileDocumentFile(null, parent) : null;
    }

    @Override
    public String getType() {
        if (mFile.isDirectory()) {
            // Directories get the wildcard type; files are typed by their name alone via
            // MimeUtils.
            return "*/*";
        } else {
            return getTypeForName(mFile.getName());
        }
    }

    @Override
    public Uri toUri() {
        return Uri.fromFile(mFile);
    }

    @Override
    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    @Override
    public boolean isFile() {
        return mFile.isFile();
    }

    @Override
    public long lastModified() {
        return mFile.lastModified();
    }

    @Override
    public long length() {
        return mFile.length();
    }

    @Override
    public DocumentFile[] listFiles() {
        final ArrayList<DocumentFile> result = new ArrayList<>();
        // File.listFiles returns null when this is not a directory or cannot be read, which
        // becomes an empty array here.
        final File[] files = mFile.listFiles();
        if (files != null) {
            for (File file : files) {
                result.add(new FileDocumentFile(this, file));
            }
        }
        return result.toArray(new DocumentFile[result.size()]);
    }

    public File getFile(){
        return mFile;
    }

    private static String getTypeForName(String name) {
        return MimeUtils.getMimeType(name);
    }

    @Override
    public DocumentFile findFile(String displayName) {
        // Checks the path directly instead of listing every child as the base class does.
        File target = new File(mFile, displayName);
        if (target.exists()) {
            return new FileDocumentFile(this, target);
        }
        return null;
    }

    @Override
    public void sync(){}

    @Override
    public boolean renameTo(String displayName) {
        File target = new File(mFile.getParentFile(), displayName);
        if (mFile.renameTo(target)) {
            mFile = target;
            return true;
        } else {
            return false;
        }
    }

    private static boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        boolean success = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children of a subdirectory are removed first, since a non-empty directory
                    // cannot be deleted.
                    success &= deleteContents(file);
                }
                if (!file.delete()) {
                    Log.w(TAG, "Failed to delete " + file);
                    success = false;
                }
            }
        }
        return success;
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
        File target = new File(mFile, displayName);
        // An existing directory is reused. mkdir creates only one level, so a missing intermediate
        // directory gives null.
        if (target.isDirectory() || target.mkdir()) {
            return new FileDocumentFile(this, target);
        } else {
            return null;
        }
    }

    @Override
    public boolean canRead() {
        return mFile.canRead();
    }
}
