/*
 * Shows voicemail, broadcast and missed-call notification rows from a database cursor, with one
 * layout for voicemails and one shared by broadcasts and missed calls. A voicemail row can expand
 * into an inline player menu, and a single lazily created VoicemailMediaController plays the file
 * of whichever row is expanded. The expanded row is tracked by the inherited mShownMenuId and
 * mShownMenuView; playback callbacks from the controller update only that menu view. Per-row flags
 * in the notification table are written through delayed runnables on mHandler. swapCursor must
 * receive a non-null cursor before binding, because every bind reads the column indexes it caches.
 */
package com.talvono.contacts.ui.notification;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.ui.shared.recyclerview.BaseCursorRecyclerAdapter;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.ica.ui.StatusBarUpdater;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.ContactDbHelper;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxNotificationDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.sync.SyncManager;
import com.talvono.shared.ui.widget.SoundWaveView;
import com.talvono.shared.utils.DateConvertUtils;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PhoneUtils;
import com.talvono.shared.utils.PrefSettingUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Also serves as the media controller's listener: the controller calls back here, and each
 * callback redraws controls inside the currently expanded menu rather than in a specific holder.
 */
public class NotificationRecyclerAdapter
        extends BaseCursorRecyclerAdapter<RecyclerView.ViewHolder>
        implements VoicemailMediaController.MediaControllerListener {
    private static final String TAG = NotificationRecyclerAdapter.class.getSimpleName();

    /**
     * Values stored in the cursor's "type" column. getItemViewType returns that raw value, so
     * these also serve as RecyclerView view types; types 2 and 3 share the broadcast layout and
     * binder.
     */
    private static final int NOTIFICATION_VOICEMAIL_TYPE_VALUE = 1;
    private static final int NOTIFICATION_BROADCAST_TYPE_VALUE = 2;
    private static final int NOTIFICATION_MISS_CALL_TYPE_VALUE = 3;

    /**
     * Divisor used by updateSeekbar to turn player positions into whole seconds before formatting,
     * rounding half up: 12,499 becomes 12 and 12,500 becomes 13.
     */
    private static final int MILLIS_PER_SECOND = 1000;

    /**
     * Delay applied to every NotificationDataUpdateRunnable posted while showing or hiding a menu,
     * so those database writes run 320 ms after the click instead of inside the click handler.
     */
    private final int UPDATE_DATA_DELAY_MILLIS = 320;

    /**
     * Cache of native contacts keyed by the row's unique key. Entries are added only after a
     * lookup succeeds, so a key that found nothing is looked up again on every bind.
     */
    private final Map<String, ContactInfo> mNativeContactMap;

    /**
     * Cache of cloud directory contacts keyed by unique key; like the native cache, it only stores
     * successful lookups.
     */
    private final Map<String, CloudDirectoryInfo> mEvoxContactMap;

    /**
     * One controller shared by all rows, created on the first play/pause click. Code that can run
     * before that click null-checks it.
     */
    private VoicemailMediaController mMediaController;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
     * the delayed updates and the seekbar loop run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Column positions cached by swapCursor. They stay at 0 until a non-null cursor has been
     * swapped in, so binding earlier would read column 0 for every field.
     */
    private int mRowIdColumnIndex;
    private int mTypeColumnIndex;
    private int mDateColumnIndex;
    private int mReadColumnIndex;
    private int mAccessColumnIndex;
    private int mDeleteFlagColumnIndex;
    private int mDurationColumnIndex;
    private int mRemoteUriColumnIndex;
    private int mCallerNumberColumnIndex;
    private int mLocalFileColumnIndex;
    private int mNotificationIdColumnIndex;
    private int mSourceTypeColumnIndex;
    private int mSourceBranchColumnIndex;
    private int mUniqueKeyColumnIndex;
    private int mCachedNameColumnIndex;

    /**
     * Held weakly so the adapter does not keep the activity alive; it is only used to switch the
     * volume control stream, and each use checks for null first.
     */
    private WeakReference<Activity> mActivity;
    private NotificationRecyclerAdapterListener mListener;

    /**
     * One speaker choice for all rows. The speaker button toggles it, onMediaPlay applies it to
     * routing, and updateSpeakerIcon reflects it.
     */
    private boolean mIsSpeakerEnable;

    /**
     * Null until setEvoxAccount is called; binds before that pass a null account to the branch
     * permission and extension lookups.
     */
    private EvoxAccount mAccount = null;

    /**
     * When no listener is set, the delete checkbox handlers skip their callback.
     */
    public void setListener(NotificationRecyclerAdapterListener listener) {
        mListener = listener;
    }

    /**
     * The menu height is read once here and is the expanded height for both voicemail menu
     * variants and the target of every expand and collapse animation.
     */
    public NotificationRecyclerAdapter(Context context, Cursor cursor, Activity activity) {
        super(context, cursor);
        mNativeContactMap = new HashMap<>();
        mEvoxContactMap = new HashMap<>();
        mMenuViewHeight = mContext.getResources()
                .getDimensionPixelSize(R.dimen.list_item_menu_height);
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Only pauses, leaving the controller and its player in place, unlike releasePlayer which also
     * releases the player.
     */
    public void pausePlayback() {
        if (mMediaController != null && mMediaController.isPlaying()) {
            mMediaController.pause();
        }
    }

    /**
     * Turns the speakerphone off only when this adapter switched it on and it is still on, then
     * restores the activity's default volume stream. The controller object is kept, so a later
     * play click reuses it.
     */
    public void releasePlayer() {
        if (mIsSpeakerEnable) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                mIsSpeakerEnable = false;
                if (mActivity.get() != null) {
                    mActivity.get().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                }
            }
        }

        if (mMediaController != null) {
            mMediaController.releasePlayer();
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Indexes are resolved once per cursor instead of on every bind. getColumnIndexOrThrow
        // throws IllegalArgumentException for a missing column before super.swapCursor runs, so
        // the old cursor stays in place. A null cursor keeps the previous indexes.
        if (cursor != null) {
            mRowIdColumnIndex = cursor.getColumnIndexOrThrow("_id");
            mTypeColumnIndex = cursor.getColumnIndexOrThrow("type");
            mDateColumnIndex = cursor.getColumnIndexOrThrow("date");
            mReadColumnIndex = cursor.getColumnIndexOrThrow("read");
            mAccessColumnIndex = cursor.getColumnIndexOrThrow("paramone");
            mDeleteFlagColumnIndex = cursor.getColumnIndexOrThrow("paramtwo");
            mDurationColumnIndex = cursor.getColumnIndexOrThrow("paramthree");
            mRemoteUriColumnIndex = cursor.getColumnIndexOrThrow("paramfour");
            mCallerNumberColumnIndex = cursor.getColumnIndexOrThrow("paramfive");
            mLocalFileColumnIndex = cursor.getColumnIndexOrThrow("paramseven");
            mNotificationIdColumnIndex = cursor.getColumnIndexOrThrow("paramnine");

            // The data1 to data4 columns feed the contact-name resolution in
            // onBindVoicemailViewHolder: source branch, source type (0, 1 or 2), unique key and
            // cached name.
            mSourceTypeColumnIndex = cursor.getColumnIndexOrThrow("data2");
            mSourceBranchColumnIndex = cursor.getColumnIndexOrThrow("data1");
            mUniqueKeyColumnIndex = cursor.getColumnIndexOrThrow("data3");
            mCachedNameColumnIndex = cursor.getColumnIndexOrThrow("data4");
        }

        return super.swapCursor(cursor);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        // getItemViewType also moves the cursor to this position. A type value other than 1, 2 or
        // 3 leaves the holder unbound.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case NOTIFICATION_VOICEMAIL_TYPE_VALUE:
                onBindVoicemailViewHolder(holder, cursor, position);
                break;
            case NOTIFICATION_BROADCAST_TYPE_VALUE:
            case NOTIFICATION_MISS_CALL_TYPE_VALUE:
                onBindBroadcastViewHolder(holder, cursor, position);
                break;
        }
    }

    /**
     * Binds a voicemail row. It sets unread styling, resolves the caller's display text from the
     * row's source type, then picks the delete checkbox state or one of the two menu variants.
     * Contact lookups run on the binding thread and are cached per unique key.
     */
    private void onBindVoicemailViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {

        long id = getItemId(position);

        // Only the row whose stable id equals mShownMenuId is drawn with an open menu; every other
        // row is collapsed on bind, which keeps recycled holders from showing a stale menu.
        boolean showMenu = (mShownMenuId == id);

        VoicemailViewHolder voicemailHolder = (VoicemailViewHolder) holder;

        // A read value of 0 means unread and gets the "new" icon and accent colors. Any other
        // value gets the normal icon and colors.
        int read = cursor.getInt(mReadColumnIndex);

        if (read == 0) {
            voicemailHolder.mIconView.setImageResource(R.drawable.ic_36dp_voicemail_new);
            voicemailHolder.mTitleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            voicemailHolder.mDateTimeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        } else {
            voicemailHolder.mIconView.setImageResource(R.drawable.ic_36dp_voicemail);
            voicemailHolder.mTitleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.callLogPrimaryColor));
            voicemailHolder.mDateTimeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.callLogPrimaryColor));
        }

        String localFile = cursor.getString(mLocalFileColumnIndex);
        String remoteUri = cursor.getString(mRemoteUriColumnIndex);
        // Cached on the holder so the row click handler can decide whether to request a download
        // without going back to the cursor.
        voicemailHolder.localFile = localFile;
        voicemailHolder.remoteUri = remoteUri;
        voicemailHolder.rowId = cursor.getInt(mRowIdColumnIndex);

        long duration = cursor.getLong(mDurationColumnIndex); // In seconds.
        String durationText = DateConvertUtils.formatDuration(duration);
        String callerNumber = cursor.getString(mCallerNumberColumnIndex);

        int sourceType = cursor.getInt(mSourceTypeColumnIndex);
        String uniqueKey = cursor.getString(mUniqueKeyColumnIndex);

        String branchId = cursor.getString(mSourceBranchColumnIndex);
        // When the row's branch is not readable for the current account and a native contact
        // matches the caller number, the row switches to that contact: uniqueKey becomes the
        // native key and sourceType becomes 1. For example, a row with sourceType 2 from a private
        // branch whose number is saved on the phone ends up showing the phone contact's name.
        boolean isBranchPrivate = !EvoxSettingDbHelper.canReadBranchContact(mContext, mAccount, branchId);
        if (!TextUtils.isEmpty(branchId) && isBranchPrivate && !TextUtils.isEmpty(callerNumber)) {
            ContactInfo contactInfo = ContactDbHelper.getNativeContactBestMatchNumber(mContext, callerNumber, false);
            if (contactInfo != null && !TextUtils.isEmpty(contactInfo.mUniqueKey)) {
                D2Log.d(TAG, "shouldTryNativeContact mUniqueKey:" + contactInfo.mUniqueKey + " number:" + callerNumber);
                uniqueKey = contactInfo.mUniqueKey;
                sourceType = 1;
            }
        }
        // Get contact name from local content provider.
        if (sourceType == 1) {
            // Native resolution tries three steps in order: the cache, a lookup treating the key
            // as a contact id, then resolving the key to a contact id with getNativeContactID (-1
            // means none) and retrying. A successful result is cached under the original key, not
            // the resolved id.
            if (!TextUtils.isEmpty(uniqueKey)) {
                ContactInfo contactInfo;
                if (mNativeContactMap.containsKey(uniqueKey)) {
                    contactInfo = mNativeContactMap.get(uniqueKey);
                } else {
                    contactInfo = ContactDbHelper.getNativeContactByContactId(mContext, uniqueKey);
                    if (contactInfo != null) {
                        mNativeContactMap.put(uniqueKey, contactInfo);
                    } else {
                        long lookupUri = ContactDbHelper.getNativeContactID(mContext, uniqueKey);
                        if (lookupUri != -1) {
                            contactInfo = ContactDbHelper.getNativeContactByContactId(mContext, String.valueOf(lookupUri));
                            if (contactInfo != null) {
                                mNativeContactMap.put(uniqueKey, contactInfo);
                            }
                        }
                    }
                }

                // If every step fails, callerNumber still holds the raw number and becomes the
                // title.
                if (contactInfo != null) {
                    callerNumber = contactInfo.mDisplayName;
                }
            }
        } else if (sourceType == 2) {
            CloudDirectoryInfo contactInfo;
            // Cloud directory resolution checks the cache first. containsKey also accepts a null
            // key, because the map is a HashMap.
            if (mEvoxContactMap.containsKey(uniqueKey)) {
                contactInfo = mEvoxContactMap.get(uniqueKey);
            } else {
                contactInfo = null;
            }
            
            D2Log.d(TAG, "uniqueId:" + uniqueKey
                    + " contactInfo:" + contactInfo);
            if (contactInfo == null) {
                // Within this branch sourceType is always 2, so the extension lookup below runs
                // only when the unique key is empty. In that case the result is not cached, since
                // the empty key is shared by other rows.
                if (sourceType == 2 && !TextUtils.isEmpty(uniqueKey)) {
                    contactInfo = EvoxContactDetailDbHelper.getContact(mContext, uniqueKey, true);
                    if (contactInfo != null) {
                        D2Log.d(TAG, "getContact:" + uniqueKey
                                + " contactInfo:" + contactInfo);
                        mEvoxContactMap.put(uniqueKey, contactInfo);
                    }
                } else if (callerNumber != null && callerNumber.length() <= 7) {
                    if (mAccount != null && !TextUtils.isEmpty(mAccount.branchId)) {
                        contactInfo = EvoxContactDetailDbHelper.getContactByExtension(mContext, callerNumber, mAccount.branchId, false);
                    } else {
                        contactInfo = EvoxContactDetailDbHelper.getContactByExtension(mContext, callerNumber, null, false);
                    }
                    if (contactInfo != null && !TextUtils.isEmpty(uniqueKey)) {
                        mEvoxContactMap.put(uniqueKey, contactInfo);
                    }
                }
            }

            if (contactInfo != null) {
                // A directory name replaces the number only when the branch is readable. For a
                // private branch, the raw number stays even after a successful directory lookup.
                if (!isBranchPrivate) {
                    callerNumber = contactInfo.mDisplayName;
                }
            }
        } else if (sourceType == 0) {
            // Source type 0 does a full dial-style lookup, limited to the branches the account has
            // address-book permission for.
            ContactCallInfo contactCallInfo = ContactUtils.findContactInfoForDial(mContext, callerNumber, false, EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(mContext, mAccount), false);
            if (!contactCallInfo.foundContact()) {
                // Check if it is a PauseWait uri.
                PhoneUtils.PauseWait pauseWait = PhoneUtils.parsePauseWait(callerNumber);
                // If the number carries pause or wait dial characters and parses, the lookup is
                // retried with only its phone-number part. For "5551234;99", that part would be
                // "5551234" if the parser splits at the pause.
                if (pauseWait != null) {
                    contactCallInfo = ContactUtils.findContactInfoForDial(mContext, pauseWait.phoneNumber, false, EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(mContext, mAccount), false);
                }
            }
            if (contactCallInfo.foundContact()) {
                contactCallInfo.getSourceType();
                // A found contact's display name replaces the number for the title.
                callerNumber = contactCallInfo.mDisplayName;
            } else {
                // With no contact found, the stored cached name takes priority over the raw
                // number. Either value may be masked when phone-number hiding is enabled.
                boolean isHiddenPhoneNumberEnabled = PrefSettingUtils.isHidingPhoneNumberEnabled(mContext);
                String cachedName = cursor.getString(mCachedNameColumnIndex);
                if (TextUtils.isEmpty(cachedName)) {
                    // Numbers containing "Web_" are shown with every lowercase "web_" rewritten to
                    // "Web_"; masking does not apply to them.
                    if (callerNumber != null && callerNumber.contains("Web_")) {
                        callerNumber = callerNumber.replaceAll("web_","Web_");
                    } else if (isHiddenPhoneNumberEnabled && callerNumber != null && callerNumber.length() > 7) {
                        if (callerNumber.length() > 9 || ContactUtils.findContactInfoForDial(mContext, callerNumber, false, null, true) == null) {
                            callerNumber = PhoneNumberUtils.encryptPhoneNumber(callerNumber);
                        }
                    }
                } else {
                    // A cached name gets the same length rule. Otherwise the cached name is shown
                    // as-is, including when hiding is off.
                    if (isHiddenPhoneNumberEnabled && cachedName.length() > 7) {
                        if (cachedName.length() > 9 || ContactUtils.findContactInfoForDial(mContext, cachedName, false, null, true) == null) {
                            callerNumber = PhoneNumberUtils.encryptPhoneNumber(cachedName);
                        }
                    } else {
                        callerNumber = cachedName;
                    }
                }
            }
        }

        // The caller text fills the first placeholder of the voicemail string, and the second
        // argument is passed as an empty string.
        voicemailHolder.mTitleTextView.setText(
                mContext.getString(R.string.notification_voicemail_text, callerNumber, ""));

        long dateTime = cursor.getLong(mDateColumnIndex);
        voicemailHolder.mDateTimeTextView.setText(
                DateConvertUtils.formatDate(mContext, dateTime));

        // In delete mode the checkbox is shown and the menu is forced closed. After "delete all",
        // mUncheckedItemSet holds the exclusions and every other row is checked; otherwise
        // mCheckedItemSet holds the explicit picks. For example, with delete all and unchecked
        // {7}, row 7 is unchecked and all others are checked.
        if (mIsDeleteMode) {
            voicemailHolder.mDeleteCheckBox.setVisibility(View.VISIBLE);
            hideVoicemailMenu(voicemailHolder);
            if (mUserClickDeleteAll) {
                if (mUncheckedItemSet.contains(id)) {
                    voicemailHolder.mDeleteCheckBox.setChecked(false);
                } else {
                    voicemailHolder.mDeleteCheckBox.setChecked(true);
                }
            } else {
                if (mCheckedItemSet.contains(id)) {
                    voicemailHolder.mDeleteCheckBox.setChecked(true);
                } else {
                    voicemailHolder.mDeleteCheckBox.setChecked(false);
                }
            }
        } else {
            // The menu variant depends on whether the audio exists, the flag in "paramtwo", the
            // flag in "paramone" and whether this row is the shown one.
            int access = cursor.getInt(mAccessColumnIndex);
            // A row with neither a local file nor a remote URI can only show the expired menu.
            if (TextUtils.isEmpty(localFile) && TextUtils.isEmpty(remoteUri)) {
                if (showMenu) {
                    showExpiredMenu(voicemailHolder);
                } else {
                    hideVoicemailMenu(voicemailHolder);
                }
            } else {
                int deleted = cursor.getInt(mDeleteFlagColumnIndex);
                // When "paramtwo" is 1, the playable menu opens only if "paramone" is also 1;
                // otherwise an open row shows the expired menu. For example, deleted=1, access=0
                // and shown gives the expired menu, while deleted=1, access=1 and shown gives the
                // playable one.
                if (deleted == 1) {
                    if (access == 1) {
                        if (showMenu) {
                            showPlayableMenu(voicemailHolder);
                        } else {
                            // Menu not shown: clear the access flag and collapse the menu.
                            EvoxNotificationDbHelper.updateNotificationData(mContext, id, "paramone", 0);
                            hideVoicemailMenu(voicemailHolder);
                        }
                    } else {
                        if (showMenu) {
                            showExpiredMenu(voicemailHolder);
                        } else {
                            hideVoicemailMenu(voicemailHolder);
                        }
                    }
                } else {
                    if (showMenu) {
                        showPlayableMenu(voicemailHolder);
                    } else {
                        // For a row that is not shown, a leftover "paramone" value of 1 is reset
                        // here with an immediate database write, not a delayed one.
                        if (access == 1) {
                            EvoxNotificationDbHelper.updateNotificationData(mContext, id, "paramone", 0);
                        }
                        hideVoicemailMenu(voicemailHolder);
                    }
                }
            }
            voicemailHolder.mDeleteCheckBox.setVisibility(View.GONE);
        }

        // The same duration TextView is later overwritten with the playback position by
        // updateSeekbar while this row's menu is open.
        voicemailHolder.mDurationTextView.setText(durationText);
    }

    /**
     * Binds broadcast and missed-call rows. These rows never expand a menu; they only style read
     * state, set the title and handle delete selection.
     */
    private void onBindBroadcastViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {

        long id = getItemId(position);

        BroadcastViewHolder broadcastHolder = (BroadcastViewHolder) holder;

        int read = cursor.getInt(mReadColumnIndex);

        int type = cursor.getInt(mTypeColumnIndex);

        if (read == 0) {
            broadcastHolder.mIconView.setImageResource(R.drawable.ic_36dp_boardcast_new);
            broadcastHolder.mTitleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            broadcastHolder.mDateTimeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        } else {
            broadcastHolder.mIconView.setImageResource(R.drawable.ic_36dp_broadcast);
            broadcastHolder.mTitleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.callLogPrimaryColor));
            broadcastHolder.mDateTimeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.callLogPrimaryColor));
        }

        long dateTime = cursor.getLong(mDateColumnIndex);
        broadcastHolder.mDateTimeTextView.setText(
                DateConvertUtils.formatDate(mContext, dateTime));
        // A missed call shows the sender number from "paramfive" directly, with no contact lookup
        // or masking, unlike voicemail titles.
        if (type == NOTIFICATION_MISS_CALL_TYPE_VALUE) {
            String senderNumber = cursor.getString(mCallerNumberColumnIndex);
            broadcastHolder.mTitleTextView.setText(
                    mContext.getString(R.string.notification_missing_call_text, senderNumber));
        } else {
            broadcastHolder.mTitleTextView.setText(R.string.notification_broadcast_text);
        }

        // Uses the same selection rules as voicemail rows: exclusions after "delete all", explicit
        // picks otherwise.
        if (mIsDeleteMode) {
            broadcastHolder.mDeleteCheckBox.setVisibility(View.VISIBLE);
            if (mUserClickDeleteAll) {
                if (mUncheckedItemSet.contains(id)) {
                    broadcastHolder.mDeleteCheckBox.setChecked(false);
                } else {
                    broadcastHolder.mDeleteCheckBox.setChecked(true);
                }
            } else {
                if (mCheckedItemSet.contains(id)) {
                    broadcastHolder.mDeleteCheckBox.setChecked(true);
                } else {
                    broadcastHolder.mDeleteCheckBox.setChecked(false);
                }
            }
        } else {
            broadcastHolder.mDeleteCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void hideMenuView() {

        // -1 means no menu is open. For an open menu this resets its "paramone" flag after the
        // delay, releases the player and hides the tracked speaker icon, and only then defers to
        // the base class.
        if (mShownMenuId != -1) {
            mHandler.postDelayed(
                    new NotificationDataUpdateRunnable(mShownMenuId, "paramone", 0),
                    UPDATE_DATA_DELAY_MILLIS);

            if (mMediaController != null) {
                mMediaController.releasePlayer();
            }

            if (mShownSpeakerView != null) {
                ImageView shownSpeakerImageView = mShownSpeakerView.get();
                shownSpeakerImageView.setVisibility(View.GONE);
            }
        }

        super.hideMenuView();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView;
        // The view type is the raw "type" column value. Types 2 and 3 share the broadcast layout,
        // and any other value returns null.
        switch (viewType) {
            case NOTIFICATION_VOICEMAIL_TYPE_VALUE:
                rootView = layoutInflater.inflate(
                        R.layout.notification_voicemail_list_item, parent, false);
                VoicemailViewHolder voicemailHolder = new VoicemailViewHolder(rootView);
                setupVoicemailClickableView(rootView, voicemailHolder);
                return voicemailHolder;
            case NOTIFICATION_BROADCAST_TYPE_VALUE:
            case NOTIFICATION_MISS_CALL_TYPE_VALUE:
                rootView = layoutInflater.inflate(
                        R.layout.notification_broadcast_list_item, parent, false);
                BroadcastViewHolder broadcastHolder = new BroadcastViewHolder(rootView);
                setupBroadcastClickableView(rootView, broadcastHolder);
                return broadcastHolder;
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        // Moves the shared cursor as a side effect, so code reading the cursor after this call
        // sees this position. Without a cursor, or with an out-of-range position, the base class
        // decides.
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor.getInt(mTypeColumnIndex);
        }
        return super.getItemViewType(position);
    }

    /**
     * Menus are shown and hidden by setting layout heights directly. The expired and playable
     * variants are mutually exclusive: exactly one has mMenuViewHeight, or both are 0 when hidden.
     */
    private void showExpiredMenu(VoicemailViewHolder holder) {
        ViewGroup.LayoutParams playableViewLayoutParams = holder.mMenuPlayableView.getLayoutParams();
        playableViewLayoutParams.height = 0;
        holder.mMenuPlayableView.setLayoutParams(playableViewLayoutParams);

        ViewGroup.LayoutParams expiredViewLayoutParams = holder.mMenuExpiredView.getLayoutParams();
        expiredViewLayoutParams.height = mMenuViewHeight;
        holder.mMenuExpiredView.setLayoutParams(expiredViewLayoutParams);
    }

    private void showPlayableMenu(VoicemailViewHolder holder) {
        ViewGroup.LayoutParams playableViewLayoutParams = holder.mMenuPlayableView.getLayoutParams();
        playableViewLayoutParams.height = mMenuViewHeight;
        holder.mMenuPlayableView.setLayoutParams(playableViewLayoutParams);

        ViewGroup.LayoutParams expiredViewLayoutParams = holder.mMenuExpiredView.getLayoutParams();
        expiredViewLayoutParams.height = 0;
        holder.mMenuExpiredView.setLayoutParams(expiredViewLayoutParams);
    }

    private void hideVoicemailMenu(VoicemailViewHolder holder) {

        ViewGroup.LayoutParams playableViewLayoutParams = holder.mMenuPlayableView.getLayoutParams();
        playableViewLayoutParams.height = 0;
        holder.mMenuPlayableView.setLayoutParams(playableViewLayoutParams);

        ViewGroup.LayoutParams expiredViewLayoutParams = holder.mMenuExpiredView.getLayoutParams();
        expiredViewLayoutParams.height = 0;
        holder.mMenuExpiredView.setLayoutParams(expiredViewLayoutParams);
    }

    /**
     * Listeners are attached once per holder at creation. Since holders are recycled, each handler
     * reads the holder's adapter position or cached fields at click time rather than capturing a
     * position.
     */
    private void setupVoicemailClickableView(View rootView, VoicemailViewHolder holder) {

        // Update read status and expand/collapse menu.
        rootView.findViewById(R.id.voicemail_item_info_layout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mIsDeleteMode) {
                            // Clicks on the row body toggle its menu; they are ignored in delete
                            // mode.
                            final int position = holder.getAdapterPosition();
                            // Clicking the already open row hides its speaker icon and drops the
                            // tracked reference before showHideMenu collapses it.
                            if (mShownMenuId == getItemId(position)) {
                                if (mShownSpeakerView != null) {
                                    ImageView shownSpeakerImageView = mShownSpeakerView.get();
                                    shownSpeakerImageView.setVisibility(View.GONE);
                                    mShownSpeakerView.clear();
                                    mShownSpeakerView = null;
                                }
                                holder.mSpeakerButton.setVisibility(View.GONE);
                            } else {
                                // Opening a different row first hides the speaker icon of the
                                // previously open row, so only one speaker button is visible at a
                                // time.
                                if (mShownSpeakerView != null) {
                                    ImageView shownSpeakerImageView = mShownSpeakerView.get();
                                    shownSpeakerImageView.setVisibility(View.GONE);
                                }
                                mShownSpeakerView = new WeakReference<>(holder.mSpeakerButton);
                                updateSpeakerIcon(holder.mSpeakerButton);
                                holder.mSpeakerButton.setVisibility(View.VISIBLE);

                                // Try to download voicemail before playing.
                                D2Log.d(TAG, "localFile:" + holder.localFile
                                        + " remoteUri:" + holder.remoteUri);
                                // A voicemail that exists only remotely is downloaded through
                                // SyncManager using the row id and remote URI cached at bind time.
                                // This is done when the menu opens, before any play click.
                                if (TextUtils.isEmpty(holder.localFile)
                                        && !TextUtils.isEmpty(holder.remoteUri)) {

                                    String evoxAccountId = "";
                                    EvoxAccount evoxAccount =
                                            EvoxAccountDbHelper.getEvoxAccount(mContext, evoxAccountId);
                                    // Request sync process to download voicemail for us.
                                    new SyncManager(mContext, evoxAccount, false)
                                            .downloadVoiceMail(
                                                    holder.rowId, holder.remoteUri);
                                }
                            }

                            // The expand or collapse itself, plus the flag and read-state updates,
                            // happen in showHideMenu.
                            showHideMenu(position, holder.mMenuPlayableView);
                        }
                    }
                });

        // Play/pause the voicemail.
        holder.mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller is created on the first play/pause click. Until then the
                // fast-forward, rewind and media callbacks have nothing to act on.
                if (mMediaController == null) {
                    mMediaController = new VoicemailMediaController(NotificationRecyclerAdapter.this);
                }

                // Because the controller is shared, a play/pause click while anything is playing
                // pauses it.
                if (mMediaController.isPlaying()) {
                    mMediaController.pause();
                } else {
                    int position = holder.getAdapterPosition();
                    Cursor cursor = getCursor();
                    String filePath = null;
                    // The path is the app's files directory plus the stored name, for example
                    // filesDir + "/" + "vm.amr". Only the name is stored in the "paramseven"
                    // column.
                    if (cursor.moveToPosition(position)) {
                        String localFile = cursor.getString(mLocalFileColumnIndex);
                        filePath = mContext.getFilesDir().getAbsolutePath() + File.separator
                                + localFile;
                    }
                    if (!TextUtils.isEmpty(filePath)) {
                        // An IOException from loading or starting is only printed, so the icons
                        // stay in their previous state.
                        try {
                            mMediaController.setDataSource(filePath);
                            mMediaController.play();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        holder.mFastForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the first play click has created the controller.
                if (mMediaController != null) {
                    mMediaController.fastForward();
                }
            }
        });

        holder.mRewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the first play click has created the controller.
                if (mMediaController != null) {
                    mMediaController.rewind();
                }
            }
        });

        holder.mSpeakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the speakerphone and the volume keys together: speaker on routes the
                // volume keys to STREAM_MUSIC, speaker off to STREAM_VOICE_CALL. The choice is
                // remembered in mIsSpeakerEnable for the next playback.
                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    mIsSpeakerEnable = false;
                    if (mActivity.get() != null) {
                        mActivity.get().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                    }
                } else {
                    audioManager.setSpeakerphoneOn(true);
                    mIsSpeakerEnable = true;
                    if (mActivity.get() != null) {
                        mActivity.get().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    }
                }
                updateSpeakerIcon(holder.mSpeakerButton);
            }
        });

        holder.mDeleteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stable item id is recorded, not the position, so the selection survives
                // reordering. In "delete all" mode, checking removes the id from the exclusions;
                // in normal mode, it adds the id to the picks.
                boolean isChecked = ((AppCompatCheckBox) v).isChecked();
                long id = holder.getItemId();
                if (mUserClickDeleteAll) {
                    if (isChecked) {
                        mUncheckedItemSet.remove(id);
                    } else {
                        mUncheckedItemSet.add(id);
                    }
                } else {
                    if (isChecked) {
                        mCheckedItemSet.add(id);
                    } else {
                        mCheckedItemSet.remove(id);
                    }
                }
                if (mListener != null) {
                    // The listener receives the adapter position only so it can refresh its own
                    // selection UI.
                    mListener.onDeleteCheckedChanged(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    protected void showHideMenu(int position, View menuView) {

        // Records whether the clicked row is the last item in the adapter, for the base class's
        // use.
        long lastItemId = getItemId(getItemCount() - 1);
        long clickedItemId = getItemId(position);
        if (clickedItemId == lastItemId) {
            mIsLastItem = true;
        } else {
            mIsLastItem = false;
        }

        // Clicking the open row closes it: the player is released, the state is cleared and the
        // menu animates down. Its flag reset is posted after the delay.
        if (mShownMenuId == clickedItemId) {
            // Already shown.
            // Need to reset the mShownMenuId and animate to hide the menu.
            if (mMediaController != null) {
                mMediaController.releasePlayer();
            }
            mShownMenuId = -1;
            mShownMenuView.clear();
            menuExpandCollapseAnimation(menuView, mMenuViewHeight, 0);

            // Disable expired flag while collapse the menu.
            mHandler.postDelayed(
                    new NotificationDataUpdateRunnable(clickedItemId, "paramone", 0),
                    UPDATE_DATA_DELAY_MILLIS);
            return;
        }

        // Another row's menu is collapsed first, but only if its view is still held and has a
        // nonzero height, which a detached or recycled view may not have. Its flag reset is posted
        // either way.
        if (mShownMenuId != -1) {
            // If any other menu is shown, need to hide it first.
            if (mShownMenuView != null) {
                View shownMenuView = mShownMenuView.get();
                if (shownMenuView != null) {
                    int shownMenuViewHeight = shownMenuView.getHeight();
                    if (shownMenuViewHeight != 0) {
                        if (mMediaController != null) {
                            mMediaController.releasePlayer();
                        }
                        menuExpandCollapseAnimation(shownMenuView, mMenuViewHeight, 0);
                    }
                }
            }

            // Disable expired flag while collapse the menu.
            mHandler.postDelayed(
                    new NotificationDataUpdateRunnable(mShownMenuId, "paramone", 0),
                    UPDATE_DATA_DELAY_MILLIS);
        }

        // Set before the expand and before the posted runnable captures mShownMenuId, so both
        // refer to the newly clicked row.
        mShownMenuId = clickedItemId;
        mShownMenuView = new WeakReference<>(menuView);

        // Make sure play pause button shows correct icon while expand/collapse menu.
        if (mMediaController != null && !mMediaController.isPlaying()) {
            updatePlayPauseIcon(R.drawable.ic_24dp_play, false);
        }

        // Expand the menu.
        menuExpandCollapseAnimation(menuView, 0, mMenuViewHeight);

        // Enable expired flag while expand the menu.
        mHandler.postDelayed(
                new NotificationDataUpdateRunnable(mShownMenuId, "paramone", 1),
                UPDATE_DATA_DELAY_MILLIS);

        // Update read status while expand the menu.
        Cursor cursor = getCursor();
        // Opening an unread row marks it read after the delay. For a voicemail, it also cancels
        // the status bar notification stored in "paramnine" and refreshes the badge.
        if (cursor.moveToPosition(position)) {
            int read = cursor.getInt(mReadColumnIndex);
            if (read == 0) {
                // Mark as read after a short delay.
                mHandler.postDelayed(
                        new NotificationDataUpdateRunnable(clickedItemId, "read", 1),
                        UPDATE_DATA_DELAY_MILLIS);

                int type = cursor.getInt(mTypeColumnIndex);
                if (type == NOTIFICATION_VOICEMAIL_TYPE_VALUE) {
                    String notificationId = cursor.getString(mNotificationIdColumnIndex);
                    StatusBarUpdater.getInstance(mContext).cancel(notificationId);
                    StatusBarUpdater.getInstance(mContext).updateLegacyBadge();
                }
            }
        }
    }

    /**
     * Captures id, column and value when it is posted, so later changes to mShownMenuId do not
     * change which row is written. Rows deleted in the meantime simply receive a write for an id
     * that no longer matches.
     */
    private class NotificationDataUpdateRunnable implements Runnable {
        private long mItemId;
        private String mKey;
        private int mValue;

        NotificationDataUpdateRunnable(long id, String key, int value) {
            mItemId = id;
            mKey = key;
            mValue = value;
        }

        @Override
        public void run() {
            EvoxNotificationDbHelper.updateNotificationData(
                    mContext, mItemId, mKey, mValue);
        }
    }

    /**
     * Broadcast rows have no menu: a row click is forwarded to the listener outside delete mode,
     * and the checkbox follows the same selection rules as voicemail rows.
     */
    private void setupBroadcastClickableView(View rootView, BroadcastViewHolder holder) {

        rootView.findViewById(R.id.broadcast_item_layout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mIsDeleteMode) {
                            mListener.onBroadcastItemClick(holder.getAdapterPosition());
                        }
                    }
                });

        holder.mDeleteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((AppCompatCheckBox) v).isChecked();
                // Uses the stable id for the same reason as the voicemail checkbox.
                long id = holder.getItemId();
                if (mUserClickDeleteAll) {
                    if (isChecked) {
                        mUncheckedItemSet.remove(id);
                    } else {
                        mUncheckedItemSet.add(id);
                    }
                } else {
                    if (isChecked) {
                        mCheckedItemSet.add(id);
                    } else {
                        mCheckedItemSet.remove(id);
                    }
                }
                if (mListener != null) {
                    mListener.onDeleteCheckedChanged(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void onMediaError(int what, int extra) {
        // On error, polling stops and updateSeekbar's error path shows progress 0 with the full
        // duration text; the rewind and fast-forward icons are left as they are.
        updatePlayPauseIcon(R.drawable.ic_24dp_play, false);

        mHandler.removeCallbacks(mSeekbarUpdateRunnable);

        updateSeekbar(false, true);

    }

    @Override
    public void onMediaPlay() {

        // Playback takes audio focus with voice-communication, speech attributes and reapplies the
        // stored speaker choice, since the speaker may have been toggled while nothing was
        // playing.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();

        AudioFocusRequest focusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setOnAudioFocusChangeListener(mFocusChangeListener)
                        .build();
        audioManager.requestAudioFocus(focusRequest);
        audioManager.requestAudioFocus(mFocusChangeListener,
                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (mIsSpeakerEnable) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
        }

        updatePlayPauseIcon(R.drawable.ic_24dp_pause, true);

        // Starts the 100 ms seekbar loop; pause, stop and error remove it.
        mHandler.post(mSeekbarUpdateRunnable);

        // Rewind and fast-forward are visible only while playing; onMediaStop hides them again.
        updateRewindAndFastforward(true);
    }

    @Override
    public void onMediaPause() {

        // Pausing freezes the seekbar at the current position, since neither force nor error is
        // set.
        updatePlayPauseIcon(R.drawable.ic_24dp_play, false);

        mHandler.removeCallbacks(mSeekbarUpdateRunnable);

        updateSeekbar(false, false);

    }

    @Override
    public void onMediaStop(boolean resetToBegin, boolean stopOnError) {

        // resetToBegin is passed as force, which sets progress and text to the full duration, and
        // stopOnError is passed as error, which zeroes progress. Focus is released last so the
        // stop is complete first.
        updatePlayPauseIcon(R.drawable.ic_24dp_play, false);

        mHandler.removeCallbacks(mSeekbarUpdateRunnable);

        updateSeekbar(resetToBegin, stopOnError);

        updateRewindAndFastforward(false);

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(mFocusChangeListener);

    }

    @Override
    public void onDurationUpdate(final int duration) {
        // The seekbar max takes the controller's duration in the same units as getCurrentPosition,
        // so progress values map onto the bar directly.
        if (mShownMenuView != null) {
            View shownMenuView = mShownMenuView.get();
            if (shownMenuView != null) {
                AppCompatSeekBar seekbar = (AppCompatSeekBar) shownMenuView.findViewById(R.id.voicemail_seekbar);
                if (seekbar != null) {
                    seekbar.setMax(duration);
                }
            }
        }
    }

    @Override
    public void onSeekComplete() {
        // Refreshes once so a seek made while paused shows without the polling loop.
        updateSeekbar(false, false);
    }

    //Update seekbar every 100ms
    private Runnable mSeekbarUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop re-posts itself only while updateSeekbar finds a seekbar; once the shown
            // menu view is gone or collected, the loop ends on its own.
            if (updateSeekbar(false, false)) {
                mHandler.postDelayed(mSeekbarUpdateRunnable, 100);
            }
        }
    };

    /**
     * Works on the currently shown menu view, not on a given holder, so it is a no-op when no menu
     * is open. The sound wave animates only while playing.
     */
    private void updatePlayPauseIcon(int iconResId, boolean isPlaying) {
        if (mShownMenuView != null) {
            View shownMenuView = mShownMenuView.get();
            if (shownMenuView != null) {
                ImageView playPauseButton = shownMenuView.findViewById(R.id.voicemail_play_pause_icon);
                if (playPauseButton != null) {
                    playPauseButton.setImageResource(iconResId);
                }

                SoundWaveView soundwaveView = shownMenuView.findViewById(R.id.voicemail_soundwave_view);
                if (soundwaveView != null) {
                    if (isPlaying) {
                        soundwaveView.startAnimation();
                    } else {
                        soundwaveView.stopAnimation();
                    }
                }
            }
        }
    }

    /**
     * Returns true whenever the shown menu has a seekbar, which keeps the polling loop alive.
     * force shows the full duration, and error shows progress 0 with the full duration as text.
     * For example, a position of 4,600 is shown as 5 seconds.
     */
    private boolean updateSeekbar(boolean force, boolean error) {
        if (mShownMenuView != null) {
            View shownMenuView = mShownMenuView.get();
            if (shownMenuView != null) {
                AppCompatSeekBar seekbar = (AppCompatSeekBar) shownMenuView.findViewById(R.id.voicemail_seekbar);
                TextView duration = (TextView) shownMenuView.findViewById(R.id.voicemail_duration_text);
                if (seekbar != null) {
                    if (error) {
                        int resetDuration = mMediaController.getDuration();
                        seekbar.setProgress(0);
                        duration.setText(
                                DateConvertUtils.formatDuration(Math.round(resetDuration / (double) MILLIS_PER_SECOND)));
                    } else {
                        int currentPosition = mMediaController.getCurrentPosition();
                        if (force) {
                            currentPosition = mMediaController.getDuration();
                        }
                        seekbar.setProgress(currentPosition);
                        duration.setText(
                                DateConvertUtils.formatDuration(Math.round(currentPosition / (double) MILLIS_PER_SECOND)));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up the icons in the shown menu by id and toggles both together.
     */
    private void updateRewindAndFastforward(boolean visible) {
        if (mShownMenuView != null) {
            View shownMenuView = mShownMenuView.get();
            if (shownMenuView != null) {
                ImageView mRewindIcon = shownMenuView.findViewById(R.id.voicemail_play_rewind_icon);
                ImageView mFastforwardIcon = shownMenuView.findViewById(R.id.voicemail_play_fast_forward_icon);
                if (visible) {
                    mRewindIcon.setVisibility(View.VISIBLE);
                    mFastforwardIcon.setVisibility(View.VISIBLE);
                } else {
                    mRewindIcon.setVisibility(View.GONE);
                    mFastforwardIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reflects the shared speaker flag, so any row's speaker button shows the same state.
     */
    private void updateSpeakerIcon(ImageView speakerImageView) {
        if (mIsSpeakerEnable) {
            speakerImageView.setImageResource(R.drawable.ic_18dp_speaker_on);
        } else {
            speakerImageView.setImageResource(R.drawable.ic_18dp_speaker);
        }
    }

    /**
     * Focus loss stops playback, regaining focus resumes it, and any other change (transient loss
     * or duck) pauses. All three paths assume the controller already exists, which holds once
     * playback has requested focus.
     */
    private AudioManager.OnAudioFocusChangeListener mFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        mMediaController.stop();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        try {
                            mMediaController.play();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mMediaController.pause();
                    }
                }
            };

    /**
     * Implemented by the hosting screen: it receives selection changes in delete mode and clicks
     * on broadcast and missed-call rows.
     */
    public interface NotificationRecyclerAdapterListener {
        void onDeleteCheckedChanged(int position);

        void onBroadcastItemClick(int position);
    }

    /**
     * Holds the voicemail row views plus localFile, remoteUri and rowId, which are copied from the
     * cursor on each bind so the click handlers can request a download without the cursor.
     */
    public static class VoicemailViewHolder extends RecyclerView.ViewHolder {
        ImageView mIconView;
        TextView mTitleTextView;
        TextView mDateTimeTextView;
        AppCompatCheckBox mDeleteCheckBox;
        View mMenuPlayableView;
        View mMenuExpiredView;

        ImageView mRewindButton;
        ImageView mPlayPauseButton;
        ImageView mFastForwardButton;
        ImageView mSpeakerButton;
        TextView mDurationTextView;
        AppCompatSeekBar mSeekbar;
        ImageView mStatusView;
        String localFile;
        String remoteUri;
        int rowId;

        public VoicemailViewHolder(final View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.voicemail_type_icon_view);
            mTitleTextView = itemView.findViewById(R.id.voicemail_title_text);
            mDateTimeTextView = itemView.findViewById(R.id.voicemail_date_time_text);
            mDeleteCheckBox = itemView.findViewById(R.id.voicemail_delete_checkbox);
            mMenuPlayableView = itemView.findViewById(R.id.voicemail_item_menu_playable_layout);
            mMenuExpiredView = itemView.findViewById(R.id.voicemail_item_menu_expired_layout);
            mRewindButton = itemView.findViewById(R.id.voicemail_play_rewind_icon);
            mPlayPauseButton = itemView.findViewById(R.id.voicemail_play_pause_icon);
            mFastForwardButton = itemView.findViewById(R.id.voicemail_play_fast_forward_icon);
            mSpeakerButton = itemView.findViewById(R.id.voicemail_output_icon);
            mDurationTextView = itemView.findViewById(R.id.voicemail_duration_text);
            mSeekbar = itemView.findViewById(R.id.voicemail_seekbar);
        }
    }

    /**
     * Holder for the shared broadcast and missed-call layout; it has no menu views.
     */
    public static class BroadcastViewHolder extends RecyclerView.ViewHolder {
        ImageView mIconView;
        TextView mTitleTextView;
        TextView mDateTimeTextView;
        AppCompatCheckBox mDeleteCheckBox;

        public BroadcastViewHolder(final View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.broadcast_type_icon_view);
            mTitleTextView = itemView.findViewById(R.id.broadcast_title_text);
            mDateTimeTextView = itemView.findViewById(R.id.broadcast_date_time_text);
            mDeleteCheckBox = itemView.findViewById(R.id.broadcast_delete_checkbox);
        }
    }

    /**
     * Affects only rows bound afterwards; rows already on screen keep their text until they are
     * bound again.
     */
    public void setEvoxAccount(EvoxAccount account) {
        this.mAccount = account;
    }
}
