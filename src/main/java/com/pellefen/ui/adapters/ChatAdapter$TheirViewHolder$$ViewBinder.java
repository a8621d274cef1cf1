/*
 * Extends the MyViewHolder binder for TheirViewHolder. super.bind binds date, text and time
 * through the overridden createUnbinder, then this class adds the picture image view. Unbinding
 * clears the parent's bindings first and then nulls picture.
 */
package com.pellefen.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pellefen.R;

public class ChatAdapter$TheirViewHolder$$ViewBinder<T extends ChatAdapter.TheirViewHolder> extends ChatAdapter$MyViewHolder$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The cast holds because super.bind gets its unbinder from createUnbinder, which this class
    // overrides to return its own InnerUnbinder.
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
    target.picture = finder.castView(finder.findRequiredView(source, R.id.chat_image, "field 'picture'"), R.id.chat_image, "field 'picture'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ChatAdapter.TheirViewHolder> extends ChatAdapter$MyViewHolder$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      super.unbind(target);

      target.picture = null;
    }
  }
}
