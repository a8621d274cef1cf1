/*
 * Binds the progress_overlay view in a loading row to the loading field of a
 * ConversationsAdapter.ProgressViewHolder, and returns an Unbinder that later sets that field back
 * to null. bind looks the view up through the Finder as a required view, then casts it to
 * RelativeLayout.
 */
package com.pellefen.ui.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class ConversationsAdapter$ProgressViewHolder$$ViewBinder<T extends ConversationsAdapter.ProgressViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    Object view;
    InnerUnbinder<T> unbinder = createUnbinder(target);
    view = finder.findRequiredView(source, R.id.progress_overlay, "field 'loading'");
    target.loading = finder.<RelativeLayout>castView((View) view, R.id.progress_overlay, "field 'loading'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ConversationsAdapter.ProgressViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first unbind sets target to null, so a second call throws and each binding can be
      // cleared only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.loading = null;
    }
  }
}
