/*
 * Binds the layout's views into a ComposeActivity's fields and wires the search bar's text changes
 * to the activity, for use with the ButterKnife library. bind() looks up each required view by id,
 * stores it on the target and registers one TextWatcher on the search bar. It returns an
 * InnerUnbinder that keeps that view and watcher so unbind() can detach the watcher and null the
 * fields. unbind() may run only once per bind, because the second call finds target already null
 * and throws.
 */
package com.pellefen.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.CustomFontEditText;

public class ComposeActivity$$ViewBinder<T extends ComposeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    // One lookup serves the field and both text callbacks, so the view is fetched once and kept
    // for unbinding.
    view = finder.findRequiredView(source, R.id.search_bar, "field 'search_bar', method 'filterChanged', and method 'searchChanged'");
    target.search_bar = finder.castView(view, R.id.search_bar, "field 'search_bar'");
    unbinder.searchBarView = view;
    ((TextView) view).addTextChangedListener(unbinder.searchBarViewWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // Fires on every edit; the activity only restarts its debounced search timer here.
        target.filterChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        // Runs before the text changes, while the old spans are still present, so the activity can
        // tell which chip an edit is about to delete.
        target.searchChanged(sequence, start, count, after);
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
    target.emptyResults = finder.castView(finder.findRequiredView(source, R.id.empty_results, "field 'emptyResults'"), R.id.empty_results, "field 'emptyResults'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ComposeActivity> implements Unbinder {
    private T target;

    View searchBarView;

    TextWatcher searchBarViewWatcher;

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
      // The watcher must be removed with the same instance that was added, which is why
      // InnerUnbinder stores it in bind().
      target.toolbar = null;
      ((TextView) searchBarView).removeTextChangedListener(searchBarViewWatcher);
      target.search_bar = null;
      target.recyclerView = null;
      target.emptyResults = null;
    }
  }
}
