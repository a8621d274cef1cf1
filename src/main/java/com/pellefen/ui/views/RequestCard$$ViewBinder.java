/*
 * Extends the FeedCard binder for RequestCard. bind first lets the parent binder bind the shared
 * fields and return the unbinder. It then binds the buttons row, the card container and the
 * progress overlay, plus the accept and reject images, whose debouncing click listeners call
 * accept and reject. createUnbinder is overridden to return this class's InnerUnbinder. That
 * unbinder holds the two clickable views and clears them after the parent's unbind has run.
 */
package com.pellefen.ui.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.pellefen.R;

public class RequestCard$$ViewBinder<T extends RequestCard> extends FeedCard$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The cast to this binder's InnerUnbinder depends on the overridden createUnbinder below
    // returning that type.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.card_buttons, "field 'buttons'");
    target.buttons = finder.castView(view, R.id.card_buttons, "field 'buttons'");
    view = finder.findRequiredView(source, R.id.contact_view, "field 'card'");
    target.card = finder.castView(view, R.id.contact_view, "field 'card'");
    view = finder.findRequiredView(source, R.id.accept_request, "field 'accept' and method 'accept'");
    target.accept = finder.castView(view, R.id.accept_request, "field 'accept'");
    // Stored so unbind can detach the accept listener; the reject view is stored the same way
    // below.
    unbinder.view2131165197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accept();
      }
    });
    view = finder.findRequiredView(source, R.id.reject_request, "field 'reject' and method 'reject'");
    target.reject = finder.castView(view, R.id.reject_request, "field 'reject'");
    unbinder.view2131165539 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reject();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_overlay, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress_overlay, "field 'progress'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends RequestCard> extends FeedCard$$ViewBinder.InnerUnbinder<T> {
    View view2131165197;

    View view2131165539;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // The parent's fields are cleared first, then this card's own. Each listener is removed
      // before its field is nulled.
      super.unbind(target);
      target.buttons = null;
      target.card = null;
      view2131165197.setOnClickListener(null);
      target.accept = null;
      view2131165539.setOnClickListener(null);
      target.reject = null;
      target.progress = null;
    }
  }
}
