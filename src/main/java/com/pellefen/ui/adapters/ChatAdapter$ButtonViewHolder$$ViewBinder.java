/*
 * Binds a ButtonViewHolder to its inflated view with Butter Knife. bind looks up the required
 * previous view, stores it in the holder's bl field and sends its clicks to previous(). It then
 * returns an InnerUnbinder that keeps that view, so unbind can detach the listener and clear the
 * field. A second unbind on the same unbinder throws.
 */
package com.pellefen.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.ButtonWithLoading;

public class ChatAdapter$ButtonViewHolder$$ViewBinder<T extends ChatAdapter.ButtonViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.previous, "field 'bl' and method 'previous'");
    target.bl = finder.castView(view, R.id.previous, "field 'bl'");
    unbinder.view2131165513 = view;
    // Butter Knife's debouncing listener filters rapid repeated taps before they reach previous().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previous();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ChatAdapter.ButtonViewHolder> implements Unbinder {
    private T target;

    /**
     * Keeps the bound view so unbind can remove its click listener after the holder's field is
     * cleared.
     */
    View view2131165513;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: it is nulled after the first unbind, so a second call
      // fails here instead of touching cleared views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      view2131165513.setOnClickListener(null);
      target.bl = null;
    }
  }
}
