/*
 * A RelativeLayout that wraps a Button and a ProgressBar inflated from view_button_loading. It
 * copies a subset of standard text and padding attributes from XML onto the inner button by hand.
 * startLoading records the button's text, pins its current size, clears the text and left
 * drawable, and shows the progress bar. stopLoading puts back the saved text and the drawableLeft
 * from XML, returns the size to wrap_content, and hides the bar. The two calls are meant to
 * alternate, because the saved text exists only after startLoading.
 */
package com.pellefen.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellefen.R;

/**
 * So cooooool button that's customizable in XML and turns to progress bar when loading
 */
public class ButtonWithLoading extends RelativeLayout
{

  /**
   * These fields are package-visible so that the generated binder can assign them.
   */
  @BindView(R.id.custom) Button button;
  @BindView(R.id.progress_bar) ProgressBar progressBar;

  private ProgressBar spinner;
  private String prevText;
  /**
   * Holds the drawableLeft resource from XML; it stays 0 (no drawable) when the attribute is
   * absent, and stopLoading puts this value back.
   */
  private int prevDrawableLeft;


  public ButtonWithLoading(Context context)
  {
    super(context);
    // With no AttributeSet, none of the XML attributes below are applied.
    initialize(context);
  }

  public ButtonWithLoading(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initialize(context, attrs);
  }

  public ButtonWithLoading(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initialize(context, attrs);
  }

  @TargetApi(21)
  public ButtonWithLoading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    initialize(context, attrs);
  }

  private void initialize(Context context)
  {
    initialize(context, null);
  }

  private void initialize(Context context, AttributeSet attrs)
  {
    inflate(context, R.layout.view_button_loading, this);
    // Binding must follow the inflate, because the views it looks up are added by that call.
    ButterKnife.bind(this);

    if (attrs != null)
    {
      // getAttributeResourceValue returns -1 when the attribute is missing or is a literal rather
      // than an @ reference, so android:text="Save" is ignored and only @string references are
      // used.
      int textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
      if (textResId != -1)
      {
        button.setText(textResId);
      }
      int bckg = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
      if (bckg != -1)
      {
        // getDrawable(int, Theme) requires API level 21.
        button.setBackground(getResources().getDrawable(bckg, null));
      }
      textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textColor", -1);
      if (textResId != -1)
      {
        button.setTextColor(getResources().getColor(textResId));
      }
      textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "cardBackgroundColor", -1);
      if(textResId != -1)
      {
        // The app-namespace cardBackgroundColor tints the progress bar, not the button;
        // setIndeterminateTintList also requires API level 21.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(textResId)));
      }
      // The raw text is parsed by hand. A suffix of px, sp, dp, dip, pt or in is stripped and
      // mapped to a unit; a dimension resource is read in px. Text that cannot be parsed gives
      // size 0.
      String textSizeStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");
      // A dimension resource is resolved to pixels and rewritten as text; for example, 12sp with a
      // scaled density of 3.0 becomes "36.0px".
      int textSizeResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textSize", -1);
      if (textSizeResId != -1)
      {
        textSizeStr = getResources().getDimension(textSizeResId) + "px";
      }
      if (!TextUtils.isEmpty(textSizeStr))
      {
        // When the value stays -1 (a bare number such as "14"), setTextSize(float) below treats it
        // as sp.
        int textSizeInt = -1;  // default regular
        if (textSizeStr.endsWith("px"))
        {  // Pixels
          textSizeStr = textSizeStr.substring(0, textSizeStr.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_PX;
        }
        // The checks are not chained with else, so each one tests the string left by the ones
        // before it; "12dip" fails the "dp" test because it ends in "ip", and then matches "dip".
        if (textSizeStr.endsWith("sp"))
        {  // Scaled Pixels (best for text)
          textSizeStr = textSizeStr.substring(0, textSizeStr.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_SP;
        }
        if (textSizeStr.endsWith("dp"))
        {  // Device-independent Pixels
          textSizeStr = textSizeStr.substring(0, textSizeStr.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_DIP;
        }
        if (textSizeStr.endsWith("dip"))
        {  // Device-independent Pixels
          textSizeStr = textSizeStr.substring(0, textSizeStr.length() - 3);
          textSizeInt = TypedValue.COMPLEX_UNIT_DIP;
        }
        if (textSizeStr.endsWith("pt"))
        {  // Points
          textSizeStr = textSizeStr.substring(0, textSizeStr.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_PT;
        }
        if (textSizeStr.endsWith("in"))
        {  // Inches
          textSizeStr = textSizeStr.substring(0, textSizeStr.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_IN;
        }
        // Text that is not a number, such as "large", leaves the size at 0.
        float textSizeFloat = 0;
        try
        {
          textSizeFloat = Float.parseFloat(textSizeStr);
        } catch (NumberFormatException e)
        {
        }
        if (textSizeInt != -1)
        {
          button.setTextSize(textSizeInt, textSizeFloat);
        }
        else
        {
          button.setTextSize(textSizeFloat);
        }
      }

      // The same suffix parsing as text size, with px and dimension resources used as raw pixels.
      // The result is applied to both the left and right padding; top and bottom are zeroed.
      String textPadding = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "paddingStart");
      // Both lookups use the app namespace, so android:paddingStart is not read here.
      int paddingResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "paddingStart", -1);
      if (paddingResId != -1)
      {
        textPadding = getResources().getDimension(paddingResId) + "px";
      }
      if (!TextUtils.isEmpty(textPadding))
      {
        // Here -1 means the value is used as raw pixels, which covers both a px suffix and a bare
        // number.
        int textSizeInt = -1;  // default regular
        if (textPadding.endsWith("px"))
        {  // Pixels, used as they are
          textPadding = textPadding.substring(0, textPadding.length() - 2);
        }
        if (textPadding.endsWith("sp"))
        {  // Scaled Pixels (best for text)
          textPadding = textPadding.substring(0, textPadding.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_SP;
        }
        if (textPadding.endsWith("dp"))
        {  // Device-independent Pixels
          textPadding = textPadding.substring(0, textPadding.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_DIP;
        }
        if (textPadding.endsWith("dip"))
        {  // Device-independent Pixels
          textPadding = textPadding.substring(0, textPadding.length() - 3);
          textSizeInt = TypedValue.COMPLEX_UNIT_DIP;
        }
        if (textPadding.endsWith("pt"))
        {  // Points
          textPadding = textPadding.substring(0, textPadding.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_PT;
        }
        if (textPadding.endsWith("in"))
        {  // Inches
          textPadding = textPadding.substring(0, textPadding.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_IN;
        }
        float textPaddingFloat = 0;
        try
        {
          textPaddingFloat = Float.parseFloat(textPadding);
        } catch (NumberFormatException e)
        {
        }
        // Every unit other than px is scaled by density alone; for example, "8dp" at density 2.0
        // gives 16 px on both the left and the right.
        if (textSizeInt != -1)
        {
          final float scale = getResources().getDisplayMetrics().density;
          button.setPadding((int)(textPaddingFloat * scale), 0, (int)(textPaddingFloat * scale), 0);
        }
        else
        {
          // Raw pixels are truncated; for example, "12.7px" gives 12.
          button.setPadding((int)textPaddingFloat, 0, (int)textPaddingFloat, 0);
        }
      }

      // The drawablePadding value comes from the android namespace and goes through the same
      // parsing and scaling as paddingStart.
      textPadding = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawablePadding");
      int drawablePaddingResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "drawablePadding", -1);
      if (drawablePaddingResId != -1)
      {
        textPadding = getResources().getDimension(drawablePaddingResId) + "px";
      }
      if (!TextUtils.isEmpty(textPadding))
      {
        int textSizeInt = -1;  // default regular
        if (textPadding.endsWith("px"))
        {  // Pixels, used as they are
          textPadding = textPadding.substring(0, textPadding.length() - 2);
        }
        if (textPadding.endsWith("sp"))
        {  // Scaled Pixels (best for text)
          textPadding = textPadding.substring(0, textPadding.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_SP;
        }
        if (textPadding.endsWith("dp"))
        {  // Device-independent Pixels
          textPadding = textPadding.substring(0, textPadding.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_DIP;
        }
        if (textPadding.endsWith("dip"))
        {  // Device-independent Pixels
          textPadding = textPadding.substring(0, textPadding.length() - 3);
          textSizeInt = TypedValue.COMPLEX_UNIT_DIP;
        }
        if (textPadding.endsWith("pt"))
        {  // Points
          textPadding = textPadding.substring(0, textPadding.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_PT;
        }
        if (textPadding.endsWith("in"))
        {  // Inches
          textPadding = textPadding.substring(0, textPadding.length() - 2);
          textSizeInt = TypedValue.COMPLEX_UNIT_IN;
        }
        float textPaddingFloat = 0;
        try
        {
          textPaddingFloat = Float.parseFloat(textPadding);
        } catch (NumberFormatException e)
        {
        }
        if (textSizeInt != -1)
        {
          final float scale = getResources().getDisplayMetrics().density;
          button.setCompoundDrawablePadding((int)(textPaddingFloat * scale));
        }
        else
        {
          button.setCompoundDrawablePadding((int)textPaddingFloat);
        }
      }

      // Only the left drawable is applied; top, right and bottom are set to 0, meaning none.
      final int drawableLeftResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "drawableLeft", -1);
      if (drawableLeftResId != -1)
      {
        button.setCompoundDrawablesWithIntrinsicBounds(drawableLeftResId, 0, 0, 0);
        prevDrawableLeft = drawableLeftResId;
      }
    }
  }

  /**
   * Text set here while loading is overwritten when stopLoading restores the text saved by
   * startLoading.
   */
  public void setText(String text)
  {
    button.setText(text);
  }

  public void setText(int resId)
  {
    button.setText(resId);
  }

  public void setTextSize(int unit, float size)
  {
    button.setTextSize(unit, size);
  }

  public void setTextSize(float size)
  {
    button.setTextSize(size);
  }

  /**
   * Calling this twice before stopLoading saves the already-emptied text, so stopLoading would
   * then restore an empty label.
   */
  public void startLoading()
  {
    // keep the current button size while the text is hidden
    prevText = button.getText().toString();
    final ViewGroup.LayoutParams lp = button.getLayoutParams();
    // getHeight and getWidth are 0 before the first layout pass, so calling this before layout
    // pins the button to zero size.
    lp.height = button.getHeight();
    lp.width = button.getWidth();
    button.setText("");
    // The altered params must be set again for the new fixed size to trigger a layout.
    button.setLayoutParams(lp);
    // Zero ids remove every compound drawable, including the saved left one.
    button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    progressBar.setVisibility(VISIBLE);
  }

  public void stopLoading()
  {
    // prevText is null if startLoading never ran, which leaves the button with no text.
    button.setText(prevText);
    final ViewGroup.LayoutParams lp = button.getLayoutParams();
    // The size goes back to wrap_content whatever it was before startLoading, not to any size
    // given in XML.
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    button.setCompoundDrawablesWithIntrinsicBounds(prevDrawableLeft, 0, 0, 0);
    button.setLayoutParams(lp);

    progressBar.setVisibility(GONE);
  }
}
