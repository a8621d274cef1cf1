/*
 * Binds a ButtonWithLoading's inner button and progress bar to the views with ids custom and
 * progress_bar. There are no listeners, so the unbinder only nulls those two fields and can be
 * used once. The text passed with each id appears only in the error raised when a view is missing
 * or has the wrong type.
 */
package com.pellefen.ui.views;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class ButtonWithLoading$$ViewBinder<T extends ButtonWithLoading> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.button = finder.castView(finder.findRequiredView(source, R.id.custom, "field 'b'"), R.id.custom, "field 'b'");
    target.progressBar = finder.castView(finder.findRequiredView(source, R.id.progress_bar, "field 'p'"), R.id.progress_bar, "field 'p'");
    return unbinder;
  }

  /**
   * This hook is protected so that a subclass binder can return an unbinder that clears more
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ButtonWithLoading> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clearing target makes a second unbind throw rather than silently repeat.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.button = null;
      target.progressBar = null;
    }
  }
}
