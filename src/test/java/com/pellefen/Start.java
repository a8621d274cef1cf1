/*
 * Launches SettingupActivity as the home-screen launcher would, then follows at most six started
 * activities. Each one is built from its intent, given time to settle and drawn to a PNG in
 * target/screens, numbered by step. On LoginActivity it logs in with the e-mail and password from
 * system properties and follows the activity that log in starts; any other screen ends the walk.
 * Native graphics and the fixed screen qualifiers give real drawing at a set size.
 */
package com.pellefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pellefen.ui.activities.SettingupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the stand-in server runs, the setting points the app at it, and the launcher
 * activity starts as the launcher starts it. Each screen reached is written to target/screens/.
 * Logged out, it logs in with the seeded e-mail and password (pellefen.email, pellefen.password).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SettingupActivity.class, launch).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        int n = 0;
        // n caps the walk at six screens, so repeated returns to LoginActivity can't loop forever.
        while (next != null && n < 6) {
            screen = show(next);
            capture(screen, ++n);
            if (screen instanceof com.pellefen.ui.activities.LoginActivity) {
                next = logIn(System.getProperty("pellefen.email", "ana@example.com"), System.getProperty("pellefen.password", "secret1"));
            } else {
                next = null;
            }
        }
    }

    private Activity show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        waitFor(() -> true);
        // Fifty rounds of idling with 20 ms sleeps, about one second, let background loads post
        // their results before the capture.
        for (int i = 0; i < 50; i++) { idle(); Thread.sleep(20); }
        return controller.get();
    }

    static void capture(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, a FeedActivity reached as the third screen is saved as 3-FeedActivity.png.
        File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
