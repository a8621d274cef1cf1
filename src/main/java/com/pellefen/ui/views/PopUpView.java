/*
 * A popup card that callers fill with setData, then show with start. start waits until the card
 * has a measured height, slides it up from below over 500 ms, shows the close button and schedules
 * end after a delay. end slides the card back down and then calls close, which cancels any pending
 * end and removes the view from its parent. The handler and endpopup fields link start to close,
 * so a manual close cancels the automatic end. The context must be a BaseActivity, since start and
 * end post their work through it.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellefen.R;
import com.pellefen.ui.BaseActivity;

public class PopUpView extends RelativeLayout {
    @BindView(R.id.front)
    LinearLayout front;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.title)
    CustomFontTextView title;
    @BindView(R.id.subtitle)
    CustomFontTextView subtitle;
    @BindView(R.id.icon_layout)
    RelativeLayout iconLayout;
    @BindView(R.id.text_layout)
    LinearLayout textLayout;
    /**
     * Created only once the slide-in has finished, so it stays null until then, and close checks
     * for that.
     */
    Handler handler;
    Runnable endpopup;
    /**
     * Runs when the front card is tapped; when it is null, taps do nothing.
     */
    Runnable rable;


    public PopUpView(Context context) {
        super(context);
        initialize(context);
    }

    public PopUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public PopUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    public PopUpView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    private void initialize(Context context) {
        initialize(context, null);
    }

    private void initialize(Context context, AttributeSet attributeSet) {
        // The layout has to be inflated into this view before ButterKnife.bind can find the child
        // views.
        inflate(context, R.layout.view_popup, this);
        ButterKnife.bind(this);
    }

    public void setData(int imageID, String titleText, String subtitleText, int color, boolean white) {
        icon.setImageDrawable(getResources().getDrawable(imageID));
        title.setText(titleText);
        subtitle.setText(subtitleText);
        // The white flag here decides the icon size and tint inside setBackCol.
        setBackCol(color, white);
    }

    public void setData(int imageID, int titleID, int subtitleID, int color, boolean white) {
        icon.setImageDrawable(getResources().getDrawable(imageID));
        title.setText(titleID);
        subtitle.setText(subtitleID);
        setBackCol(color, white);
    }

    public void setData(int imageID, int titleID, String subtitleText, int color, boolean white) {
        icon.setImageDrawable(getResources().getDrawable(imageID));
        title.setText(titleID);
        subtitle.setText(subtitleText);
        setBackCol(color, white);
    }

    /**
     * A subtitleID of -1 hides the subtitle and a backCol of -1 keeps the layouts' own
     * backgrounds. white2 goes to setBackCol, while white tints the icon, title and close button
     * white afterwards, overriding any icon tint set by setBackCol.
     */
    public void setData(int imageID, int titleID, int subtitleID, int color, int backCol, boolean white, boolean white2) {
        icon.setImageDrawable(getResources().getDrawable(imageID));
        title.setText(titleID);
        if (subtitleID != -1)
            subtitle.setText(subtitleID);
        else
            subtitle.setVisibility(GONE);
        if (backCol != -1) {
            iconLayout.setBackgroundColor(getResources().getColor(backCol));
            textLayout.setBackgroundColor(getResources().getColor(backCol));
        }
       setBackCol(color, white2);

        if(white) {
            icon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            title.setTextColor(getResources().getColor(R.color.white));
            close.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));

        }
    }

    /**
     * color must be a colour resource id. It is resolved for the tint and also matched against the
     * resource ids below to pick the card's border drawable.
     */
    private void setBackCol(int color, boolean white) {
        float scale = getResources().getDisplayMetrics().density;

        RelativeLayout.LayoutParams params = (LayoutParams) icon.getLayoutParams();
        // With white set, the icon is tinted and made 16 dp with no vertical centring; otherwise
        // it is 52 dp and centred. At density 2 these come to 32 px and 104 px.
        if (white) {
            icon.setImageTintList(ColorStateList.valueOf(getResources().getColor(color)));
            params.removeRule(RelativeLayout.CENTER_VERTICAL);
            params.height = (int) (16 * scale);
            params.width = (int) (16 * scale);
        } else {
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.height = (int) (52 * scale);
            params.width = (int) (52 * scale);
        }
        // Colours not listed in the switch keep this default border.
        int drawable = R.drawable.simple_border;
        switch (color) {
            case R.color.colorAccent:
                drawable = R.drawable.simple_border;
                break;
            case R.color.green_accept:
                drawable = R.drawable.simple_border_green;
                break;
            case R.color.grey:
                drawable = R.drawable.simple_border_grey;
                break;
            case R.color.dark_green:
                drawable = R.drawable.simple_border_dark_green;
                break;
            case R.color.orange:
                drawable = R.drawable.simple_border_orange;
                break;
            case R.color.red_button:
                drawable = R.drawable.simple_border_red;
                break;
        }
        front.setBackground(getResources().getDrawable(drawable));
    }

    public void setRunnable(Runnable runnable) {
        this.rable = runnable;
    }

    @OnClick(R.id.close)
    public void close() {
        // Cancels the scheduled automatic end. Clearing the animation drops the fill-after
        // transform before the view is taken out of its parent.
        if (handler != null)
            handler.removeCallbacks(endpopup);
        front.clearAnimation();
        ((ViewGroup) getParent()).removeView(this);

    }

    @OnClick(R.id.front)
    public void tapped() {
        // Tapping does not close the popup; it only runs the runnable.
        if (rable != null)
            rable.run();
    }

    public void start() {
        // Default display time of 5000 ms before the popup ends itself.
        start(5000);
    }

    public void start(final long delay) {
        // A height of 0 means the card has not been laid out yet. The listener removes itself on
        // the first layout pass and calls start again, now with a real height.
        if (front.getHeight() == 0)
            front.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    front.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    start(delay);
                }
            });
        else
            ((BaseActivity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    float scale = getResources().getDisplayMetrics().density;
                    LayoutParams params = (LayoutParams) front.getLayoutParams();
                    // The slide distance is the card's height plus its bottom margin, so it starts
                    // fully below its resting place. For example, height 200 with margin 16 starts
                    // it 216 px lower.
                    float animation = front.getHeight() + params.bottomMargin;
                    TranslateAnimation an = new TranslateAnimation(0, 0, animation, 0);
                    an.setDuration(500);
                    // Keeps the card at its final offset once the animation ends.
                    an.setFillAfter(true);
                    an.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            LayoutParams icon = (LayoutParams) close.getLayoutParams();
                            // Sets the close button's bottom margin so that it sits near the
                            // card's top edge. At density 2, a card 200 px tall and a button 48 px
                            // tall give 200 - 48 - 40 = 112.
                            icon.bottomMargin = front.getHeight() - close.getHeight() - (int) (20 * scale);
                            close.setLayoutParams(icon);

                            close.setVisibility(VISIBLE);
                            handler = new Handler();
                            endpopup = new Runnable() {
                                @Override
                                public void run() {
                                    end();
                                }
                            };
                            // The countdown to end begins only after the slide-in, so the delay
                            // counts time the card is fully shown.
                            handler.postDelayed(endpopup, delay);
                        }
                    });
                    front.startAnimation(an);
                }
            });
    }

    /**
     * Hides the close button first, then slides the card down by the same distance start used.
     * close runs at the end of the slide to cancel the timer and remove the view.
     */
    public void end() {
        ((BaseActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                close.setVisibility(GONE);
                LayoutParams params = (LayoutParams) front.getLayoutParams();
                float animation = front.getHeight() + params.bottomMargin;
                TranslateAnimation an = new TranslateAnimation(0, 0, 0, animation);
                an.setDuration(500);
                an.setFillAfter(true);
                an.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        close();
                    }
                });
                front.startAnimation(an);
            }
        });
    }
}
