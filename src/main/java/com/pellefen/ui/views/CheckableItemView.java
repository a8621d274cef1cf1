/*
 * A row for searchable lists, made of one checkbox whose label can show a matched search term in
 * bold. setData sets the capitalized label and stores an id string. When the checkbox is clicked,
 * onClick passes the clicked view and that id to the listener set through setOnItemClickListener.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellefen.R;
import com.pellefen.ui.adapters.FastListAdapter;
import com.pellefen.util.StringUtils;

/**
 * Item used in searchable lists of items
 */
public class CheckableItemView extends LinearLayout implements View.OnClickListener
{

  @BindView(R.id.checkable_checkbox) CheckBox checkBox;
  private String id;
  private FastListAdapter.OnItemClickListener<String> listener;

  public CheckableItemView(Context context)
  {
    super(context);
    initialize(context);
  }

  public CheckableItemView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initialize(context);
  }

  public CheckableItemView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  private void initialize(Context context)
  {
    inflate(context, R.layout.view_checkable_item, this);
    ButterKnife.bind(this);

    // Only clicks on the checkbox reach onClick, and the checkbox has already toggled by the time
    // the listener is called.
    checkBox.setOnClickListener(this);
  }

  public boolean isChecked()
  {
    return checkBox.isChecked();
  }

  public void setChecked(boolean checked)
  {
    checkBox.setChecked(checked);
  }

  public void setData(String data, String id)
  {
    setData(data, id, null);
  }

  public void setData(String data, String id, String toHighlight)
  {
    checkBox.setText(StringUtils.capitalize(data));
    // A null or empty highlight leaves the plain capitalized label set above.
    if(toHighlight != null && toHighlight.length() > 0)
    {
      SpannableString ss1 = new SpannableString(StringUtils.capitalize(data));
      // The search ignores case and finds only the first occurrence; for example, data "new york"
      // with "York" gives bStart 4 and bolds offsets 4 to 8.
      int bStart = data.toLowerCase().indexOf(toHighlight.toLowerCase());
      if(bStart >= 0)
      {
        ss1.setSpan(new StyleSpan(Typeface.BOLD), bStart, bStart + toHighlight.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      }
      checkBox.setText(ss1);
    }
    this.id = id;
  }

  @Override
  public void onClick(View v)
  {
    if(listener != null)
    {
      // v is the checkbox. id is null if setData was never called.
      listener.onItemClick(v, id);
    }
  }

  /**
   * Only one listener is held; passing null stops click reports.
   */
  public void setOnItemClickListener(FastListAdapter.OnItemClickListener<String> listener)
  {
    this.listener = listener;
  }
}
