/*
 * A feed card for a new-contact notification. setNewContactData fills the card from the
 * notification's other user and starts a users request for that user's id. When the request
 * succeeds, the callback replaces the stored user, records the location, updates the position and
 * loads the user's thumbnail, or a placeholder, into the picture. A tap opens a brief detail for
 * shared-brief notifications, and otherwise the stored user's profile.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.pellefen.R;
import com.pellefen.network.api.APIManager;
import com.pellefen.network.model.Notification;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.ui.activities.BaseDrawerActivity;
import com.pellefen.ui.fragments.BriefDetailFragment;
import com.pellefen.ui.fragments.ProfileFragment;
import com.pellefen.util.DateUtils;
import com.pellefen.util.UrlHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewContactCard extends FeedCard {
    /**
     * The notification last set. onCardClick reads it, so setNewContactData must run before the
     * card can be tapped.
     */
    private Notification notif;
    private User user;
    /**
     * Stays null until the users request succeeds, so a profile opened before then gets no
     * location.
     */
    private UserLocation location;

    public NewContactCard(Context context) {
        super(context);
    }

    public NewContactCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewContactCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNewContactData(Notification data) {
        if (data.info != null && data.info.other != null) {
            User other = data.info.other;
            name.setText(other.getFullName());
            position.setText(other.getPosition());
            subtitle.setText(data.getSummaryHtml());
            timestamp.setText(DateUtils.timeSince(data.getTimestamp()));
            user = other;
            getUser(user);
        }
        // Stored even when the notification has no other user, so a tap can still open a shared
        // brief.
        notif = data;
    }

    private void getUser(User user) {
        ArrayList<String> ids = new ArrayList<>();
        // The request asks for a single id, and the response handler reads index 0 of both the
        // users list and the locations list.
        ids.add(user.id);
        APIManager.getAPI().users(ids).enqueue(new Callback<UsersResponse>() {
            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                if(response.isSuccessful()) {
                    User user = response.body().users.get(0);
                    location = response.body().locations.get(0);
                    NewContactCard.this.user = user;
                    position.setText(user.getPosition());
                    String image = UrlHelper.getThumbnail(user.id, user.pic);
                    // An empty thumbnail URL skips loading and sets the placeholder drawable
                    // directly.
                    if (!TextUtils.isEmpty(image)) {
                        // fit sizes the image to the picture view and CircularTransform is applied
                        // before display, with the placeholder shown while the image loads.
                        Picasso.with(context).load(image).fit().transform(new CircularTransform())
                                .placeholder(R.drawable.vector_user_placeholder).into(picture);
                    } else {
                        picture.setImageDrawable(ContextCompat.getDrawable(context,
                                R.drawable.vector_user_placeholder));
                    }
                } else {
                    Log.d("LOG", "Failed to get recent conversations");
                }
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                Log.d("LOG", "Error. " + t.getMessage());
            }
        });
    }

    @Override
    void onCardClick() {
        // Shared briefs open by the notification's info id. Other notifications open a profile
        // only when a user has been set, so without one the tap does nothing.
        if(notif.isSharedBrief())
            BaseDrawerActivity.this_instance.addFragment(BriefDetailFragment.newInstance(true, notif.info.id), null);
        else
            if (user != null)
                BaseDrawerActivity.this_instance.addFragment(ProfileFragment.newInstance(user, location), null);

    }
}
