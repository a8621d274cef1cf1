package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.pellefen.ui.activities.ImportContactsActivity;
import com.pellefen.ui.fragments.BriefDetailFragment;
import com.pellefen.ui.fragments.BriefsFragment;
import com.pellefen.ui.fragments.InviteFragment;
import com.pellefen.ui.fragments.RequestsFragment;
import com.pellefen.ui.fragments.dialogs.ConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Briefs, requests and invites. */
public class BriefsRequestsInviteTest extends AppTest {

    private static final String DRONE_BRIEF = "4bf37000-edd8-11f1-8000-000000000001";
    private static final String OWN_BRIEF = "f59a7000-f0fc-11f1-8000-000000000002";

    @Test
    public void receivedBriefIsAnswered() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_briefs);
        waitFor(() -> top(feed) instanceof BriefsFragment && top(feed).getView() != null);
        TabLayout tabs = (TabLayout) top(feed).getView().findViewById(R.id.tabs);
        waitFor(() -> shows(top(feed).getView(), "Portraits for the annual report"));
        tabs.getTabAt(0).select();
        waitFor(() -> shows(top(feed).getView(), "Drone footage of the coast"));

        feed.addFragment(BriefDetailFragment.newInstance(true, DRONE_BRIEF));
        waitFor(() -> top(feed) instanceof BriefDetailFragment && top(feed).getView().findViewById(R.id.interested).isShown());
        top(feed).getView().findViewById(R.id.interested).performClick();
        waitFor(() -> server.brief(DRONE_BRIEF).getAsJsonObject("receivers").getAsJsonObject(ANA).get("sta").getAsInt() == 2);
    }

    @Test
    public void ownBriefShowsItsReceiversByStatus() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.addFragment(BriefDetailFragment.newInstance(false, OWN_BRIEF));
        waitFor(() -> top(feed) instanceof BriefDetailFragment && shows(top(feed).getView(), "Reach the top 3"));
        View detail = top(feed).getView();
        waitFor(() -> shows(detail.findViewById(R.id.brief_interested), "Ben Okafor"));
        assertFalse(shows(detail.findViewById(R.id.brief_interested), "Dan Weiss"));
    }

    @Test
    public void requestsAcceptDenyAndAcceptAll() {
        server.sendRequest(CARLA, DAN, "Want to team up?");
        server.sendRequest(BEN, DAN, "Hello from Ben");
        JsonObject third = server.sendRequest(ANA, DAN, "Ana here");
        FeedActivity feed = openFeed("dan@example.com", "secret4");
        feed.goTo(R.id.menu_requests);
        waitFor(() -> top(feed) instanceof RequestsFragment && shows(top(feed).getView(), "Carla Rossi") && shows(top(feed).getView(), "Ben Okafor"));
        RecyclerView list = (RecyclerView) top(feed).getView().findViewById(R.id.recycler_view);
        View carla = null;
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), "Carla Rossi")) carla = list.getChildAt(i);
        carla.findViewById(R.id.reject_request).performClick();
        waitFor(() -> !shows(top(feed).getView(), "Carla Rossi"));
        assertFalse(server.connected(CARLA, DAN));

        ((RequestsFragment) top(feed)).onAcceptAll();
        idle();
        ((ConfirmDialog) feed.getSupportFragmentManager().findFragmentByTag("fragment_requests")).getView().findViewById(R.id.ok_button).performClick();
        waitFor(() -> server.connected(BEN, DAN) && server.connected(ANA, DAN));
    }

    @Test
    public void notificationActionAnswersTheRequest() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feedController.newIntent(new Intent(feed, FeedActivity.class).putExtra("type", 0).putExtra("id", "r1").putExtra("extra", 1));
        waitFor(() -> server.connected(ANA, DAN));
        assertEquals(1, server.request("r1").get("sta").getAsInt());
    }

    /** The device's address book, with one person. */
    public static class AddressBook extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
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

    @Test
    public void inviteByTypedAndImportedAddresses() {
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);

        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_invite);
        waitFor(() -> top(feed) instanceof InviteFragment && top(feed).getView() != null);
        InviteFragment invite = (InviteFragment) top(feed);
        int requests = server.count("POST /api/v1/invites");
        invite.getView().findViewById(R.id.invite_send).performClick();
        idle();
        assertEquals(requests, server.count("POST /api/v1/invites"));

        invite.getView().findViewById(R.id.invite_import).performClick();
        Intent importing = shadowOf(feed).getNextStartedActivityForResult().intent;
        ImportContactsActivity picker = Robolectric.buildActivity(ImportContactsActivity.class, importing).setup().get();
        waitFor(() -> ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildCount() == 2);
        ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        invite.onActivityResult(InviteFragment.IMPORT_CONTACTS, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        EditText emails = (EditText) invite.getView().findViewById(R.id.invite_emails);
        emails.setText(emails.getText() + " ben@example.com");
        invite.getView().findViewById(R.id.invite_send).performClick();
        waitFor(() -> shows(invite.getView(), "1 invite sent"));
        assertTrue(shows(invite.getView(), "ben@example.com"));
        assertEquals(java.util.Collections.singletonList("eve@example.org"), server.invited());
    }
}
