/*
 * Binds the eight text fields of a brief row holder to their views by id and returns an unbinder
 * that clears them again. bind() fills each field through a lookup followed by a cast. The
 * InnerUnbinder keeps the holder only until unbind() runs, so each returned unbinder can be used
 * once.
 */
package com.pellefen.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.CustomFontTextView;

public class BriefsAdapter$ViewHolder$$ViewBinder<T extends BriefsAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, but it only matters once every field below has
    // been assigned without a failed lookup.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each pair first requires the view to exist in the row and then casts it to
    // CustomFontTextView; the string names the field being bound.
    view = finder.findRequiredView(source, R.id.details_brief_title, "field 'brief_title'");
    target.brief_title = (CustomFontTextView) finder.castView(view, R.id.details_brief_title, "field 'brief_title'");
    view = finder.findRequiredView(source, R.id.details_brief_owner, "field 'brief_owner'");
    target.brief_owner = (CustomFontTextView) finder.castView(view, R.id.details_brief_owner, "field 'brief_owner'");
    view = finder.findRequiredView(source, R.id.details_brief_sent_time, "field 'brief_sent_time'");
    target.brief_sent_time = (CustomFontTextView) finder.castView(view, R.id.details_brief_sent_time, "field 'brief_sent_time'");
    view = finder.findRequiredView(source, R.id.details_brief_sent_interested, "field 'brief_sent_interested'");
    target.brief_sent_interested = (CustomFontTextView) finder.castView(view, R.id.details_brief_sent_interested, "field 'brief_sent_interested'");
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = (CustomFontTextView) finder.castView(view, R.id.location, "field 'location'");
    view = finder.findRequiredView(source, R.id.when, "field 'when'");
    target.when = (CustomFontTextView) finder.castView(view, R.id.when, "field 'when'");
    view = finder.findRequiredView(source, R.id.budget, "field 'budget'");
    target.budget = (CustomFontTextView) finder.castView(view, R.id.budget, "field 'budget'");
    view = finder.findRequiredView(source, R.id.status, "field 'status'");
    target.status = (CustomFontTextView) finder.castView(view, R.id.status, "field 'status'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BriefsAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Fails on a second call, since target is dropped to null after the first clears the fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the same eight fields that bind() set.
     */
    protected void unbind(T target) {
      target.brief_title = null;
      target.brief_owner = null;
      target.brief_sent_time = null;
      target.brief_sent_interested = null;
      target.location = null;
      target.when = null;
      target.budget = null;
      target.status = null;
    }
  }
}
