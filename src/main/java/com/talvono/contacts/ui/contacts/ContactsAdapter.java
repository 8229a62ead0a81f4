/*
 * Shows a contact list in a RecyclerView from one Cursor whose rows may be device contacts,
 * branches, branch groups, groups or directory (evox) contacts, told apart by whether an "evox"
 * column exists and by the value of "data_type". swapCursor shows rows in cursor order.
 * sortAndSwapCursor instead builds contactItems, a table from adapter position to cursor row
 * sorted by a display key, and onBindViewHolder and getItem both follow it. The single cursor is
 * shared: each bind, getItem and getItemId moves it, and a clicked row is handed to
 * OnItemClickListener as that same cursor. ViewHolder.bindData reads the adapter's mAccount,
 * mSearchMode and inContactCardItem to decide tags, number prefixes and highlighting.
 */
package com.talvono.contacts.ui.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxGroupDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.NameInfo;
import com.talvono.shared.ui.widget.AvatarView;
import com.talvono.shared.utils.PhoneNumberUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Adapter for RecyclerView of Contacts
 */

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private static String TAG = "ContactsAdapter";

    /**
     * Sorting runs in two passes: enCollator orders all keys, then chCollator re-orders the tail
     * that starts at the first all-Chinese key.
     */
    Collator enCollator = Collator.getInstance(Locale.ENGLISH);
    Collator chCollator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);

    /**
     * When true, swapCursor looks up the "_id" column, and throws if it is absent, so getItemId
     * can read row IDs; otherwise mRowIdColumnIndex stays -1.
     */
    public boolean mIsOnlyNative = false;

    private Context mContext;

    private Cursor mCursor;
    /**
     * Set by swapCursor to whether the cursor is non-null, and required by getItemId;
     * sortAndSwapCursor does not change it.
     */
    private boolean mDataValid;
    private int mRowIdColumnIndex;

    /**
     * Search text passed to bindData for highlighting; it only matters while mSearchMode is
     * non-zero.
     */
    private String mKeyWord;
    private int mSearchMode = 0;

    /**
     * Contact ID whose row plays the slide-in animation on its next bind; -1 means none is
     * pending.
     */
    private long mNewInsertedContactId = -1;
    private OnItemClickListener mOnItemClickListener = null;
    private int mSelectorMode = 0;

    /**
     * When true, bindData never shows the branch or group membership tag.
     */
    public boolean inContactCardItem = false;

    /**
     * Current account, loaded in the constructor; when null, membership tags and branch-code
     * prefixes are skipped.
     */
    EvoxAccount mAccount;

    /**
     * Index of contactItems is the adapter position; each element's position is the cursor row and
     * its key is the string it was sorted by. The array is used only while isSortingMode is true
     * and it is non-null.
     */
    public boolean isSortingMode = false;
    public ContactItemInCursor contactItems[] = null;

    public String mParent;

    public ContactsAdapter(final Context context) {

        mContext = context;

        mAccount = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
    }

    /**
     * Plain swap with no sorting. Any earlier sorted mapping is cleared, so rows follow the
     * cursor order.
     */
    public void swapCursor(Cursor cursor) {

        // Clearing both sorting fields makes onBindViewHolder and getItem move the cursor straight
        // to the adapter position.
        mCursor = cursor;
        isSortingMode = false;
        contactItems = null;

        mRowIdColumnIndex = -1;

        if (mCursor != null) {
            mDataValid = true;
        } else {
            mDataValid = false;
        }

        if (mCursor != null && mIsOnlyNative) {
            mRowIdColumnIndex = mCursor.getColumnIndexOrThrow("_id");
        }

        notifyDataSetChanged();
    }

    /**
     * sort the content of cursor by a key per row and swap it in,
     * the sorted order is used in onBindViewHolder()
     */
    public void sortAndSwapCursor(Cursor cursor) {

        D2Log.d(TAG, "sortAndSwapCursor go!");

        // sort reads rows in a do-while loop, so it needs at least one row; a null or empty cursor
        // skips it, and isSortingMode and contactItems keep the values they had before.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isSortingMode = true;
                sort(cursor);
            }
        }

        // The cursor is stored only after sorting, so the new mapping and the new cursor are in
        // place together before the list redraws.
        mCursor = cursor;
        D2Log.d(TAG, "sortAndSwapCursor complete notifyDataSetChanged");
        notifyDataSetChanged();
    }

    /**
     * Builds one key per row, then sorts. Example: with five keys where the English pass leaves
     * the first all-Chinese key at index 3, indexes 3 and 4 are re-sorted with chCollator and
     * indexes 0 to 2 keep the English order. Keys after index 3 are re-sorted even if they are not
     * Chinese. If no key is all Chinese, only the English order applies.
     */
    private void sort(Cursor cursor) {

        try {

            cursor.moveToFirst();

            final int len = cursor.getCount();

            ContactItemInCursor[] contacts = new ContactItemInCursor[len];

            do {

                // The item remembers its cursor row, which is also its slot in contacts, because
                // the loop starts at row 0 and visits each row once.
                ContactItemInCursor item = new ContactItemInCursor(cursor.getPosition());

                // rows without an "evox" column are system contacts unless data_type says otherwise
                boolean findContactUri = cursor.getColumnIndex("evox") < 0;

                boolean findGroupUri = false;
                boolean findBranchUri = false;
                boolean findBranchGroupUri = false;

                // A data_type equal to one of the three item types overrides the evox-column test;
                // any other value leaves the row classified by that test.
                if (cursor.getColumnIndex("data_type") >= 0) {

                    String dataType = cursor.getString(cursor.getColumnIndex("data_type"));

                    if (!TextUtils.isEmpty(dataType) && dataType.equals("vnd.android.cursor.item/group_data")) {

                        findGroupUri = true;
                        findContactUri = false;

                    } else if (!TextUtils.isEmpty(dataType) && dataType.equals("vnd.android.cursor.item/branch_group_data")) {

                        findBranchGroupUri = true;
                        findContactUri = false;

                    } else if (!TextUtils.isEmpty(dataType) && dataType.equals("vnd.android.cursor.item/branch_data")) {

                        findBranchUri = true;
                        findContactUri = false;
                    }
                }

                // Native contacts use display_name in both branches, whether or not a data1 column
                // exists. Branches sort by data2, branch groups and groups by data1, and directory
                // contacts by the name built from data3 and data4.
                if (findContactUri) {

                    if (cursor.getColumnIndex("data1") < 0) {

                        item.key = cursor.getString(cursor.getColumnIndex("display_name"));

                    } else {

                        item.key = cursor.getString(cursor.getColumnIndex("display_name"));
                    }

                } else if (findBranchUri) {

                    item.key = cursor.getString(cursor.getColumnIndex("data2"));

                } else if (findBranchGroupUri) {

                    item.key = cursor.getString(cursor.getColumnIndex("data1"));

                } else if (findGroupUri) {

                    item.key = cursor.getString(cursor.getColumnIndex("data1"));

                } else {

                    // evox contact

                    item.key = CloudDirectoryInfo.generateDisplayName(cursor.getString(cursor.getColumnIndex("data3")), cursor.getString(cursor.getColumnIndex("data4")));
                }

                // A null key becomes empty so the collators and isChinese never receive null.
                if (item.key == null) {

                    item.key = "";
                }

                contacts[item.position] = item;

            } while (cursor.moveToNext());

            D2Log.d(TAG, "sortAndSwapCursor sorting starts len:" + len);

            // first sort everything with the English collator, then the Chinese keys with the Chinese collator
            Arrays.sort(contacts,
                    new Comparator<ContactItemInCursor>() {

                        @Override
                        public int compare(ContactItemInCursor lhs, ContactItemInCursor rhs) {

                            return enCollator.compare(lhs.key, rhs.key);
                        }
                    });

            D2Log.d(TAG, "sortAndSwapCursor EN complete:");

            // Finds the first key in the English-sorted array made only of Chinese characters;
            // everything from there to the end forms the section re-sorted with chCollator.
            int indexToChinese = -1;

            for (int i = 0; i < len; i++) {

                if (isChinese(contacts[i].key)) {

                    indexToChinese = i;

                    break;
                }
            }

            D2Log.d(TAG, "sortAndSwapCursor indexToChinese:" + indexToChinese);

            if (indexToChinese >= 0) {

                Arrays.sort(contacts, indexToChinese, len,
                        new Comparator<ContactItemInCursor>() {

                            @Override
                            public int compare(ContactItemInCursor lhs, ContactItemInCursor rhs) {

                                return chCollator.compare(lhs.key, rhs.key);
                            }
                        });

                D2Log.d(TAG, "sortAndSwapCursor CH complete:");
            }

            // set these sorted items to field
            contactItems = contacts;

        } catch (Exception e) {

            // The new array is assigned to contactItems only after both passes succeed, so on any
            // exception contactItems keeps its previous value, while isSortingMode has already
            // been set by the caller.
            D2Log.e(TAG, "sortAndSwapCursor:" + e.getMessage());
        }
    }

    /**
     * check whether the string consists only of Chinese characters
     */
    private boolean isChinese(String str) {

        // The pattern must match the whole string, so an empty key, or a key that mixes Latin
        // letters with Chinese characters, returns false; the class covers code points U+4E00 to
        // U+9FA5.
        String regEx = "[\\u4E00-\\u9FA5]+";

        return str.matches(regEx);
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Moves the shared cursor to the row shown at an adapter position and returns it. In sorting
     * mode the position goes through contactItems; otherwise it is used as the cursor row. A null
     * or closed cursor is returned without moving.
     */
    public Cursor getItem(int position) {

        if (mCursor != null) {

            if (!mCursor.isClosed()) {

                // follow the same sorted order as onBindViewHolder()
                if (isSortingMode && contactItems != null && position >= 0 && position < contactItems.length) {

                    mCursor.moveToPosition(contactItems[position].position);

                } else {

                    mCursor.moveToPosition(position);
                }
            }
        }

        return mCursor;
    }

    /**
     * Returns the "_id" of the row at the raw cursor position, not the sorted one, and only when
     * stable IDs are enabled, the data is valid and the cursor is open; each other case returns
     * -1. mRowIdColumnIndex is set only when swapCursor ran with mIsOnlyNative true.
     */
    @Override
    public long getItemId(int position) {

        if (hasStableIds() && mDataValid && mCursor != null) {
            if (mCursor.moveToPosition(position)) {
                if (!mCursor.isClosed()) {
                    return mCursor.getLong(mRowIdColumnIndex);
                }
            }
        }

        return -1;
    }

    public void setKeyWord(String keyWord) {

        mKeyWord = keyWord;
    }

    public void setSearchMode(int searchMode) {

        mSearchMode = searchMode;
    }

    /**
     * The adapter itself handles clicks and long clicks for every row; onBindViewHolder stores the
     * adapter position in the view's tag so the handlers can find the row.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_list_item, parent, false);

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (mCursor == null) {
            return;
        }

        if (mCursor.isClosed()) {
            return;
        }

        try {

            // Sorting mode maps the adapter position to its cursor row; getItem applies the same
            // mapping, so a click reaches the row that was drawn.
            if (isSortingMode && contactItems != null && position < contactItems.length) {

                mCursor.moveToPosition(contactItems[position].position);

            } else {

                mCursor.moveToPosition(position);
            }

            holder.bindData(mContext, mCursor, mSearchMode, mKeyWord);

            // onClick and onLongClick read this tag back and pass it to getItem.
            holder.itemView.setTag(position);

            if (mCursor.getColumnIndex("_id") >= 0) {

                String id = mCursor.getString(mCursor.getColumnIndex("_id"));

                // The "_id" string is parsed as a long and compared with the pending ID; a
                // non-numeric ID throws and is caught below.
                if (mNewInsertedContactId != -1 && mNewInsertedContactId == Long.valueOf(id)) {

                    setNewContactAnimation(holder.itemView);

                    // Clearing the pending ID makes the animation play once, on the first matching
                    // bind.
                    mNewInsertedContactId = -1;
                }
            }

        } catch (Exception e) {

            // Any failure while binding is logged, and views not yet set keep what they showed for
            // an earlier row.
            D2Log.e(TAG, "onBindViewHolder error:" + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {

        // A null or closed cursor, or a failing getCount, yields an empty list.
        if (mCursor == null) {

            return 0;
        }

        if (mCursor.isClosed()) {

            return 0;
        }

        try {

            return mCursor.getCount();

        } catch (Exception e) {

            D2Log.e(TAG, "getItemCount error:" + e.getMessage());

            return 0;
        }
    }

    @Override
    public void onClick(View view) {

        if (mOnItemClickListener != null) {

            try {

                // The tag holds the adapter position set in onBindViewHolder; a missing tag or a
                // listener failure is swallowed, and the click does nothing.
                int pos = (int) view.getTag();

                // The listener receives the shared cursor itself, positioned on the clicked row;
                // that position holds only until the next bind or getItem moves it.
                Cursor cursor = getItem(pos);

                mOnItemClickListener.onItemClicked(cursor);

            } catch (Exception e) {
                // do nothing
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        if (mOnItemClickListener != null) {

            try {

                int pos = (int) view.getTag();

                Cursor cursor = getItem(pos);

                mOnItemClickListener.onItemLongClicked(cursor);

            } catch (Exception e) {
                // do nothing
            }
        }

        // Returning true consumes the long click even when no listener is set.
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

        mOnItemClickListener = listener;
    }

    private void setNewContactAnimation(View view) {

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.new_contact_push_left_in);
        view.startAnimation(animation);
    }

    /**
     * The ID is matched during a later bind, so the row animates only if it is bound after this
     * call, for example after the next swap notifies the list.
     */
    public void setNewInsertedContactId(long contactId) {

        mNewInsertedContactId = contactId;
    }

    /**
     * One entry of the sorted mapping: position is the cursor row, key the text it was sorted by.
     */
    class ContactItemInCursor {

        public int position;
        public String key;

        public ContactItemInCursor(final int position) {

            this.position = position;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public AvatarView mAvatar;
        public TextView mContactName;
        public TextView mContactNumber;
        public TextView mContactTag;
        public TextView mHqTag;
        public ImageView mContactStar;

        public ViewHolder(View itemView) {

            super(itemView);

            mAvatar = itemView.findViewById(R.id.contact_avatar);
            mContactName = itemView.findViewById(R.id.contact_name);
            mContactNumber = itemView.findViewById(R.id.contact_number);
            mContactTag = itemView.findViewById(R.id.contact_tag);
            mHqTag = itemView.findViewById(R.id.hq_tag);
        }

        /**
         * Reads the current cursor row, picks its kind with the same evox and data_type tests as
         * sort, then fills name, number, tags and avatar. Views that one kind changes are reset or
         * set again for the other kinds, because recycled holders keep the previous row's state.
         */
        public void bindData(Context context, Cursor cursor, int searchMode, String keyWord) {

            // rows without an "evox" column are system contacts unless data_type says otherwise
            boolean findContactUri = cursor.getColumnIndex("evox") < 0;

            boolean findGroupUri = false;
            boolean findBranchUri = false;
            boolean findBranchGroupUri = false;

            // Both tags start hidden, so a recycled holder never shows a tag from an earlier row;
            // only branch rows can show mHqTag.
            mHqTag.setVisibility(View.INVISIBLE);

            if (cursor.getColumnIndex("data_type") >= 0) {

                String dataType = cursor.getString(cursor.getColumnIndex("data_type"));

                if (!TextUtils.isEmpty(dataType) && dataType.equals("vnd.android.cursor.item/group_data")) {

                    findGroupUri = true;
                    findContactUri = false;

                } else if (!TextUtils.isEmpty(dataType) && dataType.equals("vnd.android.cursor.item/branch_group_data")) {

                    findBranchGroupUri = true;
                    findContactUri = false;

                } else if (!TextUtils.isEmpty(dataType) && dataType.equals("vnd.android.cursor.item/branch_data")) {

                    findBranchUri = true;
                    findContactUri = false;
                }
            }

            String contactName = "";
            String contactNumber = "";
            String fullName = "";
            int defaultAvatar = -1;
            String photoUri = null;
            Uri uri = null;
            Bitmap bitmap = null;

            // reset visibilities
            mContactTag.setVisibility(View.GONE);

            // Contact
            if (findContactUri) {

                if (cursor.getColumnIndex("data1") < 0) {

                    contactName = cursor.getString(cursor.getColumnIndex("display_name"));

                } else {

                    contactName = cursor.getString(cursor.getColumnIndex("display_name"));
                    contactNumber = cursor.getString(cursor.getColumnIndex("data1"));
                }

                // A native contact with no name, or for which isSameNumberExcludePauseWait(number,
                // name) holds, gets the default person avatar instead of its photo.
                if (!TextUtils.isEmpty(contactName)) {

                    if (!TextUtils.isEmpty(contactName) && !TextUtils.isEmpty(contactNumber)) {

                        if (PhoneNumberUtils.isSameNumberExcludePauseWait(contactNumber, contactName)) {

                            defaultAvatar = R.drawable.person_avatar;

                        }
                    }

                } else {

                    defaultAvatar = R.drawable.person_avatar;
                }

                // The photo is used only when no default avatar was chosen and the photo_uri
                // column is found at an index above 0.
                if (defaultAvatar == -1 && cursor.getColumnIndex("photo_uri") > 0) {

                    photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));

                    if (!TextUtils.isEmpty(photoUri)) {

                        uri = Uri.parse(photoUri);
                    }
                }

            } else if (findBranchUri) {

                // Branch rows: data2 is the name, data3 the shown number, data1 the branch ID
                // compared with the account's, and data5 the HQ flag.
                contactName = cursor.getString(cursor.getColumnIndex("data2"));
                contactNumber = cursor.getString(cursor.getColumnIndex("data3"));

                defaultAvatar = R.drawable.branch_avatar;

                String branchId = cursor.getString(cursor.getColumnIndex("data1"));
                String hqFlag = cursor.getString(cursor.getColumnIndex("data5"));

                // show the branch tag only outside contact cards
                if (!inContactCardItem) {

                    if (mAccount != null && !TextUtils.isEmpty(branchId)) {

                        if (TextUtils.equals(branchId, mAccount.branchId)) {

                            mContactTag.setVisibility(View.VISIBLE);
                            mContactTag.setText(R.string.contact_tag_in_branch);
                        }
                    }
                }

                // HQ: the sync stores the server's "true" or "false"
                if ("true".equals(hqFlag)) {

                    mHqTag.setVisibility(View.VISIBLE);
                    mHqTag.setText(R.string.contact_tag_hq);
                }

            } else if (findBranchGroupUri) {

                // Branch group rows: data1 is the name, data3 the number and data2 the group ID;
                // membership is looked up through EvoxBranchGroupDbHelper on each bind.
                contactName = cursor.getString(cursor.getColumnIndex("data1"));
                contactNumber = cursor.getString(cursor.getColumnIndex("data3"));

                defaultAvatar = R.drawable.branch_avatar;

                String groupId = cursor.getString(cursor.getColumnIndex("data2"));

                // show the tag only outside contact cards
                if (!inContactCardItem) {

                    if (mAccount != null && !TextUtils.isEmpty(groupId)) {

                        if (EvoxBranchGroupDbHelper.isUserInBranchGroup(mContext, mAccount, null, groupId)) {

                            mContactTag.setVisibility(View.VISIBLE);
                            mContactTag.setText(R.string.contact_tag_in_branch);
                        }
                    }
                }

            } else if (findGroupUri) {

                // Group rows: data1 is the name, data3 the group number, data2 the group ID and
                // branch_id the owning branch.
                contactName = cursor.getString(cursor.getColumnIndex("data1"));

                String groupNumber = cursor.getString(cursor.getColumnIndex("data3"));
                contactNumber = groupNumber;

                defaultAvatar = R.drawable.group_avatar;

                String userBranchId = cursor.getString(cursor.getColumnIndex("branch_id"));

                // groups of another branch get that branch's code as prefix
                if (mAccount != null) {
                    if (!TextUtils.isEmpty(mAccount.branchId)) {

                        // The prefix is added only when the account has a branch, the group's
                        // branch differs and the cursor has branch_table_branch_code. Example:
                        // branch code "12" and group number "300" display as "12300".
                        if (!TextUtils.equals(userBranchId, mAccount.branchId)) {

                            if (cursor.getColumnIndex("branch_table_branch_code") >= 0) {

                                String branchCode = cursor.getString(cursor.getColumnIndex("branch_table_branch_code"));

                                contactNumber = branchCode + groupNumber;
                            }
                        }
                    }
                }

                String groupId = cursor.getString(cursor.getColumnIndex("data2"));

                // show the tag only outside contact cards
                if (!inContactCardItem) {

                    if (mAccount != null && !TextUtils.isEmpty(groupId)) {

                        if (EvoxGroupDbHelper.isUserInGroup(mContext, mAccount, groupId)) {

                            mContactTag.setVisibility(View.VISIBLE);
                            mContactTag.setText(R.string.contact_tag_in_group);
                        }
                    }
                }

            } else {

                // Directory contacts: data3 and data4 feed both the display name and the full
                // name, and userName is the fallback when the built name is empty; the shown
                // number is the extension column.
                String givenName = cursor.getString(cursor.getColumnIndex("data3"));
                String familyName = cursor.getString(cursor.getColumnIndex("data4"));

                contactName = CloudDirectoryInfo.generateDisplayName(givenName, familyName);

                if (TextUtils.isEmpty(contactName)) {

                    contactName = cursor.getString(cursor.getColumnIndex("userName"));
                }

                fullName = CloudDirectoryInfo.generateFullName(givenName, familyName);

                contactNumber = cursor.getString(cursor.getColumnIndex("extension"));

                String avatarPath = cursor.getString(cursor.getColumnIndex("avatar"));

                String avatarFlag = cursor.getString(cursor.getColumnIndex("data5"));
                String modifiedDate = cursor.getString(cursor.getColumnIndex("data6"));

                String branchId = cursor.getString(cursor.getColumnIndex("data11"));

                // Same prefix rule as for groups, but the row's branch comes from data11: a
                // contact in another branch shows its branch code before the extension.
                if (cursor.getColumnIndex("branch_table_branch_code") >= 0) {

                    String branchCode = cursor.getString(cursor.getColumnIndex("branch_table_branch_code"));

                    if (mAccount != null && !TextUtils.isEmpty(mAccount.branchId)) {

                        if (!TextUtils.equals(mAccount.branchId, branchId)) {

                            contactNumber = branchCode + contactNumber;
                        }
                    }
                }

                // Avatar source order for directory contacts: a file path in avatar, else the
                // image bytes in data10 when data5 is non-empty, else neither, which leads to
                // initials below.
                if (!TextUtils.isEmpty(avatarPath)) {

                    uri = Uri.fromFile(new File(avatarPath));
                    defaultAvatar = -1;

                } else if (!TextUtils.isEmpty(avatarFlag)) {

                    byte[] avatarData = cursor.getBlob(cursor.getColumnIndex("data10"));

                    if (avatarData != null) {

                        // BitmapFactory returns null for bytes it cannot decode; bitmap then stays
                        // null and initials are drawn.
                        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(avatarData));

                    }

                } else {
                    defaultAvatar = -1;
                }
            }

            // Search mode highlights keyWord in the name.
            if (mSearchMode != 0) {

                // The adapter's mSearchMode switches highlighting; matches of keyWord are colored
                // with contact_highlighted_text.
                if (contactName != null) {

                    Spannable wordToSpan = PhoneNumberUtils.highlightString(contactName, keyWord, ContextCompat.getColor(context, R.color.contact_highlighted_text));

                    mContactName.setText(wordToSpan, TextView.BufferType.SPANNABLE);
                } else {
                    mContactName.setText("");
                }

            } else {

                mContactName.setText(contactName);
            }

            if (mSearchMode != 0) {

                // Typeface and color are reset here because the non-search path sets a medium
                // typeface on views that may be recycled.
                mContactNumber.setTypeface(null, Typeface.NORMAL);
                mContactNumber.setTextColor(ContextCompat.getColor(context, R.color.contact_text));

                // A non-null number stays visible even when empty; only a null number hides the
                // view.
                if (contactNumber != null) {

                    Spannable wordToSpan = PhoneNumberUtils.highlightNumber(contactNumber, keyWord, ContextCompat.getColor(context, R.color.contact_highlighted_text));

                    mContactNumber.setText(wordToSpan, TextView.BufferType.SPANNABLE);
                    mContactNumber.setVisibility(View.VISIBLE);
                } else {

                    mContactNumber.setText("");
                    mContactNumber.setVisibility(View.GONE);
                }

            } else {

                // Outside search, native contacts never show a number, while every other kind
                // shows it in medium weight.
                if (findContactUri) {

                    mContactNumber.setVisibility(View.GONE);

                } else {

                    mContactNumber.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    mContactNumber.setText(contactNumber);
                    mContactNumber.setVisibility(View.VISIBLE);
                }
            }

            // Avatar priority: a default resource, then a photo or file URI, then a decoded
            // bitmap, then initials.
            if (defaultAvatar != -1) {

                // RecycleView has a recycler and the views are reused with each new position.
                // Thus if you don't set an image then the image from the last use of this view will be used.

                mAvatar.setImageResource(defaultAvatar);

            } else {

                if (uri != null) {

                    mAvatar.setImageUri(uri);

                } else if (bitmap != null) {

                    mAvatar.setImageBitmap(bitmap);

                } else {

                    // Initials come from the full name when one was built, which only directory
                    // contacts do, else from the shown name.
                    NameInfo nameInfo = new NameInfo(contactName);

                    if (!TextUtils.isEmpty(fullName)) {

                        nameInfo = new NameInfo(fullName);
                    }

                    mAvatar.setText(nameInfo);
                }
            }
        }
    }

    /**
     * Both callbacks receive the shared cursor moved to the tapped row; read it before the list
     * binds again.
     */
    public interface OnItemClickListener {

        public void onItemClicked(Cursor cursor);
        public void onItemLongClicked(Cursor cursor);
    }
}
