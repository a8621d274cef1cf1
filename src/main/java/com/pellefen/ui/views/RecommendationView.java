/*
 * Shows one recommendation as a white vertical card: the inflated layout holds the recommender's
 * picture, name and position and the comment text. When it is built with a Recommendation,
 * initialize sets the comment at once. getUser then fetches the author by the fromusr id
 * asynchronously; when the response arrives it fills the name, position and thumbnail and keeps
 * the user and location. Clicks on the picture, name or position reach recomendClick, which
 * attaches the stored user and location to this view as tags. It then passes the view to the
 * listener given through setOnClickListener.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.pellefen.R;
import com.pellefen.network.api.APIManager;
import com.pellefen.network.model.Recommendation;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.util.UrlHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendationView extends LinearLayout {

    @BindView(R.id.recommender_name) CustomFontTextView name;
    @BindView(R.id.recommender_picture) ImageView picture;
    @BindView(R.id.recommender_position) CustomFontTextView position;
    @BindView(R.id.recommendation) CustomFontTextView recommendation;

    /**
     * Null when an attribute constructor is used; initialize checks for this before loading
     * anything.
     */
    private Recommendation recommendationData;

    private View.OnClickListener listener;

    /**
     * Both stay null until getUser succeeds, so a click before then hands the listener null tags.
     */
    private User user;
    private UserLocation location;

    /**
     * Only this constructor sets recommendationData. The attribute constructors reach initialize
     * with it null, and show an empty card.
     */
    public RecommendationView(Recommendation recommendation, Context context) {
        super(context);

        // Assigned before initialize runs, because initialize reads it to decide whether to load
        // data.
        this.recommendationData = recommendation;

        initialize(context);
    }

    public RecommendationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public RecommendationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public RecommendationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {

        inflate(context, R.layout.view_recommendation, this);

        // Binding must follow the inflate, since the bound views exist only once the layout is
        // added; the fields are null before this call.
        ButterKnife.bind(this);

        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setOrientation(VERTICAL);

        setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        setPadding(0, 0, 0, 0);
        // With no data the card keeps its empty views and no network request is sent.
        if (recommendationData == null)
            return;
        getUser(recommendationData.fromusr);

        recommendation.setText(recommendationData.comment);
    }

    private void getUser(String userId) {
        APIManager.getAPI().user(userId).enqueue(new Callback<UsersResponse>() {
            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                // A non-successful status is only logged. The text views keep their earlier
                // content and user and location keep their previous values.
                if (response.isSuccessful()) {
                    user = response.body().user;
                    location = response.body().location;

                    if (user != null) {
                        position.setText(user.getPosition());
                        name.setText(user.getFullName());

                        // An empty thumbnail URL falls back to the placeholder drawable. Otherwise
                        // Picasso loads it scaled to fit the view and passes it through
                        // CircularTransform, showing the placeholder while loading.
                        String pic_url = UrlHelper.getThumbnail(user.id, user.pic);
                        if (!TextUtils.isEmpty(pic_url)) {
                            Picasso.with(getContext()).load(pic_url).fit().transform(new CircularTransform()).placeholder(
                                    R.drawable.vector_user_placeholder).into(picture);
                        } else {
                            picture.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vector_user_placeholder));
                        }
                    }
                } else {
                    Log.d("LOG", "Failed to get recommendation user");
                }
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                // Network failures are only logged; the card stays as it was.
                Log.d("LOG", "Error. " + t.getMessage());
            }
        });
    }

    // Keeps the listener for the child views' clicks instead of making the whole view clickable
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @OnClick({R.id.recommender_name, R.id.recommender_picture, R.id.recommender_position})
    public void recomendClick() {
        // Without a listener the click is ignored and no tags are set.
        if (listener != null) {
            // The tags are set right before onClick, so the listener can read the user and
            // location from the view it receives.
            setTag(R.id.USER, user);
            setTag(R.id.LOCATION, location);
            listener.onClick(this);
        }
    }
}
