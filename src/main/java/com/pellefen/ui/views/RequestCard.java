/*
 * Shows a pending connection request in the feed as a card with accept and reject buttons.
 * setRequestData must be called first: it stores the request and user and fills the inherited
 * name, position, subtitle, timestamp and picture views. A tap on accept or reject calls
 * answerRequest, which marks the request, sends it through the API and swaps the buttons for a
 * progress overlay. On success the card hides itself and updates the notification, the current
 * user's trackees and the activity's request count. On any failure it restores the buttons, and it
 * shows an error when hosted by a FeedActivity.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.api.APIManager;
import com.pellefen.network.model.Request;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.activities.BaseDrawerActivity;
import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.ui.fragments.ProfileFragment;
import com.pellefen.util.DateUtils;
import com.pellefen.util.UrlHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestCard extends FeedCard {

    @BindView(R.id.contact_view) FrameLayout card;
    @BindView(R.id.card_buttons) LinearLayout buttons;
    @BindView(R.id.accept_request) ImageView accept;
    @BindView(R.id.reject_request) ImageView reject;
    @BindView(R.id.progress_overlay) LinearLayout progress;

    private Request request;
    /**
     * Set at the end of setRequestData. onCardClick checks it for null, and answerRequest's
     * callback reads its id.
     */
    private User usr;

    public RequestCard(Context context) {
        super(context);
    }

    public RequestCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRequestData(Request request, User user) {
        this.request = request;

        // The buttons are made visible each time data is set, since answerRequest hides them while
        // a call runs.
        buttons.setVisibility(View.VISIBLE);

        name.setText(user.getFullName());
        position.setText(user.getPosition());
        subtitle.setText(R.string.request_wants_to_connect);
        timestamp.setText(DateUtils.timeSince(request.ts));

        String pic_url = UrlHelper.getThumbnail(user.id, user.pic);
        if (!TextUtils.isEmpty(pic_url)) {
            Picasso.with(context).load(pic_url)
                    .fit()
                    .transform(new CircularTransform())
                    .placeholder(R.drawable.vector_user_placeholder)
                    .into(picture);
        }
        else {
            picture.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vector_user_placeholder));
        }

        this.usr = user;
    }

    /**
     * accept chooses which status is written into the request before it is sent.
     */
    private void answerRequest(final boolean accept) {
        // The buttons are hidden while the call runs, so a second answer cannot be tapped until
        // the callback restores them or hides the card.
        progress.setVisibility(View.VISIBLE);
        buttons.setVisibility(View.GONE);

        if (accept) {
            request.setAccept();
        } else {
            request.setReject();
        }

        // The body comes from request.mapalize(), called after setAccept or setReject has changed
        // the request above.
        APIManager.getAPI().answerRequest(request.id, request.mapalize()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {

                    // On success the steps run in this order: clear the notification, drop the
                    // user from the pending list, add the user as a trackee only when the request
                    // was accepted, then hide the card.
                    BaseDrawerActivity.this_instance.clearNotification(request.id);
                    BlinkApplication.getCurrentUser().removePendingTrackee(usr.id);

                    if (accept) {
                        BlinkApplication.getCurrentUser().addTrackee(usr.id, usr);
                    }

                    setVisibility(GONE);

                    // The count is decremented only when it is at least 1, so it never goes below
                    // zero. For example, 1 becomes 0, and a further answer leaves it at 0.
                    if (((BaseDrawerActivity)context).getRequestsCount() >= 1)
                        ((BaseDrawerActivity)context).setRequestsCount(((BaseDrawerActivity)context).getRequestsCount() - 1);
                } else {
                    Log.d("LOG", "Failed to answer request");

                    // The error path restores the buttons so the user can retry. The error is
                    // shown only when the view's context is a FeedActivity.
                    Context context = getContext();
                    progress.setVisibility(View.GONE);
                    buttons.setVisibility(View.VISIBLE);

                    if (context instanceof FeedActivity) {
                      ((FeedActivity)context).showError(R.string.title_requests);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("LOG", "Failed to answer request");
                progress.setVisibility(View.GONE);
                buttons.setVisibility(View.VISIBLE);

                Context context = getContext();
                if (context instanceof FeedActivity) {
                  ((FeedActivity)context).showError(R.string.title_requests);
                }
            }
        });
    }

    @OnClick(R.id.accept_request)
    void accept() {
        answerRequest(true);
    }

    @OnClick(R.id.reject_request)
    void reject() {
        answerRequest(false);
    }

    @Override
    void onCardClick() {
        if (usr != null) {
            // Opens the profile of the requester stored by setRequestData; before that call a tap
            // does nothing.
            BaseDrawerActivity.this_instance.addFragment(ProfileFragment.newInstance(usr, null), null);
        }
    }
}
