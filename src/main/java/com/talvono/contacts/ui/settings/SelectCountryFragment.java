/*
 * Lets the user pick a country from every region PhoneNumberUtil supports, with a search box that
 * narrows the list while typing. onCreateView builds the list, gives it to a
 * CountryRecyclerAdapter set to the mode from the arguments, and sends each text change to the
 * adapter's filter. The adapter stores the choice in preferences and then calls onCountrySelected,
 * which leaves the screen. onDestroyView detaches this fragment from the adapter, so no selection
 * reaches a fragment without a view.
 */
package com.talvono.contacts.ui.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.shared.recyclerview.D2RecyclerView;
import com.talvono.logutil.D2Log;
import com.talvono.shared.model.CountryInfo;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class SelectCountryFragment extends Fragment implements CountryRecyclerAdapter.CountryRecyclerAdapterListener {
    private String TAG = "SelectServerFragment";

    private ArrayList<String> mCountryCodeList;
    private ArrayList<String> mRegionList;
    private ArrayList<String> mCountryList;
    private ArrayList<CountryInfo> mCountryInfoList;
    private D2RecyclerView mRecyclerView;
    private EditText mSearchText;
    /**
     * Passed to the adapter's setMode: 0 stores the main region only, and 1 also handles the
     * call-forward region.
     */
    private int mSelectorMode = 0;

    private CountryRecyclerAdapter mAdapter;

    public SelectCountryFragment() {
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.select_country_layout, container, false);

        Bundle args = getArguments();
        if(args != null) {
            // Defaults to 0 when the key is absent. It is read on every view creation, so each new
            // adapter gets it.
            mSelectorMode = args.getInt("country_selector_mode", 0);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (D2RecyclerView) rootView.findViewById(R.id.countries_recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        // Must run before the adapter is built, because the adapter keeps this list object.
        prepareCountryList();

        mAdapter = new CountryRecyclerAdapter(getContext(), mCountryInfoList);
        // In mode 1 this clears the stored call-forward region each time the view is created.
        mAdapter.setMode(mSelectorMode);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setupCallback(this);

        mSearchText = (EditText) rootView.findViewById(R.id.search_country);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the whole current text, not just the edited part, to a fresh
                // Filter from the adapter.
                mAdapter.getFilter().filter(s);
            }
        });

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.listview_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(mAdapter != null) {
            // After this, a click in the adapter still writes preferences but no longer calls back
            // here.
            mAdapter.removeCallback();
        }
    }

    private void prepareCountryList() {
        mCountryInfoList = new ArrayList<>();
        Set<String> set = PhoneNumberUtil.getInstance().getSupportedRegions();
        // Sorting the region codes orders the list by code, not by display name. For example, "DE"
        // (Germany) comes before "ES" (Spain).
        Set<String> treeSet = new TreeSet<String>(set); // sorted alphabetically
        String[] countries = treeSet.toArray(new String[treeSet.size()]);
        for(int i = 0; i < countries.length; i++) {
            // A Locale with an empty language and only the region yields that country's name in
            // the default locale.
            Locale locale = new Locale("", countries[i]);
            // The code is "+" followed by the calling code, so region "DE" becomes "+49".
            CountryInfo countryInfo = new CountryInfo(locale.getDisplayCountry(), "+" + String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countries[i])), countries[i]);
            mCountryInfoList.add(countryInfo);
        }
    }

    @Override
    public void onCountrySelected(String countryName, String countryCode, String countryRegion) {
        D2Log.d(TAG, "onCountrySelected:" + countryName);
        // The adapter has already saved the selection before calling this method, so going back
        // only closes the picker.
        getActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
