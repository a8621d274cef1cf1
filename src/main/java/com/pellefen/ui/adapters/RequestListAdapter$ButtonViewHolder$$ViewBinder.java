/*
 * Binds the accept-all button in the request list's header holder and routes its debounced clicks
 * to the holder's accept method. The returned unbinder keeps the button so it can remove the click
 * listener and clear the field. It can be used once.
 */
package com.pellefen.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.ButtonWithLoading;

public class RequestListAdapter$ButtonViewHolder$$ViewBinder<T extends RequestListAdapter.ButtonViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Binding fails if the layout lacks accept_all, so the header layout must contain it.
    view = finder.findRequiredView(source, R.id.accept_all, "field 'bl' and method 'accept'");
    target.bl = finder.castView(view, R.id.accept_all, "field 'bl'");
    // Kept so that unbind can remove the click listener later.
    unbinder.acceptAllView = view;
    // The debouncing listener drops rapid repeat taps before calling accept.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.accept();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends RequestListAdapter.ButtonViewHolder> implements Unbinder {
    private T target;

    View acceptAllView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind call throws, because target is nulled after the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      acceptAllView.setOnClickListener(null);
      target.bl = null;
    }
  }
}
