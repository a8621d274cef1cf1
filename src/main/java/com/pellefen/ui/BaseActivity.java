/*
 * Base activity that gives subclasses shared UI helpers: short toasts and snackbars, a loading
 * overlay, one-at-a-time error snacks and pop-ups added on top of the content view, and
 * soft-keyboard show/hide detection. onCreate caches the content view and the progress overlay,
 * which the loading, message and keyboard code read later. Keyboard detection starts only when a
 * subclass calls attachKeyboardListeners after onCreate. From then on each change in keyboard
 * state reaches the onShowKeyboard/onHideKeyboard hooks and goes out as a local broadcast. Error
 * and pop-up methods may be called from any thread because their view work is posted to the UI
 * thread.
 */
package com.pellefen.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.api.APIManager;
import com.pellefen.network.api.BlinkAPI;
import com.pellefen.ui.views.PopUpView;
import com.pellefen.ui.views.SnackView;
import com.pellefen.util.ConnectivityHelper;

/**
 * Not abstract; the keyboard hooks below default to doing nothing, so subclasses override only
 * what they use.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Application object for persisting objects
     */
    protected final BlinkApplication app = BlinkApplication.app();

    /**
     * API access object
     */
    protected final BlinkAPI api = BlinkApplication.getApi();

    /**
     * Reference to the view framing all content for keyboard listener
     */
    protected View content;

    /**
     * Reference to the view showing the loading indicator
     */
    protected View loading;

    /**
     * Flag indicating whether keyboard listener is attached
     */
    protected boolean keyboardListenersAttached = false;

    /**
     * Global Layout Listener for Keyboard visibility handling
     */
    protected ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The gap between the root height and the content height grows when the soft keyboard
            // pushes the content up; this runs after every layout pass and compares that gap with
            // a threshold.
            int heightDiff = content.getRootView().getHeight() - content.getHeight();

            // The threshold is 600 pixels on roots taller than 1800 and 300 otherwise; for example
            // a 1920 root with 1080 content gives a gap of 840, above 600, so the keyboard counts
            // as open.
            int notchHeight = content.getRootView().getHeight() > 1800 ? 600 : 300;

            // a height difference below the threshold means the keyboard is hidden
            LocalBroadcastManager br = LocalBroadcastManager.getInstance(BaseActivity.this);
            if (heightDiff <= notchHeight) {

                // remember the height difference while the keyboard is closed
                if (keyboardHeightClosed < 0) {
                    // Only the first closed measurement after attachKeyboardListeners is kept,
                    // since that method resets the value to -1.
                    keyboardHeightClosed = heightDiff;
                }

                // keyboardOpen makes the hide hook and broadcast fire once per transition; further
                // layouts with the keyboard still hidden do nothing.
                if (keyboardOpen) {
                    keyboardOpen = false;
                    onHideKeyboard();
                    br.sendBroadcast(new Intent("KeyboardWillHide"));
                }
            }
            // keyboard was shown, subtract the closed height difference to get its height
            else if (!keyboardOpen) {
                keyboardOpen = true;

                // Example: a closed gap of 150 and an open gap of 900 report a keyboard height of
                // 750, both to onShowKeyboard and as the KeyboardHeight extra.
                heightDiff -= keyboardHeightClosed;
                onShowKeyboard(heightDiff);

                // The intent is sent through LocalBroadcastManager, so only receivers registered
                // in this app process get it.
                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", heightDiff);
                br.sendBroadcast(intent);
            }
        }
    };

    /**
     * Height of keyboard when hidden, to check
     * what height it should have when shown
     */
    protected int keyboardHeightClosed;

    /**
     * Flag indicating if keyboard is open
     */
    protected boolean keyboardOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard listener, the touch listener and showMessage all read content, so they must
        // not run before onCreate.
        content = findViewById(android.R.id.content);
        // progress_overlay is looked up once here; if the layout in place at this point has no
        // such view, loading stays null and showLoading and hideLoading do nothing.
        loading = findViewById(R.id.progress_overlay);
    }

    /**
     * Displays an error to the user, regardless
     * if the activity is visible
     *
     * @param error generated error
     */
    public void displayError(final String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    public void showError(final int title, final int subtitle) {
        // Delegates with a null click action.
        showError(title, subtitle, null);
    }

    /**
     * synchronized guards only the posting of the Runnable; the check and insert run in order on
     * the UI thread, so a second error posted while one snack is on top is dropped.
     */
    public synchronized void showError(final int title, final int subtitle, final Runnable onclick) {

        final BaseActivity self = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only the last child of the content frame is checked; with no children
                // getChildAt(-1) returns null, the instanceof test fails and the snack is added.
                ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
                boolean canInsert = true;

                // not inserting an error if any is already being shown
                if (root.getChildAt(root.getChildCount() - 1) instanceof SnackView) {
                    canInsert = false;
                }

                if (canInsert) {
                    SnackView snackView = new SnackView(self);
                    snackView.setData(R.drawable.vector_server_error, title, subtitle);
                    snackView.setRunnable(onclick);
                    // Adding as the last child puts the snack on top, which is exactly what the
                    // check above looks for on the next call.
                    root.addView(snackView);
                }
            }
        });
    }

    public synchronized void showError(final int title) {

        final BaseActivity self = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
                boolean canInsert = true;
                root.getChildAt(root.getChildCount() - 1);

                // not inserting an error if any is already being shown
                if (root.getChildAt(root.getChildCount() - 1) instanceof SnackView) {
                    canInsert = false;
                }

                if (canInsert) {

                    SnackView snackView = new SnackView(self);
                    String description = "";

                    // description stays as set above unless APIManager holds a last error, whose
                    // description is then shown under the title.
                    if (APIManager.getLastError() != null) {
                        description = APIManager.getLastError().getDescr();
                    }

                    // if there is no connectivity, the no-connection snack should be displayed
                    if (!ConnectivityHelper.isNetworkAvailable()) {
                        snackView.setData(R.drawable.vector_no_connection, R.string.err_no_connection_title,
                                R.string.err_no_connection_desc);
                        // Tapping the no-connection snack opens the system settings screen.
                        snackView.setRunnable(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        });
                    } else {
                        // With a network available, the caller's title is shown with the API
                        // description and the snack gets no click action.
                        snackView.setData(R.drawable.vector_server_error, title, description);
                    }
                    root.addView(snackView);
                }
            }
        });
    }

    public void showConnectionError() {

        // The overlay is hidden first so it does not stay over the screen while the network error
        // message is shown.
        hideLoading();

        showMessage(R.string.network_error, null);
    }

    public void showConnectionError(View anchor) {

        hideLoading();

        showMessage(R.string.network_error, anchor);
    }

    public void hideLoading() {
        // The change is made only when the overlay is on screen; isShown is also false when any
        // ancestor is hidden.
        if (loading != null && loading.isShown()) {
            loading.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        // VISIBLE is set only when the overlay is not already on screen.
        if (loading != null && !loading.isShown()) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    public void showMessage(int message, View anchorView) {
        // Resource overloads resolve the text with getString and all end in the String, View form.
        showMessage(getString(message), anchorView);
    }

    public void showMessage(int message) {
        showMessage(getString(message), null);
    }

    public void showMessage(String message) {
        showMessage(message, null);
    }

    public void showMessage(String message, View anchorView) {
        // A LENGTH_LONG snackbar made on the cached content view, so it needs onCreate to have
        // run.
        Snackbar.make(content, message, Snackbar.LENGTH_LONG).show();
    }


    public synchronized void closePopUp() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ViewGroup root = (ViewGroup) findViewById(android.R.id.content);

                // Only a PopUpView that is the top child of the content frame is closed; anything
                // else on top leaves it open.
                if (root != null && root.getChildAt(root.getChildCount() - 1) instanceof PopUpView) {
                    ((PopUpView) root.getChildAt(root.getChildCount() - 1)).close();
                }
            }
        });
    }

    public void showPopUp(int titleResource, int messageResource) {
        // Defaults: accent color, lColor -1, swap false, tint on, info icon, no click action and
        // timeOut -1, which selects the untimed start.
        showPopUp(titleResource, messageResource, R.color.colorAccent, -1, false, true, R.drawable.vector_info, null,
                -1);
    }

    public void showPopUp(int titleResource, int messageResource, int backColor, boolean tint) {
        showPopUp(titleResource, messageResource, backColor, -1, false, tint, R.drawable.vector_info, null, -1);
    }

    public void showPopUp(int titleResource, int messageResource, int backColor, boolean tint, int vectorResource) {
        showPopUp(titleResource, messageResource, backColor, -1, false, tint, vectorResource, null, -1);
    }

    public void showPopUp(int titleResource, int messageResource, int backColor, boolean tint, int vectorResource, long timeOut) {
        showPopUp(titleResource, messageResource, backColor, -1, false, tint, vectorResource, null, timeOut);
    }

    /**
     * whiteOnBlack is passed on as the swap flag of PopUpView.setData.
     */
    public void showPopUp(int titleResource, int messageResource, int cColor, int lColor, boolean whiteOnBlack, boolean tint, int vectorResource, long timeOut) {
        showPopUp(titleResource, messageResource, cColor, lColor, whiteOnBlack, tint, vectorResource, null, timeOut);
    }

    public synchronized void showPopUp(final int titleResource, final int messageResource, final int cColor, final int lColor,
                                       final boolean swap, final boolean tint, final int vector, final Runnable onPressed, final long timeOut) {

        final BaseActivity self = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
                boolean canInsert = true;

                // not inserting a pop-up if any is already being shown
                if (root.getChildAt(root.getChildCount() - 1) instanceof PopUpView) {
                    canInsert = false;
                }

                if (canInsert) {

                    PopUpView pop = new PopUpView(self);
                    pop.setData(vector, titleResource, messageResource, cColor, lColor, swap, tint);
                    pop.setRunnable(onPressed);

                    root.addView(pop);

                    // The view is added before start is called; timeOut -1 selects start(), while
                    // 0 or any larger value is passed to start(long).
                    if (timeOut > -1) {
                        pop.start(timeOut);
                    } else {
                        pop.start();
                    }
                }
            }
        });
    }

    /**
     * Fires when the keyboard is shown to implement
     * functionality based on it
     */
    protected void onShowKeyboard(int keyboardHeight) {
        // nothing happens
    }

    /**
     * Fires when the keyboard is hidden to implement
     * functionality based on it
     */
    protected void onHideKeyboard() {
        // nothing happens
    }

    /**
     * Attaches a keyboard layout listener if not done
     * before. Removal is done on Destroy
     */
    protected void attachKeyboardListeners() {

        // Repeat calls are no-ops, so the layout listener is registered at most once and the
        // closed-height baseline is not reset later.
        if (!keyboardListenersAttached) {

            // -1 marks the baseline as unmeasured so the next layout with the keyboard hidden
            // records it.
            keyboardHeightClosed = -1;
            keyboardOpen = false;

            content.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

            content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // On a finger lift over the content view the soft keyboard is hidden using the
                    // content window token and the event is consumed; other actions return false.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((InputMethodManager) BaseActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE)).
                                hideSoftInputFromWindow(BaseActivity.this.content.getWindowToken(), 0);
                        return true;
                    }

                    return false;
                }
            });

            keyboardListenersAttached = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboardListenersAttached) {
            // Removal depends on the flag because the layout listener is only on the tree observer
            // after attachKeyboardListeners has run.
            content.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }
}
