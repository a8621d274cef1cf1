/*
 * Robolectric tests that drive the feed screen through the briefs, requests and invite flows, and
 * check the state the server records. Each test logs in through openFeed and navigates with goTo
 * or addFragment. It then polls with waitFor until the UI or the server reaches the expected
 * state, because network answers arrive asynchronously. The server is read through brief, request,
 * connected, count and invited, and shaped through slow and sendRequest. card finds feed cards,
 * pushRequest delivers FCM-style pushes, and AddressBook serves a one-row contacts provider for
 * the import flow.
 */
package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.services.FBMessagingService;
import com.pellefen.ui.activities.ImportContactsActivity;
import com.pellefen.ui.fragments.BriefDetailFragment;
import com.pellefen.ui.fragments.BriefsFragment;
import com.pellefen.ui.fragments.InviteFragment;
import com.pellefen.ui.fragments.ProfileFragment;
import com.pellefen.ui.fragments.RequestsFragment;
import com.pellefen.ui.fragments.dialogs.ConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Briefs, requests and invites. */
public class BriefsRequestsInviteTest extends AppTest {

    /**
     * Ids of two briefs in the seeded server data; the tests look them up on the server by these
     * ids.
     */
    private static final String DRONE_BRIEF = "4bf37000-edd8-11f1-8000-000000000001";
    private static final String PORTRAITS_BRIEF = "f59a7000-f0fc-11f1-8000-000000000002";

    /**
     * Opens a received brief from the first tab and taps interested. The test passes once the
     * server records status 2 for the logged-in receiver.
     */
    @Test
    public void receivedBriefIsAnswered() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_briefs);
        waitFor(() -> top(feed) instanceof BriefsFragment && top(feed).getView() != null);
        TabLayout tabs = (TabLayout) top(feed).getView().findViewById(R.id.tabs);
        // Waits until the list has content before selecting tab 0, whose row is then awaited on
        // its own.
        waitFor(() -> shows(top(feed).getView(), "Portraits for the annual report"));
        tabs.getTabAt(0).select();
        waitFor(() -> shows(top(feed).getView(), "Drone footage of the coast"));

        row((RecyclerView) top(feed).getView().findViewById(R.id.briefs_list), "Drone footage of the coast").performClick();
        waitFor(() -> top(feed) instanceof BriefDetailFragment && top(feed).getView().findViewById(R.id.interested).isShown());
        top(feed).getView().findViewById(R.id.interested).performClick();
        // The status sits in the brief's receivers object, keyed by user id, under sta.
        waitFor(() -> server.brief(DRONE_BRIEF).getAsJsonObject("receivers").getAsJsonObject(ANA).get("sta").getAsInt() == 2);
    }

    /**
     * Opens the logged-in user's own brief and checks that receivers appear under the status they
     * hold. It then edits the server's copy into a pending brief with an explicit receiver list
     * and no limit. Reopening it must then show the reach counted from that list.
     */
    @Test
    public void ownBriefShowsItsReceiversByStatus() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_briefs);
        waitFor(() -> top(feed) instanceof BriefsFragment && shows(top(feed).getView(), "Portraits for the annual report"));
        row((RecyclerView) top(feed).getView().findViewById(R.id.briefs_list), "Portraits for the annual report").performClick();
        waitFor(() -> top(feed) instanceof BriefDetailFragment && shows(top(feed).getView(), "Reach the top 3"));
        View detail = top(feed).getView();
        waitFor(() -> shows(detail.findViewById(R.id.brief_interested), "Ben Okafor"));
        // A receiver who did not answer as interested must not be listed there.
        assertFalse(shows(detail.findViewById(R.id.brief_interested), "Dan Weiss"));

        // A pending brief lists whom it will reach: all of them when it sets no limit.
        JsonObject brief = server.brief(PORTRAITS_BRIEF);
        brief.addProperty("sta", 0);
        JsonObject source = brief.getAsJsonArray("sources").get(0).getAsJsonObject();
        // With limit removed, the count comes from recvrs, so two ids give "top 2".
        source.remove("limit");
        com.google.gson.JsonArray planned = new com.google.gson.JsonArray();
        planned.add(BEN);
        planned.add(CARLA);
        source.add("recvrs", planned);
        // A fresh detail fragment fetches the edited brief again. Comparing its view with detail
        // makes sure the check reads the new screen, not the old one.
        feed.addFragment(BriefDetailFragment.newInstance(false, PORTRAITS_BRIEF));
        waitFor(() -> top(feed).getView() != detail && shows(top(feed).getView(), "Reach the top 2 photographers in Madrid"));
    }

    /**
     * Checks that answers arriving after their screen is popped are still applied. A slowed brief
     * fetch must do no harm once its fragment is gone. A slowed accept must still connect the pair
     * on the server and add the sender to the current user's trackees.
     */
    @Test
    public void answersThatComeAfterLeavingAScreenAreKept() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        android.support.v4.app.FragmentManager screens = feed.getSupportFragmentManager();
        // Delays the brief's GET by 1000 ms so its answer lands after the pop.
        server.slow("GET /api/v1/briefs/" + DRONE_BRIEF, 1000);
        feed.addFragment(BriefDetailFragment.newInstance(true, DRONE_BRIEF));
        // A count of one shows the GET was already sent before the fragment is popped.
        waitFor(() -> top(feed) instanceof BriefDetailFragment && server.count("GET /api/v1/briefs/" + DRONE_BRIEF) == 1);
        screens.popBackStackImmediate();
        // Runs for 1500 ms, past the 1000 ms delay, so the late answer is handled.
        runFor(1500);

        // The last request is accepted, and the user leaves before the answer.
        feed.goTo(R.id.menu_requests);
        waitFor(() -> top(feed) instanceof RequestsFragment && shows(top(feed).getView(), "Dan Weiss"));
        server.slow("PUT /api/v1/requests/" + DAN_TO_ANA, 1000);
        row(feed, "Dan Weiss").findViewById(R.id.accept_request).performClick();
        // Popping right after the tap leaves the slowed PUT to land with no requests screen
        // showing.
        screens.popBackStackImmediate();
        runFor(1500);
        // Both the server and the locally held current user must reflect the accept.
        assertTrue(server.connected(ANA, DAN));
        assertTrue(BlinkApplication.getCurrentUser().hasTrackee(DAN));
    }

    /**
     * Three users send requests to a fourth. That user rejects one, then accepts the other two
     * through accept all and its confirm dialog. After logging out and in as a sender whose
     * request was accepted, that sender's feed must show a new-contact card that opens the
     * profile.
     */
    @Test
    public void requestsAcceptDenyAndAcceptAll() {
        server.sendRequest(CARLA, DAN, "Want to team up?");
        server.sendRequest(BEN, DAN, "Hello from Ben");
        JsonObject third = server.sendRequest(ANA, DAN, "Ana here");
        FeedActivity feed = openFeed("dan@example.com", "secret4");
        feed.goTo(R.id.menu_requests);
        waitFor(() -> top(feed) instanceof RequestsFragment && shows(top(feed).getView(), "Carla Rossi") && shows(top(feed).getView(), "Ben Okafor"));
        // Rejecting must remove the row and leave the pair unconnected on the server.
        row(feed, "Carla Rossi").findViewById(R.id.reject_request).performClick();
        waitFor(() -> !shows(top(feed).getView(), "Carla Rossi"));
        assertFalse(server.connected(CARLA, DAN));

        top(feed).getView().findViewById(R.id.accept_all).performClick();
        // Idling lets the confirm dialog be added before it is looked up.
        idle();
        ((ConfirmDialog) feed.getSupportFragmentManager().findFragmentByTag("fragment_requests")).getView().findViewById(R.id.ok_button).performClick();
        waitFor(() -> server.connected(BEN, DAN) && server.connected(ANA, DAN));

        feed.goTo(R.id.menu_logout);
        // The next openFeed needs the logged-out state, or a second user's session would start on
        // top of the first.
        waitFor(() -> !BlinkApplication.userIsLoggedIn());
        FeedActivity ana = openFeed("ana@example.com", "secret1");
        View anas = ana.getWindow().getDecorView();
        waitFor(() -> card(anas, "New contact") != null);
        assertTrue(shows(card(anas, "New contact"), "Dan Weiss"));
        card(anas, "New contact").performClick();
        waitFor(() -> top(ana) instanceof ProfileFragment && shows(top(ana).getView(), "Dan Weiss"));
    }

    /** The feed card that shows the given words, or null. */
    private static View card(View root, String words) {
        // Returns a view with id contact_view that shows the words. Otherwise it searches the
        // children depth first and returns the first match, or null if there is none.
        if (root.getId() == R.id.contact_view && shows(root, words)) return root;
        if (!(root instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = card(((android.view.ViewGroup) root).getChildAt(i), words);
            if (found != null) return found;
        }
        return null;
    }

    /** Hands the app a pushed request from a sender, as FCM does. */
    private static void pushRequest(JsonObject request, String sender, String name, String pic) {
        // The JSON is built by concatenation, so pic must already be JSON: a quoted string or the
        // literal null.
        String user = "{\"id\":\"" + sender + "\",\"fname\":\"" + name + "\",\"lname\":\"X\",\"pic\":" + pic + ",\"tags\":[]}";
        String req = "{\"id\":\"" + request.get("id").getAsString() + "\",\"usr\":\"" + sender + "\",\"rsn\":\"Hi\",\"ic\":false}";
        // The extras follow an FCM data message: type "0", the request id, and an extra JSON
        // object holding user and request.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FBMessagingService.class)
                .putExtra("type", "0").putExtra("id", request.get("id").getAsString()).putExtra("extra", "{\"user\":" + user + ",\"request\":" + req + "}");
        // Creating the service and starting it with this intent hands it the push.
        Robolectric.buildService(FBMessagingService.class, push).create().startCommand(0, 1);
    }

    /**
     * Two requests arrive as pushes while the feed is stopped, which gives two notifications. The
     * first sender's notification has a large icon because its pic is set. Action 0 is fired on
     * that one and action 1 on the other. The server must then hold status 2 and 1 respectively,
     * which connects only the second pair.
     */
    @Test
    public void pushedRequestsAreAnsweredFromTheirNotifications() throws Exception {
        JsonObject fromAna = server.sendRequest(ANA, DAN, "Join the Madrid shoot?");
        JsonObject fromCarla = server.sendRequest(CARLA, DAN, "Hello from Carla");
        openFeed("dan@example.com", "secret4");
        // The feed is paused and stopped before the pushes arrive, and restarted before the
        // actions are fired.
        feedController.pause().stop();
        pushRequest(fromAna, ANA, "Ana", "\"ana.jpg\"");
        pushRequest(fromCarla, CARLA, "Carla", "null");
        waitFor(() -> notifications().size() == 2);
        feedController.start().resume();
        for (android.app.Notification n : notifications()) {
            boolean ana = n.extras.getString(android.app.Notification.EXTRA_TITLE).startsWith("Ana");
            if (ana) assertNotNull(n.getLargeIcon());
            // The action index depends on the notification's title. fire passes the screen it
            // opens to the feed as a new intent.
            fire(n.actions[ana ? 0 : 1].actionIntent);
            idle();
        }
        // Both requests are read back from the server by their ids until their statuses settle.
        waitFor(() -> server.request(fromAna.get("id").getAsString()).get("sta").getAsInt() == 2
                && server.request(fromCarla.get("id").getAsString()).get("sta").getAsInt() == 1);
        assertTrue(server.connected(CARLA, DAN));
        assertFalse(server.connected(ANA, DAN));
    }

    /** The device's address book, with one person. */
    public static class AddressBook extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns the same single row for every query, filled in projection order: the first
         * column gets the name and the second the e-mail. It assumes a two-column projection.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor book = new MatrixCursor(projection);
            book.addRow(new Object[]{"Eve Stone", "eve@example.org"});
            return book;
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Sending with an empty field must make no invite request. Then one address is imported from
     * the one-row address book and another is typed. The screen must report one invite sent while
     * still showing the typed address, and the server must receive only the imported address.
     */
    @Test
    public void inviteByTypedAndImportedAddresses() {
        // Registers AddressBook under the contacts authority and grants the read permission so the
        // import screen can query it.
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);

        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_invite);
        waitFor(() -> top(feed) instanceof InviteFragment && top(feed).getView() != null);
        InviteFragment invite = (InviteFragment) top(feed);
        // Baseline count, so the empty send can be shown to add no POST.
        int requests = server.count("POST /api/v1/invites");
        invite.getView().findViewById(R.id.invite_send).performClick();
        idle();
        assertEquals(requests, server.count("POST /api/v1/invites"));

        invite.getView().findViewById(R.id.invite_import).performClick();
        Intent importing = shadowOf(feed).getNextStartedActivityForResult().intent;
        ImportContactsActivity picker = Robolectric.buildActivity(ImportContactsActivity.class, importing).setup().get();
        // Waits until the picker has laid out two rows before tapping the first.
        waitFor(() -> ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildCount() == 2);
        ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The picker's result intent is delivered back to the feed as the result of the import
        // request.
        shadowOf(feed).receiveResult(importing, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        EditText emails = (EditText) invite.getView().findViewById(R.id.invite_emails);
        // The typed address is appended after whatever the import put in the field.
        emails.setText(emails.getText() + " ben@example.com");
        invite.getView().findViewById(R.id.invite_send).performClick();
        waitFor(() -> shows(invite.getView(), "1 invite sent"));
        assertTrue(shows(invite.getView(), "ben@example.com"));
        assertEquals(java.util.Collections.singletonList("eve@example.org"), server.invited());
    }
}
