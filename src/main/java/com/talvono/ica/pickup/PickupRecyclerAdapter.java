/*
 * Shows a list of pickup-able calls in a RecyclerView: each row gets the caller's name and avatar,
 * the caller number (masked when the hide-number setting is on), and a hint naming the callee and
 * extension. Tapping a row's pickup button removes that entry from the shared list, saves the
 * caller and callee numbers to preferences, starts a call intent dialing "*88" plus the callee
 * extension, and records an analytics event.
 */
package com.talvono.ica.pickup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.logutil.D2Log;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.NameInfo;
import com.talvono.shared.model.UserAction;
import com.talvono.shared.preferences.AppPreferences;
import com.talvono.shared.preferences.AppPreferencesManager;
import com.talvono.shared.ui.widget.AvatarView;
import com.talvono.shared.utils.AnalyticsUtils;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PrefSettingUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickupRecyclerAdapter extends RecyclerView.Adapter<PickupRecyclerAdapter.ViewHolder> {
    private final String TAG = "PickupRecyclerAdapter";
    /**
     * The caller's own list object is kept, so the removals made on pickup are visible to whoever
     * passed it in.
     */
    private final List<PickupData> mPickupDataList;
    private Context mContext;

    public PickupRecyclerAdapter(Context context, List<PickupData> pickupDataList) {
        mContext = context;
        mPickupDataList = pickupDataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches row views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pickup_item_layout, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // The listener is attached once per holder and reads the position at click time, so it
        // still hits the right row after the holder is rebound or rows shift.
        setUpPickupClick(holder.mPickupButton, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        PickupData pickupData = mPickupDataList.get(position);

        // Start load avatar
        if (!TextUtils.isEmpty(pickupData.getCallerName())) {
            NameInfo nameInfo = new NameInfo(pickupData.getCallerName());
            viewHolder.mAvatarView.setText(nameInfo);
            String displayName = CloudDirectoryInfo.generateDisplayName(nameInfo.getFirstName(), nameInfo.getLastName());
            viewHolder.mCallerNameTextView.setText(displayName);
        } else {
            viewHolder.mCallerNameTextView.setText(R.string.unknwon_user_display_name);
            viewHolder.mAvatarView.setImageResource(R.drawable.person_avatar);
        }

        // Avatar precedence: a non-empty avatar string first, then a bitmap, then the default
        // image when there is no name or the name is the same number as the caller number;
        // otherwise the initials set above remain.
        if (!TextUtils.isEmpty(pickupData.getCallerAvatar())) {
            // Caller type 2 avatars are local file paths
            if (pickupData.getCallerType() == 2) {
                // A file path becomes a file URI; any other avatar string is parsed as a URI as it
                // stands.
                viewHolder.mAvatarView.setImageUri(Uri.fromFile(new File(pickupData.getCallerAvatar())));
            } else {
                viewHolder.mAvatarView.setImageUri(Uri.parse(pickupData.getCallerAvatar()));
            }
        } else if (pickupData.getCallerAvatarBitmap() != null) {
            viewHolder.mAvatarView.setImageBitmap(pickupData.getCallerAvatarBitmap());
        } else if (TextUtils.isEmpty(pickupData.getCallerName())
                   || PhoneNumberUtils.isSameNumberExcludePauseWait(pickupData.getCallerName(), pickupData.getCallerNumber())) {
            viewHolder.mAvatarView.setImageResource(R.drawable.person_avatar);
        }
        // end load avatar

        //set caller number
        String phoneNumber = pickupData.getCallerNumber();

        // When the setting is on, every caller type except 1 has its number passed through
        // encryptPhoneNumber before display.
        if (PrefSettingUtils.isHidingPhoneNumberEnabled(mContext)) {
            // Caller type 1 numbers are shown unmasked
            if (1 != pickupData.getCallerType()) {
                D2Log.d(TAG, "caller type:" + pickupData.getCallerType());
                phoneNumber = PhoneNumberUtils.encryptPhoneNumber(phoneNumber);
            }
        }

        viewHolder.mCallerNumberTextView.setText(phoneNumber);

        // set call hint
        NameInfo nameInfo = new NameInfo(pickupData.getCalleeName());
        String calleeDisplayName = CloudDirectoryInfo.generateDisplayName(nameInfo.getFirstName(), nameInfo.getLastName());
        viewHolder.mCallHintTextView.setText(mContext.getString(R.string.pick_up_hint_text,
                calleeDisplayName, pickupData.getCalleeExtension()));
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty adapter.
        if (mPickupDataList != null) {
            return mPickupDataList.size();
        }
        return 0;
    }

    private void setUpPickupClick(final Button pickupButton, final ViewHolder holder) {
        pickupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Make a Call to Pickup Call.
                final int pos = holder.getAdapterPosition();
                // getAdapterPosition gives -1 when the holder has no current position, for example
                // while its row is being removed, so a second quick tap does nothing.
                if (pos >= 0 && pos < mPickupDataList.size()) {

                    //update data list
                    PickupData data = mPickupDataList.remove(pos);
                    notifyItemRemoved(pos);

                    String prefix = "*88";
                    final String cloudPhone = data.getCalleeExtension();
                    // For extension "1234" the dialed code becomes "*881234", sent below as the
                    // URI "tel:*881234".
                    final String pickupCode = prefix + cloudPhone;
                    // Save last call pickup number.
                    AppPreferences prefs = AppPreferencesManager.getInstance(mContext).getDefaultAppPreferences();
                    // The same two numbers go to the default preferences and, under the same keys,
                    // into the call intent extras.
                    prefs.putString("pickup_caller_number", data.getCallerNumber());
                    prefs.putString("pickup_callee_number", cloudPhone);

                    // Start the CallActivity for OutGoing call.
                    final Intent intent = new Intent("com.talvono.gc.fairlady1.intent.action.CALL",
                            Uri.parse("tel:" + pickupCode));
                    // FLAG_ACTIVITY_NEW_TASK lets the call activity start when mContext is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("pickup_caller_number", data.getCallerNumber());
                    intent.putExtra("pickup_callee_number", cloudPhone);
                    intent.putExtra("pickup_call_activity_id", data.getCallActivityId());
                    mContext.startActivity(intent);

                    //Log analytics event
                    Map<String, Object> eventParams = new HashMap<>();
                    eventParams.put("type", UserAction.Call.PICKUP_CALL);
                    AnalyticsUtils.addEvent(mContext, UserAction.Call.ACTION, eventParams);
                }
            }
        });
    }

    /**
     * Caches the row's view lookups; its private fields are read directly by the enclosing
     * adapter.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private AvatarView mAvatarView;
        private TextView mCallerNameTextView;
        private TextView mCallerNumberTextView;
        private TextView mCallHintTextView;
        private Button mPickupButton;


        /**
         * Each id must exist in pickup_item_layout with the cast type, or a row cannot be built.
         */
        public ViewHolder(View view) {
            super(view);
            mAvatarView = (AvatarView) view.findViewById(R.id.pickup_avatar_view);
            mCallerNameTextView = (TextView) view.findViewById(R.id.pickup_caller_name_text_view);
            mCallerNumberTextView = (TextView) view.findViewById(R.id.pickup_caller_number_text_view);
            mCallHintTextView = (TextView) view.findViewById(R.id.pickup_hint_text_view);
            mPickupButton = (Button) view.findViewById(R.id.pickup_button);
        }
    }
}
