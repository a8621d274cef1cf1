/*
 * Binds the progress holder's loading field to the view with id progress_overlay and returns an
 * unbinder that sets the field back to null, so a holder can be bound and later released.
 */
package com.pellefen.ui.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class BriefsAdapter$ProgressViewHolder$$ViewBinder<T extends BriefsAdapter.ProgressViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A required lookup: the holder's layout must contain a progress_overlay view, and castView
    // then makes it a RelativeLayout.
    view = finder.findRequiredView(source, R.id.progress_overlay, "field 'loading'");
    target.loading = (RelativeLayout) finder.castView(view, R.id.progress_overlay, "field 'loading'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BriefsAdapter.ProgressViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first unbind call nulls target, so any second call lands here and throws instead of
      // clearing fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.loading = null;
    }
  }
}
