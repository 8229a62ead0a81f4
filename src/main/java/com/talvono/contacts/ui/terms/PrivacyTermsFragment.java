/*
 * Shows policy text read from an app asset and parsed as HTML, with a spinning loading image shown
 * until the text is ready. onCreateView binds the views, builds the rotation with a stepped
 * interpolator and starts a background task. onStart and onStop start and clear the spin. The
 * task's onPostExecute puts the text in the TextView, hides the loading image and shows the scroll
 * view. If the activity is gone, the asset is empty or reading fails, the result is null and the
 * loading state stays on screen.
 */
package com.talvono.contacts.ui.terms;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.logutil.D2Log;

import java.io.IOException;
import java.io.InputStream;

public class PrivacyTermsFragment extends Fragment {
    private static final String TAG = PrivacyTermsFragment.class.getSimpleName();

    private ImageView mLoadingView;
    private TextView mTextView;
    private ScrollView mScrollView;
    private Animation mCircleAnimation;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.privacy_terms_layout, container, false);

        mTextView = view.findViewById(R.id.policy_message);
        mLoadingView = view.findViewById(R.id.privacy_loading);
        mScrollView = view.findViewById(R.id.privacy_scroll_view);
        mCircleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        mCircleAnimation.setInterpolator(new Interpolator() {

            private final int frameCount = 9;

            @Override
            public float getInterpolation(float input) {
                // Quantizes progress into nine steps so the image jumps between frames instead of
                // turning smoothly, e.g. input 0.5 gives floor(4.5)/9 = 4/9, about 0.444; input
                // 1.0 gives 9/9 = 1.
                return (float) Math.floor(input * frameCount) / frameCount;
            }
        });
        // The task is started only after every field is assigned, because onPostExecute writes to
        // the text, loading and scroll views.
        new LoadFileTask().execute();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once the task has set the loading image to GONE, restarting the fragment does not start
        // the spin again.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.startAnimation(mCircleAnimation);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mLoadingView.clearAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class LoadFileTask extends AsyncTask<Void, Void, Spanned> {
        @SuppressWarnings("deprecation")
        @Override
        protected Spanned doInBackground(Void... params) {
            Context context = getActivity();
            if (context == null) {
                // With no activity there is no AssetManager, so the task returns null and the
                // loading state is left as is.
                return null;
            }
            AssetManager assetManager = context.getAssets();
            try {
                InputStream inputStream = assetManager.open("term_policy.txt");
                // available() is taken as the whole asset length and read in one call; new String
                // uses the platform default charset.
                byte[] buffer = new byte[inputStream.available()];
                int size = inputStream.read(buffer);
                inputStream.close();
                // An empty asset reads 0 bytes, so nothing is parsed and null is returned.
                if (size > 0) {
                    return Html.fromHtml(new String(buffer), 0);
                }
            } catch (IOException e) {
                // A read failure is logged at verbose level and falls through to return null.
                D2Log.v(TAG, e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Spanned result) {
            super.onPostExecute(result);
            // A null result leaves the spinner running and the scroll view hidden.
            if (result != null) {
                mTextView.setText(result);
                mLoadingView.clearAnimation();
                mLoadingView.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
            }
        }
    }
}
