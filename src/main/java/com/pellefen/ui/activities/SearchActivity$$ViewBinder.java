/*
 * Connects SearchActivity's annotated fields and handlers to the views of its layout, and
 * disconnects them again. bind looks up each required view by id in the source and casts it into
 * the matching target field. It attaches a TextWatcher that calls locationChanged on every
 * location edit, plus click listeners that call clearName and clearLoc. The returned InnerUnbinder
 * keeps the views that received listeners, so unbind can detach those listeners and null every
 * field, and it can do this only once.
 */
package com.pellefen.ui.activities;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.CustomFontAutocompleteTextView;
import com.pellefen.ui.views.CustomFontEditText;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from the layout; the description string names
    // the field, and the method where one is bound, for that error.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.search_role, "field 'role'");
    target.role = finder.castView(view, R.id.search_role, "field 'role'");
    view = finder.findRequiredView(source, R.id.search_location, "field 'location' and method 'locationChanged'");
    target.location = finder.castView(view, R.id.search_location, "field 'location'");
    // Kept together with its watcher so unbind can remove exactly this listener.
    unbinder.locationView = view;
    ((TextView) view).addTextChangedListener(unbinder.locationViewWatcher = new TextWatcher() {
      // Only onTextChanged forwards, so locationChanged runs for every edit, including
      // programmatic setText calls in the activity.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.locationChanged();
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.search_name, "field 'name'");
    target.name = finder.castView(view, R.id.search_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.search_form, "field 'searchFormView'");
    target.searchFormView = finder.castView(view, R.id.search_form, "field 'searchFormView'");
    view = finder.findRequiredView(source, R.id.close_name, "field 'cname' and method 'clearName'");
    target.cname = finder.castView(view, R.id.close_name, "field 'cname'");
    unbinder.closeNameView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearName();
      }
    });
    view = finder.findRequiredView(source, R.id.close_location, "field 'cloc' and method 'clearLoc'");
    target.cloc = finder.castView(view, R.id.close_location, "field 'cloc'");
    unbinder.closeLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearLoc();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'pb'");
    target.pb = finder.castView(view, R.id.progress_bar, "field 'pb'");
    return unbinder;
  }

  /**
   * Overridable factory so a binder for a subclass can supply its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  /**
   * Holds the target and the views that carry listeners between bind and unbind.
   */
  protected static class InnerUnbinder<T extends SearchActivity> implements Unbinder {
    private T target;

    View locationView;

    TextWatcher locationViewWatcher;

    View closeNameView;

    View closeLocationView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because target is nulled after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are removed from the stored views before the fields are cleared, so the views stop
     * calling back into the activity.
     */
    protected void unbind(T target) {
      target.toolbar = null;
      target.role = null;
      ((TextView) locationView).removeTextChangedListener(locationViewWatcher);
      target.location = null;
      target.name = null;
      target.searchFormView = null;
      closeNameView.setOnClickListener(null);
      target.cname = null;
      closeLocationView.setOnClickListener(null);
      target.cloc = null;
      target.pb = null;
    }
  }
}
