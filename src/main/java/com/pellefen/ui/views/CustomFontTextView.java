/*
 * Text view whose typeface FontsHelper picks from its XML attributes. Views created in code pass
 * null attributes through the same constructor. setSemiBold swaps to the semi-bold face after
 * creation.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pellefen.util.FontsHelper;

/**
 * TextView in the font that its font_type attribute names (regular by default).
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontsHelper.getCustomFont(context, attrs));
    }

    public void setSemiBold(Context context) {
        setTypeface(FontsHelper.getSemiBold(context));
    }
}
