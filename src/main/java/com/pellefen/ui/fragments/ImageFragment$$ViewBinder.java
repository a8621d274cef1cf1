/*
 * Finds the image, layout and progress bar views that ImageFragment's @BindView fields expect,
 * assigns them, and returns an unbinder that clears the same three fields. Each lookup uses
 * findRequiredView and castView with the field's name, so a missing id or a mismatched type fails
 * naming that field. Calling unbind() twice on the returned unbinder throws.
 */
package com.pellefen.ui.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class ImageFragment$$ViewBinder<T extends ImageFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.image = finder.castView(finder.findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'");
    target.layout = finder.castView(finder.findRequiredView(source, R.id.gallery_image, "field 'layout'"), R.id.gallery_image, "field 'layout'");
    target.progressBar = finder.castView(finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'"), R.id.progress_bar, "field 'progressBar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /** Simple unbinder that goes through all steps required to unbind. */
  protected static class InnerUnbinder<T extends ImageFragment> implements Unbinder {
    /**
     * Dropped after the first unbind(), which is how a repeated call is detected.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the three fields that bind() set.
     */
    protected void unbind(T target) {
      target.image = null;
      target.layout = null;
      target.progressBar = null;
    }
  }
}
