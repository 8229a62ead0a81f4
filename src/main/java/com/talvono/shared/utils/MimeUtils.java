package com.talvono.shared.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME types of files to upload, worked out from the file name extension.
 */
public final class MimeUtils {
    /** Given for a name without an extension or with an extension MimeTypeMap does not know. */
    public static final String DEFAULT_TYPE = "application/octet-stream";

    private MimeUtils() {
    }

    public static String getType(String filePath) {
        String type = null;
        int dot = filePath.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "dir.v2/file" has no extension.
        // A trailing dot gives an empty extension and DEFAULT_TYPE.
        if (dot >= 0 && dot > filePath.lastIndexOf('/')) {
            // Lower-cased because MimeTypeMap matches lower-case extensions, so "PHOTO.JPG" finds
            // image/jpeg. Locale.ROOT keeps "I" from becoming a dotless i.
            String extension = filePath.substring(dot + 1).toLowerCase(Locale.ROOT);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type != null ? type : DEFAULT_TYPE;
    }
}
