/*
 * Lists languages in a searchable list titled with the languages string, showing each language's
 * name and using its id as the item key. The one-argument constructor loads the languages from the
 * application database.
 */
package com.pellefen.ui.adapters;

import android.content.Context;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.Language;

import java.util.List;

public class LanguagesListAdapter extends SearchableListAdapter<Language> {

    public LanguagesListAdapter(Context context) {
        this(context, BlinkApplication.getDB().getLanguages());
    }

    public LanguagesListAdapter(Context context, List<Language> languages) {
        super(context, languages);
        title = context.getString(R.string.languages);
    }

    @Override
    protected String getItemTitle(Language object) {
        return object.name;
    }

    @Override
    protected String getItemId(Language object) {
        return object.id;
    }
}
