/*
 * Connects a RecommendationView to the views of its inflated layout. bind looks up each required
 * child by id and casts it into the matching field of the target. For the picture, name and
 * position views it also installs a debouncing click listener that calls recomendClick. Each view
 * given a listener is kept in the unbinder, so InnerUnbinder.unbind can later detach those
 * listeners and null every bound field. createUnbinder is the hook a subclass binder can override
 * to supply its own unbinder type.
 */
package com.pellefen.ui.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class RecommendationView$$ViewBinder<T extends RecommendationView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is absent, so the layout must contain all four ids. The
    // description string only feeds that error message.
    view = finder.findRequiredView(source, R.id.recommender_picture, "field 'picture' and method 'recomendClick'");
    target.picture = finder.castView(view, R.id.recommender_picture, "field 'picture'");
    // Kept so unbind can clear this listener later; the name and position views below follow the
    // same pattern.
    unbinder.view2131165534 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recomendClick();
      }
    });
    view = finder.findRequiredView(source, R.id.recommender_name, "field 'name' and method 'recomendClick'");
    target.name = finder.castView(view, R.id.recommender_name, "field 'name'");
    unbinder.view2131165533 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recomendClick();
      }
    });
    view = finder.findRequiredView(source, R.id.recommender_position, "field 'position' and method 'recomendClick'");
    target.position = finder.castView(view, R.id.recommender_position, "field 'position'");
    unbinder.view2131165535 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recomendClick();
      }
    });
    // The recommendation text view gets no listener, so it is not stored in the unbinder and
    // unbind only nulls its field.
    view = finder.findRequiredView(source, R.id.recommendation, "field 'recommendation'");
    target.recommendation = finder.castView(view, R.id.recommendation, "field 'recommendation'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends RecommendationView> implements Unbinder {
    private T target;

    View view2131165534;

    View view2131165533;

    View view2131165535;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null at the end of the first unbind, so a second call throws instead of
      // touching released views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      view2131165534.setOnClickListener(null);
      target.picture = null;

      view2131165533.setOnClickListener(null);
      target.name = null;

      view2131165535.setOnClickListener(null);
      target.position = null;

      target.recommendation = null;
    }
  }
}
