package com.pellefen.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pellefen.network.model.Notification;
import com.pellefen.services.GPSService;
import com.pellefen.ui.fragments.ChatFragment;
import com.pellefen.ui.fragments.ContactsListFragment;
import com.pellefen.ui.fragments.FeedFragment;
import com.pellefen.ui.fragments.RequestsFragment;
import com.pellefen.util.Constants;
import com.pellefen.util.Preferences;

/**
 * The logged-in home: the drawer around the feed, and the entry point of notification taps.
 */
public class FeedActivity extends BaseDrawerActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            addFragment(FeedFragment.newInstance());
        }
        // Automatic updates are on until turned off; the first run arms the next one.
        if (Preferences.getBoolean(Constants.AUTOMATIC) && Preferences.getLong(Constants.ALARM) < System.currentTimeMillis())
            startService(new Intent(this, GPSService.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        analyzeIntent();
    }

    /**
     * Opens what a notification tap or action points at: a request (answered at once when the
     * action carries 1 accept or 2 deny), a conversation, or an information notice's link.
     */
    public void analyzeIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras == null || !extras.containsKey("type")) return;
        getIntent().removeExtra("type");
        String id = extras.getString("id");
        Object extra = extras.get("extra");
        switch (extras.getInt("type")) {
            case PUSH_TYPE_REQUEST:
                if (extra instanceof Integer) {
                    setFragment(RequestsFragment.newInstance(id, (Integer) extra));
                } else {
                    setFragment(RequestsFragment.newInstance());
                }
                break;
            case PUSH_TYPE_MESSAGE:
                setFragment(ChatFragment.newInstance(id));
                break;
            case PUSH_TYPE_INFORMATION:
                if (extra instanceof String && !TextUtils.isEmpty((String) extra)) {
                    new Gson().fromJson((String) extra, Notification.class).goToLink(this);
                }
                break;
        }
    }

    /**
     * @return 1 when location can be read, -1 when the permission is missing (it is asked for),
     * -2 when location is turned off
     */
    public int checkPerms() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GPSService.ACCESS_FINE_LOCATION);
            return -1;
        }
        return GPSService.isGPSEnabled(this) < 0 ? -2 : 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEARCH_NETWORK && resultCode == SearchActivity.SEARCH_OK && data != null) {
            setFragment(ContactsListFragment.newInstance(data.getBundleExtra(Constants.EXTRAS)));
        } else if (requestCode == LOCATION_SETTINGS && getFragment() instanceof FeedFragment) {
            ((FeedFragment) getFragment()).reload();
        }
    }
}
