/*
 * Binds a SnackView to its inflated layout. bind looks up the back, close, icon, title and
 * subtitle views into the target's fields. It installs debouncing click listeners so that back and
 * close call close and front calls tapped. Each view with a listener is kept in InnerUnbinder,
 * whose unbind removes those listeners and nulls the bound fields; a second unbind throws.
 */
package com.pellefen.ui.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class SnackView$$ViewBinder<T extends SnackView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // back and close share the close method, so a tap on either removes the snack.
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'close'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    unbinder.view2131165230 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.close, "field 'close' and method 'close'");
    target.close = finder.castView(view, R.id.close, "field 'close'");
    unbinder.view2131165292 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    // front is looked up only to receive the tapped listener. The target has no field for it, so
    // only the unbinder holds it.
    view = finder.findRequiredView(source, R.id.front, "method 'tapped'");
    unbinder.view2131165388 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tapped();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends SnackView> implements Unbinder {
    private T target;

    View view2131165230;

    View view2131165292;

    View view2131165388;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null after the first unbind, which is how repeated calls are detected.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      view2131165230.setOnClickListener(null);
      target.back = null;

      view2131165292.setOnClickListener(null);
      target.close = null;

      target.icon = null;
      target.title = null;
      target.subtitle = null;

      // front has no field on the target, so only its listener is cleared.
      view2131165388.setOnClickListener(null);
    }
  }
}
