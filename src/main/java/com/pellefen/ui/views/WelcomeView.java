/*
 * A welcome panel that inflates a layout holding an image, a title and a subtitle into this
 * LinearLayout. The constructor that takes a drawable and two string resource ids stores them
 * before initialize runs, so they can fill the bound views. The layout-inflation constructors
 * leave the drawable null, and the views keep what the layout gives them.
 */
package com.pellefen.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellefen.R;
import com.pellefen.network.model.Recommendation;

public class WelcomeView extends LinearLayout {

	/**
	 * Bind Views
	 * */
	@BindView(R.id.image) ImageView picture;
	@BindView(R.id.title) CustomFontTextView titleview;
	@BindView(R.id.subtitle) CustomFontTextView subtitleview;

	/**
	 * Data Objects
	 * */
	private Recommendation recommendation;
	// resources
	Drawable img;
	/**
	 * String resource ids, not text; setText(int) resolves them.
	 */
	int title;
	int subtitle;

	/**
	 * View Constructor
	 * */
	public WelcomeView(Drawable img, int title, int subtitle, Context context) {
		super(context);
		this.img = img;
		this.title = title;
		this.subtitle = subtitle;
		initialize(context);
	}

	/**
	 * View Constructor
	 * */
	public WelcomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * View Constructor
	 * */
	public WelcomeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	/**
	 * View Constructor
	 * */
	@TargetApi(21)
	public WelcomeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context);
	}

	/**
	 * Initialize
	 * */
	private void initialize(final Context context) {
		inflate(context, R.layout.view_welcome, this);
		ButterKnife.bind(this);
		// The drawable gates all three assignments, so title and subtitle are ignored when it is
		// null.
		if(img != null) {
			picture.setImageDrawable(img);
			titleview.setText(title);
			subtitleview.setText(subtitle);
		}
	}
}
