/*
 * Binds the five views of an OrgAboutFragment and routes clicks on the expand_collapse view to
 * toggleBiography. The clicked view is also kept on the InnerUnbinder as bioViewMoreView, so that
 * unbind can detach the listener before nulling the fields. unbind may run only once; a second
 * call throws because target has already been cleared.
 */
package com.pellefen.ui.fragments;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.ui.views.ExpandableTextView;

public class OrgAboutFragment$$ViewBinder<T extends com.pellefen.ui.fragments.OrgAboutFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.expand_collapse, "field 'bioViewMore' and method 'toggleBiography'");
    target.bioViewMore = (CustomFontTextView) finder.castView(view, R.id.expand_collapse, "field 'bioViewMore'");
    // Stored on the unbinder because unbind needs the view itself to remove the click listener.
    unbinder.bioViewMoreView = view;
    // Clicks reach toggleBiography through ButterKnife's DebouncingOnClickListener, which ignores
    // rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is a final parameter, so the listener keeps the fragment it was bound to.
        target.toggleBiography();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.org_bio_text, "field 'bioText'");
    target.bioText = (ExpandableTextView) finder.castView(view, R.id.org_bio_text, "field 'bioText'");
    view = (View) finder.findRequiredView(source, R.id.bio_expandable, "field 'bioExpandable'");
    target.bioExpandable = (LinearLayout) finder.castView(view, R.id.bio_expandable, "field 'bioExpandable'");
    view = (View) finder.findRequiredView(source, R.id.org_about_biography, "field 'biographyView'");
    target.biographyView = (CardView) finder.castView(view, R.id.org_about_biography, "field 'biographyView'");
    view = (View) finder.findRequiredView(source, R.id.org_about_scrollview, "field 'layout'");
    target.layout = (NestedScrollView) finder.castView(view, R.id.org_about_scrollview, "field 'layout'");
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can return its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.pellefen.ui.fragments.OrgAboutFragment> implements Unbinder {
    private T target;

    View bioViewMoreView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // The listener is removed first, and only then are the target's fields nulled.
      bioViewMoreView.setOnClickListener(null);
      target.bioViewMore = null;
      target.bioText = null;
      target.bioExpandable = null;
      target.biographyView = null;
      target.layout = null;
    }
  }
}
