/*
 * Looks up the two views of an ErrorView in the given source, stores them in the view's fields and
 * routes clicks on the close button to its close method. The returned unbinder reverses this. Both
 * lookups are required, so bind must run after a layout containing close_button and error_msg is
 * in place, or it fails.
 */
package com.pellefen.ui.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class ErrorView$$ViewBinder<T extends ErrorView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.close_button, "field 'close' and method 'close'");
    target.close = finder.castView(view, R.id.close_button, "field 'close'");
    unbinder.closeView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a quick double tap calls close only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.error_msg, "field 'message'");
    target.message = finder.castView(view, R.id.error_msg, "field 'message'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ErrorView> implements Unbinder {
    private T target;

    /**
     * Kept here so unbind can detach the listener from the same view that bind attached it to.
     */
    View closeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is cleared after the first unbind, so a second call throws instead of running
      // again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      closeView.setOnClickListener(null);
      target.close = null;
      target.message = null;
    }
  }
}
