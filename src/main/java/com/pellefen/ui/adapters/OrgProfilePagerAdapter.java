/*
 * Builds the three tabs of an organization's profile pager. The base adapter calls setTitles to
 * fix the tab labels and count, and getItem builds the fragment for each position from the
 * organization held here.
 */
package com.pellefen.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pellefen.R;
import com.pellefen.network.model.org.Organization;
import com.pellefen.ui.fragments.MembersListFragment;
import com.pellefen.ui.fragments.OrgAboutFragment;
import com.pellefen.ui.fragments.OrgContactFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class OrgProfilePagerAdapter extends ProfilePopupAdapter.ProfilePagerAdapter {


    final private Organization organization;

    public OrgProfilePagerAdapter( FragmentManager fm, Organization organization) {
        // The base constructor calls setTitles before the organization field below is assigned, so
        // setTitles must not read it.
        super(fm);
        this.organization=organization;
    }

    @Override
    protected void setTitles() {
        // The label order must match the getItem cases: 0 contact, 1 members, 2 about.
        titles= new ArrayList<>(Arrays.asList(R.string.contact,R.string.members,R.string.about));
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;
        switch (position){
            case 0:
                result= OrgContactFragment.newInstance(organization);
                break;
            case 1:
                result= MembersListFragment.newInstance(organization.members);
                break;
            case 2:
                result= OrgAboutFragment.newInstance(organization);
                break;
            default:
                // Positions past the three tabs get an empty placeholder fragment instead of an
                // exception.
                result= new Fragment();
                break;
        }
        return result;
    }
}
