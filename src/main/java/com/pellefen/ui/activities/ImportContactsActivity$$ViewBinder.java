/*
 * Connects ImportContactsActivity's toolbar, search bar and list fields to the layout, and routes
 * the search bar's text events to the activity. Each onTextChanged calls filterChanged, and each
 * beforeTextChanged passes its text, start, count and after arguments on to searchChanged. The
 * returned unbinder keeps the search bar and its watcher so that unbind can detach exactly that
 * watcher, null the fields, and refuse a second call.
 */
package com.pellefen.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class ImportContactsActivity$$ViewBinder<T extends ImportContactsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.search_bar, "field 'search_bar', method 'filterChanged', and method 'searchChanged'");
    target.search_bar = finder.castView(view, R.id.search_bar, "field 'search_bar'");
    // The watcher instance is stored because removeTextChangedListener has to be given the same
    // object that was added.
    unbinder.searchBarView = view;
    ((TextView) view).addTextChangedListener(unbinder.searchBarViewWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.filterChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.searchChanged(p0, p1, p2, p3);
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ImportContactsActivity> implements Unbinder {
    private T target;

    View searchBarView;

    TextWatcher searchBarViewWatcher;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Throws on a second call, since the first call has already cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.toolbar = null;
      ((TextView) searchBarView).removeTextChangedListener(searchBarViewWatcher);
      target.search_bar = null;
      target.recyclerView = null;
    }
  }
}
