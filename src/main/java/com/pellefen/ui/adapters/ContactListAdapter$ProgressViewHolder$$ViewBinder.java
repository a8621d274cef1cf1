/*
 * Attaches the progress overlay of a loading row to ProgressViewHolder.loading, and returns an
 * Unbinder that nulls the field once. A second unbind call throws IllegalStateException.
 */
package com.pellefen.ui.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class ContactListAdapter$ProgressViewHolder$$ViewBinder<T extends ContactListAdapter.ProgressViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    ContactListAdapter$ProgressViewHolder$$ViewBinder.InnerUnbinder<T> inner = createUnbinder(target);
    View view;
    // ProgressViewHolder's constructor calls setVisibility on loading right after binding, so this
    // lookup and the RelativeLayout cast must succeed first.
    view = finder.findRequiredView(source, R.id.progress_overlay, "field 'loading'");
    target.loading = finder.castView(view, R.id.progress_overlay, "field 'loading'");
    return inner;
  }

  protected ContactListAdapter$ProgressViewHolder$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new ContactListAdapter$ProgressViewHolder$$ViewBinder.InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ContactListAdapter.ProgressViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // After the first unbind, target is null and the overlay field is already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.loading = null;
    }
  }
}
