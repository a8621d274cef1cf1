/*
 * Backs a searchable organization picker that keeps at most one selection. Clicks toggle the
 * selection, mirror it in selectedId and the base class's selected collection, then notify the
 * optional listener. The default constructor loads every organization from the local database.
 */
package com.pellefen.ui.adapters;

import android.content.Context;
import android.view.View;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.org.Organization;

import java.util.List;

public class OrganizationsListAdapter extends SearchableListAdapter<Organization> {

    private String selectedId;

    public OrganizationsListAdapter(Context context) {
        this(context, BlinkApplication.getDB().getOrganizations());
    }
    public OrganizationsListAdapter(Context context, List<Organization> list) {
        super(context, list);
        title=context.getString(R.string.organization);
    }

    @Override
    protected String getItemTitle(Organization item) {
        return item.name;
    }

    @Override
    protected String getItemId(Organization item) {
        return item.id;
    }

    @Override
    public void onItemClick(View v,String id) {
        // Clicking the selected id clears the selection. Clicking any other id replaces the
        // selection, so the base collection holds one id. For example, clicking "a" then "b"
        // leaves only "b". Only the replacing branch redraws the rows.
        if (selected.contains(id)) {
            selected.remove(id);
            this.selectedId=null;
        } else {
            selected.clear();
            selected.add(id);
            this.selectedId=id;
            notifyDataSetChanged();
        }
        if (listener!=null)
            listener.changed();
    }

    @Override
    public boolean isSelected(String id) {
        // Only selectedId is consulted, and the match ignores case, so "ABC" matches "abc".
        if (selectedId==null)
            return false;
        return selectedId.equalsIgnoreCase(id);
    }

    public String getSelectedId() {
        return selectedId;
    }

    /**
     * Adds to the base collection without clearing it. A null argument only clears selectedId.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        if (selectedId!=null)
            selected.add(selectedId);
        if (listener!=null)
            listener.changed();
    }
}
