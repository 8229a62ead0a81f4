/*
 * Runs the profile step at the end of sign-in. It shows the signed-in user's name and avatar from
 * the local account and contact databases. It lets the user pick a new picture from the gallery or
 * take one with the camera, and hands the picture's Uri to the host activity for cropping. The
 * launch button uploads the avatar file when an updated avatar was flagged, then tells the host to
 * continue. openCamera must set mSelectUri before the camera starts, because the camera result is
 * read from that field rather than from the returned Intent.
 */
package com.talvono.gc.app.provision.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.gc.app.provision.ui.LoginCallbackListener;
import com.talvono.gc.app.provision.ui.widgets.SignInRoundedButton;
import com.talvono.logutil.D2Log;
import com.talvono.shared.contact.ContactManager;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.NameInfo;
import com.talvono.shared.ui.Dialog.SimpleListDialog;
import com.talvono.shared.ui.widget.AvatarView;
import com.talvono.shared.utils.PermUtils;

import java.io.File;
import java.util.ArrayList;

public class ProfileFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener{

    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance in the process; it is only written while false, so
     * once true it stays true.
     */
    private static boolean mIsAvatarUpdated = false;
    private AvatarView mProfileAvatar;
    private SignInRoundedButton mUpdateImageButton;
    private SignInRoundedButton mLaunchButton;
    private TextView mDescriptionTextView;
    /**
     * Set only when the avatar is flagged as updated; it decides whether the launch button uploads
     * the avatar.
     */
    private boolean mNeedUpdate = false;
    private ContactManager mContactManager;

    private static final int PICK_FROM_GALLERY_REQUEST_CODE = 100;
    private static final int PICK_FROM_CAMERA_REQUEST_CODE = 101;
    /**
     * Holds the gallery pick or the camera output target; it is saved in the instance state so a
     * recreated fragment can still finish the camera flow.
     */
    private Uri mSelectUri;
    private static final String KEY_SELECT_URI = "select_uri";

    public static ProfileFragment newInstance(boolean isAvatarUpdated) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean("update_new_avatar", isAvatarUpdated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance starts with a null field, so the saved Uri is restored here.
        if (savedInstanceState != null && mSelectUri == null) {
            mSelectUri = savedInstanceState.getParcelable(KEY_SELECT_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_SELECT_URI, mSelectUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled or failed results are ignored, which leaves the avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == PICK_FROM_GALLERY_REQUEST_CODE) {
                // The gallery returns the chosen image in the result data, and data is read
                // without a null check.
                mSelectUri = data.getData();
                mCallback.onCropImage(mSelectUri);
            }

            if (requestCode == PICK_FROM_CAMERA_REQUEST_CODE) {
                // The camera writes to the Uri given as EXTRA_OUTPUT, so the Uri stored by
                // openCamera is passed on.
                mCallback.onCropImage(mSelectUri);
            }

        }
    }

    // Container Activity must implement this interface
    private LoginCallbackListener mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (LoginCallbackListener) context;
        mCallback.onAttachFragmentTag(TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = (LoginCallbackListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.provision_profile_layout, container, false);

        mProfileAvatar = (AvatarView) rootView.findViewById(R.id.profile_avatar);
        mUpdateImageButton = (SignInRoundedButton) rootView.findViewById(R.id.update_profile_image_button);
        mLaunchButton = (SignInRoundedButton) rootView.findViewById(R.id.launch_button);
        mDescriptionTextView = (TextView) rootView.findViewById(R.id.profile_description_text_view);

        mUpdateImageButton.setOnClickListener(this);
        mLaunchButton.setOnClickListener(this);

        // restore button status and text
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments can only turn the shared flag on, never reset it; e.g. an earlier true
            // survives a new instance created with false.
            if (!mIsAvatarUpdated) {
                mIsAvatarUpdated = bundle.getBoolean("update_new_avatar");
            }
            if (mIsAvatarUpdated) {
                mLaunchButton.setText(R.string.btn_complete_text);
                mNeedUpdate = true;
            } else {
                mLaunchButton.setText(R.string.btn_skip_text);
            }
        }

        // Stays empty when no account or contact is found, and the description is then formatted
        // with an empty name.
        String displayName = "";
        Uri avatarUri;
        NameInfo nameInfo;
        // The same file path is uploaded by the launch button.
        File avatarFile = new File(getContext().getFilesDir(), "profile_avatar.jpg");
        CloudDirectoryInfo userContact;
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
        if (account != null) {
            D2Log.d(TAG, "account.userId:" + account.userId);
            userContact = EvoxContactDetailDbHelper.getContact(getContext(), account.userId, false);
            if (userContact != null) {
                D2Log.d(TAG, "mDisplayName:" + userContact.mDisplayName);
                // The name is rebuilt from the first and last names, and the object is changed in
                // memory only; nothing here writes it back.
                displayName = CloudDirectoryInfo.generateDisplayName(userContact.mFirstName, userContact.mLastName);
                userContact.mDisplayName = displayName;

                nameInfo = new NameInfo(userContact.mFirstName, userContact.mLastName);
                // A stored avatar file takes priority over the name-based display.
                if (avatarFile.exists()) {
                    avatarUri = Uri.fromFile(avatarFile);
                    mProfileAvatar.setImageUriWithoutCache(avatarUri);
                } else {
                    mProfileAvatar.setText(nameInfo);
                }
            }
        }

        mDescriptionTextView.setText(getString(R.string.sign_in_profile_description_text, displayName));
        if (account != null) {
            // Without an account no ContactManager is created, and the launch button then logs an
            // error instead of uploading.
            mContactManager = new ContactManager(getContext(), account);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the account and contact again only to log them; no view is updated here.
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
        if (account != null) {
            D2Log.d(TAG, "onResume account.userId:" + account.userId);
            CloudDirectoryInfo userContact = EvoxContactDetailDbHelper.getContact(getContext(), account.userId, false);
            if (userContact != null) {
                D2Log.d(TAG, "onResume mDisplayName:" + userContact.mDisplayName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.update_profile_image_button) {
            // The item order fixes the indices the dialog click handler switches on: 0 is gallery,
            // 1 is camera and 2 is cancel, which falls to the default case.
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.list_text_upload_from_gallery));
            items.add(getString(R.string.list_text_take_photo));
            items.add(getString(R.string.list_text_cancel));
            new SimpleListDialog.Builder(getActivity())
                    .setList(items)
                    .setListOnClickListener(this)
                    .show();
            return;
        }

        if (id == R.id.launch_button) {
            if (mNeedUpdate) {
                // The path is never empty, so the branch below in practice depends only on
                // mContactManager being set.
                String filePath = getContext().getFilesDir().getPath() + "/profile_avatar.jpg";
                if (mContactManager != null && !TextUtils.isEmpty(filePath)) {
                    mContactManager.uploadAvatar(filePath);
                } else {
                    D2Log.e(TAG, "uploadUserPhoto evox account not found or filePath empty.");
                }
            }
            // Called whether or not an upload was started.
            mCallback.onLaunchEntry();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_PICK);  //系統常數， 啟動相簿的Action
                intent.setType("image/*");  //設置資料型別
                // startActivityFromFragment sends the result to this fragment's onActivityResult
                // with the gallery request code.
                getActivity().startActivityFromFragment(this, intent, PICK_FROM_GALLERY_REQUEST_CODE);
                break;
            case 1:
                if (PermUtils.isGranted(getContext(), Manifest.permission.CAMERA)) {
                    openCamera();
                } else {
                    // When permission is missing the camera is not opened here; grantedCameraPerm
                    // opens it once the permission is granted.
                    PermUtils.request(getActivity(), Manifest.permission.CAMERA);
                }
                break;
            default:
                break;
        }
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File cacheDir = new File(getContext().getCacheDir(), "avatar_camera");
        File file = new File(cacheDir, "avatar_camera_capture.jpg");
        // An old capture is removed so the camera writes a fresh file; when none exists, the cache
        // folder is created if needed.
        if (file.exists()) {
            file.delete();
        } else {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
        // FileProvider needs this authority to match a provider declared by the app, with paths
        // that cover the cache folder.
        mSelectUri = FileProvider.getUriForFile(getContext(), "com.talvono.gc.fairlady1.fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSelectUri);
        // let the camera app write to the shared uri
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // start camera activity
        getActivity().startActivityFromFragment(this, intent, PICK_FROM_CAMERA_REQUEST_CODE);
    }

    /**
     * Takes a single result code, and the camera opens only for PERMISSION_GRANTED.
     */
    public void grantedCameraPerm(int grantResults) {
        if (grantResults == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }
}
