/*
 * Drives the feed's locate-me button, the background GPSService and the boot receiver through
 * Robolectric shadows of the location, alarm and application services. Positions are injected
 * through the shadow LocationManager, and the server keeps each posted location as JSON. Each test
 * then asserts on the posted type and country, the map marker, the started service or the
 * scheduled alarm. Login and the feed come from helpers inherited from AppTest.
 */
package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.pellefen.services.BootSetter;
import com.pellefen.services.GPSService;
import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.ui.activities.LocationSettingsActivity;
import com.pellefen.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** One-time and automatic location updates. */
public class LocationTest extends AppTest {

    /**
     * Turns the GPS provider on and delivers one reading at the given point, stamped with the
     * current time, to the listeners of the shadow LocationManager.
     */
    private void deviceIsIn(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    @Test
    public void locateMeNeedsPermissionAndLocationOn() {
        // The first tap comes before any location permission is granted, so the screen must show
        // the "no location" description.
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        waitFor(() -> shows(feed.getWindow().getDecorView(), "Madrid"));
        feed.findViewById(R.id.locate_me_button).performClick();
        waitFor(() -> shows(feed.getWindow().getDecorView(), feed.getString(R.string.err_no_location_desc)));

        // With permission granted but both GPS and network providers off, the next tap must show
        // the "disabled" message instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        android.view.ViewGroup content = (android.view.ViewGroup) feed.findViewById(android.R.id.content);
        content.removeViewAt(content.getChildCount() - 1); // the first notice is closed
        feed.findViewById(R.id.locate_me_button).performClick();
        waitFor(() -> shows(feed.getWindow().getDecorView(), feed.getString(R.string.err_no_location_disabled)));
        // Neither refusal may post a location.
        assertTrue(server.postedLocations().isEmpty());
    }

    @Test
    public void locateMePostsAndShowsTheNewPlace() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        waitFor(() -> shows(feed.getWindow().getDecorView(), "Madrid"));
        // With no fix yet, a second tap stops the wait, and the fix that comes later is not posted.
        feed.findViewById(R.id.locate_me_button).performClick();
        // idle lets each tap's work run on the main looper before the next step.
        idle();
        feed.findViewById(R.id.locate_me_button).performClick();
        idle();
        // runFor(300) leaves time for the late reading to be posted, which it would be if the
        // stopped wait were still live.
        deviceIsIn(41.90, 12.49);
        runFor(300);
        assertTrue(server.postedLocations().isEmpty());
        feed.findViewById(R.id.locate_me_button).performClick();
        waitFor(() -> server.postedLocations().size() == 1 && shows(feed.getWindow().getDecorView(), "Rome"));
        JsonObject posted = server.postedLocations().get(0);
        // A manual post carries type 3 and the country code of the named place, while the
        // automatic run below posts type 0.
        assertEquals(3, posted.get("type").getAsInt());
        assertEquals("IT", posted.get("co").getAsString());
        // The map shows the new place only.
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapView) feed.findViewById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        // The map is only reachable through getMapAsync, so the array holds it once the callback
        // runs. A single marker near latitude 41.90 means the earlier place is gone from the map.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1 && Math.abs(map[0].getMarkers().get(0).getPosition().latitude - 41.90) < 0.01);
    }

    @Test
    public void automaticUpdatesStartAtLoginAndRunEveryFourHours() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceIsIn(52.52, 13.40);
        // Clearing the record first means the next started service comes from this login.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's own bind
        openFeed("ana@example.com", "secret1");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GPSService.class.getName(), started.getComponent().getClassName());
        // A run whose place can't be named posts nothing and leaves the next run free to post.
        server.refuseNext("GET /maps/api/geocode/json");
        BlinkApplication.app().getGPS().onStartCommand(started, 0, 1);
        waitFor(() -> server.count("GET /maps/api/geocode/json") == 1 && !BlinkApplication.app().getGPS().isUpdating());
        BlinkApplication.app().getGPS().onStartCommand(started, 0, 2);
        waitFor(() -> server.postedLocations().size() == 1);
        assertEquals(0, server.postedLocations().get(0).get("type").getAsInt());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // The next alarm must fall four hours ahead, allowing up to one minute for the time passed
        // since it was scheduled.
        long in = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(in > GPSService.FOUR_HOURS - 60_000 && in <= GPSService.FOUR_HOURS);

        // Opening the feed again while logged in starts no further service; only login does.
        Robolectric.buildActivity(FeedActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        LocationSettingsActivity settings = Robolectric.buildActivity(LocationSettingsActivity.class).setup().get();
        SwitchCompat automatic = (SwitchCompat) settings.findViewById(R.id.automatic_switch);
        // Turning the switch off clears the stored preference, and turning it back on starts
        // GPSService again.
        automatic.setChecked(false);
        assertFalse(Preferences.getBoolean("automatic_key"));
        automatic.setChecked(true);
        assertEquals(GPSService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootReArmsTheAlarm() {
        // The boot receiver reuses the stored alarm time as it is, so with automatic updates on,
        // exactly that time is scheduled.
        Preferences.storeBoolean("automatic_key", true);
        Preferences.storeLong("alarm", 1_900_000_000_000L);
        new BootSetter().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1_900_000_000_000L, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }
}
