/*
 * Auto-complete text field whose typeface FontsHelper picks from the view's attributes. The
 * one-argument constructor passes null attributes down the same path.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

import com.pellefen.util.FontsHelper;

/**
 * AutoCompleteTextView in the font that its font_type attribute names (regular by default).
 */
public class CustomFontAutocompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomFontAutocompleteTextView(Context context) {
        this(context, null);
    }

    public CustomFontAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontsHelper.getCustomFont(context, attrs));
    }

}
