/*
 * Looks up each view that ConversationsFragment's @BindView fields expect in the given source,
 * assigns it to the field, and returns an unbinder that nulls the same seven fields. bind()
 * creates the unbinder first and then resolves each view with findRequiredView and castView, so a
 * missing id or a view of the wrong type fails with the field named in the message. Calling
 * unbind() a second time on the returned unbinder throws, because it drops its target reference
 * after the first call.
 */
package com.pellefen.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.ButtonWithLoading;

public class ConversationsFragment$$ViewBinder<T extends ConversationsFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // The field description goes to both the lookup and the cast, so either failure names the
    // field; the view is found by id and then cast to the field's declared type.
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
    target.loading = finder.castView(finder.findRequiredView(source, R.id.progress_overlay, "field 'loading'"), R.id.progress_overlay, "field 'loading'");
    target.emptyResults = finder.castView(finder.findRequiredView(source, R.id.empty_results, "field 'emptyResults'"), R.id.empty_results, "field 'emptyResults'");
    target.noResultsImage = finder.castView(finder.findRequiredView(source, R.id.empty_results_image, "field 'noResultsImage'"), R.id.empty_results_image, "field 'noResultsImage'");
    target.noResultsTitle = finder.castView(finder.findRequiredView(source, R.id.empty_results_title, "field 'noResultsTitle'"), R.id.empty_results_title, "field 'noResultsTitle'");
    target.noResultsSubTitle = finder.castView(finder.findRequiredView(source, R.id.empty_results_subtitle, "field 'noResultsSubTitle'"), R.id.empty_results_subtitle, "field 'noResultsSubTitle'");
    target.noResultsButton = finder.castView(finder.findRequiredView(source, R.id.empty_results_button, "field 'noResultsButton'"), R.id.empty_results_button, "field 'noResultsButton'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can override it and return an InnerUnbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /** Simple unbinder that goes through all steps required to unbind. */
  protected static class InnerUnbinder<T extends ConversationsFragment> implements Unbinder {
    /**
     * Non-null until unbind() runs; null marks the bindings as already cleared.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the already-cleared check and the dropping of target always happen; subclasses can
     * change only unbind(T).
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the seven fields that bind() assigned, so the fragment keeps no view
     * references once unbound.
     */
    protected void unbind(T target) {
      target.recyclerView = null;
      target.loading = null;
      target.emptyResults = null;
      target.noResultsImage = null;
      target.noResultsTitle = null;
      target.noResultsSubTitle = null;
      target.noResultsButton = null;
    }
  }
}
