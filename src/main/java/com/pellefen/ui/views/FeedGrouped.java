/*
 * A summary card inflated from view_grouped_feed that shows a title, a subtitle, an icon and a
 * count badge. The setters write straight into the bound views, so they can be called any time
 * after construction. The text setters take either a String or a string resource id. The badge
 * logic uses the count and a flag to decide whether the badge shows and whether its background
 * turns grey.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellefen.R;

public class FeedGrouped extends FrameLayout {

    @BindView(R.id.messages_card_text)
    CustomFontTextView title;
    @BindView(R.id.messages_card_subtext)
    CustomFontTextView subtitle;
    @BindView(R.id.badge_number)
    CustomFontTextView badge;
    @BindView(R.id.messages_icon)
    ImageView icon;

	protected Context context;

    public FeedGrouped(Context context) {
        super(context);
        this.context = context;
        initialize(context);
    }

    public FeedGrouped(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize(context);
    }

    public FeedGrouped(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize(context);
    }

    private void initialize(Context context) {
        inflate(context, R.layout.view_grouped_feed, this);
        ButterKnife.bind(this);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSubTitle(String text) {
        subtitle.setText(text);
    }

    public void setTitle(int text) {
        title.setText(text);
    }

    public void setSubTitle(int text) {
        subtitle.setText(text);
    }

    /**
     * Without the flag, a zero or negative count hides the badge.
     */
    public void setBadge(int number) {
        setBadge(number, false);
    }

    public void setBadge(int number, boolean hide) {
        // For example, setBadge(3) shows "3", setBadge(0) hides the badge, and setBadge(0, true)
        // shows "0" on grey. Passing true forces a zero count to be displayed.
        if(number <= 0 && !hide)
            badge.setVisibility(GONE);
        else {
            badge.setVisibility(VISIBLE);
            badge.setText(number + "");
            if (number == 0) {
                // mutate gives this badge its own drawable state, so turning it grey does not
                // recolor other views that share the same background. The cast requires the badge
                // background to be a GradientDrawable.
                Drawable d = badge.getBackground().mutate();
                GradientDrawable sd = (GradientDrawable) d;
                sd.setColor(context.getResources().getColor(R.color.grey));
                badge.setBackground(sd);
            }
        }
    }

    /**
     * ContextCompat loads the drawable on API levels below 21 as well.
     */
    public void setIcon(int resource) {
        icon.setImageDrawable(ContextCompat.getDrawable(context, resource));
    }
}
