/*
 * ButterKnife binder for PortfolioItem that finds six required child views by id and assigns them
 * to the target's fields after a checked cast. No listeners are attached, so the unbinder holds
 * only the target and clears those six fields once. A second call throws.
 */
package com.pellefen.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class PortfolioItem$$ViewBinder<T extends PortfolioItem> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Made through an overridable factory so that subclasses can supply their own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If a view is missing or has the wrong type, ButterKnife throws an error that uses the quoted
    // field description.
    view = finder.findRequiredView(source, R.id.iwt_image, "field 'image'");
    target.image = finder.castView(view, R.id.iwt_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.iwt_title, "field 'title'");
    target.title = finder.castView(view, R.id.iwt_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.video_icon, "field 'videoIcon'");
    target.videoIcon = finder.castView(view, R.id.video_icon, "field 'videoIcon'");
    view = finder.findRequiredView(source, R.id.center_icon, "field 'centerIcon'");
    target.centerIcon = finder.castView(view, R.id.center_icon, "field 'centerIcon'");
    view = finder.findRequiredView(source, R.id.center_title, "field 'centerTitle'");
    target.centerTitle = finder.castView(view, R.id.center_title, "field 'centerTitle'");
    view = finder.findRequiredView(source, R.id.center_group, "field 'centerGroup'");
    target.centerGroup = finder.castView(view, R.id.center_group, "field 'centerGroup'");
    // The unbinder is returned before any field is cleared, so the bindings last until the caller
    // unbinds.
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PortfolioItem> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a repeated call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls only the fields; there are no listeners to detach.
     */
    protected void unbind(T target) {
      target.image = null;
      target.title = null;
      target.videoIcon = null;
      target.centerIcon = null;
      target.centerTitle = null;
      target.centerGroup = null;
    }
  }
}
