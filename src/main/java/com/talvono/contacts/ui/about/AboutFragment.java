package com.talvono.contacts.ui.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;

import java.util.Calendar;

/**
 * Fragment that shows the copyright and product version info.
 */
public class AboutFragment extends Fragment {

    private static String TAG = "AboutFragment";

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.info_about_layout, container, false);

        // copyright info
        TextView tvCopyright = mainView.findViewById(R.id.copyright);
        tvCopyright.setText(getString(R.string.copyright, Calendar.getInstance().get(Calendar.YEAR)));

        // version name
        TextView tvAboutInfo = mainView.findViewById(R.id.aboutInfo);
        StringBuilder aboutInfo = new StringBuilder();
        // Produces the product name, a space, the version name, then a blank line.
        aboutInfo.append(getString(R.string.about_product_name)).append(" ").append(getVersionName(getContext())).append("\n\n");
        tvAboutInfo.setText(aboutInfo.toString());

        return mainView;
    }

    /**
     * Looks up this app's own PackageInfo with no extra flags. If the package manager can't find
     * it, the stack trace is printed and an empty string is returned, so the about line shows only
     * the product name and a trailing space.
     */
    public String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
