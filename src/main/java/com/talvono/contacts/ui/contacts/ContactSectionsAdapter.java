/*
 * Shows contacts as collapsible sections for branches, groups and users. Each section is one row
 * holding a nested RecyclerView driven by its own ContactsAdapter. The section rows come from
 * sectionList, which is built from the account's branch permissions or replaced by setMode.
 * Cursors, the keyword and the search mode are pushed into the three child adapters. swapCursor
 * then rebinds every section so the headers show fresh counts. By default, a tap on a contact
 * opens its profile and a long press launches the dialer.
 */
package com.talvono.contacts.ui.contacts;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactSection;
import com.talvono.contacts.util.AdapterUtils;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;

import java.util.ArrayList;

public class ContactSectionsAdapter extends RecyclerView.Adapter<ContactSectionsAdapter.ContactSectionViewHolder>{
    private Context mContext;
    /**
     * Holds the section rows in display order; an outer adapter position is an index into this
     * list.
     */
    private ArrayList<ContactSection> sectionList;
    private ContactsAdapter mBranchesAdapter;
    private ContactsAdapter mGroupsAdapter;
    private ContactsAdapter mUsersAdapter;
    private String TAG = "ContactSectionsAdapter";
    private int mMode = Mode.ROOT;
    private int mSearchMode = 0;
    /**
     * Records the decision used by the last buildSectionList call; shouldRefreshSections compares
     * it with a fresh check.
     */
    public boolean mHideBranchSection = false;
    private String mKeyWord;
    private ContactsAdapter.OnItemClickListener onItemClickListener;
    EvoxAccount mAccount;

    public ContactSectionsAdapter(Context context) {
        mContext = context;
        // May be null; shouldHideBranchSection treats a null account as "keep the branch section".
        mAccount = EvoxAccountDbHelper.getEvoxAccount(context, "");

        buildSectionList();

        onItemClickListener = new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Cursor data) {
                AdapterUtils.launchContactProfile(mContext, ViewContactActivity.class, data);
            }

            @Override
            public void onItemLongClicked(Cursor data) {
                AdapterUtils.launchDialer(mContext, data, false);
            }
        };


        mBranchesAdapter = new ContactsAdapter(mContext);
        mBranchesAdapter.setOnItemClickListener(onItemClickListener);

        mGroupsAdapter = new ContactsAdapter(mContext);
        mGroupsAdapter.setOnItemClickListener(onItemClickListener);

        mUsersAdapter = new ContactsAdapter(mContext);
        mUsersAdapter.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Hides branches only when the account has a branch id and the permission list from settings
     * holds exactly one branch. No account, an empty branch id, a null list, or zero or several
     * branches all keep the section; for example, a list of 3 ids gives false.
     */
    private boolean shouldHideBranchSection() {
        if (mAccount == null || TextUtils.isEmpty(mAccount.branchId)) {
            return false;
        }

        ArrayList<String> accessibleBranchIdList = EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(mContext, mAccount);
        return accessibleBranchIdList != null && accessibleBranchIdList.size() == 1; // hide the branch section if only one branch is accessible
    }

    /**
     * True when the branch permissions have changed since the last buildSectionList. It neither
     * rebuilds the list nor notifies the view; the caller must do both.
     */
    public boolean shouldRefreshSections() {
        return (mHideBranchSection != shouldHideBranchSection());
    }

    /**
     * Puts branches first when shown, then groups and users, giving 3 or 2 rows. This only
     * replaces the list, so the caller must call notifyDataSetChanged afterwards.
     */
    public void buildSectionList() {
        mHideBranchSection = shouldHideBranchSection();

        sectionList = new ArrayList<>();
        if (!mHideBranchSection) {
            sectionList.add(new ContactSection(ContactSection.SectionType.BRANCHES));
        }
        sectionList.add(new ContactSection(ContactSection.SectionType.GROUPS));
        sectionList.add(new ContactSection(ContactSection.SectionType.USERS));
    }

    /**
     * mKeyWord is only stored here; the filtering itself happens in each child adapter.
     */
    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;

        // update adapters with the new keyword
        if (mBranchesAdapter != null) {
            mBranchesAdapter.setKeyWord(keyWord);
        }
        if (mGroupsAdapter != null) {
            mGroupsAdapter.setKeyWord(keyWord);
        }
        if (mUsersAdapter != null) {
            mUsersAdapter.setKeyWord(keyWord);
        }
    }

    public void setSearchMode(int mode) {
        mSearchMode = mode;

        if (mBranchesAdapter != null) {
            mBranchesAdapter.setSearchMode(mode);
        }
        if (mGroupsAdapter != null) {
            mGroupsAdapter.setSearchMode(mode);
        }
        if (mUsersAdapter != null) {
            mUsersAdapter.setSearchMode(mode);
        }
    }

    @NonNull
    @Override
    public ContactSectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_section_item, parent, false);

        ContactSectionViewHolder contactSectionViewHolder = new ContactSectionViewHolder(itemView);

        setupClickableViewHolder(itemView, contactSectionViewHolder);

        return contactSectionViewHolder;
    }

    /**
     * The click toggles the nested list: a visible list becomes GONE with an up chevron, and a
     * hidden list becomes VISIBLE with a down chevron. This state lives in the view and is not
     * reset on bind, so a recycled row keeps its previous expansion.
     */
    private void setupClickableViewHolder(View itemView, ContactSectionViewHolder viewHolder) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder != null) {
                    if (viewHolder.itemRecyclerView.getVisibility() == View.VISIBLE) {
                        viewHolder.expand_btn.setImageResource(R.drawable.ic_24dp_chevron_up);
                        viewHolder.itemRecyclerView.setVisibility(View.GONE);
                    } else {
                        viewHolder.expand_btn.setImageResource(R.drawable.ic_24dp_chevron_down);
                        viewHolder.itemRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ContactSectionViewHolder holder, int position) {
        // A new layout manager is created on every bind because a LayoutManager can be attached to
        // only one RecyclerView at a time.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        ContactSection section = sectionList.get(position);
        if(section != null) {
            switch (section.type){
                case BRANCHES:
                    // The header count is the child adapter's current item count. It changes on
                    // screen only when the row rebinds, which swapCursor triggers.
                    holder.name.setText(mContext.getString(R.string.contact_section_branch, mBranchesAdapter.getItemCount()));
                    // Nested scrolling is turned off so that the inner list moves with the outer
                    // list instead of scrolling on its own.
                    holder.itemRecyclerView.setNestedScrollingEnabled(false);
                    holder.itemRecyclerView.setLayoutManager(mLayoutManager);
                    holder.itemRecyclerView.setAdapter(mBranchesAdapter);
                    break;
                case GROUPS:
                    holder.name.setText(mContext.getString(R.string.contact_section_group, mGroupsAdapter.getItemCount()));
                    holder.itemRecyclerView.setNestedScrollingEnabled(false);
                    holder.itemRecyclerView.setLayoutManager(mLayoutManager);
                    holder.itemRecyclerView.setAdapter(mGroupsAdapter);
                    break;
                case USERS:
                    holder.name.setText(mContext.getString(R.string.contact_section_user, mUsersAdapter.getItemCount()));
                    holder.itemRecyclerView.setNestedScrollingEnabled(false);
                    holder.itemRecyclerView.setLayoutManager(mLayoutManager);
                    holder.itemRecyclerView.setAdapter(mUsersAdapter);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (sectionList != null) {
            return sectionList.size();
        }

        return 0;
    }

    /**
     * Notifying the outer adapter rebinds every header so the counts update. A type matching none
     * of the three branches changes no cursor but still rebinds all rows.
     */
    public void swapCursor(ContactSection.SectionType type, Cursor newCursor) {
        if (type == ContactSection.SectionType.BRANCHES) {
            mBranchesAdapter.swapCursor(newCursor);
        } else if (type == ContactSection.SectionType.GROUPS) {
            mGroupsAdapter.swapCursor(newCursor);
        } else if (type == ContactSection.SectionType.USERS) {
            mUsersAdapter.swapCursor(newCursor);
        }

        notifyDataSetChanged();
    }

    class ContactSectionViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView expand_btn;
        private RecyclerView itemRecyclerView;

        public ContactSectionViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            expand_btn = itemView.findViewById(R.id.expand_contact);
            // Starts with the down chevron, which the click toggle uses for the expanded state.
            expand_btn.setImageResource(R.drawable.ic_24dp_chevron_down);
            itemRecyclerView = itemView.findViewById(R.id.item_recycler_view);
        }
    }

    /**
     * Replaces the default profile and dialer listener on all three child adapters.
     */
    public void setOnItemClickListener(ContactsAdapter.OnItemClickListener listener) {
        mBranchesAdapter.setOnItemClickListener(listener);
        mGroupsAdapter.setOnItemClickListener(listener);
        mUsersAdapter.setOnItemClickListener(listener);
    }

    /**
     * Only IN_BRANCH_PAGE rebuilds the list, leaving groups and users without branches. Setting
     * ROOT keeps the current list, and a later buildSectionList can add branches back. No notify
     * is issued here.
     */
    public void setMode(int mode) {
        mMode = mode;
        if (mMode == Mode.IN_BRANCH_PAGE) {
            sectionList = new ArrayList<>();
            sectionList.add(new ContactSection(ContactSection.SectionType.GROUPS));
            sectionList.add(new ContactSection(ContactSection.SectionType.USERS));
        }
    }

    protected interface Mode {
        int ROOT = 0;
        int IN_BRANCH_PAGE = 1; // not showing branches in current branch page
    }
}
