/*
 * A touch listener that records the down point on ACTION_DOWN and, on ACTION_UP, classifies
 * horizontal travel of more than MIN_DISTANCE as LR or RL, notifying the listener for those. Any
 * other completed touch is recorded as Click. getAction and swipeDetected report the last result
 * until the next down resets it to None. onTouch returns false on every path, so the view's own
 * touch handling still runs.
 */
package com.pellefen.util;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {

    public static enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        None, // when no action was detected
        Click
    }

    private static final String logTag = "SwipeDetector";
    /**
     * Compared with the difference in event coordinates, which are in view pixels.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;
    private Action mSwipeDetected = Action.None;

    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }

    public Action getAction() {
        return mSwipeDetected;
    }

    private onSwipedListener listener;

    /**
     * Set on down and cleared on up, so an up with no recorded down leaves the state untouched.
     */
    private boolean mDownPressed;

    public interface onSwipedListener {
        public void onSwipe(Action swipe);
    }

    public SwipeDetector(onSwipedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Uses getAction rather than getActionMasked; every action except DOWN and UP falls
        // through to return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = Action.None;
                mDownPressed = true;
                return false; // allow other events like Click to be processed
            }
            case MotionEvent.ACTION_UP: {
                if (mDownPressed) {
                    upX = event.getX();
                    upY = event.getY();

                    // Delta is down minus up, so a finger moving right gives a negative deltaX,
                    // which is LR.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // swipe horizontal?
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // left or right
                        if (deltaX < 0) {
                            mSwipeDetected = Action.LR;
                            if (listener != null) {
                            	listener.onSwipe(mSwipeDetected);
                            }
                            mDownPressed = false;
                            // Leaves the switch and returns false at the end, the same result as
                            // the RL branch's direct return.
                            break;
                        }
                        if (deltaX > 0) {
                            mSwipeDetected = Action.RL;
                            if (listener != null) {
                            	listener.onSwipe(mSwipeDetected);
                            }
                            mDownPressed = false;
                            return false;
                        }

                    }
                    // no horizontal swipe => click
                    mDownPressed = false;
                    // Only deltaX is tested, so a mostly vertical gesture also ends up here; the
                    // listener is not called for Click.
                    mSwipeDetected = Action.Click;
                    return false;
                }
            }
            break;
        }
        return false;
    }

}
