/*
 * Screen that shows one profile, either a user (looked up by id, by slug, or passed in whole) or
 * an organization, as a header above a tabbed ViewPager. onCreateView reads the type and id
 * arguments, binds views, then either draws at once or shows a loading overlay and fetches the
 * profile through the api; the callbacks store user, location or org and call setupUserView or
 * setupHeader and setupViewPager, each of which returns early if the fragment is no longer added.
 * Clicks on the header buttons open chat, connect, instant connect, urgent message or a popup
 * menu, most gated by the current plan. Dialog results come back through onActivityResult, and
 * removing a contact or an instant connect replaces this fragment with a fresh profile built from
 * the user id.
 */
package com.pellefen.ui.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.Request;
import com.pellefen.network.model.org.Organization;
import com.pellefen.network.model.response.OrganizationsResponse;
import com.pellefen.network.model.response.RequestsResponse;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.network.model.user.PendingTrackee;
import com.pellefen.network.model.user.Plan;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.activities.MapActivity;
import com.pellefen.ui.adapters.OrgProfilePagerAdapter;
import com.pellefen.ui.adapters.ProfilePopupAdapter;
import com.pellefen.ui.adapters.UserProfilePagerAdapter;
import com.pellefen.ui.fragments.dialogs.ConnectDialog;
import com.pellefen.ui.fragments.dialogs.InstantConnectDialog;
import com.pellefen.ui.fragments.dialogs.PlanExceededDialog;
import com.pellefen.ui.fragments.dialogs.RemoveContactDialog;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontButton;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.Constants;
import com.pellefen.util.Hosts;
import com.pellefen.util.Preferences;
import com.pellefen.util.UrlHelper;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Id or slug from the arguments; null when a whole User was passed in.
     */
    private String id;
    /**
     * One of the TYPE_ constants; a slug type is rewritten to TYPE_USER before the fetch so that
     * later switches only see TYPE_USER or TYPE_ORG.
     */
    private String type;
    private User user;
    private Organization org;
    /**
     * Last known location of the shown user; it drives whether the map menu item is visible and is
     * passed on to MapActivity.
     */
    private UserLocation location;

    public static final String TYPE_USER = "user_profile";
    public static final String TYPE_USER_SLUG = "user_profile_slug";
    public static final String TYPE_ORG = "org_profile";
    /**
     * Holds either a user or an organization pager adapter; it must be set before setupViewPager
     * runs, because that method reads this field.
     */
    private ProfilePopupAdapter.ProfilePagerAdapter adapter;
    /**
     * Kept so setupUserView can update the map item after an async load, since the menu may be
     * created before or after the response arrives.
     */
    private MenuItem mapBtn;
    /**
     * Set when a connect result arrives while the fragment is not resumed; onResume then redraws
     * and clears it.
     */
    private boolean hasToSetup;
    public static final int REMOVE_CONTACT_DIALOG = 1;
    public static final int CONNECT_DIALOG = 3;

    @BindView(R.id.profile_layout)      FrameLayout layout;
    @BindView(R.id.tabs)                TabLayout tabs;
    @BindView(R.id.scrolling_layout)    AppBarLayout scrollingLayout;
    @BindView(R.id.tabs_viewpager)      ViewPager viewPager;
    @BindView(R.id.progress_overlay)    RelativeLayout loading;

    @BindView(R.id.cover_picture)       ImageView coverPicture;
    @BindView(R.id.user_picture)        ImageView picture;
    @BindView(R.id.user_picture_badge)  ImageView pictureBadge;
    @BindView(R.id.profile_title)       CustomFontTextView title;
    @BindView(R.id.profile_subtitle)    CustomFontTextView subtitle;
    @BindView(R.id.profile_header)      RelativeLayout profileHeader;
    @BindView(R.id.button_send_urgent_message)  ImageView buttonUrgentMessage;
    @BindView(R.id.button_chat)         ImageView buttonChat;
    @BindView(R.id.button_more)         ImageView buttonMore;

    @BindView(R.id.button_instant_connect)      ButtonWithLoading buttonInstantConnect;
    @BindView(R.id.button_connect)      CustomFontButton buttonConnect;
    @BindView(R.id.button_bar)          LinearLayout buttonBar;

    /**
     * Format templates for organization branding paths; %s is replaced with the organization id.
     */
    private static final String ORGANIZATION_COVER = "branding/org/%s/cover.jpg";
    private static final String ORGANIZATION_LOGO = "branding/org/%s/logo.png";
    private ListPopupWindow morePopup;

    public ProfileFragment() {}

    /**
     * Builds a fragment that loads its profile by id (or slug) on creation; no User is stored, so
     * onCreateView takes the fetch branch.
     */
    public static ProfileFragment newInstance(String id, String type){
        Bundle args = new Bundle();
        args.putString(Constants.ID, id);
        args.putString(Constants.TYPE, type);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the whole user and location so the profile can be drawn without waiting, but
     * onCreateView still refetches because no id is set. For the signed-in user, the Gson round
     * trip makes a separate copy, so clearing its trackees below does not touch the shared
     * current-user object.
     */
    public static ProfileFragment newInstance(User user, UserLocation location){
        Bundle args = new Bundle();
        BlinkApplication.app();
        if (user.id.equals(BlinkApplication.getCurrentUser().id)) {
            Gson gson = new Gson();
            String json = gson.toJson(user);
            user = gson.fromJson(json, User.class);

            if (user.trackees != null)
                user.trackees.clear();
        }
        args.putSerializable(Constants.USER, user);
        args.putSerializable(Constants.LOCATION, location);
        args.putString(Constants.TYPE, TYPE_USER);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in layout and returned, so Butter Knife binds every field
        // against this view tree.
        layout = (FrameLayout) inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, layout);

        setHasOptionsMenu(true);

        // type and id are read on each onCreateView; id stays null when the fragment was built
        // from a User.
        type = getArguments().getString(Constants.TYPE);
        id = getArguments().getString(Constants.ID);

        switch (type) {
            case TYPE_USER_SLUG:
            case TYPE_USER:
                user = (User) getArguments().getSerializable(Constants.USER);
                location = (UserLocation) getArguments().getSerializable(Constants.LOCATION);

                // Three cases: no user but an id means fetch by id or slug; a user without an id
                // means show it and refresh it from the server by user.id; any other combination
                // draws directly from the arguments.
                if (user == null && id != null) {
                    showLoading();
                    boolean isSlug = TYPE_USER_SLUG.equals(type);
                    // Set before getUser so the response, handled by setupUserView and
                    // setupHeader, goes through the TYPE_USER branch; setListeners below also sees
                    // TYPE_USER.
                    this.type = ProfileFragment.TYPE_USER;
                    getUser(id, isSlug);
                } else if (user != null && id == null) {
                    showLoading();
                    getUser(user.id);
                } else
                    setupUserView();
                break;

            case TYPE_ORG:
                // A locally stored organization is read first so getTitle has a name while the
                // request runs; the response overwrites it.
                org = BlinkApplication.getDB().getOrganization(id);
                showLoading();
                getOrg(id);
                // INVISIBLE rather than GONE keeps the bar's space in the layout while hiding the
                // user actions.
                buttonBar.setVisibility(View.INVISIBLE);
                break;

            default:
                throw new IllegalArgumentException("Type must be USER or ORG");
        }

        setListeners();
        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever items the menu already holds so only the map button menu is shown.
        menu.clear();
        inflater.inflate(R.menu.map_button_menu, menu);
        mapBtn = menu.findItem(R.id.action_map_profile);


        // The map item is visible only when a location is known and not empty; setupUserView
        // repeats this check after a load.
        if (location != null) {
            mapBtn.setVisible(!location.isEmpty());
        } else {
            mapBtn.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The map action is handled only when the activity reports this fragment as the top one;
        // otherwise the item falls through to the default handling.
        if ((item.getItemId() == R.id.action_map_profile) && this.activity.isThisFragmentOnTop(this)) {
            Intent intent = new Intent(activity, MapActivity.class);
            intent.putExtra(Constants.USER, user);
            intent.putExtra(Constants.LOCATION, location);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chat is wired for every profile type; urgent message and the more menu only for users. The
     * connect buttons get their listeners in setupHeader, because whether they respond depends on
     * the loaded user.
     */
    private void setListeners() {
        buttonChat.setOnClickListener(this);

        if (type.equalsIgnoreCase(TYPE_USER)) {
            buttonUrgentMessage.setOnClickListener(this);
            buttonMore.setOnClickListener(this);
        }
    }

    public User getUser() {
        return user;
    }

    /**
     * Requires user to be set, since it refetches by user.id.
     */
    public void reload(){
        showLoading();
        getUser(user.id);
    }

    //---------- Requests ----------

    private void getUser(String id){
        getUser(id, false);
    }

    /**
     * Picks the slug or id endpoint, then runs the request asynchronously; the callbacks hide the
     * overlay first in every outcome.
     */
    private void getUser(String id, boolean isSlug){
        Call<UsersResponse> call = isSlug ? api.userSlug(id) : api.user(id);

        call.enqueue(new Callback<UsersResponse>() {
            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                hideLoading();

                if (response.isSuccessful()){
                    UsersResponse responseObj = response.body();

                    // Same trackee clearing as newInstance(User, UserLocation), so the signed-in
                    // user's own profile is never shown with a trackee list.
                    String userId = responseObj.user.id;
                    BlinkApplication.app();
                    if (userId.equals(BlinkApplication.getCurrentUser().id) && responseObj.user.trackees != null)
                        responseObj.user.trackees.clear();

                    user = responseObj.user;
                    location = responseObj.location;
                    setupUserView();
                } else {
                    Log.d("LOG", "ERROR");
                }
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                hideLoading();
                Log.d("LOG", "ERROR " + t.getMessage());
                // A network failure leaves the screen through the activity's back handling, since
                // there is no profile to show.
                activity.onBackPressed();
            }
        });
    }

    private void getOrg(String id){

        Call<OrganizationsResponse> call = api.organization(id);

        call.enqueue(new Callback<OrganizationsResponse>() {
            @Override
            public void onResponse(Call<OrganizationsResponse> call, Response<OrganizationsResponse> response) {
                hideLoading();

                if (response.isSuccessful()){
                    OrganizationsResponse responseObj = response.body();
                    // Only the first organization in the response is used.
                    org = responseObj.organizations.get(0);
                    // The child fragment manager is gone once the user has left the screen.
                    if (!isAdded()) return;
                    // The adapter is assigned before setupHeader and setupViewPager because
                    // setupViewPager reads the field.
                    adapter = new OrgProfilePagerAdapter(getChildFragmentManager(), org);
                    setupHeader();
                    setupViewPager();

                } else {
                    Log.d("LOG", "ERROR");
                }
            }

            @Override
            public void onFailure(Call<OrganizationsResponse> call, Throwable t) {
                hideLoading();
                Log.d("LOG", "ERROR " + t.getMessage());
                activity.onBackPressed();
            }
        });
    }


    /**
     * Called from async callbacks and onResume, so it returns early once the fragment is detached;
     * getChildFragmentManager needs an attached fragment.
     */
    private void setupUserView(){
        if (!isAdded())
            return;

        adapter = new UserProfilePagerAdapter(getChildFragmentManager(), user);

        // mapBtn is null when the menu has not been created yet; onCreateOptionsMenu applies the
        // same rule later.
        if (location != null && mapBtn != null)
            mapBtn.setVisible(!location.isEmpty());

        setupHeader();
        setupViewPager();

        ((TextView) activity.findViewById(R.id.toolbar_title)).setText(user.getFullName());
    }

    private void setupViewPager(){
        if (!isAdded())
            return;

        viewPager.setAdapter(adapter);
        // A limit of 2 keeps up to two pages on each side of the current one alive instead of
        // recreating them.
        viewPager.setOffscreenPageLimit(2);
        // setupWithViewPager creates the tabs from the adapter, so the custom tab views can only
        // be set after it.
        tabs.setupWithViewPager(viewPager);

        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).setCustomView(R.layout.view_tab_title);
        }
    }

    private void setupHeader(){
        if (!isAdded())
            return;

        // Shared placeholder for a missing user photo and for the picture while the user or
        // organization image loads.
        Drawable placeHolder = ResourcesCompat.getDrawable(getResources(), R.drawable.vector_user_placeholder, null);
        // Hidden first so a redraw clears an earlier badge; it is shown again only when show_badge
        // is set.
        pictureBadge.setVisibility(View.GONE);

        switch (type){
            case ProfileFragment.TYPE_USER:

                if (!TextUtils.isEmpty(user.cover)) {
                    Picasso.with(activity).load(UrlHelper.getCoverImage(user.id, user.cover)).into(coverPicture);
                }
                if (!TextUtils.isEmpty(user.pic)) {
                    Picasso.with(activity).load(UrlHelper.getThumbnail(user.id, user.pic)).placeholder(placeHolder).transform(new CircularTransform()).into(picture);
                } else {
                    picture.setImageDrawable(placeHolder);
                }
                title.setText(user.getFullName());
                subtitle.setText(user.getPosition(this));

                // Link movement is enabled only for organization members, whose subtitle from
                // getPosition may hold a clickable span; otherwise it is switched off.
                if (user.isInOrganization())
                    subtitle.setMovementMethod(LinkMovementMethod.getInstance());
                else
                    subtitle.setMovementMethod(null);

                if (user.show_badge)
                    pictureBadge.setVisibility(View.VISIBLE);

                // Button bar rules: your own profile hides all actions; a profile whose email is
                // present gets urgent message, chat and more; any other profile gets one of the
                // two connect buttons.
                if (user.id.equals(Preferences.getUserId())) {
                    buttonUrgentMessage.setVisibility(View.GONE);
                    buttonChat.setVisibility(View.GONE);
                    buttonMore.setVisibility(View.GONE);
                    buttonConnect.setVisibility(View.GONE);
                    buttonInstantConnect.setVisibility(View.GONE);
                }

                else if (user.email != null) {
                    buttonUrgentMessage.setVisibility(View.VISIBLE);
                    buttonChat.setVisibility(View.VISIBLE);
                    buttonMore.setVisibility(View.VISIBLE);
                    buttonConnect.setVisibility(View.GONE);
                    buttonInstantConnect.setVisibility(View.GONE);
                } else {
                    buttonUrgentMessage.setVisibility(View.GONE);
                    buttonChat.setVisibility(View.GONE);
                    buttonMore.setVisibility(View.GONE);

                    // Instant connect needs both the plan feature and the user's
                    // show_instant_connect flag; otherwise the ordinary connect button is shown.
                    if (BlinkApplication.getPlan().can(Plan.PLAN_LIMIT_USE_INSTANT_CONNECT) && user.show_instant_connect){
                        buttonInstantConnect.setOnClickListener(this);
                        buttonInstantConnect.setVisibility(View.VISIBLE);
                        buttonConnect.setVisibility(View.GONE);
                    } else {
                        buttonInstantConnect.setVisibility(View.GONE);
                        buttonConnect.setVisibility(View.VISIBLE);
                        // A pending request turns the connect button into a grey, non-clickable
                        // label: frm true reads as received, false as sent; with no pending
                        // request it is an accent-tinted button that opens the connect dialog.
                        PendingTrackee pendingTrackee = BlinkApplication.getCurrentUser().getPendingTrackee(user.id);
                        if (pendingTrackee == null) {
                            buttonConnect.setText(R.string.connect);
                            buttonConnect.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                            buttonConnect.setOnClickListener(this);
                        } else {
                            buttonConnect.setText(pendingTrackee.frm ? R.string.request_received : R.string.request_sent);
                            buttonConnect.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey)));
                            buttonConnect.setOnClickListener(null);
                        }
                    }

                }
                break;

            case ProfileFragment.TYPE_ORG:
                // Cover and logo URLs are built from the org id through the branding templates;
                // only the logo gets the placeholder and the circular crop.
                Picasso.with(activity).load(Hosts.at("https://cdn.glimmer.example/" + String.format(ORGANIZATION_COVER, org.id))).into(coverPicture);
                Picasso.with(activity).load(Hosts.at("https://cdn.glimmer.example/" + String.format(ORGANIZATION_LOGO, org.id))).placeholder(placeHolder).transform(new CircularTransform()).into(picture);
                title.setText(org.name);
                subtitle.setText(org.orgType.label);
                break;
        }
    }

    @Override
    public String getTitle() {
        // A user profile with a loaded user gives the full name; any other case gives the
        // organization name, or null when no org is known yet.
        return type.equalsIgnoreCase(TYPE_USER) && user != null ? user.getFullName() : org != null ? org.name : null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }


    /**
     * Shared gate for connect-style dialogs. An urgent message to someone already tracked is
     * checked against the urgent-message limit; every other case, including an urgent message to a
     * non-trackee, is checked against the connection-request limit. When the limit fails, a
     * plan-exceeded dialog is shown instead.
     */
    private void showConnectDialog(User usr, int type){
        if (usr == null) {
            return;
        }

        Plan plan = BlinkApplication.getPlan();

        // The plan refresh is enqueued and runs asynchronously, so the checks below still use the
        // current Plan object.
        if (plan.isPeriodFinished()) {
            api.plan().enqueue(BlinkApplication.keepPlan);
        }

        if (type == ConnectDialog.CONNECT_TYPE_URGENT_MESSAGE && BlinkApplication.getCurrentUser().hasTrackee(usr.id)) {
            if (!plan.can(Plan.PLAN_LIMIT_SEND_URGENT_MESSAGE)) {
                PlanExceededDialog dialog = PlanExceededDialog.newInstance(getResources().getString(R.string.feature_not_available));
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "fragment_plan_exceeded");
                return;
            }
        } else {
            if (!plan.can(Plan.PLAN_LIMIT_NUM_OF_CONNECTION_REQUESTS)) {
                PlanExceededDialog dialog = PlanExceededDialog.newInstance(getResources().getString(R.string.plan_exceeded_connections));
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "fragment_plan_exceeded");
                return;
            }
        }

        ConnectDialog dialog = ConnectDialog.newInstance(usr, type);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "fragment_connect");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.button_chat:
                activity.addFragment(ChatFragment.newInstance(user));
                break;

            // Same plan gate as showConnectDialog for a plain connect request; the dialog is shown
            // with this fragment as its target.
            case R.id.button_connect:
                if (user == null) {
                    return;
                }
                Plan plan = BlinkApplication.getPlan();

                if (plan.isPeriodFinished()) {
                    api.plan().enqueue(BlinkApplication.keepPlan);
                }

                if (!plan.can(Plan.PLAN_LIMIT_NUM_OF_CONNECTION_REQUESTS)) {
                    PlanExceededDialog dialog = PlanExceededDialog.newInstance(getResources().getString(R.string.plan_exceeded_connections));
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getFragmentManager(), "fragment_plan_exceeded");
                    return;
                }

                ConnectDialog dialog = ConnectDialog.newInstance(user, ConnectDialog.CONNECT_TYPE_CONNECT);
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "fragment_connect");
                break;

            case R.id.button_instant_connect:
                if (user != null) {
                    instantConnect(user, (ButtonWithLoading) v);
                }
                break;

            case R.id.button_more:
                // The popup is built on first use and then reused; each later tap toggles it
                // between shown and dismissed.
                if (morePopup == null) {
                    createMorePopup();
                }
                if (morePopup.isShowing()) {
                    morePopup.dismiss();
                } else {
                    morePopup.show();
                }
                break;

            case R.id.button_send_urgent_message:
                showUrgentMessageDialog();
                break;

            case R.id.popup_item:
                // A tag of 0 shares a profile link as plain text; any other tag opens the
                // remove-contact dialog. The popup is dismissed in both cases.
                if ((int) v.getTag() == 0) {
                    if (user != null) {
                        String shareBody = "Hi! I would like to share with you this Glimmer's profile: https://glimmer.example/u/" + user.slug;
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, user.getFullName() + "'s profile on Glimmer");
                        i.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(i, getResources().getString(R.string.share_using)));
                    }
                } else {
                    showRemoveContactDialog();
                }
                morePopup.dismiss();
                break;

            case R.id.profile_subtitle:
                if (type.equalsIgnoreCase(TYPE_USER))
                    activity.addFragment(newInstance(user.org, ProfileFragment.TYPE_ORG), null);
                break;
        }
    }

    /**
     * The dialog targets this fragment, so its result reaches onActivityResult, which calls
     * removeContact.
     */
    private void showRemoveContactDialog() {
        RemoveContactDialog dialog = RemoveContactDialog.newInstance(user);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "fragment_remove_contact");
    }

    /**
     * The refresh-then-check order matches showConnectDialog, but here the urgent-message limit is
     * always the one checked.
     */
    private void showUrgentMessageDialog() {
        Plan plan = BlinkApplication.getPlan();
        if (plan.isPeriodFinished()) {
            api.plan().enqueue(BlinkApplication.keepPlan);
        }
        if (!plan.can(Plan.PLAN_LIMIT_SEND_URGENT_MESSAGE)) {
            PlanExceededDialog dialog = PlanExceededDialog.newInstance(getResources().getString(R.string.feature_not_available));
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "fragment_plan_exceeded");
        } else {
            ConnectDialog dialog = ConnectDialog.newInstance(user, ConnectDialog.CONNECT_TYPE_URGENT_MESSAGE);
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "fragment_urgent_message");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Popup size comes from the adapter's measurement; the vertical offset moves it up by half its
     * height. For example, a measured height of 200 gives an offset of -100.
     */
    private void createMorePopup() {
        ProfilePopupAdapter adapter = new ProfilePopupAdapter(this);
        morePopup = new ListPopupWindow(activity);
        morePopup.setAdapter(adapter);
        morePopup.setAnchorView(buttonMore);
        morePopup.setModal(true);
        morePopup.setOnItemClickListener(this);

        Point size = adapter.measureWidthAndHeight();
        morePopup.setWidth(size.x);
        morePopup.setHeight(size.y);
        morePopup.setVerticalOffset(-size.y / 2);
        morePopup.setHorizontalOffset(-36);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a redraw that onActivityResult deferred because the fragment was not resumed.
        if (hasToSetup) {
            setupUserView();
            hasToSetup = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK changes state. For a connect request it records a sent request so the
        // connect button redraws as pending (in onResume when the fragment is not resumed yet).
        // For an instant connect it reads a user and a type from the result intent.
        if (requestCode == ConnectDialog.CONNECT_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {
                BlinkApplication.getCurrentUser().addPendingTrackee(user.id, false);
                if (isResumed()) setupUserView();
                else hasToSetup = true;
            }
        } else if (requestCode == InstantConnectDialog.INSTANT_CONNECT_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {
                User usr = (User) intent.getSerializableExtra(Constants.USER);
                int type = intent.getIntExtra(Constants.TYPE, 0);
                if (type == InstantConnectDialog.TYPE_URGENT)
                    showConnectDialog(usr, type);
                else
                    activity.addFragment(ChatFragment.newInstance(usr));
            }
        } else if (resultCode == 1) {
            switch (requestCode) {
                case REMOVE_CONTACT_DIALOG: removeContact();    break;
            }
        }
    }

    /**
     * Only makes the overlay visible; hideLoading fades it out and marks it GONE when the fade
     * ends.
     */
    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // The GONE state is set in onAnimationEnd so the overlay keeps blocking the view until the
        // alpha fade has finished.
        loading.animate().alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * On success the local trackee entry is removed and this fragment is replaced by a new profile
     * built from the user id, which fetches the user again. A failure only logs.
     */
    private void removeContact(){
        Call<Void> call = api.removeContact(user.id);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()){
                    BlinkApplication.getCurrentUser().removeTrackee(user.id);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, newInstance(user.id, type));
                    fragmentTransaction.commit();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("LOG", "ERROR while trying to remove contact");
            }
        });
    }

    /**
     * Sends a connect request for the user and shows a spinner on the button while it runs. On a
     * response that holds both requests and users, it uses the first of each.
     */
    private void instantConnect(final User user, final ButtonWithLoading button){
        Request request = new Request();
        request.usr = user.id;
        request.sta = 1;

        if (button != null) {
            button.startLoading();
        }

        Call<RequestsResponse> call = api.connect(request.mapalize());
        call.enqueue(new Callback<RequestsResponse>() {
            @Override
            public void onResponse(Call<RequestsResponse> call, Response<RequestsResponse> response) {
                button.stopLoading();

                if (response.isSuccessful() && response.body().requests != null && response.body().users != null) {
                    Request req = response.body().requests.get(0);
                    User usr = response.body().users.get(0);

                    // An approved request moves the user from pending to trackee in the signed-in
                    // user's state before the replacement profile loads.
                    if (req.isApproved()) {
                        BlinkApplication.getCurrentUser().removePendingTrackee(usr.id);
                        BlinkApplication.getCurrentUser().addTrackee(usr.id, usr);
                    }

                    ProfileFragment.this.user = usr;
                    // The dialog answers the profile that replaces this one.
                    ProfileFragment profile = ProfileFragment.newInstance(ProfileFragment.this.user.id, type);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, profile);
                    fragmentTransaction.commit();

                    InstantConnectDialog instantConnectDialog = InstantConnectDialog.newInstance(usr);
                    instantConnectDialog.setTargetFragment(profile, 0);
                    // The dialog is shown on this fragment's manager right after the replace is
                    // committed.
                    instantConnectDialog.show(getFragmentManager(), "fragment_connect");
                }
            }

            @Override
            public void onFailure(Call<RequestsResponse> call, Throwable t) {
                Log.d("LOG", "ERROR while trying to send instant connect");
            }
        });
    }
}
