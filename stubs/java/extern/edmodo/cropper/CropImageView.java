// Stand-in for the vendored Android-Image-Cropper view (no served package holds extern.edmodo.cropper): loads the image, crops a centred square, saves it.
package extern.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talvono.logutil.D2Log;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the image at a Uri and saves the crop window (the largest centred square) to an output
 * Uri. Results are delivered on the main thread, after the call that started them returns.
 */
public class CropImageView extends ImageView {
    private static final String TAG = "CropImageView";

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public enum RequestSizeOptions {
        RESIZE_FIT
    }

    public static class CropResult {
        private final Uri mUri;

        CropResult(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private Bitmap mBitmap;
    private OnCropImageCompleteListener mListener;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Decodes on the calling thread, unlike the library, which loads in the background; a failed
     * load shows no image.
     */
    public void setImageUriAsync(Uri uri) {
        mBitmap = null;
        if (uri != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                mBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                D2Log.e(TAG, "load failed:" + e.getMessage());
            }
        }
        setImageBitmap(mBitmap);
    }

    /** The crop window: the largest square centred in the loaded image. */
    private Rect getCropRect() {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        int size = Math.min(w, h);
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    /**
     * Crops the centred square rather than a user-moved window, and writes on the calling thread;
     * only the listener call is posted.
     */
    public void saveCroppedImageAsync(Uri saveUri, Bitmap.CompressFormat saveCompressFormat, int saveCompressQuality,
                                      int reqWidth, int reqHeight, RequestSizeOptions options) {
        Uri resultUri = null;
        try {
            Rect rect = getCropRect();
            Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
            // RESIZE_FIT: scale down (never up) to fit within the requested size, keeping the ratio
            float scale = Math.min(1f, Math.min(reqWidth / (float) cropped.getWidth(), reqHeight / (float) cropped.getHeight()));
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, (int) (cropped.getWidth() * scale)),
                        Math.max(1, (int) (cropped.getHeight() * scale)), true);
            }
            try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                cropped.compress(saveCompressFormat, saveCompressQuality, out);
            }
            resultUri = saveUri;
        } catch (Exception e) {
            D2Log.e(TAG, "crop failed:" + e.getMessage());
        }
        final CropResult result = new CropResult(resultUri);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCropImageComplete(CropImageView.this, result);
                }
            }
        });
    }
}
