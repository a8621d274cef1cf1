package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.ui.activities.FiltersActivity;
import com.pellefen.ui.activities.MapActivity;
import com.pellefen.ui.activities.SearchActivity;
import com.pellefen.ui.fragments.ChatFragment;
import com.pellefen.ui.fragments.ContactsListFragment;
import com.pellefen.ui.fragments.dialogs.LabelsDialog;
import com.pellefen.ui.fragments.dialogs.PlanExceededDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

/** Contacts (list, map, row actions, filters), search, and the map of one user. */
public class ContactsTest extends AppTest {

    private View row(FeedActivity feed, String name) {
        RecyclerView list = (RecyclerView) top(feed).getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), name)) return list.getChildAt(i);
        throw new AssertionError("no row for " + name);
    }

    @Test
    public void contactsListMapAndRowActions() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_contacts);
        waitFor(() -> shows(feed.getWindow().getDecorView(), "Ben Okafor") && shows(feed.getWindow().getDecorView(), "2 users"));

        installAppFor(Intent.ACTION_DIAL, "tel");
        row(feed, "Ben Okafor").findViewById(R.id.button_phone).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        row(feed, "Ben Okafor").findViewById(R.id.contact_labels).performClick();
        idle();
        LabelsDialog labels = (LabelsDialog) feed.getSupportFragmentManager().findFragmentByTag("fragment_contacts");
        assertTrue(shows(labels.getView(), "Clients"));
        labels.dismiss();
        row(feed, "Ben Okafor").findViewById(R.id.button_chat).performClick();
        idle();
        assertTrue(top(feed) instanceof ChatFragment);
        feed.onBackPressed();
        idle();

        Bundle search = new Bundle();
        search.putString("mode", "contacts");
        search.putString("skills_key", "r:photographer");
        search.putString("location_key", "Madrid");
        search.putString("latlong_key", "40.310,-3.890;40.560,-3.520");
        feed.setFragment(ContactsListFragment.newInstance(search));
        waitFor(() -> top(feed).getView() != null && shows(top(feed).getView(), "Ben Okafor"));
        top(feed).onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
        MapView map = (MapView) top(feed).getView().findViewById(R.id.map);
        assertEquals(View.VISIBLE, top(feed).getView().findViewById(R.id.map_container).getVisibility());
        waitFor(() -> !markers(map).isEmpty());
    }

    private static java.util.List<com.google.android.gms.maps.model.Marker> markers(MapView map) {
        final java.util.List<com.google.android.gms.maps.model.Marker>[] found = new java.util.List[1];
        map.getMapAsync(googleMap -> found[0] = googleMap.getMarkers());
        idle();
        return found[0] == null ? new ArrayList<>() : found[0];
    }

    @Test
    public void contactsComePageByPage() {
        server.addContacts(ANA, 12);
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_contacts);
        waitFor(() -> top(feed).getView() != null && shows(top(feed).getView(), "14 users"));
        RecyclerView list = (RecyclerView) top(feed).getView().findViewById(R.id.recycler_view);
        assertEquals(9, list.getAdapter().getItemCount());
        list.scrollToPosition(8);
        waitFor(() -> server.count("GET /api/v1/users") == 1 && list.getAdapter().getItemCount() == 14);
    }

    @Test
    public void filtersReturnTheChosenLists() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        waitFor(() -> !BlinkApplication.getDB().getLanguages().isEmpty());
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
        ListView languages = (ListView) filters.findViewById(R.id.filters_languages);
        shadowOf(languages).populateItems();
        ((com.pellefen.ui.views.CheckableItemView) languages.getChildAt(0)).findViewById(R.id.checkable_checkbox).performClick();
        filters.onOptionsItemSelected(new RoboMenuItem(R.id.action_accept));
        Bundle result = shadowOf(filters).getResultIntent().getBundleExtra("extras_key");
        assertEquals(1, result.getStringArrayList("languages_key").size());
        assertEquals(0, result.getStringArrayList("skills_key").size());
        assertNotNull(result.getStringArrayList("labels_key"));
    }

    @Test
    public void searchByNameShowsTheResultsInContacts() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_search);
        Intent search = shadowOf(feed).getNextStartedActivityForResult().intent;
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        shadowOf(activity).setCallingActivity(feed.getComponentName());
        activity.doSearch();
        assertTrue(!activity.isFinishing());

        type(activity, R.id.search_name, "Dan");
        activity.doSearch();
        assertEquals(SearchActivity.SEARCH_OK, shadowOf(activity).getResultCode());
        shadowOf(feed).receiveResult(search, SearchActivity.SEARCH_OK, shadowOf(activity).getResultIntent());
        waitFor(() -> top(feed) instanceof ContactsListFragment && shows(top(feed).getView(), "Dan Weiss"));
    }

    @Test
    public void searchByRoleAndPlace() {
        openFeed("ana@example.com", "secret1");
        waitFor(() -> !BlinkApplication.getDB().getTagsByType("role").isEmpty());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("mode", "contacts")).setup().get();
        shadowOf(activity).setCallingActivity(new android.content.ComponentName(activity, FeedActivity.class));
        ((AppCompatSpinner) activity.findViewById(R.id.search_role)).setSelection(1);
        AutoCompleteTextView place = (AutoCompleteTextView) activity.findViewById(R.id.search_location);
        place.setText("Mad");
        waitFor(() -> place.getAdapter().getCount() > 0);
        place.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> {
            activity.doSearch();
            return activity.isFinishing();
        });
        Bundle extras = shadowOf(activity).getResultIntent().getBundleExtra("extras_key");
        assertEquals("r:photographer", extras.getString("skills_key"));
        assertEquals("40.310,-3.890;40.560,-3.520", extras.getString("latlong_key"));
    }

    @Test
    public void globalSearchStopsAtThePlanLimit() {
        server.setUsage(BEN, "num_of_searches", 3);
        openFeed("ben@example.com", "secret2");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("mode", "global")).setup().get();
        type(activity, R.id.search_name, "Ana");
        activity.doSearch();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment_plan_exceeded") instanceof PlanExceededDialog);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void mapOfOneUserShowsTheirInfoWindow() {
        openFeed("ana@example.com", "secret1");
        UserLocation location = new UserLocation();
        location.lat = 41.9;
        location.lng = 12.5;
        location.ci = "Rome";
        location.ts = System.currentTimeMillis();
        Intent intent = new Intent().putExtra("user_key", BlinkApplication.getDB() == null ? null : new com.google.gson.Gson().fromJson("{'id':'" + CARLA + "','fname':'Carla','lname':'Rossi','tags':[]}", com.pellefen.network.model.user.User.class))
                .putExtra("location_key", location);
        Activity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        waitFor(() -> ((MapView) map.findViewById(R.id.map)).getInfoWindow() != null);
        assertTrue(shows(((MapView) map.findViewById(R.id.map)).getInfoWindow(), "Carla Rossi"));
    }
}
