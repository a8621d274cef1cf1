/*
 * Supplies the pages of a user profile pager: contact, then a portfolio page only when the user's
 * portfolio is non-empty, then about. setTitles builds the matching tab title list at
 * construction, and getItem maps positions in the same order.
 */
package com.pellefen.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pellefen.R;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.fragments.ProfileAboutFragment;
import com.pellefen.ui.fragments.ProfileContactFragment;
import com.pellefen.ui.fragments.ProfilePortfolioFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class UserProfilePagerAdapter extends ProfilePopupAdapter.ProfilePagerAdapter {
    private final User      user;

    public  UserProfilePagerAdapter(FragmentManager fm, User user) {
        super(fm);

        this.user = user;
        setTitles();
    }

    @Override
    protected void setTitles() {
        if(user != null) {
            if(user.portfolio.size() > 0)
                titles = new ArrayList<>(Arrays.asList(R.string.contact, R.string.portfolio, R.string.about));
            else
                titles = new ArrayList<>(Arrays.asList(R.string.contact, R.string.about));
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case 0:
                return ProfileContactFragment.newInstance(user);
            case 1:
                // With no portfolio, case 1 falls through to case 2, so position 1 returns the
                // about page, matching the two-entry title list.
                if(user.portfolio.size() > 0)
                    return ProfilePortfolioFragment.newInstance(user);
            case 2:
                return ProfileAboutFragment.newInstance(user);
        }

        // Positions outside 0 to 2 get an empty fragment.
        return new Fragment();
    }

}
