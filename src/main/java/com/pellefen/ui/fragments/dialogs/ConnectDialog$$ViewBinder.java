/*
 * Connects a ConnectDialog to its inflated layout and its event handlers. bind looks up each
 * required view by id, casts it into the matching dialog field and wires listeners. Close and
 * cancel clicks go to cancel, ok to send, the two radio buttons to networkingClick and
 * jobOpportunityClick, message text changes to textChange, and error-view focus changes to
 * onFocusMsgChange. Every view given a listener, plus the text watcher itself, is saved in the
 * returned InnerUnbinder. Its single allowed unbind call removes those listeners and nulls every
 * field bind set.
 */
package com.pellefen.ui.fragments.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class ConnectDialog$$ViewBinder<T extends ConnectDialog> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup fails with an error naming the quoted field and method if the id is missing, so
    // bind completes only when the layout holds all fifteen ids.
    view = finder.findRequiredView(source, R.id.dialog_title, "field 'title'");
    target.title = finder.castView(view, R.id.dialog_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'cancel'");
    target.closeButton = finder.castView(view, R.id.close_button, "field 'closeButton'");
    unbinder.closeButtonView = view;
    // Debounced click listeners drop a click that arrives while an earlier one is still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.ok_button, "field 'okButton' and method 'send'");
    target.okButton = finder.castView(view, R.id.ok_button, "field 'okButton'");
    unbinder.okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.send();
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
    view = finder.findRequiredView(source, R.id.connect_description, "field 'description'");
    target.description = finder.castView(view, R.id.connect_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.connect_add_message, "field 'add_message'");
    target.add_message = finder.castView(view, R.id.connect_add_message, "field 'add_message'");
    view = finder.findRequiredView(source, R.id.message, "field 'message' and method 'textChange'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
    unbinder.messageView = view;
    ((TextView) view).addTextChangedListener(unbinder.messageViewWatcher = new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.textChange();
      }

      // Left empty because only the during-change callback is bound to the dialog.
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        
      }

      @Override public void afterTextChanged(Editable p0) {
        
      }
    });
    view = finder.findRequiredView(source, R.id.radio_networking, "field 'networking' and method 'networkingClick'");
    target.networking = finder.castView(view, R.id.radio_networking, "field 'networking'");
    unbinder.networkingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.networkingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.radio_job_op, "field 'jobOpportunity' and method 'jobOpportunityClick'");
    target.jobOpportunity = finder.castView(view, R.id.radio_job_op, "field 'jobOpportunity'");
    unbinder.jobOpportunityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.jobOpportunityClick();
      }
    });
    view = finder.findRequiredView(source, R.id.radios, "field 'radios'");
    target.radios = finder.castView(view, R.id.radios, "field 'radios'");
    view = finder.findRequiredView(source, R.id.upgrade_text, "field 'upgradeText'");
    target.upgradeText = finder.castView(view, R.id.upgrade_text, "field 'upgradeText'");
    view = finder.findRequiredView(source, R.id.info, "field 'infoView'");
    target.infoView = finder.castView(view, R.id.info, "field 'infoView'");
    view = finder.findRequiredView(source, R.id.error_message, "field 'errMess' and method 'onFocusMsgChange'");
    target.errMess = finder.castView(view, R.id.error_message, "field 'errMess'");
    unbinder.errorView = view;
    // Both the view and the new focus state are forwarded to match onFocusMsgChange's parameters;
    // a plain listener is used here, not a debounced one.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.onFocusMsgChange(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.scrolling_layout, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.scrolling_layout, "field 'contentLayout'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ConnectDialog> implements Unbinder {
    private T target;

    View closeButtonView;

    View okButtonView;

    View cancelButtonView;

    View messageView;

    TextWatcher messageViewWatcher;

    View networkingView;

    View jobOpportunityView;

    View errorView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Throws on a second call, because target is nulled after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.title = null;
      // Listeners are removed through the saved view references, so the views stop calling into
      // the dialog once it is unbound.
      closeButtonView.setOnClickListener(null);
      target.closeButton = null;
      okButtonView.setOnClickListener(null);
      target.okButton = null;
      cancelButtonView.setOnClickListener(null);
      target.cancelButton = null;
      target.layout = null;
      target.description = null;
      target.add_message = null;
      ((TextView) messageView).removeTextChangedListener(messageViewWatcher);
      target.message = null;
      networkingView.setOnClickListener(null);
      target.networking = null;
      jobOpportunityView.setOnClickListener(null);
      target.jobOpportunity = null;
      target.radios = null;
      target.upgradeText = null;
      target.infoView = null;
      // The focus listener is cleared the same way; views that never got a listener, such as
      // title, layout and radios, are only nulled.
      errorView.setOnFocusChangeListener(null);
      target.errMess = null;
      target.contentLayout = null;
    }
  }
}
