/*
 * Butter Knife binder that fills the view fields of a ProfileFragment from an inflated layout and
 * hands back an Unbinder that later clears them. bind looks up each required view by id in the
 * source, casts it to the field's declared type and stores it on the target. The returned
 * InnerUnbinder keeps a reference to the target until unbind runs, then sets every bound field to
 * null and drops the target. The 17 fields assigned in bind and the 17 cleared in unbind must stay
 * in step.
 */
package com.pellefen.ui.fragments;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CustomFontButton;
import com.pellefen.ui.views.CustomFontTextView;

public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ViewBinder<T> {
  /**
   * Each field follows the same two steps: findRequiredView resolves the id inside source, then
   * castView converts the result to the field's type. The quoted string names the field so any
   * binding error Butter Knife reports can point at it.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup so that it holds the same target whose fields are
    // filled below.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // One local view variable is reused for every lookup; it only carries the found view from one
    // call to the cast that follows.
    view = finder.findRequiredView(source, R.id.profile_layout, "field 'layout'");
    target.layout = (FrameLayout) finder.castView(view, R.id.profile_layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = (TabLayout) finder.castView(view, R.id.tabs, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.scrolling_layout, "field 'scrollingLayout'");
    target.scrollingLayout = (AppBarLayout) finder.castView(view, R.id.scrolling_layout, "field 'scrollingLayout'");
    view = finder.findRequiredView(source, R.id.tabs_viewpager, "field 'viewPager'");
    target.viewPager = (ViewPager) finder.castView(view, R.id.tabs_viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.progress_overlay, "field 'loading'");
    target.loading = (RelativeLayout) finder.castView(view, R.id.progress_overlay, "field 'loading'");
    view = finder.findRequiredView(source, R.id.cover_picture, "field 'coverPicture'");
    target.coverPicture = (ImageView) finder.castView(view, R.id.cover_picture, "field 'coverPicture'");
    view = finder.findRequiredView(source, R.id.user_picture, "field 'picture'");
    target.picture = (ImageView) finder.castView(view, R.id.user_picture, "field 'picture'");
    view = finder.findRequiredView(source, R.id.user_picture_badge, "field 'pictureBadge'");
    target.pictureBadge = (ImageView) finder.castView(view, R.id.user_picture_badge, "field 'pictureBadge'");
    view = finder.findRequiredView(source, R.id.profile_title, "field 'title'");
    target.title = (CustomFontTextView) finder.castView(view, R.id.profile_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.profile_subtitle, "field 'subtitle'");
    target.subtitle = (CustomFontTextView) finder.castView(view, R.id.profile_subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.profile_header, "field 'profileHeader'");
    target.profileHeader = (RelativeLayout) finder.castView(view, R.id.profile_header, "field 'profileHeader'");
    view = finder.findRequiredView(source, R.id.button_send_urgent_message, "field 'buttonUrgentMessage'");
    target.buttonUrgentMessage = (ImageView) finder.castView(view, R.id.button_send_urgent_message, "field 'buttonUrgentMessage'");
    view = finder.findRequiredView(source, R.id.button_chat, "field 'buttonChat'");
    target.buttonChat = (ImageView) finder.castView(view, R.id.button_chat, "field 'buttonChat'");
    view = finder.findRequiredView(source, R.id.button_more, "field 'buttonMore'");
    target.buttonMore = (ImageView) finder.castView(view, R.id.button_more, "field 'buttonMore'");
    view = finder.findRequiredView(source, R.id.button_instant_connect, "field 'buttonInstantConnect'");
    target.buttonInstantConnect = (ButtonWithLoading) finder.castView(view, R.id.button_instant_connect, "field 'buttonInstantConnect'");
    view = finder.findRequiredView(source, R.id.button_connect, "field 'buttonConnect'");
    target.buttonConnect = (CustomFontButton) finder.castView(view, R.id.button_connect, "field 'buttonConnect'");
    view = finder.findRequiredView(source, R.id.button_bar, "field 'buttonBar'");
    target.buttonBar = (LinearLayout) finder.castView(view, R.id.button_bar, "field 'buttonBar'");
    // The caller keeps this unbinder and must call unbind once the views are gone, or the target
    // keeps references to them.
    return unbinder;
  }

  /**
   * Protected so a binder for a subclass can return its own InnerUnbinder subclass that clears
   * extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Owns the target reference between bind and unbind; a null target marks the bindings as
   * cleared.
   */
  protected static class InnerUnbinder<T extends ProfileFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the guard and the nulling of target always wrap the field clearing. A second call
     * finds target null and throws IllegalStateException instead of clearing twice.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the fields set in bind, in the same order; a field added to bind must also be
     * added here or its view stays referenced after unbind.
     */
    protected void unbind(T target) {
      target.layout = null;
      target.tabs = null;
      target.scrollingLayout = null;
      target.viewPager = null;
      target.loading = null;
      target.coverPicture = null;
      target.picture = null;
      target.pictureBadge = null;
      target.title = null;
      target.subtitle = null;
      target.profileHeader = null;
      target.buttonUrgentMessage = null;
      target.buttonChat = null;
      target.buttonMore = null;
      target.buttonInstantConnect = null;
      target.buttonConnect = null;
      target.buttonBar = null;
    }
  }
}
