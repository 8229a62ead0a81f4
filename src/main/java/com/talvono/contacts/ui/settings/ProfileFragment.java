/*
 * Shows a user's name, extension, email and avatar, and lets the user replace the avatar with a
 * gallery image or a camera photo. onCreateView fills these fields from the local account and
 * contact tables only when AccountUtils.isUsingEVOX2 is true. Tapping the camera button opens a
 * three-item dialog whose choice arrives in onClick(DialogInterface, int). The gallery or camera
 * result then hands an image URI to the host's ImageCropCallbackListener. The camera target URI is
 * kept in mSelectUri and saved with the instance state, so the result can still be handled if the
 * fragment was recreated meanwhile.
 */
package com.talvono.contacts.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.main.ImageCropCallbackListener;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.NameInfo;
import com.talvono.shared.ui.Dialog.SimpleListDialog;
import com.talvono.shared.ui.widget.AvatarView;
import com.talvono.shared.utils.PermUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

public class ProfileFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener
{
    private static final String TAG = "ProfileFragment";
    /**
     * The two request codes tell gallery and camera results apart in onActivityResult.
     */
    private static final int PICK_FROM_GALLERY_REQUEST_CODE = 100;
    private static final int PICK_FROM_CAMERA_REQUEST_CODE = 101;
    private static final String KEY_SELECT_URI = "select_uri";

    TextView mName;
    TextView mExtension;
    TextView mEmail;
    AvatarView mAvatar;
    View mAvatarLayout;

    private ImageCropCallbackListener mCallback;

    /**
     * The URI of the picked or captured image. For the camera it is set before the camera activity
     * starts.
     */
    private Uri mSelectUri;

    public ProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only into an empty field, so a value already set on this instance is not
        // overwritten.
        if (savedInstanceState != null && mSelectUri == null) {
            mSelectUri = savedInstanceState.getParcelable(KEY_SELECT_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null if no image has been chosen yet.
        outState.putParcelable(KEY_SELECT_URI, mSelectUri);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.profile_layout, container, false);

        mName = (TextView)rootView.findViewById(R.id.contact_name);
        mAvatar = (AvatarView) rootView.findViewById(R.id.contact_avatar);
        mAvatarLayout = rootView.findViewById(R.id.contact_avatar_frame);

        View editProfileButton = rootView.findViewById(R.id.profile_camera_button);
        editProfileButton.setOnClickListener(this);

        // Common
        View detailExtensionView = rootView.findViewById(R.id.profile_detail_extension);
        // Both detail rows share a layout with the same child ids, so each lookup is scoped to its
        // own row view.
        TextView typeTextView = (TextView) detailExtensionView.findViewById(R.id.profile_detail_type);
        typeTextView.setText(R.string.contact_detail_type_extension);

        mExtension = (TextView) detailExtensionView.findViewById(R.id.profile_detail_value);

        View detailEmailView = rootView.findViewById(R.id.profile_detail_email);
        typeTextView = (TextView) detailEmailView.findViewById(R.id.profile_detail_type);
        typeTextView.setText(R.string.contact_detail_type_email);

        mEmail = (TextView) detailEmailView.findViewById(R.id.profile_detail_value);

        // When this is false, or no account or contact is found, the text fields are not filled
        // and the avatar frame is not made visible here.
        if(AccountUtils.isUsingEVOX2(getContext())) {
            EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
            if(account != null) {
                CloudDirectoryInfo info = EvoxContactDetailDbHelper.getContact(getContext(), account.userId, false);
                if(info != null) {
                    // The display name is rebuilt from the first and last names instead of using
                    // any stored value.
                    info.mDisplayName = CloudDirectoryInfo.generateDisplayName(info.mFirstName, info.mLastName);
                    NameInfo nameInfo = new NameInfo(info.mFirstName, info.mLastName);
                    mName.setText(info.mDisplayName);
                    mExtension.setText(info.mExtension);
                    mEmail.setText(info.mMail);

                    // load avatar from blob
                    if(info.mAvatarByte != null) {
                        D2Log.d(TAG, "load avatar from blob");
                        info.mAvatarImage = BitmapFactory.decodeStream(new ByteArrayInputStream(info.mAvatarByte));
                        mAvatar.setImageBitmap(info.mAvatarImage);
                    } else {
                        String path = getActivity().getFilesDir().getPath() + "/profile_avatar.jpg";
                        File file = new File(path);
                        if (file.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            // decodeFile returns null when the file cannot be decoded as an image,
                            // and then the name is shown instead.
                            if (bitmap != null) {
                                mAvatar.setImageBitmap(bitmap);
                            } else {
                                mAvatar.setText(nameInfo);
                            }
                        } else {
                            mAvatar.setText(nameInfo);
                        }
                    }

                    // The frame becomes visible only when a contact record was found.
                    mAvatarLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        return rootView;
    }

    public void onAttach(Context context) {
        super.onAttach(context);

        // A ClassCastException is thrown here if the host does not implement
        // ImageCropCallbackListener.
        mCallback = (ImageCropCallbackListener)context;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = (ImageCropCallbackListener)activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and mSelectUri keeps its previous value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_FROM_GALLERY_REQUEST_CODE) {
                // For a gallery pick, the chosen image's URI comes from the result intent.
                mSelectUri = data.getData();
                mCallback.onCropImage(mSelectUri);
            }
            else if (requestCode == PICK_FROM_CAMERA_REQUEST_CODE) {
                // For the camera the result intent is not used. The photo was written to
                // mSelectUri, which was set in openCamera. That field is kept in the saved
                // instance state, so it survives the fragment being rebuilt while the camera app
                // was open.
                mCallback.onCropImage(mSelectUri);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.profile_camera_button) {
            // Custom dialog
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.list_text_upload_from_gallery));
            items.add(getString(R.string.list_text_take_photo));
            items.add(getString(R.string.list_text_cancel));

            SimpleListDialog.Builder dialogBuilder = new SimpleListDialog.Builder(getActivity());
            dialogBuilder.setList(items)
                    .setListOnClickListener(this)
                    .show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                //Gallery
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Starting through the activity with this fragment delivers the result to this
                // fragment's onActivityResult with the given request code.
                getActivity().startActivityFromFragment(ProfileFragment.this, intent, PICK_FROM_GALLERY_REQUEST_CODE);
                break;

            case 1:
                // Without the permission the camera is not opened here. It opens later only if
                // grantedCameraPerm is called with a granted result.
                if(PermUtils.isGranted(getContext(), Manifest.permission.CAMERA)) {
                    openCamera();
                } else {
                    PermUtils.request(getActivity(), Manifest.permission.CAMERA);
                }
                break;

            // Position 2 (Cancel), and any other position, does nothing.
            default:
                // Cancel
                break;
        }
    }

    /**
     * Asks a camera app to write its photo to avatar_camera/avatar_camera_capture.jpg under the
     * cache folder, shared through a FileProvider content URI.
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String temp_file_name = "avatar_camera_capture.jpg";
        File outputDir = new File(getContext().getCacheDir(), "avatar_camera");
        File outputFile = new File(outputDir, temp_file_name);

        // If the file exists, delete it first
        if (outputFile.exists()) outputFile.delete();
        else {
            // The folder is created only when the file is absent, because an existing file implies
            // an existing folder.
            if (!outputDir.exists())
                outputDir.mkdirs();
        }
        // The authority must match a FileProvider declared in the manifest, and the folder must be
        // covered by its paths, or getUriForFile throws.
        mSelectUri = FileProvider.getUriForFile(getContext(), "com.talvono.gc.fairlady1.fileprovider", outputFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSelectUri);
        // Lets the camera app write into the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        getActivity().startActivityFromFragment(ProfileFragment.this, intent, PICK_FROM_CAMERA_REQUEST_CODE);
    }

    /**
     * Takes one grant result and opens the camera only when it equals PERMISSION_GRANTED; a denial
     * does nothing.
     */
    public void grantedCameraPerm(int grantResults) {
        if (PackageManager.PERMISSION_GRANTED == grantResults) {
            openCamera();
        }
    }
}
