/*
 * Displays up to three lines of text, a header, a title and a subtitle, in a white vertical layout
 * with small top and bottom padding. The text is supplied only through the four-argument
 * constructor. initialize inflates the layout, binds the views, and then copies each non-empty
 * string into its view and makes that view visible.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellefen.R;

public class TitledTextView extends LinearLayout {

    private String header;
    private String title;
    private String subtitle;
    @BindView(R.id.text_header) CustomFontTextView headerView;
    @BindView(R.id.text_title) CustomFontTextView titleView;
    @BindView(R.id.text_subtitle) CustomFontTextView subtitleView;

    public TitledTextView(String header, String title, String subtitle, Context context) {
        super(context);

        // The fields are assigned before initialize, because it reads them to fill the views.
        this.header = header;
        this.title = title;
        this.subtitle = subtitle;

        initialize(context);
    }

    /**
     * The attribute constructors leave all three strings null, so initialize sets no text.
     */
    public TitledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TitledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public TitledTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {

        inflate(context, R.layout.view_text_with_title, this);

        ButterKnife.bind(this);

        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOrientation(VERTICAL);

        setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // setPadding takes pixels, so these are 5 and 12 px regardless of screen density.
        setPadding(0, 5, 0, 12);

        setText(header, headerView);
        setText(title, titleView);
        setText(subtitle, subtitleView);
    }

    private void setText(String text, CustomFontTextView view) {
        // Null or empty text leaves the view's text and visibility as the layout defined them.
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(VISIBLE);
            view.setText(text);
        }
    }

}
