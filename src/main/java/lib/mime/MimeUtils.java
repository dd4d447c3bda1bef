package lib.mime;

import android.webkit.MimeTypeMap;

/**
 * MIME types of file names.
 */
public final class MimeUtils {

    /**
     * No instances; the class only holds the static method.
     */
    private MimeUtils() {
    }

    /**
     * @return the MIME type for the extension of the given file name, or
     * "application/octet-stream" if there is none or it is unknown
     */
    public static String getMimeType(String name) {
        // The last dot counts, so "archive.tar.gz" gives "gz".
        final int lastDot = name.lastIndexOf('.');
        if (lastDot >= 0) {
            // For "Photo.JPG" the extension is "jpg"; a trailing dot gives an empty extension and
            // so the octet-stream fallback.
            final String extension = name.substring(lastDot + 1).toLowerCase();
            // Unknown extensions give null here and fall through to the default.
            final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime != null) {
                return mime;
            }
        }

        return "application/octet-stream";
    }
}
