/*
 * ButterKnife binder for PopUpView that finds each required child view by id in source, casts it
 * and stores it in the target's fields. It attaches debouncing click listeners that call tapped on
 * the front view and close on the close view. The returned unbinder keeps those two clickable
 * views so that it can clear their listeners, then nulls every bound field. A second unbind
 * throws.
 */
package com.pellefen.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class PopUpView$$ViewBinder<T extends PopUpView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Made through an overridable factory so that subclasses can supply their own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // ButterKnife throws if the id is absent. The description string names the field and method
    // for that error message.
    view = finder.findRequiredView(source, R.id.front, "field 'front' and method 'tapped'");
    target.front = finder.castView(view, R.id.front, "field 'front'");
    // Kept so that unbind can detach this listener later.
    unbinder.frontView = view;
    // DebouncingOnClickListener drops clicks that arrive too quickly after one another, so a
    // double tap triggers tapped only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tapped();
      }
    });
    view = finder.findRequiredView(source, R.id.close, "field 'close' and method 'close'");
    target.close = finder.castView(view, R.id.close, "field 'close'");
    unbinder.closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    // The remaining views have no listeners, so only their fields are set and the unbinder does
    // not keep them.
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.icon_layout, "field 'iconLayout'");
    target.iconLayout = finder.castView(view, R.id.icon_layout, "field 'iconLayout'");
    view = finder.findRequiredView(source, R.id.text_layout, "field 'textLayout'");
    target.textLayout = finder.castView(view, R.id.text_layout, "field 'textLayout'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PopUpView> implements Unbinder {
    private T target;

    View closeView;

    View frontView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a repeated call fails here instead of touching
      // the cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the listeners before the fields, using the views the unbinder kept instead of the
     * target's fields.
     */
    protected void unbind(T target) {
      closeView.setOnClickListener(null);
      frontView.setOnClickListener(null);
      target.front = null;
      target.close = null;
      target.icon = null;
      target.title = null;
      target.subtitle = null;
      target.iconLayout = null;
      target.textLayout = null;
    }
  }
}
