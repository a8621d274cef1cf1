/*
 * Pages through a user's portfolio images and creates one ImageFragment for each entry from that
 * image and the user. A null image list gives zero pages, so getItem is never asked for a
 * position.
 */
package com.pellefen.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pellefen.network.model.user.Portfolio;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.fragments.ImageFragment;

import java.util.List;

public class ImageGalleryAdapter extends FragmentPagerAdapter {

    private List<Portfolio> images;
    private User user;

    public ImageGalleryAdapter(List<Portfolio> images, User user, FragmentManager fm) {
        super(fm);
        this.images = images;
        this.user = user;
    }


    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(images.get(position), user);
    }
}
