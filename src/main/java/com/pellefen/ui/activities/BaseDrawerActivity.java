/*
 * Hosts a navigation drawer, a toolbar and a stack of BaseFragment screens added to
 * fragment_container, and routes server events to them. Drawer choices reset or extend the back
 * stack. A back-stack listener then retitles the toolbar, moves the keyboard layout listener to
 * the new top fragment, calls its onFragmentResume, and finishes the activity once the container
 * is empty. Push payloads reach the static handlePushExtra through this_instance, the last
 * activity created, while socket messages reach handleWebSocket; both refresh the matching
 * fragments, raise the request and conversation counts behind the app badge, and then either play
 * a sound or post a system notification. Every posted notification goes through the ten-argument
 * generateNotification, whose id comes from hashFromId.
 */
package com.pellefen.ui.activities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.api.StandaloneCallManager;
import com.pellefen.network.model.Notification;
import com.pellefen.network.model.Request;
import com.pellefen.network.model.conversation.Conversation;
import com.pellefen.network.model.conversation.Message;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.network.model.user.Location;
import com.pellefen.network.model.user.Plan;
import com.pellefen.network.model.user.User;
import com.pellefen.network.websocket.WebSocketClient;
import com.pellefen.ui.BaseActivity;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.fragments.BriefDetailFragment;
import com.pellefen.ui.fragments.BriefsFragment;
import com.pellefen.ui.fragments.ChatFragment;
import com.pellefen.ui.fragments.ContactsListFragment;
import com.pellefen.ui.fragments.ConversationsFragment;
import com.pellefen.ui.fragments.FeedFragment;
import com.pellefen.ui.fragments.InviteFragment;
import com.pellefen.ui.fragments.ProfileFragment;
import com.pellefen.ui.fragments.RequestsFragment;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontEditText;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.Constants;
import com.pellefen.util.IntentFactory;
import com.pellefen.util.Preferences;
import com.pellefen.util.UrlHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives its own drawer menu clicks; goTo feeds menu ids through the same handler.
 */
public class BaseDrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code passed with the search intent in onNavigationItemSelected; LOCATION_SETTINGS
     * below plays the same role for the location settings screen.
     */
    public static final int SEARCH_NETWORK = 3004;
    /**
     * The three push types are also indexes into NOTIFICATION_GROUPS, so their values 0, 1 and 2
     * must stay in step with that array's order; they also travel as the "type" extra of
     * notification intents.
     */
    public static final int PUSH_TYPE_REQUEST = 0;
    public static final int PUSH_TYPE_MESSAGE = 1;
    public static final int PUSH_TYPE_INFORMATION = 2;
    public static final int LOCATION_SETTINGS = 300;

    /**
     * Filled by the generated view binder during ButterKnife.bind in onCreate and set back to null
     * by its unbinder; package-private so that binder can write them.
     */
    @BindView(R.id.nav_drawer)
    NavigationView drawer;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Header views found in onCreate from the drawer's first header; setupDrawer fills them from
     * preferences.
     */
    private ImageView userImgPlaceHolder;
    private ImageView userImg;
    /**
     * Count labels inside the action views of the conversations and requests menu items, hidden
     * while their count is zero.
     */
    private TextView countConversations;
    private TextView countRequests;
    private CustomFontTextView userName;
    private CustomFontTextView userTitle;
    /**
     * Spinner placed as the logout item's action view, shown only while the logout call is
     * pending.
     */
    private ProgressBar logoutProgress;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Mirrors the last value passed to setTitleEditMode and is read through isOnEditMode.
     */
    private boolean editMode;
    /**
     * Socket client singleton taken in onCreate and read again by reopenWebsocket.
     */
    private WebSocketClient ws;
    private MenuItem locationMenu;

    /**
     * Unread request and conversation counts; each setter sends their sum as the app badge, so
     * both must be kept current.
     */
    private int reqCount;
    private int convCount;
    /**
     * Root view of the top fragment when that fragment asks for keyboard events, otherwise null;
     * the keyboard listener, the drawer-open handler and the touch handler all key off it.
     */
    private View contentFrame;

    /**
     * Infers the soft keyboard from layout changes: the gap between the window's root height and
     * the content frame's height is compared with a threshold, 600 px on roots taller than 1800 px
     * and 300 px otherwise. Only a change of state is reported, both to the activity's
     * onShowKeyboard or onHideKeyboard and as a local broadcast.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (contentFrame != null) {
                int rootHeight;
                int frameHeight;
                int kThres;

                // height of the root view
                rootHeight = contentFrame.getRootView().getHeight();

                // height of the content frame
                frameHeight = contentFrame.getHeight();

                // height difference above which the keyboard counts as open
                kThres = (rootHeight > 1800) ? 600 : 300;

                // Example: root 1920 and frame 1800 give a gap of 120, under the 600 threshold, so
                // the keyboard counts as closed and 120 becomes the closed baseline; a later frame
                // of 1000 gives 920, over 600, so it opens with a reported height of 920 - 120 =
                // 800.
                final int keyboardHeight = rootHeight - frameHeight;
                final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseDrawerActivity.this);
                if (keyboardHeight <= kThres) {
                    // The baseline is taken from the first closed measurement only, while the
                    // stored value is still negative; it stands for the part of the gap that is
                    // not keyboard.
                    if (keyboardHeightClosed < 0) {
                        keyboardHeightClosed = keyboardHeight;
                    }
                    // Only a change from open to closed notifies here; repeated closed layouts
                    // send nothing.
                    if (keyboardOpen) {
                        keyboardOpen = false;
                        onHideKeyboard();
                        localBroadcastManager.sendBroadcast(new Intent("KeyboardWillHide"));
                    }
                } else {
                    if (!keyboardOpen) {
                        keyboardOpen = true;
                        // Subtracting the closed baseline leaves just the keyboard's share of the
                        // gap.
                        final int kHeight = (keyboardHeight - keyboardHeightClosed);
                        onShowKeyboard(kHeight);
                        Intent intent = new Intent("KeyboardWillShow");
                        // Receivers read the height from the KeyboardHeight extra; the hide
                        // broadcast carries no extra.
                        intent.putExtra("KeyboardHeight", kHeight);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                }
            }
        }
    };
    /**
     * Static handle used by handlePushExtra, which has no activity of its own; it is only assigned
     * in onCreate, so it refers to the most recently created instance.
     */
    public static BaseDrawerActivity this_instance;
    /**
     * One listener shared by the header image, placeholder, name and subtitle, so a tap on any of
     * them opens the profile.
     */
    private View.OnClickListener gotoMyProfile;

    /**
     * Indexed by push type in generateNotification; a type outside 0..2 throws
     * ArrayIndexOutOfBoundsException there.
     */
    public static final String[] NOTIFICATION_GROUPS = {
            "REQUEST_NOTIFICATION_GROUP",
            "MESSAGE_NOTIFICATION_GROUP",
            "INFO_NOTIFICATION_GROUP",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this instance the target of static push handling; a later onCreate on another
        // instance takes over.
        this_instance = this;
        // The layout must be set before ButterKnife.bind, which looks up drawer, drawerLayout and
        // toolbar in it; setSupportActionBar then needs the bound toolbar.
        setContentView(R.layout.drawer_activity);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // Index 0 expects the navigation view to have at least one header; the header lookups
        // below all read from it.
        View header = drawer.getHeaderView(0);

        userImg = (ImageView) header.findViewById(R.id.header_image);
        userImgPlaceHolder = (ImageView) header.findViewById(R.id.header_image_placeholder);

        userName = (CustomFontTextView) header.findViewById(R.id.header_title);
        userTitle = (CustomFontTextView) header.findViewById(R.id.header_subtitle);
        gotoMyProfile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only when a current user is cached; with none the tap does
                // nothing and the drawer stays open.
                User user = BlinkApplication.getCurrentUser();
                if (user != null) {
                    addFragment(ProfileFragment.newInstance(user, BlinkApplication.getUserLocation()), null);
                    drawerLayout.closeDrawers();
                }
            }
        };
        userImg.setOnClickListener(gotoMyProfile);
        userImgPlaceHolder.setOnClickListener(gotoMyProfile);
        userName.setOnClickListener(gotoMyProfile);
        userTitle.setOnClickListener(gotoMyProfile);

        // The toggle drives the hamburger indicator; opening the drawer hides the keyboard, and
        // each drawer state change closes an open popup through closePopUp.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // contentFrame is null unless the top fragment listens for the keyboard, and only
                // then is its window token used to hide the keyboard.
                if (contentFrame != null) {
                    InputMethodManager imm = (InputMethodManager) BaseDrawerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentFrame.getWindowToken(), 0);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                closePopUp();
            }
        };
        // This click only arrives while the drawer indicator is disabled, which setTitleEditMode
        // does on entering edit mode, so tapping the back arrow leaves edit mode.
        actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitleEditMode(false);
            }
        });
        // The left arrow shown in place of the hamburger while the indicator is disabled.
        actionBarDrawerToggle.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.vector_arrow_left));
        // A null tint list keeps the menu icons' own colours instead of the view's tint.
        drawer.setItemIconTintList(null);

        // Each of these menu items must have an action layout containing text_count, or the
        // chained lookup fails.
        countConversations = (TextView) drawer.getMenu().findItem(R.id.menu_conversations).getActionView().findViewById(R.id.text_count);
        countConversations.setVisibility(View.GONE);

        countRequests = (TextView) drawer.getMenu().findItem(R.id.menu_requests).getActionView().findViewById(R.id.text_count);
        countRequests.setVisibility(View.GONE);
        // The logout spinner is built in code: an 80 by 80 pixel ProgressBar, right and vertically
        // centred, inside a LinearLayout set as the logout item's action view.
        logoutProgress = new ProgressBar(this);
        logoutProgress.setVisibility(View.GONE);
        final LinearLayout linearLayout = new LinearLayout(this);
        drawer.getMenu().findItem(R.id.menu_logout).setActionView(linearLayout);
        linearLayout.addView(logoutProgress);
        final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(80, 80);
        llp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        logoutProgress.setLayoutParams(llp);
        // Kept so setLocationColor can swap its icon later.
        locationMenu = drawer.getMenu().findItem(R.id.menu_location);
        // Runs after every back-stack change and is where the top fragment's state is applied: an
        // empty container finishes the activity; otherwise the keyboard is hidden, popups close
        // and the title is set before keyboard listening moves to the new fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                final BaseFragment currentFragment = getFragment();
                if (currentFragment == null) {
                    finish();
                } else {
                    if (contentFrame != null) {
                        InputMethodManager imm = (InputMethodManager) BaseDrawerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(contentFrame.getWindowToken(), 0);
                    }
                    closePopUp();
                    setTitleFromFragment(currentFragment);
                    // The listener must come off the old frame before contentFrame is reassigned,
                    // or the previous fragment's view would keep reporting keyboard changes.
                    if (contentFrame != null) {
                        contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
                    }
                    // Fragments that do not listen for the keyboard leave contentFrame null, which
                    // turns off the keyboard listener, the drawer-open hiding and the keyboard
                    // forwarding to fragments.
                    if (currentFragment.keyboardListener()) {
                        contentFrame = currentFragment.getView();
                        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
                        // A touch-down that reaches the frame itself hides the keyboard and is
                        // consumed; other actions pass through.
                        contentFrame.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    InputMethodManager imm = (InputMethodManager) BaseDrawerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(contentFrame.getWindowToken(), 0);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                    } else {
                        contentFrame = null;
                    }
                    // Called on each back-stack change for whichever fragment ends up on top,
                    // including one revealed by a pop.
                    currentFragment.onFragmentResume();
                }


            }
        });

        // Registered before syncState below, which aligns the indicator with the drawer's current
        // state.
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        drawer.setNavigationItemSelectedListener(this);

        // Fills the header from preferences and needs the header views found above.
        setupDrawer();

        actionBarDrawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ws = WebSocketClient.getInstance();
    }

    public int getConversationsCount() {
        return convCount;
    }

    /**
     * Stores the count and refreshes the badge at once, then posts the label change to the UI
     * thread, so it may be called from the push handler's thread. Example: reqCount 2 and newConv
     * 3 set the badge to 5 and show "3"; newConv 0 hides the label.
     */
    public void setConversationsCount(final int newConv) {
        convCount = newConv;
        BlinkApplication.app().setBadge(reqCount + convCount);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newConv == 0) {
                    countConversations.setVisibility(View.GONE);
                } else {
                    countConversations.setVisibility(View.VISIBLE);
                    countConversations.setText(newConv + "");
                }
            }
        });
    }

    public int getRequestsCount() {
        return reqCount;
    }

    /**
     * Same pattern as setConversationsCount with the request label; the badge again gets reqCount
     * + convCount.
     */
    public void setRequestsCount(final int newReqs) {
        reqCount = newReqs;
        BlinkApplication.app().setBadge(reqCount + convCount);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newReqs == 0) {
                    countRequests.setVisibility(View.GONE);
                } else {
                    countRequests.setVisibility(View.VISIBLE);
                    countRequests.setText(newReqs + "");
                }
            }
        });
    }

    /**
     * Picks the location menu icon from the age of the last stored location time: a time of -1 or
     * less keeps the plain locate icon; otherwise the colour resource returned for that age maps
     * to the green, orange or red icon, and any other colour also keeps the plain one.
     */
    public void setLocationColor() {
        final long time = Preferences.getLong(Constants.LOCATION_TIME);
        int image_resource = R.drawable.vector_locate_me;
        if (time > -1) {
            switch (Location.getAgeColor(time)) {
                case R.color.green_accept:
                    image_resource = R.drawable.vector_locate_menu_green;
                    break;
                case R.color.orange:
                    image_resource = R.drawable.vector_locate_menu_orange;
                    break;
                case R.color.red_button:
                    image_resource = R.drawable.vector_locate_menu_red;
                    break;
                default:
                    break;
            }
        }
        locationMenu.setIcon(getResources().getDrawable(image_resource));
    }

    /**
     * Reads name, title and image URL from preferences; a non-empty URL is loaded through Picasso
     * with a circular transform into userImg and the placeholder is hidden, while an empty one
     * shows the placeholder view instead.
     */
    public void setupDrawer() {
        userName.setText(Preferences.getString(Constants.USER_NAME));
        userTitle.setText(Preferences.getString(Constants.USER_TITLE));
        final String image = Preferences.getString(Constants.USER_IMAGE);
        if (!TextUtils.isEmpty(image)) {
            userImgPlaceHolder.setVisibility(View.GONE);
            userImg.setVisibility(View.VISIBLE);
            Picasso.with(this).load(image).transform(new CircularTransform()).into(userImg);
        } else {
            userImgPlaceHolder.setVisibility(View.VISIBLE);
            userImg.setVisibility(View.GONE);
            userImg.setImageResource(R.drawable.vector_user_placeholder);
        }
    }

    /**
     * Lets code trigger a drawer choice by menu id; an id missing from the menu returns false and
     * does nothing.
     */
    public boolean goTo(int menuId) {
        MenuItem item = drawer.getMenu().findItem(menuId);
        return item != null ? onNavigationItemSelected(item) : false;
    }

    /**
     * Returns true and closes the drawer for each handled item; logout returns false straight away
     * so the drawer stays open with its spinner, and unknown ids also return false.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        boolean clicked = false;
        switch (menuItem.getItemId()) {
            // setFragment trims the stack to its bottom entry before adding, so these screens sit
            // one level above the root.
            case R.id.menu_briefs:
                setFragment(BriefsFragment.newInstance());
                clicked = true;
                break;
            case R.id.menu_conversations:
                setFragment(ConversationsFragment.newInstance());
                clicked = true;
                break;
            case R.id.menu_requests:
                setFragment(RequestsFragment.newInstance());
                clicked = true;
                break;
            case R.id.menu_contacts:
                setFragment(ContactsListFragment.newInstance(null));
                clicked = true;
                break;
            // Feed is treated as the root: the stack is first trimmed to its bottom entry, and if
            // that is not a FeedFragment everything is popped and a fresh feed added; otherwise
            // the existing feed reloads. Example: [Feed, Chat, Profile] becomes [Feed] and
            // reloads; [Briefs, Chat] becomes [Briefs], then empty, then [Feed].
            case R.id.menu_feed:
                clearAllFragments();
                final BaseFragment currentFragment = getFragment();
                if (!(currentFragment instanceof FeedFragment)) {
                    clearAllFragments(true);
                    addFragment(FeedFragment.newInstance());
                } else {
                    ((FeedFragment) currentFragment).reload();
                }
                clicked = true;
                break;
            case R.id.menu_invite:
                setFragment(InviteFragment.newInstance());
                clicked = true;
                break;
            // Both outcomes of the logout call hide the spinner, finish this activity and run the
            // application's logout, so a failed request still logs out locally.
            case R.id.menu_logout:
                logoutProgress.setVisibility(View.VISIBLE);
                api.logout().enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        logoutProgress.setVisibility(View.GONE);
                        finish();
                        ((BlinkApplication) getApplication()).logout(false);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        logoutProgress.setVisibility(View.GONE);
                        finish();
                        ((BlinkApplication) getApplication()).logout(false);
                    }
                });
                return false;
            case R.id.menu_location:
                startActivityForResult(new Intent(this, LocationSettingsActivity.class), LOCATION_SETTINGS);
                clicked = true;
                break;
            case R.id.menu_search:
                startActivityForResult(IntentFactory.getSearchIntent(this, ContactsListFragment.NETWORK_MODE), SEARCH_NETWORK);
                clicked = true;
                break;
            default:
                break;
        }
        if (clicked) {
            drawerLayout.closeDrawers();
            return true;
        } else {
            return false;
        }
    }

    public DrawerLayout getDrawer() {
        return drawerLayout;
    }

    /**
     * Pops one fragment while more than one entry remains, so the bottom screen is not popped
     * here; with one entry or none the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Identity comparison with the fragment the container currently shows.
     */
    public boolean isThisFragmentOnTop(BaseFragment fragment) {
        return getFragment() == fragment;
    }

    /**
     * Returns the fragment the container shows, the one added last, or null when it is empty; the
     * cast expects every fragment placed there to be a BaseFragment.
     */
    protected BaseFragment getFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Leaves edit mode and resets the toolbar text; click listeners are cleared and the subtitle
     * hidden so a previous fragment's handlers and subtitle do not carry over.
     */
    private void setTitleFromFragment(BaseFragment fragment) {
        if (fragment != null) {
            setTitleEditMode(false);
            final TextView title = (TextView) findViewById(R.id.toolbar_title);
            title.setText(fragment.getTitle());
            title.setOnClickListener(null);
            final TextView subtitle = (TextView) findViewById(R.id.toolbar_subtitle);
            subtitle.setVisibility(View.GONE);
            subtitle.setOnClickListener(null);
        }
    }

    /**
     * Switches the toolbar between its view row and its edit field. Entering focuses the field,
     * asks for the keyboard and disables the drawer indicator so the navigation button becomes the
     * back arrow; leaving hides the keyboard and restores the indicator. The top fragment is told
     * in both cases, which also happens on every back-stack change through setTitleFromFragment.
     */
    public void setTitleEditMode(boolean editMode) {
        this.editMode = editMode;
        LinearLayout view_mode = (LinearLayout) findViewById(R.id.toolbar_view_mode);
        view_mode.setVisibility(editMode ? View.GONE : View.VISIBLE);
        CustomFontEditText edit = (CustomFontEditText) findViewById(R.id.toolbar_edit);
        edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (editMode) {
            edit.requestFocus();
            InputMethodManager imm = (InputMethodManager) BaseDrawerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            InputMethodManager imm = (InputMethodManager) BaseDrawerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        }
        if (getFragment() != null) {
            getFragment().OnTitleEditModeChanged();
        }
    }

    public boolean isOnEditMode() {
        return editMode;
    }

    /**
     * Replaces the container's content without adding to the back stack, and TAG is not used; as
     * the back stack does not change, the back-stack listener does not run for this replacement.
     */
    public void replaceFragment(BaseFragment baseFragment, String TAG) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, baseFragment).commit();
    }

    /**
     * The fragment's class name serves as the back-stack entry name.
     */
    public void addFragment(BaseFragment baseFragment) {
        addFragment(baseFragment, baseFragment.getClass().getName());
    }

    public void clearAllFragments() {
        clearAllFragments(false);
    }

    /**
     * Pops back-stack entries from index 1, or from index 0 when clearAll is true, up to the top.
     * Example: with 4 entries and clearAll false, entry 1 and everything above it go, leaving 1;
     * with 1 entry nothing happens. executePendingTransactions applies the pop at once, so a
     * following add and getFragment see the trimmed stack.
     */
    public void clearAllFragments(boolean clearAll) {
        final int entries = getSupportFragmentManager().getBackStackEntryCount();
        if (entries > (clearAll ? 0 : 1)) {
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(clearAll ? 0 : 1);
            getSupportFragmentManager().popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    public void setFragment(BaseFragment baseFragment) {
        setFragment(baseFragment, baseFragment.getClass().getName());
    }

    /**
     * Trims the stack to its bottom entry, then adds the new fragment above it.
     */
    public void setFragment(BaseFragment baseFragment, String tag) {
        clearAllFragments();
        addFragment(baseFragment, tag);
    }

    /**
     * Adds rather than replaces, so earlier fragments keep their views under the new one; the
     * commit runs later on the main thread, so getFragment returns the new fragment only after
     * that.
     */
    public void addFragment(BaseFragment baseFragment, String tag) {
        getSupportFragmentManager().beginTransaction().addToBackStack(tag).add(R.id.fragment_container, baseFragment).commit();
    }

    /**
     * Collects fragments whose runtime class is class_type itself or one of its supertypes, since
     * isAssignableFrom is called on the fragment's class; null slots in the manager's list are
     * skipped.
     */
    @SuppressWarnings("unchecked")
    public List<BaseFragment> getFragmentsOfType(Class class_type) {
        List<BaseFragment> result = new ArrayList<>();
        for (Fragment item : getSupportFragmentManager().getFragments()) {
            if (item != null && item.getClass().isAssignableFrom(class_type)) {
                result.add((BaseFragment) item);
            }
        }
        return result;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Forwards to the top fragment; it is reached from the keyboard listener, which only runs
     * while contentFrame belongs to the current fragment.
     */
    @Override
    protected void onShowKeyboard(int keyboardSize) {
        getFragment().onShowKeyboard(keyboardSize);
    }

    @Override
    protected void onHideKeyboard() {
        getFragment().onHideKeyboard();
    }

    /**
     * Handles a push payload whose "type" is parsed as an int, so a missing or non-numeric type
     * throws NumberFormatException, and a type outside the three cases does nothing. Each case
     * optionally parses the "extra" JSON, updates counts, refreshes matching fragments, and drops
     * its parsed object when the screen on top already showed the event while the lifecycle
     * handler reports a current activity. A notification is then posted if there is no current
     * activity or a parsed object remains, built from that object or else from "message" or a
     * default text; otherwise only a sound plays.
     */
    public static void handlePushExtra(Context context, Map<String, String> data) {
        // fragment is non-null only when this_instance is, so the branches that test fragment's
        // type can use this_instance directly.
        final BaseFragment fragment = (this_instance == null ? null : this_instance.getFragment());
        final int type = Integer.parseInt(data.get("type"));
        final String id = data.get("id");
        switch (type) {
            case PUSH_TYPE_REQUEST:
                Request req = null;
                User sender = null;
                // The extra holds a "user" object for the sender and a "request" object.
                final String request_data = data.get("extra");
                if (request_data != null) {
                    final Gson gson = new Gson();
                    final JsonElement obj = gson.fromJson(request_data, JsonElement.class);
                    final JsonObject json_req = obj.getAsJsonObject();
                    sender = gson.fromJson(json_req.get("user"), User.class);
                    req = gson.fromJson(json_req.get("request"), Request.class);
                }
                if (BlinkApplication.getCurrentUser() != null && sender != null) {
                    // The sender is marked as a pending trackee on the cached user before any
                    // screen refresh.
                    BlinkApplication.getCurrentUser().addPendingTrackee(sender.id, true);
                }
                if (this_instance != null) {
                    // The request count rises whatever screen is on top.
                    this_instance.setRequestsCount(this_instance.getRequestsCount() + 1);
                }
                if (fragment instanceof RequestsFragment) {
                    // A fully parsed request is added in place; otherwise the list is fetched
                    // again on the UI thread.
                    if (req != null && sender != null) {
                        ((RequestsFragment) fragment).addNewRequest(req, sender);
                    } else {
                        final BaseFragment bf = fragment;
                        this_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((RequestsFragment) bf).getRequests();
                            }
                        });
                    }
                    // The request was shown on screen, so when an activity is current the later
                    // check plays a sound instead of posting.
                    if (BlinkApplication.handlerLifeCycle.getCurrentActivity() != null) {
                        req = null;
                    }
                } else if (this_instance != null) {
                    // A requests list lower in the stack is refetched so it is current when
                    // revealed.
                    for (BaseFragment item : this_instance.getFragmentsOfType(RequestsFragment.class)) {
                        final RequestsFragment rf = (RequestsFragment) item;
                        this_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rf.getRequests();
                            }
                        });
                    }
                }
                if (fragment instanceof FeedFragment) {
                    final BaseFragment bf = fragment;
                    this_instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((FeedFragment) bf).reload();
                        }
                    });
                    if (BlinkApplication.handlerLifeCycle.getCurrentActivity() != null) {
                        req = null;
                    }
                } else if (this_instance != null) {
                    for (BaseFragment item : this_instance.getFragmentsOfType(FeedFragment.class)) {
                        final FeedFragment ff = (FeedFragment) item;
                        this_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ff.reload();
                            }
                        });
                    }
                }
                // Example: app in foreground with RequestsFragment on top and a parsed request,
                // req was nulled, so only a sound plays; with no current activity and no extra,
                // the generic notification uses "message" or the anonymous request text.
                if (BlinkApplication.handlerLifeCycle.getCurrentActivity() == null || (req != null && sender != null)) {
                    if (req != null) {
                        BaseDrawerActivity.generateNotification(context, req, sender);
                    } else {
                        BaseDrawerActivity.generateNotification(context, PUSH_TYPE_REQUEST, id, context.getResources().getString(R.string.title_main), (data.get("message") == null ? context.getResources().getString(R.string.new_request_anonym) : data.get("message")), null, null, null, null, null);
                    }
                } else {
                    playSound(context);
                }
                break;
            case PUSH_TYPE_MESSAGE:
                // The extra holds a "message" and the "conv" it belongs to.
                Conversation conversation = null;
                Message message = null;
                final String message_data = data.get("extra");
                if (message_data != null) {
                    final Gson gson = new Gson();
                    final JsonElement json_data = gson.fromJson(message_data, JsonElement.class);
                    if (json_data != null) {
                        final JsonObject obj = json_data.getAsJsonObject();
                        message = gson.fromJson(obj.get("message"), Message.class);
                        final JsonObject json_conv = obj.get("conv").getAsJsonObject();
                        // The current user's id is removed from subscribers, first match only, so
                        // for a one-to-one conversation subscribers.get(0) is the other
                        // participant, which generateNotification uses for the title and avatar.
                        if (json_conv.has("subscribers")) {
                            JsonArray jsArray = json_conv.get("subscribers").getAsJsonArray();
                            for (int i = 0; i < jsArray.size(); i++) {
                                if (jsArray.get(i).getAsString().equals(Preferences.getUserId())) {
                                    jsArray.remove(i);
                                    break;
                                }
                            }
                        }
                        conversation = gson.fromJson(json_conv, Conversation.class);
                    }
                }
                // With the conversation list on top it reloads, as do feeds in the stack; the
                // conversation count is not raised here.
                if (fragment instanceof ConversationsFragment) {
                    if (BlinkApplication.handlerLifeCycle.getCurrentActivity() != null) {
                        conversation = null;
                    }
                    final BaseFragment bf = fragment;
                    this_instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ConversationsFragment) bf).reload();
                        }
                    });
                    if (this_instance != null) {
                        for (BaseFragment item : this_instance.getFragmentsOfType(FeedFragment.class)) {
                            final FeedFragment ff = (FeedFragment) item;
                            this_instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ff.reload();
                                }
                            });
                        }
                    }
                } else if (fragment instanceof ChatFragment) {
                    final ChatFragment cf = (ChatFragment) fragment;
                    Conversation chatConv = cf.getConversation();
                    // Only a chat on the same conversation as the push id fetches new messages and
                    // suppresses the notification; a different chat leaves the count unchanged and
                    // the event to the notification check.
                    if (chatConv != null && chatConv.id.equals(id)) {
                        cf.getNewMessages();
                        if (BlinkApplication.handlerLifeCycle.getCurrentActivity() != null) {
                            conversation = null;
                        }
                    }
                } else if (fragment instanceof FeedFragment) {
                    if (BlinkApplication.handlerLifeCycle.getCurrentActivity() != null) {
                        conversation = null;
                    }
                    final BaseFragment bf = fragment;
                    this_instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((FeedFragment) bf).reload();
                        }
                    });
                } else {
                    // Any other screen raises the conversation count and refreshes conversation
                    // lists and feeds deeper in the stack.
                    if (this_instance != null) {
                        this_instance.setConversationsCount(this_instance.getConversationsCount() + 1);
                    }
                    if (this_instance != null) {
                        for (BaseFragment item : this_instance.getFragmentsOfType(ConversationsFragment.class)) {
                            final ConversationsFragment cf = (ConversationsFragment) item;
                            this_instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cf.reload();
                                }
                            });
                        }
                        for (BaseFragment item : this_instance.getFragmentsOfType(FeedFragment.class)) {
                            final FeedFragment ff = (FeedFragment) item;
                            this_instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ff.reload();
                                }
                            });
                        }
                    }
                }
                // Example: in foreground with the matching chat open, conversation was nulled, so
                // only a sound plays; with no current activity and a parsed conversation, a
                // notification titled from the conversation is built.
                if (BlinkApplication.handlerLifeCycle.getCurrentActivity() == null || (conversation != null && message != null)) {
                    if (conversation != null) {
                        BaseDrawerActivity.generateNotification(context, conversation, message);
                    } else {
                        BaseDrawerActivity.generateNotification(context, PUSH_TYPE_MESSAGE, id, context.getResources().getString(R.string.title_main), (data.get("message") == null ? context.getResources().getString(R.string.new_message) : data.get("message")), null, null, null, null, null);
                    }
                } else {
                    playSound(context);
                }
                break;
            case PUSH_TYPE_INFORMATION:
                // The extra holds a "notif" object; malformed JSON is caught and leaves notif
                // null, which falls back to the generic text.
                Notification notif = null;
                final String notif_data = data.get("extra");
                if (notif_data != null) {
                    try {
                        final Gson gson = new Gson();
                        final JsonElement json_data = gson.fromJson(notif_data, JsonElement.class);
                        final JsonObject obj = json_data.getAsJsonObject();
                        notif = gson.fromJson(obj.get("notif"), Notification.class);
                    } catch (JsonSyntaxException e) {
                    }
                }
                // A feed on top reloads and, with a current activity, suppresses the notification.
                if (fragment instanceof FeedFragment) {
                    final BaseFragment bf = fragment;
                    this_instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((FeedFragment) bf).reload();
                        }
                    });
                    if (BlinkApplication.handlerLifeCycle.getCurrentActivity() != null) {
                        notif = null;
                    }
                } else if (this_instance != null) {
                    // Brief screens refresh only for brief events: a detail view reloads when its
                    // brief id matches the notification's, and the list reloads when its tab fits
                    // the event, the received tab for shared briefs and the other tab for approved
                    // or denied ones.
                    if (notif != null && (notif.isApprovedDeniedBrief() || notif.isSharedBrief()) && (fragment instanceof BriefsFragment || fragment instanceof BriefDetailFragment)) {
                        if (fragment instanceof BriefDetailFragment) {
                            if (((BriefDetailFragment) fragment).getBriefId().equals(notif.info.id)) {
                                final String briefId = notif.info.id;
                                final BaseFragment bf = fragment;
                                this_instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((BriefDetailFragment) bf).loadBrief(briefId);
                                    }
                                });
                                if (BlinkApplication.handlerLifeCycle.getCurrentActivity() != null) {
                                    notif = null;
                                }
                            }
                        } else {
                            if ((((BriefsFragment) fragment).isOnReceived() && notif.isSharedBrief()) || (!((BriefsFragment) fragment).isOnReceived() && notif.isApprovedDeniedBrief())) {
                                final BaseFragment bf = fragment;
                                this_instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((BriefsFragment) bf).reload();
                                    }
                                });
                                if (BlinkApplication.handlerLifeCycle.getCurrentActivity() != null) {
                                    notif = null;
                                }
                            }
                        }
                    }
                    // Feeds in the stack reload for each information push that reaches this
                    // branch.
                    for (BaseFragment item : this_instance.getFragmentsOfType(FeedFragment.class)) {
                        final FeedFragment ff = (FeedFragment) item;
                        this_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ff.reload();
                            }
                        });
                    }
                }
                // Unlike the other types, a remaining notif alone is enough to post, as there is
                // no second parsed object.
                if (BlinkApplication.handlerLifeCycle.getCurrentActivity() == null || notif != null) {
                    if (notif != null) {
                        BaseDrawerActivity.generateNotification(context, notif);
                    } else {
                        BaseDrawerActivity.generateNotification(context, PUSH_TYPE_INFORMATION, id, context.getResources().getString(R.string.title_main), (data.get("message") == null ? context.getResources().getString(R.string.new_notification) : data.get("message")), null, null, null, null, null);
                    }
                } else {
                    playSound(context);
                }
                break;
        }
    }

    /**
     * Instance shortcut that plays the sound with the application context.
     */
    private void playSound() {
        playSound(getApplicationContext());
    }

    /**
     * Plays the default notification sound; any exception from lookup or playback, including a
     * null ringtone, is printed and swallowed so sound failures do not propagate to the push
     * handling.
     */
    private static void playSound(Context context) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches one socket message by its action member; the action and data members must both be
     * present. data is either an object or a string, and only the typing action reads the string
     * form, with "1" meaning typing started. The other actions need object data and each is tested
     * in turn: a new conversation message, a new request or an information event.
     */
    public void handleWebSocket(JsonObject json) {
        String action = json.get(WebSocketClient.BLINK_PROTOCOL_ACTION).getAsString();
        if (!TextUtils.isEmpty(action)) {
            String stringData = "";
            JsonObject data = null;
            JsonElement elem = json.get(WebSocketClient.BLINK_PROTOCOL_DATA);
            if (elem.isJsonObject()) {
                data = elem.getAsJsonObject();
            } else {
                stringData = elem.getAsString();
            }
            if (action.equals(WebSocketClient.BLINK_PROTOCOL_ACTION_TYPING)) {
                String uid = json.get(WebSocketClient.BLINK_PROTOCOL_DATA_USER).getAsString();
                if (!TextUtils.isEmpty(uid)) {
                    // The user's own typing events are ignored, and only a chat on top is told;
                    // other screens drop the event.
                    if (!uid.equals(Preferences.getUserId())) {
                        final BaseFragment currentFragment = getFragment();
                        if (currentFragment instanceof ChatFragment) {
                            final ChatFragment cf = (ChatFragment) currentFragment;
                            cf.isTyping(uid, stringData.equals("1"));
                        }

                    }
                }
            } else {
                if (data != null) {
                    if (action.equals(WebSocketClient.BLINK_PROTOCOL_ACTION_NEW_CONVERSATION)) { // new message
                        // The payload sits one level deeper, under the same data key inside data;
                        // without it the message is ignored.
                        JsonElement inner_data = data.get(WebSocketClient.BLINK_PROTOCOL_DATA);
                        if (inner_data == null) {
                            return;
                        } else {
                            final Gson gson = new Gson();
                            final JsonObject obj = inner_data.getAsJsonObject();
                            Message message = gson.fromJson(obj.get("message"), Message.class);
                            final JsonObject json_conv = obj.get("conv").getAsJsonObject();
                            // Same subscriber filtering as in handlePushExtra, leaving the other
                            // participant first for a one-to-one notification.
                            if (json_conv.has("subscribers")) {
                                JsonArray jsArray = json_conv.get("subscribers").getAsJsonArray();
                                for (int i = 0; i < jsArray.size(); i++) {
                                    if (jsArray.get(i).getAsString().equals(Preferences.getUserId())) {
                                        jsArray.remove(i);
                                        break;
                                    }
                                }
                            }
                            Conversation conversation = gson.fromJson(json_conv, Conversation.class);
                            BaseFragment currentFragment = this.getFragment();
                            if (currentFragment instanceof ChatFragment) {
                                ChatFragment cf = (ChatFragment) currentFragment;
                                // A message for the open chat is added there with only a sound,
                                // and it does not raise the unread count. A chat still loading has
                                // no conversation yet.
                                if (cf.getConversation() != null && cf.getConversation().id.equals(conversation.id)) {
                                    playSound();
                                    // The message is tagged with its conversation id before the
                                    // chat adds it.
                                    message.conv = conversation.id;
                                    cf.addNewMessage(conversation, message);
                                    return;
                                }
                            }
                            // Any other case counts as unread: the count rises and conversation
                            // lists and feeds in the stack refresh on the UI thread.
                            setConversationsCount(getConversationsCount() + 1);
                            for (BaseFragment item : getFragmentsOfType(ConversationsFragment.class)) {
                                final ConversationsFragment cf = (ConversationsFragment) item;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cf.reload();
                                    }
                                });
                            }
                            for (BaseFragment item : getFragmentsOfType(FeedFragment.class)) {
                                final FeedFragment ff = (FeedFragment) item;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ff.reload();
                                    }
                                });
                            }
                            // A sound alone is used only when a feed or conversation list is on
                            // top and this_instance is the lifecycle handler's current activity;
                            // any other screen, a different chat included, gets a system
                            // notification.
                            if ((currentFragment instanceof FeedFragment || currentFragment instanceof ConversationsFragment) && this_instance == BlinkApplication.handlerLifeCycle.getCurrentActivity()) {
                                playSound();
                            } else {
                                BaseDrawerActivity.generateNotification(this, conversation, message);
                            }
                        }
                    }
                    // A new request raises the count, records the sender as a pending trackee, and
                    // is added in place when the requests list is on top, while lists lower in the
                    // stack refetch.
                    if (action.equals(WebSocketClient.BLINK_PROTOCOL_ACTION_NEW_REQUEST)) { // new request received
                        JsonElement inner_data = data.get(WebSocketClient.BLINK_PROTOCOL_DATA);
                        if (inner_data == null) {
                            return;
                        } else {
                            final JsonObject obj = inner_data.getAsJsonObject();
                            final Gson gson = new Gson();
                            final User user = gson.fromJson(obj.get("user"), User.class);
                            final Request request = gson.fromJson(obj.get("request"), Request.class);
                            this.setRequestsCount(this.getRequestsCount() + 1);
                            // This assumes a logged-in user is cached. getCurrentUser() returning null
                            // would throw here.
                            BlinkApplication.getCurrentUser().addPendingTrackee(user.id, true);
                            BaseFragment currentFragment = this.getFragment();
                            if (currentFragment instanceof RequestsFragment) {
                                ((RequestsFragment) currentFragment).addNewRequest(request, user);
                            } else {
                                for (BaseFragment item : getFragmentsOfType(RequestsFragment.class)) {
                                    final RequestsFragment rf = (RequestsFragment) item;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rf.getRequests();
                                        }
                                    });
                                }
                            }
                            for (BaseFragment item : getFragmentsOfType(FeedFragment.class)) {
                                final FeedFragment ff = (FeedFragment) item;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ff.reload();
                                    }
                                });
                            }
                            // As for messages, a sound plays only with a feed or requests list on
                            // top while this_instance is current, and a notification is posted
                            // otherwise.
                            if ((currentFragment instanceof FeedFragment || currentFragment instanceof RequestsFragment) && this_instance == BlinkApplication.handlerLifeCycle.getCurrentActivity()) {
                                playSound();
                            } else {
                                BaseDrawerActivity.generateNotification(this, request, user);
                            }
                        }
                    }
                    if (action.equals(WebSocketClient.BLINK_PROTOCOL_ACTION_NEW_INFO)) {
                        JsonElement inner_data;
                        Notification info = null;
                        // The information event's subtype comes from data's "type"; without it
                        // nothing is done.
                        JsonElement inner_req = data.get("type");
                        if (inner_req != null) {
                            int ninfo_type = inner_req.getAsInt();
                            final BaseFragment currentFragment = getFragment();
                            switch (ninfo_type) {
                                // A reply to a request removes the pending entry, and when
                                // accepted the user becomes a trackee. A revoke removes a trackee.
                                // Blink notices and brief events carry a Notification. A plan
                                // update carries the plan. Other types are ignored.
                                case WebSocketClient.BLINK_WEBSOCKET_INFO_REQUEST_RESPONDED:
                                    // Once the responder's id is found it is removed from pending
                                    // trackees; when "accepted" is present and true they are added
                                    // as a trackee and a feed on top reloads, and an open profile
                                    // of that user reloads for either answer.
                                    inner_data = data.get("user");
                                    if (inner_data != null) {
                                        JsonElement uid = inner_data.getAsJsonObject().get("id");
                                        if (uid != null) {
                                            BlinkApplication.getCurrentUser().removePendingTrackee(uid.getAsString());
                                            JsonElement accepted = data.get("accepted");
                                            if (accepted != null) {
                                                if (accepted.getAsBoolean()) {
                                                    User user = new Gson().fromJson(inner_data, User.class);
                                                    BlinkApplication.getCurrentUser().addTrackee(uid.getAsString(), user);
                                                    if (currentFragment instanceof FeedFragment) {
                                                        final FeedFragment ff = (FeedFragment) currentFragment;
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ff.reload();
                                                            }
                                                        });
                                                    }
                                                }
                                                if (currentFragment instanceof ProfileFragment) {
                                                    final ProfileFragment pf = (ProfileFragment) currentFragment;
                                                    if (pf.getUser().id.equals(uid.getAsString())) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                pf.reload();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case WebSocketClient.BLINK_WEBSOCKET_INFO_REVOKED:
                                    // A revoke removes the user's trackee entry and reloads their
                                    // profile if it is the one on top.
                                    inner_data = data.get("user");
                                    if (inner_data != null) {
                                        JsonElement uid = inner_data.getAsJsonObject().get("id");
                                        if (uid != null) {
                                            BlinkApplication.getCurrentUser().removeTrackee(uid.getAsString());
                                            if (currentFragment instanceof ProfileFragment) {
                                                final ProfileFragment pf = (ProfileFragment) currentFragment;
                                                if (pf.getUser().id.equals(uid.getAsString())) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pf.reload();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case WebSocketClient.BLINK_WEBSOCKET_INFO_BLINK:
                                case WebSocketClient.BLINK_WEBSOCKET_INFO_BRIEF_SHARED:
                                case WebSocketClient.BLINK_WEBSOCKET_INFO_APPROVED_DENIED:
                                    inner_data = data.get("notif");
                                    if (inner_data != null) {
                                        JsonObject json_notif = inner_data.getAsJsonObject();
                                        JsonElement json_info = json_notif.get("info");
                                        if (json_info != null) {
                                            JsonObject info_obj = json_info.getAsJsonObject();
                                            JsonParser jsonParser = new JsonParser();
                                            // info values may arrive as JSON encoded strings
                                            for (Map.Entry<String, JsonElement> item : info_obj.entrySet()) {
                                                // Each primitive is replaced by the JSON parsed from
                                                // its string, so an object sent as text reaches Gson
                                                // as an object when Notification is built.
                                                if (item.getValue().isJsonPrimitive()) {
                                                    item.setValue(jsonParser.parse(item.getValue().getAsString()));
                                                }
                                            }
                                        }
                                        info = new Gson().fromJson(json_notif, Notification.class);
                                        // A feed on top reloads; info stays set, so the check
                                        // below plays a sound only if this_instance is current and
                                        // notifies otherwise.
                                        if (currentFragment instanceof FeedFragment) {
                                            final FeedFragment ff = (FeedFragment) currentFragment;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ff.reload();
                                                }
                                            });
                                        } else {
                                            // A Blink notice never refreshes brief screens. A brief
                                            // refresh that is already shown sets info to null, so
                                            // only a sound plays.
                                            if ((currentFragment instanceof BriefDetailFragment || currentFragment instanceof BriefsFragment) && ninfo_type != WebSocketClient.BLINK_WEBSOCKET_INFO_BLINK) {
                                                if (currentFragment instanceof BriefDetailFragment) {
                                                    if (((BriefDetailFragment) currentFragment).getBriefId().equals(info.info.id)) {
                                                        final String briefId = info.info.id;
                                                        final BaseFragment bf = currentFragment;
                                                        this_instance.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ((BriefDetailFragment) bf).loadBrief(briefId);
                                                            }
                                                        });
                                                        info = null;
                                                    }
                                                } else {
                                                    if ((((BriefsFragment) currentFragment).isOnReceived() && info.isSharedBrief()) || (!((BriefsFragment) currentFragment).isOnReceived() && info.isApprovedDeniedBrief())) {
                                                        final BaseFragment bf = currentFragment;
                                                        this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ((BriefsFragment) bf).reload();
                                                            }
                                                        });
                                                        info = null;
                                                    }
                                                }
                                            }
                                            // Feeds deeper in the stack reload for every such
                                            // event when the feed is not on top.
                                            for (BaseFragment item : getFragmentsOfType(FeedFragment.class)) {
                                                final FeedFragment ff = (FeedFragment) item;
                                                this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ff.reload();
                                                    }
                                                });
                                            }
                                        }
                                        // && binds before ||, so this reads (feed on top and
                                        // this_instance current) or info was consumed by a brief
                                        // refresh. Example: a shared brief while the received
                                        // brief list is shown nulls info and plays a sound; the
                                        // same event on a profile screen posts a notification.
                                        if ((currentFragment instanceof FeedFragment) && this_instance == BlinkApplication.handlerLifeCycle.getCurrentActivity() || info == null) {
                                            playSound();
                                        } else {
                                            BaseDrawerActivity.generateNotification(this, info);
                                        }
                                    }
                                    break;
                                case WebSocketClient.BLINK_WEBSOCKET_INFO_PLAN_UPDATED:
                                    // Only a change of pro status, in either direction, refetches
                                    // the user's info; a missing previous plan counts as not pro.
                                    // Example: no plan before and a pro plan now triggers
                                    // getMyInfo, while pro to pro only stores the plan.
                                    Plan plan = BlinkApplication.getPlan();
                                    boolean was_pro_before = false;
                                    if (plan != null) {
                                        was_pro_before = plan.isPro();
                                    }
                                    inner_data = data.get("plan");
                                    if (inner_data != null) {
                                        Plan newPlan = new Gson().fromJson(inner_data, Plan.class);
                                        BlinkApplication.setPlan(newPlan);
                                        if (newPlan.isPro() && !was_pro_before || !newPlan.isPro() && was_pro_before) {
                                            StandaloneCallManager.getMyInfo();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rasterises a drawable at its intrinsic size into an ARGB_8888 bitmap for use as a large
     * notification icon; Bitmap.createBitmap rejects a zero or negative width or height, so the
     * drawable must report a positive intrinsic size.
     */
    private static Bitmap getBitmapFromDrawable(Drawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    public WebSocketClient getWebsocket() {
        return ws;
    }

    /**
     * Reads the singleton again and stores it as this activity's client.
     */
    public WebSocketClient reopenWebsocket() {
        ws = WebSocketClient.getInstance();
        return ws;
    }

    /**
     * Joins message texts with newlines, cutting each one longer than 30 characters to its first
     * 30 plus "...". Example: a 40-character message becomes 33 characters; a 25-character one is
     * kept whole.
     */
    private String textForMsgs(ArrayList<Message> msgs) {
        final int max_text = 30;
        String txt = "";
        for (Message msg : msgs) {
            String text = msg.content;
            if (text.length() > max_text) {
                text = msg.content.substring(0, max_text) + "...";
            }
            txt = txt + (txt.length() > 0 ? "\n" : "") + text;
        }
        return txt;
    }

    /**
     * Posts an information notification: the content title is getTitle(), both the short and
     * expanded text are the summary, and the intent extra is the notification serialised with
     * Gson. A non-empty image URL is fetched through Picasso's get(), which blocks the calling
     * thread; an IOException, or no URL, falls back to the notification's default drawable.
     */
    public static void generateNotification(final Context context, Notification info) {
        String title = info.getSummary();
        String text = info.getSummary();
        String image = info.getImageUrl();
        String extra = new Gson().toJson(info);
        if (!TextUtils.isEmpty(image)) {
            try {
                Bitmap bm = Picasso.with(context).load(image).transform(new CircularTransform()).get();
                // The event's string form is the notification id, so hashFromId yields 0 unless it
                // is a UUID.
                generateNotification(context, PUSH_TYPE_INFORMATION, info.evt.toString(), info.getTitle(), text, title, null,
                        bm,
                        extra,
                        null
                );
            } catch (IOException e) {
                e.printStackTrace();
                generateNotification(context, PUSH_TYPE_INFORMATION, info.evt.toString(), info.getTitle(), text, title, null,
                        getBitmapFromDrawable(ContextCompat.getDrawable(context, info.getImageDefault())),
                        extra,
                        null
                );
            }
        } else {
            generateNotification(context, PUSH_TYPE_INFORMATION, info.evt.toString(), info.getTitle(), text, title, null,
                    getBitmapFromDrawable(ContextCompat.getDrawable(context, info.getImageDefault())),
                    extra,
                    null
            );
        }
    }

    /**
     * Builds a request notification: the sender's full name as title, the urgent or connect
     * summary chosen by request.ic as collapsed text, and as expanded text the request message, or
     * the organisation position when there is no message. Deny and accept buttons open
     * FeedActivity with "extra" 2 and 1.
     */
    public static void generateNotification(final Context context, final Request request, final User user) {
        String text = "";
        if (user.isInOrganization()) {
            text = user.getPositionOrg();
        }
        final String title = user.getFullName();
        // A non-empty request message overrides the organisation position.
        if (!TextUtils.isEmpty(request.message)) {
            text = request.message;
        }
        final String summary = context.getResources().getString((request.ic ? R.string.request_urgent : R.string.request_wants_to_connect));
        final String avatar = UrlHelper.getThumbnail(user);
        Intent denyIntent = new Intent(context, FeedActivity.class);
        denyIntent.putExtra("type", PUSH_TYPE_REQUEST);
        denyIntent.putExtra("id", request.id);
        denyIntent.putExtra("extra", 2);
        denyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Deny and accept differ in the "extra" value, 2 and 1, which PendingIntent matching
        // ignores; each has its own action, so neither hands on the other's, whenever they are made.
        denyIntent.setAction("deny " + request.id);
        PendingIntent pendingDenyIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), denyIntent, 0);
        Intent acceptIntent = new Intent(context, FeedActivity.class);
        acceptIntent.putExtra("type", PUSH_TYPE_REQUEST);
        acceptIntent.putExtra("id", request.id);
        acceptIntent.putExtra("extra", 1);
        acceptIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        acceptIntent.setAction("accept " + request.id);
        PendingIntent pendingAcceptIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), acceptIntent, 0);
        NotificationCompat.Action denyAction = new NotificationCompat.Action.Builder(R.drawable.vector_x_white, context.getResources().getString(R.string.deny), pendingDenyIntent).build();
        NotificationCompat.Action acceptAction = new NotificationCompat.Action.Builder(R.drawable.vector_accept_tick, context.getResources().getString(R.string.accept), pendingAcceptIntent).build();
        ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
        actions.add(denyAction);
        actions.add(acceptAction);
        // A failed avatar download leaves the large icon empty, while no avatar URL at all uses
        // the placeholder drawable.
        if (!TextUtils.isEmpty(avatar)) {
            try {
                final Bitmap bm = Picasso.with(context).load(avatar).transform(new CircularTransform()).get();
                generateNotification(context, PUSH_TYPE_REQUEST, request.id, title, summary, text, null, bm, "", actions);
            } catch (IOException e) {
                e.printStackTrace();
                generateNotification(context, PUSH_TYPE_REQUEST, request.id, title, summary, text, null, null, "", actions);
            }
        } else {
            generateNotification(context, PUSH_TYPE_REQUEST, request.id, title, summary, text, null, getBitmapFromDrawable(ContextCompat.getDrawable(context, R.drawable.vector_user_placeholder)), "", actions);
        }
    }

    /**
     * Builds a message notification with the message content as both collapsed and expanded text.
     * A group conversation uses its topic and a group placeholder; a one-to-one one looks up
     * subscribers.get(0) through the API, asynchronously, and titles the notification with that
     * user's name.
     */
    public static void generateNotification(final Context context, final Conversation conv, final Message msg) {
        final String summary = msg.content;
        final String text = msg.content;
        if (conv.multi) {
            final String title = conv.topic;
            final Bitmap bitmap = getBitmapFromDrawable(ContextCompat.getDrawable(context, R.drawable.vector_multi_placeholder));
            generateNotification(context, PUSH_TYPE_MESSAGE, conv.id, title, summary, text, null, bitmap, "", null);
        } else { //take user name
            BlinkApplication.getApi().user(conv.subscribers.get(0)).enqueue(new Callback<UsersResponse>() {
                @Override
                public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                    if (!response.isSuccessful()) {
                        // An unsuccessful HTTP response is routed to onFailure, which posts with
                        // the generic app title and no icon.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    final User user = response.body().user;
                    final String title = user.getFullName();
                    final String avatar = UrlHelper.getThumbnail(user);
                    if (!TextUtils.isEmpty(avatar)) {
                        // The avatar download runs on a new thread because Picasso's get() blocks;
                        // a failed download posts without a large icon.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bitmap bitmap = Picasso.with(context).load(avatar).transform(new CircularTransform()).get();
                                    generateNotification(context, PUSH_TYPE_MESSAGE, conv.id, title, summary, text, null, bitmap, "", null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    generateNotification(context, PUSH_TYPE_MESSAGE, conv.id, title, summary, text, null, null, "", null);
                                }
                            }
                        }).start();
                    } else {
                        final Bitmap bitmap = getBitmapFromDrawable(ContextCompat.getDrawable(context, R.drawable.vector_user_placeholder));
                        generateNotification(context, PUSH_TYPE_MESSAGE, conv.id, title, summary, text, null, bitmap, "", null);
                    }
                }

                @Override
                public void onFailure(Call<UsersResponse> call, Throwable t) {
                    String title = context.getResources().getString(R.string.title_main);
                    generateNotification(context, PUSH_TYPE_MESSAGE, conv.id, title, summary, text, null, null, "", null);
                    Log.d("LOG", "ERROR " + t.getMessage());
                }
            });
        }
    }

    /**
     * Maps an id to a notification id: a UUID string yields UUID.hashCode(), and anything else,
     * including null, which makes fromString throw, yields 0. All non-UUID ids therefore share id
     * 0, and each one replaces the last notification posted under it.
     */
    private static int hashFromId(String notificationId) {
        int notifyId = 0;
        try {
            UUID uuid = UUID.fromString(notificationId);
            notifyId = uuid.hashCode();
        } catch (Exception e) {
            notifyId = 0;
        }
        return notifyId;
    }

    /**
     * Cancels through the same mapping, so a non-UUID id cancels whichever notification currently
     * holds id 0.
     */
    public void clearNotification(String notificationId) {
        int notifyId = hashFromId(notificationId);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    /**
     * Every other generateNotification ends here. The notification joins the group for its push
     * type and uses all default sound, vibration and lights, high priority and auto-cancel;
     * big-text style is used only when bigText is non-null, with summary as its summary line only
     * then, and actions are added in list order.
     */
    public static void generateNotification(final Context context, int pushType, String notificationId, String title, String shortText, String bigText, String summary, Bitmap bitmap, String extra, ArrayList<NotificationCompat.Action> actions) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setGroup(NOTIFICATION_GROUPS[pushType])
                .setContentTitle(title)
                .setContentText(shortText)
                .setColor(-14276302)
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        if (bigText != null) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(bigText);
            if (summary != null) {
                bigStyle.setSummaryText(summary);
            }
            builder.setStyle(bigStyle);
        }
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        if (actions != null) {
            for (NotificationCompat.Action action : actions) {
                builder.addAction(action);
            }
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing FeedActivity forward, clearing activities
        // above it, and hands it this intent with type, id and, when given, extra.
        Intent intent = new Intent(context, FeedActivity.class);
        intent.putExtra("type", pushType);
        intent.putExtra("id", notificationId);
        if (extra != null) {
            intent.putExtra("extra", extra);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The action "type id" makes the intent differ for each notification, because
        // PendingIntent matching compares the action but not the extras; with flags 0 a matching
        // PendingIntent would keep its earlier extras.
        intent.setAction(pushType + " " + notificationId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
        builder.setContentIntent(pendingIntent);
        android.app.Notification notification = builder.build();
        // The id derives from notificationId, so a second post for the same conversation, request
        // or UUID replaces the earlier notification rather than adding one.
        int notifyId = hashFromId(notificationId);
        notificationManager.notify(notifyId, notification);
    }
}
