/*
 * Binds the views of an inflated RemoveContactDialog layout to the dialog's fields and wires its
 * close, OK and cancel buttons to the dialog's cancel and delete methods. bind looks up each
 * required view by id through the Finder and casts it into the matching target field. For the
 * three clickable views it also keeps the raw View in the InnerUnbinder so their listeners can be
 * removed later. The returned unbinder works once and then throws on a second unbind.
 */
package com.pellefen.ui.fragments.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.CustomFontButton;
import com.pellefen.ui.views.CustomFontTextView;

public class RemoveContactDialog$$ViewBinder<T extends RemoveContactDialog> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each clickable view can be stored in it as
    // soon as it is bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.title = finder.castView(finder.findRequiredView(source, R.id.dialog_title, "field 'title'"), R.id.dialog_title, "field 'title'");
    View view;
    view = finder.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'cancel'");
    target.closeButton = finder.castView(view, R.id.close_button, "field 'closeButton'");
    // The view is kept so that unbind can remove its click listener; the field alone is not enough
    // once it has been nulled.
    unbinder.closeButtonView = view;
    // DebouncingOnClickListener is the binding library's listener that drops repeated clicks
    // arriving together, so a double tap does not call cancel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.ok_button, "field 'okButton' and method 'delete'");
    target.okButton = finder.castView(view, R.id.ok_button, "field 'okButton'");
    unbinder.okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    // The cancel button and the close button both route to the same cancel method.
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton' and method 'cancel'");
    target.cancelButton = finder.castView(view, R.id.cancel_button, "field 'cancelButton'");
    unbinder.cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    target.layout = finder.castView(finder.findRequiredView(source, R.id.dialog_message_layout, "field 'layout'"), R.id.dialog_message_layout, "field 'layout'");
    target.removeContactDesc = finder.castView(finder.findRequiredView(source, R.id.remove_contact_description, "field 'removeContactDesc'"), R.id.remove_contact_description, "field 'removeContactDesc'");
    return unbinder;
  }

  /**
   * The hook is protected so that a subclass binder can return its own InnerUnbinder subclass that
   * clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends RemoveContactDialog> implements Unbinder {
    private T target;

    View closeButtonView;
    View okButtonView;
    View cancelButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The method is final and clears target after use, so a second call fails with
     * IllegalStateException instead of touching a dead target.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are removed from the stored views before the fields are nulled, so the views no
     * longer call back into the dialog.
     */
    protected void unbind(T target) {
      target.title = null;
      closeButtonView.setOnClickListener(null);
      target.closeButton = null;
      okButtonView.setOnClickListener(null);
      target.okButton = null;
      cancelButtonView.setOnClickListener(null);
      target.cancelButton = null;
      target.layout = null;
      target.removeContactDesc = null;
    }
  }
}
