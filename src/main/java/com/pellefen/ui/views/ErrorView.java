/*
 * Shows an error message panel and tints a related input view red to mark it. Every constructor
 * inflates view_error and binds the close and message fields, so both are usable right after
 * construction. setMessage moves the red tint from any previously linked input to the new one.
 * close hides the panel and removes the tint, but keeps the input reference.
 */
package com.pellefen.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellefen.R;

public class ErrorView extends LinearLayout {

	@BindView(R.id.close_button)
	ImageView close;
	@BindView(R.id.error_msg)
	CustomFontTextView message;

	/**
	 * The input currently carrying the red tint, or null before the first setMessage; only one
	 * input is tinted at a time.
	 */
	View input;

	public ErrorView(Context context) {
		super(context);
		initialize(context);
	}

	public ErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public ErrorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context, attrs);
	}

	private void initialize(Context context) {
		initialize(context, null);
	}

	private void initialize(Context context, AttributeSet attrs) {
		// Inflation must come before binding, because bind looks up the close and message views
		// among the inflated children.
		inflate(context, R.layout.view_error, this);
		ButterKnife.bind(this);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setMessage(String message, View input) {
		this.message.setText(message);
		// Removes the tint from the old input first, so switching from field A to field B leaves
		// only B red.
		if (this.input != null)
			setErrorOnInput(false);
		this.input = input;
		setErrorOnInput(true);
	}

	public void setMessage(int message, View input) {
		this.message.setText(message);
		if (this.input != null)
			setErrorOnInput(false);
		this.input = input;
		setErrorOnInput(true);
	}

	private void setErrorOnInput(boolean show) {
		Drawable elementBackground = this.input.getBackground();
		if (show) {
			// SRC_ATOP paints red only over the background's opaque pixels, so the input keeps its
			// shape.
			elementBackground.setColorFilter(getResources().getColor(R.color.red_button), PorterDuff.Mode.SRC_ATOP);
		} else {
			elementBackground.clearColorFilter();
		}

		// The same drawable is assigned back to the view so the filter change shows. The older
		// setter is used on Jelly Bean and earlier.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
			this.input.setBackground(elementBackground);
		}else{
			//noinspection deprecation
			this.input.setBackgroundDrawable(elementBackground);
		}
	}

	@OnClick(R.id.close_button)
	public void close() {
		// GONE rather than INVISIBLE, so the hidden panel takes no layout space.
		setVisibility(View.GONE);
		if (input != null) {
			setErrorOnInput(false);
		}
	}

}
