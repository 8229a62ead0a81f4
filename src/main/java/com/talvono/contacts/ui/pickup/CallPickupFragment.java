/*
 * Shows three mutually exclusive call pickup choices (none, all, my group members), with a check
 * image beside the selected one. The choice is stored as two boolean flags in PrefSettingUtils.
 * The check is refreshed from those flags when the view is created and again on each resume, and a
 * click writes both flags and moves the check. When both flags are true, "all" wins and the group
 * flag is cleared.
 */
package com.talvono.contacts.ui.pickup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.setting.SettingManager;
import com.talvono.shared.utils.PrefSettingUtils;

public class CallPickupFragment extends Fragment implements View.OnClickListener {

    private static String TAG = CallPickupFragment.class.getSimpleName();

    /**
     * Check-mark views for the three rows; after each refresh or click exactly one of them is
     * visible.
     */
    View mNoneCheckedView;

    View mAllCheckedView;

    View mMyGroupMatesCheckedView;

    private SettingManager mSettingManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_pickup_layout, container, false);

        view.findViewById(R.id.call_pickup_none).setOnClickListener(this);
        view.findViewById(R.id.call_pickup_all).setOnClickListener(this);
        view.findViewById(R.id.call_pickup_my_group_members).setOnClickListener(this);

        mNoneCheckedView = view.findViewById(R.id.call_pickup_none_img);
        mAllCheckedView = view.findViewById(R.id.call_pickup_all_img);
        mMyGroupMatesCheckedView = view.findViewById(R.id.call_pickup_my_group_members_img);
        // A SettingManager is created only for EVOX2 when an account is found; otherwise
        // mSettingManager stays null.
        if (AccountUtils.isUsingEVOX2(getContext())) {
            EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
            if (evoxAccount != null) {
                mSettingManager = new SettingManager(getContext(), evoxAccount);
            }
        }

        // All three checks are hidden first, so the branches below show exactly one.
        mNoneCheckedView.setVisibility(View.GONE);
        mAllCheckedView.setVisibility(View.GONE);
        mMyGroupMatesCheckedView.setVisibility(View.GONE);
        boolean isPickup = PrefSettingUtils.isPickupEnabled(getContext());
        boolean isGroupPickup = PrefSettingUtils.isGroupPickupEnabled(getContext());
        // The pickup flag is tested first, so if both flags are stored as true, the all row is
        // checked and the group flag is written back as false, matching the stored pair to the
        // screen.
        if (isPickup) {
            D2Log.d(TAG, "isPickupEnabled");
            PrefSettingUtils.setGroupPickupEnabled(getContext(), false);
            mAllCheckedView.setVisibility(View.VISIBLE);
        } else if (isGroupPickup) {
            D2Log.d(TAG, "isGroupPickupEnabled");
            mMyGroupMatesCheckedView.setVisibility(View.VISIBLE);
        } else {
            mNoneCheckedView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onResume() {
        // Repeats the onCreateView refresh, so the check follows the stored flags each time the
        // fragment resumes, not only when the view is first built.
        super.onResume();

        mNoneCheckedView.setVisibility(View.GONE);
        mAllCheckedView.setVisibility(View.GONE);
        mMyGroupMatesCheckedView.setVisibility(View.GONE);
        boolean isPickup = PrefSettingUtils.isPickupEnabled(getContext());
        boolean isGroupPickup = PrefSettingUtils.isGroupPickupEnabled(getContext());
        if (isPickup) {
            D2Log.d(TAG, "isPickupEnabled");
            PrefSettingUtils.setGroupPickupEnabled(getContext(), false);
            mAllCheckedView.setVisibility(View.VISIBLE);
        } else if (isGroupPickup) {
            D2Log.d(TAG, "isGroupPickupEnabled");
            mMyGroupMatesCheckedView.setVisibility(View.VISIBLE);
        } else {
            mNoneCheckedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch writes both flags, so after a click at most one of them is true; a click on
        // any other view changes nothing.
        if (id == R.id.call_pickup_none) {
            D2Log.d(TAG, "call_pickup_none");
            PrefSettingUtils.setPickupEnabled(getContext(), false);
            PrefSettingUtils.setGroupPickupEnabled(getContext(), false);
            selectMenu(id);
        } else if (id == R.id.call_pickup_all) {
            D2Log.d(TAG, "call_pickup_all");
            PrefSettingUtils.setPickupEnabled(getContext(), true);
            PrefSettingUtils.setGroupPickupEnabled(getContext(), false);
            selectMenu(id);
        } else if (id == R.id.call_pickup_my_group_members) {
            D2Log.d(TAG, "call_pickup_my_group_members");
            PrefSettingUtils.setPickupEnabled(getContext(), false);
            PrefSettingUtils.setGroupPickupEnabled(getContext(), true);
            selectMenu(id);
        }
    }

    private void selectMenu(int index) {
        // The parameter holds a row's view id, not a position; the check for the row with that id
        // is shown and the other two are hidden.
        mNoneCheckedView.setVisibility(index == R.id.call_pickup_none ? View.VISIBLE : View.GONE);
        mAllCheckedView.setVisibility(index == R.id.call_pickup_all ? View.VISIBLE : View.GONE);
        mMyGroupMatesCheckedView.setVisibility(
                index == R.id.call_pickup_my_group_members ? View.VISIBLE : View.GONE);
    }

}
