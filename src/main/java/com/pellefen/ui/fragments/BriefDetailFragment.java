/*
 * Shows a single brief either as received by the current user or as the user's own sent brief,
 * depending on a mode flag in the fragment arguments. onCreateView inflates and binds the layout,
 * then either draws a brief that was passed in or fetches one by id through loadBrief. Both paths
 * end in showBrief, which fills the whole screen; for a sent brief it also starts one users
 * request per recipient group and fills a collapsible contact list for each. The row click
 * handlers toggle those lists using open flags that showBrief resets. Contact buttons inside the
 * lists come back through onClick, and the interested buttons go through answerBrief, which allows
 * one answer request at a time.
 */
package com.pellefen.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.Brief;
import com.pellefen.network.model.Request;
import com.pellefen.network.model.response.BriefResponse;
import com.pellefen.network.model.response.RequestsResponse;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.network.model.user.Plan;
import com.pellefen.network.model.user.Tag;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.adapters.ContactListAdapter;
import com.pellefen.ui.fragments.dialogs.ConnectDialog;
import com.pellefen.ui.fragments.dialogs.InstantConnectDialog;
import com.pellefen.ui.fragments.dialogs.LabelsDialog;
import com.pellefen.ui.fragments.dialogs.PlanExceededDialog;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.ui.views.SquareImageView;
import com.pellefen.util.Constants;
import com.pellefen.util.DateUtils;
import com.pellefen.util.IntentFactory;
import com.pellefen.util.LabelsHelper;
import com.pellefen.util.Preferences;
import com.pellefen.util.StringUtils;
import com.pellefen.util.UrlHelper;
import com.google.gson.JsonArray;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for all four contact adapters, so every button inside a list item
 * arrives at onClick.
 */
public class BriefDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Either the id given to the first factory or the string form of the passed brief's id, so
     * getBriefId works before a fetch finishes.
     */
    private String briefId;
    private Call<UsersResponse> callPendingUsers;
    private Call<UsersResponse> callInterestedUsers;
    private Call<UsersResponse> callNotInterestedUsers;
    private Call<UsersResponse> callTosendUsers;
    /**
     * Non-null only while an answer request is in flight; answerBrief uses it to ignore further
     * taps until the callbacks clear it.
     */
    private Call<Void> callAnswer;
    /**
     * Replaced by each successful loadBrief. answerBrief changes it in place before sending it.
     */
    private Brief brief;
    /**
     * The current user when the brief's owner id equals the stored user id; otherwise the user
     * from the arguments or from the response.
     */
    private User owner;
    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    LinearLayout layout;
    /**
     * Each open flag mirrors whether its list is expanded. showBrief resets all four and sets the
     * one for the list it opens; the click handlers flip them.
     */
    private boolean interestedOpen;
    private boolean pendingOpen;
    private boolean notInterestedOpen;
    private boolean tosendOpen;
    /**
     * True when the brief is shown as received (owner card and answer buttons); false when it is
     * shown as sent (status banner and recipient lists).
     */
    private boolean recvd;
    @BindView(R.id.brief_scroll) ScrollView briefScroll;
    @BindView(R.id.brief_toreview) LinearLayout briefReviewDenied;
    @BindView(R.id.progress_overlay) RelativeLayout loading;
    @BindView(R.id.published) CardView ownerCard;
    @BindView(R.id.contact_picture) SquareImageView ownerPic;
    @BindView(R.id.contact_picture_badge) ImageView ownerBadge;
    @BindView(R.id.contact_name) CustomFontTextView ownerName;
    @BindView(R.id.contact_description) CustomFontTextView ownerDesc;
    @BindView(R.id.interest_view) LinearLayout interestView;
    @BindView(R.id.brief_title) CustomFontTextView brief_title;
    @BindView(R.id.brief_denied_icon) ImageView briefDeniedIcon;
    @BindView(R.id.brief_review_icon) ImageView briefReviewIcon;
    @BindView(R.id.brief_review) CustomFontTextView briefReviewDeniedText;
    @BindView(R.id.brief_review_title) CustomFontTextView briefReviewDeniedTitle;
    @BindView(R.id.brief_role) CustomFontTextView role;
    @BindView(R.id.brief_location) CustomFontTextView where;
    @BindView(R.id.brief_when) CustomFontTextView when;
    @BindView(R.id.brief_budget) CustomFontTextView budget;
    @BindView(R.id.brief_description) CustomFontTextView description;
    @BindView(R.id.status) CardView statusCard;
    @BindView(R.id.status_color) LinearLayout statusColor;
    @BindView(R.id.status_title) CustomFontTextView status;
    @BindView(R.id.interest_answer) CustomFontTextView interestAnswer;
    @BindView(R.id.brief_tosend) CardView tosendView;
    @BindView(R.id.tosend_recycler) RecyclerView tosendTable;
    @BindView(R.id.tosend_arrow) CustomFontTextView tosendArrow;
    @BindView(R.id.tosend_title) CustomFontTextView tosendTitle;
    @BindView(R.id.reach_view) LinearLayout reachView;
    @BindView(R.id.brief_reach_top) CustomFontTextView reachTop;
    @BindView(R.id.brief_interested) CardView interestedView;
    @BindView(R.id.interested_total_text) CustomFontTextView interestedTotal;
    @BindView(R.id.interested_recycler) RecyclerView interestedTable;
    @BindView(R.id.interested_arrow) CustomFontTextView interestedArrow;
    @BindView(R.id.brief_pending) CardView pendingView;
    @BindView(R.id.pending_total_text) CustomFontTextView pendingTotal;
    @BindView(R.id.pending_recycler) RecyclerView pendingTable;
    @BindView(R.id.pending_arrow) CustomFontTextView pendingArrow;
    @BindView(R.id.brief_not_interested) CardView notInterestedView;
    @BindView(R.id.not_interested_total_text) CustomFontTextView notInterestedTotal;
    @BindView(R.id.not_interested_recycler) RecyclerView notInterestedTable;
    @BindView(R.id.not_interested_arrow) CustomFontTextView notInterestedArrow;
    @BindView(R.id.interested_title) CustomFontTextView interestedTitle;
    @BindView(R.id.interested) ButtonWithLoading interestedBTN;
    @BindView(R.id.no_interested) ButtonWithLoading noInterestedBTN;
    /**
     * Each user list and its adapter are created on the first showBrief that needs them and reused
     * on later redraws. The lists hold users once loaded, or a single null loading entry before
     * that.
     */
    private ContactListAdapter tosendUsersAdapter;
    private ArrayList<User> tosendUsers;
    private ArrayList<User> interestedUsers;
    private ArrayList<User> pendingUsers;
    private ArrayList<User> notInterestedUsers;
    private ContactListAdapter interestedUsersAdapter;
    private ContactListAdapter pendingUsersAdapter;
    private ContactListAdapter notInterestedUsersAdapter;

    /**
     * For a brief that is only known by id. The id is stored as a Serializable and read back with
     * getString, which works because it is a String.
     */
    public static BriefDetailFragment newInstance(boolean recvd, String id) {
        BriefDetailFragment fragment = new BriefDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean(Constants.MODE, recvd);
        args.putSerializable(Constants.ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For a brief already in memory. The user argument becomes the owner unless the brief belongs
     * to the current user.
     */
    public static BriefDetailFragment newInstance(boolean recvd, Brief brief, User user) {
        BriefDetailFragment fragment = new BriefDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean(Constants.MODE, recvd);
        args.putSerializable(Constants.BRIEF, brief);
        args.putSerializable(Constants.USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds the views before reading the arguments, because both branches below touch bound views.
     * A null id means the brief-and-user factory was used.
     */
    @Override
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    public View onCreateView(final LayoutInflater inflater, @SuppressWarnings("NullableProblems") final ViewGroup container, Bundle savedInstanceState) {
        layout = (LinearLayout) inflater.inflate(R.layout.fragment_brief_detail, container, false);
        ButterKnife.bind(this, layout);
        recvd = getArguments().getBoolean(Constants.MODE);
        String id = getArguments().getString(Constants.ID);
        if (id == null) {
            brief = (Brief) getArguments().getSerializable(Constants.BRIEF);
            // Owner ids are compared as strings against the id in Preferences. The current user's
            // own record is used for a brief they own.
            if (brief.owner.toString().equals(Preferences.getUserId())) {
                owner = BlinkApplication.getCurrentUser();
            }
            else {
                owner = (User) getArguments().getSerializable(Constants.USER);
            }

            briefId = brief.id.toString();
            // A received brief that is still marked new for this user is fetched again with
            // refreshParent set, so the received tabs reload once the server reports it. loadBrief
            // hides the scroll view, but showBrief makes it visible again straight after, so the
            // passed copy stays on screen while the fetch runs.
            if (recvd) {
                Brief.Receiver rec = brief.getReceiver(Preferences.getUserId());
                if (rec != null && rec.isNew())
                    loadBrief(briefId, true);
            }
            showBrief();
        }
        else {
            // Hidden until loadBrief's response arrives, so the empty layout is never shown.
            briefScroll.setVisibility(View.GONE);
            briefId = id;
            loadBrief(id);
        }

        // Requests onCreateOptionsMenu, which empties the menu for this screen.
        setHasOptionsMenu(true);
        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the items that earlier screens put in the shared menu, so this screen shows none
        // of them.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    public String getBriefId() {
        return briefId;
    }


    public Brief getBrief() {
        return brief;
    }

    /**
     * Plain fetch with no reload of the BriefsFragment lists.
     */
    public void loadBrief(String id) {
        loadBrief(id, false);
    }

    /**
     * Fetches the brief and redraws the screen. When refreshParent is true, every BriefsFragment
     * on its received tab is reloaded after a successful response. A non-successful response hides
     * the spinner and leaves the content hidden. A response after the user has left is dropped.
     */
    public void loadBrief(String id, final boolean refreshParent) {
        // Shows the spinner and hides the content until a callback decides what to show.
        loading.setVisibility(View.VISIBLE);
        briefScroll.setVisibility(View.GONE);
        api.brief(id).enqueue(new Callback<BriefResponse>() {
            @Override
            public void onResponse(@SuppressWarnings("NullableProblems") Call<BriefResponse> call, @SuppressWarnings("NullableProblems") Response<BriefResponse> response) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    BriefResponse briefResponse = response.body();
                    brief = briefResponse.brief;
                    // For a brief the user does not own, the owner is the first entry of the
                    // response's users list. An empty list would throw here.
                    if (brief.owner.toString().equals(Preferences.getUserId()))
                        owner = BlinkApplication.getCurrentUser();
                    else
                        owner = briefResponse.users.get(0);
                    showBrief();
                    if (refreshParent)
                        for (BaseFragment fragment : activity.getFragmentsOfType(BriefsFragment.class)) {
                            BriefsFragment bfr = (BriefsFragment) fragment;
                            if (bfr.isOnReceived())
                                bfr.reload();
                        }
                }
            }

            @SuppressWarnings("NullableProblems")
            @Override
            public void onFailure(Call<BriefResponse> call, Throwable t) {
                // On a network failure only the spinner goes away; the content stays hidden and
                // the error is only logged.
                Log.d("LOG", "ERROR " + t.getMessage());
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds the whole screen from brief, owner and recvd. It is called again after a reload or
     * an answer, which is why it resets the open flags and reuses existing adapters instead of
     * creating new ones.
     */
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private void showBrief() {
        brief_title.setText(brief.title);
        briefScroll.setVisibility(View.VISIBLE);
        // The review/declined banner is hidden by default and shown again below only for a sent
        // brief that is under review or denied.
        briefReviewDenied.setVisibility(View.GONE);
        // Every flag starts false; each branch below sets to true the list it shows expanded.
        interestedOpen = false;
        pendingOpen = false;
        notInterestedOpen = false;
        tosendOpen = false;
        statusCard.setVisibility(View.VISIBLE);

        // Received mode: the owner card and the status for this user are shown, and the sent-only
        // reach section is hidden.
        if (recvd) {
            ownerCard.setVisibility(View.VISIBLE);
            reachView.setVisibility(View.GONE);
            status.setText(brief.getReceivedStatusText(Preferences.getUserId()));

            ownerBadge.setVisibility(owner.show_badge ? View.VISIBLE : View.GONE);
            ownerName.setText(owner.getFullName());
            ownerDesc.setText(owner.getPosition());
            String url = UrlHelper.getThumbnail(owner.id, owner.pic);
            // An empty thumbnail URL gets the placeholder drawable directly instead of a Picasso
            // load.
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(activity).load(url).fit().transform(new CircularTransform()).placeholder(R.drawable.vector_user_placeholder).into(ownerPic);
            }
            else {
                ownerPic.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.vector_user_placeholder));
            }

            // This user's receiver entry decides which answer prompt is shown. With no entry, the
            // interest panel keeps the texts it already had.
            Brief.Receiver rec = brief.getReceiver(Preferences.getUserId());
            if (rec != null) {
                if (!rec.isInterested()) {
                    interestView.setVisibility(View.VISIBLE);
                    interestAnswer.setVisibility(View.GONE);
                    // A pending or new receiver gets the first question with both buttons. Any
                    // other state that is not yet interested gets the stronger prompt with only
                    // the interested button.
                    if (rec.isPendingOrNew()) {
                        interestedTitle.setText(R.string.are_interested);
                        interestedBTN.setText(R.string.im_interested);
                        noInterestedBTN.setVisibility(View.VISIBLE);
                    }
                    else {
                        interestedTitle.setText(R.string.are_really_interested);
                        interestedBTN.setText(R.string.im_interested_now);
                        noInterestedBTN.setVisibility(View.GONE);
                    }
                }
                else {
                    // An interested receiver has nothing left to answer, so the whole panel is
                    // hidden.
                    interestView.setVisibility(View.GONE);
                    interestAnswer.setVisibility(View.GONE);
                }
                // Pending swaps the colours: a light grey bar with the status colour as text.
                // Every other state uses the status colour as the bar with white text.
                statusColor.setBackgroundColor(getResources().getColor(rec.isPending() ? R.color.grey_light : brief.getReceivedStatusColor(Preferences.getUserId())));
                status.setTextColor(getResources().getColor(rec.isPending() ? brief.getReceivedStatusColor(Preferences.getUserId()) : R.color.white));
            }
            else {
                interestView.setVisibility(View.VISIBLE);
                interestAnswer.setVisibility(View.GONE);
            }
        }
        else {
            // Sent mode. The banner shows the orange review style or the red declined style, and
            // the last reason text in both cases.
            if (brief.isToReview() || brief.isDenied()) {
                if (brief.isToReview()) {
                    briefReviewIcon.setVisibility(View.VISIBLE);
                    briefDeniedIcon.setVisibility(View.GONE);
                    briefReviewDenied.setBackground(getResources().getDrawable(R.drawable.simple_border_orange));
                    briefReviewDeniedTitle.setText(R.string.brief_review);
                }
                else {
                    briefReviewIcon.setVisibility(View.GONE);
                    briefDeniedIcon.setVisibility(View.VISIBLE);
                    briefReviewDeniedTitle.setText(R.string.brief_declined);
                    briefReviewDenied.setBackground(getResources().getDrawable(R.drawable.simple_border_red));
                }
                briefReviewDenied.setVisibility(View.VISIBLE);
                briefReviewDeniedText.setText(brief.getLastReason());
            }
            ownerCard.setVisibility(View.GONE);
            interestView.setVisibility(View.GONE);
            interestAnswer.setVisibility(View.GONE);
            reachView.setVisibility(View.VISIBLE);
            reachTop.setVisibility(View.GONE);
            statusColor.setBackgroundColor(getResources().getColor(brief.getStatusBackColor()));
            status.setText(brief.getStatusText());
            status.setTextColor(getResources().getColor(brief.getStatusColor()));
            // Converts the 320 dp list height to pixels; at density 2.0 a long list is 640 px
            // tall.
            float scale = getResources().getDisplayMetrics().density;
            // All four list cards start hidden, and each is shown below only when its group has
            // entries.
            interestedView.setVisibility(View.GONE);
            pendingView.setVisibility(View.GONE);
            notInterestedView.setVisibility(View.GONE);
            tosendView.setVisibility(View.GONE);

            // A brief still pending or in review has not reached anyone yet, so only the planned
            // recipients of the first source are listed.
            if (brief.isPendingOrReviewing()) {
                if (brief.sources.size() > 0) {
                    Brief.Source source = brief.sources.get(0);
                    // recvrs is a Gson element; anything other than an array leaves the to-send
                    // card hidden.
                    if (source.recvrs.isJsonArray()) {
                        JsonArray persons = source.recvrs.getAsJsonArray();
                        if (persons.size() > 0) {
                            // The to-send list is the only list in this branch, so it starts
                            // expanded.
                            tosendOpen = true;
                            tosendView.setVisibility(View.VISIBLE);
                            // Role tag lookup uses the first role of the first source. A source
                            // with no roles throws here. Without a limit, all the planned
                            // recipients are the top.
                            int top = source.limit != null ? source.limit : persons.size();
                            // Uses the tag's plural label when the role id is known locally,
                            // otherwise the raw role id in the same sentence.
                            Tag tag = BlinkApplication.getDB().getTag(brief.sources.get(0).roles.get(0));
                            if (tag != null) {
                                tosendTitle.setText(String.format(getResources().getString(R.string.reach_top_in), top, tag.plural, brief.getWhere()));
                            }
                            else
                                tosendTitle.setText(String.format(getResources().getString(R.string.reach_top_in), top, brief.sources.get(0).roles.get(0), brief.getWhere()));

                            // First draw builds a read-only adapter with a vertical layout and
                            // this fragment as its click listener; later draws only empty the
                            // existing list.
                            if (tosendUsers == null) {
                                tosendUsers = new ArrayList<>();
                                tosendUsersAdapter = new ContactListAdapter(tosendUsers, tosendTable);
                                tosendUsersAdapter.setContactReadOnlyMode(true);
                                tosendTable.setAdapter(tosendUsersAdapter);
                                tosendTable.setHasFixedSize(true);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                                tosendTable.setLayoutManager(linearLayoutManager);
                                tosendUsersAdapter.setOnClickListener(this);
                            }
                            else {
                                tosendUsers.clear();
                                tosendUsersAdapter.notifyDataSetChanged();
                            }
                            // A single null entry with the adapter's loading flag stands for the
                            // loading row until the response replaces the list.
                            tosendUsersAdapter.setLoading(true);
                            tosendUsers.add(null);
                            tosendUsersAdapter.notifyItemInserted(tosendUsers.size());
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tosendTable.getLayoutParams();
                            ArrayList<String> receivers = new ArrayList<>();
                            // Requests at most limit ids, taken from the start of the array. For
                            // example, 10 ids with limit 4 request only the first 4.
                            int i, limit = persons.size();
                            if (source.limit != null && persons.size() > source.limit)
                                limit = source.limit;
                            for (i = 0; i < limit; i++)
                                receivers.add(persons.get(i).getAsString());
                            // With more than three recipients the list gets the fixed 320 dp
                            // height and scrolls inside it; three or fewer wrap their content.
                            if (receivers.size() > 3) {
                                lp.height = (int) (320 * scale);
                            }
                            else
                                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            tosendTable.setLayoutParams(lp);

                            // Stored in a field so the running request stays reachable from the
                            // fragment.
                            callTosendUsers = api.users(receivers);
                            callTosendUsers.enqueue(new Callback<UsersResponse>() {
                                @Override
                                public void onResponse(@SuppressWarnings("NullableProblems") Call<UsersResponse> call, @SuppressWarnings("NullableProblems") Response<UsersResponse> response) {
                                    // The loading flag is cleared on every response. Only a 200
                                    // while the fragment is still added replaces the list; other
                                    // success codes are just logged.
                                    tosendUsersAdapter.setLoading(false);
                                    if (response.isSuccessful()) {
                                        switch (response.code()) {
                                            case 200:
                                                if (isAdded()) {
                                                    UsersResponse usersResponse = response.body();
                                                    tosendUsers = usersResponse.users;
                                                    tosendUsersAdapter.refreshItems(usersResponse.users);
                                                }
                                                break;
                                            default:
                                                Log.d("LOG", "Error code: " + response.code());
                                                break;
                                        }
                                    }
                                }

                                @SuppressWarnings("NullableProblems")
                                @Override
                                public void onFailure(Call<UsersResponse> call, Throwable t) {
                                    tosendUsersAdapter.setLoading(false);
                                }
                            });
                        }
                    }
                }
            }
            else {
                // Without a limit on the first source, the reach-top line stays hidden.
                if (brief.sources.size() > 0 && brief.sources.get(0).limit != null) {
                    reachTop.setVisibility(View.VISIBLE);
                    reachTop.setText(String.format(getResources().getString(R.string.reach_top), brief.sources.get(0).limit));
                }

                // Receiver ids with status 2 fill the interested list. The total shown is the
                // count of ids, not the number of users the server returns.
                final ArrayList<String> receivers = brief.getReceivers(2);
                if (receivers.size() > 0) {
                    interestedOpen = true;
                    interestedView.setVisibility(View.VISIBLE);
                    interestedTotal.setText(String.valueOf(receivers.size()));
                    if (interestedUsers == null) {
                        interestedUsers = new ArrayList<>();
                        interestedUsersAdapter = new ContactListAdapter(interestedUsers, interestedTable);
                        interestedUsersAdapter.setContactReadOnlyMode(true);
                        interestedTable.setAdapter(interestedUsersAdapter);
                        interestedTable.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                        interestedTable.setLayoutManager(linearLayoutManager);
                        interestedUsersAdapter.setOnClickListener(this);
                    }
                    else {
                        interestedUsers.clear();
                        interestedUsersAdapter.notifyDataSetChanged();
                    }
                    interestedUsersAdapter.setLoading(true);
                    interestedUsers.add(null);
                    interestedUsersAdapter.notifyItemInserted(interestedUsers.size());
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) interestedTable.getLayoutParams();
                    if (receivers.size() > 3) {
                        lp.height = (int) (320 * scale);
                    }
                    else
                        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    interestedTable.setLayoutParams(lp);

                    // One users request per group; each callback fills only its own adapter, so
                    // the three groups can finish in any order.
                    callInterestedUsers = api.users(receivers);
                    callInterestedUsers.enqueue(new Callback<UsersResponse>() {
                        @Override
                        public void onResponse(@SuppressWarnings("NullableProblems") Call<UsersResponse> call, @SuppressWarnings("NullableProblems") Response<UsersResponse> response) {
                            interestedUsersAdapter.setLoading(false);
                            if (response.isSuccessful()) {
                                switch (response.code()) {
                                    case 200:
                                        if (isAdded()) {
                                            UsersResponse usersResponse = response.body();
                                            interestedUsers = usersResponse.users;
                                            interestedUsersAdapter.refreshItems(usersResponse.users);
                                        }
                                        break;
                                    default:
                                        Log.d("LOG", "Error code: " + response.code());
                                        break;
                                }
                            }
                        }

                        @SuppressWarnings("NullableProblems")
                        @Override
                        public void onFailure(Call<UsersResponse> call, Throwable t) {
                            interestedUsersAdapter.setLoading(false);
                        }
                    });
                }
                else
                    interestedView.setVisibility(View.GONE);

                // Statuses 0 and 1 are merged into the pending group, giving the count shown in
                // pendingTotal.
                final ArrayList<String> receivers2 = brief.getReceivers(0);
                receivers2.addAll(brief.getReceivers(1));
                if (receivers2.size() > 0) {
                    // Only the first group that has entries starts expanded, in the order
                    // interested, pending, not interested. For example, with no interested ids, 2
                    // pending and 5 not interested, the pending list opens and the not-interested
                    // list is collapsed.
                    pendingOpen = !interestedOpen;
                    pendingView.setVisibility(View.VISIBLE);
                    pendingTable.setVisibility(pendingOpen ? View.VISIBLE : View.GONE);
                    // The arrow icon follows the open flag: expand_more when open, arrow_right
                    // when collapsed.
                    pendingArrow.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BlinkApplication.app(), pendingOpen ? R.drawable.vector_expand_more : R.drawable.vector_arrow_right), null);
                    pendingTotal.setText(String.valueOf(receivers2.size()));
                    if (pendingUsers == null) {
                        pendingUsers = new ArrayList<>();
                        pendingUsersAdapter = new ContactListAdapter(pendingUsers, pendingTable);
                        pendingUsersAdapter.setContactReadOnlyMode(true);
                        pendingTable.setAdapter(pendingUsersAdapter);
                        pendingTable.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                        pendingTable.setLayoutManager(linearLayoutManager);
                        pendingUsersAdapter.setOnClickListener(this);
                    }
                    else {
                        pendingUsers.clear();
                        pendingUsersAdapter.notifyDataSetChanged();
                    }
                    pendingUsersAdapter.setLoading(true);
                    pendingUsers.add(null);
                    pendingUsersAdapter.notifyItemInserted(pendingUsers.size());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pendingTable.getLayoutParams();
                    if (receivers2.size() > 3) {
                        params.height = (int) (320 * scale);
                    }
                    else
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    pendingTable.setLayoutParams(params);

                    callPendingUsers = api.users(receivers2);
                    callPendingUsers.enqueue(new Callback<UsersResponse>() {
                        @Override
                        public void onResponse(@SuppressWarnings("NullableProblems") Call<UsersResponse> call, @SuppressWarnings("NullableProblems") Response<UsersResponse> response) {
                            pendingUsersAdapter.setLoading(false);
                            if (response.isSuccessful()) {
                                switch (response.code()) {
                                    case 200:
                                        if (isAdded()) {
                                            UsersResponse usersResponse = response.body();
                                            pendingUsers = usersResponse.users;
                                            pendingUsersAdapter.refreshItems(usersResponse.users);
                                        }
                                        break;
                                    default:
                                        Log.d("LOG", "Error code: " + response.code());
                                        break;
                                }
                            }
                        }

                        @SuppressWarnings("NullableProblems")
                        @Override
                        public void onFailure(Call<UsersResponse> call, Throwable t) {
                            pendingUsersAdapter.setLoading(false);
                        }
                    });
                }
                else
                    pendingView.setVisibility(View.GONE);

                // Status 3 fills the not-interested group, which opens only if neither group above
                // it did.
                final ArrayList<String> receivers3 = brief.getReceivers(3);
                if (receivers3.size() > 0) {
                    notInterestedOpen = !pendingOpen && !interestedOpen;
                    notInterestedView.setVisibility(View.VISIBLE);
                    notInterestedTable.setVisibility(notInterestedOpen ? View.VISIBLE : View.GONE);
                    notInterestedArrow.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BlinkApplication.app(), notInterestedOpen ? R.drawable.vector_expand_more : R.drawable.vector_arrow_right), null);
                    notInterestedTotal.setText(String.valueOf(receivers3.size()));

                    if (notInterestedUsers == null) {
                        notInterestedUsers = new ArrayList<>();
                        notInterestedUsersAdapter = new ContactListAdapter(notInterestedUsers, notInterestedTable);
                        notInterestedUsersAdapter.setContactReadOnlyMode(true);
                        notInterestedTable.setAdapter(notInterestedUsersAdapter);
                        notInterestedTable.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                        notInterestedTable.setLayoutManager(linearLayoutManager);
                        notInterestedUsersAdapter.setOnClickListener(this);
                    }
                    else {
                        notInterestedUsers.clear();
                        notInterestedUsersAdapter.notifyDataSetChanged();
                    }
                    notInterestedUsersAdapter.setLoading(true);
                    notInterestedUsers.add(null);
                    notInterestedUsersAdapter.notifyItemInserted(notInterestedUsers.size());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) notInterestedTable.getLayoutParams();
                    if (receivers3.size() > 3) {
                        params.height = (int) (320 * scale);
                    }
                    else
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    notInterestedTable.setLayoutParams(params);

                    callNotInterestedUsers = api.users(receivers3);
                    callNotInterestedUsers.enqueue(new Callback<UsersResponse>() {
                        @Override
                        public void onResponse(@SuppressWarnings("NullableProblems") Call<UsersResponse> call, @SuppressWarnings("NullableProblems") Response<UsersResponse> response) {
                            notInterestedUsersAdapter.setLoading(false);
                            if (response.isSuccessful()) {
                                switch (response.code()) {
                                    case 200:
                                        if (isAdded()) {
                                            UsersResponse usersResponse = response.body();
                                            notInterestedUsers = usersResponse.users;
                                            notInterestedUsersAdapter.refreshItems(usersResponse.users);
                                        }
                                        break;
                                    default:
                                        Log.d("LOG", "Error code: " + response.code());
                                        break;
                                }
                            }
                        }

                        @SuppressWarnings("NullableProblems")
                        @Override
                        public void onFailure(Call<UsersResponse> call, Throwable t) {
                            notInterestedUsersAdapter.setLoading(false);
                        }
                    });
                }
                else
                    notInterestedView.setVisibility(View.GONE);
            }
        }

        // Cleared first, so a role with no local tag shows empty instead of the previous brief's
        // label.
        role.setText("");
        // Runs for both modes and always reads the first role of the first source.
        Tag tag = BlinkApplication.getDB().getTag(brief.sources.get(0).roles.get(0));
        if (tag != null) {
            role.setText(StringUtils.capitalize(tag.label));
        }
        where.setText(brief.getWhere());

        // Falls back to the no_when string when neither deadline is set.
        String whenStr = getString(R.string.no_when);
        if (brief.deadlineFrom != null) {
            // The suffix from DateUtils is wrapped in single quotes, so SimpleDateFormat prints it
            // as literal text after the day.
            DateFormat formatFrom = new SimpleDateFormat("MMM dd'" + DateUtils.getDayOfMonthSuffix(brief.getDeadLineFromField(Calendar.HOUR_OF_DAY)) + "' yyyy");
            whenStr = "From " + formatFrom.format(brief.getDeadLineFrom());
        }
        if (brief.deadlineTo != null) {
            DateFormat formatTo = new SimpleDateFormat("MMM dd'" + DateUtils.getDayOfMonthSuffix(brief.getDeadLineToField(Calendar.HOUR_OF_DAY)) + "' yyyy");
            // With both deadlines the text reads "From … To …"; with only the end date it reads
            // "To …".
            whenStr = (brief.deadlineFrom != null ? whenStr + " " : "") + "To " + formatTo.format(brief.getDeadLineTo());
        }
        when.setText(whenStr);
        budget.setText(brief.getBudgetString());
        description.setText(brief.description);
    }

    /**
     * Every brief detail screen uses the briefs section title and has no subtitle.
     */
    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_briefs);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Toggles the interested list. The flag is flipped after the views change, so it always
     * matches what is on screen. This relies on showBrief having set the flag to match the list's
     * visibility.
     */
    @OnClick(R.id.interested_row)
    public void clickInterested(final View view) {
        if (interestedOpen) {
            interestedArrow.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BlinkApplication.app(), R.drawable.vector_arrow_right), null);
            interestedTable.setVisibility(View.GONE);
        }
        else {
            interestedArrow.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BlinkApplication.app(), R.drawable.vector_expand_more), null);
            interestedTable.setVisibility(View.VISIBLE);
        }

        interestedOpen = !interestedOpen;
    }

    /**
     * Same toggle for the pending list, using pendingOpen.
     */
    @OnClick(R.id.pending_row)
    public void clickPending(final View view) {
        if (pendingOpen) {
            pendingArrow.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BlinkApplication.app(), R.drawable.vector_arrow_right), null);
            pendingTable.setVisibility(View.GONE);
        }
        else {
            pendingArrow.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BlinkApplication.app(), R.drawable.vector_expand_more), null);
            pendingTable.setVisibility(View.VISIBLE);
        }

        pendingOpen = !pendingOpen;
    }

    /**
     * Same toggle for the not-interested list, using notInterestedOpen.
     */
    @OnClick(R.id.not_interested_row)
    public void clickNotInterested(final View view) {
        if (notInterestedOpen) {
            notInterestedArrow.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BlinkApplication.app(), R.drawable.vector_arrow_right), null);
            notInterestedTable.setVisibility(View.GONE);
        }
        else {
            notInterestedArrow.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BlinkApplication.app(), R.drawable.vector_expand_more), null);
            notInterestedTable.setVisibility(View.VISIBLE);
        }

        notInterestedOpen = !notInterestedOpen;
    }

    /**
     * Same toggle for the to-send list, which showBrief always opens when it has entries.
     */
    @OnClick(R.id.tosend_row)
    public void clickToSend(final View view) {
        if (tosendOpen) {
            tosendArrow.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BlinkApplication.app(), R.drawable.vector_arrow_right), null);
            tosendTable.setVisibility(View.GONE);
        }
        else {
            tosendArrow.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BlinkApplication.app(), R.drawable.vector_expand_more), null);
            tosendTable.setVisibility(View.VISIBLE);
        }

        tosendOpen = !tosendOpen;
    }

    /**
     * Receives clicks from the list items. The user comes from the view's USER tag and the action
     * is chosen by the view id. The instant-connect button does nothing here, and any id not
     * listed opens the user's profile.
     */
    @Override
    public void onClick(final View v) {
        final User user = (User) v.getTag(R.id.USER);
        switch (v.getId()) {
            case R.id.button_connect:
                showConnectDialog(user, ConnectDialog.CONNECT_TYPE_CONNECT);
                break;
            case R.id.button_chat:
                activity.addFragment(ChatFragment.newInstance(user));
                break;
            case R.id.button_instant_connect:
                break;
            case R.id.button_phone:
                // The phone and email buttons carry the number or address in their own tags;
                // toString throws if the tag is missing.
                fireIntent(IntentFactory.getPhoneCallIntent(v.getTag(R.id.PHONE).toString()));
                break;
            case R.id.button_email:
                fireIntent(IntentFactory.getEmailIntent(v.getTag(R.id.EMAIL).toString()));
                break;
            case R.id.contact_labels:
                // Opens the labels dialog for the contact id in the view's ID tag, with this
                // fragment as its target.
                LabelsDialog labelsDialog = LabelsDialog.newInstance(LabelsHelper.getLabelsFor((String) v.getTag(R.id.ID)));
                labelsDialog.setTargetFragment(this, 0);
                labelsDialog.show(getFragmentManager(), "fragment_contacts");
                break;
            case R.id.button_send_urgent_message:
                showConnectDialog(user, ConnectDialog.CONNECT_TYPE_URGENT_MESSAGE);
                break;

            default:
                activity.addFragment(ProfileFragment.newInstance(user, null), null);
                break;
        }
    }

    /**
     * Opens the connect dialog only if the current plan allows it; a null user does nothing. An
     * expired period starts a plan refresh through keepPlan, but the checks below still use the
     * plan already in hand. An urgent message to a user the current user tracks is checked against
     * the urgent-message limit; every other case is checked against the connection-request limit.
     */
    private void showConnectDialog(final User user, final int type) {
        if (user != null) {
            final Plan plan = BlinkApplication.getPlan();
            if (plan.isPeriodFinished()) {
                api.plan().enqueue(BlinkApplication.keepPlan);
            }

            if (type == ConnectDialog.CONNECT_TYPE_URGENT_MESSAGE && BlinkApplication.getCurrentUser().hasTrackee(user.id)) {
                if (!plan.can(Plan.PLAN_LIMIT_SEND_URGENT_MESSAGE)) {
                    PlanExceededDialog planExceededDialog = PlanExceededDialog.newInstance(getResources().getString(R.string.feature_not_available));
                    planExceededDialog.setTargetFragment(this, 0);
                    planExceededDialog.show(getFragmentManager(), "fragment_plan_exceeded");
                    return;
                }
            }
            else if (!plan.can(Plan.PLAN_LIMIT_NUM_OF_CONNECTION_REQUESTS)) {
                PlanExceededDialog planExceededDialog = PlanExceededDialog.newInstance(getResources().getString(R.string.plan_exceeded_connections));
                planExceededDialog.setTargetFragment(this, 0);
                planExceededDialog.show(getFragmentManager(), "fragment_plan_exceeded");
                return;
            }

            ConnectDialog connectDialog = ConnectDialog.newInstance(user, type);
            connectDialog.setTargetFragment(this, 0);
            connectDialog.show(getFragmentManager(), "fragment_connect");
        }
    }

    /**
     * Sends a connect request for the user and shows the loading state on the button if one is
     * given. On a response that has both requests and users, it takes the first of each and adds
     * the user to the current user's trackees when the request is approved. It then replaces the
     * first matching entry in each of the three recipient lists and shows the instant-connect
     * dialog.
     */
    private void instantConnect(final User user, final ButtonWithLoading button) {
        final Request request = new Request();
        request.usr = user.id;
        request.sta = 1;

        if (button != null)
            button.startLoading();

        // Kept because this inside the callback would refer to the anonymous Callback, not the
        // fragment needed as the dialog's target.
        final BriefDetailFragment self = this;

        api.connect(request.mapalize()).enqueue(new Callback<RequestsResponse>() {
            @Override
            public void onResponse(@SuppressWarnings("NullableProblems") Call<RequestsResponse> call, @SuppressWarnings("NullableProblems") Response<RequestsResponse> response) {
                button.stopLoading();
                if (response.isSuccessful() && response.body().requests != null && response.body().users != null) {
                    Request instantRequest = response.body().requests.get(0);
                    User instantUser = response.body().users.get(0);
                    if (instantRequest.isApproved()) {
                        BlinkApplication.getCurrentUser().removePendingTrackee(instantUser.id);
                        BlinkApplication.getCurrentUser().addTrackee(instantUser.id, instantUser);
                    }

                    // Matches by id and stops at the first hit in each list; the adapter is told
                    // only about the changed position.
                    for (int i = 0; i < interestedUsers.size(); i++) {
                        User us = interestedUsers.get(i);
                        if (us.id.equals(instantUser.id)) {
                            interestedUsers.set(i, instantUser);
                            interestedUsersAdapter.notifyItemChanged(i);
                            break;
                        }
                    }

                    for (int i = 0; i < pendingUsers.size(); i++) {
                        User us = pendingUsers.get(i);
                        if (us.id.equals(instantUser.id)) {
                            pendingUsers.set(i, instantUser);
                            pendingUsersAdapter.notifyItemChanged(i);
                            break;
                        }
                    }

                    for (int i = 0; i < notInterestedUsers.size(); i++) {
                        User us = notInterestedUsers.get(i);
                        if (us.id.equals(instantUser.id)) {
                            notInterestedUsers.set(i, instantUser);
                            notInterestedUsersAdapter.notifyItemChanged(i);
                            break;
                        }
                    }

                    InstantConnectDialog instantConnectDialog = InstantConnectDialog.newInstance(instantUser);
                    instantConnectDialog.setTargetFragment(self, 0);
                    instantConnectDialog.show(getFragmentManager(), "fragment_connect");
                }
            }

            @SuppressWarnings("NullableProblems")
            @Override
            public void onFailure(Call<RequestsResponse> call, Throwable t) {
                Log.d("LOG", "ERROR while trying to send instant connect");
            }
        });
    }

    /**
     * Ignores calls while callAnswer is set. Otherwise it lets brief.answer update the local brief
     * and sends the request only when that returns true, spinning the button that was tapped. The
     * whole brief is sent as a map, not just the answer.
     */
    private void answerBrief(boolean answer) {
        if (callAnswer == null) {
            final boolean interested = answer;
            ButtonWithLoading btn = interested ? interestedBTN : noInterestedBTN;
            if (brief.answer(interested)) {
                btn.startLoading();

                callAnswer = api.answerBrief(brief.id.toString(), brief.mapalize());
                final ButtonWithLoading btnLoading = btn;
                callAnswer.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@SuppressWarnings("NullableProblems") Call<Void> call, @SuppressWarnings("NullableProblems") Response<Void> response) {
                        // Received-tab lists reload on every response, before success is checked,
                        // so they reflect whatever the server now holds.
                        for (BaseFragment fragment : activity.getFragmentsOfType(BriefsFragment.class)) {
                            BriefsFragment bfr = (BriefsFragment) fragment;
                            if (bfr.isOnReceived())
                                bfr.reload();
                        }
                        btnLoading.stopLoading();
                        if (response.isSuccessful()) {
                            // showBrief redraws from the brief that answer already changed
                            // locally, then the scroll returns to the top so the new status is
                            // visible.
                            showBrief();
                            briefScroll.scrollTo(0, 0);
                            if (interested)
                                activity.showPopUp(R.string.brief_popup_interested_title, R.string.brief_popup_interested_desc, R.color.green_accept, true, R.drawable.vector_accept);
                            else
                                activity.showPopUp(R.string.brief_popup_not_interested_title, R.string.brief_popup_not_interested_desc, R.color.grey, true, R.drawable.vector_cancel);
                        }
                        else {
                            Log.d("LOG", "Failed to answer brief");
                            activity.showError(R.string.title_briefs);
                        }
                        // Cleared in both callbacks, so the next tap can send another answer
                        // whether this one succeeded or not.
                        callAnswer = null;
                    }

                    @SuppressWarnings("NullableProblems")
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        activity.showError(R.string.title_briefs);
                        btnLoading.stopLoading();
                        callAnswer = null;
                    }
                });
            }
        }
    }

    /**
     * Bound to the interested button by the view binder; sends a positive answer.
     */
    @OnClick(R.id.interested)
    public void setInterested() {
        answerBrief(true);
    }

    /**
     * Bound to the not-interested button by the view binder; sends a negative answer.
     */
    @OnClick(R.id.no_interested)
    public void setNotInterested() {
        answerBrief(false);
    }
}
