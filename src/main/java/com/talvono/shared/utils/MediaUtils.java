package com.talvono.shared.utils;

import android.content.ContentResolver;
import android.provider.MediaStore;

import com.talvono.logutil.D2Log;

import java.io.FileNotFoundException;

/**
 * Media store helpers.
 */
public final class MediaUtils {
    private static final String TAG = "MediaUtils";

    private MediaUtils() {
    }

    /**
     * Copies the image file into the device's image gallery under the given title. A missing file
     * is only logged.
     */
    public static void addImageFileToMediaStore(ContentResolver resolver, String name, String absPath) {
        try {
            // name becomes the image title and the description is left null. The returned URI is
            // not used.
            MediaStore.Images.Media.insertImage(resolver, absPath, name, null);
        } catch (FileNotFoundException e) {
            D2Log.e(TAG, "addImageFileToMediaStore: " + absPath + " not found");
        }
    }
}
