/*
 * Binds the three views a MembersListFragment needs from its inflated layout, and clears them
 * again later. bind looks up each view by id through the Finder, casts it to the field's type and
 * stores it on the target. It then returns an InnerUnbinder that holds the same target, and
 * calling unbind on that unbinder nulls the three fields.
 */
package com.pellefen.ui.fragments;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class MembersListFragment$$ViewBinder<T extends com.pellefen.ui.fragments.MembersListFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = (View) finder.findRequiredView(source, R.id.progress_overlay, "field 'loading'");
    target.loading = (RelativeLayout) finder.castView(view, R.id.progress_overlay, "field 'loading'");
    view = (View) finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = (CoordinatorLayout) finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can supply an InnerUnbinder of its own that clears more
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.pellefen.ui.fragments.MembersListFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first call sets target to null, so a second unbind throws here instead of clearing the
      // fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.recyclerView = null;
      target.loading = null;
      target.refreshLayout = null;
    }
  }
}
