/*
 * Displays a Notification as a feed card and opens the notification's link when the card is
 * clicked. setBlinkNotificationData fills the inherited name, subtitle, timestamp and picture
 * views only when the notification carries info, and always stores the notification. onCardClick
 * later hands that stored notification the context to follow its link.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.pellefen.R;
import com.pellefen.network.model.Notification;
import com.pellefen.util.DateUtils;

public class BlinkNotificationCard extends FeedCard
{
  private Notification notif;
  private int linkType;
  private String link;

  @BindView(R.id.progress_overlay) LinearLayout progress;

  public BlinkNotificationCard(Context context)
  {
    super(context);
  }

  public BlinkNotificationCard(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public BlinkNotificationCard(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public void setBlinkNotificationData(Notification data)
  {
    // fix name padding
    LinearLayout layout = (LinearLayout) name.getParent();
    // Sets a 5dp top padding converted to pixels; for example, density 2.0 gives (int) 10.0 = 10
    // px.
    layout.setPadding(0, (int) (5F * getResources().getDisplayMetrics().density), 0, 0);
    // Without info the views keep their previous content, but notif is still replaced below, so a
    // click follows the new notification.
    if (data.info != null)
    {
      name.setText(data.getTitle());
      position.setVisibility(GONE);
      subtitle.setText(data.getSummaryHtml());
      timestamp.setText(DateUtils.timeSince(data.getTimestamp()));
      final String picToLoad = data.getImageUrl();
      if (!TextUtils.isEmpty(picToLoad))
      {
        // The image is fitted to the view, passed through CircularTransform, and shows the default
        // drawable while it loads.
        Picasso.with(context).load(picToLoad).fit().transform(new CircularTransform()).placeholder(data.getImageDefault()).into(picture);
      }
      else
      {
        picture.setImageDrawable(ContextCompat.getDrawable(context, data.getImageDefault()));
      }
    }
    notif = data;
  }

  @Override
  void onCardClick()
  {
    // notif is null until setBlinkNotificationData has run, so the card must be given data before
    // a click is handled.
    notif.goToLink(context);
  }
}
