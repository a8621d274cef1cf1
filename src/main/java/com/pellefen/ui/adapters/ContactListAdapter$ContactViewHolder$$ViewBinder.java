/*
 * Attaches the seventeen views of one contact row to the fields of a
 * ContactListAdapter.ContactViewHolder, and returns an Unbinder that sets those fields back to
 * null. bind looks up each view by resource id under source through the Finder, then casts it to
 * the field's declared type. The quoted field names label the error the Finder raises if a lookup
 * or cast fails. The returned unbinder holds the target until its first unbind call. A second call
 * throws rather than clearing the fields again.
 */
package com.pellefen.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CustomFontButton;

public class ContactListAdapter$ContactViewHolder$$ViewBinder<T extends ContactListAdapter.ContactViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made before any lookup but is returned only after all seventeen lookups
    // succeed, so a failed lookup leaves the caller with no unbinder.
    ContactListAdapter$ContactViewHolder$$ViewBinder.InnerUnbinder<T> inner = createUnbinder(target);
    View view;
    // source is the row's root view, passed in by ButterKnife.bind(this, view) in
    // ContactViewHolder. Each find/cast pair must agree with the field's type: for example,
    // contact_picture must be an ImageView and button_connect a CustomFontButton, or the cast
    // fails.
    view = finder.findRequiredView(source, R.id.contact_picture, "field 'picture'");
    target.picture = finder.castView(view, R.id.contact_picture, "field 'picture'");
    view = finder.findRequiredView(source, R.id.contact_picture_badge, "field 'pictureBadge'");
    target.pictureBadge = finder.castView(view, R.id.contact_picture_badge, "field 'pictureBadge'");
    view = finder.findRequiredView(source, R.id.contact_name, "field 'name'");
    target.name = finder.castView(view, R.id.contact_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.contact_description, "field 'description'");
    target.description = finder.castView(view, R.id.contact_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.location_icon, "field 'location_icon'");
    target.location_icon = finder.castView(view, R.id.location_icon, "field 'location_icon'");
    view = finder.findRequiredView(source, R.id.contact_location, "field 'location'");
    target.location = finder.castView(view, R.id.contact_location, "field 'location'");
    view = finder.findRequiredView(source, R.id.contact_timestamp, "field 'timestamp'");
    target.timestamp = finder.castView(view, R.id.contact_timestamp, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.contact_labels, "field 'labels'");
    target.labels = finder.castView(view, R.id.contact_labels, "field 'labels'");
    view = finder.findRequiredView(source, R.id.button_send_urgent_message, "field 'urgentMessageButton'");
    target.urgentMessageButton = finder.castView(view, R.id.button_send_urgent_message, "field 'urgentMessageButton'");
    view = finder.findRequiredView(source, R.id.button_phone, "field 'phoneButton'");
    target.phoneButton = finder.castView(view, R.id.button_phone, "field 'phoneButton'");
    view = finder.findRequiredView(source, R.id.button_email, "field 'emailButton'");
    target.emailButton = finder.castView(view, R.id.button_email, "field 'emailButton'");
    view = finder.findRequiredView(source, R.id.button_chat, "field 'chatButton'");
    target.chatButton = finder.castView(view, R.id.button_chat, "field 'chatButton'");
    view = finder.findRequiredView(source, R.id.contact_details_view, "field 'contactDetails'");
    target.contactDetails = finder.castView(view, R.id.contact_details_view, "field 'contactDetails'");
    view = finder.findRequiredView(source, R.id.button_connect, "field 'connectButton'");
    target.connectButton = finder.castView(view, R.id.button_connect, "field 'connectButton'");
    view = finder.findRequiredView(source, R.id.button_instant_connect, "field 'instantConnectButton'");
    target.instantConnectButton = finder.castView(view, R.id.button_instant_connect, "field 'instantConnectButton'");
    view = finder.findRequiredView(source, R.id.contact_bar, "field 'contactBar'");
    target.contactBar = finder.castView(view, R.id.contact_bar, "field 'contactBar'");
    view = finder.findRequiredView(source, R.id.connect_bar, "field 'connectBar'");
    target.connectBar = finder.castView(view, R.id.connect_bar, "field 'connectBar'");
    return inner;
  }

  /**
   * This is protected and not final, so a subclass can return its own InnerUnbinder, for example
   * one whose unbind(T) clears more fields.
   */
  protected ContactListAdapter$ContactViewHolder$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new ContactListAdapter$ContactViewHolder$$ViewBinder.InnerUnbinder<T>(target);
  }

  /**
   * A null target marks the bindings as already cleared, and the one-shot check in unbind() relies
   * on this.
   */
  protected static class InnerUnbinder<T extends ContactListAdapter.ContactViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first call nulls target after clearing the fields, so any later call fails here
      // instead of reaching unbind(T) with null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * This must null the same fields that bind assigns. A field set in bind but left out here
     * keeps its view referenced after unbinding.
     */
    protected void unbind(T target) {
      target.picture = null;
      target.pictureBadge = null;
      target.name = null;
      target.description = null;
      target.location_icon = null;
      target.location = null;
      target.timestamp = null;
      target.labels = null;
      target.urgentMessageButton = null;
      target.phoneButton = null;
      target.emailButton = null;
      target.chatButton = null;
      target.contactDetails = null;
      target.connectButton = null;
      target.instantConnectButton = null;
      target.contactBar = null;
      target.connectBar = null;
    }
  }
}
