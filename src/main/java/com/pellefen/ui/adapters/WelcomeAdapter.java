/*
 * Pages of a welcome walkthrough. Each position builds a WelcomeView from the image, title and
 * description at the same index of three parallel static arrays, and adds it to the container.
 */
package com.pellefen.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pellefen.R;
import com.pellefen.ui.views.WelcomeView;

public class WelcomeAdapter extends PagerAdapter {
    private                 Context         context;
    /**
     * getCount uses this array's length, so titles and subtitles need at least as many entries for
     * instantiateItem to index them.
     */
    public  static          int[]           imgs = {R.drawable.walk1, R.drawable.walk2, R.drawable.walk3, R.drawable.walk4, R.drawable.walk5};
    public  static          int[]           titles = {R.string.walk_title_1, R.string.walk_title_2, R.string.walk_title_3, R.string.walk_title_4, R.string.walk_title_5};
    public  static          int[]           subtitles = {R.string.walk_desc_1, R.string.walk_desc_2, R.string.walk_desc_3, R.string.walk_desc_4, R.string.walk_desc_5};

    public WelcomeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return imgs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity comparison
        // matches a page to its view.
        return o == view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WelcomeView welcomeView = new WelcomeView(context.getResources().getDrawable(imgs[position]), titles[position], subtitles[position], context);
        container.addView(welcomeView);
        return welcomeView;
    }
}
