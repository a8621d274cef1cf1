/*
 * Fills the six view fields of a ConversationsAdapter.ViewHolder from a conversation row's layout
 * and returns an Unbinder that clears them again. bind looks up each view by resource ID through
 * the Finder as a required view, then casts it to the field's type; the quoted field name is
 * passed along for the Finder's error message. The InnerUnbinder holds the holder until unbind
 * nulls every field and drops its own reference.
 */
package com.pellefen.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.CustomFontTextView;

public class ConversationsAdapter$ViewHolder$$ViewBinder<T extends ConversationsAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    Object view;
    // The unbinder is created before any lookup, so a subclass overriding createUnbinder can
    // supply its own subclass of InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    view = finder.findRequiredView(source, R.id.contact_picture, "field 'picture'");
    target.picture = finder.<ImageView>castView((View) view, R.id.contact_picture, "field 'picture'");
    view = finder.findRequiredView(source, R.id.contact_picture_placeholder, "field 'picture_placeholder'");
    target.picture_placeholder = finder.<ImageView>castView((View) view, R.id.contact_picture_placeholder, "field 'picture_placeholder'");
    view = finder.findRequiredView(source, R.id.conversation_name, "field 'title'");
    target.title = finder.<TextView>castView((View) view, R.id.conversation_name, "field 'title'");
    view = finder.findRequiredView(source, R.id.conversation_message, "field 'latestMessage'");
    target.latestMessage = finder.<TextView>castView((View) view, R.id.conversation_message, "field 'latestMessage'");
    view = finder.findRequiredView(source, R.id.conversation_timestamp, "field 'timestamp'");
    target.timestamp = finder.<TextView>castView((View) view, R.id.conversation_timestamp, "field 'timestamp'");
    view = finder.findRequiredView(source, R.id.badge_number, "field 'badge'");
    target.badge = finder.<CustomFontTextView>castView((View) view, R.id.badge_number, "field 'badge'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ConversationsAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Calling unbind a second time throws, because the first call already set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Kept separate from the final unbind() so a subclass can clear more fields; unbind() calls it
     * exactly once with the held target.
     */
    protected void unbind(T target) {
      target.picture = null;
      target.picture_placeholder = null;
      target.title = null;
      target.latestMessage = null;
      target.timestamp = null;
      target.badge = null;
    }
  }
}
