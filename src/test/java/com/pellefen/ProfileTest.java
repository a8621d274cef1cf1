/*
 * Opens user and organization profiles inside the feed and drives their tabs, menus, dialogs and
 * connect buttons. It checks both what the screens show and what the server recorded. Each profile
 * is pushed as a fragment, and the helpers wait until the top fragment shows a given text; dialogs
 * are found by their fragment tag after the looper runs. Several tests log one user out and
 * another in to see a request or contact arrive on the other side. One test slows chosen server
 * answers to check that replies arriving after a profile is closed are dropped.
 */
package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.ui.activities.MapActivity;
import com.pellefen.ui.fragments.ChatFragment;
import com.pellefen.ui.fragments.ProfileFragment;
import com.pellefen.ui.fragments.RequestsFragment;
import com.pellefen.ui.fragments.dialogs.ConnectDialog;
import com.pellefen.ui.fragments.dialogs.InstantConnectDialog;
import com.pellefen.ui.fragments.dialogs.PlanExceededDialog;
import com.pellefen.ui.fragments.dialogs.RemoveContactDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Profiles of users and organizations, connecting, and the plan's limits. */
public class ProfileTest extends AppTest {

    /**
     * Pushes a ProfileFragment for the id and type and waits until the top fragment's view shows
     * the given text, so the profile has loaded before the caller uses it.
     */
    private ProfileFragment profile(FeedActivity feed, String id, String type, String shown) {
        feed.addFragment(ProfileFragment.newInstance(id, type));
        waitFor(() -> top(feed).getView() != null && shows(top(feed).getView(), shown));
        return (ProfileFragment) top(feed);
    }

    private <T> T dialog(FeedActivity feed, String tag, Class<T> type) {
        // A dialog shown with a tag is only added once the main looper runs, hence the idle first.
        // A missing tag gives null, which the tests use to prove no dialog opened.
        idle();
        return type.cast(top(feed).getFragmentManager().findFragmentByTag(tag));
    }

    /** Taps Connect on a profile once it shows. */
    private static void tapConnect(ProfileFragment profile) {
        // performClick works on hidden views too, so the wait makes the tap happen only once the
        // button is actually shown.
        waitFor(() -> profile.getView().findViewById(R.id.button_connect).isShown());
        profile.getView().findViewById(R.id.button_connect).performClick();
    }

    @Test
    public void userProfileTabsMapShareAndRemove() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        // Language names come from the cache, so the test waits until it holds languages before
        // opening a profile that lists them.
        waitFor(() -> !BlinkApplication.getDB().getLanguages().isEmpty());
        ProfileFragment ben = profile(feed, BEN, ProfileFragment.TYPE_USER, "Ben Okafor");
        waitFor(() -> shows(ben.getView(), "ben@example.com"));
        assertTrue(shows(ben.getView(), "English"));
        ((ViewPager) ben.getView().findViewById(R.id.tabs_viewpager)).setCurrentItem(1);
        waitFor(() -> shows(ben.getView(), "Aerial photographer."));

        // The map menu item must start MapActivity.
        ben.onOptionsItemSelected(new RoboMenuItem(R.id.action_map_profile));
        assertEquals(MapActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        ben.getView().findViewById(R.id.button_more).performClick();
        // Popup entries are reached by passing onClick a view with the popup item id and the
        // entry's index as its tag: 0 shares, and 1 asks to remove the contact.
        View share = new View(feed);
        share.setId(R.id.popup_item);
        share.setTag(0);
        ben.onClick(share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share intent is wrapped in a chooser, so the text is read from its EXTRA_INTENT and
        // must end in the profile's slug path.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/u/ben-okafor"));

        share.setTag(1);
        ben.onClick(share);
        dialog(feed, "fragment_remove_contact", RemoveContactDialog.class).getView().findViewById(R.id.ok_button).performClick();
        // After removal the server no longer links the two users and ANA's socket is open. A
        // removal made from the server side afterwards then reaches the app live, and CARLA drops
        // out of the current user's trackees.
        waitFor(() -> !server.connected(ANA, BEN) && server.hasSocket(ANA));
        server.removeContact(CARLA, ANA);
        waitFor(() -> !BlinkApplication.getCurrentUser().hasTrackee(CARLA));
    }

    /** The picture shown on the i-th tile of the portfolio. */
    private static Object thumbnail(ProfileFragment profile, int i) {
        // Returns null until the tile's image has loaded.
        android.view.ViewGroup items = (android.view.ViewGroup) profile.getView().findViewById(R.id.portfolio_container);
        return ((android.widget.ImageView) items.getChildAt(i).findViewById(R.id.iwt_image)).getDrawable();
    }

    @Test
    public void portfolioGalleryVideosAndRecommendations() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        ProfileFragment ana = profile(feed, ANA, ProfileFragment.TYPE_USER, "Ana Lopez");
        ViewPager tabs = (ViewPager) ana.getView().findViewById(R.id.tabs_viewpager);
        tabs.setCurrentItem(1);
        // The two videos (after the picture) show their Vimeo and YouTube thumbnails.
        waitFor(() -> shows(ana.getView(), "Harbour at dawn") && thumbnail(ana, 1) != null && thumbnail(ana, 2) != null);
        android.view.ViewGroup items = (android.view.ViewGroup) ana.getView().findViewById(R.id.portfolio_container);
        // Tapping the picture tile starts the gallery, and its intent is replayed into a real
        // ImageGalleryActivity. That activity must show "1 of 1" with the caption, even though the
        // portfolio also holds two videos.
        items.getChildAt(0).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.app.Activity shown = org.robolectric.Robolectric.buildActivity(com.pellefen.ui.activities.ImageGalleryActivity.class, gallery).setup().get();
        waitFor(() -> shows(shown.getWindow().getDecorView(), "1 of 1") && shows(shown.getWindow().getDecorView(), "Harbour at dawn"));

        tabs.setCurrentItem(2);
        waitFor(() -> shows(ana.getView(), "Ana edits fast and well."));
        ViewPager recommendations = (ViewPager) ana.getView().findViewById(R.id.recommendations_pager);
        // A swipe that settles on the third page.
        recommendations.setCurrentItem(2, false);
        // Only after the pager lands on the third page does its recommendation text show.
        waitFor(() -> shows(ana.getView(), "Ana finds the story in the footage."));
    }

    @Test
    public void answersThatComeAfterLeavingAProfileAreDropped() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        android.support.v4.app.FragmentManager screens = feed.getSupportFragmentManager();
        // The organization itself, then a member's picture on its contact tab.
        server.slow("GET /api/v1/organizations/northlight", 1000);
        feed.addFragment(ProfileFragment.newInstance("northlight", ProfileFragment.TYPE_ORG));
        waitFor(() -> top(feed) instanceof ProfileFragment && server.count("GET /api/v1/organizations/northlight") == 1);
        screens.popBackStackImmediate();
        runFor(1500);
        server.slow("GET /api/v1/users/" + CARLA, 1000);
        profile(feed, "northlight", ProfileFragment.TYPE_ORG, "Northlight");
        // Here the organization loads normally and only the member's picture request is slow, so
        // leaving while that request is pending is the case checked.
        waitFor(() -> server.count("GET /api/v1/users/" + CARLA) == 1);
        screens.popBackStackImmediate();
        runFor(1500);
        // A user's recommendations.
        server.slow("GET /api/v1/recommendations/" + ANA, 1000);
        profile(feed, ANA, ProfileFragment.TYPE_USER, "Ana Lopez");
        waitFor(() -> server.count("GET /api/v1/recommendations/" + ANA) == 1);
        screens.popBackStackImmediate();
        runFor(1500);
        // After all three late answers, the top fragment must not be a profile.
        assertFalse(top(feed) instanceof ProfileFragment);
    }

    @Test
    public void organizationContactMembersAbout() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        ProfileFragment org = profile(feed, "northlight", ProfileFragment.TYPE_ORG, "Northlight");
        waitFor(() -> shows(org.getView(), "northlight.example"));
        ((ViewPager) org.getView().findViewById(R.id.tabs_viewpager)).setCurrentItem(1);
        waitFor(() -> shows(org.getView(), "Carla Rossi"));
        ((ViewPager) org.getView().findViewById(R.id.tabs_viewpager)).setCurrentItem(2);
        waitFor(() -> shows(org.getView(), "A photo and video agency."));
    }

    @Test
    public void connectRequest() {
        FeedActivity feed = openFeed("ben@example.com", "secret2");
        ProfileFragment dan = profile(feed, DAN, ProfileFragment.TYPE_USER, "Dan Weiss");
        tapConnect(dan);
        ConnectDialog connect = dialog(feed, "fragment_connect", ConnectDialog.class);
        ((EditText) connect.getView().findViewById(R.id.message)).setText("Hello Dan");
        // Without a network the dialog stays, with the error.
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) feed.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The active network is saved and then cleared, so the send finds no connection. The
        // dialog must stay open with its error showing, and restoring the network lets the same
        // dialog send.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        connect.getView().findViewById(R.id.ok_button).performClick();
        waitFor(() -> connect.getView().findViewById(R.id.error_message).isShown());
        shadowOf(network).setActiveNetworkInfo(online);
        connect.getView().findViewById(R.id.ok_button).performClick();
        // A connect request leaves a pending trackee and closes the dialog. It does not link the
        // users on the server until it is accepted.
        waitFor(() -> BlinkApplication.getCurrentUser().getPendingTrackee(DAN) != null && connect.getDialog() == null);
        assertFalse(server.connected(BEN, DAN));
        assertTrue(shows(dan.getView(), "Request sent"));
        // With a request pending, Connect opens no new dialog.
        dan.getView().findViewById(R.id.button_connect).performClick();
        assertNull(dialog(feed, "fragment_connect", ConnectDialog.class));
    }

    @Test
    public void jobOpportunityReachesItsRecipientAsAnUrgentRequest() {
        FeedActivity feed = openFeed("carla@example.com", "secret3");
        ProfileFragment dan = profile(feed, DAN, ProfileFragment.TYPE_USER, "Dan Weiss");
        tapConnect(dan);
        ConnectDialog connect = dialog(feed, "fragment_connect", ConnectDialog.class);
        // idle lets the dialog react to the job-opportunity choice before the message is typed.
        connect.getView().findViewById(R.id.radio_job_op).performClick();
        idle();
        ((EditText) connect.getView().findViewById(R.id.message)).setText("Can you shoot the Berlin launch next week?");
        connect.getView().findViewById(R.id.ok_button).performClick();
        waitFor(() -> connect.getDialog() == null);
        assertFalse(server.connected(CARLA, DAN));

        // The request is then checked from the recipient's side. After logout, DAN's request list
        // shows the sender's row marked as an urgent message, and accepting it links the two on
        // the server.
        feed.goTo(R.id.menu_logout);
        waitFor(() -> !BlinkApplication.userIsLoggedIn());
        FeedActivity dans = openFeed("dan@example.com", "secret4");
        dans.goTo(R.id.menu_requests);
        waitFor(() -> top(dans) instanceof RequestsFragment && shows(top(dans).getView(), "Carla Rossi"));
        assertTrue(shows(row(dans, "Carla Rossi"), "Urgent message"));
        row(dans, "Carla Rossi").findViewById(R.id.accept_request).performClick();
        waitFor(() -> server.connected(CARLA, DAN));
    }

    @Test
    public void urgentMessageNeedsThirtyCharacters() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        ProfileFragment ben = profile(feed, BEN, ProfileFragment.TYPE_USER, "Ben Okafor");
        waitFor(() -> ben.getView().findViewById(R.id.button_send_urgent_message).isShown());
        ben.getView().findViewById(R.id.button_send_urgent_message).performClick();
        ConnectDialog urgent = dialog(feed, "fragment_urgent_message", ConnectDialog.class);
        ((EditText) urgent.getView().findViewById(R.id.message)).setText("Too short");
        // The request count is read before sending, so the test can see that a too-short message
        // posts nothing.
        int before = server.count("POST /api/v1/requests");
        // "Too short" has 9 characters, under the 30 required, so the error shows and no request
        // is sent.
        urgent.getView().findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals(View.VISIBLE, urgent.getView().findViewById(R.id.error_message).getVisibility());
        assertEquals(before, server.count("POST /api/v1/requests"));

        ((EditText) urgent.getView().findViewById(R.id.message)).setText("Can you cover the harbour shoot on Friday at two?");
        urgent.getView().findViewById(R.id.ok_button).performClick();
        waitFor(() -> server.count("POST /api/v1/requests") > before && urgent.getDialog() == null);
    }

    @Test
    public void instantConnectThenChat() {
        FeedActivity feed = openFeed("carla@example.com", "secret3");
        ProfileFragment ben = profile(feed, BEN, ProfileFragment.TYPE_USER, "Ben Okafor");
        waitFor(() -> ben.getView().findViewById(R.id.button_instant_connect).isShown());
        ben.getView().findViewById(R.id.button_instant_connect).performClick();
        // Instant connect links the users on the server at once, with no acceptance step. It shows
        // its dialog under the same "fragment_connect" tag that ConnectDialog uses, and that
        // dialog's chat button opens a ChatFragment.
        waitFor(() -> server.connected(CARLA, BEN) && dialog(feed, "fragment_connect", InstantConnectDialog.class) != null);
        dialog(feed, "fragment_connect", InstantConnectDialog.class).getView().findViewById(R.id.button_chat).performClick();
        waitFor(() -> top(feed) instanceof ChatFragment);

        feed.goTo(R.id.menu_logout);
        waitFor(() -> !BlinkApplication.userIsLoggedIn());
        // On the other side, BEN's feed lists the new contact as an instant contact. A later
        // instant connect from DAN, pushed through the open socket, appears without a reload.
        View bens = openFeed("ben@example.com", "secret2").getWindow().getDecorView();
        waitFor(() -> shows(bens, "Instant contact") && shows(bens, "Carla Rossi") && server.hasSocket(BEN));
        server.instantConnect(DAN, BEN);
        waitFor(() -> shows(bens, "Dan Weiss"));
    }

    @Test
    public void planLimitOffersTheUpgrade() {
        // The usage is set on the server before login, so the plan the app loads already has 5
        // connection requests used.
        server.setUsage(BEN, "num_of_connection_requests", 5);
        FeedActivity feed = openFeed("ben@example.com", "secret2");
        ProfileFragment dan = profile(feed, DAN, ProfileFragment.TYPE_USER, "Dan Weiss");
        tapConnect(dan);
        // With that usage, Connect opens the plan-exceeded dialog and no connect dialog.
        PlanExceededDialog limit = dialog(feed, "fragment_plan_exceeded", PlanExceededDialog.class);
        assertNull(dialog(feed, "fragment_connect", ConnectDialog.class));
        limit.getView().findViewById(R.id.ok_button).performClick();
        // The dialog's OK opens a VIEW intent to the membership upgrade page, carrying a non-empty
        // token in its tkn query parameter.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent upgrade = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals("/my-membership/upgrade", upgrade.getData().getPath());
        assertTrue(upgrade.getData().getQueryParameter("tkn").length() > 0);
    }
}
