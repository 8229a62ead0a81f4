/*
 * Callback reporting either a cropped image Uri or a back click.
 */
package com.talvono.contacts.ui.main;

import android.net.Uri;

public interface ImageCropCallbackListener {
    void onCropImage(Uri croppedImageUri);
    void onBackClick();
}
