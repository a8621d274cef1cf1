package com.pellefen.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.pellefen.util.FontsHelper;

/**
 * EditText in the font that its font_type attribute names (regular by default).
 */
public class CustomFontEditText extends AppCompatEditText {

    /**
     * Built from code, with no attributes, the field gets the default font.
     */
    public CustomFontEditText(Context context) {
        this(context, null);
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied after super, so it replaces the typeface the base class set up.
        setTypeface(FontsHelper.getCustomFont(context, attrs));
    }
}
