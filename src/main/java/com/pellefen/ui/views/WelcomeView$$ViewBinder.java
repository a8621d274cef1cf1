/*
 * Finds the image, title and subtitle views by id inside a WelcomeView and stores them in its
 * fields. It returns an unbinder that later sets those fields back to null. bind must run after
 * the layout is inflated into the source.
 */
package com.pellefen.ui.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

// Generated code from Butter Knife. Do not modify!
public class WelcomeView$$ViewBinder<T extends WelcomeView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A missing id makes Butter Knife fail here, and the quoted field name labels that failure.
    view = finder.findRequiredView(source, R.id.image, "field 'picture'");
    target.picture = finder.castView(view, R.id.image, "field 'picture'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleview'");
    target.titleview = finder.castView(view, R.id.title, "field 'titleview'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitleview'");
    target.subtitleview = finder.castView(view, R.id.subtitle, "field 'subtitleview'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends WelcomeView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding works once; a second call throws because target is already null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.picture = null;
      target.titleview = null;
      target.subtitleview = null;
    }
  }
}
