/*
 * Binds the fragment's layout views into its fields and wires three of them (the empty-results
 * button and both zoom controls) to fragment methods through debounced click listeners. bind looks
 * up every view under source, casts it to its field's type and returns an InnerUnbinder. The
 * unbinder keeps the three clickable views so that unbind can detach their listeners before it
 * nulls the fragment's fields. Calling unbind a second time throws.
 */
package com.pellefen.ui.fragments;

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
import com.pellefen.ui.views.CustomFontTextView;
import com.google.android.gms.maps.MapView;

public class ContactsListFragment$$ViewBinder<T extends ContactsListFragment> implements ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so each id must exist under source. The description string
   * only names the field or method in the error raised when a lookup or cast fails.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
    target.loading = finder.castView(finder.findRequiredView(source, R.id.progress_overlay, "field 'loading'"), R.id.progress_overlay, "field 'loading'");
    target.emptyResults = finder.castView(finder.findRequiredView(source, R.id.empty_results, "field 'emptyResults'"), R.id.empty_results, "field 'emptyResults'");
    target.noResultsImage = finder.castView(finder.findRequiredView(source, R.id.empty_results_image, "field 'noResultsImage'"), R.id.empty_results_image, "field 'noResultsImage'");
    target.noResultsTitle = finder.castView(finder.findRequiredView(source, R.id.empty_results_title, "field 'noResultsTitle'"), R.id.empty_results_title, "field 'noResultsTitle'");
    target.noResultsSubTitle = finder.castView(finder.findRequiredView(source, R.id.empty_results_subtitle, "field 'noResultsSubTitle'"), R.id.empty_results_subtitle, "field 'noResultsSubTitle'");
    View view;
    // The view is held in a local because it is used three times: cast into the field, kept by the
    // unbinder and given a click listener.
    view = finder.findRequiredView(source, R.id.empty_results_button, "field 'noResultsButton' and method 'searchAgain'");
    target.noResultsButton = finder.castView(view, R.id.empty_results_button, "field 'noResultsButton'");
    unbinder.emptyResultsButtonView = view;
    // The debouncing listener passes on one click at a time, so rapid taps do not call searchAgain
    // several times over.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.searchAgain();
      }
    });
    target.title = finder.castView(finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    target.title_line = finder.findRequiredView(source, R.id.title_line, "field 'title_line'");
    target.map = finder.castView(finder.findRequiredView(source, R.id.map, "field 'map'"), R.id.map, "field 'map'");
    target.mapContainer = finder.castView(finder.findRequiredView(source, R.id.map_container, "field 'mapContainer'"), R.id.map_container, "field 'mapContainer'");
    view = finder.findRequiredView(source, R.id.zoom_in, "field 'zoomIn' and method 'zoomMapIn'");
    target.zoomIn = finder.castView(view, R.id.zoom_in, "field 'zoomIn'");
    unbinder.zoomInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.zoomMapIn();
      }
    });
    view = finder.findRequiredView(source, R.id.zoom_out, "field 'zoomOut' and method 'zoomMapOut'");
    target.zoomOut = finder.castView(view, R.id.zoom_out, "field 'zoomOut'");
    unbinder.zoomOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.zoomMapOut();
      }
    });
    return unbinder;
  }

  /**
   * A binder for a subclass can override this factory to return its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  /**
   * Holds the target until unbind, plus the three views whose click listeners must be removed;
   * once the fields are nulled those views cannot be reached through the target.
   */
  protected static class InnerUnbinder<T extends ContactsListFragment> implements Unbinder {
    private T target;

    View emptyResultsButtonView;

    View zoomInView;

    View zoomOutView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling target after the first call makes a second unbind throw instead of clearing the
     * fields twice.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Each click listener is removed before its field is nulled; views that have no listener only
     * lose their field.
     */
    protected void unbind(T target) {
      target.recyclerView = null;
      target.loading = null;
      target.emptyResults = null;
      target.noResultsImage = null;
      target.noResultsTitle = null;
      target.noResultsSubTitle = null;
      emptyResultsButtonView.setOnClickListener(null);
      target.noResultsButton = null;
      target.title = null;
      target.title_line = null;
      target.map = null;
      target.mapContainer = null;
      zoomInView.setOnClickListener(null);
      target.zoomIn = null;
      zoomOutView.setOnClickListener(null);
      target.zoomOut = null;
    }
  }
}
