/*
 * Finds each view that BriefDetailFragment needs in a given source by resource id, casts it to the
 * field's declared type and stores it in the fragment. It also attaches debounced click listeners
 * that forward taps on six views to the fragment's handlers. bind returns an InnerUnbinder that
 * keeps those six clicked views, so unbind can detach their listeners even after the fragment's
 * own fields are gone. unbind then sets every bound field back to null, and a second unbind on the
 * same unbinder throws. createUnbinder is the point where a subclass can supply its own unbinder.
 */
package com.pellefen.ui.fragments;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.ui.views.SquareImageView;

/**
 * Generic over any BriefDetailFragment subtype, so a subclass of the fragment can be bound with
 * the same code without casting.
 */
public class BriefDetailFragment$$ViewBinder<T extends BriefDetailFragment> implements ViewBinder<T> {
  /**
   * Performs all lookups in one pass and returns the unbinder that undoes them. Each lookup passes
   * a description as its last argument, which the Finder uses to name the field or method that
   * lacked its view. The view ids used here must match the layout that the fragment inflates.
   */
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each click target can be stored on it as
    // soon as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // castView receives the id and description again so that a view of the wrong type can also be
    // reported against the right field.
    target.briefScroll = finder.castView(finder.<View>findRequiredView(source, R.id.brief_scroll, "field 'briefScroll'"), R.id.brief_scroll, "field 'briefScroll'");
    target.loading = finder.castView(finder.<View>findRequiredView(source, R.id.progress_overlay, "field 'loading'"), R.id.progress_overlay, "field 'loading'");
    target.brief_title = finder.castView(finder.<View>findRequiredView(source, R.id.brief_title, "field 'brief_title'"), R.id.brief_title, "field 'brief_title'");
    // Field names and view ids do not always match: ownerCard comes from published and loading
    // from progress_overlay. Renaming an id means changing it here and in the fragment's
    // annotations.
    target.ownerCard = finder.castView(finder.<View>findRequiredView(source, R.id.published, "field 'ownerCard'"), R.id.published, "field 'ownerCard'");
    target.ownerPic = finder.castView(finder.<View>findRequiredView(source, R.id.contact_picture, "field 'ownerPic'"), R.id.contact_picture, "field 'ownerPic'");
    target.ownerBadge = finder.castView(finder.<View>findRequiredView(source, R.id.contact_picture_badge, "field 'ownerBadge'"), R.id.contact_picture_badge, "field 'ownerBadge'");
    target.ownerName = finder.castView(finder.<View>findRequiredView(source, R.id.contact_name, "field 'ownerName'"), R.id.contact_name, "field 'ownerName'");
    target.ownerDesc = finder.castView(finder.<View>findRequiredView(source, R.id.contact_description, "field 'ownerDesc'"), R.id.contact_description, "field 'ownerDesc'");
    target.briefReviewDenied = finder.castView(finder.<View>findRequiredView(source, R.id.brief_toreview, "field 'briefReviewDenied'"), R.id.brief_toreview, "field 'briefReviewDenied'");
    target.briefReviewDeniedTitle = finder.castView(finder.<View>findRequiredView(source, R.id.brief_review_title, "field 'briefReviewDeniedTitle'"), R.id.brief_review_title, "field 'briefReviewDeniedTitle'");
    target.briefReviewDeniedText = finder.castView(finder.<View>findRequiredView(source, R.id.brief_review, "field 'briefReviewDeniedText'"), R.id.brief_review, "field 'briefReviewDeniedText'");
    target.briefReviewIcon = finder.castView(finder.<View>findRequiredView(source, R.id.brief_review_icon, "field 'briefReviewIcon'"), R.id.brief_review_icon, "field 'briefReviewIcon'");
    target.briefDeniedIcon = finder.castView(finder.<View>findRequiredView(source, R.id.brief_denied_icon, "field 'briefDeniedIcon'"), R.id.brief_denied_icon, "field 'briefDeniedIcon'");
    target.role = finder.castView(finder.<View>findRequiredView(source, R.id.brief_role, "field 'role'"), R.id.brief_role, "field 'role'");
    target.where = finder.castView(finder.<View>findRequiredView(source, R.id.brief_location, "field 'where'"), R.id.brief_location, "field 'where'");
    target.when = finder.castView(finder.<View>findRequiredView(source, R.id.brief_when, "field 'when'"), R.id.brief_when, "field 'when'");
    target.budget = finder.castView(finder.<View>findRequiredView(source, R.id.brief_budget, "field 'budget'"), R.id.brief_budget, "field 'budget'");
    target.description = finder.castView(finder.<View>findRequiredView(source, R.id.brief_description, "field 'description'"), R.id.brief_description, "field 'description'");
    target.statusCard = finder.castView(finder.<View>findRequiredView(source, R.id.status, "field 'statusCard'"), R.id.status, "field 'statusCard'");
    target.statusColor = finder.castView(finder.<View>findRequiredView(source, R.id.status_color, "field 'statusColor'"), R.id.status_color, "field 'statusColor'");
    target.status = finder.castView(finder.<View>findRequiredView(source, R.id.status_title, "field 'status'"), R.id.status_title, "field 'status'");
    target.interestView = finder.castView(finder.<View>findRequiredView(source, R.id.interest_view, "field 'interestView'"), R.id.interest_view, "field 'interestView'");
    target.interestAnswer = finder.castView(finder.<View>findRequiredView(source, R.id.interest_answer, "field 'interestAnswer'"), R.id.interest_answer, "field 'interestAnswer'");
    target.tosendView = finder.castView(finder.<View>findRequiredView(source, R.id.brief_tosend, "field 'tosendView'"), R.id.brief_tosend, "field 'tosendView'");
    target.tosendTable = finder.castView(finder.<View>findRequiredView(source, R.id.tosend_recycler, "field 'tosendTable'"), R.id.tosend_recycler, "field 'tosendTable'");
    target.tosendArrow = finder.castView(finder.<View>findRequiredView(source, R.id.tosend_arrow, "field 'tosendArrow'"), R.id.tosend_arrow, "field 'tosendArrow'");
    target.tosendTitle = finder.castView(finder.<View>findRequiredView(source, R.id.tosend_title, "field 'tosendTitle'"), R.id.tosend_title, "field 'tosendTitle'");
    target.reachView = finder.castView(finder.<View>findRequiredView(source, R.id.reach_view, "field 'reachView'"), R.id.reach_view, "field 'reachView'");
    target.reachTop = finder.castView(finder.<View>findRequiredView(source, R.id.brief_reach_top, "field 'reachTop'"), R.id.brief_reach_top, "field 'reachTop'");
    target.interestedView = finder.castView(finder.<View>findRequiredView(source, R.id.brief_interested, "field 'interestedView'"), R.id.brief_interested, "field 'interestedView'");
    target.interestedTotal = finder.castView(finder.<View>findRequiredView(source, R.id.interested_total_text, "field 'interestedTotal'"), R.id.interested_total_text, "field 'interestedTotal'");
    target.interestedTable = finder.castView(finder.<View>findRequiredView(source, R.id.interested_recycler, "field 'interestedTable'"), R.id.interested_recycler, "field 'interestedTable'");
    target.interestedArrow = finder.castView(finder.<View>findRequiredView(source, R.id.interested_arrow, "field 'interestedArrow'"), R.id.interested_arrow, "field 'interestedArrow'");
    target.pendingView = finder.castView(finder.<View>findRequiredView(source, R.id.brief_pending, "field 'pendingView'"), R.id.brief_pending, "field 'pendingView'");
    target.pendingTotal = finder.castView(finder.<View>findRequiredView(source, R.id.pending_total_text, "field 'pendingTotal'"), R.id.pending_total_text, "field 'pendingTotal'");
    target.pendingTable = finder.castView(finder.<View>findRequiredView(source, R.id.pending_recycler, "field 'pendingTable'"), R.id.pending_recycler, "field 'pendingTable'");
    target.pendingArrow = finder.castView(finder.<View>findRequiredView(source, R.id.pending_arrow, "field 'pendingArrow'"), R.id.pending_arrow, "field 'pendingArrow'");
    target.notInterestedView = finder.castView(finder.<View>findRequiredView(source, R.id.brief_not_interested, "field 'notInterestedView'"), R.id.brief_not_interested, "field 'notInterestedView'");
    target.notInterestedTotal = finder.castView(finder.<View>findRequiredView(source, R.id.not_interested_total_text, "field 'notInterestedTotal'"), R.id.not_interested_total_text, "field 'notInterestedTotal'");
    target.notInterestedTable = finder.castView(finder.<View>findRequiredView(source, R.id.not_interested_recycler, "field 'notInterestedTable'"), R.id.not_interested_recycler, "field 'notInterestedTable'");
    target.notInterestedArrow = finder.castView(finder.<View>findRequiredView(source, R.id.not_interested_arrow, "field 'notInterestedArrow'"), R.id.not_interested_arrow, "field 'notInterestedArrow'");
    target.interestedTitle = finder.castView(finder.<View>findRequiredView(source, R.id.interested_title, "field 'interestedTitle'"), R.id.interested_title, "field 'interestedTitle'");
    // One local is reused for the six views that get listeners, because each is needed both for
    // casting and for the unbinder.
    View view;
    // The interested button is both a field and a click target, so it is looked up once and used
    // for both. The description names the method too, so a missing view reports both bindings.
    view = finder.<View>findRequiredView(source, R.id.interested, "field 'interestedBTN' and method 'setInterested'");
    target.interestedBTN = finder.castView(view, R.id.interested, "field 'interestedBTN'");
    // Kept on the unbinder because unbind clears this view's listener after it has already nulled
    // the fragment's field.
    unbinder.interestedButtonView = view;
    // A DebouncingOnClickListener drops taps that follow too closely on an earlier one, so a
    // double tap does not send two answers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is captured final, so each listener holds a reference to the fragment until
        // unbind removes it.
        target.setInterested();
      }
    });
    view = finder.<View>findRequiredView(source, R.id.no_interested, "field 'noInterestedBTN' and method 'setNotInterested'");
    target.noInterestedBTN = finder.castView(view, R.id.no_interested, "field 'noInterestedBTN'");
    unbinder.noInterestedButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setNotInterested();
      }
    });
    // The four section rows have no field in the fragment; the unbinder is the only place that
    // keeps them.
    view = finder.<View>findRequiredView(source, R.id.interested_row, "method 'clickInterested'");
    unbinder.interestedRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on to match the handler's signature, although the handlers
        // only change their own section.
        target.clickInterested(p0);
      }
    });
    view = finder.<View>findRequiredView(source, R.id.pending_row, "method 'clickPending'");
    unbinder.pendingRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPending(p0);
      }
    });
    view = finder.<View>findRequiredView(source, R.id.not_interested_row, "method 'clickNotInterested'");
    unbinder.notInterestedRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNotInterested(p0);
      }
    });
    view = finder.<View>findRequiredView(source, R.id.tosend_row, "method 'clickToSend'");
    unbinder.tosendRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickToSend(p0);
      }
    });
    // The caller must keep this unbinder and call unbind when the fragment's view is destroyed.
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass binder can return an InnerUnbinder subclass that clears
   * extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target plus the six views with listeners, which are all it needs to reverse bind.
   */
  protected static class InnerUnbinder<T extends BriefDetailFragment> implements Unbinder {
    /**
     * Set to null by unbind, and that null is how a repeated unbind is detected.
     */
    private T target;

    /**
     * Package-private so that bind can fill it directly while finding the view.
     */
    View interestedButtonView;

    View noInterestedButtonView;

    View interestedRowView;

    View pendingRowView;

    View notInterestedRowView;

    View tosendRowView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so that the already-cleared check and the nulling of target always wrap whatever the
     * overridable unbind(T) does.
     */
    @Override
    public final void unbind() {
      // A second call throws IllegalStateException instead of running the cleanup again on a
      // fragment that may have been rebound.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The protected overload runs first, while target is still available to pass to it.
      unbind(target);
      target = null;
    }

    /**
     * Nulls the fields in the order bind assigned them, then removes each listener from the stored
     * views. The listeners hold the fragment, so leaving them would keep it reachable through the
     * old views.
     */
    protected void unbind(T target) {
      target.briefScroll = null;
      target.loading = null;
      target.brief_title = null;
      target.ownerCard = null;
      target.ownerPic = null;
      target.ownerBadge = null;
      target.ownerName = null;
      target.ownerDesc = null;
      target.briefReviewDenied = null;
      target.briefReviewDeniedTitle = null;
      target.briefReviewDeniedText = null;
      target.briefReviewIcon = null;
      target.briefDeniedIcon = null;
      target.role = null;
      target.where = null;
      target.when = null;
      target.budget = null;
      target.description = null;
      target.statusCard = null;
      target.statusColor = null;
      target.status = null;
      target.interestView = null;
      target.interestAnswer = null;
      target.tosendView = null;
      target.tosendTable = null;
      target.tosendArrow = null;
      target.tosendTitle = null;
      target.reachView = null;
      target.reachTop = null;
      target.interestedView = null;
      target.interestedTotal = null;
      target.interestedTable = null;
      target.interestedArrow = null;
      target.pendingView = null;
      target.pendingTotal = null;
      target.pendingTable = null;
      target.pendingArrow = null;
      target.notInterestedView = null;
      target.notInterestedTotal = null;
      target.notInterestedTable = null;
      target.notInterestedArrow = null;
      target.interestedTitle = null;
      // Each button's listener is cleared from the stored view before its field is nulled, so
      // neither the field nor the view keeps the fragment alive.
      interestedButtonView.setOnClickListener(null);
      target.interestedBTN = null;
      noInterestedButtonView.setOnClickListener(null);
      target.noInterestedBTN = null;
      // The row views have no fragment field, so clearing their listeners is the only cleanup they
      // need.
      interestedRowView.setOnClickListener(null);
      pendingRowView.setOnClickListener(null);
      notInterestedRowView.setOnClickListener(null);
      tosendRowView.setOnClickListener(null);
    }
  }
}
