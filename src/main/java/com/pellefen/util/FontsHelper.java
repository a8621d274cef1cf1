/*
 * Loads Open Sans typefaces from the app's assets and keeps each one in a static map keyed by
 * asset file name, so each font file is read once per process. getCustomFont picks the weight from
 * a view's CustomFontTextView attributes.
 */
package com.pellefen.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.pellefen.R;

import java.util.HashMap;

public class FontsHelper {

	private static HashMap<String, Typeface> fontCache = new HashMap<>();

	public static Typeface getFont(String name, Context context) {
		Typeface typeface = fontCache.get(name);
		if(typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), name);
			} catch (Exception e) {
				// A load failure returns null and caches nothing, so the next request tries again.
				return typeface;
			}
			fontCache.put(name, typeface);
		}

		return typeface;
	}

	public static Typeface getCustomFont(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
		// Reads attribute index 0 of the styleable, with -1 as the default. Values 0 to 3 map to
		// regular, semibold, bold and light; any other value, including a missing attribute, falls
		// back to regular.
		int typefaceId = a.getInt(0, -1);
		Typeface tf = selectTypeface(context, typefaceId);
		a.recycle();
		return tf;
	}

	private static Typeface selectTypeface(Context context, int typefaceId) {
		switch (typefaceId) {
			case 0: return getRegular(context);
			case 1: return getSemiBold(context);
			case 2: return getBold(context);
			case 3: return getLight(context);
		}

		return getRegular(context);
	}

	public static Typeface getRegular(Context context){
		return getFont("OpenSans-Regular.ttf", context);
	}

	public static Typeface getLight(Context context){
		return getFont("OpenSans-Light.ttf", context);
	}

	public static Typeface getBold(Context context){
		return getFont("OpenSans-Bold.ttf", context);
	}

	public static Typeface getSemiBold(Context context){
		return getFont("OpenSans-Semibold.ttf", context);
	}
}
