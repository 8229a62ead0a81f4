/*
 * Shows one broadcast notification, looked up by the "_id" extra of the hosting activity's intent.
 * onCreate reads that id, onCreateView binds the three text views, and onActivityCreated queries
 * the notification content provider, fills in the date and the HTML body, hides the title and
 * marks an unread row as read. The delete menu item does not delete anything itself; it returns
 * the id to the caller with RESULT_OK and closes the screen. The activity is finished when the id
 * is missing or no row matches it.
 */
package com.talvono.contacts.ui.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.database.model.EvoxNotification;
import com.talvono.shared.dbUtils.EvoxNotificationDbHelper;
import com.talvono.shared.utils.DateConvertUtils;

import java.util.Date;

public class BroadcastFragment extends Fragment implements MenuItem.OnMenuItemClickListener {

    private TextView mDateTextView;

    private TextView mTitleTextView;

    private TextView mBodyTextView;

    /**
     * Set from the intent in onCreate; -1 means the extra was absent.
     */
    private Long mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields -1, so any negative id is treated as "no notification to show".
        mId = getActivity().getIntent().getLongExtra("_id", -1L);
        if (mId < 0L) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.broadcast_layout, container, false);

        mDateTextView = rootView.findViewById(R.id.broadcast_date_time_text_view);

        mTitleTextView = rootView.findViewById(R.id.broadcast_title_text_view);

        mBodyTextView = rootView.findViewById(R.id.broadcast_body_text_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreate and onCreateView, so mId and the three text views are already set
        // here.
        BroadcastMessageData data = getBroadMessageData(getContext(), mId);

        if (data != null) {
            // The pattern gives the abbreviated month, the day and the year, then "at" and a
            // 12-hour time with an AM/PM marker.
            mDateTextView.setText(DateConvertUtils.convertDateToString(data.mDate, "MMM d, yyyy 'at' hh:mm aaa"));

            mTitleTextView.setVisibility(View.GONE);

            // Flag 0 is the legacy HTML mode; this two-argument overload needs API 24 or later.
            mBodyTextView.setText(Html.fromHtml(data.mMessage, 0));

            // Mark the notification as read once it has been shown
            if (data.mRead == 0) {
                // Writes 1 to the "read" column only when it is still 0, so reopening a read
                // notification does no second update.
                EvoxNotificationDbHelper.updateNotificationData(
                        getContext(),
                        mId,
                        "read",
                        1
                );
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_menu, menu);

        MenuItem deleteItem = menu.findItem(R.id.action_notification_delete);

        // With no action view, the item is drawn as a plain menu entry, and a click reaches
        // onMenuItemClick.
        deleteItem.setActionView(null);

        deleteItem.setOnMenuItemClickListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Shows the notification menu group each time the menu is prepared.
        menu.setGroupVisible(R.id.notification_menu_group, true);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_notification_delete) {
            // Hand the id back to the caller, which performs the deletion
            Intent intent = new Intent();
            // Uses the same "_id" key as the incoming intent, so the caller reads it back the same
            // way.
            intent.putExtra("_id", mId);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the cursor is null or no row matches the id; only the first row is read.
     */
    private BroadcastMessageData getBroadMessageData(Context context, long id) {
        BroadcastMessageData data = null;

        String[] projection = {
                "type",
                "read",
                "date",
                "message"
        };

        String where = "_id =? ";

        String[] args = new String[] { String.valueOf(id) };

        Cursor cursor = context.getContentResolver().query(
                EvoxNotification.CONTENT_URI,
                projection,
                where,
                args,
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = new BroadcastMessageData();
                data.mRead = cursor.getInt(cursor.getColumnIndex("read"));
                // The column holds epoch milliseconds.
                data.mDate = new Date(cursor.getLong(cursor.getColumnIndex("date")));
                data.mMessage = cursor.getString(cursor.getColumnIndex("message"));
            }

            // Closed whether or not a row was found.
            cursor.close();
        }

        return data;
    }

    private class BroadcastMessageData {
        private int mRead;
        private Date mDate;
        private String mMessage;
    }
}
