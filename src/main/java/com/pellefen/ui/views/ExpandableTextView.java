package com.pellefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * TextView that shows its first lines (android:maxLines, ellipsized) until toggled open.
 * isExpanded() tells the state before a toggle until the toggle has settled, as an animated
 * expansion would.
 */
public class ExpandableTextView extends CustomFontTextView {

    private int collapsedLines;
    /**
     * Integer.MAX_VALUE means no line limit once expanded.
     */
    private int maxExpandedLines = Integer.MAX_VALUE;
    private boolean expanded;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The collapsed limit is the layout's maxLines, read once here. Later setMaxLines calls do
        // not change it.
        collapsedLines = getMaxLines();
    }

    public void setMaxExpandedLines(int lines) {
        maxExpandedLines = lines;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The line limit changes at once, but expanded only flips when the posted task runs. Two
     * toggles before then read the same old state and go the same way.
     */
    public void toggle() {
        final boolean expanding = !expanded;
        setMaxLines(expanding ? maxExpandedLines : collapsedLines);
        post(new Runnable() {
            @Override
            public void run() {
                expanded = expanding;
            }
        });
    }
}
