/*
 * Binds a TypingViewHolder's single picture image view with Butter Knife and returns an unbinder
 * that nulls it again. No listeners are attached, so unbinding only clears the field.
 */
package com.pellefen.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class ChatAdapter$TypingViewHolder$$ViewBinder<T extends ChatAdapter.TypingViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // A layout without a chat_image view makes this required lookup fail rather than leave picture
    // null.
    target.picture = finder.castView(finder.findRequiredView(source, R.id.chat_image, "field 'picture'"), R.id.chat_image, "field 'picture'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ChatAdapter.TypingViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first clear, so unbinding twice throws instead of silently
      // doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.picture = null;
    }
  }
}
