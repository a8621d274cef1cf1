/*
 * Binds RequestsFragment's view fields to views found in a source by resource id, and returns an
 * unbinder that clears them again. bind finds each required view, casts it to the field's type and
 * stores it. The empty-results button also gets a debounced click listener that calls goToInvite,
 * and that view is kept in the unbinder so the listener can be removed later. Each unbinder may be
 * used only once.
 */
package com.pellefen.ui.fragments;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.ButtonWithLoading;

public class RequestsFragment$$ViewBinder<T extends RequestsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before the views are looked up so the button view can be recorded in
    // it during binding.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.clayout = finder.castView(finder.findRequiredView(source, R.id.refresh_layout, "field 'clayout'"), R.id.refresh_layout, "field 'clayout'");
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
    target.loading = finder.castView(finder.findRequiredView(source, R.id.progress_overlay, "field 'loading'"), R.id.progress_overlay, "field 'loading'");
    target.emptyResults = finder.castView(finder.findRequiredView(source, R.id.empty_results, "field 'emptyResults'"), R.id.empty_results, "field 'emptyResults'");
    target.noResultsImage = finder.castView(finder.findRequiredView(source, R.id.empty_results_image, "field 'noResultsImage'"), R.id.empty_results_image, "field 'noResultsImage'");
    target.noResultsTitle = finder.castView(finder.findRequiredView(source, R.id.empty_results_title, "field 'noResultsTitle'"), R.id.empty_results_title, "field 'noResultsTitle'");
    target.noResultsSubTitle = finder.castView(finder.findRequiredView(source, R.id.empty_results_subtitle, "field 'noResultsSubTitle'"), R.id.empty_results_subtitle, "field 'noResultsSubTitle'");
    View view;
    // One view serves both a field and a click method, so it is looked up once and reused for
    // both.
    view = finder.findRequiredView(source, R.id.empty_results_button, "field 'noResultsButton' and method 'goToInvite'");
    target.noResultsButton = finder.castView(view, R.id.empty_results_button, "field 'noResultsButton'");
    // Kept here so unbind can still reach the view after the target's field has been set to null.
    unbinder.noResultsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToInvite();
      }
    });
    return unbinder;
  }

  /**
   * A protected factory, so a subclass can supply an unbinder that clears further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends RequestsFragment> implements Unbinder {
    private T target;

    View noResultsButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an unbinder that has already run; a second call fails here instead of
      // touching the fragment again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.clayout = null;
      target.recyclerView = null;
      target.loading = null;
      target.emptyResults = null;
      target.noResultsImage = null;
      target.noResultsTitle = null;
      target.noResultsSubTitle = null;
      // Removing the listener drops the view's reference to the anonymous listener, which holds
      // the fragment.
      noResultsButtonView.setOnClickListener(null);
      target.noResultsButton = null;
    }
  }
}
