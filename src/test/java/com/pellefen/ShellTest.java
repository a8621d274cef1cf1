/*
 * Drives the app's activities under Robolectric against the server object held by the base class.
 * The tests check four things: launch goes to log in or to the feed depending on whether a refresh
 * token is stored; log in works, refuses bad input and sends the device id; the drawer swaps each
 * fragment and logs out; and the feed fills its cards and the local database. Started activities
 * are read from shadows rather than run, and idle or waitFor lets the main looper catch up between
 * each action and its check.
 */
package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pellefen.db.table.TagsTable;
import com.pellefen.network.model.user.Tag;
import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.ui.activities.LoginActivity;
import com.pellefen.ui.activities.SettingupActivity;
import com.pellefen.ui.fragments.BriefsFragment;
import com.pellefen.ui.fragments.ContactsListFragment;
import com.pellefen.ui.fragments.ConversationsFragment;
import com.pellefen.ui.fragments.FeedFragment;
import com.pellefen.ui.fragments.InviteFragment;
import com.pellefen.ui.fragments.ProfileFragment;
import com.pellefen.ui.fragments.RequestsFragment;
import com.pellefen.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Launch routing, log in, the drawer and the home feed. */
public class ShellTest extends AppTest {

    @Test
    public void launchRoutesByLogin() {
        // No refresh token has been stored yet in this test, so the launcher must hand over to the
        // log-in screen.
        SettingupActivity out = Robolectric.buildActivity(SettingupActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        // A stored refresh token makes the next launch count as logged in, and the id extra given
        // here must reach FeedActivity unchanged.
        Preferences.storeRefreshToken("r");
        Intent launch = new Intent().putExtra("type", 1).putExtra("id", "c1");
        SettingupActivity in = Robolectric.buildActivity(SettingupActivity.class, launch).setup().get();
        Intent next = shadowOf(in).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("id"));
        // The launcher finishes itself after routing, so it isn't left beneath the feed.
        assertTrue(in.isFinishing());
    }

    @Test
    public void logInOpensTheFeed() {
        Intent next = logIn("ana@example.com", "secret1");
        assertEquals(FeedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ANA, Preferences.getUserId());
        assertTrue(BlinkApplication.userIsLoggedIn());
    }

    @Test
    public void loginRefusesBadInput() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Comparing the token request count before and after proves that empty fields are refused
        // on the device with no call to the server.
        int requests = server.count("POST /api/v1/tokens");
        login.findViewById(R.id.login_button).performClick();
        idle();
        assertTrue(shows(login.getWindow().getDecorView(), login.getString(R.string.err_empty_fields)));
        assertEquals(requests, server.count("POST /api/v1/tokens"));

        type(login, R.id.login_email, "ana@example.com");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password needs a server answer, so the message is awaited rather than checked
        // after one idle, and no activity may start.
        waitFor(() -> shows(login.getWindow().getDecorView(), "Wrong e-mail or password"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Forgot password uses the e-mail still typed in the field, which is why the confirmation
        // names it.
        login.findViewById(R.id.forgot_password).performClick();
        waitFor(() -> shows(login.getWindow().getDecorView(), "We sent the instructions to ana@example.com"));
    }

    @Test
    public void loginSendsTheDeviceToken() {
        Preferences.storeDeviceId("device-1");
        logIn("ana@example.com", "secret1");
        // The device id stored before log in must be the one the server records for Ana.
        assertEquals("device-1", server.deviceOf(ANA));
    }

    @Test
    public void drawerOpensEachScreenAndLogsOut() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        TextView header = (TextView) ((android.support.design.widget.NavigationView) feed.findViewById(R.id.nav_drawer)).getHeaderView(0).findViewById(R.id.header_title);
        assertEquals("Ana Lopez", header.getText().toString());
        // Each pair is a menu item and the fragment it must put in fragment_container; the feed
        // item comes last, so the loop ends back on the feed.
        Object[][] items = {{R.id.menu_briefs, BriefsFragment.class}, {R.id.menu_conversations, ConversationsFragment.class},
                {R.id.menu_requests, RequestsFragment.class}, {R.id.menu_contacts, ContactsListFragment.class},
                {R.id.menu_invite, InviteFragment.class}, {R.id.menu_feed, FeedFragment.class}};
        for (Object[] item : items) {
            feed.goTo((Integer) item[0]);
            idle();
            assertEquals(item[1], feed.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        }
        // Tapping the drawer header, not a menu item, opens the profile.
        header.performClick();
        idle();
        assertEquals(ProfileFragment.class, feed.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());

        feed.goTo(R.id.menu_logout);
        waitFor(() -> !BlinkApplication.userIsLoggedIn());
        assertTrue(feed.isFinishing());
        // FeedActivity has finished, so the log-in start is read from the application's shadow.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Ben logs in after Ana logged out, so a request sent to Ana must not raise Ben's count,
        // and Ana's socket must be gone.
        FeedActivity ben = openFeed("ben@example.com", "secret2");
        waitFor(() -> server.hasSocket(BEN));
        int requests = ben.getRequestsCount();
        server.sendRequest(DAN, ANA, "For Ana");
        server.sendRequest(DAN, BEN, "For Ben");
        waitFor(() -> ben.getRequestsCount() == requests + 1);
        // Running on for 300 ms gives a wrongly delivered request time to arrive before the count
        // is checked again.
        runFor(300);
        assertEquals(requests + 1, ben.getRequestsCount());
        assertFalse(server.hasSocket(ANA));
    }

    @Test
    public void feedShowsCardsAndFillsTheCache() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        android.view.View root = feed.getWindow().getDecorView();
        waitFor(() -> shows(root, "Great, the harbour at two.") && shows(root, "Dan Weiss") && shows(root, "Welcome to the network"));
        assertTrue(shows(root, "Madrid"));
        // A notice pushed after loading must appear alongside the earlier cards, not replace them.
        server.notice(ANA, 0, "Your portfolio was featured", "/contacts");
        waitFor(() -> shows(root, "Your portfolio was featured") && shows(root, "Welcome to the network"));
        waitFor(() -> feed.getConversationsCount() == 1 && feed.getRequestsCount() == 1);
        // While the feed loads, the app caches tags, countries and organizations in its database;
        // this test expects 4 role tags.
        waitFor(() -> BlinkApplication.getDB().getTagsByType(Tag.ROLE).size() == 4);
        assertEquals("Spain", BlinkApplication.getDB().getCountry("ES").name);
        assertEquals("Northlight", BlinkApplication.getDB().getOrganization("northlight").name);
    }
}
