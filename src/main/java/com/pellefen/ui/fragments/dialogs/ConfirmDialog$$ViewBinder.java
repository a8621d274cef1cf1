/*
 * Connects a ConfirmDialog to its inflated layout. bind looks up each view by id, casts it to the
 * type of the matching dialog field, and hooks the close, ok and cancel views to the dialog's
 * cancel and confirm methods. The views that get click listeners are also kept in the
 * InnerUnbinder that bind returns. Its unbind detaches those listeners and nulls every field bind
 * set, and it may be called once only.
 */
package com.pellefen.ui.fragments.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class ConfirmDialog$$ViewBinder<T extends ConfirmDialog> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from
    // source, so every id looked up here must exist in the layout.
    view = finder.findRequiredView(source, R.id.dialog_title, "field 'title'");
    target.title = finder.castView(view, R.id.dialog_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'cancel'");
    target.closeButton = finder.castView(view, R.id.close_button, "field 'closeButton'");
    unbinder.closeButtonView = view;
    // Close and cancel both route to cancel(); the debouncing listener drops a click that arrives
    // while an earlier one is still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.ok_button, "field 'okButton' and method 'confirm'");
    target.okButton = finder.castView(view, R.id.ok_button, "field 'okButton'");
    unbinder.okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.confirm();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton' and method 'cancel'");
    target.cancelButton = finder.castView(view, R.id.cancel_button, "field 'cancelButton'");
    unbinder.cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_message_layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.dialog_message_layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ConfirmDialog> implements Unbinder {
    private T target;

    View closeButtonView;

    View okButtonView;

    View cancelButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second call finds target already null and throws, so the owner must call unbind exactly
      // once per bind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.title = null;
      // Listeners are cleared through the view references saved at bind time, so the views stop
      // calling into the dialog.
      closeButtonView.setOnClickListener(null);
      target.closeButton = null;
      okButtonView.setOnClickListener(null);
      target.okButton = null;
      cancelButtonView.setOnClickListener(null);
      target.cancelButton = null;
      target.layout = null;
      target.description = null;
    }
  }
}
