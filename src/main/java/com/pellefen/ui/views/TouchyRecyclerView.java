/*
 * A RecyclerView that checks each touch sequence passing through it for a horizontal swipe and
 * reports the direction to an optional listener. A down event records the start point and arms
 * detection. The matching up event measures horizontal travel and, past the threshold, calls the
 * listener with LR or RL. Events still go on to normal RecyclerView dispatch, except an up that
 * arrives without an armed down.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pellefen.util.SwipeDetector;

public class TouchyRecyclerView extends RecyclerView {
    private static final String logTag = "SwipeDetector";
    /**
     * Horizontal travel in pixels must exceed this, not merely reach it, so exactly 100 is not a
     * swipe.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;
    private SwipeDetector.Action mSwipeDetected = SwipeDetector.Action.None;
    private SwipeDetector.onSwipedListener listener;

    /**
     * Set on a down event and cleared on the next up, so each gesture is judged once.
     */
    private boolean mDownPressed;

    public void setSwipedListener(SwipeDetector.onSwipedListener listener) {
        this.listener = listener;
    }

    public TouchyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = SwipeDetector.Action.None;
                mDownPressed = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // An up with no recorded down returns false and is never passed to RecyclerView.
                if (!mDownPressed) {
                    return false;
                }
                upX = event.getX();
                upY = event.getY();
                // Start minus end, so a finger moving right gives a negative value: x 50 to 200
                // gives -150, which is LR.
                float deltaX = downX - upX;
                float deltaY = downY - upY;
                // swipe horizontal?
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        mSwipeDetected = SwipeDetector.Action.LR;
                        if (listener != null) {
                            listener.onSwipe(mSwipeDetected);
                        }
                        mDownPressed = false;
                    }
                    if (deltaX > 0) {
                        mSwipeDetected = SwipeDetector.Action.RL;
                        if (listener != null) {
                            listener.onSwipe(mSwipeDetected);
                        }
                        mDownPressed = false;
                    }
                }
                mDownPressed = false;
                mSwipeDetected = SwipeDetector.Action.Click;
                break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean swipeDetected() {
        return mSwipeDetected != SwipeDetector.Action.None;
    }

    public SwipeDetector.Action getAction() {
        return mSwipeDetected;
    }
}
