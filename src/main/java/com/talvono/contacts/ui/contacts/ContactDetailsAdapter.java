/*
 * Shows a contact's detail entries in a RecyclerView and reports taps on them. setData replaces
 * the adapter's own list and refreshes the view. Each bound row stores its position as its view
 * tag. The adapter is itself the click listener of every row: it reads that tag back, looks up the
 * tapped ContactDetail and passes it to the optional OnItemClickListener.
 */
package com.talvono.contacts.ui.contacts;

import android.content.Context;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactDetail;

import java.util.ArrayList;

public class ContactDetailsAdapter extends RecyclerView.Adapter<ContactDetailsAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * The adapter owns this list, and setData copies entries into it. Later changes to the
     * caller's list are not shown until setData is called again.
     */
    private final ArrayList<ContactDetail> mItems = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener = null;
    private Context mContext;

    public ContactDetailsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Passing null clears the list, the same as passing an empty list.
     */
    public void setData(ArrayList<ContactDetail> data) {
        if (data != null) {
            mItems.clear();
            mItems.addAll(data);
        } else {
            mItems.clear();
        }
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_details_list_item, parent,
                false);
        // One listener, this adapter, serves every row and tells the rows apart by the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bindData(mContext, mItems.get(position));
        // The tag is reset on every bind because recycled views move between positions. onClick
        // casts the tag back to Integer.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            int position = (Integer) v.getTag();
            ContactDetail detail = mItems.get(position);
            mOnItemClickListener.onItemClicked(detail);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(ContactDetail detail);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mType;
        public TextView mValue;
        public ImageView mIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mIcon = itemView.findViewById(R.id.contact_detail_icon);
            this.mType = itemView.findViewById(R.id.contact_detail_type);
            this.mValue = itemView.findViewById(R.id.contact_detail_value);
        }

        public void bindData(Context context, ContactDetail detail) {
            // Only the mobile phone type gets the dial icon. Every other type, including other
            // phone types, gets the mail icon.
            if (detail.mType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                mIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_24dp_dial_call));
            } else {
                mIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_24dp_mail));
            }

            mType.setText(detail.mTypeName);
            mValue.setText(detail.mValue);
        }
    }
}
