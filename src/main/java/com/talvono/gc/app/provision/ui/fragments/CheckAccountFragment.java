/*
 * Shows a loading animation and, each time it resumes, asks AccountUtils whether an account is
 * available, reporting existing or none to the host through LoginCallbackListener. The host is
 * cast to that listener when the fragment attaches.
 */
package com.talvono.gc.app.provision.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.gc.app.provision.ui.LoginCallbackListener;
import com.talvono.logutil.D2Log;
import com.talvono.shared.ui.widget.LoadingView;

public class CheckAccountFragment extends Fragment {

  private static final String TAG = "CheckAccountFragment";

  private LoadingView mLoadingView;
  private LoginCallbackListener mCallback;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // A host that is not a LoginCallbackListener makes this cast throw; the catch swallows it so
      // attaching still completes.
      mCallback = (LoginCallbackListener) context;
      mCallback.onAttachFragmentTag(TAG);
    } catch (Exception ex) {
      // host does not implement the login callback
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Unlike the Context overload, this one sets the callback without reporting the tag.
      mCallback = (LoginCallbackListener) activity;
    } catch (Exception ex) {
      // host does not implement the login callback
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    D2Log.i(TAG, "onCreateView");
    View view = inflater.inflate(R.layout.provision_check_account, container, false);
    mLoadingView = (LoadingView) view.findViewById(R.id.provision_loading_view);
    // The animation runs until onDestroyView stops it.
    mLoadingView.startAnimate();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Because the check runs here, it repeats whenever the fragment returns to the foreground.
    checkAccount();
  }

  private void checkAccount() {
    // Exactly one of the two callbacks fires per check.
    if (AccountUtils.isGcAccountAvailable(getActivity().getContentResolver())) {
      mCallback.onExistingAccount();
    } else {
      mCallback.onAccountNone();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mLoadingView.stopAnimate();
  }

}
