/*
 * Presents a single stream, whose name, size and MIME type were read once into a StreamInfo, as a
 * document with no parent and no children. Every change operation is refused with null or false,
 * while existence and both access checks always report true.
 */
package lib.documentfile;

import android.net.Uri;

/**
 * Read-only {@link DocumentFile} described by a {@link StreamInfo}.
 */
public class ReadOnlyDocumentFile extends DocumentFile {

    private StreamInfo info;

    public ReadOnlyDocumentFile(StreamInfo info, Uri uri) {
        super(null, uri);
        this.info = info;
    }

    @Override
    public String getName() {
        return info.name;
    }

    @Override
    public String getType() {
        return info.mimeType;
    }

    @Override
    public Uri toUri() {
        return info.uri;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public long lastModified() {
        // StreamInfo keeps no modification time, so 0 is reported.
        return 0L;
    }

    @Override
    public long length() {
        // Size as read when the StreamInfo was built. It is never refreshed, since sync does
        // nothing.
        return info.size;
    }

    public StreamInfo getInfo() {
        return info;
    }

    @Override
    public DocumentFile[] listFiles() {
        return new DocumentFile[0];
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        return null;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public void sync(){

    }

    @Override
    public boolean renameTo(String displayName) {
        return false;
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
        return null;
    }

    @Override
    public boolean exists() {
        return true;
    }

}
