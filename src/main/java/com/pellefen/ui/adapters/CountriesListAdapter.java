/*
 * Lists countries in a searchable list titled with the countries string, showing each country's
 * name and using its id as the item key. The one-argument constructor loads the countries from the
 * application database.
 */
package com.pellefen.ui.adapters;

import android.content.Context;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.Country;

import java.util.List;

public class CountriesListAdapter extends SearchableListAdapter<Country> {

    public CountriesListAdapter(Context context) {
        this(context, BlinkApplication.getDB().getCountries());
    }

    public CountriesListAdapter(Context context, List<Country> countries) {
        super(context, countries);
        title = context.getString(R.string.countries);
    }

    @Override
    protected String getItemTitle(Country object) {
        return object.name;
    }

    @Override
    protected String getItemId(Country object) {
        return object.id;
    }
}
