/*
 * Binds a CheckableItemView's checkBox field to the view with id checkable_checkbox. The matching
 * unbinder only nulls that field, and it throws if unbind is called a second time.
 */
package com.pellefen.ui.views;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class CheckableItemView$$ViewBinder<T extends CheckableItemView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.checkBox = finder.castView(finder.findRequiredView(source, R.id.checkable_checkbox, "field 'checkBox'"), R.id.checkable_checkbox, "field 'checkBox'");
    return unbinder;
  }

  /**
   * This hook is protected so that a subclass binder can supply an unbinder that clears more
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends CheckableItemView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clearing target makes any repeated unbind fail with IllegalStateException.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.checkBox = null;
    }
  }
}
