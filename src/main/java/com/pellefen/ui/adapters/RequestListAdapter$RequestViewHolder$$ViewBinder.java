/*
 * Looks up every view that a request card holder needs, casts each one to the field's type, and
 * stores it on the holder. Accept and reject get debounced click listeners that call the holder's
 * methods. The returned unbinder keeps those two views so that unbind can remove their listeners.
 * It then nulls every bound field, and it works only once.
 */
package com.pellefen.ui.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.CustomFontTextView;

public class RequestListAdapter$RequestViewHolder$$ViewBinder<T extends RequestListAdapter.RequestViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup requires the id in the inflated layout, and each cast requires a matching view
    // type. A missing or mismatched view fails the whole bind.
    view = finder.findRequiredView(source, R.id.contact_picture, "field 'picture'");
    target.picture = finder.castView(view, R.id.contact_picture, "field 'picture'");
    view = finder.findRequiredView(source, R.id.contact_name, "field 'name'");
    target.name = finder.castView(view, R.id.contact_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.contact_position, "field 'position'");
    target.position = finder.castView(view, R.id.contact_position, "field 'position'");
    view = finder.findRequiredView(source, R.id.contact_subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.contact_subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.contact_timestamp, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.contact_timestamp, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.card_buttons, "field 'buttons'");
    target.buttons = finder.castView(view, R.id.card_buttons, "field 'buttons'");
    view = finder.findRequiredView(source, R.id.contact_view, "field 'card'");
    target.card = finder.castView(view, R.id.contact_view, "field 'card'");
    view = finder.findRequiredView(source, R.id.accept_request, "field 'accept' and method 'accept'");
    target.accept = finder.castView(view, R.id.accept_request, "field 'accept'");
    // Kept so that unbind can remove the accept listener.
    unbinder.acceptView = view;
    // Debounced clicks go to the holder's accept, which hides the buttons and reports the request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.accept();
      }
    });
    view = finder.findRequiredView(source, R.id.reject_request, "field 'reject' and method 'reject'");
    target.reject = finder.castView(view, R.id.reject_request, "field 'reject'");
    // Kept so that unbind can remove the reject listener.
    unbinder.rejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reject();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_overlay, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress_overlay, "field 'progress'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends RequestListAdapter.RequestViewHolder> implements Unbinder {
    private T target;

    View acceptView;

    View rejectView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Guards against a second unbind, because target is set to null after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Removes both click listeners and nulls every bound field, so the holder no longer refers to
     * any view.
     */
    protected void unbind(T target) {
      target.picture = null;
      target.name = null;
      target.position = null;
      target.subtitle = null;
      target.timestamp = null;
      target.buttons = null;
      target.card = null;
      acceptView.setOnClickListener(null);
      target.accept = null;
      rejectView.setOnClickListener(null);
      target.reject = null;
      target.progress = null;
    }
  }
}
