package com.pellefen.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.pellefen.util.FontsHelper;

/**
 * Button in the font that its font_type attribute names (regular by default).
 */
public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context) {
        this(context, null);
    }

    /**
     * Built from code, with no attributes, the button gets the default font.
     */
    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied after super, so it replaces the typeface the base class set up.
        setTypeface(FontsHelper.getCustomFont(context, attrs));
    }
}
