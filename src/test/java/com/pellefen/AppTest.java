package com.pellefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pellefen.services.GPSService;
import com.pellefen.ui.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, as the device host would: the
 * services that the app binds are connected, and the main thread runs while a test waits.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h731dp-xxhdpi")
public abstract class AppTest {

    /**
     * Ids of the seeded users. They must match the server's seed.
     */
    public static final String ANA = "11111111-1111-1111-1111-111111111111";
    public static final String BEN = "22222222-2222-2222-2222-222222222222";
    public static final String CARLA = "33333333-3333-3333-3333-333333333333";
    public static final String DAN = "44444444-4444-4444-4444-444444444444";
    /** The seed's chat of Ana and Ben, and Dan's request to Ana. */
    public static final String ANA_BEN_CHAT = "cccccccc-0000-4000-8000-000000000001";
    public static final String DAN_TO_ANA = "eeeeeeee-0000-4000-8000-000000000001";

    protected StandInServer server;

    @Before
    public void startServer() {
        // The server is shared between tests, and reset() returns it to the seed before each one.
        server = StandInServer.shared();
        server.reset();
        // Must run before any activity starts, so no WebSocket client from an earlier test is
        // reused.
        newProcess();
        // Only connections bound so far get a binder. A test that binds later must call this
        // again.
        connectServices();
    }

    /** Lets the API calls that a test left running land in its own session, not in the next test's. */
    @After
    public void settle() {
        // The API client may never have been built, in a test that made no call.
        if (com.pellefen.network.api.APIManager.getRetrofit() == null) return;
        // Assumes that Retrofit's call factory is the OkHttpClient.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) com.pellefen.network.api.APIManager.getRetrofit().callFactory()).dispatcher();
        // Waits until no call is running and the main looper is idle, so late answers land in this
        // test.
        waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The app's process is new for each test: its WebSocket client starts unconnected. */
    private static void newProcess() {
        try {
            // Clears the static singleton by reflection, so the field name must match
            // WebSocketClient's.
            java.lang.reflect.Field f = com.pellefen.network.websocket.WebSocketClient.class.getDeclaredField("this_instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands each service that the app bound its real binder, as the system does. */
    protected void connectServices() {
        for (android.content.ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            // Each connection gets a new GPSService binder, whatever service it bound.
            GPSService gps = Robolectric.buildService(GPSService.class).create().get();
            c.onServiceConnected(null, gps.onBind(new Intent()));
        }
    }

    /** A device app (dialer, mail, browser) that handles an action on a kind of address. */
    protected static void installAppFor(String action, String scheme) {
        // A single fake app serves every action. addActivityIfNotPresent lets repeated calls share
        // it.
        android.content.ComponentName app = new android.content.ComponentName("device.app", "device.app.Main");
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        filter.addDataScheme(scheme);
        // Implicit intents started as activities match only filters with CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
    }

    /** Runs the main thread until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) {
        // Wall-clock deadline of 10 s, checked only after the condition fails.
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // idleFor moves the paused looper's clock on and runs what falls due. The sleep
                // lets real network threads progress.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                // RecyclerView children and isShown() depend on layout, so each round lays the
                // screen out.
                layOut();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Runs what the final check left queued at the current time.
        ShadowLooper.idleMainLooper();
    }

    /** Lays out the screen in front, as the next frame would. */
    private static void layOut() {
        Activity front = com.pellefen.BlinkApplication.handlerLifeCycle.getCurrentActivity();
        if (front == null) return;
        View decor = front.getWindow().getDecorView();
        android.util.DisplayMetrics m = front.getResources().getDisplayMetrics();
        // Measured exactly to the display size, 411x731 dp by the test config, as a full-screen
        // window would be.
        decor.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, m.widthPixels, m.heightPixels);
    }

    /** Logs in through the login screen and returns the screen that it opens. */
    protected Intent logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A screen started before, such as the log-in screen that a log out opens, is not this one's.
        while (shadowOf(login).getNextStartedActivity() != null) continue;
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
        // A login either starts the next screen or only finishes. Both end the wait.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing());
        // Null when the login finished without starting a screen.
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Sets text directly, without key events.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Whether a TextView under root shows text that contains the given words. */
    public static boolean shows(View root, String words) {
        // A matching view counts only if it is shown. A hidden match is not searched any further.
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().contains(words)) {
            return root.isShown();
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), words)) return true;
        }
        return false;
    }

    /** Logs in as the given seeded user and opens the feed, once the user's info is in. */
    protected org.robolectric.android.controller.ActivityController<com.pellefen.ui.activities.FeedActivity> feedController;

    protected com.pellefen.ui.activities.FeedActivity openFeed(String email, String password) {
        // The feed starts with the intent the login produced, as the real start would.
        feedController = Robolectric.buildActivity(com.pellefen.ui.activities.FeedActivity.class, logIn(email, password)).setup();
        com.pellefen.ui.activities.FeedActivity feed = feedController.get();
        // The user's info arrives after the feed is up, so callers may read it once this returns.
        waitFor(() -> com.pellefen.BlinkApplication.getCurrentUser() != null);
        return feed;
    }

    /** The fragment on top of the drawer's stack. */
    protected static android.support.v4.app.Fragment top(com.pellefen.ui.activities.FeedActivity feed) {
        return feed.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static void idle() {
        // Runs only tasks already due, without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and the network run for the given time. */
    protected static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Bounded by waitFor's 10 s limit, so millis much above that fails the test.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The row of a list (by default the top fragment's) that shows the given words. */
    protected static View row(android.support.v7.widget.RecyclerView list, String words) {
        // Only rows that are laid out are searched. A row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), words)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + words);
    }

    protected static View row(com.pellefen.ui.activities.FeedActivity feed, String words) {
        return row((android.support.v7.widget.RecyclerView) top(feed).getView().findViewById(R.id.recycler_view), words);
    }

    /** The system notifications that are showing. */
    protected static java.util.List<android.app.Notification> notifications() {
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** Fires a pending intent as the system does, and hands the screen it opens to the feed. */
    protected void fire(android.app.PendingIntent intent) throws android.app.PendingIntent.CanceledException {
        intent.send();
        // Delivers the screen that the pending intent started to the running feed through
        // newIntent.
        feedController.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
