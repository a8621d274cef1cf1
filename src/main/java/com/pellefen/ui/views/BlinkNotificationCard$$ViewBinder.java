/*
 * Extends FeedCard's binder so that a BlinkNotificationCard also gets its progress overlay bound.
 * bind lets the parent bind the inherited fields first. Unbinding clears the parent fields and
 * then progress.
 */
package com.pellefen.ui.views;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pellefen.R;

public class BlinkNotificationCard$$ViewBinder<T extends BlinkNotificationCard> extends FeedCard$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The cast relies on super.bind obtaining its unbinder through createUnbinder, which this
    // class overrides to return its own InnerUnbinder.
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
    target.progress = finder.castView(finder.findRequiredView(source, R.id.progress_overlay, "field 'progress'"), R.id.progress_overlay, "field 'progress'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends BlinkNotificationCard> extends FeedCard$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    /**
     * Parent fields are cleared first, then the one field this subclass adds.
     */
    @Override protected void unbind(T target) {
      super.unbind(target);
      target.progress = null;
    }
  }
}
