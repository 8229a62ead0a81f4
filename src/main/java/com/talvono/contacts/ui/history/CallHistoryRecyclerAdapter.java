/*
 * Shows call-log cursor rows as list items and keeps the stored caller names and photos in step
 * with native contacts in the background. Each bind reads the row's source type and key, resolves
 * a display name through per-type caches backed by database helpers, and picks an avatar, masking
 * and styling. The same bind queues the caller for a low-priority SyncThread, which drains the
 * queue, compares against the native contact and batch-updates the call log provider's name and
 * photo_uri columns. A synchronized done-set of caller keys keeps each caller from being queued
 * again until startSync or resetSync clears it. swapCursor must set the column indexes before any
 * bind, and startSync and stopSync bracket the thread's life.
 */
package com.talvono.contacts.ui.history;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.ui.shared.recyclerview.BaseCursorRecyclerAdapter;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.database.model.EvoxCallLog;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.ContactDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.model.BranchGroupInfo;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.model.GroupInfo;
import com.talvono.shared.model.NameInfo;
import com.talvono.shared.ui.widget.AvatarView;
import com.talvono.shared.utils.DateConvertUtils;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PhoneUtils;
import com.talvono.shared.utils.PrefSettingUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Cursor} of call history
 * and a {@link CallHistoryRecyclerAdapter.ViewHolder}.
 */
public class CallHistoryRecyclerAdapter extends BaseCursorRecyclerAdapter<CallHistoryRecyclerAdapter.ViewHolder> {
    private static final String TAG = CallHistoryRecyclerAdapter.class.getSimpleName();
    /**
     * Snapshot of one bound row's caller, queued for the sync thread with the name and photo the
     * row showed at bind time.
     */
    private static final class QueueCallerInfo {
        String mName;
        String mNumber;
        String mUniqueKey;
        int mSourceType;
        String mSourceBranchId;
        String mImageUri;

        QueueCallerInfo() {
        }

        /**
         * Uses the same formula as onBindViewHolder, so the key the thread adds to mSyncDoneSet is
         * the one the bind step checks before queueing again.
         */
        public String genCallerKey() {
            return CallHistoryRecyclerAdapter.genCallerKey(mNumber, mSourceType, mSourceBranchId, mUniqueKey);
        }
    }

    /**
     * Worker that compares queued callers with native contacts and rewrites their call log rows.
     * It runs until mDone is set and sleeps on mRequestQueue whenever the queue is empty.
     */
    private class SyncThread extends Thread {
        @Override
        public void run() {
            // mDone is volatile, so a stopSyncProcessing call on another thread is seen here on
            // the next pass.
            while (!mDone) {
                // Collects the updates for one full drain of the queue so they go to the provider
                // in a single batch.
                final ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
                for (;;) {
                    final QueueCallerInfo ci;
                    // The isEmpty check and the remove must happen under one lock on the list;
                    // otherwise a concurrent enqueueRequest could slip in between them.
                    synchronized (mRequestQueue) {
                        if (mRequestQueue.isEmpty()) {
                            break;
                        }
                        ci = mRequestQueue.remove(0);
                    }
                    // The same caller can be queued by several binds. Only the first request is
                    // looked up; the rest are skipped once its key is in the done-set.
                    if (!mSyncDoneSet.contains(ci.genCallerKey())) {
                        // Get the full contact
                        ContactInfo newNativeContact = null;
                        // Rows without a source key can only be matched by phone number, and their
                        // update targets rows by number.
                        if (TextUtils.isEmpty(ci.mUniqueKey)) {
                            // No unique key: look up by number
                            ContentValues values = new ContentValues();
                            ContactCallInfo contactInfo = ContactUtils.findContactInfoForDial(mContext, ci.mNumber, false, null, false);
                            // Only a result with source type 1 (native) is used. Matches of other
                            // types leave newNativeContact null, so nothing is queued for that
                            // caller.
                            if (contactInfo.mSourceType == 1) {
                                newNativeContact = contactInfo.nativeContact;
                            }
                            if (newNativeContact != null) {
                                // The name is written only when the contact has a non-empty name
                                // that differs from the queued one. This keeps unchanged callers
                                // out of the batch.
                                if (!TextUtils.isEmpty(newNativeContact.mDisplayName) && !newNativeContact.mDisplayName.equals(ci.mName)) {
                                    values.put("name", newNativeContact.mDisplayName);
                                    D2Log.i(TAG, "newName:" + newNativeContact.mDisplayName);
                                }
                                // Photo compare with nulls: queued "a" vs contact "b" writes "b";
                                // queued "a" vs contact null writes null, which clears the column;
                                // queued null vs contact null writes nothing.
                                if (ci.mImageUri != null) {
                                    if (!ci.mImageUri.equals(newNativeContact.mPhotoUri)) {
                                        values.put("photo_uri", newNativeContact.mPhotoUri);
                                    }
                                } else {
                                    if (newNativeContact.mPhotoUri != null) {
                                        values.put("photo_uri", newNativeContact.mPhotoUri);
                                    }
                                }
                            }
                            // The selection is the number alone, so every call log row with that
                            // exact number string gets the new values.
                            if (values.size() > 0) {
                                operationList.add(
                                        ContentProviderOperation.newUpdate(EvoxCallLog.Calls.CONTENT_URI)
                                                .withValues(values)
                                                .withSelection("number =? ", new String[]{ci.mNumber})
                                                .build()
                                );
                                D2Log.i(TAG, "add the new update for pure number:" + values.toString());
                            }
                        } else {
                            ContentValues values = new ContentValues();
                            // The key is passed only in the argument slot that matches the source
                            // type (2, 3 or 5). For any other type all three slots are null.
                            ContactCallInfo contactInfo = ContactUtils.findContactInfoFromId(mContext, mAccount, (ci.mSourceType == 2) ? ci.mUniqueKey : null, (ci.mSourceType == 3) ? ci.mUniqueKey : null, (ci.mSourceType == 5) ? ci.mUniqueKey : null, null);
                            if (contactInfo.mSourceType == 1) {
                                newNativeContact = contactInfo.nativeContact;
                            }
                            if (newNativeContact != null) {
                                if (!TextUtils.isEmpty(newNativeContact.mDisplayName) && !newNativeContact.mDisplayName.equals(ci.mName)) {
                                    values.put("name", newNativeContact.mDisplayName);
                                    D2Log.i(TAG, "newName:" + newNativeContact.mDisplayName);
                                }
                                if (ci.mImageUri != null) {
                                    if (!ci.mImageUri.equals(newNativeContact.mPhotoUri)) {
                                        values.put("photo_uri", newNativeContact.mPhotoUri);
                                    }
                                } else {
                                    if (newNativeContact.mPhotoUri != null) {
                                        values.put("photo_uri", newNativeContact.mPhotoUri);
                                    }
                                }
                            }
                            // Keyed rows are updated by source_key plus source_type, so rows for
                            // the same number from another source are left alone.
                            if (values.size() > 0) {
                                operationList.add(
                                        ContentProviderOperation.newUpdate(EvoxCallLog.Calls.CONTENT_URI)
                                                .withValues(values)
                                                .withSelection("source_key =? AND source_type =? ", new String[]{ci.mUniqueKey, String.valueOf(ci.mSourceType)})
                                                .build()
                                );
                                D2Log.i(TAG, "add the new update for unique id:" + values.toString());
                            }
                        }
                        // The caller is marked done even when no update was needed, so it is not
                        // looked up again until the done-set is cleared.
                        mSyncDoneSet.add(ci.genCallerKey());
                    }
                }
                // The batch is applied once per drain. Because a failed batch is only logged, its
                // callers stay in the done-set and are not retried.
                if (operationList.size() > 0) {
                    try {
                        mContext.getContentResolver().applyBatch("com.talvono.gc.fairlady1.evox.providers", operationList);
                        D2Log.i(TAG, "apply batch operation");
                    } catch (RemoteException rex) {
                        rex.printStackTrace();
                    } catch (OperationApplicationException oex) {
                        oex.printStackTrace();
                    } finally {
                        // Clearing in finally means a fresh list is not required for the next
                        // pass, whether or not the batch succeeded.
                        operationList.clear();
                    }
                }
                // The queue is checked again under the lock before waiting. Items queued while the
                // batch ran would otherwise sit until some later notifyAll.
                synchronized (mRequestQueue) {
                    try {
                        if (mRequestQueue.isEmpty()) {
                            mRequestQueue.wait();
                        }
                    } catch (InterruptedException e) {
                        // The interrupt from stopSyncProcessing lands here and ends the wait. The
                        // outer loop then sees mDone and exits.
                        D2Log.i(TAG, "got the interrupt for the log sync.");
                    }
                }
            }
            D2Log.i(TAG, "Stop the sync thread.");
        }
    }

    /**
     * Provides a cache of the {@link View}'s in the {@code call_history_list_item}
     * layout for quick access from the {@link CallHistoryRecyclerAdapter}.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View mMainView;
        AvatarView mAvatarView;
        ImageView mIconView;
        TextView mNameView;
        TextView mNumberView;
        TextView mDateView;
        View mEndView;
        AppCompatCheckBox mDeleteCheckBox;
        TextView mWhosCallInfoView;
        ImageView mWhosCallCheckedIconView;
        ImageView mWhosCallSpamIconView;

        // menu
        View mMenuView;
        Button mMenuContactButton;

        /**
         * Looks up every child view once per inflated item so binds don't repeat findViewById.
         */
        public ViewHolder(View v) {
            super(v);
            mMainView = v.findViewById(R.id.call_history_item_info_layout);
            mAvatarView = v.findViewById(R.id.call_history_avatar_view);
            mNameView = (TextView) v.findViewById(R.id.call_history_contact_name);
            mIconView = (ImageView) v.findViewById(R.id.call_type_icon_view);
            mNumberView = (TextView) v.findViewById(R.id.call_history_number);
            mEndView = v.findViewById(R.id.call_history_end_layout);
            mDateView = (TextView) v.findViewById(R.id.call_history_date);
            mDeleteCheckBox = (AppCompatCheckBox) v.findViewById(R.id.call_history_checkbox);

            mMenuView = v.findViewById(R.id.call_history_item_menu_layout);
            mWhosCallInfoView = (TextView) v.findViewById(R.id.whos_call_info);
            mWhosCallCheckedIconView = (ImageView) v.findViewById(R.id.whos_call_checked_img);
            mWhosCallSpamIconView = (ImageView) v.findViewById(R.id.whos_call_spam_img);
            // The Whoscall views start hidden. Only setupWhosCallView makes them visible, and each
            // bind hides them again before deciding.
            mWhosCallInfoView.setVisibility(View.GONE);
            mWhosCallCheckedIconView.setVisibility(View.GONE);
            mWhosCallSpamIconView.setVisibility(View.GONE);
            mMenuContactButton = (Button) v.findViewById(R.id.call_history_menu_contact_button);
        }
    }

    /**
     * Positions passed to these callbacks come from getAdapterPosition at click time, so they
     * follow the adapter's current order.
     */
    public interface CallHistoryAdapterListener {
        void onItemLongClick(int position, View view);

        void onDetailButtonClick(int pos);

        void onContactButtonClick(int pos);

        void onCallButtonClick(int pos);

        void onDeleteButtonClick(int pos);

        void onDeleteCheckedChanged(int pos);
    }

    /**
     * Reference to the running worker. It is replaced by each startSyncProcessing and cleared by
     * stopSyncProcessing.
     */
    private SyncThread mSyncThread;
    /**
     * Keys from genCallerKey for callers already synced. The UI thread reads it and the worker
     * writes it, hence the synchronized wrapper.
     */
    private Set<String> mSyncDoneSet;
    /**
     * Requests waiting for the worker. The list object also serves as the wait/notify monitor.
     */
    private List<QueueCallerInfo> mRequestQueue;
    private volatile boolean mDone;

    private CallHistoryAdapterListener mListener;

    /**
     * Column positions from the last non-null cursor given to swapCursor. A bind before that would
     * read index 0 for every column.
     */
    private int mRowIdColumnIndex;
    private int mNameColumnIndex;
    private int mNumberColumnIndex;
    private int mPhotoColumnIndex;
    private int mCallTypeColumnIndex;
    private int mWhosCallNameColumnIndex;
    private int mWhosCallCatColumnIndex;
    private int mWhosCallSpamLevelColumnIndex;
    private int mNewColumnIndex;
    private int mDateColumnIndex;
    private int mSourceTypeColumnIndex;
    private int mSourceBranchColumnIndex;
    private int mUniqueKeyColumnIndex;
    private int mWhosCallNameSourceColumnIndex;

    /**
     * Caches keyed by source key that survive cursor swaps, so scrolling doesn't query the
     * database again for callers already resolved.
     */
    private final Map<String, ContactInfo> mNativeContactMap = new HashMap<>();
    private final Map<String, CloudDirectoryInfo> mEvoxContactMap = new HashMap<>();
    private final Map<String, GroupInfo> mEvoxGroupMap = new HashMap<>();
    private final Map<String, BranchGroupInfo> mEvoxBranchGroupMap = new HashMap<>();
    private final Map<String, BranchInfo> mEvoxBranchMap = new HashMap<>();
    private EvoxAccount mAccount = null;

    public CallHistoryRecyclerAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        initMenuViewHeight();
        // Both collections are touched by the UI thread and the sync thread, so both are wrapped
        // as synchronized.
        mSyncDoneSet = Collections.synchronizedSet(new HashSet<String>());
        mRequestQueue = Collections.synchronizedList(new LinkedList<QueueCallerInfo>());
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // A null cursor keeps the old indexes. getColumnIndexOrThrow throws
        // IllegalArgumentException when a listed column is missing, so the cursor's projection
        // must include all fourteen.
        if (newCursor != null) {
            mRowIdColumnIndex = newCursor.getColumnIndexOrThrow("_id");
            mNameColumnIndex = newCursor.getColumnIndexOrThrow("name");
            mCallTypeColumnIndex = newCursor.getColumnIndexOrThrow("call_type");
            mNumberColumnIndex = newCursor.getColumnIndexOrThrow("number");
            mPhotoColumnIndex = newCursor.getColumnIndexOrThrow("photo_uri");
            mDateColumnIndex = newCursor.getColumnIndexOrThrow("date");
            mSourceTypeColumnIndex = newCursor.getColumnIndexOrThrow("source_type");
            mSourceBranchColumnIndex = newCursor.getColumnIndexOrThrow("data1");
            mUniqueKeyColumnIndex = newCursor.getColumnIndexOrThrow("source_key");
            mNewColumnIndex = newCursor.getColumnIndexOrThrow("new");
            mWhosCallNameColumnIndex = newCursor.getColumnIndexOrThrow("data2");
            mWhosCallCatColumnIndex = newCursor.getColumnIndexOrThrow("data3");
            mWhosCallSpamLevelColumnIndex = newCursor.getColumnIndexOrThrow("data4");
            mWhosCallNameSourceColumnIndex = newCursor.getColumnIndexOrThrow("data5");
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final Cursor cursor, int position) {
        // The stable row id keys the menu state and the delete selection, so both follow the row
        // when positions shift.
        final long rowId = getItemId(position);
        ViewGroup.LayoutParams menuLayoutParams = viewHolder.mMenuView.getLayoutParams();
        // Only the row whose id equals the inherited mShownMenuId gets the full menu height. Every
        // other row collapses its menu to zero height.
        if (mShownMenuId == rowId) { // menu for this item should be shown
            menuLayoutParams.height = mMenuViewHeight;
        } else {
            menuLayoutParams.height = 0;
        }
        viewHolder.mMenuView.setLayoutParams(menuLayoutParams);
        // Views are recycled, so the Whoscall indicators are reset on each bind before this row
        // decides whether to show them.
        viewHolder.mWhosCallSpamIconView.setVisibility(View.GONE);
        viewHolder.mWhosCallInfoView.setVisibility(View.GONE);
        viewHolder.mWhosCallInfoView.setText("Whoscall" + mContext.getString(R.string.whos_call_info));
        viewHolder.mWhosCallCheckedIconView.setVisibility(View.GONE);
        String number = cursor.getString(mNumberColumnIndex);
        String name = "";
        String nativeName = "";
        CloudDirectoryInfo evoxContact = null;
        int sourceType = cursor.getInt(mSourceTypeColumnIndex);
        String uniqueID = cursor.getString(mUniqueKeyColumnIndex);
        String branchId = cursor.getString(mSourceBranchColumnIndex);
        boolean isWhosCall = false;
        // Computed once and reused below to decide whether branch-sourced names and avatars may be
        // shown.
        boolean allowedReadBranchContact = EvoxSettingDbHelper.canReadBranchContact(mContext, mAccount, branchId);
        // branch contacts not readable: fall back to the best matching native contact
        if (!TextUtils.isEmpty(branchId) && !allowedReadBranchContact) {
            ContactInfo contactInfo = ContactDbHelper.getNativeContactBestMatchNumber(mContext, number, false);
            if (contactInfo != null && !TextUtils.isEmpty(contactInfo.mUniqueKey)) {
                D2Log.d(TAG, "shouldTryNativeContact mUniqueKey:" + contactInfo.mUniqueKey + " number:" + number);
                uniqueID = contactInfo.mUniqueKey;
                sourceType = 1;
            }
        }
        if (sourceType == 1) {//native
            if (!TextUtils.isEmpty(uniqueID)) {
                ContactInfo nativeContact = mNativeContactMap.get(uniqueID);
                if (nativeContact == null) {
                    // The key is first tried as a native contact id. If that fails,
                    // getNativeContactID maps it to an id and the lookup is retried. Either result
                    // is cached under the original key.
                    nativeContact = ContactDbHelper.getNativeContactByContactId(mContext, uniqueID);
                    if (nativeContact != null) {
                        mNativeContactMap.put(uniqueID, nativeContact);
                    } else {
                        long nativeId = ContactDbHelper.getNativeContactID(mContext, uniqueID);
                        if (nativeId != -1) {
                            nativeContact = ContactDbHelper.getNativeContactByContactId(mContext, String.valueOf(nativeId));
                            if (nativeContact != null) {
                                mNativeContactMap.put(uniqueID, nativeContact);
                            }
                        }
                    }
                }
                if (nativeContact != null) {
                    name = nativeContact.mDisplayName;
                } else {
                    // A native row whose contact can't be found shows the Whoscall name, if any,
                    // and marks it so the add-contact avatar is used.
                    nativeName = setupWhosCallView(viewHolder, cursor);
                    if (!TextUtils.isEmpty(nativeName)) {
                        name = nativeName;
                        isWhosCall = true;
                    }
                }
            }
        } else {
            if (sourceType == 2) {//personal
                evoxContact = TextUtils.isEmpty(uniqueID) ? null : mEvoxContactMap.get(uniqueID);
                D2Log.d(TAG, "uniqueId:" + uniqueID + " contactInfo:" + evoxContact);
                if (evoxContact == null) {
                    // Within the type 2 branch the first test always holds, so the else branch
                    // runs only when the row has no source key.
                    if (sourceType == 2 && !TextUtils.isEmpty(uniqueID)) {
                        evoxContact = EvoxContactDetailDbHelper.getContact(mContext, uniqueID, true);
                        if (evoxContact != null) {
                            D2Log.d(TAG, "getContact:" + uniqueID + " contactInfo:" + evoxContact);
                            mEvoxContactMap.put(uniqueID, evoxContact);
                        }
                    } else {//no unique id: look up by extension
                        // Without a source key, numbers of 7 characters or fewer are treated as
                        // extensions and searched within the account's branch when it is known.
                        if (number.length() <= 7) {
                            if (mAccount != null && !TextUtils.isEmpty(mAccount.branchId)) {
                                evoxContact = EvoxContactDetailDbHelper.getContactByExtension(mContext, number, mAccount.branchId,false);
                            } else {
                                evoxContact = EvoxContactDetailDbHelper.getContactByExtension(mContext, number, null,false);
                            }
                            if (evoxContact != null) {
                                sourceType = 2;
                            }
                        }
                    }
                }
                if (evoxContact != null) {
                    // Without branch permission the personal contact still loads, keeping its
                    // avatar bytes unused below, but its name is not shown.
                    if (allowedReadBranchContact) {
                        name = evoxContact.mDisplayName;
                    }
                }
            } else if (sourceType == 3) {//group
                GroupInfo groupInfo = null;
                if (!TextUtils.isEmpty(uniqueID)) {
                    groupInfo = mEvoxGroupMap.get(uniqueID);
                }
                // Group, branch group and branch lookups all need an account. With mAccount null
                // only their caches are consulted.
                if (groupInfo == null && !TextUtils.isEmpty(uniqueID) && mAccount != null) {
                    groupInfo = EvoxGroupDbHelper.getGroupInfo(mContext, mAccount, uniqueID);
                    if (groupInfo != null) {
                        mEvoxGroupMap.put(uniqueID, groupInfo);
                    }
                }
                if (groupInfo != null) {
                    if (allowedReadBranchContact) {
                        name = groupInfo.name;
                        groupInfo = null;
                    }
                }
            } else if (sourceType == 4) {//branch_group
                BranchGroupInfo contact2 = null;
                if (!TextUtils.isEmpty(uniqueID)) {
                    contact2 = mEvoxBranchGroupMap.get(uniqueID);
                }
                if (contact2 == null && !TextUtils.isEmpty(uniqueID) && mAccount != null) {
                    contact2 = EvoxBranchGroupDbHelper.getBranchGroupInfo(mContext, mAccount, uniqueID);
                    if (contact2 != null) {
                        mEvoxBranchGroupMap.put(uniqueID, contact2);
                    } else {
                        // With no branch group found, a group already cached under the same key
                        // turns the row into a group row (type 3) for the avatar choice. The
                        // database is not queried here.
                        GroupInfo contact = mEvoxGroupMap.get(uniqueID);
                        if (contact != null) {
                            mEvoxGroupMap.put(uniqueID, contact);
                            sourceType = 3;
                        }
                    }
                }
                if (contact2 != null) {
                    name = contact2.name;
                    contact2 = null;
                }
            } else if (sourceType == 5) {//branch
                BranchInfo contact = null;
                if (!TextUtils.isEmpty(uniqueID)) {
                    contact = mEvoxBranchMap.get(uniqueID);
                }
                if (contact == null && !TextUtils.isEmpty(uniqueID) && mAccount != null) {
                    contact = EvoxBranchDbHelper.getBranchInfo(mContext, mAccount, uniqueID);
                    if (contact != null) {
                        mEvoxBranchMap.put(uniqueID, contact);
                    }
                }
                if (contact != null) {
                    if (allowedReadBranchContact) {
                        name = contact.name;
                        contact = null;
                    }
                }
            } else if (sourceType == 0) {//unknown source: search contacts by number
                // A row with no known source is matched by number against contacts, limited to the
                // branch ids the account may read. If that fails, the number is retried without
                // its pause/wait suffix.
                ContactCallInfo contactInfo = ContactUtils.findContactInfoForDial(mContext, number, false,
                        EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(mContext, mAccount), false);
                if (!contactInfo.foundContact()) {
                    PhoneUtils.PauseWait pauseWait = PhoneUtils.parsePauseWait(number);
                    if (pauseWait != null) {
                        contactInfo = ContactUtils.findContactInfoForDial(mContext, pauseWait.phoneNumber, false,
                                EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(mContext, mAccount), false);
                    }
                }
                if (contactInfo.foundContact()) {
                    // Taking over the found contact's source type changes the avatar below and
                    // also the caller key and the type sent to the sync thread.
                    sourceType = contactInfo.getSourceType();
                    name = contactInfo.mDisplayName;
                    nativeName = name;
                } else {
                    String whoscallName = setupWhosCallView(viewHolder, cursor);
                    if (!TextUtils.isEmpty(whoscallName)) {
                        name = whoscallName;
                        isWhosCall = true;
                    } else {
                        String callerName = cursor.getString(mNameColumnIndex);
                        // Only numbers containing "Web_" fall back to the name stored in the row.
                        // Any other unmatched row stays unnamed and shows as unknown.
                        if (!TextUtils.isEmpty(callerName) && number.contains("Web_")) {//web phone provision
                            name = callerName;
                        }
                    }
                    nativeName = name;
                }
            }
        }
        D2Log.d(TAG, "sourceType:" + sourceType + " name:" + name + " allowedReadBranchContact:" + allowedReadBranchContact + " sourceBranchId:" + branchId);
        if (!TextUtils.isEmpty(name)) {

            // The avatar initials come from nativeName when it is set. It is set only by the
            // unknown-source and Whoscall paths, where it matches name anyway.
            NameInfo nameInfo = new NameInfo(name);
            if (!TextUtils.isEmpty(nativeName)) {
                nameInfo = new NameInfo(nativeName);
            }
            // Group and branch rows get fixed artwork. The later photo step can still replace it
            // if the row has a photo_uri.
            if (sourceType == 3) {
                viewHolder.mAvatarView.setImageResource(R.drawable.group_avatar);
            } else if (sourceType == 4) {
                viewHolder.mAvatarView.setImageResource(R.drawable.branch_avatar);
            } else if (sourceType == 5) {
                viewHolder.mAvatarView.setImageResource(R.drawable.branch_avatar);
            } else if (sourceType == 1 && PhoneNumberUtils.isSameNumberExcludePauseWait(number, name)) {
                viewHolder.mAvatarView.setImageResource(R.drawable.person_avatar);
            } else if (!isWhosCall) {
                viewHolder.mAvatarView.setText(nameInfo);
            } else {
                viewHolder.mAvatarView.setImageResource(R.drawable.ic_40dp_contact_add);
            }
            viewHolder.mNameView.setText(name);
        } else { //unknown
            viewHolder.mAvatarView.setImageResource(R.drawable.ic_40dp_contact_add);
            viewHolder.mNameView.setText(R.string.call_history_unknown_text);
        }

        int callType = cursor.getInt(mCallTypeColumnIndex);
        setCallTypeIcon(viewHolder.mIconView, callType);
        int newCall = cursor.getInt(mNewColumnIndex);
        // Only type 4 rows whose "new" column is not 3 are drawn bold, so the same test styles the
        // name here and the number below.
        if (callType == 4 && newCall != 3) {
            viewHolder.mNameView.setTextAppearance(R.style.ListItemNameUnreadBoldTextAppearance);
        } else {
            viewHolder.mNameView.setTextAppearance(R.style.ListItemNameTextAppearance);
        }

        boolean hidePhoneNumber = PrefSettingUtils.isHidingPhoneNumberEnabled(mContext);
        viewHolder.mAvatarView.setClickable(true);
        //show contact button
        viewHolder.mMenuContactButton.setAlpha(1F);
        viewHolder.mMenuContactButton.setClickable(true);
        viewHolder.mMainView.setLongClickable(true);
        String displayNumber = number;
        // Masking rule: never for native rows, and only for numbers longer than 7. Longer than 9
        // is always masked. For length 8 or 9, such as 22334455, it is masked only when the dial
        // lookup returns null.
        if (sourceType != 1 && hidePhoneNumber && number.length() > 7 && (number.length() > 9 || ContactUtils.findContactInfoForDial(mContext, number, false, null, true) == null)) {
            displayNumber = PhoneNumberUtils.encryptPhoneNumber(number);
            // A masked row also loses its avatar tap, long press and contact button, so the hidden
            // number can't be reached through the contact screens.
            viewHolder.mAvatarView.setImageResource(R.drawable.person_avatar);
            viewHolder.mAvatarView.setClickable(false);
            //hide contact button
            viewHolder.mMenuContactButton.setAlpha(0.4F);
            viewHolder.mMenuContactButton.setClickable(false);
            viewHolder.mMainView.setLongClickable(false);
        }
        viewHolder.mNumberView.setText(displayNumber);
        if (callType == 4 && newCall != 3) {
            viewHolder.mNumberView.setTextAppearance(R.style.ListItemNumberUnreadBoldTextAppearance);
        } else {
            viewHolder.mNumberView.setTextAppearance(R.style.ListItemNumberTextAppearance);
        }

        // Types 4, 2 and 5 (shown with the missed, no-answer and reject icons) get the missed
        // color, and all others get the primary color.
        if (callType == 4 || callType == 2 || callType == 5) {
            viewHolder.mNumberView.setTextColor(ContextCompat.getColor(mContext, R.color.callLogMissedColor));
        } else {
            viewHolder.mNumberView.setTextColor(ContextCompat.getColor(mContext, R.color.callLogPrimaryColor));
        }
        // Set the date.
        long currentTime = cursor.getLong(mDateColumnIndex);
        viewHolder.mDateView.setText(DateConvertUtils.formatDate(mContext, currentTime));
        // Set the correct Uri of the displayed contact.
        String imageUri = cursor.getString(mPhotoColumnIndex);
        // The photo step runs after the masking step, so an image set here replaces any
        // placeholder chosen above. Cloud avatar bytes take priority over the row's photo_uri.
        if (evoxContact != null && evoxContact.mAvatarByte != null && allowedReadBranchContact) {
            if (evoxContact.mAvatarImage == null) {
                // Decoded once and stored on the cached contact, so later binds of the same caller
                // reuse the bitmap. A failed decode leaves it null and tries again next time.
                evoxContact.mAvatarImage = BitmapFactory.decodeStream(new ByteArrayInputStream(evoxContact.mAvatarByte));
            }

            if (evoxContact.mAvatarImage != null) viewHolder.mAvatarView.setImageBitmap(evoxContact.mAvatarImage);
        } else if (!TextUtils.isEmpty(imageUri)) {
            Uri uri = null;
            // Native photo_uri values are parsed as URIs, while other sources store a local file
            // path that is wrapped in a file URI.
            if (sourceType == 1) {
                uri = Uri.parse(imageUri);
                viewHolder.mAvatarView.setImageUri(uri);
            } else {
                viewHolder.mAvatarView.setImageUri(Uri.fromFile(new File(imageUri)));
            }
        }
        Resources resource = mContext.getResources();
        final int padding = resource.getDimensionPixelSize(R.dimen.call_history_end_padding);
        // Delete mode moves the end padding from the row's end layout onto the checkbox, so the
        // checkbox takes the trailing space.
        if (mIsDeleteMode) {
            viewHolder.mEndView.setPadding(viewHolder.mEndView.getPaddingLeft(), viewHolder.mEndView.getPaddingTop(), 0, viewHolder.mEndView.getPaddingBottom());
            viewHolder.mDeleteCheckBox.setPadding(viewHolder.mDeleteCheckBox.getPaddingLeft(), viewHolder.mDeleteCheckBox.getPaddingTop(), padding, viewHolder.mDeleteCheckBox.getPaddingBottom());
            viewHolder.mDeleteCheckBox.setVisibility(View.VISIBLE);
            // After "delete all", the selection is stored as the exceptions: a row is checked
            // unless its id is in mUncheckedItemSet. Otherwise only ids in mCheckedItemSet are
            // checked.
            if (mUserClickDeleteAll) {
                if (mUncheckedItemSet.contains(rowId)) {
                    viewHolder.mDeleteCheckBox.setChecked(false);
                } else {
                    viewHolder.mDeleteCheckBox.setChecked(true);
                }
            } else {
                if (mCheckedItemSet.contains(rowId)) {
                    viewHolder.mDeleteCheckBox.setChecked(true);
                } else {
                    viewHolder.mDeleteCheckBox.setChecked(false);
                }
            }
        } else {
            viewHolder.mEndView.setPadding(viewHolder.mEndView.getPaddingLeft(), viewHolder.mEndView.getPaddingTop(), padding, viewHolder.mEndView.getPaddingBottom());
            viewHolder.mDeleteCheckBox.setVisibility(View.GONE);
        }

        // Enqueue request if needed
        String uniqueId = cursor.getString(mUniqueKeyColumnIndex);
        // The key mixes the source type as adjusted above with the source key freshly read from
        // the cursor. A row reassigned to a native contact is keyed as type 1 but still with its
        // stored key.
        String callKey = genCallerKey(number, sourceType, branchId, uniqueId);
        // Rows are queued only when their key isn't in the done-set yet. Rebinding an unsynced row
        // before the worker reaches it queues it again, and the worker's own done-set check drops
        // the repeat.
        if (!mSyncDoneSet.contains(callKey)) {
            enqueueRequest(number, name, uniqueId, sourceType, branchId, imageUri);
        }
    }

    @Override
    public CallHistoryRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.call_history_list_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Listeners are attached once per holder and read the position at click time, so they stay
        // correct after the holder is recycled.
        setUpClickableViews(view, viewHolder);

        return viewHolder;
    }

    /**
     * Shows the Whoscall indicators from the row's data columns and returns the data2 name, which
     * may be null or empty. Callers check that with isEmpty. Indicators appear only when the name
     * is non-empty.
     */
    private String setupWhosCallView(ViewHolder viewHolder, Cursor cursor) {
        String whosCallName = cursor.getString(mWhosCallNameColumnIndex);
        String whosCallNameSource = cursor.getString(mWhosCallNameSourceColumnIndex);
        String whosCallCat = cursor.getString(mWhosCallSpamLevelColumnIndex);
        if (!TextUtils.isEmpty(whosCallName)) {
            // The data4 value read as whosCallCat marks spam when it is non-empty and not
            // "spam_non". Spam rows show the spam icon and never the checked icon.
            if (!TextUtils.isEmpty(whosCallCat) && !whosCallCat.equals("spam_non")) {
                viewHolder.mWhosCallSpamIconView.setVisibility(View.VISIBLE);
                viewHolder.mWhosCallInfoView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mWhosCallInfoView.setVisibility(View.VISIBLE);
                // The checked icon shows when data5 contains "WHOSCALLCARD" in any letter case,
                // since the value is upper-cased before the search.
                if (!TextUtils.isEmpty(whosCallNameSource) && whosCallNameSource.toUpperCase().contains("WHOSCALLCARD")) {
                    viewHolder.mWhosCallCheckedIconView.setVisibility(View.VISIBLE);
                }
            }
            return whosCallName;
        }
        return whosCallName;
    }

    public void setListener(CallHistoryAdapterListener listener) {
        mListener = listener;
    }

    public void removeListener() {
        mListener = null;
    }

    /**
     * Clearing the done-set makes every caller eligible again. notifyDataSetChanged rebinds the
     * visible rows, which queue them for the new thread. Each call starts a new thread, so it is
     * paired with stopSync.
     */
    public void startSync() {
        mSyncDoneSet.clear();
        startSyncProcessing();
        D2Log.i(TAG, "startSync");
        notifyDataSetChanged();
    }

    /**
     * Stopping leaves any queued requests in mRequestQueue, where the next thread started by
     * startSync picks them up.
     */
    public void stopSync() {
        stopSyncProcessing();
        D2Log.i(TAG, "stopSync");
    }

    /**
     * Re-checks every caller with the current thread by clearing the done-set and rebinding.
     */
    public void resetSync() {
        mSyncDoneSet.clear();
        notifyDataSetChanged();
    }

    private void initMenuViewHeight() {
        Resources resource = mContext.getResources();
        // Cached once because every bind uses it to expand the menu of the selected row.
        mMenuViewHeight = resource.getDimensionPixelSize(R.dimen.list_item_menu_height);
    }

    private void setUpClickableViews(View v, final ViewHolder viewHolder) {
        // show/hide the menu when not in delete mode
        final View infoLayout = v.findViewById(R.id.call_history_item_info_layout);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside delete mode a tap toggles the inline menu of this row through the
                // inherited showHideMenu. In delete mode the tap is ignored here.
                if (!mIsDeleteMode) {
                    int pos = viewHolder.getAdapterPosition();
                    showHideMenu(pos, viewHolder.mMenuView);
                }
            }
        });

        infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onItemLongClick(viewHolder.getAdapterPosition(), v);
                }
                // Returns true even with no listener, so the long press is always consumed and no
                // click follows it.
                return true;
            }
        });

        // The avatar tap goes to the same callback as the contact button. Masked rows turn its
        // clicks off in onBindViewHolder.
        viewHolder.mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onContactButtonClick(viewHolder.getAdapterPosition());
                }
            }
        });

        // call
        Button callButton = (Button) v.findViewById(R.id.call_history_menu_call_button);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu button collapses the open menu before passing the position on, so the
                // menu is closed whatever the listener does next.
                hideMenuView();
                if (mListener != null) {
                    mListener.onCallButtonClick(viewHolder.getAdapterPosition());
                }
            }
        });

        // detail history
        Button detailButton = (Button) v.findViewById(R.id.call_history_menu_history_button);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuView();
                if (mListener != null) {
                    mListener.onDetailButtonClick(viewHolder.getAdapterPosition());
                }
            }
        });

        // contact info
        Button contactButton = (Button) v.findViewById(R.id.call_history_menu_contact_button);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuView();
                if (mListener != null) {
                    mListener.onContactButtonClick(viewHolder.getAdapterPosition());
                }
            }
        });

        // delete
        Button deleteButton = (Button) v.findViewById(R.id.call_history_menu_delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuView();
                if (mListener != null) {
                    mListener.onDeleteButtonClick(viewHolder.getAdapterPosition());
                }
            }
        });

        // check box
        viewHolder.mDeleteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stable item id is stored rather than the position, matching the rowId that
                // onBindViewHolder checks when restoring the checkbox state.
                boolean isChecked = ((AppCompatCheckBox) v).isChecked();
                long itemId = viewHolder.getItemId();
                // In "delete all" mode unchecking adds an exception and checking removes it. This
                // is the reverse of the normal mode, where the set lists checked rows.
                if (mUserClickDeleteAll) {
                    if (isChecked) {
                        mUncheckedItemSet.remove(itemId);
                    } else {
                        mUncheckedItemSet.add(itemId);
                    }
                } else {
                    if (isChecked) {
                        mCheckedItemSet.add(itemId);
                    } else {
                        mCheckedItemSet.remove(itemId);
                    }
                }

                if (mListener != null) {
                    mListener.onDeleteCheckedChanged(viewHolder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Maps call type 1 to 6 to its icon. Any other value has no case, so a recycled view keeps the
     * icon from its previous row.
     */
    private void setCallTypeIcon(final ImageView kImageView, final int callType) {
        switch (callType) {
            case 4:
                kImageView.setImageResource(R.drawable.ic_18dp_missed);
                break;
            case 2:
                kImageView.setImageResource(R.drawable.ic_18dp_noanswer);
                break;
            case 3:
                kImageView.setImageResource(R.drawable.ic_18dp_received);
                break;
            case 1:
                kImageView.setImageResource(R.drawable.ic_18dp_made_call);
                break;
            case 5:
                kImageView.setImageResource(R.drawable.ic_18dp_reject);
                break;
            case 6:
                kImageView.setImageResource(R.drawable.ic_18dp_block);
                break;
        }
    }

    /**
     * Copies the bound values into a new request and appends it. notifyAll wakes the worker if it
     * is waiting on the empty queue.
     */
    private void enqueueRequest(String number, String name, String uniqueId, int sourceType, String branchId, String imageUri) {
        final QueueCallerInfo rc = new QueueCallerInfo();
        rc.mNumber = number;
        rc.mName = name;
        rc.mUniqueKey = uniqueId;
        rc.mSourceType = sourceType;
        rc.mSourceBranchId = branchId;
        rc.mImageUri = imageUri;
        synchronized (mRequestQueue) {
            mRequestQueue.add(rc);
            mRequestQueue.notifyAll();
        }
    }

    /**
     * A fresh thread is created each time because a finished Thread can't be restarted. mDone is
     * reset first so the new loop runs.
     */
    private void startSyncProcessing() {
        mDone = false;
        mSyncThread = new SyncThread();
        // Minimum priority keeps the contact lookups and batch writes from competing with the UI
        // thread.
        mSyncThread.setPriority(Thread.MIN_PRIORITY);
        mSyncThread.start();
    }

    /**
     * Setting mDone before interrupt ensures the woken thread sees the flag and leaves its loop
     * instead of waiting again.
     */
    private void stopSyncProcessing() {
        mDone = true;
        if (mSyncThread != null) {
            mSyncThread.interrupt();
            mSyncThread = null;
        }
    }

    /**
     * Joins the four fields with "|". StringBuilder writes a null string as the text "null", so
     * number 0912345678, type 1, no branch and key 42 give "0912345678|1|null|42".
     */
    public static final String genCallerKey(String number, int sourceType, String branchId, String nativeId) {
        StringBuilder hashStr = new StringBuilder();
        hashStr.append(number);
        hashStr.append("|");
        hashStr.append(sourceType);
        hashStr.append("|");
        hashStr.append(branchId);
        hashStr.append("|");
        hashStr.append(nativeId);
        return hashStr.toString();
    }

    /**
     * Clears only the personal and native caches. Group, branch group and branch entries stay
     * until the adapter is discarded.
     */
    public void cleanContactMap() {
        mEvoxContactMap.clear();
        mNativeContactMap.clear();
    }

    /**
     * Returns the live cache map itself, so changes made by the caller affect later binds.
     */
    public Map<String, CloudDirectoryInfo> getEvoxContactMap() {
        return mEvoxContactMap;
    }

    public Map<String, ContactInfo> getNativeContactMap() {
        return mNativeContactMap;
    }

    /**
     * The account scopes branch permissions and the group, branch group and branch lookups.
     * Personal extension searches fall back to no branch when it is null.
     */
    public void setEvoxAccount(EvoxAccount account) {
        mAccount = account;
    }
}
