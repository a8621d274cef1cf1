package com.pellefen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pellefen.ui.activities.LoginActivity;
import com.pellefen.ui.activities.SettingupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void loggedOutGoesToLogin() {
        SettingupActivity a = Robolectric.buildActivity(SettingupActivity.class).setup().get();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }
}
