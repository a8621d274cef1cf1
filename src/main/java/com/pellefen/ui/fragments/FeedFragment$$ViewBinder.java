/*
 * Wires FeedFragment's layout views into its fields and click methods, and undoes that wiring
 * later. bind looks up each id in source, casts the view to the field's type, assigns it on
 * target, and attaches debounced click listeners to the two locate buttons. It returns an
 * InnerUnbinder that remembers those two views, so unbind can detach their listeners and null
 * every field.
 */
package com.pellefen.ui.fragments;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.CustomFontTextView;
import com.google.android.gms.maps.MapView;

public class FeedFragment$$ViewBinder<T extends FeedFragment> implements ViewBinder<T> {
    @Override 
    public Unbinder bind(Finder finder, final T target, Object source) {
      // The unbinder is created first so the clickable views can be recorded on it as they are
      // found.
      InnerUnbinder<T> unbinder = createUnbinder(target);
      View view;
      // findRequiredView throws if the id is absent from source, and castView throws if the view
      // is not of the field's type; the quoted text names the field in those errors.
      view = (View) finder.findRequiredView(source, R.id.progress_overlay, "field 'loading'");
      target.loading = (RelativeLayout) finder.castView(view, R.id.progress_overlay, "field 'loading'");
      view = (View) finder.findRequiredView(source, R.id.map_card, "field 'mapCard'");
      target.mapCard = (CardView) finder.castView(view, R.id.map_card, "field 'mapCard'");
      view = (View) finder.findRequiredView(source, R.id.location_name, "field 'location'");
      target.location = (CustomFontTextView) finder.castView(view, R.id.location_name, "field 'location'");
      view = (View) finder.findRequiredView(source, R.id.map, "field 'map'");
      target.map = (MapView) finder.castView(view, R.id.map, "field 'map'");
      view = (View) finder.findRequiredView(source, R.id.locate_me_button, "field 'locate_me' and method 'pushLocation'");
      target.locate_me = (ImageView) finder.castView(view, R.id.locate_me_button, "field 'locate_me'");
      // Kept so unbind can remove the click listener from this exact view after the field on
      // target has been cleared.
      unbinder.locateMeView = view;
      // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls
      // pushLocation once rather than twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override 
        public void doClick(View v) {
          target.pushLocation();
        }
      });
      view = (View) finder.findRequiredView(source, R.id.locate_settings, "field 'locate_settings' and method 'openLocationSettings'");
      target.locate_settings = (ImageView) finder.castView(view, R.id.locate_settings, "field 'locate_settings'");
      unbinder.locateSettingsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override 
        public void doClick(View v) {
          target.openLocationSettings();
        }
      });
      view = (View) finder.findRequiredView(source, R.id.locate_progress_bar, "field 'locate_progress'");
      target.locate_progress = (ProgressBar) finder.castView(view, R.id.locate_progress_bar, "field 'locate_progress'");
      view = (View) finder.findRequiredView(source, R.id.feed_cards, "field 'cards'");
      target.cards = (ScrollView) finder.castView(view, R.id.feed_cards, "field 'cards'");
      view = (View) finder.findRequiredView(source, R.id.card_container, "field 'cardContainer'");
      target.cardContainer = (LinearLayout) finder.castView(view, R.id.card_container, "field 'cardContainer'");
      return unbinder;
    }

    /**
     * Protected factory, so a subclass binder can return its own unbinder type.
     */
    protected FeedFragment$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
      return new FeedFragment$$ViewBinder.InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends FeedFragment> implements Unbinder {
      private T target;

      View locateMeView;

      View locateSettingsView;

      protected InnerUnbinder(T target) {
        this.target = target;
      }

      /**
       * Final so the null check below always runs first.
       */
      @Override
      public final void unbind() {
        // A second call throws instead of touching fields that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        unbind(target);
        // Cleared last, so this unbinder stops holding the fragment and any further unbind call is
        // rejected.
        target = null;
      }

      protected void unbind(T target) {
        target.loading = null;
        target.mapCard = null;
        target.location = null;
        target.map = null;
        // The anonymous listeners capture target, so detaching them stops the views from keeping
        // the fragment reachable.
        locateMeView.setOnClickListener(null);
        target.locate_me = null;
        locateSettingsView.setOnClickListener(null);
        target.locate_settings = null;
        target.locate_progress = null;
        target.cards = null;
        target.cardContainer = null;
      }
    }
}
