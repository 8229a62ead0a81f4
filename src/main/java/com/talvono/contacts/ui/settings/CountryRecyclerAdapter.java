/*
 * Shows a list of countries with their names and dialling codes, lets the user narrow it by typed
 * text, and records the one the user taps. The adapter holds the full list it was built with and a
 * filtered view of that list. Binding, item counts and clicks all read the filtered view, which is
 * replaced only in publishResults on the UI thread. A click writes the chosen region to the
 * default shared preferences under keys chosen by the mode given to setMode, then reports the
 * choice to the listener registered through setupCallback.
 */
package com.talvono.contacts.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.logutil.D2Log;
import com.talvono.shared.model.CountryInfo;

import java.util.ArrayList;

public class CountryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private static final String TAG = "CountryRecyclerAdapter";

    /**
     * Caches the two text views of one country_list_item row, so binding does not look them up
     * again.
     */
    class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView mCountryNameView;
        TextView mCountryCodeView;

        public CountryViewHolder(View countryView) {
            super(countryView);

            mCountryNameView = (TextView) countryView.findViewById(R.id.country_name);
            mCountryCodeView = (TextView) countryView.findViewById(R.id.country_code);
        }
    }

    /**
     * Called after the preference writes for a click, with the name, code and region of the tapped
     * entry.
     */
    public interface CountryRecyclerAdapterListener {
        void onCountrySelected(String countryName, String countryCode, String countryRegion);
    }

    private Context mContext;
    private ArrayList<CountryInfo> mCountryInfoList;
    /**
     * Starts as the same list object as mCountryInfoList. An empty filter puts that same object
     * back, and any other filter replaces it with a newly built list.
     */
    private ArrayList<CountryInfo> mFilteredCountryList;
    private CountryRecyclerAdapterListener mListener;
    /**
     * With mode 0 a click writes only phone_selected_country_region. With mode 1 it writes the
     * call-forward key and, unless the region is "EXT", the main key too. Any other value writes
     * nothing but still notifies the listener.
     */
    private int mMode = 0;

    public CountryRecyclerAdapter(Context context, ArrayList<CountryInfo> contryInfoList) {
        mContext = context;
        mCountryInfoList = contryInfoList;
        mFilteredCountryList = mCountryInfoList;
    }

    /**
     * Entering mode 1 resets the stored call-forward region to an empty string, so it stays empty
     * unless a country is tapped in this list.
     */
    public void setMode(int mode) {
        mMode = mode;
        if(mode == 1) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            sharedPref.edit().putString("phone_selected_country_region_for_callforward", "").apply();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_list_item, parent, false);

        final RecyclerView.ViewHolder viewHolder = new CountryViewHolder(v);

        // The listener is attached once, when the holder is created, so it reads the holder's
        // current adapter position at click time rather than the position the row was first bound
        // to.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This position indexes mFilteredCountryList, so it must match the list last
                // passed to notifyDataSetChanged. The filter only swaps that list on the UI thread.
                final int position = viewHolder.getAdapterPosition();
                // NO_POSITION is returned while the row is being removed or before a data change
                // is laid out; returning here avoids calling get(-1).
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                D2Log.d(TAG, "selected country:" + mFilteredCountryList.get(position).name + " region:" + mFilteredCountryList.get(position).region);

                if(mMode == 0) {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    sharedPref.edit().putString("phone_selected_country_region", mFilteredCountryList.get(position).region).apply();
                } else if(mMode == 1) {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    sharedPref.edit().putString("phone_selected_country_region_for_callforward", mFilteredCountryList.get(position).region).apply();

                    // An "EXT" pick is stored only as the call-forward region, and the main region
                    // keeps its previous value.
                    if(!mFilteredCountryList.get(position).region.equals("EXT")) {
                        sharedPref.edit().putString("phone_selected_country_region", mFilteredCountryList.get(position).region).apply();
                    }
                }

                // The listener is null before setupCallback and after removeCallback; the
                // preferences are written in either case.
                if (mListener != null) {
                    mListener.onCountrySelected(mFilteredCountryList.get(position).name, mFilteredCountryList.get(position).code, mFilteredCountryList.get(position).region);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CountryViewHolder countryViewHolder = (CountryViewHolder)holder;
        countryViewHolder.mCountryNameView.setText(mFilteredCountryList.get(position).name);
        countryViewHolder.mCountryCodeView.setText(mFilteredCountryList.get(position).code);
    }

    @Override
    public int getItemCount() {
        return mFilteredCountryList.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, and SelectCountryFragment asks for one on every text
        // change.
        return new Filter() {
            // Runs on the Filter's worker thread. It only reads mCountryInfoList and returns its
            // result, leaving the adapter's fields untouched.
            protected FilterResults performFiltering(CharSequence constraint) {
                String filter = constraint.toString();
                D2Log.d(TAG, "filter:" + filter);
                ArrayList<CountryInfo> resultList;
                // An empty constraint yields the full list object itself, not a copy.
                if (filter.isEmpty()) {
                    resultList = mCountryInfoList;
                } else {
                    ArrayList<CountryInfo> filteredList = new ArrayList<>();
                    for (CountryInfo countryInfo : mCountryInfoList) {
                        // Case-insensitive substring match on either the name or the code. For
                        // example, typing "4" keeps every entry whose code contains a 4, such as
                        // "+44" or "+49".
                        if(countryInfo.name.toLowerCase().contains(filter.toLowerCase()) ||
                                countryInfo.code.toLowerCase().contains(filter.toLowerCase())) {
                            filteredList.add(countryInfo);
                        }
                    }

                    // Only publishResults assigns the field, on the UI thread.
                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The unchecked cast holds because performFiltering only ever stores an
                // ArrayList<CountryInfo> in values.
                mFilteredCountryList = (ArrayList<CountryInfo>)results.values;
                // A full refresh is used because the new list can differ from the old one at any
                // position.
                notifyDataSetChanged();
            }
        };
    }

    public void setupCallback(CountryRecyclerAdapterListener cb) {
        mListener = cb;
    }

    /**
     * Clears the listener, so later clicks only write preferences.
     */
    public void removeCallback() {
        mListener = null;
    }
}
