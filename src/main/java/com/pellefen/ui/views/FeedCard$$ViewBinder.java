/*
 * Fills a FeedCard's five display fields from views found in the given source and sends clicks on
 * contact_view to the card's onCardClick, which each concrete card supplies. Every lookup is
 * required, so the layout must contain all six ids or bind fails. The returned unbinder nulls the
 * fields and removes the click listener, and it can be used only once.
 */
package com.pellefen.ui.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class FeedCard$$ViewBinder<T extends FeedCard> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.contact_picture, "field 'picture'");
    target.picture = finder.castView(view, R.id.contact_picture, "field 'picture'");
    view = finder.findRequiredView(source, R.id.contact_name, "field 'name'");
    target.name = finder.castView(view, R.id.contact_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.contact_position, "field 'position'");
    target.position = finder.castView(view, R.id.contact_position, "field 'position'");
    view = finder.findRequiredView(source, R.id.contact_subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.contact_subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.contact_timestamp, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.contact_timestamp, "field 'timestamp'");
    // contact_view is not stored on the card. Only the unbinder keeps it, so it can remove the
    // listener later.
    view = finder.findRequiredView(source, R.id.contact_view, "method 'onCardClick'");
    unbinder.contactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The call dispatches to the subclass's implementation. For example, NewContactCard opens
        // a brief or a profile here.
        target.onCardClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends FeedCard> implements Unbinder {
    private T target;

    View contactView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a repeated call throws rather than clearing
      // fields on a released card.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.picture = null;
      target.name = null;
      target.position = null;
      target.subtitle = null;
      target.timestamp = null;
      contactView.setOnClickListener(null);
    }
  }
}
