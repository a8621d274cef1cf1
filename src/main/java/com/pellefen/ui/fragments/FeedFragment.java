/*
 * Builds the feed screen: a map card with the last stored location and three stacks of cards for
 * recent conversations, pending requests and notifications. onCreateView binds the views, creates
 * the three stack containers, starts five StandaloneCallManager lookups and calls reload, which
 * clears and re-adds the containers, requests my info and fires three Retrofit calls whose
 * callbacks each fill one container. onCallsFinished sets a flag per finished lookup and, once all
 * six are set, hides the loading overlay and calls showLocation. Location fixes arrive in
 * onLocationChanged, are saved to Preferences and redrawn by showLocation. Every card click goes
 * through one listener that branches on the card's Integer tag.
 */
package com.pellefen.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.api.APIManager;
import com.pellefen.network.api.StandaloneCallManager;
import com.pellefen.network.model.Notification;
import com.pellefen.network.model.Request;
import com.pellefen.network.model.conversation.Conversation;
import com.pellefen.network.model.conversation.Message;
import com.pellefen.network.model.response.ConversationsResponse;
import com.pellefen.network.model.response.NotificationsResponse;
import com.pellefen.network.model.response.RequestsResponse;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.services.GPSService;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.activities.ComposeActivity;
import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.ui.activities.LocationSettingsActivity;
import com.pellefen.ui.views.BlinkNotificationCard;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.ui.views.FeedGrouped;
import com.pellefen.ui.views.NewContactCard;
import com.pellefen.ui.views.RequestCard;
import com.pellefen.util.Constants;
import com.pellefen.util.DateUtils;
import com.pellefen.util.Preferences;
import com.pellefen.util.StringUtils;
import com.pellefen.util.UrlHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives two kinds of callbacks: completion ids from StandaloneCallManager and location fixes
 * from GPSService.
 */
public class FeedFragment extends BaseFragment implements StandaloneCallManager.OnCallsFinished, GPSService.UserLocationListener {

    /**
     * These fields are package-private because FeedFragment$$ViewBinder assigns them directly;
     * they are null before onCreateView binds and again after unbind.
     */
    @BindView(R.id.progress_overlay) RelativeLayout loading;
    @BindView(R.id.map_card) CardView mapCard;
    @BindView(R.id.location_name) CustomFontTextView location;
    @BindView(R.id.map) MapView map;
    @BindView(R.id.locate_me_button) ImageView locate_me;
    @BindView(R.id.locate_settings) ImageView locate_settings;
    @BindView(R.id.locate_progress_bar) ProgressBar locate_progress;

    @BindView(R.id.feed_cards) ScrollView cards;
    @BindView(R.id.card_container) LinearLayout cardContainer;
    /**
     * Built in code, one per card source; reload re-adds them to cardContainer in this order, so
     * conversations, requests and notifications keep that sequence whatever order the responses
     * arrive in.
     */
    LinearLayout newConvCards;
    LinearLayout newReqCards;
    LinearLayout newNotifCards;

    /**
     * One shared click handler that branches on the Integer tag set on each card, so every view
     * given this listener must carry one of the tag constants below.
     */
    private View.OnClickListener listener;

    private FrameLayout layout;

    private int mapWidth;
    private int mapHeight;

    private Marker marker;

    /**
     * Completion flags for the six StandaloneCallManager calls, set in onCallsFinished; nothing
     * resets them, so after the first full round they stay true.
     */
    private boolean tags;
    private boolean organizations;
    private boolean countries;
    private boolean languages;
    private boolean myinfo;
    private boolean colors;

    /**
     * True until showLocation has had its one chance to offer the stale-location popup; set back
     * to true for each new view in onCreateView.
     */
    private boolean firstLocation;

    /**
     * Used as view tags for listener, and COMPOSE_MESSAGE also serves as the request code checked
     * in onActivityResult.
     */
    private static final int OPEN_REQUESTS = 2;
    private static final int OPEN_CONVERSATIONS = 3;
    private static final int OPEN_CONVERSATION_DETAIL = 4;
    private static final int COMPOSE_MESSAGE = 1;

    public static final int LOCATION_SETTINGS = 300;

    public static FeedFragment newInstance() {
        Bundle args = new Bundle();
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layout = (FrameLayout) inflater.inflate(R.layout.fragment_feed, container, false);

        // Binding must come before anything below touches map, cardContainer or loading.
        ButterKnife.bind(this, layout);
        firstLocation = true;
        newConvCards = new LinearLayout(activity);
        newConvCards.setOrientation(LinearLayout.VERTICAL);
        newConvCards.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        newReqCards = new LinearLayout(activity);
        newReqCards.setOrientation(LinearLayout.VERTICAL);
        newReqCards.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        newNotifCards = new LinearLayout(activity);
        newNotifCards.setOrientation(LinearLayout.VERTICAL);
        newNotifCards.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Set up listener for all cards
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unboxes the tag as an int; a view with a missing or non-Integer tag would fail
                // here.
                switch ((int) v.getTag()) {
                    // Open Compose Activity
                    case COMPOSE_MESSAGE:
                        Intent intent = new Intent(activity, ComposeActivity.class);
                        // Started from the fragment, so the result returns to this fragment's
                        // onActivityResult under COMPOSE_MESSAGE.
                        startActivityForResult(intent, COMPOSE_MESSAGE);
                        break;

                    // Open Requests Panel
                    case OPEN_REQUESTS:
                        activity.setFragment(RequestsFragment.newInstance());
                        break;

                    // Open Conversations Fragment
                    case OPEN_CONVERSATIONS:
                        activity.setFragment(ConversationsFragment.newInstance());
                        break;

                    // Open Conversation Detail
                    case OPEN_CONVERSATION_DETAIL:
                        // setupMessagesCard stored the conversation id as the tag of the card's
                        // conversation_name view.
                        activity.addFragment(ChatFragment.newInstance(v.findViewById(R.id.conversation_name).getTag().toString()));
                        break;
                }
            }
        };

        // Registered before the calls so no completion is missed; with getMyInfo in reload, these
        // make up the six calls onCallsFinished waits for.
        StandaloneCallManager.setListener(this);
        StandaloneCallManager.getTags();
        StandaloneCallManager.getOrganizations();
        StandaloneCallManager.getCountries();
        StandaloneCallManager.getLanguages();
        StandaloneCallManager.getColors();

        // reload shows the overlay, asks for my info and fires the three feed requests.
        reload();

        // MapView needs the fragment's lifecycle events forwarded to it, starting with onCreate
        // here; the overrides below forward the rest.
        map.onCreate(savedInstanceState);
        map.setClickable(false);

        return layout;
    }

    /**
     * Synchronized on the fragment, so calls from different threads run one at a time.
     */
    public synchronized void reload() {
        showLoading();

        // Re-registered because onCallsFinished clears the listener once all six flags are set; as
        // the flags stay true, a later reload hides the overlay as soon as getMyInfo reports back.
        StandaloneCallManager.setListener(this);

        // Removes every child after index 0, keeping the first one and detaching the containers
        // from the previous load; without this, the addView calls below would throw because the
        // containers would still have a parent.
        while (cardContainer.getChildCount() > 1) {
            cardContainer.removeViewAt(1);
        }

        // Emptied before re-adding, so cards from the last load do not pile up with the new ones.
        newConvCards.removeAllViews();
        cardContainer.addView(newConvCards);

        newReqCards.removeAllViews();
        cardContainer.addView(newReqCards);

        newNotifCards.removeAllViews();
        cardContainer.addView(newNotifCards);

        StandaloneCallManager.getMyInfo();

        // All three requests are asynchronous; each callback later fills its own container.
        getRecentConversations();
        getRecentRequests();
        getRecentNotifications();
    }

    private StandaloneCallManager.OnCallsFinished getListener() {
        return this;
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCallsFinished(int callId) {
        // Ids map 1 to tags, 2 organizations, 3 countries, 4 languages, 5 my info and 6 colors; an
        // unknown id changes no flag but still reaches the check below.
        switch (callId) {
            case 1:
                tags = true;
                break;
            case 2:
                organizations = true;
                break;
            case 3:
                countries = true;
                break;
            case 4:
                languages = true;
                break;
            case 5:
                myinfo = true;
                // Runs on every my-info completion, including each reload; the cast below requires
                // the host activity to be a FeedActivity.
                activity.setupDrawer();
                ((FeedActivity) activity).analyzeIntent();
                break;
            case 6:
                colors = true;
                break;
        }

        // Example: after ids 1, 2, 3, 4 and 6 arrive nothing happens here; the arrival of 5
        // completes the set, so the listener is removed, the overlay hidden and the location
        // shown.
        if (tags && organizations && countries && languages && myinfo && colors) {
            StandaloneCallManager.clearListener();
            hideLoading();
            showLocation();
        }
    }

    public void showLocation() {
        // Skips all view work while the fragment is not attached, since getResources and getString
        // need an attached fragment.
        if (isAdded()) {
            // A stored time of -1 is the no-location case; otherwise the saved coordinates, place
            // name and age are shown.
            if (Preferences.getLong(Constants.LOCATION_TIME) != -1) {
                map.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Reads the coordinates that onLocationChanged stored as floats.
                        LatLng pos = new LatLng(Preferences.getFloat(Constants.LATITUDE), Preferences.getFloat(Constants.LONGITUDE));
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(pos).build();
                        googleMap.getUiSettings().setMapToolbarEnabled(false);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(pos));

                        // Place Marker
                        Drawable drawable = getResources().getDrawable(R.drawable.vector_location_filled);
                        // Scales the 40-unit marker size by screen density; at density 2.0 the
                        // bitmap is 80 by 80 pixels, and the drawable is stretched to fill it.
                        float ratio = getResources().getDisplayMetrics().density;
                        Bitmap bitmap = Bitmap.createBitmap((int) (40 * ratio), (int) (40 * ratio), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);

                        // The marker of an earlier call is replaced, so only the latest one shows.
                        if (marker != null) marker.remove();
                        marker = googleMap.addMarker(new MarkerOptions().position(pos).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                    }
                });
                // Set at once, while the map callback above may run later.
                location.setText(Preferences.getString(Constants.LOCATION) + " - " + DateUtils.timeSince(Preferences.getLong(Constants.LOCATION_TIME)));
            } else {
                location.setText(getString(R.string.no_location));
            }

            // The button shows the spinner while GPS is updating and the target icon otherwise,
            // including when no GPS service exists.
            if (BlinkApplication.app().getGPS() != null) {
                if (BlinkApplication.app().getGPS().isUpdating()) {
                    locate_me.setImageDrawable(null);
                    locate_progress.setVisibility(View.VISIBLE);
                } else {
                    locate_me.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.vector_target));
                    locate_progress.setVisibility(View.GONE);
                }
            } else {
                locate_me.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.vector_target));
                locate_progress.setVisibility(View.GONE);
            }

            if (BlinkApplication.getUserLocation() != null) {
                // The stale-location popup is offered at most once per view; firstLocation stays
                // true while no user location exists, so the check waits for the first one.
                if (firstLocation) {
                    if (BlinkApplication.getUserLocation().isOld()) {
                        // The popup's action opens location settings and then closes the popup.
                        activity.showPopUp(R.string.location_havent_updated_title, R.string.location_havent_updated_descr, BlinkApplication.getUserLocation().getAgeColor(), -1, false, false, R.drawable.composition_location, new Runnable() {
                            @Override
                            public void run() {
                                openLocationSettings();
                                activity.closePopUp();
                            }
                        }, 15000L);
                    }
                    firstLocation = false;
                }
            }
        }
    }

    private void setupMessagesCard(ConversationsResponse newMessages) {
        // A zero count shows a single card that opens the compose screen.
        if (newMessages.newMessages == 0) {
            // No conversations with new messages, display no unread messages card
            FeedGrouped messages = new FeedGrouped(activity);
            messages.setBadge(0, true);
            messages.setIcon(R.drawable.vector_empty_message);
            messages.setTitle(R.string.no_new_messages);
            messages.setSubTitle(R.string.no_new_messages_subtitle);
            messages.setTag(COMPOSE_MESSAGE);
            messages.setOnClickListener(listener);
            newConvCards.addView(messages);
        } else {
            // There are conversations with new messages
            // Iterate through the conversations to find them
            int conversationsDisplayed = 0;
            // Only conversations with at least one new message get a card; conversationsDisplayed
            // counts them for the link card below.
            for (Conversation conversation : newMessages.conversations) {
                if (conversation.new_messages.size() > 0) {
                    // This conversation has a new message
                    Message msg = null;
                    // The preview message is the one whose id equals the conversation's updated
                    // value; its sender then selects the user record.
                    for (Message message : newMessages.messages) {
                        if (message.id.equals(conversation.updated)) {
                            msg = message;
                            break;
                        }
                    }

                    User user = null;
                    for (User entry : newMessages.users) {
                        if (entry.id.equals(msg.sender)) {
                            user = entry;
                            break;
                        }
                    }

                    View convCard = LayoutInflater.from(activity).inflate(R.layout.view_conversation_feed, newConvCards, false);

                    TextView conversationName = (TextView) convCard.findViewById(R.id.conversation_name);
                    TextView lastMessage = (TextView) convCard.findViewById(R.id.conversation_message);
                    TextView lastTimest = (TextView) convCard.findViewById(R.id.conversation_timestamp);

                    ImageView userImage = (ImageView) convCard.findViewById(R.id.contact_picture);
                    CustomFontTextView unreadMessages = (CustomFontTextView) convCard.findViewById(R.id.badge_number);
                    // The badge shows how many new messages this conversation holds.
                    unreadMessages.setText(conversation.new_messages.size() + "");

                    // Group conversations show the topic and a placeholder picture; one-to-one
                    // conversations take the name and picture from the preview message's sender.
                    if (conversation.multi) {
                        conversationName.setText(conversation.topic);
                        userImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.vector_multi_placeholder));
                    } else {
                        String url;

                        // When the last message is the current user's own, the stored name and
                        // image are used, so user is not read on this branch.
                        if (msg.sender.equals(Preferences.getUserId())) {
                            // My message
                            conversationName.setText(Preferences.getString(Constants.USER_NAME));

                            url = Preferences.getString(Constants.USER_IMAGE);
                        } else {
                            conversationName.setText(user.getFullName());
                            url = UrlHelper.getThumbnail(user);
                        }

                        // A null or empty url falls back to the placeholder instead of asking
                        // Picasso to load it.
                        if (!TextUtils.isEmpty(url)) {
                            Picasso.with(getContext()).load(url).transform(new CircularTransform()).fit().into(userImage);
                        } else {
                            userImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.vector_user_placeholder));
                        }
                    }

                    // add message content preview
                    if (msg.sender.equals(Preferences.getUserId())) {
                        // if it's you add "You:" to start and bold it
                        String myMessage = getString(R.string.you) + ":";
                        SpannableString spanRange = new SpannableString(myMessage + " " + StringUtils.removeNewLines(msg.content));
                        // The span covers the label plus the following space; if the you string
                        // were "You", myMessage is "You:" of length 4 and characters 0 to 5, "You:
                        // ", turn bold.
                        spanRange.setSpan(new StyleSpan(Typeface.BOLD), 0, myMessage.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        lastMessage.setText(spanRange);
                    } else {
                        lastMessage.setText(StringUtils.removeNewLines(msg.content));
                    }

                    // format date nicely
                    lastTimest.setText(DateUtils.timeSinceConv(msg.ts));

                    // The card's tag picks the branch in listener, so the conversation id rides on
                    // the conversation_name view's tag instead.
                    convCard.setTag(OPEN_CONVERSATION_DETAIL);
                    convCard.findViewById(R.id.conversation_name).setTag(conversation.id);
                    convCard.setOnClickListener(listener);

                    newConvCards.addView(convCard);

                    // Increase conversationsDisplayed for comparison later
                    conversationsDisplayed++;
                }
            }

            // We might not be showing all conversations that have new messages.
            // Show a link card if so
            if (newMessages.newConversations > conversationsDisplayed) {
                // Added when the server counts more conversations with new messages than cards
                // were built, for example newConversations 5 with 3 displayed; the card shows the
                // total message count and opens the conversations list.
                FeedGrouped conversation = new FeedGrouped(activity);
                conversation.setBadge(newMessages.newMessages);

                // The plural form is chosen and formatted by newMessages, and the result is passed
                // through String.format again with newConversations.
                String plural = activity.getResources().getQuantityString(R.plurals.messages, newMessages.newMessages, newMessages.newMessages);
                String volatileString = String.format(plural, newMessages.newConversations);

                conversation.setTitle(volatileString);
                conversation.setSubTitle(R.string.see_more_details);
                conversation.setTag(OPEN_CONVERSATIONS);
                conversation.setOnClickListener(listener);
                newConvCards.addView(conversation);
            }


        }
    }

    /**
     * Builds one RequestCard per request, in list order.
     */
    private void setupRequestsCard(ArrayList<Request> requests, ArrayList<User> users) {
        // Iterate through requests
        for (int i = 0; i < requests.size(); i++) {
            RequestCard request = new RequestCard(activity);

            Request volatileRequest = requests.get(i);
            User volatileUser = null;

            // Finds the sender by matching a user id to the request's usr; if none matches, null
            // is passed to setRequestData.
            for (User user : users) {
                if (user.id.equals(volatileRequest.usr)) {
                    volatileUser = user;
                    break;
                }
            }
            request.setRequestData(volatileRequest, volatileUser);
            newReqCards.addView(request);
        }
    }

    private void setupNewContactsCard(ArrayList<Notification> notifications) {
        // The two checks are independent, so a notification matching both adds two cards, and one
        // matching neither adds none.
        for (Notification notification : notifications) {
            if (notification.isRequestAccepted() || notification.isInstantConnected() || notification.isSharedBrief()) {
                NewContactCard contact = new NewContactCard(activity);
                contact.setNewContactData(notification);
                newNotifCards.addView(contact);
            }

            if (notification.isBlinkNotification() || notification.isApprovedDeniedBrief()) {
                BlinkNotificationCard blinkNotification = new BlinkNotificationCard(activity);
                blinkNotification.setBlinkNotificationData(notification);
                newNotifCards.addView(blinkNotification);
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_feed);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    private void getRecentConversations() {
        // Retrofit's enqueue runs the call in the background and on Android delivers these
        // callbacks on the main thread, which is why they can add views directly.
        APIManager.getAPI().recentConversations().enqueue(new Callback<ConversationsResponse>() {
            @Override
            public void onResponse(Call<ConversationsResponse> call, Response<ConversationsResponse> response) {
                if (response.isSuccessful()) {
                    setupMessagesCard(response.body());
                } else {
                    // A failed response or a network error only logs, leaving the conversations
                    // container empty.
                    Log.d("LOG", "Failed to get recent conversations");
                }
            }

            @Override
            public void onFailure(Call<ConversationsResponse> call, Throwable t) {
                Log.d("LOG", "Error. " + t.getMessage());
            }
        });
    }

    private void getRecentRequests() {
        APIManager.getAPI().recentRequests().enqueue(new Callback<RequestsResponse>() {
            @Override
            public void onResponse(Call<RequestsResponse> call, Response<RequestsResponse> response) {
                if (response.isSuccessful()) {
                    // The count goes to the activity on every successful response, before the
                    // display choice below.
                    activity.setRequestsCount(response.body().newRequests);
                    // More than three pending requests collapse into one link card; for example 5
                    // gives a single card badged 5, while 2 gives two individual RequestCards.
                    if (response.body().newRequests > 3) {
                        FeedGrouped requestLink = new FeedGrouped(activity);
                        requestLink.setBadge(response.body().newRequests);
                        requestLink.setTitle(String.format(getString(R.string.pending_requests), response.body().newRequests));
                        requestLink.setSubTitle(R.string.see_more_details);
                        requestLink.setTag(OPEN_REQUESTS);
                        requestLink.setOnClickListener(listener);
                        newReqCards.addView(requestLink);
                    } else {
                        ArrayList<User> users = response.body().users;
                        ArrayList<Request> requests = response.body().requests;
                        setupRequestsCard(requests, users);
                    }
                } else {
                    Log.d("LOG", "Failed to get recent Requests");
                }
            }

            @Override
            public void onFailure(Call<RequestsResponse> call, Throwable t) {
                Log.d("LOG", "Error. " + t.getMessage());
            }
        });
    }

    private void getRecentNotifications() {
        APIManager.getAPI().notificationsRecent().enqueue(new Callback<NotificationsResponse>() {
            @Override
            public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response) {
                if (response.isSuccessful()) {
                    // Every notification is passed on; setupNewContactsCard decides which card
                    // type, if any, each one gets.
                    ArrayList<Notification> notifications = response.body().notifications;
                    setupNewContactsCard(notifications);
                } else {
                    Log.d("LOG", "Failed to get recent Notifications");
                }
            }

            @Override
            public void onFailure(Call<NotificationsResponse> call, Throwable t) {
                Log.d("LOG", "Error. " + t.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the map resumes together with the fragment.
        map.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        map.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets MapView save its own state in the same bundle that onCreateView later hands to
        // map.onCreate.
        map.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map.onLowMemory();
    }

    /**
     * Also wired by FeedFragment$$ViewBinder through a debounced click listener.
     */
    @OnClick(R.id.locate_settings)
    public void openLocationSettings() {
        Intent intent = new Intent(activity, LocationSettingsActivity.class);
        intent.putExtra("CSAP", 1);
        // Started through the host activity with LOCATION_SETTINGS, so the result goes to the
        // activity's onActivityResult and this fragment's does not see it.
        getActivity().startActivityForResult(intent, LOCATION_SETTINGS);
    }

    @OnClick(R.id.locate_me_button)
    public void pushLocation() {
        // A tap toggles: a running update is stopped and the target icon restored, otherwise the
        // spinner shows and permission is checked; with no GPS service the tap does nothing.
        if (BlinkApplication.app().getGPS() != null) {
            if (BlinkApplication.app().getGPS().isUpdating()) {
                BlinkApplication.app().getGPS().stopUpdating();
                locate_me.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.vector_target));
                locate_progress.setVisibility(View.GONE);
            } else {
                locate_me.setImageDrawable(null);
                locate_progress.setVisibility(View.VISIBLE);
                // A value of 1 starts an update; -1 shows an error whose action opens this app's
                // details settings; -2 shows one whose action opens location source settings, and
                // both of these restore the button.
                int hasPerms = ((FeedActivity) activity).checkPerms();
                if (hasPerms == 1) {
                    // The resulting fix comes back to this fragment through onLocationChanged.
                    BlinkApplication.app().getGPS().updateLocation(FeedFragment.this, true);
                } else {
                    if (hasPerms == -1) {
                        activity.showError(R.string.err_no_location_title, R.string.err_no_location_desc, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        locate_me.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.vector_target));
                        locate_progress.setVisibility(View.GONE);
                    }

                    if (hasPerms == -2)
                    {
                        activity.showError(R.string.err_no_location_title, R.string.err_no_location_disabled, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        });

                        locate_me.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.vector_target));
                        locate_progress.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onLocationChanged(UserLocation newLocation) {
        if (newLocation != null) {
            // Saves the fix so showLocation, which reads the map position from Preferences, can
            // display it; lat and lng are narrowed to float here.
            SharedPreferences.Editor editor = Preferences.getEditor();
            editor.putFloat(Constants.LATITUDE, (float) newLocation.lat);
            editor.putFloat(Constants.LONGITUDE, (float) newLocation.lng);
            editor.putString(Constants.LOCATION, newLocation.getLocationName());
            editor.putLong(Constants.LOCATION_TIME, newLocation.ts);
            // commit writes synchronously, so the values are in place before showLocation reads
            // them below.
            editor.commit();

            app();
            BlinkApplication.setUserLocation(newLocation);

            // Only a location of type 3 shows the success popup.
            if (newLocation.type == 3) {
                activity.showPopUp(R.string.location_updated_success, -1, R.color.dark_green, R.color.green_accept, true, true, R.drawable.vector_accept, -1L);
            }
        }

        // The Thread is never started; runOnUiThread just calls its run on the UI thread, and
        // showLocation runs even for a null location, so the button state is refreshed either way.
        Thread executeShow = new Thread(new Runnable() {
            @Override
            public void run() {
                showLocation();
            }
        });

        activity.runOnUiThread(executeShow);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful compose result is handled; the chosen users come back as a
        // serializable list under Constants.USERS.
        if (requestCode == COMPOSE_MESSAGE && resultCode == Activity.RESULT_OK) {
            ArrayList<User> users = (ArrayList<User>) data.getSerializableExtra(Constants.USERS);

            // One user opens a one-to-one chat; any other count passes the whole list.
            if (users.size() == 1) {
                activity.addFragment(ChatFragment.newInstance(users.get(0)));
            } else {
                activity.addFragment(ChatFragment.newInstance(users));
            }
        }

    }

}
