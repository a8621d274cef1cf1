/*
 * Attaches the upgrade button of the adapter's closing row to NoMoreResultsViewHolder.upgrButton,
 * and returns an Unbinder that nulls it again. Like the contact binder, the unbinder clears the
 * field once; a second unbind throws IllegalStateException.
 */
package com.pellefen.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.ButtonWithLoading;

public class ContactListAdapter$NoMoreResultsViewHolder$$ViewBinder<T extends ContactListAdapter.NoMoreResultsViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made first but is returned only after the button is found and cast to
    // ButtonWithLoading.
    ContactListAdapter$NoMoreResultsViewHolder$$ViewBinder.InnerUnbinder<T> inner = createUnbinder(target);
    View view;
    // The adapter sets its shared click listener on this field in onBindViewHolder, so the lookup
    // must have succeeded by then.
    view = finder.findRequiredView(source, R.id.button_upgrade, "field 'upgrButton'");
    target.upgrButton = finder.castView(view, R.id.button_upgrade, "field 'upgrButton'");
    return inner;
  }

  protected ContactListAdapter$NoMoreResultsViewHolder$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new ContactListAdapter$NoMoreResultsViewHolder$$ViewBinder.InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ContactListAdapter.NoMoreResultsViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran, and the field would otherwise be cleared twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.upgrButton = null;
    }
  }
}
