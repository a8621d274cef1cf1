/*
 * Binds the portfolio_container view from a ProfilePortfolioFragment's layout to its portfolio
 * field, and returns an unbinder that sets that field back to null. No listeners are attached, so
 * InnerUnbinder holds only the target. Its unbind throws IllegalStateException if called a second
 * time, because the target is cleared after the first call.
 */
package com.pellefen.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class ProfilePortfolioFragment$$ViewBinder<T extends ProfilePortfolioFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    ProfilePortfolioFragment$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.portfolio_container, "field 'portfolio'");
    target.portfolio = finder.castView(view, R.id.portfolio_container, "field 'portfolio'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ProfilePortfolioFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.portfolio = null;
    }
  }
}
