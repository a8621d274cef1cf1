/*
 * Routes app start by login state: a logged-out user gets LoginActivity, and a logged-in user sees
 * a loading layout while the intent's extras are forwarded to FeedActivity. In both cases this
 * activity finishes.
 */
package com.pellefen.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pellefen.R;
import com.pellefen.ui.BaseActivity;

public class SettingupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("Blinkv2", "app.userIsLoggedIn()");
        if (!app.userIsLoggedIn()) {
            finish();

            Log.d("Blinkv2", "Launching Login screen");

            Intent i = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK starts login in a fresh task with all earlier activities
            // removed.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(i);

        } else {

            Log.d("Blinkv2", "goToApp");
            setContentView(R.layout.activity_settingup);
            showLoading();

            goToApp();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    private void goToApp() {

        Intent i = new Intent(this, FeedActivity.class);

        Bundle extras = getIntent().getExtras();
        // Extras from the launching intent are passed on unchanged; CLEAR_TOP below reuses an
        // existing FeedActivity in the task by clearing the activities above it.
        if (extras != null) i.putExtras(extras);


        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(i);

        finish();
    }
}
