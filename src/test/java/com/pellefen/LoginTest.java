package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {
    @Test
    public void logInOpensFeed() {
        Intent next = logIn("ana@example.com", "secret1");
        assertNotNull(next);
        assertEquals(FeedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ANA, Preferences.getUserId());
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, next).setup().get();
        waitFor(() -> BlinkApplication.getUser_2() != null);
    }
}
