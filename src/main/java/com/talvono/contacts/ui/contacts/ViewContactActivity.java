/*
 * Shows a detail card for one of four kinds of entry chosen from intent extras: a contact
 * (device-native or directory), a group, a branch group or a branch. onCreate reads the extras and
 * takes the first id that is zero or above, in the order contact, group, branch group, branch. It
 * then fills the header from local database helpers, attaches RecyclerView adapters and starts
 * loaders by id. onCreateLoader builds each id's query, and onLoadFinished and onLoaderReset send
 * the cursor to the adapter for that id, so an adapter must exist before its loader starts. In
 * branch mode the search menu updates mKeyword and mSearchMode and restarts the two branch
 * loaders, and while resumed the activity observes the service connector to update the network and
 * in-call banners.
 */
package com.talvono.contacts.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.model.ContactDetail;
import com.talvono.contacts.model.ContactSection;
import com.talvono.contacts.model.InCallStatusData;
import com.talvono.contacts.model.ServiceStatusData;
import com.talvono.contacts.ui.dialer.DialManager;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.contacts.util.AdapterUtils;
import com.talvono.database.DbConstant;
import com.talvono.database.model.CloudDirectoryData;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.database.model.branch.EvoxBranchData;
import com.talvono.database.model.branch.EvoxBranchGroupData;
import com.talvono.database.model.group.EvoxGroupData;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxGroupDbHelper;
import com.talvono.shared.model.BranchGroupInfo;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.GroupInfo;
import com.talvono.shared.model.NameInfo;
import com.talvono.shared.ui.widget.AvatarView;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PhoneUtils;
import com.talvono.ui.util.AppBanner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

/**
 * The same instance serves as observer of service pushes, click handler for the back and edit
 * buttons, callback for all eight loaders and query listener of the branch search view.
 */
public class ViewContactActivity extends AppCompatActivity implements Observer, View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, ContactsSearchView.OnQueryTextListener {

    /**
     * Singleton taken in onCreate; onResume registers this activity as its observer and pulls the
     * current status, and onPause unregisters it.
     */
    private UiIcaServiceConnector mUIConnector;
    private String TAG = "ViewContactActivity";

    /**
     * Set from the extras, then overwritten by the group, branch group or branch name or by the
     * loaded contact name; it feeds the avatar initials and is compared against phone numbers.
     */
    String mRawName;
    /**
     * Preferred over mRawName for the first avatar initials when it is not empty.
     */
    String mFullName;
    /**
     * Each id extra defaults to -1 when absent, and onCreate's checks for zero or above choose the
     * card mode; if there are no extras at all these fields keep the Java default 0, so contact
     * mode with id 0 is chosen.
     */
    long mContactId;
    String mContactLookupKey;
    long mGroupId;
    long mBranchGroupId;
    long mBranchId;
    /**
     * Filled only when a directory contact's branch id string parses as a long; the parent-branch
     * loader matches data1 against it, so a failed parse leaves the previous value, 0 by default.
     */
    long mParentBranchId;
    /**
     * True for a device contacts-provider record, which enables the edit button, reads the lookup
     * key and switches the details query to ContactsContract.Data.
     */
    boolean mIsNative;
    /**
     * Read once in onCreate with an empty key and may be null; group mode and the extension
     * prefixing both check it before use.
     */
    EvoxAccount mAccount;
    /**
     * Latest search text; the branch loaders read it only while mSearchMode is not
     * SEARCH_MODE_NONE.
     */
    private String mKeyword;

    /**
     * Each adapter is created only in the mode that uses it and stays null otherwise;
     * onLoadFinished and onLoaderReset dereference the adapter that matches the loader id, so each
     * loader is started only after its adapter.
     */
    private ContactDetailsAdapter mAdapter;
    private ContactsAdapter mGroupMembersAdapter;
    private ContactsAdapter mBranchGroupMembersAdapter;
    private ContactsAdapter mUserInGroupsAdapter;
    private ContactsAdapter mUserInBranchGroupsAdapter;
    private ContactsAdapter mUserInRealBranchAdapter;
    /**
     * Sectioned list for branch mode; the users loader and the groups loader each fill one
     * section.
     */
    private ContactSectionsAdapter mBranchContactSectionsAdapter;

    private RecyclerView mDetailsListView;
    private RecyclerView mBranchContactListView;

    private LinearLayout mItemParentLayout;
    private RecyclerView mItemParentListView;
    TextView mItemParentCaption;

    private LinearLayout mSubItemListLayout;
    private RecyclerView mSubItemListView;
    TextView mSubItemsCaption;
    private LinearLayout mSubItemListLayout2;
    private RecyclerView mSubItemListView2;
    TextView mSubItemsCaption2;

    /**
     * Kept so anonymous listeners can pass the activity as context to DialManager and
     * AdapterUtils.
     */
    private Activity mActivity;
    AvatarView mAvatar;
    Bitmap mImage;
    TextView mTitle;
    TextView mName;
    /**
     * Row views that reuse one detail-row layout with icon, type and value children; the search
     * menu hides and restores them.
     */
    View mExtensionView;
    View mMainlineView;
    View mHeaderView;

    private LinearLayout mNetStatusLayout;
    private RelativeLayout mInCallStatusLayout;

    /**
     * In contact mode this is replaced partway through onCreate by the branch-group lookup, so
     * which lists it holds depends on when it is read; the dial handler reads its mBranchId and
     * mUserId.
     */
    private CloudDirectoryInfo mContactInfo;
    private GroupInfo mGroupInfo;
    private BranchGroupInfo mBranchGroupInfo;
    private BranchInfo mBranchInfo;

    /**
     * Each loader id maps to one query in onCreateLoader and one adapter in onLoadFinished and
     * onLoaderReset.
     */
    public static final int LOADER_ID_CONTACT_DETAILS = 1;
    public static final int LOADER_ID_GROUP_MEMBERS = 2;
    public static final int LOADER_ID_BRANCH_GROUP_MEMBERS = 3;
    public static final int LOADER_ID_USER_BELONGS_BRANCH_GROUPS = 4;
    public static final int LOADER_ID_USER_BELONGS_GROUPS = 5;
    public static final int LOADER_ID_USER_BELONGS_REAL_BRANCH = 6;
    public static final int LOADER_ID_EVOX_BRANCH_USERS = 7;
    public static final int LOADER_ID_EVOX_BRANCH_GROUPS = 8;

    private static final  int SEARCH_MODE_NONE = 0x00;
    private static final  int SEARCH_MODE_TEXT = 0x01;
    private static final  int SEARCH_MODE_NUMBER = 0x02;
    /**
     * Only the difference from SEARCH_MODE_NONE matters to the loaders; NUMBER and TEXT both pass
     * the keyword on unchanged.
     */
    private int mSearchMode = SEARCH_MODE_NONE; //0 is none, 1 is search by text, 2 is search by number
    /**
     * Set only when the branch search menu is built; the back button collapses it before leaving
     * the screen.
     */
    MenuItem mSearchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_card_layout);
        // The lookup key is needed only to build the edit URI of a native contact.
        mContactLookupKey = null;
        mAccount = EvoxAccountDbHelper.getEvoxAccount(getApplicationContext(), "");
        mActivity = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mRawName = extras.getString("contact.details.name");
            mFullName = extras.getString("contact.details.full.name");
            // A missing id extra yields -1, which fails every mode check.
            mContactId = extras.getLong("contact.details.id", -1);
            mGroupId = extras.getLong("contact.details.group_id", -1);
            mBranchGroupId = extras.getLong("contact.details.branch_group_id", -1);
            mBranchId = extras.getLong("contact.details.branch_id", -1);
            mIsNative = extras.getBoolean("contact.details.is.native");
            // Directory contacts carry no lookup key, so it is read only for native ones.
            if (mIsNative) {
                mContactLookupKey = extras.getString("contact.details.lookup.key");
            }
        }
        D2Log.d(TAG, "onCreate mBranchId:" + mBranchId + " mContactId:" + mContactId);
        mTitle = findViewById(R.id.title_text);
        mItemParentLayout = (LinearLayout) findViewById(R.id.item_parent);mItemParentCaption = (TextView) findViewById(R.id.item_parent_caption);
        mSubItemListLayout = (LinearLayout) findViewById(R.id.sub_items);
        mSubItemsCaption = (TextView) findViewById(R.id.sub_items_caption);

        mName = (TextView) findViewById(R.id.contact_name);
        // The name from the extras is shown at once; the loader or the database lookups may
        // replace it later.
        mName.setText(mRawName);
        mHeaderView = findViewById(R.id.header_view);
        mExtensionView = findViewById(R.id.extension_view);
        mMainlineView = findViewById(R.id.mainline_view);
        View layout = findViewById(R.id.contact_card_layout);
        // Pads the root by the system bars and the keyboard together and consumes the insets so
        // children do not apply them a second time.
        ViewCompat.setOnApplyWindowInsetsListener(layout, (v, windowInsets) ->
        {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.ime());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        AvatarView image = (AvatarView) findViewById(R.id.contact_avatar);
        mAvatar = image;
        // Full name wins when present, for example raw "Ann" with full name "Ann Lee" gives
        // initials from "Ann Lee".
        NameInfo name = new NameInfo(mRawName);
        if(!TextUtils.isEmpty(mFullName)) {
            name = new NameInfo(mFullName);
        }
        mAvatar.setText(name);
        View myButton = findViewById(R.id.back_button);
        myButton.setOnClickListener(this);
        myButton = findViewById(R.id.edit_contact_button);
        // Only native contacts can be edited; INVISIBLE rather than GONE keeps the toolbar layout
        // unchanged.
        if (mIsNative) {
            myButton.setOnClickListener(this);
        } else {
            myButton.setVisibility(View.INVISIBLE);
        }
        mNetStatusLayout = findViewById(R.id.netstatus_bar);
        mInCallStatusLayout = (RelativeLayout) findViewById(R.id.incall_status_bar);
        // Returning false leaves the touch unconsumed after the call screen is launched.
        if (mInCallStatusLayout != null) {
            mInCallStatusLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    onTouchReturnToCall();
                    return false;
                }
            });
        }

        // The activity closes itself if the connector singleton cannot be obtained.
        if (mUIConnector == null) {
            try {
                mUIConnector = UiIcaServiceConnector.getInstance();
            } catch (Exception e) {
                finish();
            }
        }

        // Shared by the first list set up in the chosen mode; a LayoutManager can belong to only
        // one RecyclerView, so every further list creates its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        if (mContactId >= 0) {
            D2Log.d(TAG, "contact:" + mContactId + " mIsNative:" + mIsNative);

            mAdapter = new ContactDetailsAdapter(this);
            // ContactDetail type 2 is a phone entry and type 1 an email entry, matching how
            // onLoadFinished fills the list.
            mAdapter.setOnItemClickListener(new ContactDetailsAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(ContactDetail item) {
                    // 2 is a phone entry
                    if (item.mType == 2) {
                        // Directory contacts dial through a ContactCallInfo carrying branch and
                        // user id; native contacts dial the raw number.
                        if (!mIsNative && (mContactInfo != null)) {
                            DialManager.getInstance().dial(mActivity,
                                    new ContactCallInfo(
                                            null,
                                            null,
                                            null,
                                            null,
                                            item.mValue,
                                            mContactInfo.mBranchId,
                                            String.valueOf(mContactInfo.mUserId),
                                            null));
                        } else {
                            DialManager.getInstance().dial(mActivity, item.mValue, false);
                        }
                    }

                    // 1 is an email entry
                    if (item.mType == 1) {
                        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps, and
                        // the resolveActivity check skips the launch when none is installed,
                        // avoiding ActivityNotFoundException.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.mValue});
                        if (emailIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(emailIntent);
                        }
                    }
                }
            });
            mDetailsListView = (RecyclerView) findViewById(R.id.contact_details_list_view);
            LinearLayoutManager detailsLayoutManager = new LinearLayoutManager(this);
            detailsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mDetailsListView.setLayoutManager(detailsLayoutManager);
            mDetailsListView.setAdapter(mAdapter);

            // The details loader starts in every contact mode; its query depends on mIsNative.
            LoaderManager.getInstance(this).initLoader(LOADER_ID_CONTACT_DETAILS, null, this);
            EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getApplicationContext(), "");

            // Membership lists are shown only for directory contacts and only when an account
            // exists.
            if ((account != null) && !mIsNative) {
                // An account without a branch id shows the contact's groups and branch groups; an
                // account with one shows groups and the contact's own branch.
                if (TextUtils.isEmpty(account.branchId)) {
                    mContactInfo = EvoxContactDetailDbHelper.getContactWithGroup(getApplicationContext(), account, "" + mContactId);
                    D2Log.d(TAG, "User mContactInfo:" + mContactInfo);
                    if (mContactInfo != null) {
                        if (mContactInfo.mGroupIdList != null) {
                            D2Log.d(TAG, "User Groups size:" + mContactInfo.mGroupIdList.size());
                        }
                        // The section appears only for a non-empty id list, and the caption
                        // formats its size, for example 3 groups gives the count 3.
                        if ((mContactInfo.mGroupIdList != null) && (mContactInfo.mGroupIdList.size() > 0)) {
                            mSubItemListLayout.setVisibility(View.VISIBLE);
                            mSubItemsCaption.setText(getString(R.string.contact_detail_groups, mContactInfo.mGroupIdList.size()));
                            mSubItemListView = (RecyclerView) findViewById(R.id.contact_sub_item_list_view);
                            mSubItemListView.setLayoutManager(layoutManager);
                            mUserInGroupsAdapter = new ContactsAdapter(this);
                            mUserInGroupsAdapter.inContactCardItem = true;
                            mUserInGroupsAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClicked(Cursor cursor) {
                                    // Tapping a row opens another card of this same activity for
                                    // that row; a long press dials it.
                                    AdapterUtils.launchContactProfile(mActivity, ViewContactActivity.class, cursor);
                                }

                                @Override
                                public void onItemLongClicked(Cursor cursor) {
                                    AdapterUtils.launchDialer(mActivity, cursor, false);
                                }
                            });
                            mSubItemListView.setAdapter(mUserInGroupsAdapter);

                            // Fetch the groups the user belongs to
                            if (mContactInfo.mGroupIdList.size() > 0) {
                                // initLoader creates the loader at once, so onCreateLoader reads
                                // mGroupIdList now, before mContactInfo is replaced by the
                                // branch-group lookup below.
                                LoaderManager.getInstance(this).initLoader(LOADER_ID_USER_BELONGS_GROUPS, null, this);
                            }
                        } else {
                            // Only the caption is hidden on this path.
                            mSubItemsCaption.setVisibility(View.GONE);
                        }

                        // Load user joined branch groups
                        mContactInfo = EvoxContactDetailDbHelper.getContactWithBranchGroup(getApplicationContext(), account, "" + mContactId);
                        if (mContactInfo.mBranchGroupIdList != null) {
                            D2Log.d(TAG, "User BranchGroups size:" + mContactInfo.mBranchGroupIdList.size());
                        }
                        if ((mContactInfo.mBranchGroupIdList != null) && (mContactInfo.mBranchGroupIdList.size() > 0)) {
                            // These views are looked up only on this path, since the second
                            // section is used by no other mode.
                            mSubItemListLayout2 = (LinearLayout) findViewById(R.id.sub_items2);
                            mSubItemsCaption2 = (TextView) findViewById(R.id.sub_items_caption2);
                            mSubItemListLayout2.setVisibility(View.VISIBLE);
                            mSubItemsCaption2.setText(getString(R.string.contact_user_in_branches, mContactInfo.mBranchGroupIdList.size()));
                            mSubItemListView2 = (RecyclerView) findViewById(R.id.contact_sub_item_list_view2);
                            // A second manager is required because the first one is already
                            // attached to the groups list.
                            LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
                            layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                            mSubItemListView2.setLayoutManager(layoutManager2);
                            mUserInBranchGroupsAdapter = new ContactsAdapter(this);
                            mUserInBranchGroupsAdapter.inContactCardItem = true;
                            mUserInBranchGroupsAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClicked(Cursor cursor) {
                                    AdapterUtils.launchContactProfile(mActivity, ViewContactActivity.class, cursor);
                                }

                                @Override
                                public void onItemLongClicked(Cursor cursor) {
                                    AdapterUtils.launchDialer(mActivity, cursor, false);
                                }
                            });
                            mSubItemListView2.setAdapter(mUserInBranchGroupsAdapter);

                            // Fetch the branch groups the user belongs to
                            if (mContactInfo.mBranchGroupIdList.size() > 0) {
                                // The query's IN list is built from mBranchGroupIdList at creation
                                // time.
                                LoaderManager.getInstance(this).initLoader(LOADER_ID_USER_BELONGS_BRANCH_GROUPS, null, this);
                            }
                        } else {
                            // The caption field is unset on this path, so it is looked up before
                            // being hidden.
                            mSubItemsCaption2 = (TextView) findViewById(R.id.sub_items_caption2);
                            mSubItemsCaption2.setVisibility(View.GONE);
                        }
                    }
                } else { //Evox branch contact
                    // Branch account: only the group list and the contact's own branch are shown.
                    mContactInfo = EvoxContactDetailDbHelper.getContactWithGroup(getApplicationContext(), account, "" + mContactId);
                    if ((mContactInfo != null) && (mContactInfo.mGroupIdList.size() > 0)) {
                        mSubItemListLayout.setVisibility(View.VISIBLE);
                        mSubItemsCaption.setText(getString(R.string.contact_detail_groups, mContactInfo.mGroupIdList.size()));
                        mSubItemListView = (RecyclerView) findViewById(R.id.contact_sub_item_list_view);
                        mSubItemListView.setLayoutManager(layoutManager);
                        mUserInGroupsAdapter = new ContactsAdapter(this);
                        mUserInGroupsAdapter.inContactCardItem = true;
                        mUserInGroupsAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClicked(Cursor cursor) {
                                AdapterUtils.launchContactProfile(mActivity, ViewContactActivity.class, cursor);
                            }

                            @Override
                            public void onItemLongClicked(Cursor cursor) {
                                AdapterUtils.launchDialer(mActivity, cursor, false);
                            }
                        });
                        mSubItemListView.setAdapter(mUserInGroupsAdapter);
                        // Fetch the groups the user belongs to
                        if (mContactInfo.mGroupIdList.size() > 0) {
                            LoaderManager.getInstance(this).initLoader(LOADER_ID_USER_BELONGS_GROUPS, null, this);
                        }
                    }

                    // Load user belongs to branch
                    if ((mContactInfo != null) && !TextUtils.isEmpty(mContactInfo.mBranchId)) {
                        try {
                            // A non-numeric branch id leaves mParentBranchId unchanged.
                            mParentBranchId = Long.parseLong(mContactInfo.mBranchId);
                        } catch (Exception e) {}
                        mItemParentLayout.setVisibility(View.VISIBLE);
                        mItemParentCaption.setText(getString(R.string.toolbar_branch_group_detail_title_text));
                        mItemParentListView = (RecyclerView) findViewById(R.id.item_parent_list_view);
                        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
                        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                        mItemParentListView.setLayoutManager(layoutManager2);
                        mUserInRealBranchAdapter = new ContactsAdapter(this);
                        mUserInRealBranchAdapter.inContactCardItem = true;
                        mUserInRealBranchAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClicked(Cursor cursor) {
                                AdapterUtils.launchContactProfile(mActivity, ViewContactActivity.class, cursor);
                            }

                            @Override
                            public void onItemLongClicked(Cursor cursor) {
                                AdapterUtils.launchDialer(mActivity, cursor, false);
                            }
                        });
                        mItemParentListView.setAdapter(mUserInRealBranchAdapter);
                        // Fetch the branch the user belongs to
                        LoaderManager.getInstance(this).initLoader(LOADER_ID_USER_BELONGS_REAL_BRANCH, null, this);
                    }
                }
            }
        } else if (mGroupId >= 0) {
            D2Log.d(TAG, "group:" + mGroupId);
            // groupId is the decimal form of mGroupId, for example 42 gives "42", used as the key
            // for the group lookup.
            String groupId = "";
            try {
                groupId = Long.toString(mGroupId);
            } catch (Exception e) {}

            // Group mode needs an account; without one the card keeps only the name from the
            // extras.
            if ((mAccount != null) && !TextUtils.isEmpty(groupId)) {
                mTitle.setText(R.string.toolbar_group_detail_title_text);
                mSubItemListLayout.setVisibility(View.VISIBLE);

                mGroupInfo = EvoxGroupDbHelper.getGroupInfo(getApplicationContext(), mAccount, groupId);
                if (mGroupInfo != null) {
                    D2Log.d(TAG, "mGroupInfo:" +mGroupInfo.group_id + " branch_id:"+ mGroupInfo.branch_id +" " + mGroupInfo.memberUserIdList.size());
                    mRawName = mGroupInfo.name;
                    mName.setText(mGroupInfo.name);
                    // The group icon replaces the initials set earlier.
                    mAvatar.setImageResource(R.drawable.group_avatar);

                    // The extension row reuses the detail-row children for icon, type label and
                    // value.
                    if(mExtensionView != null){
                        mExtensionView.setVisibility(View.VISIBLE);
                        ImageView iv = (ImageView) mExtensionView.findViewById(R.id.contact_detail_icon);
                        iv.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_24dp_dial_call));
                        TextView tv = (TextView)mExtensionView.findViewById(R.id.contact_detail_type);
                        tv.setText(getString(R.string.contact_detail_type_extension));
                        String extension = mGroupInfo.extension;
                        // A group in a branch other than the account's is reached by prefixing
                        // that branch's extension, for example branch "12" and group "300" give
                        // "12300"; same-branch groups keep the bare extension.
                        if (!TextUtils.isEmpty(mGroupInfo.branch_id) && !TextUtils.equals(mGroupInfo.branch_id, mAccount.branchId)) {
                            mBranchInfo = EvoxBranchDbHelper.getBranchInfo(getApplicationContext(), mAccount, mGroupInfo.branch_id);
                            if (mBranchInfo != null) {
                                extension = mBranchInfo.extension+extension;
                            }
                        }
                        tv = (TextView)mExtensionView.findViewById(R.id.contact_detail_value);
                        tv.setText(extension);
                        // Clicking dials only when an extension exists; the final copy lets the
                        // listener capture it.
                        if (!TextUtils.isEmpty(extension)) {
                            final String targetExtension = extension;
                            mExtensionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The call carries the group's branch id and group id along
                                    // with the extension.
                                    DialManager.getInstance().dial(mActivity,
                                            new ContactCallInfo(
                                                    null,
                                                    null,
                                                    null,
                                                    null,
                                                    targetExtension,
                                                    mGroupInfo.branch_id,
                                                    null,
                                                    mGroupInfo.group_id));
                                }
                            });
                        }
                    }

                    // Set the members count to the list header
                    int memberCount = mGroupInfo.member_count;
                    // The count comes from member_count on the group record rather than from the
                    // member id list.
                    mSubItemsCaption.setText(getString(R.string.contact_group_detail_members, memberCount));

                    // Setup the group members list
                    mSubItemListView = (RecyclerView) findViewById(R.id.contact_sub_item_list_view);
                    mSubItemListView.setLayoutManager(layoutManager);
                    mGroupMembersAdapter = new ContactsAdapter(this);
                    mGroupMembersAdapter.inContactCardItem = true;
                    mGroupMembersAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClicked(Cursor cursor) {
                            AdapterUtils.launchContactProfile(mActivity, ViewContactActivity.class, cursor);
                        }

                        @Override
                        public void onItemLongClicked(Cursor cursor) {
                            AdapterUtils.launchDialer(mActivity, cursor, false);
                        }
                    });
                    mSubItemListView.setAdapter(mGroupMembersAdapter);

                    // Fetch the group members
                    if (memberCount > 0) {
                        // With zero members no loader starts, so the list stays empty.
                        LoaderManager.getInstance(this).initLoader(LOADER_ID_GROUP_MEMBERS, null, this);
                    }
                }
            }
        } else if (mBranchGroupId >= 0) {
            D2Log.d(TAG, "branch group:" + mBranchGroupId);
            String branchGroupId = "";
            try {
                branchGroupId = Long.toString(mBranchGroupId);
            } catch (Exception e) {}

            // This mode fetches the account again instead of using mAccount.
            EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getApplicationContext(), "");
            if ((account != null) && !TextUtils.isEmpty(branchGroupId)) {
                mTitle.setText(R.string.toolbar_branch_group_detail_title_text);
                mSubItemListLayout.setVisibility(View.VISIBLE);

                mBranchGroupInfo = EvoxBranchGroupDbHelper.getBranchGroupInfo(getApplicationContext(), account, branchGroupId);
                if (mBranchGroupInfo != null) {
                    mRawName = mBranchGroupInfo.name;
                    mName.setText(mBranchGroupInfo.name);
                    mAvatar.setImageResource(R.drawable.branch_avatar);

                    if(mExtensionView != null){
                        mExtensionView.setVisibility(View.VISIBLE);
                        ImageView iv = (ImageView) mExtensionView.findViewById(R.id.contact_detail_icon);
                        iv.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_24dp_dial_call));
                        TextView tv = (TextView)mExtensionView.findViewById(R.id.contact_detail_type);
                        // Branch groups show a branch code rather than an extension.
                        tv.setText(getString(R.string.contact_detail_type_branch_code));
                        tv = (TextView)mExtensionView.findViewById(R.id.contact_detail_value);
                        tv.setText(mBranchGroupInfo.extension);
                        if (!TextUtils.isEmpty(mBranchGroupInfo.extension)) {
                            mExtensionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the code is passed; branch, user and group ids are
                                    // null.
                                    DialManager.getInstance().dial(mActivity,
                                            new ContactCallInfo(
                                                    null,
                                                    null,
                                                    null,
                                                    null,
                                                    mBranchGroupInfo.extension,
                                                    null,
                                                    null,null));
                                }
                            });
                        }
                    }

                    // Set the members count to the list header
                    int memberCount = mBranchGroupInfo.member_count;
                    D2Log.d(TAG, "branch group memberCount:" + memberCount);
                    mSubItemsCaption.setText(getString(R.string.contact_group_detail_members, memberCount));

                    // Setup the branch group members list
                    mSubItemListView = (RecyclerView) findViewById(R.id.contact_sub_item_list_view);
                    mSubItemListView.setLayoutManager(layoutManager);
                    mBranchGroupMembersAdapter = new ContactsAdapter(this);
                    mBranchGroupMembersAdapter.inContactCardItem = true;
                    mBranchGroupMembersAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClicked(Cursor cursor) {
                            AdapterUtils.launchContactProfile(mActivity, ViewContactActivity.class, cursor);
                        }

                        @Override
                        public void onItemLongClicked(Cursor cursor) {
                            AdapterUtils.launchDialer(mActivity, cursor, false);
                        }
                    });
                    mSubItemListView.setAdapter(mBranchGroupMembersAdapter);

                    // Fetch the branch group members
                    if (memberCount > 0) {
                        // The query's IN list is built from mBranchGroupInfo.memberUserIdList.
                        LoaderManager.getInstance(this).initLoader(LOADER_ID_BRANCH_GROUP_MEMBERS, null, this);
                    }
                }
            }
        } else if (mBranchId >= 0) { //Display branch info and branch contacts
            D2Log.d(TAG, "real branch:" + mBranchId);
            String branchIdStr = "";
            try {
                branchIdStr = Long.toString(mBranchId);
            } catch (Exception e) {}
            // The branch key is the decimal form of mBranchId, for example 7 gives "7".
            mBranchInfo = EvoxBranchDbHelper.getBranchInfo(getApplicationContext(), mAccount, branchIdStr);
            mTitle.setText(R.string.toolbar_branch_group_detail_title_text);
            // Branch mode replaces the sub-item section with the sectioned contact list.
            mSubItemListLayout.setVisibility(View.GONE);
            if (mBranchInfo != null) {
                D2Log.d(TAG, "branch:" + mBranchInfo.name);
                mRawName = mBranchInfo.name;
                mName.setText(mBranchInfo.name);
                mAvatar.setImageResource(R.drawable.branch_avatar);

                if(mExtensionView != null){
                    mExtensionView.setVisibility(View.VISIBLE);
                    ImageView iv = (ImageView) mExtensionView.findViewById(R.id.contact_detail_icon);
                    iv.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_24dp_dial_call));
                    TextView tv = (TextView)mExtensionView.findViewById(R.id.contact_detail_type);
                    tv.setText(getString(R.string.contact_detail_type_branch_code));
                    tv = (TextView)mExtensionView.findViewById(R.id.contact_detail_value);
                    tv.setText(mBranchInfo.extension);
                    if (!TextUtils.isEmpty(mBranchInfo.extension)) {
                        mExtensionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dialing the branch code passes the branch's own id as well.
                                DialManager.getInstance().dial(mActivity,
                                        new ContactCallInfo(
                                                null,
                                                null,
                                                null,
                                                null,
                                                mBranchInfo.extension,
                                                mBranchInfo.branch_id,
                                                null,null));
                            }
                        });
                    }
                }
                // The main line row appears only when the branch has one; collapsing the search
                // restores it under the same condition.
                if(mMainlineView != null && !TextUtils.isEmpty(mBranchInfo.main_line)){
                    mMainlineView.setVisibility(View.VISIBLE);
                    ImageView iv = (ImageView) mMainlineView.findViewById(R.id.contact_detail_icon);
                    iv.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_24dp_dial_call));
                    TextView tv = (TextView)mMainlineView.findViewById(R.id.contact_detail_type);
                    tv.setText(getString(R.string.contact_detail_type_branch_main_line));
                    tv = (TextView)mMainlineView.findViewById(R.id.contact_detail_value);
                    tv.setText(mBranchInfo.main_line);
                    if (!TextUtils.isEmpty(mBranchInfo.main_line)) {
                        mMainlineView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The main line is dialed as a plain number with no branch id.
                                DialManager.getInstance().dial(mActivity,
                                        new ContactCallInfo(
                                                null,
                                                null,
                                                null,
                                                null,
                                                mBranchInfo.main_line,
                                                null,
                                                null,null));
                            }
                        });
                    }
                }
                // Setup the branch contacts list
                mBranchContactSectionsAdapter = new ContactSectionsAdapter(this);
                // The sectioned adapter receives its users and groups cursors separately, through
                // the two loaders started below.
                mBranchContactSectionsAdapter.setMode(1);
                mBranchContactListView = (RecyclerView) findViewById(R.id.contact_list_view);
                mBranchContactListView.setVisibility(View.VISIBLE);
                mBranchContactListView.setLayoutManager(layoutManager);
                mBranchContactListView.setAdapter(mBranchContactSectionsAdapter);
                // Both loaders are restarted by onQueryTextChange with the current keyword.
                LoaderManager.getInstance(this).initLoader(LOADER_ID_EVOX_BRANCH_USERS, null, this);
                LoaderManager.getInstance(this).initLoader(LOADER_ID_EVOX_BRANCH_GROUPS, null, this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        D2Log.d(TAG, "onCreateOptionsMenu mBranchId:" + mBranchId);
        // The search menu is built only when a branch id was passed; returning false shows no
        // options menu.
        if (mBranchId != -1) {
            super.onCreateOptionsMenu(menu);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.toolbar_menu, menu);
            mSearchItem = menu.findItem(R.id.action_contact_search);
            mSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Expanding the search hides the title, header and dial rows so the list has
                    // the screen; collapsing puts them back.
                    mTitle.setText("");
                    mHeaderView.setVisibility(View.GONE);
                    mExtensionView.setVisibility(View.GONE);
                    mMainlineView.setVisibility(View.GONE);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    mTitle.setText(R.string.toolbar_branch_group_detail_title_text);
                    mHeaderView.setVisibility(View.VISIBLE);
                    mExtensionView.setVisibility(View.VISIBLE);
                    if ((mBranchInfo != null) && !TextUtils.isEmpty(mBranchInfo.main_line)) {
                        mMainlineView.setVisibility(View.VISIBLE);
                    } else {
                        mMainlineView.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            // This activity becomes the search view's query listener, so every text change reaches
            // onQueryTextChange.
            ContactsSearchView searchView = (ContactsSearchView) mSearchItem.getActionView();
            D2Log.d(TAG, "onCreateOptionsMenu setOnQueryTextListener:");
            searchView.setOnQueryTextListener(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        D2Log.d(TAG, "onPrepareOptionsMenu mBranchId:" + mBranchId);
        if (mBranchId != -1) {
            // Makes the contact menu group visible whenever the branch menu exists.
            menu.setGroupVisible(R.id.contacts_menu_group, true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Search works only in branch mode, where the sectioned adapter exists; otherwise false
        // reports the change unhandled.
        if (mBranchContactSectionsAdapter != null) {
            // Called when the search string changes. Update the filter, which
            // will update the list.
            boolean emptyStr = TextUtils.isEmpty(s);
            mKeyword = s;
            if (!emptyStr) {
                // Mode follows the text, for example an empty string gives SEARCH_MODE_NONE and
                // the loaders get a null keyword and show the full lists.
                if (PhoneUtils.isForSearchPhoneNumber(s)) {
                    mSearchMode = SEARCH_MODE_NUMBER;
                } else {
                    mSearchMode = SEARCH_MODE_TEXT;
                }
            } else {
                mSearchMode = SEARCH_MODE_NONE;
            }
            try {
                // restartLoader drops the old loaders and calls onCreateLoader again, which is how
                // the new keyword reaches the queries; errors are ignored.
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_EVOX_BRANCH_USERS, null, this);
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_EVOX_BRANCH_GROUPS, null, this);
            } catch (Exception ex) {}
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submit needs no action because the lists already follow each text change.
        return true;
    }  //do nothing and return true

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registers for pushes, then pulls the current account and in-call status, since
            // pushes sent while paused were missed; any exception, a null connector included, is
            // ignored.
            mUIConnector.addObserver(this);
            mUIConnector.sendAppResumePauseEvent(true);
            ServiceStatusData iaData = mUIConnector.getAccountStatus();
            updateServiceStatus(iaData);

            boolean incall = mUIConnector.getInCallStatus();
            InCallStatusData incallData = new InCallStatusData(incall);
            updateInCallStatus(incallData);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Mirrors onResume so no pushes arrive while paused; only a null connector is caught.
            mUIConnector.sendAppResumePauseEvent(false);
            mUIConnector.deleteObserver(this);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            // Back first closes an open search, and only a second press leaves the screen.
            if ((mSearchItem != null) && mSearchItem.isActionViewExpanded()) {
                mSearchItem.collapseActionView();
            } else {
                onBackPressed();
            }
        } else if (id == R.id.edit_contact_button) {
            if ((mContactId >= 0) && mIsNative) {
                // The lookup URI combines the id with the lookup key so the contacts editor can
                // find the contact.
                Uri contactUri = ContactsContract.Contacts.getLookupUri(mContactId, mContactLookupKey);
                Intent editIntent = new Intent(Intent.ACTION_EDIT);
                editIntent.setDataAndType(contactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                this.startActivity(editIntent);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_CONTACT_DETAILS:
                // Reads this contact's email and phone Data rows; MIMETYPE DESC puts the phone
                // type string before the email one, since "phone_v2" sorts after "email_v2".
                if (mIsNative) {
                    return new CursorLoader(this,
                            ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID + " = ? AND (" + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'" +
                                    " OR " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "')",
                            new String[]{String.valueOf(mContactId)},
                            ContactsContract.Data.MIMETYPE + " DESC");
                } else {
                    // Directory details come from the single row whose userIdentity equals the
                    // contact id.
                    return new CursorLoader(this,
                            CloudDirectoryData.CONTENT_URI,
                            null,
                            "userIdentity" + "=" + String.valueOf(mContactId),
                            null,
                            null);
                }
            case LOADER_ID_GROUP_MEMBERS:
                // Rows whose data7 is "deleted" are excluded; in SQLite IS NOT also keeps rows
                // where data7 is NULL.
                String[] selectionArgs = new String[1];
                selectionArgs[0] = "deleted";
                // The IN list is generated from the group's member user ids.
                String selection = "data7" + " IS NOT ?" +
                        " AND " + "userIdentity" + " IN ( "+DbConstant.generateQuery(mGroupInfo.memberUserIdList, false)+" )";
                // Specify the columns we want to display in the result
                String[] projection = CloudDirectoryData.EVOX_CONTACT_PROJECT;
                // Construct the loader
                return new CursorLoader(
                        this,
                        CloudDirectoryData.CONTENT_URI, // URI
                        projection, // projection fields
                        selection, // the selection criteria
                        selectionArgs, // the selection args
                        "data3" + " ASC" // the sort order
                );
            case LOADER_ID_BRANCH_GROUP_MEMBERS:
                String[] selectionArgs2 = new String[1];
                selectionArgs2[0] = "deleted";
                String selection2 = "data7" + " IS NOT ?" +
                        " AND " + "userIdentity" + " IN ( "+DbConstant.generateQuery(mBranchGroupInfo.memberUserIdList, false)+" )";
                // Specify the columns we want to display in the result
                String[] projection2 = CloudDirectoryData.EVOX_CONTACT_PROJECT;
                // Construct the loader
                return new CursorLoader(
                        this,
                        CloudDirectoryData.CONTENT_URI, // URI
                        projection2, // projection fields
                        selection2, // the selection criteria
                        selectionArgs2, // the selection args
                        "data3" + " ASC" // the sort order
                );
            case LOADER_ID_USER_BELONGS_BRANCH_GROUPS:
                String[] selectionArgs6 = new String[2];
                selectionArgs6[0] = "vnd.android.cursor.item/branch_group_data";
                selectionArgs6[1] = "1";
                // Keeps branch-group rows whose data8 is not "1" and whose data2 is one of the
                // contact's branch group ids; a null list is passed if mContactInfo is null.
                String selection6 = "data_type" + " = ? AND " + "data8" + " IS NOT ?" +
                        " AND " + "data2" + " IN ( "+DbConstant.generateQuery(mContactInfo != null ? mContactInfo.mBranchGroupIdList : null, true)+" )";
                return new CursorLoader(
                        this,
                        EvoxBranchGroupData.CONTENT_URI, // URI
                        EvoxBranchGroupDbHelper.EVOX_BRANCH_GROUP_PROJECT, // projection fields
                        selection6, // the selection criteria
                        selectionArgs6, // the selection args
                        "data3" + " ASC" // the sort order
                );
            case LOADER_ID_USER_BELONGS_GROUPS:
                String[] selectionArgs7 = new String[2];
                selectionArgs7[0] = "vnd.android.cursor.item/group_data";
                selectionArgs7[1] = "1";
                // Same shape as the branch-group query, over group rows and the contact's group
                // ids.
                String selection7 = "data_type" + " = ? AND " + "data8" + " IS NOT ?" +
                        " AND " + "data2" + " IN ( "+DbConstant.generateQuery(mContactInfo != null ? mContactInfo.mGroupIdList : null, true)+" )";
                return new CursorLoader(
                        this,
                        EvoxGroupData.CONTENT_URI, // URI
                        EvoxGroupData.EVOX_GROUP_PROJECT, // projection fields
                        selection7, // the selection criteria
                        selectionArgs7, // the selection args
                        "data3" + " ASC" // the sort order
                );
            case LOADER_ID_USER_BELONGS_REAL_BRANCH:
                String[] selectionArgs8 = new String[3];
                selectionArgs8[0] = "vnd.android.cursor.item/branch_data";
                selectionArgs8[1] = "1";
                selectionArgs8[2] = Long.toString(mParentBranchId);
                // Picks branch rows of the branch data type, data7 not "1", with data1 equal to
                // the parent branch id.
                String selection8 = "data_type" + " = ? AND " + "data7" + " IS NOT ? AND " + "data1" + " = ? ";
                return new CursorLoader(
                        this,
                        EvoxBranchData.CONTENT_URI, // URI
                        EvoxBranchData.EVOX_BRANCH_PROJECT, // projection fields
                        selection8, // the selection criteria
                        selectionArgs8, // the selection args
                        "data2" + " ASC" // the sort order
                );
            case LOADER_ID_EVOX_BRANCH_USERS:
                String keyword = null;
                // The keyword reaches the query only while a search mode is set, so an emptied
                // search reloads the full branch.
                if (mSearchMode != SEARCH_MODE_NONE) {
                    keyword = mKeyword;
                }
                // A null branch id is passed when no branch record was found.
                return CloudDirectoryData.loadEvoxBranchUsersJoinBranch(getApplicationContext(), mAccount, keyword, mBranchInfo == null ? null : mBranchInfo.branch_id);
            case LOADER_ID_EVOX_BRANCH_GROUPS:
                String keyword2 = null;
                if (mSearchMode != SEARCH_MODE_NONE) {
                    keyword2 = mKeyword;
                }
                return EvoxGroupData.loadEvoxBranchGroupsJoinBranch(getApplicationContext(), mAccount, keyword2, mBranchInfo == null ? null : mBranchInfo.branch_id);
            default:
                break;
        }
        // Unknown ids give no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        D2Log.d(TAG, "onLoadFinished:" + loader.getId());
        switch (loader.getId()) {
            case LOADER_ID_CONTACT_DETAILS:
                if (mIsNative) {
                    // Every row belongs to the same contact, so the name and photo are reassigned
                    // on each row with the same values.
                    if (data != null) {
                        ArrayList<ContactDetail> detailList = new ArrayList<>();

                        HashSet<String> detailNumSet = new HashSet<>();
                        HashSet<String> detailEmailSet = new HashSet<>();

                        while (data.moveToNext()) {
                            mRawName = data.getString(data.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            mName.setText(mRawName);
                            String uri = data.getString(data.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                            if (!TextUtils.isEmpty(uri)) {
                                // A provider photo wins; otherwise the avatar shows initials of
                                // the display name.
                                mAvatar.setImageUri(Uri.parse(uri));
                            } else {
                                NameInfo name = new NameInfo(mRawName);
                                mAvatar.setText(name);

                            }
                            ContactDetail detail = new ContactDetail();
                            String mimetype = data.getString(data.getColumnIndex(ContactsContract.Data.MIMETYPE));
                            // The type label comes from the DATA2 type code and the DATA3 custom
                            // label through the provider's getTypeLabel.
                            if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                detail.mType = 1;
                                int typecode = data.getInt(data.getColumnIndex(ContactsContract.Data.DATA2));
                                String label = data.getString(data.getColumnIndex(ContactsContract.Data.DATA3));
                                CharSequence typestr = ContactsContract.CommonDataKinds.Email.getTypeLabel(getResources(), typecode, label);
                                detail.mTypeName = typestr + "";
                                detail.mValue = data.getString(data.getColumnIndex(ContactsContract.Data.DATA1));
                                if (detail.mValue != null) {
                                    String prunedMail = detail.mValue.toLowerCase();
                                    if (!detailEmailSet.contains(prunedMail)) {
                                        detailEmailSet.add(prunedMail);
                                        detailList.add(detail);
                                    }
                                } else {
                                    detailList.add(detail);
                                }
                            } else {
                                // Any non-email row is a phone, since the query selects only these
                                // two types.
                                detail.mType = 2;
                                int typecode = data.getInt(data.getColumnIndex(ContactsContract.Data.DATA2));
                                String label = data.getString(data.getColumnIndex(ContactsContract.Data.DATA3));
                                CharSequence typestr = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), typecode, label);
                                detail.mTypeName = typestr + "";
                                detail.mValue = data.getString(data.getColumnIndex(ContactsContract.Data.DATA1));
                                // A contact whose display name is its own number gets the generic
                                // person avatar instead of digit initials.
                                if ((detail.mValue != null) && detail.mValue.equals(mRawName)) {
                                    mAvatar.setImageResource(R.drawable.person_avatar);
                                }
                                if (detail.mValue != null) {
                                    // Numbers are de-duplicated on their stripped lookup form, so
                                    // two formattings of the same number give one entry.
                                    String prunedNumber = PhoneNumberUtils.stripForLookupNumber(detail.mValue.toLowerCase());
                                    if (!detailNumSet.contains(prunedNumber)) {
                                        detailNumSet.add(prunedNumber);
                                        detailList.add(detail);
                                    }
                                } else {
                                    detailList.add(detail);
                                }
                            }
                            // The list is handed over only on the last row, so an empty cursor
                            // never calls setData and the adapter keeps what it had.
                            if (data.isLast()) {
                                mAdapter.setData(detailList);
                            }
                        }
                    }
                } else {
                    if (data != null) {
                        ArrayList<ContactDetail> detailList = new ArrayList<>();
                        while (data.moveToNext()) {
                            String userId;
                            try {
                                // Long.toString always yields digits, so the header block below
                                // runs for every row.
                                userId = Long.toString(mContactId);
                            } catch (NumberFormatException ex) {
                                userId = "";
                            }
                            if (!TextUtils.isEmpty(userId)) {
                                String firstname = data.getString(data.getColumnIndex("data3"));
                                String lastname = data.getString(data.getColumnIndex("data4"));
                                // The display name is built from data3 and data4, taken as first
                                // and last name.
                                mRawName = CloudDirectoryInfo.generateDisplayName(firstname, lastname);
                                mName.setText(mRawName);
                                // data10 holds image bytes; if decoding returns null the current
                                // avatar stays, and if the column is null initials are shown.
                                byte[] array = data.getBlob(data.getColumnIndex("data10"));
                                if (array != null) {
                                    InputStream bis = new ByteArrayInputStream(array);
                                    Bitmap bitmap = BitmapFactory.decodeStream(bis);
                                    if (bitmap != null) {
                                        mAvatar.setImageBitmap(bitmap);
                                    }
                                } else {
                                    NameInfo name = new NameInfo(firstname, lastname);
                                    mAvatar.setText(name);
                                }
                            }

                            // Each directory row yields two details: an extension entry of phone
                            // type, then an email entry.
                            ContactDetail detail = new ContactDetail();
                            detail.mType = 2;
                            detail.mTypeName = getString(R.string.contact_detail_type_extension);
                            detail.mValue = data.getString(data.getColumnIndex("extension"));
                            String branchId = data.getString(data.getColumnIndex("data11"));
                            // As in group mode, a contact in another branch gets that branch's
                            // extension prefixed, for example "12" and "305" give "12305".
                            if ((mAccount != null) && !TextUtils.isEmpty(branchId) && !TextUtils.equals(branchId, mAccount.branchId)) {
                                mBranchInfo = EvoxBranchDbHelper.getBranchInfo(getApplicationContext(), mAccount, branchId);
                                if (mBranchInfo != null) {
                                    detail.mValue = mBranchInfo.extension+detail.mValue;
                                }
                            }
                            String userIdentity = data.getString(data.getColumnIndex("userIdentity"));
                            // The call info kept on the detail pairs the final number with the
                            // row's branch id and user identity.
                            detail.mCallInfo = new ContactCallInfo(
                                    null,
                                    null,
                                    null,
                                    null,
                                    detail.mValue,
                                    branchId,
                                    userIdentity,
                                    null);
                            detailList.add(detail);
                            ContactDetail detail2 = new ContactDetail();
                            detail2.mType = 1;
                            detail2.mTypeName = getString(R.string.contact_detail_type_email);
                            // The email entry is added even when the column is null.
                            detail2.mValue = data.getString(data.getColumnIndex("email"));
                            detailList.add(detail2);
                            if (data.isLast()) {
                                mAdapter.setData(detailList);
                            }
                        }
                    }
                }
                break;
            case LOADER_ID_GROUP_MEMBERS:
                // swapCursor hands the loader's cursor to the adapter; the loader keeps ownership
                // and closes it.
                mGroupMembersAdapter.swapCursor(data);
                break;
            case LOADER_ID_BRANCH_GROUP_MEMBERS:
                mBranchGroupMembersAdapter.swapCursor(data);
                break;
            case LOADER_ID_USER_BELONGS_BRANCH_GROUPS:
                mUserInBranchGroupsAdapter.swapCursor(data);
                break;
            case LOADER_ID_USER_BELONGS_GROUPS:
                mUserInGroupsAdapter.swapCursor(data);
                break;
            case LOADER_ID_USER_BELONGS_REAL_BRANCH:
                mUserInRealBranchAdapter.swapCursor(data);
                break;
            case LOADER_ID_EVOX_BRANCH_USERS:
                // Users and groups fill separate sections of the same adapter, each from its own
                // loader.
                mBranchContactSectionsAdapter.swapCursor(ContactSection.SectionType.USERS, data);
                break;
            case LOADER_ID_EVOX_BRANCH_GROUPS:
                mBranchContactSectionsAdapter.swapCursor(ContactSection.SectionType.GROUPS, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears each adapter's reference before the loader closes its cursor, so no closed cursor
        // is read.
        switch (loader.getId()) {
            case LOADER_ID_CONTACT_DETAILS:
                mAdapter.setData(null);
                break;
            case LOADER_ID_GROUP_MEMBERS:
                mGroupMembersAdapter.swapCursor(null);
                break;
            case LOADER_ID_BRANCH_GROUP_MEMBERS:
                mBranchGroupMembersAdapter.swapCursor(null);
                break;
            case LOADER_ID_USER_BELONGS_BRANCH_GROUPS:
                mUserInBranchGroupsAdapter.swapCursor(null);
                break;
            case LOADER_ID_USER_BELONGS_GROUPS:
                mUserInGroupsAdapter.swapCursor(null);
                break;
            case LOADER_ID_USER_BELONGS_REAL_BRANCH:
                mUserInRealBranchAdapter.swapCursor(null);
                break;
            case LOADER_ID_EVOX_BRANCH_USERS:
                mBranchContactSectionsAdapter.swapCursor(ContactSection.SectionType.USERS, null);
                break;
            case LOADER_ID_EVOX_BRANCH_GROUPS:
                mBranchContactSectionsAdapter.swapCursor(ContactSection.SectionType.GROUPS, null);
                break;
            default:
                break;
        }
    }

    /**
     * Remembers that a problem banner was shown, so the next registered status shows "connected"
     * once and then nothing.
     */
    private boolean mNeedUpdateNetStatus = false;

    /**
     * Trace: network off and unregistered shows the no-network banner and sets the flag; a later
     * registered status shows "connected" for 5000 ms and clears it; a further registered status
     * changes nothing.
     */
    private void updateServiceStatus(ServiceStatusData status) {
        if (status.getServiceStatus() == ServiceStatusData.NETWORK_OFF) {
            if (status.getRegStatus() == ServiceStatusData.UNREGISTERED) {
                    AppBanner.setNetworkBanner(getApplicationContext(), mNetStatusLayout, R.id.netstatus_text, R.string.network_status_no_network, R.color.no_network, 0, true);
                    mNeedUpdateNetStatus = true;
            } else if (mNeedUpdateNetStatus) {
                // Show the connected banner, then hide it after a timeout
                AppBanner.setNetworkBanner(getApplicationContext(), mNetStatusLayout, R.id.netstatus_text, R.string.network_status_connected, R.color.network_connected, 5000, false);
                mNeedUpdateNetStatus = false;
            }
        } else {
            if (status.getRegStatus() == ServiceStatusData.UNREGISTERED) {
                    // Network on but unregistered shows the connecting banner and sets the flag.
                    AppBanner.setNetworkBanner(getApplicationContext(), mNetStatusLayout, R.id.netstatus_text, R.string.network_status_connecting, R.color.network_connecting, 0, false);
                    mNeedUpdateNetStatus = true;
            } else if (mNeedUpdateNetStatus) {
                    AppBanner.setNetworkBanner(getApplicationContext(), mNetStatusLayout, R.id.netstatus_text, R.string.network_status_connected, R.color.network_connected, 5000, false);
                mNeedUpdateNetStatus = false;
            }
        }
    }

    private void updateInCallStatus(InCallStatusData infoData) {
        // Shows or hides the in-call bar from the isInCall flag.
        AppBanner.setInCallBanner(getApplicationContext(), mInCallStatusLayout, R.id.soundwave_view, infoData.isInCall);
    }

    private void onTouchReturnToCall() {
        try {
            // The call screen opens only while a call is in progress; connector errors are
            // ignored.
            if (UiIcaServiceConnector.getInstance().isCallInProgress()) {
                LaunchUtils.launchInCallActivity(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void update(final Observable arg0, final Object data) {
        // Pushes may arrive off the main thread, so each view update is posted with runOnUiThread;
        // null data and other types are ignored.
        if (data != null) {
            if (data instanceof ServiceStatusData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ServiceStatusData temp = (ServiceStatusData) data;
                        updateServiceStatus(temp);
                    }
                });
            } else if (data instanceof InCallStatusData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InCallStatusData temp = (InCallStatusData) data;
                        updateInCallStatus(temp);
                    }
                });
            }
        }
    }
}
