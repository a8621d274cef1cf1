/*
 * Base for feed cards. Each constructor keeps the context, inflates view_card_feed into the card
 * and binds its picture, name, position, subtitle and timestamp views. Subclasses fill these views
 * and decide what a tap on contact_view does.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellefen.R;

abstract class FeedCard extends FrameLayout {

    @BindView(R.id.contact_picture)
    ImageView picture;
    @BindView(R.id.contact_name)
    CustomFontTextView name;
    @BindView(R.id.contact_position)
    CustomFontTextView position;
    @BindView(R.id.contact_subtitle)
    CustomFontTextView subtitle;
    @BindView(R.id.contact_timestamp)
    CustomFontTextView timestamp;

    /**
     * Kept for subclasses that load images or resources after construction, such as from a network
     * callback.
     */
    protected Context context;

    public FeedCard(Context context) {
        super(context);
        this.context = context;
        initialize(context);
    }

    public FeedCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize(context);
    }

    public FeedCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize(context);
    }

    private void initialize(Context context) {
        inflate(context, R.layout.view_card_feed, this);
        ButterKnife.bind(this);
    }

    /**
     * The binder wires this to taps on contact_view, so every concrete card must implement it.
     */
    @OnClick(R.id.contact_view)
    abstract void onCardClick();
}
