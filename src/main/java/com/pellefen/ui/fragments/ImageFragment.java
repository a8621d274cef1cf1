/*
 * Shows one portfolio picture for a user, loaded with Picasso, with a progress bar until the load
 * ends. newInstance stores the portfolio and user in the arguments bundle and onCreateView reads
 * them back, so the fragment must be created through newInstance.
 */
package com.pellefen.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.pellefen.R;
import com.pellefen.network.model.user.Portfolio;
import com.pellefen.network.model.user.User;
import com.pellefen.util.Constants;
import com.pellefen.util.UrlHelper;

public class ImageFragment extends Fragment {

    private User user;
    private Portfolio portfolio;

    @BindView(R.id.gallery_image)
    FrameLayout layout;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    public static ImageFragment newInstance(Portfolio portfolio, User user) {
        Bundle args = new Bundle();
        args.putSerializable(Constants.PORTFOLIO, portfolio);
        args.putSerializable(Constants.USER, user);
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both values must be in the arguments, since user.id and portfolio.pic are read below
        // without a check.
        this.portfolio = (Portfolio) getArguments().getSerializable(Constants.PORTFOLIO);
        this.user = (User) getArguments().getSerializable(Constants.USER);

        // The inflated root is stored in layout before binding; bind then reassigns layout from
        // the gallery_image id.
        layout = (FrameLayout) inflater.inflate(R.layout.fragment_image, container, false);
        ButterKnife.bind(this, layout);

        // The URL is built from the user's id and the portfolio's pic value; Picasso loads it
        // asynchronously and calls back on the main thread.
        Picasso.with(getActivity())
                .load(UrlHelper.getImage(user.id, portfolio.pic))
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError() {
                        // The bar is hidden on failure as well as on success, so it never stays
                        // visible once loading ends.
                        progressBar.setVisibility(View.GONE);
                    }
                });
        return layout;
    }


}
