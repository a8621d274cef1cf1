/*
 * Binds a MyViewHolder's date, text and time views with Butter Knife and sends a long press on the
 * text view to showClipboard. It returns an unbinder that later removes that listener and nulls
 * all three fields. createUnbinder and the nested InnerUnbinder are protected and overridable,
 * which lets the TheirViewHolder binder extend both and reuse this binding.
 */
package com.pellefen.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.CustomFontTextView;

public class ChatAdapter$MyViewHolder$$ViewBinder<T extends ChatAdapter.MyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    target.date = finder.castView(finder.findRequiredView(source, R.id.chat_date, "field 'date'"), R.id.chat_date, "field 'date'");
    // The description names both the field and the method, so a layout missing chat_text reports
    // everything that depends on it.
    view = finder.findRequiredView(source, R.id.chat_text, "field 'text' and method 'showClipboard'");
    target.text = finder.castView(view, R.id.chat_text, "field 'text'");
    unbinder.view2131165284 = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // The listener returns whatever showClipboard returns: true consumes the press, false
        // leaves it to the view.
        return target.showClipboard(v);
      }
    });
    target.time = finder.castView(finder.findRequiredView(source, R.id.chat_time, "field 'time'"), R.id.chat_time, "field 'time'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ChatAdapter.MyViewHolder> implements Unbinder {
    private T target;

    /**
     * Holds the text view so unbind can remove its long-click listener.
     */
    View view2131165284;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled just below after the first clear, so calling unbind again fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.date = null;
      view2131165284.setOnLongClickListener(null);
      target.text = null;
      target.time = null;
    }
  }
}
