package com.pellefen.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.pellefen.R;
import com.pellefen.services.GPSService;
import com.pellefen.ui.BaseActivity;
import com.pellefen.util.Constants;
import com.pellefen.util.Preferences;

/**
 * Turns the automatic location updates (every four hours) on and off.
 */
public class LocationSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.location);
        SwitchCompat automatic = (SwitchCompat) findViewById(R.id.automatic_switch);
        automatic.setChecked(Preferences.getBoolean(Constants.AUTOMATIC));
        automatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preferences.storeBoolean(Constants.AUTOMATIC, true);
                    startService(new Intent(LocationSettingsActivity.this, GPSService.class));
                } else if (app.getGPS() != null) {
                    app.getGPS().stopService();
                } else {
                    Preferences.storeBoolean(Constants.AUTOMATIC, false);
                }
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
