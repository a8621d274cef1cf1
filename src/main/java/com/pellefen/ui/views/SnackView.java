/*
 * A dismissible banner view that inflates its layout and binds an icon, a title, a subtitle and
 * close and back controls. Callers fill it with one of the setData overloads, which take the title
 * and subtitle either as literal strings or as string resource ids. Callers may also register a
 * Runnable that runs when the front area is tapped. close removes the view from its parent.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellefen.R;

public class SnackView extends RelativeLayout {

    @BindView(R.id.icon) ImageView icon;
    @BindView(R.id.title) CustomFontTextView title;
    @BindView(R.id.subtitle) CustomFontTextView subtitle;
    @BindView(R.id.close) ImageView close;
    @BindView(R.id.back) LinearLayout back;

    /**
     * Null means a tap on the front does nothing.
     */
    Runnable runnable;

    public SnackView(Context context) {
        super(context);
        initialize(context);
    }

    public SnackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public SnackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public SnackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    private void initialize(Context context) {
        // The no-attribute constructor goes through the same inflate and bind, with null
        // attributes.
        this.initialize(context, null);
    }

    private void initialize(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_snackbar, this);
        // Binding after the inflate gives the @BindView fields their views; attrs is not read
        // here.
        ButterKnife.bind(this);
    }

    public void setData(int iconId, String title, String subtitle) {
        icon.setImageDrawable(getResources().getDrawable(iconId));
        this.title.setText(title);
        this.subtitle.setText(subtitle);
    }

    /**
     * The int title and subtitle go to setText as string resource ids, so they must name strings
     * rather than be numbers to print.
     */
    public void setData(int iconId, int title, int subtitle) {
        icon.setImageDrawable(getResources().getDrawable(iconId));
        this.title.setText(title);
        this.subtitle.setText(subtitle);
    }

    public void setData(int iconId, int title, String subtitle) {
        icon.setImageDrawable(getResources().getDrawable(iconId));
        this.title.setText(title);
        this.subtitle.setText(subtitle);
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @OnClick({R.id.close, R.id.back})
    public void close() {
        // Removal goes through the parent, so the view must be attached when close is called.
        ViewGroup parent = (ViewGroup)getParent();
        parent.removeView(this);
    }

    @OnClick(R.id.front)
    public void tapped() {
        if (runnable != null)
            runnable.run();
    }
}
