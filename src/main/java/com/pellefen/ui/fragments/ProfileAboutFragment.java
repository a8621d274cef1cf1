/*
 * Shows the about tab of a user's profile: a biography that can be expanded, cards listing
 * experience, education and awards, and a paged carousel of recommendations loaded from the API.
 * newInstance puts the User in the arguments. onCreateView inflates the layout, binds the views
 * with ButterKnife and reads the user back; when the user is present, it starts the
 * recommendations request and fills or hides each card. The Retrofit callback answers later: it
 * filters and sorts the list, builds one indicator dot per page and sets the pager adapter. The
 * dot click listener, the pager and onPageSelected all use oldIndicator to track which dot is
 * blue.
 */
package com.pellefen.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import com.pellefen.R;
import com.pellefen.network.api.APIManager;
import com.pellefen.network.model.Recommendation;
import com.pellefen.network.model.response.RecommendationsResponse;
import com.pellefen.network.model.user.TitleWithRange;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.adapters.RecommendationsAdapter;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.ui.views.ExpandableTextView;
import com.pellefen.ui.views.TitledTextView;
import com.pellefen.util.Constants;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileAboutFragment extends BaseFragment implements View.OnClickListener{

    @BindView(R.id.page_indicator)
    LinearLayout recommendationsPageIndicator;

    @BindView(R.id.recommendations_pager)
    ViewPager recommendationsPager;

    @BindView(R.id.expand_collapse)
    CustomFontTextView bioViewMore;

    @BindView(R.id.expandable_text)
    ExpandableTextView biography;

    @BindView(R.id.bio_expandable)
    LinearLayout bioExpandable;

    @BindView(R.id.about_scrollview)
    NestedScrollView layout;

    @BindView(R.id.about_biography)
    CardView biographyView;

    @BindView(R.id.about_experience)
    CardView experienceView;

    @BindView(R.id.about_education)
    CardView educationView;

    @BindView(R.id.about_awards)
    CardView awardsView;

    @BindView(R.id.about_recommendations)
    CardView recommendationsView;

    /**
     * A single listener shared by every indicator dot; each dot's tag holds its page index.
     */
    private View.OnClickListener pageClick;
    /**
     * The dot currently drawn blue. It is turned grey when another page becomes current.
     */
    private ImageView oldIndicator;

    private User user;
    /**
     * Set only when a successful response has a non-empty body; otherwise it keeps its earlier
     * value, which may be null.
     */
    private List<Recommendation> recommendations;

    /**
     * The user is passed as a Serializable argument so that onCreateView can read it back,
     * including when the fragment is recreated from its arguments.
     */
    public static ProfileAboutFragment newInstance(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.USER, user);
        ProfileAboutFragment fragment = new ProfileAboutFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (NestedScrollView)inflater.inflate(R.layout.fragment_profile_about, container, false);
        ButterKnife.bind(this, layout);

        // With no user, nothing is requested and every card keeps its layout default.
        user = (User)getArguments().getSerializable(Constants.USER);

        if(user != null) {
            // This only starts the request. The cards below are filled now, and the
            // recommendations arrive later on the callback.
            getRecommendations();

            setBiography();

            // Only experience passes true, so only experience dates use the extended form.
            setRangedTitlesOrHide(user.experience, experienceView, true);

            setRangedTitlesOrHide(user.education, educationView, false);

            setRangedTitlesOrHide(user.awards, awardsView, false);
        }
        return layout;
    }

    /**
     * Hides parent when titles is null or empty. Otherwise it adds one TitledTextView per entry,
     * in list order, each built from the entry's date, title and desc.
     */
    private void setRangedTitlesOrHide(List<TitleWithRange> titles, ViewGroup parent, boolean extended) {
        if(titles == null || titles.size() <= 0) {
            hideView(parent);
            return;
        }

        // When the card's first child is a ViewGroup, the rows go into that inner group rather
        // than the card itself. A card whose first child is a plain View, or that has no children,
        // takes the rows directly.
        if(parent.getChildCount() > 0 && parent.getChildAt(0) instanceof ViewGroup)
            parent = (ViewGroup)parent.getChildAt(0);

        for (TitleWithRange title : titles) {
            TitledTextView tv = new TitledTextView(title.getDate(extended), title.title, title.desc, activity);
            parent.addView(tv);
        }
    }

    /**
     * Toggles the biography first, then picks the label from isExpanded, which still tells the
     * state before the toggle: expanding shows "view less".
     */
    @OnClick(R.id.expand_collapse)
    public void toggleBiography() {
        biography.toggle();
        bioViewMore.setText(biography.isExpanded() ? R.string.view_more : R.string.view_less);
    }

    /**
     * Hides the biography card when there is no profile or the biography is empty, so the lines
     * after this can rely on both being present.
     */
    private void setBiography() {
        if(user.profile == null || TextUtils.isEmpty(user.profile.biography)) {
            hideView(biographyView);
            return;
        }

        // This is the label shown before any toggle; toggleBiography changes it afterwards.
        bioViewMore.setText(R.string.view_more);
        ViewTreeObserver vto = bioExpandable.getViewTreeObserver();
        // Runs on the next layout pass, after the text set below has been laid out. It removes
        // itself, so the decision to show the label is made once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int lineCount = biography.getLayout().getLineCount();
                // Only offer "view more" when the last visible line is ellipsized
                boolean stillToBeTruncated = lineCount > 0 && biography.getLayout().getEllipsisCount(lineCount - 1) > 0;

                // For example, if the layout has 4 lines and getEllipsisCount(3) is 20, the label
                // is shown; if that count is 0, the label is removed with GONE and takes no space.
                bioViewMore.setVisibility(stillToBeTruncated ? View.VISIBLE : View.GONE);

                // removeOnGlobalLayoutListener exists from API 16; older releases only offer
                // removeGlobalOnLayoutListener.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    bioExpandable.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bioExpandable.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        biography.setText(user.profile.biography);
    }


    /**
     * enqueue runs the request in the background, and on Android Retrofit delivers the callback on
     * the main thread, which the view changes inside rely on. A failed call, or one that is not
     * successful, only logs a message and leaves the recommendations card as it was.
     */
    private void getRecommendations() {
        // Inside the anonymous Callback, this refers to the callback, so the fragment is captured
        // here to pass to the adapter.
        final ProfileAboutFragment self = this;
        Call<RecommendationsResponse> recommendationsResponseCall = APIManager.getAPI().recommendations(user.id);
        recommendationsResponseCall.enqueue(new Callback<RecommendationsResponse>() {
            @Override
            public void onResponse(Call<RecommendationsResponse> call, Response<RecommendationsResponse> response) {
                // The user may have left the screen before the answer came.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    RecommendationsResponse recommendationsResponse = response.body();
                    if(recommendationsResponse != null && !recommendationsResponse.isEmpty()) {
                        recommendationsView.setVisibility(View.VISIBLE);
                        recommendations = recommendationsResponse.recommendations;

                        // Entries without displayat are removed first, so the comparator below
                        // never compares a null; the survivors are then sorted in ascending
                        // displayat order.
                        Iterator<Recommendation> iterator = recommendations.iterator();
                        while(iterator.hasNext()) {
                            Recommendation r = iterator.next();

                            if(r.displayat == null)
                                iterator.remove();
                        }

                        Collections.sort(recommendations, new Comparator<Recommendation>() {
                            @Override
                            public int compare(Recommendation o1, Recommendation o2) {
                                return o1.displayat.compareTo(o2.displayat);
                            }
                        });
                    }

                    // Dots are made only for two or more pages, and the count is taken after
                    // filtering. For example, three recommendations of which two lack displayat
                    // give one page and no indicator.
                    if(recommendations != null && recommendations.size() > 1) {
                        pageClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag is the dot's loop index, which is also its child
                                // position in the indicator and its page number in the pager.
                                Integer index = (Integer)v.getTag();
                                ImageView imgView = (ImageView)recommendationsPageIndicator.getChildAt(index);
                                // Tapping the dot that is already blue changes nothing. Otherwise
                                // setCurrentItem fires onPageSelected, which then finds
                                // oldIndicator already equal to this dot and does nothing more.
                                if(oldIndicator!= imgView) {
                                    if(oldIndicator != null)
                                        oldIndicator.setImageDrawable(getResources().getDrawable(R.drawable.grey_circle));
                                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.blue_circle));

                                    oldIndicator = imgView;
                                    recommendationsPager.setCurrentItem(index);
                                }
                            }
                        };

                        // Sizes are in dp. At density 2.0, each dot is 14 by 14 pixels with 6
                        // pixel side margins and a 10 pixel bottom margin. At density 1.5, the
                        // casts truncate 10.5 to 10 and 4.5 to 4.
                        float density = getResources().getDisplayMetrics().density;
                        for(int i = 0; i < recommendations.size(); i++) {
                            ImageView imgView = new ImageView(activity);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(7 * density), (int)(7 * density));
                            params.setMargins((int)(3 * density),0,(int)(3 * density), (int)(5*density));
                            imgView.setLayoutParams(params);

                            imgView.setImageDrawable(getResources().getDrawable(i == 0 ? R.drawable.blue_circle : R.drawable.grey_circle));
                            imgView.setOnClickListener(pageClick);
                            imgView.setTag(i);
                            // The first dot starts blue and is recorded as oldIndicator, matching
                            // the pager's first page.
                            if(i == 0) oldIndicator = imgView;
                            recommendationsPageIndicator.addView(imgView);
                        }
                    }

                    // The adapter is set on every successful response, even when the list is empty
                    // or null.
                    RecommendationsAdapter adapter = new RecommendationsAdapter(recommendations, activity, self);
                    recommendationsPager.setAdapter(adapter);

                } else {
                    Log.d("LOG", "Failed to get connections");
                }
            }

            @Override
            public void onFailure(Call<RecommendationsResponse> call, Throwable t) {
                Log.d("LOG", "Error. " + t.getMessage());
            }
        });
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Fires on each page change, whether from a swipe or from a dot's setCurrentItem. It moves the
     * blue highlight to the dot at the same index and never changes the page itself.
     */
    @OnPageChange(R.id.recommendations_pager)
    public void onPageSelected(int position) {
        ImageView imgView = (ImageView)recommendationsPageIndicator.getChildAt(position);
        if(oldIndicator!= imgView) {
            if(oldIndicator != null)
                oldIndicator.setImageDrawable(getResources().getDrawable(R.drawable.grey_circle));
            imgView.setImageDrawable(getResources().getDrawable(R.drawable.blue_circle));

            oldIndicator = imgView;
        }
    }

    @Override
    public void onClick(View v) {
        // Opens a profile for the user stored in the clicked view's R.id.USER tag, passing the
        // R.id.LOCATION tag cast to UserLocation. A view without a user tag is ignored.
        User user = (User)v.getTag(R.id.USER);
        if(user != null)
            activity.addFragment(ProfileFragment.newInstance(user, (UserLocation)v.getTag(R.id.LOCATION)));
    }
}
