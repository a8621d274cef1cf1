/*
 * Binds the drawer's NavigationView, DrawerLayout and Toolbar of a BaseDrawerActivity by resource
 * id, each looked up as required and cast to its field type, then returns an unbinder that holds
 * the target. Calling unbind nulls those three fields and drops the target, so a second call
 * throws IllegalStateException.
 */
package com.pellefen.ui.activities;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class BaseDrawerActivity$$ViewBinder<T extends BaseDrawerActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.drawer = finder.castView((View) finder.findRequiredView(source, R.id.nav_drawer, "field 'drawer'"), R.id.nav_drawer, "field 'drawer'");
    target.drawerLayout = finder.castView((View) finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'"), R.id.drawer_layout, "field 'drawerLayout'");
    target.toolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return an InnerUnbinder subclass whose unbind(T) also
   * clears its own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends BaseDrawerActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The target doubles as the bound flag: non-null means the bindings have not been cleared
      // yet.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.drawer = null;
      target.drawerLayout = null;
      target.toolbar = null;
    }
  }
}
