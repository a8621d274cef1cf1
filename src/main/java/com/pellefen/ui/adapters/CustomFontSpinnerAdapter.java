/*
 * Spinner adapter over strings that restyles the default text rows with a custom typeface and 14sp
 * grey text. The closed spinner view wraps the text in a vertical LinearLayout with a 2-pixel grey
 * divider below it, while drop-down rows stay plain TextViews with the same font, size and colour.
 */
package com.pellefen.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.R;
import com.pellefen.util.FontsHelper;

import java.util.List;

public class CustomFontSpinnerAdapter extends ArrayAdapter<String> {

    private Typeface font;

    public CustomFontSpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        // The font is loaded once, in the constructor, and shared by every row.
        font = FontsHelper.getCustomFont(context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the layout resource given to the constructor to be a TextView.
        TextView v = (TextView) super.getView(position, convertView, parent);

        // The size is in sp; the padding on the next lines is in pixels: 10 left and right, 5 top
        // and bottom.
        v.setTextSize(14);
        v.setTextColor(getContext().getResources().getColor(R.color.grey));
        v.setPadding(10,5,10,5);
        v.setTypeface(font);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each call builds a new vertical wrapper holding the text view and then a divider line.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(lparams);
        layout.addView(v);

        View line = new View(getContext());
        // The divider fills the full width and is 2 pixels tall.
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        line.setBackgroundColor(getContext().getResources().getColor(R.color.grey_little_light));
        layout.addView(line);

        return layout;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);

        v.setTextSize(14);
        v.setTextColor(getContext().getResources().getColor(R.color.grey));
        v.setTypeface(font);


        return v;
    }

}
