/*
 * Binds a ChatFragment's view fields and listeners to a layout source. bind looks up five required
 * views by id and casts each into its matching field on the target. It also routes clicks on the
 * send button to sendMessage and text changes in the input to textChange. The returned
 * InnerUnbinder keeps the send button view and the exact watcher it added, so unbind can detach
 * both and clear every bound field; a second unbind throws.
 */
package com.pellefen.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.CustomFontEditText;

public class ChatFragment$$ViewBinder<T extends com.pellefen.ui.fragments.ChatFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description names both the field and the method, so an error for a missing view points
    // at everything that depends on this id.
    view = finder.findRequiredView(source, R.id.chat_send_button, "field 'send_button' and method 'sendMessage'");
    target.send_button = finder.castView(view, R.id.chat_send_button, "field 'send_button'");
    unbinder.view2131165283 = view;
    // The debouncing listener collapses rapid repeated taps before they reach sendMessage.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.chat_text_input, "field 'messageBox' and method 'textChange'");
    target.messageBox = finder.castView(view, R.id.chat_text_input, "field 'messageBox'");
    // The watcher is stored on the unbinder as it is created because removeTextChangedListener
    // needs this same instance later.
    unbinder.view2131165285 = view;
    ((TextView) view).addTextChangedListener(unbinder.view2131165285Watcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only this callback forwards to the fragment; the before and after callbacks are
        // deliberately empty.
        target.textChange(s, start, before, count);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.chat_list, "field 'msgList'");
    target.msgList = finder.castView(view, R.id.chat_list, "field 'msgList'");
    view = finder.findRequiredView(source, R.id.progress_overlay, "field 'loading'");
    target.loading = finder.castView(view, R.id.progress_overlay, "field 'loading'");
    view = finder.findRequiredView(source, R.id.input_bar, "field 'ibar'");
    target.ibar = finder.castView(view, R.id.input_bar, "field 'ibar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target plus the two views whose listeners must be detached, and undoes the bindings
   * made by bind.
   */
  protected static class InnerUnbinder<T extends com.pellefen.ui.fragments.ChatFragment> implements Unbinder {
    private T target;

    View view2131165283;

    View view2131165285;

    TextWatcher view2131165285Watcher;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled after the first call, so a repeated unbind fails here instead of touching
      // cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // The stored send button view is used here, not the target's field, which is nulled right
      // after.
      view2131165283.setOnClickListener(null);
      target.send_button = null;
      ((TextView) view2131165285).removeTextChangedListener(view2131165285Watcher);
      target.messageBox = null;
      target.msgList = null;
      target.loading = null;
      target.ibar = null;
    }
  }
}
