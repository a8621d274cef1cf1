/*
 * Binds a TitledTextView's header, title and subtitle fields to the views of its inflated layout
 * by id, and fails if any of them is missing. No click listeners are set, so InnerUnbinder only
 * has to null the three fields. It throws if unbind is called a second time.
 */
package com.pellefen.ui.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class TitledTextView$$ViewBinder<T extends TitledTextView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.text_header, "field 'headerView'");
    // castView casts to the field's type, CustomFontTextView, so the view with this id in the
    // layout must be of that type.
    target.headerView = finder.castView(view, R.id.text_header, "field 'headerView'");
    view = finder.findRequiredView(source, R.id.text_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.text_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.text_subtitle, "field 'subtitleView'");
    target.subtitleView = finder.castView(view, R.id.text_subtitle, "field 'subtitleView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends TitledTextView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.headerView = null;
      target.titleView = null;
      target.subtitleView = null;
    }
  }
}
