package com.talvono.contacts.ui.history;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.shared.recyclerview.BaseCursorRecyclerAdapter;
import com.talvono.shared.utils.DateConvertUtils;

public class HistoryDetailRecyclerAdapter extends BaseCursorRecyclerAdapter<HistoryDetailRecyclerAdapter.ViewHolder> {

	private int mCallTypeColumnIndex;
    private int mCallDurationColumnIndex;
    private int mCallDateColumnIndex;

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mIconView;
        TextView mDurationTextView;
        TextView mDateTimeView;

        // End layout of the item
        View mEndView;
        // Delete checkbox
        AppCompatCheckBox mDeleteCheckBox;

        public ViewHolder(View view) {
            super(view);
            mIconView = (ImageView) view.findViewById(R.id.history_detail_call_type);
            mDurationTextView = (TextView) view.findViewById(R.id.history_detail_duration_text);
            mEndView = view.findViewById(R.id.history_detail_end_layout);
            mDateTimeView = (TextView) view.findViewById(R.id.history_detail_datetime);
            mDeleteCheckBox = (AppCompatCheckBox) view.findViewById(R.id.history_detail_checkbox);

        }
    }

    public interface DetailRecyclerAdapterListener {
        void onDeleteCheckedChanged(int position);
    }

    public HistoryDetailRecyclerAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // get column indexes when a new cursor is swapped in
        if (cursor != null) {
            // The column indexes are cached once for each cursor, so onBindViewHolder avoids name
            // lookups; a cursor missing any of these columns fails here rather than at bind time.
            mCallTypeColumnIndex = cursor.getColumnIndexOrThrow("call_type");
            mCallDurationColumnIndex = cursor.getColumnIndexOrThrow("duration");
            mCallDateColumnIndex = cursor.getColumnIndexOrThrow("date");
        }
        // A null cursor leaves the old indexes in place, which does no harm because nothing binds
        // without a cursor.
        return super.swapCursor(cursor);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewholder, Cursor cursor, int position) {
        // Row ids are the keys of the checked and unchecked sets, so a selection stays with its
        // row when pages reload and positions shift.
        long rowId = getItemId(position);

        // set icons, infos on views and some other attributes based on given id and cursor
        int callType = cursor.getInt(mCallTypeColumnIndex);
        // Call types that match no case keep whatever icon the recycled holder showed last.
        switch (callType) {
            case 1:
                viewholder.mIconView
                        .setImageResource(R.drawable.ic_24dp_made_call);
                break;
            case 3:
                viewholder.mIconView
                        .setImageResource(R.drawable.ic_24dp_received);
                break;
            case 4:
                viewholder.mIconView
                        .setImageResource(R.drawable.ic_24dp_missed);
                break;
            case 5:
                viewholder.mIconView
                        .setImageResource(R.drawable.ic_24dp_reject);
                break;
            case 6:
                viewholder.mIconView
                        .setImageResource(R.drawable.ic_24dp_block);
                break;
            case 2:
                viewholder.mIconView
                        .setImageResource(R.drawable.ic_24dp_noanswer);
                break;
            default:
                break;
        }

        // set duration text
        long durationInSecond = cursor.getLong(mCallDurationColumnIndex);
        String durationText = mContext.getString(R.string.call_history_duration_text, DateConvertUtils.formatDuration(durationInSecond));
        viewholder.mDurationTextView.setText(durationText);

        // set time text
        long callTime = cursor.getLong(mCallDateColumnIndex);
        String callTimeText = DateConvertUtils.formatDate(mContext, callTime);
        viewholder.mDateTimeView.setText(callTimeText);

        // sync the bind views for delete checkbox
        int endPadding = mContext.getResources().getDimensionPixelSize(R.dimen.call_history_end_padding);
        // In delete mode the end padding moves from the end view to the checkbox, so the checkbox
        // sits where the padding was; both branches reset the padding because holders are reused.
        if (mIsDeleteMode) {
            // Take off the end padding of the end view
            viewholder.mEndView.setPadding(viewholder.mEndView.getPaddingLeft(),
                    viewholder.mEndView.getPaddingTop(),
                    0,
                    viewholder.mEndView.getPaddingBottom());
            viewholder.mDeleteCheckBox.setPadding(viewholder.mDeleteCheckBox.getPaddingLeft(),
                    viewholder.mDeleteCheckBox.getPaddingTop(),
                    endPadding,
                    viewholder.mDeleteCheckBox.getPaddingBottom());
            viewholder.mDeleteCheckBox.setVisibility(View.VISIBLE);
            // Checked state is worked out again on every bind from the sets, since recycled
            // checkboxes keep their old state.
            if (mUserClickDeleteAll) {
                // if delete all, all the items are supposed to be checked except the unchecked ones
                if (!mUncheckedItemSet.contains(rowId)) {
                    // not in the set? -> checked
                    viewholder.mDeleteCheckBox.setChecked(true);
                } else {
                    // in the set? -> unchecked
                    viewholder.mDeleteCheckBox.setChecked(false);
                }
            } else {
                // From old checked list get this item and tell if it's checked
                if (mCheckedItemSet.contains(rowId)) {
                    viewholder.mDeleteCheckBox.setChecked(true);
                } else {
                    viewholder.mDeleteCheckBox.setChecked(false);
                }
            }
        } else {
            // Only the end view is restored; the checkbox padding set in delete mode stays but
            // does not matter while the box is gone.
            viewholder.mEndView.setPadding(viewholder.mEndView.getPaddingLeft(),
                    viewholder.mEndView.getPaddingTop(),
                    endPadding,
                    viewholder.mEndView.getPaddingBottom());
            viewholder.mDeleteCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_detail_list_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(v);
        setUpClickableViews(v, viewHolder);
        return viewHolder;
    }

    private DetailRecyclerAdapterListener mListener;

    public void setListener(DetailRecyclerAdapterListener listener) {
        mListener = listener;
    }

    // Set onClickListeners to the views in the item
    private void setUpClickableViews(View listItemView, final ViewHolder viewHolder) {
        // delete checkbox in delete menu mode, notifies the listener when the checked state changes
        viewHolder.mDeleteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((AppCompatCheckBox) v).isChecked();
                // The id comes from the holder's current item, so it matches the rowId the bind
                // code checks in the sets.
                long contactId = viewHolder.getItemId();
                // Each click touches only one set, chosen by the same flag the bind code reads, so
                // display and selection stay in step.
                if (mUserClickDeleteAll) {
                    // when deleting all, the unchecked set holds the items NOT to be deleted
                    if (checked) {
                        // a checked item is going to be deleted, so remove it from the unchecked set
                        mUncheckedItemSet.remove(contactId);
                    } else {
                        // add to the set of items not to be deleted
                        mUncheckedItemSet.add(contactId);
                    }
                } else {
                    // not delete all, add checked item to the set to be deleted
                    if (checked) {
                        mCheckedItemSet.add(contactId);
                    } else {
                        mCheckedItemSet.remove(contactId);
                    }
                }
                if (mListener != null) {
                    // The position can be NO_POSITION while the layout is changing; the fragment's
                    // handler does not use it.
                    mListener.onDeleteCheckedChanged(viewHolder.getAdapterPosition());
                }
            }
        });
    }
}
