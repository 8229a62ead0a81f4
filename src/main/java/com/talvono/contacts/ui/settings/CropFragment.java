/*
 * Shows an image for cropping and saves the cropped result as a small JPEG in the app's files
 * folder. newInstance stores the source URI and a toolbar flag as arguments, onCreate reads them
 * back, and onCreateView loads the image and wires the OK and cancel buttons. OK starts an
 * asynchronous save, and onCropImageComplete then passes the written URI to the host. The host
 * must implement OnCropListener, since onAttach casts it to that interface. Cancel and the
 * toolbar's up button both end in onCropCancel.
 */
package com.talvono.contacts.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;

import extern.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

public class CropFragment extends Fragment implements View.OnClickListener, CropImageView.OnCropImageCompleteListener
{
    /**
     * The target edge length in dp, converted to pixels in cropImage. For example, 112 dp at a
     * display density of 2.0 gives 224 px.
     */
    private static final int CROP_DESIRE_SIZE_DP = 112;

    /**
     * Interface Activities using this fragment must implement.
     */
    public interface OnCropListener
    {
        /**
         * Receives the URI that the crop was written to, as reported by the CropImageView result.
         */
        void onCropComplete(Uri imageUri);
        void onCropCancel();
    }

    /**
     * Set in onAttach. The click and completion handlers call it without a null check, so they
     * rely on the fragment being attached.
     */
    private OnCropListener mCallback;
    private CropImageView mCropImageView;
    private Uri mFileUri;
    private boolean mIsToolbarShow;
    private AppCompatButton mCropButton;

    /**
     * Passing the values as arguments keeps them across fragment recreation, where a no-argument
     * constructor is used.
     */
    public static CropFragment newInstance(Uri imageUri, boolean showToolbar) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putParcelable("crop_image_uri", imageUri);
        args.putBoolean("show_toolbar", showToolbar);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Writes to the fixed name profile_avatar.jpg, which ProfileFragment reads as its fallback
     * avatar. Any earlier file is deleted and replaced by an empty one whose URI becomes the save
     * target.
     */
    private void cropImage() {
        // Save it to the files folder
        String temp_file_name = "profile_avatar.jpg";
        File cropFile = new File(getContext().getFilesDir(), temp_file_name);
        if (cropFile.exists()) cropFile.delete();
        try {
            cropFile.createNewFile();
            Uri outputUri = Uri.fromFile(cropFile);

            // Registered just before the save, so completion is delivered to this fragment.
            mCropImageView.setOnCropImageCompleteListener(this);

            int desireSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CROP_DESIRE_SIZE_DP, getResources().getDisplayMetrics());
            // Saves as JPEG at quality 90, with both requested dimensions set to desireSize and
            // RESIZE_FIT as the sizing option.
            mCropImageView.saveCroppedImageAsync(outputUri, Bitmap.CompressFormat.JPEG, 90, desireSize, desireSize,  CropImageView.RequestSizeOptions.RESIZE_FIT);
        } catch (IOException e) {
            // If the file cannot be created, no save starts and onCropImageComplete is never
            // called.
            e.printStackTrace();
        }
    }

    /**
     * A ClassCastException is thrown here if the host does not implement OnCropListener.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        mCallback = (OnCropListener)context;
    }

    /**
     * Deprecated overload. When the framework calls it from onAttach(Context), it assigns the same
     * host again.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity as implemented
        //     OnCropListener interface
        mCallback = (OnCropListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, mFileUri stays null and the toolbar stays hidden.
        Bundle args = getArguments();

        if (args != null) {
            mFileUri = args.getParcelable("crop_image_uri");
            mIsToolbarShow = args.getBoolean("show_toolbar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.crop_layout, container, false);

        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.app_toolbar);
        // Makes the layout's toolbar the activity's action bar. setHasOptionsMenu routes the up
        // arrow to onOptionsItemSelected.
        if(mIsToolbarShow) {
            try {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            } catch (Exception e) {
                // ignore
            }
            // Uses whatever support action bar the activity has, even if setSupportActionBar above
            // threw.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            setHasOptionsMenu(true);
            actionBar.setDisplayShowTitleEnabled(false);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        // Init title
        TextView titleView = (TextView)rootView.findViewById(R.id.app_toolbar_title);
        titleView.setText(R.string.crop_title_text);

        mCropImageView = (CropImageView)rootView.findViewById(R.id.crop_image_view);

        // Loads the image asynchronously from the URI given in the arguments.
        mCropImageView.setImageUriAsync(mFileUri);
        mCropImageView.setActivity(getActivity());

        mCropButton = (AppCompatButton)rootView.findViewById(R.id.crop_ok_button);
        mCropButton.setOnClickListener(this);
        AppCompatButton cancelButton = (AppCompatButton)rootView.findViewById(R.id.crop_cancel_button);
        cancelButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.crop_ok_button) {
            // The button is never re-enabled, so a second tap cannot start another save into the
            // same file.
            mCropButton.setClickable(false); // prevent multiple click
            cropImage();
        } else if (viewId == R.id.crop_cancel_button) {
            mCallback.onCropCancel();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // result.getUri() is the output URI passed to saveCroppedImageAsync.
        mCallback.onCropComplete(result.getUri());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow; returning true marks the event as handled.
        if (item.getItemId() == android.R.id.home) {
            mCallback.onCropCancel();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
