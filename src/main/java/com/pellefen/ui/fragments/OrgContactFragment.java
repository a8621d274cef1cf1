/*
 * Shows an organization's contact details, member count, tracked-member avatars and social links,
 * and routes taps to email, call, browser or profile screens. newInstance stores the Organization
 * in the arguments, and onCreateView inflates and binds the layout and reads it back. When an
 * organization is present, setViewData fills each section and hides those without data. Each
 * clickable view carries its payload as a view tag, and one shared listener picks the action by
 * which tag is set. Up to five tracked members are fetched one by one through the api, and each
 * avatar is added when its response arrives.
 */
package com.pellefen.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.org.Organization;
import com.pellefen.network.model.org.SocialNetworks;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.ui.views.UntitledFragment;
import com.pellefen.util.Constants;
import com.pellefen.util.IntentFactory;
import com.pellefen.util.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on activity, api and fireIntent, none of which is declared here, so they come from
 * UntitledFragment.
 */
public class OrgContactFragment extends UntitledFragment {

    @BindView(R.id.contact_scrollview)
    NestedScrollView layout;

    @BindView(R.id.emails)
    LinearLayout emailsView;
    @BindView(R.id.phones)
    LinearLayout phonesView;

    @BindView(R.id.website_title)
    CustomFontTextView websiteTitle;
    @BindView(R.id.headquarters_title)
    CustomFontTextView headquartersTitle;
    @BindView(R.id.headquarters)
    CustomFontTextView headquarters;
    @BindView(R.id.website)
    CustomFontTextView website;

    @BindView(R.id.staff_title)
    CustomFontTextView staffTitle;
    @BindView(R.id.staff)
    CustomFontTextView staff;

    @BindView(R.id.founded_title)
    CustomFontTextView foundedTitle;
    @BindView(R.id.founded)
    CustomFontTextView founded;

    @BindView(R.id.blink_members_title)
    CustomFontTextView blinkMembersTitle;
    @BindView(R.id.blink_members)
    CustomFontTextView blinkMembers;

    @BindView(R.id.shared_connections_title)
    CustomFontTextView sharedConnectionsTitle;
    @BindView(R.id.shared_connections)
    FlowLayout sharedConnections;

    @BindView(R.id.social_networks_title)
    CustomFontTextView socialNetworksTitle;
    @BindView(R.id.social_networks)
    FlowLayout socialNetworks;

    @BindView(R.id.facebook)
    ImageView facebook;
    @BindView(R.id.twitter)
    ImageView twitter;
    @BindView(R.id.linkedin)
    ImageView linkedin;
    @BindView(R.id.googleplus)
    ImageView googleplus;
    @BindView(R.id.instagram)
    ImageView instagram;
    @BindView(R.id.flickr)
    ImageView flickr;
    @BindView(R.id.youtube)
    ImageView youtube;
    @BindView(R.id.tumblr)
    ImageView tumblr;

    /**
     * Caps the avatars shown; any further tracked members are summarized by a "+N" badge in
     * setConnectionsData.
     */
    private static final int MAX_SHARED_CONNECTIONS = 5;

    private Organization organization;

    /**
     * Holds the ids of members the current user tracks, cleared on each setViewData pass so
     * repeated calls do not accumulate duplicates.
     */
    private List<String> connections = new ArrayList<>();

    /**
     * The Organization travels in the arguments bundle, so it is restored with the fragment;
     * putSerializable requires it to be Serializable.
     */
    public static OrgContactFragment newInstance(Organization organization) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.ORGANIZATION, organization);

        OrgContactFragment fragment = new OrgContactFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ButterKnife.bind assigns layout again from the contact_scrollview id; the inflated root
        // must be a NestedScrollView or this cast throws.
        layout = (NestedScrollView) inflater.inflate(R.layout.fragment_org_contact, container, false);
        ButterKnife.bind(this, layout);

        // Expects the arguments set by newInstance; if the organization is null, every view keeps
        // its layout defaults.
        organization = (Organization) this.getArguments().getSerializable(Constants.ORGANIZATION);

        if (organization != null) {

            this.setViewData();
        }

        return layout;
    }

    private void setViewData() {

        // The email addresses are the map's keys; the values are ignored here.
        if (organization.emails != null && !organization.emails.isEmpty()) {

            addTextViewsToGroup(new ArrayList<String>(organization.emails.keySet()), emailsView, R.id.email);

        } else {

            emailsView.setVisibility(View.GONE);
        }

        if (organization.phones != null && !organization.phones.isEmpty()) {

            addTextViewsToGroup(organization.phones, phonesView, R.id.phone);

        } else {

            phonesView.setVisibility(View.GONE);
        }

        this.setSocialNetworksView();

        // The website text is also tagged with the URL itself, so a tap opens it through the
        // listener's plain-tag branch.
        this.setTextOrHide(this.website, this.websiteTitle, organization.website);
        this.setTag(this.website, organization.website);

        this.setTextOrHide(this.headquarters, this.headquartersTitle, organization.address);
        this.setTextOrHide(this.staff, this.staffTitle, organization.staffStr);
        this.setTextOrHide(this.founded, this.foundedTitle, organization.founded);

        // The member count uses the Integer overload. An empty list (size 0) hides the count and
        // title just as a null list does, and it then leaves connections empty, so
        // setConnectionsData hides the shared section too.
        if (organization.members != null) {

            this.setTextOrHide(this.blinkMembers, this.blinkMembersTitle, organization.members.size());

            connections.clear();

            // Shared connections are the members the current user is tracking
            for (String uid : organization.members) {

                // Assumes a current user with a non-null trackees map; membership is tested by
                // key.
                if (BlinkApplication.getCurrentUser().trackees.containsKey(uid)) {

                    connections.add(uid);
                }
            }

            // Runs after the loop so the count and the slice of five see the complete list.
            this.setConnectionsData();

        } else {

            blinkMembers.setVisibility(View.GONE);
            blinkMembersTitle.setVisibility(View.GONE);
            sharedConnections.setVisibility(View.GONE);
            sharedConnectionsTitle.setVisibility(View.GONE);
        }
    }

    private void setSocialNetworksView() {

        final SocialNetworks socialNetworks = organization.socnets;

        // When SocialNetworks reports itself empty, the whole row and its title are hidden rather
        // than each icon separately.
        if (socialNetworks != null && !socialNetworks.isEmpty()) {

            // Each present network keeps its URL as the plain tag, which the listener opens as a
            // web link; an empty value hides only that icon.
            this.setTagOrHide(this.instagram, socialNetworks.instagram);
            this.setTagOrHide(this.twitter, socialNetworks.twitter);
            this.setTagOrHide(this.googleplus, socialNetworks.googleplus);
            this.setTagOrHide(this.facebook, socialNetworks.facebook);
            this.setTagOrHide(this.linkedin, socialNetworks.linkedin);
            this.setTagOrHide(this.flickr, socialNetworks.flickr);
            this.setTagOrHide(this.tumblr, socialNetworks.tumblr);
            this.setTagOrHide(this.youtube, socialNetworks.youtube);

        } else {

            this.socialNetworks.setVisibility(View.GONE);
            this.socialNetworksTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Zero or negative counts count as missing: content 0 hides both views instead of showing "0".
     */
    private void setTextOrHide(final CustomFontTextView contentView, final CustomFontTextView titleView, final Integer content) {

        if (content != null && content > 0) {

            contentView.setText(String.valueOf(content));

        } else {

            contentView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
    }

    private void setTextOrHide(final CustomFontTextView contentView, final CustomFontTextView titleView, final String content) {

        // TextUtils.isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(content)) {

            contentView.setText(content);

        } else {

            contentView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
    }

    private void setTagOrHide(final ImageView imageView, final String tag) {

        if (!TextUtils.isEmpty(tag)) {

            this.setTag(imageView, tag);

        } else {

            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The untyped setTag slot is what the listener reads as a URL when no USER, email or phone
     * keyed tag is present.
     */
    private void setTag(final View view, final String tag) {

        view.setTag(tag);
        view.setOnClickListener(listener);
    }

    /**
     * field is the tag key (R.id.email or R.id.phone) that tells the listener which intent to
     * build. Only strings.get(0) becomes a view. With three emails, this shows whichever key the
     * map's keySet yields first.
     */
    private void addTextViewsToGroup(final List<String> strings, final ViewGroup parent, final int field) {

        if (strings != null && strings.size() != 0) {

            // Undoes a GONE that an earlier call may have set.
            parent.setVisibility(View.VISIBLE);

            final String string = strings.get(0);

            CustomFontTextView textView = new CustomFontTextView(activity);

            textView.setText(string);

            // The padding is in raw pixels, not dp.
            textView.setPadding(0, 20, 0, 0);
            textView.setGravity(Gravity.LEFT);
            textView.setTag(field, string);
            textView.setOnClickListener(listener);

            parent.addView(textView);

        } else {

            parent.setVisibility(View.GONE);
        }
    }

    private void setConnectionsData() {

        final int size = connections.size();
        // Worked example: 8 tracked members give max 5, a "+3" badge and five user requests; 3
        // members give max 3 and no badge.
        final int max = Math.min(size, MAX_SHARED_CONNECTIONS);

        if (size > 0) {

            CustomFontTextView textView = new CustomFontTextView(activity);

            // Clears the avatars and badge from any earlier call so they are not doubled.
            sharedConnections.removeAllViews();

            if (sharedConnections != null) {

                // Badge showing how many connections are not displayed
                if (size > max) {

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(135, 135);

                    textView.setLayoutParams(params);
                    textView.setText("+" + (size - max));
                    textView.setBackgroundResource(R.drawable.blue_circle);
                    textView.setPadding(10, 0, 10, 0);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextAppearance(activity, R.style.text14_Dark);
                    textView.setSemiBold(activity);

                    // The badge goes in first at index 0. Each avatar is later also inserted at
                    // index 0 as its response arrives, so the avatars end up before the badge, in
                    // reverse order of arrival rather than list order.
                    sharedConnections.addView(textView, 0);
                }

                for (int i = 0; i < max; i++) {

                    // Fires one request per shown member; the results arrive asynchronously, after
                    // this method returns and in any order.
                    this.getUser(connections.get(i));
                }
            }

            // The section becomes visible at once, before any avatar has loaded.
            sharedConnections.setVisibility(View.VISIBLE);
            sharedConnectionsTitle.setVisibility(View.VISIBLE);

        } else {

            sharedConnections.setVisibility(View.GONE);
            sharedConnectionsTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Makes one api.user call per uid. Failures and unsuccessful responses are only logged, so
     * that member's avatar is simply missing.
     */
    private void getUser(final String uid) {

        final Call<UsersResponse> call = api.user(uid);

        call.enqueue(new Callback<UsersResponse>() {

            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                // The avatar needs the screen, which the user may have left.
                if (!isAdded()) return;

                if (response.isSuccessful()) {

                    final User user = response.body().user;

                    OrgContactFragment.this.addImageForUser(user);

                } else {

                    Log.d("LOG", "ERROR");
                }
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {

                Log.d("LOG", "ERROR " + t.getMessage());
            }
        });
    }

    /**
     * Builds a 145-pixel square avatar tagged with the User under R.id.USER, so a tap opens that
     * profile. A missing thumbnail URL shows the vector placeholder; otherwise Picasso loads the
     * image with a circular crop.
     */
    private void addImageForUser(final User user) {

        ImageView imageView = new ImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(145, 145);

        imageView.setPadding(10, 0, 10, 0);
        imageView.setLayoutParams(params);

        imageView.setTag(R.id.USER, user);
        imageView.setOnClickListener(listener);

        if (sharedConnections != null) {

            sharedConnections.addView(imageView, 0);

            final String url = UrlHelper.getThumbnail(user);

            if (TextUtils.isEmpty(url)) {

                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.vector_user_placeholder, null));

            } else {

                Picasso.with(activity)
                        .load(url)
                        .transform(new CircularTransform())
                        .into(imageView);
            }
        }
    }

    // Opens a profile for user tags, otherwise an email, phone or URL intent
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final User user = (User) v.getTag(R.id.USER);

            if (user != null) {

                activity.addFragment(ProfileFragment.newInstance(user, null));

            } else {

                Intent intent;
                final String email = (String) v.getTag(R.id.email);
                final String phone = (String) v.getTag(R.id.phone);

                // Email is checked before phone. A view with neither tag is treated as a URL,
                // which covers the website text and the social icons.
                if (email != null) {

                    intent = IntentFactory.getEmailIntent(email);

                } else if (phone != null) {

                    intent = IntentFactory.getPhoneCallIntent(phone);

                } else {

                    final String url = (String) v.getTag();
                    intent = IntentFactory.getURLIntent(url);
                }

                fireIntent(intent);
            }
        }
    };
}
