/*
 * Shows an organization's description in a collapsible card, using the Organization passed through
 * newInstance. onCreateView binds the views and calls setViewData, which hides the card when there
 * is no description. Otherwise it fills the text and waits for the first layout pass to decide
 * whether the view-more toggle is needed. toggleBiography, wired to expand_collapse, expands or
 * collapses the text and updates the toggle label.
 */
package com.pellefen.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellefen.R;
import com.pellefen.network.model.org.Organization;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.ui.views.ExpandableTextView;
import com.pellefen.ui.views.UntitledFragment;
import com.pellefen.util.Constants;

public class OrgAboutFragment extends UntitledFragment {

    private Organization organization;

    @BindView(R.id.org_about_scrollview) NestedScrollView layout;
    @BindView(R.id.org_about_biography) CardView biographyView;
    @BindView(R.id.bio_expandable) LinearLayout bioExpandable;
    @BindView(R.id.org_bio_text) ExpandableTextView bioText;
    @BindView(R.id.expand_collapse) CustomFontTextView bioViewMore;

    public static OrgAboutFragment newInstance(Organization organization) {

        Bundle args = new Bundle();
        args.putSerializable(Constants.ORGANIZATION, organization);

        OrgAboutFragment fragment = new OrgAboutFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        layout = (NestedScrollView) inflater.inflate(R.layout.fragment_org_about, container, false);
        ButterKnife.bind(this, layout);

        // Precondition: the fragment was created through newInstance, so this Organization is
        // present.
        organization = (Organization) getArguments().getSerializable(Constants.ORGANIZATION);

        setViewData();

        return layout;
    }

    private void setViewData() {

        // TextUtils.isEmpty is true for null as well as an empty string, so a missing description
        // also hides the card.
        if (!TextUtils.isEmpty(organization.description)) {
            bioViewMore.setText(R.string.view_more);
            bioExpandable.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Show "view more" only when the last line of the text is ellipsized
                            int ellipsisCount = bioText.getLayout().getLineCount() > 0?
                                    bioText.getLayout().getEllipsisCount(bioText.getLayout().getLineCount() - 1) : 0;
                            bioViewMore.setVisibility(ellipsisCount == 0? View.GONE : View.VISIBLE);
                            // The listener removes itself after the first pass, so the check runs
                            // once. removeOnGlobalLayoutListener exists from Jelly Bean on, and
                            // older versions use removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                bioExpandable.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            else bioExpandable.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });

            bioText.setText(organization.description);
            biographyView.setVisibility(View.VISIBLE);
        } else biographyView.setVisibility(View.GONE);
    }

    @OnClick(R.id.expand_collapse)
    public void toggleBiography() {
        bioText.toggle();
        // The label is chosen from isExpanded as it stands after toggle has run.
        bioViewMore.setText(bioText.isExpanded()? R.string.view_more : R.string.view_less);
    }
}
