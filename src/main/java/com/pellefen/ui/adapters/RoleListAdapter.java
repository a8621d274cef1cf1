/*
 * Backs a searchable list of skill tags, titled with the skills label. By default it loads the
 * skill-type tags from the local database, and it shows each tag's label with the tag id as its
 * key.
 */
package com.pellefen.ui.adapters;

import android.content.Context;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.user.Tag;

import java.util.List;

public class RoleListAdapter extends SearchableListAdapter<Tag> {

    public RoleListAdapter(Context context) {
        // Only tags of type SKILL are loaded.
        this(context, BlinkApplication.getDB().getTagsByType(Tag.SKILL));
    }

    public RoleListAdapter(Context context, List<Tag> list) {
        super(context, list);
        title = context.getString(R.string.skills);
    }

    @Override
    protected String getItemTitle(Tag item) {
        return item.label;
    }

    @Override
    protected String getItemId(Tag item) {
        return item.id;
    }

}
