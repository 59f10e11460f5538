/*
 * Parses a country array from a raw JSON resource with the shared Gson instance, builds the list
 * view in code rather than from a layout, and passes the tapped country to the
 * PhoneNumberLoginFragment that the fragment manager holds under that class's simple name. That
 * fragment must already be added with exactly that tag, or the click handler fails on a null
 * lookup.
 */
package com.drateno.chat.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.digit.ping.R;
import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.CountryItem;

import java.io.InputStreamReader;

/**
 * Lists the countries of res/raw/countries.json; a tap hands the country to the phone-number login.
 */
public class CountryPickerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The JSON is read again each time the view is created; the array is final so the click
        // listener can index it, and positions match because the adapter wraps this same array in
        // the same order.
        final CountryItem[] countries = ApiClient.GSON.fromJson(
                new InputStreamReader(getResources().openRawResource(R.raw.countries)), CountryItem[].class);
        ListView listView = new ListView(getActivity());
        // A fixed id lets the framework save and restore the list's own state, such as its scroll
        // position.
        listView.setId(R.id.countryPickerLV);
        // The list fills its host over the form until a country is picked.
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setBackgroundColor(Color.WHITE);
        // ArrayAdapter writes each item's toString() into the title TextView of the row layout, so
        // the shown text is whatever CountryItem.toString() returns.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.row_country_picker_item,
                R.id.rowCountryPickerCountryTitleTV, countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((PhoneNumberLoginFragment) getFragmentManager().findFragmentByTag(
                        PhoneNumberLoginFragment.class.getSimpleName())).onCountrySelected(countries[position]);
            }
        });
        return listView;
    }
}
