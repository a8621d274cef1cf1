/*
 * Lists the current user's groups in a searchable list titled with the labels string, using each
 * group's label as both title and ID.
 */
package com.pellefen.ui.adapters;

import android.content.Context;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LabelsListAdapter extends SearchableListAdapter<Group> {

    public LabelsListAdapter(Context context) {
        // The list is empty when there is no current user or the user's groups map is null;
        // otherwise the map's values are copied into a new ArrayList.
        this(context, new ArrayList<Group>(BlinkApplication.getCurrentUser() != null ? BlinkApplication.getCurrentUser().groups != null ? BlinkApplication.getCurrentUser().groups.values() : new HashMap<String, Group>().values() : new HashMap<String, Group>().values()));
    }

    public LabelsListAdapter(Context context, List<Group> labels) {
        super(context, labels);
        title = context.getString(R.string.labels);
    }

    @Override
    protected String getItemTitle(Group object) {
        return object.label;
    }

    @Override
    protected String getItemId(Group object) {
        // The label doubles as the ID, so two groups with the same label share an ID.
        return object.label;
    }
}
