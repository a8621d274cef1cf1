/*
 * Finds the title, subtitle, badge and icon views of a FeedGrouped in the given source and stores
 * them in its fields; no click handling is bound. All four lookups are required, so bind fails if
 * the layout lacks any of the ids. The returned unbinder clears the four fields and may be called
 * only once.
 */
package com.pellefen.ui.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class FeedGrouped$$ViewBinder<T extends FeedGrouped> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.messages_card_text, "field 'title'");
    target.title = finder.castView(view, R.id.messages_card_text, "field 'title'");
    view = finder.findRequiredView(source, R.id.messages_card_subtext, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.messages_card_subtext, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.badge_number, "field 'badge'");
    target.badge = finder.castView(view, R.id.badge_number, "field 'badge'");
    view = finder.findRequiredView(source, R.id.messages_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.messages_icon, "field 'icon'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends FeedGrouped> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a repeated call reaches this throw instead of
      // clearing fields a second time.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.title = null;
      target.subtitle = null;
      target.badge = null;
      target.icon = null;
    }
  }
}
