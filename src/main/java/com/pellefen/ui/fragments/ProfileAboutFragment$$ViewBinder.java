/*
 * Binds the views of the profile "about" layout to a ProfileAboutFragment's fields, wires two
 * listeners, and returns an unbinder that undoes both. bind looks up each id in source through the
 * Finder, casts the view to the field's type and stores it on the target. It also records the two
 * views that get listeners so that unbind can detach them later. A click on expand_collapse
 * reaches toggleBiography, and a page selection on the recommendations pager reaches
 * onPageSelected; the other two page callbacks do nothing. InnerUnbinder holds the target until
 * unbind, which can run only once.
 */
package com.pellefen.ui.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class ProfileAboutFragment$$ViewBinder<T extends ProfileAboutFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is made first so that the views given listeners can be recorded in it as
    // binding goes on. Because createUnbinder is protected, a subclass can supply its own
    // InnerUnbinder.
    ProfileAboutFragment$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.expand_collapse, "field 'bioViewMore' and method 'toggleBiography'");
    target.bioViewMore = finder.castView(view, R.id.expand_collapse, "field 'bioViewMore'");
    // Recorded because unbind must clear this view's click listener, and the target field alone
    // would not reach it.
    unbinder.expandCollapseView = view;
    // The debouncing listener lets through one click from a burst of quick clicks, so a fast
    // double tap toggles the biography once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toggleBiography();
      }
    });
    view = finder.findRequiredView(source, R.id.bio_expandable, "field 'bioExpandable'");
    target.bioExpandable = finder.castView(view, R.id.bio_expandable, "field 'bioExpandable'");
    view = finder.findRequiredView(source, R.id.expandable_text, "field 'biography'");
    target.biography = finder.castView(view, R.id.expandable_text, "field 'biography'");
    view = finder.findRequiredView(source, R.id.about_biography, "field 'biographyView'");
    target.biographyView = finder.castView(view, R.id.about_biography, "field 'biographyView'");
    // The description string names both the field and the method, so a failed required lookup
    // reports which binding was missing.
    view = finder.findRequiredView(source, R.id.recommendations_pager, "field 'recommendationsPager' and method 'onPageSelected'");
    target.recommendationsPager = finder.castView(view, R.id.recommendations_pager, "field 'recommendationsPager'");
    // Here and in unbind, the ViewPager cast relies on R.id.recommendations_pager being a
    // ViewPager in the layout.
    unbinder.recommendationsPagerView = view;
    ((ViewPager) view).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int p0) {
      }

      @Override
      public void onPageScrolled(int p0, float p1, int p2) {
      }

      @Override
      public void onPageSelected(int p0) {
        target.onPageSelected(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.page_indicator, "field 'recommendationsPageIndicator'");
    target.recommendationsPageIndicator = finder.castView(view, R.id.page_indicator, "field 'recommendationsPageIndicator'");
    view = finder.findRequiredView(source, R.id.about_scrollview, "field 'layout'");
    target.layout = finder.castView(view, R.id.about_scrollview, "field 'layout'");
    view = finder.findRequiredView(source, R.id.about_recommendations, "field 'recommendationsView'");
    target.recommendationsView = finder.castView(view, R.id.about_recommendations, "field 'recommendationsView'");
    view = finder.findRequiredView(source, R.id.about_experience, "field 'experienceView'");
    target.experienceView = finder.castView(view, R.id.about_experience, "field 'experienceView'");
    view = finder.findRequiredView(source, R.id.about_awards, "field 'awardsView'");
    target.awardsView = finder.castView(view, R.id.about_awards, "field 'awardsView'");
    view = finder.findRequiredView(source, R.id.about_education, "field 'educationView'");
    target.educationView = finder.castView(view, R.id.about_education, "field 'educationView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ProfileAboutFragment> implements Unbinder {
    View expandCollapseView;

    View recommendationsPagerView;

    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws, because target is set to null after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are detached first, then each of the eleven fields set in bind is set back to null
     * on the fragment.
     */
    protected void unbind(T target) {
      expandCollapseView.setOnClickListener(null);
      target.bioViewMore = null;
      target.bioExpandable = null;
      target.biography = null;
      target.biographyView = null;
      ((ViewPager) recommendationsPagerView).setOnPageChangeListener(null);
      target.recommendationsPager = null;
      target.recommendationsPageIndicator = null;
      target.layout = null;
      target.recommendationsView = null;
      target.experienceView = null;
      target.awardsView = null;
      target.educationView = null;
    }
  }
}
