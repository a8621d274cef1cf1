/*
 * Pager adapter that reports three pages titled by fixed strings for positions 0 to 2, with a
 * fallback title for any other position.
 */
package com.pellefen.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.Log;

public class HomeViewPagerAdapter extends FragmentPagerAdapter {
    public HomeViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // Each of positions 0 to 2 writes a debug line under the LOG tag before its title is
        // picked; positions 1 and 2 log the same message.
        switch (position) {
            case 0:
                Log.d("LOG", "page title 1");
                title = "000";
                break;
            case 1:
                Log.d("LOG", "page title 2");
                title = "111";
                break;
            case 2:
                Log.d("LOG", "page title 2");
                title = "222";
                break;
            default:
                title = "WAT";
        }

        return title;
    }
}
