package com.talvono.ica.ui.util;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Utility class containing media helper methods
 */
public final class MediaHelper {

    private static final String EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY = "com.android.externalstorage.documents";

    private static final String DOWNLOADS_DOCUMENTS_AUTHORITY = "com.android.providers.downloads.documents";

    private static final String MEDIA_DOCUMENTS_AUTHORITY = "com.android.providers.media.documents";

    private static final int FILE_TRANSFER_BYTE = 1024;

    private MediaHelper() {

    }

    /**
     * @param parcelUri uri to check if network location
     * @return true if uri is a network file.
     */
    public static boolean isNetworkContent(Uri parcelUri) {
        // Anything not recognised as local media, a document provider, a file or a contact vCard
        // is treated as network content, so unknown schemes count as network.
        return !isMediaContent(parcelUri) && !isMediaDocument(parcelUri)
                && !isExternalStorageDocument(parcelUri)
                && !isDownloadsDocument(parcelUri)
                && !isFileUri(parcelUri)
                && !isContactVcard(parcelUri);
    }

    /**
     * @param uri uri to check
     * @return true if uri is an external storage document
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return uri.getAuthority() != null && uri.getAuthority()
                .equals(EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY);
    }

    /**
     * @param uri uri to check
     * @return true if uri is an download storage document
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return uri.getAuthority() != null && uri.getAuthority()
                .equals(DOWNLOADS_DOCUMENTS_AUTHORITY);
    }

    /**
     * @param uri uri to check
     * @return true if uri is a media document
     */
    private static boolean isMediaDocument(Uri uri) {
        return uri.getAuthority() != null && uri.getAuthority()
                .equals(MEDIA_DOCUMENTS_AUTHORITY);
    }

    /**
     * @param uri uri to check
     * @return true if uri is a media store content
     */
    public static boolean isMediaContent(Uri uri) {
        final String scheme = uri.getScheme();
        final String authority = uri.getAuthority();
        // Needs both the content scheme and the "media" authority; either being null gives false.
        return (scheme != null && scheme.equals("content"))
                && authority != null && authority.equals("media");
    }

    /**
     * @param uri uri to check
     * @return true if uri is a contact vcard storage
     */
    public static boolean isContactVcard(Uri uri) {
        final String scheme = uri.getScheme();
        final List<String> pathSegments = uri.getPathSegments();
        // Missing path segments become null, so short paths return false instead of throwing.
        final String firstPath = pathSegments.size() > 0 ? pathSegments.get(0) : null;
        final String secondPath = pathSegments.size() > 1 ? pathSegments.get(1) : null;
        return (scheme != null && scheme.equals("content"))
                && firstPath != null && firstPath.equals("contacts")
                && secondPath != null && secondPath.contains("vcard");
    }

    /**
     * @param uri uri to check
     * @return true if uri is a file uri
     */
    public static boolean isFileUri(Uri uri) {
        // A URI with no scheme is treated as a local file.
        return uri.getScheme() == null || uri.getScheme().equalsIgnoreCase("file");
    }

    /**
     * Copies the whole stream into the target file.
     *
     * @param inputStream source stream
     * @param targetFile  file to write to
     * @throws IOException if reading or writing fails
     */
    public static void inputStreamCopyToFile(InputStream inputStream, File targetFile)
            throws IOException {
        // The output stream is closed only on success; an exception while copying leaves it open.
        OutputStream outputStream = new FileOutputStream(targetFile);
        byte[] buffer = new byte[FILE_TRANSFER_BYTE];
        int read;
        // Reads in 1024-byte chunks until read returns -1; a 0-byte read also ends the copy.
        while ((read = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, read);
        }
        outputStream.close();

    }
}
