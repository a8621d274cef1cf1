/*
 * Robolectric tests cover the contact list, its map, row actions, filters, search and the one-user
 * map, run against the base class's server and signed-in feed. Each test reaches a screen through
 * the feed or by building an activity or adapter directly, then waits for rows, markers or
 * results. Helper methods read the GoogleMap behind a MapView and simulate a finger tap at a
 * marker's screen point. Results are read from Robolectric shadows, and where the feed must react
 * they are handed back with receiveResult.
 */
package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.ui.activities.FiltersActivity;
import com.pellefen.ui.activities.MapActivity;
import com.pellefen.ui.activities.SearchActivity;
import com.pellefen.ui.fragments.ChatFragment;
import com.pellefen.ui.fragments.ContactsListFragment;
import com.pellefen.ui.fragments.ProfileFragment;
import com.pellefen.ui.fragments.dialogs.LabelsDialog;
import com.pellefen.ui.fragments.dialogs.PlanExceededDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

/** Contacts (list, map, row actions, filters), search, and the map of one user. */
public class ContactsTest extends AppTest {

    @Test
    public void contactsListMapAndRowActions() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_contacts);
        // The list must show Ben's row and a count of "2 users" before its row buttons are used.
        waitFor(() -> shows(feed.getWindow().getDecorView(), "Ben Okafor") && shows(feed.getWindow().getDecorView(), "2 users"));

        installAppFor(Intent.ACTION_DIAL, "tel");
        row(feed, "Ben Okafor").findViewById(R.id.button_phone).performClick();
        // The phone button's dial intent is read back from the application's shadow rather than
        // started.
        assertEquals(Intent.ACTION_DIAL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        row(feed, "Ben Okafor").findViewById(R.id.contact_labels).performClick();
        idle();
        // The labels dialog is found under the tag "fragment_contacts", and it must show its title
        // and Ben's "Clients" label.
        LabelsDialog labels = (LabelsDialog) feed.getSupportFragmentManager().findFragmentByTag("fragment_contacts");
        assertTrue(shows(labels.getView(), "Labels") && shows(labels.getView(), "Clients"));
        labels.dismiss();
        row(feed, "Ben Okafor").findViewById(R.id.button_chat).performClick();
        idle();
        // The chat button replaces the top fragment with a chat.
        assertTrue(top(feed) instanceof ChatFragment);
    }

    @Test
    public void recycledRowConnectsOnlyTheContactItShows() {
        openFeed("ana@example.com", "secret1");
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ArrayList<com.pellefen.network.model.user.User> people = new ArrayList<>();
        // Carla and Dan are built with badges and instant connect turned off, so their rows differ
        // only in their connection state.
        people.add(gson.fromJson("{'id':'" + CARLA + "','fname':'Carla','lname':'Rossi','tags':[],'show_badge':false,'show_instant_connect':false}", com.pellefen.network.model.user.User.class));
        // Dan asked Ana to connect.
        people.add(gson.fromJson("{'id':'" + DAN + "','fname':'Dan','lname':'Weiss','tags':[],'show_badge':false,'show_instant_connect':false}", com.pellefen.network.model.user.User.class));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(RuntimeEnvironment.getApplication()));
        com.pellefen.ui.adapters.ContactListAdapter adapter = new com.pellefen.ui.adapters.ContactListAdapter(people, list);
        ArrayList<Object> connected = new ArrayList<>();
        adapter.setOnClickListener(v -> connected.add(v.getTag(R.id.USER)));
        // One holder is bound to Carla and then rebound to Dan, as a list does when it recycles a
        // row.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        View connect = row.itemView.findViewById(R.id.button_connect);
        // After rebinding, the connect button must show Dan's pending request, not Carla's state.
        assertEquals("Request received", ((android.widget.TextView) connect).getText().toString());
        connect.performClick();
        // A tap on the button then passes no user to the listener, neither Carla from the first
        // binding nor Dan.
        assertTrue(connected.isEmpty());
    }

    private static java.util.List<Marker> markers(MapView map) {
        GoogleMap googleMap = googleMap(map);
        // Returns an empty list while the map has not been delivered yet, so waitFor can poll it
        // safely.
        return googleMap == null ? new ArrayList<Marker>() : googleMap.getMarkers();
    }

    private static GoogleMap googleMap(MapView map) {
        // A one-slot array lets the lambda store the map. idle runs the posted callback, and
        // found[0] stays null if no map has been delivered.
        final GoogleMap[] found = new GoogleMap[1];
        map.getMapAsync(googleMap -> found[0] = googleMap);
        idle();
        return found[0];
    }

    /** A finger's tap on the map at a marker. */
    private static void tap(MapView map, Marker marker) {
        // Converts the marker's position to screen x and y, then sends a down event and an up
        // event 50 ms later at that same point.
        double[] p = googleMap(map).getProjection().toScreen(marker.getPosition());
        long t = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) p[0], (float) p[1], 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) p[0], (float) p[1], 0));
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapTapsZoomIntoClustersAndOpenProfiles() {
        // Three more contacts are added so several markers fall near each other.
        server.addContacts(ANA, 3);
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        Bundle search = new Bundle();
        search.putString("mode", "contacts");
        search.putString("skills_key", "r:photographer");
        search.putString("location_key", "Madrid");
        // The searched bounds span 40.310 to 40.560 latitude and -3.890 to -3.520 longitude, and
        // the fragment is opened with this search in place of the default list.
        search.putString("latlong_key", "40.310,-3.890;40.560,-3.520");
        feed.setFragment(ContactsListFragment.newInstance(search));
        waitFor(() -> top(feed).getView() != null && shows(top(feed).getView(), "Ben Okafor"));
        // The map action is selected directly on the fragment instead of through a menu.
        top(feed).onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
        MapView map = (MapView) top(feed).getView().findViewById(R.id.map);
        assertEquals(View.VISIBLE, top(feed).getView().findViewById(R.id.map_container).getVisibility());
        // The searched bounds fill the screen's width: Ben stands apart from the cluster of the others.
        waitFor(() -> markers(map).size() == 2);
        Marker cluster = null, ben = null;
        // Ben is picked out by his latitude of 40.42, within 1e-6; the other marker is the
        // cluster.
        for (Marker m : markers(map)) if (Math.abs(m.getPosition().latitude - 40.42) < 1e-6) ben = m; else cluster = m;
        // The cluster icon and Ben's single-user icon must differ in width.
        assertNotEquals(cluster.getIcon().bitmap.getWidth(), ben.getIcon().bitmap.getWidth());
        float zoom = googleMap(map).getCameraPosition().zoom;
        // Tapping the cluster must raise the camera zoom. The markers are rebuilt after the zoom,
        // so Ben's marker is looked up again.
        tap(map, cluster);
        waitFor(() -> googleMap(map).getCameraPosition().zoom > zoom);
        runFor(500);
        for (Marker m : markers(map)) if (Math.abs(m.getPosition().latitude - 40.42) < 1e-6) ben = m;

        tap(map, ben);
        // Tapping Ben opens an info window with his name, and tapping that window opens his
        // profile.
        waitFor(() -> map.getInfoWindow() != null && shows(map.getInfoWindow(), "Ben Okafor"));
        map.getInfoWindow().performClick();
        waitFor(() -> top(feed) instanceof ProfileFragment);
    }

    @Test
    public void contactsComePageByPage() {
        server.addContacts(ANA, 12);
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_contacts);
        // Twelve added contacts plus the starting ones give a header of "14 users".
        waitFor(() -> top(feed).getView() != null && shows(top(feed).getView(), "14 users"));
        RecyclerView list = (RecyclerView) top(feed).getView().findViewById(R.id.recycler_view);
        // The first page holds 9 rows. Scrolling to row 8, the last of them, must make one users
        // request and fill the list to 14.
        assertEquals(9, list.getAdapter().getItemCount());
        list.scrollToPosition(8);
        waitFor(() -> server.count("GET /api/v1/users") == 1 && list.getAdapter().getItemCount() == 14);
    }

    @Test
    public void filtersReturnTheChosenLists() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        // The filters screen reads languages from the local database, so it is built only once
        // they have loaded.
        waitFor(() -> !BlinkApplication.getDB().getLanguages().isEmpty());
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
        ListView languages = (ListView) filters.findViewById(R.id.filters_languages);
        // The list view makes no child views on its own in tests, so populateItems creates them
        // before child 0 is used.
        shadowOf(languages).populateItems();
        ((com.pellefen.ui.views.CheckableItemView) languages.getChildAt(0)).findViewById(R.id.checkable_checkbox).performClick();
        filters.onOptionsItemSelected(new RoboMenuItem(R.id.action_accept));
        // The result bundle must list one language and no skills, and it must carry a labels list
        // even though no label was chosen.
        Bundle result = shadowOf(filters).getResultIntent().getBundleExtra("extras_key");
        assertEquals(1, result.getStringArrayList("languages_key").size());
        assertEquals(0, result.getStringArrayList("skills_key").size());
        assertNotNull(result.getStringArrayList("labels_key"));
    }

    @Test
    public void searchByNameShowsTheResultsUntilThePlansLastSearch() {
        // With Ben's search count preset to two, the first name search succeeds and the next one
        // opens the plan-exceeded dialog.
        server.setUsage(BEN, "num_of_searches", 2);
        FeedActivity feed = openFeed("ben@example.com", "secret2");
        feed.goTo(R.id.menu_search);
        Intent search = shadowOf(feed).getNextStartedActivityForResult().intent;
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // Gives the activity a caller so its result can be read back from its shadow.
        shadowOf(activity).setCallingActivity(feed.getComponentName());
        // A search with every field empty must leave the screen open.
        activity.doSearch();
        assertTrue(!activity.isFinishing());

        type(activity, R.id.search_name, "Dan");
        activity.doSearch();
        assertEquals(SearchActivity.SEARCH_OK, shadowOf(activity).getResultCode());
        // The result is passed back to the feed by hand, and the feed then shows the contact list
        // with Dan.
        shadowOf(feed).receiveResult(search, SearchActivity.SEARCH_OK, shadowOf(activity).getResultIntent());
        waitFor(() -> top(feed) instanceof ContactsListFragment && shows(top(feed).getView(), "Dan Weiss"));

        SearchActivity next = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        type(next, R.id.search_name, "Ana");
        next.doSearch();
        idle();
        // The search over the limit shows the dialog and leaves the screen open.
        assertTrue(next.getSupportFragmentManager().findFragmentByTag("fragment_plan_exceeded") instanceof PlanExceededDialog);
        assertTrue(!next.isFinishing());
    }

    @Test
    public void searchByRoleAndPlace() {
        openFeed("ana@example.com", "secret1");
        // The role spinner is filled from the database's role tags, so the test waits for them
        // before selecting index 1.
        waitFor(() -> !BlinkApplication.getDB().getTagsByType("role").isEmpty());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("mode", "contacts")).setup().get();
        shadowOf(activity).setCallingActivity(new android.content.ComponentName(activity, FeedActivity.class));
        ((AppCompatSpinner) activity.findViewById(R.id.search_role)).setSelection(1);
        AutoCompleteTextView place = (AutoCompleteTextView) activity.findViewById(R.id.search_location);
        // Each adapter change records the thread it ran on. All of them must have run on the main
        // looper's thread, even though the suggestions load in the background.
        ArrayList<Thread> updates = new ArrayList<>();
        place.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                updates.add(Thread.currentThread());
            }
        });
        place.setText("Mad");
        waitFor(() -> place.getAdapter().getCount() > 0 && !updates.isEmpty());
        for (Thread t : updates) assertEquals(android.os.Looper.getMainLooper().getThread(), t);
        // Choosing the first suggestion and then typing that place's text makes the accept action
        // visible.
        place.getOnItemClickListener().onItemClick(null, null, 0, 0);
        place.setText("Madrid, Spain");
        waitFor(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.action_accept).isVisible());
        // Other text than the chosen place's needs a place chosen again.
        place.setText("Madrid centre");
        // With text that differs from the chosen place, the search must not finish.
        activity.doSearch();
        assertFalse(activity.isFinishing());
        place.getOnItemClickListener().onItemClick(null, null, 0, 0);
        place.setText("Madrid, Spain");
        // doSearch is retried on each poll until the activity finishes, so the test does not
        // depend on when the chosen place becomes usable.
        waitFor(() -> {
            activity.doSearch();
            return activity.isFinishing();
        });
        Bundle extras = shadowOf(activity).getResultIntent().getBundleExtra("extras_key");
        // The role chosen in the spinner and the place's bounds come back in the result extras.
        assertEquals("r:photographer", extras.getString("skills_key"));
        assertEquals("40.310,-3.890;40.560,-3.520", extras.getString("latlong_key"));
    }

    @Test
    public void mapOfOneUserShowsTheirInfoWindow() {
        openFeed("ana@example.com", "secret1");
        UserLocation location = new UserLocation();
        location.lat = 41.9;
        location.lng = 12.5;
        location.ci = "Rome";
        // The location's timestamp is set to the current time.
        location.ts = System.currentTimeMillis();
        Intent intent = new Intent().putExtra("user_key", BlinkApplication.getDB() == null ? null : new com.google.gson.Gson().fromJson("{'id':'" + CARLA + "','fname':'Carla','lname':'Rossi','tags':[]}", com.pellefen.network.model.user.User.class))
                .putExtra("location_key", location);
        // Only create has run here, so the map isn't ready yet; the zoom taps that follow must
        // have no effect.
        org.robolectric.android.controller.ActivityController<MapActivity> opening = Robolectric.buildActivity(MapActivity.class, intent).create();
        // Zoom taps before the map is ready do nothing.
        opening.get().findViewById(R.id.zoom_in).performClick();
        opening.get().findViewById(R.id.zoom_out).performClick();
        // The rest of the lifecycle runs, and then the map opens Carla's info window by itself.
        Activity map = opening.start().postCreate(null).resume().visible().get();
        waitFor(() -> ((MapView) map.findViewById(R.id.map)).getInfoWindow() != null);
        assertTrue(shows(((MapView) map.findViewById(R.id.map)).getInfoWindow(), "Carla Rossi"));
    }
}
