/*
 * Connects the views of a BriefsFragment layout to its fields and disconnects them later. bind
 * looks up each id in the source with findRequiredView, casts the view to the field's type and
 * stores it on the target. It then returns an unbinder that holds the target. Calling unbind on
 * that unbinder nulls each of those fields once, and a second call throws.
 */
package com.pellefen.ui.fragments;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.TouchyRecyclerView;

public class BriefsFragment$$ViewBinder<T extends BriefsFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each description string names the field, so a missing or mistyped view can be reported with
    // it.
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.briefs_list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.briefs_list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.progress_overlay, "field 'loading'");
    target.loading = finder.castView(view, R.id.progress_overlay, "field 'loading'");
    view = finder.findRequiredView(source, R.id.empty_results, "field 'emptyResults'");
    target.emptyResults = finder.castView(view, R.id.empty_results, "field 'emptyResults'");
    view = finder.findRequiredView(source, R.id.empty_results_image, "field 'noResultsImage'");
    target.noResultsImage = finder.castView(view, R.id.empty_results_image, "field 'noResultsImage'");
    view = finder.findRequiredView(source, R.id.empty_results_title, "field 'noResultsTitle'");
    target.noResultsTitle = finder.castView(view, R.id.empty_results_title, "field 'noResultsTitle'");
    view = finder.findRequiredView(source, R.id.empty_results_subtitle, "field 'noResultsSubTitle'");
    target.noResultsSubTitle = finder.castView(view, R.id.empty_results_subtitle, "field 'noResultsSubTitle'");
    view = finder.findRequiredView(source, R.id.empty_results_button, "field 'noResultsButton'");
    target.noResultsButton = finder.castView(view, R.id.empty_results_button, "field 'noResultsButton'");
    view = finder.findRequiredView(source, R.id.card_container, "field 'emptyCard'");
    target.emptyCard = finder.castView(view, R.id.card_container, "field 'emptyCard'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return an unbinder that also clears its own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends BriefsFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the cleared-state check and the reset of target always run around the overridable
     * unbind(T).
     */
    @Override public final void unbind() {
      // target is null only after a previous unbind, so a repeated call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every field that bind set, so the fragment no longer holds the views once its view is
     * gone.
     */
    protected void unbind(T target) {
      target.tabs = null;
      target.recyclerView = null;
      target.loading = null;
      target.emptyResults = null;
      target.noResultsImage = null;
      target.noResultsTitle = null;
      target.noResultsSubTitle = null;
      target.noResultsButton = null;
      target.emptyCard = null;
    }
  }
}
