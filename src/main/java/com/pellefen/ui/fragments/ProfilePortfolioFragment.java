/*
 * Lists a user's portfolio entries in a vertical container and opens each one when tapped.
 * onCreateView reads the User from the arguments and sorts its portfolio entries into images,
 * videos, documents and websites. It then adds one PortfolioItem view per entry, in that group
 * order, each sending its clicks back to this fragment. A tapped image opens ImageGalleryActivity
 * with the whole image list and the image's position; any other item opens through a URL intent.
 */
package com.pellefen.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellefen.R;
import com.pellefen.network.model.user.Portfolio;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.activities.ImageGalleryActivity;
import com.pellefen.ui.views.PortfolioItem;
import com.pellefen.util.Constants;
import com.pellefen.util.IntentFactory;

import java.util.ArrayList;

public class ProfilePortfolioFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.portfolio_container)
    LinearLayout portfolio;

    private NestedScrollView layout;
    private User user;
    /**
     * The order of this list sets gallery positions, because the whole list is sent to the
     * gallery.
     */
    private ArrayList<Portfolio> images = new ArrayList<>();
    private ArrayList<Portfolio> videos = new ArrayList<>();
    private ArrayList<Portfolio> documents = new ArrayList<>();
    private ArrayList<Portfolio> websites = new ArrayList<>();

    public static ProfilePortfolioFragment newInstance(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.USER, user);
        ProfilePortfolioFragment fragment = new ProfilePortfolioFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (NestedScrollView)inflater.inflate(R.layout.fragment_profile_portfolio, container, false);
        ButterKnife.bind(this, layout);
        // Lets the content stretch to the scroll view's height when it is shorter than the screen.
        layout.setFillViewport(true);

        user = (User)getArguments().getSerializable(Constants.USER);

        // Assumes user and user.portfolio are non-null. A view made again for this fragment sorts
        // the items anew.
        images.clear();
        videos.clear();
        documents.clear();
        websites.clear();
        // An entry matching none of the four checks gets no view. One matching several checks goes
        // only into the first group in this order.
        for (Portfolio p: user.portfolio) {
            if(p.isImage()) {
                images.add(p);
            } else if(p.isVideo()) {
                videos.add(p);
            } else if(p.isDocument()) {
                documents.add(p);
            } else if(p.isWebsite()) {
                websites.add(p);
            }
        }
        // Groups are appended in this order, so the portfolio [document, image, video] is shown as
        // image, video, document.
        addImages();
        addVideos();
        addDocuments();
        addWebsites();

        return layout;
    }

    private void addImages() {
        for (Portfolio p : images) {
            addImage(p);
        }
    }

    private void addVideos() {
        for (Portfolio p : videos) {
            addVideo(p);
        }
    }

    private void addDocuments() {
        for (Portfolio p : documents) {
            addDocument(p);
        }
    }

    private void addWebsites() {
        for (Portfolio p : websites) {
            addWebsite(p);
        }
    }

    private void addImage(Portfolio p) {
        addPortfolioItem(p, false);
    }

    private void addVideo(Portfolio p) {
        addPortfolioItem(p, true);
    }

    private void addDocument(Portfolio p) {
        addPortfolioItem(p, true);
    }

    private void addWebsite(Portfolio p) {
        addPortfolioItem(p, true);
    }

    /**
     * Each view is appended to the container, so display order follows call order. Every item
     * reports clicks to this fragment's onClick.
     */
    private void addPortfolioItem(Portfolio p, boolean ignoreCauseHasNoItemUrl) {
        PortfolioItem v = new PortfolioItem(p, user.id, activity);
        v.setListener(this);
        portfolio.addView(v);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onClick(View v) {
        Portfolio p = ((PortfolioItem) v).portfolio;
        // ArrayList.indexOf matches with equals and gives -1 when p is absent; the result is used
        // only in the image branch.
        int index = images.indexOf(p);
        if(p.isImage()) {
            Intent intent = new Intent(activity, ImageGalleryActivity.class);
            intent.putExtra(Constants.PORTFOLIO, images);
            intent.putExtra(Constants.USER, user);
            intent.putExtra(Constants.POSITION, index);
            startActivity(intent);
        } else {
            // Non-image items open the URL that p builds from the user reported by the clicked
            // PortfolioItem.
            activity.startActivity(IntentFactory.getURLIntent(p.getItemUrl(((PortfolioItem) v).getUser())));
        }
    }
}
