/*
 * Binds the views of an OrgContactFragment's inflated layout to its annotated fields and clears
 * them again later. bind looks up each view by resource id in the source view, casts it to the
 * field's declared type and stores it on the target. It then returns an InnerUnbinder holding the
 * same target. Calling unbind on that object nulls all twenty-five view fields and drops its own
 * reference, so it works once per bind and throws on a second call.
 */
package com.pellefen.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

/**
 * The type bound lets the assignments below reach OrgContactFragment's package-private fields,
 * which works because both classes share a package.
 */
public class OrgContactFragment$$ViewBinder<T extends com.pellefen.ui.fragments.OrgContactFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, through an overridable factory, so a subclass
    // binder can supply an InnerUnbinder that also clears its own extra fields.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each pair first requires a view with the given id inside source, then casts it to the
    // field's type. ButterKnife uses the quoted description in its exception when the view is
    // absent or of the wrong type, so a layout missing any of these ids makes bind fail instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.contact_scrollview, "field 'layout'");
    target.layout = finder.castView(view, R.id.contact_scrollview, "field 'layout'");
    view = finder.findRequiredView(source, R.id.emails, "field 'emailsView'");
    target.emailsView = finder.castView(view, R.id.emails, "field 'emailsView'");
    view = finder.findRequiredView(source, R.id.phones, "field 'phonesView'");
    target.phonesView = finder.castView(view, R.id.phones, "field 'phonesView'");
    view = finder.findRequiredView(source, R.id.website_title, "field 'websiteTitle'");
    target.websiteTitle = finder.castView(view, R.id.website_title, "field 'websiteTitle'");
    view = finder.findRequiredView(source, R.id.headquarters_title, "field 'headquartersTitle'");
    target.headquartersTitle = finder.castView(view, R.id.headquarters_title, "field 'headquartersTitle'");
    view = finder.findRequiredView(source, R.id.headquarters, "field 'headquarters'");
    target.headquarters = finder.castView(view, R.id.headquarters, "field 'headquarters'");
    view = finder.findRequiredView(source, R.id.website, "field 'website'");
    target.website = finder.castView(view, R.id.website, "field 'website'");
    view = finder.findRequiredView(source, R.id.staff_title, "field 'staffTitle'");
    target.staffTitle = finder.castView(view, R.id.staff_title, "field 'staffTitle'");
    view = finder.findRequiredView(source, R.id.staff, "field 'staff'");
    target.staff = finder.castView(view, R.id.staff, "field 'staff'");
    view = finder.findRequiredView(source, R.id.founded_title, "field 'foundedTitle'");
    target.foundedTitle = finder.castView(view, R.id.founded_title, "field 'foundedTitle'");
    view = finder.findRequiredView(source, R.id.founded, "field 'founded'");
    target.founded = finder.castView(view, R.id.founded, "field 'founded'");
    view = finder.findRequiredView(source, R.id.blink_members_title, "field 'blinkMembersTitle'");
    target.blinkMembersTitle = finder.castView(view, R.id.blink_members_title, "field 'blinkMembersTitle'");
    view = finder.findRequiredView(source, R.id.blink_members, "field 'blinkMembers'");
    target.blinkMembers = finder.castView(view, R.id.blink_members, "field 'blinkMembers'");
    view = finder.findRequiredView(source, R.id.shared_connections_title, "field 'sharedConnectionsTitle'");
    target.sharedConnectionsTitle = finder.castView(view, R.id.shared_connections_title, "field 'sharedConnectionsTitle'");
    view = finder.findRequiredView(source, R.id.shared_connections, "field 'sharedConnections'");
    target.sharedConnections = finder.castView(view, R.id.shared_connections, "field 'sharedConnections'");
    view = finder.findRequiredView(source, R.id.social_networks_title, "field 'socialNetworksTitle'");
    target.socialNetworksTitle = finder.castView(view, R.id.social_networks_title, "field 'socialNetworksTitle'");
    view = finder.findRequiredView(source, R.id.social_networks, "field 'socialNetworks'");
    target.socialNetworks = finder.castView(view, R.id.social_networks, "field 'socialNetworks'");
    view = finder.findRequiredView(source, R.id.facebook, "field 'facebook'");
    target.facebook = finder.castView(view, R.id.facebook, "field 'facebook'");
    view = finder.findRequiredView(source, R.id.twitter, "field 'twitter'");
    target.twitter = finder.castView(view, R.id.twitter, "field 'twitter'");
    view = finder.findRequiredView(source, R.id.linkedin, "field 'linkedin'");
    target.linkedin = finder.castView(view, R.id.linkedin, "field 'linkedin'");
    view = finder.findRequiredView(source, R.id.googleplus, "field 'googleplus'");
    target.googleplus = finder.castView(view, R.id.googleplus, "field 'googleplus'");
    view = finder.findRequiredView(source, R.id.instagram, "field 'instagram'");
    target.instagram = finder.castView(view, R.id.instagram, "field 'instagram'");
    view = finder.findRequiredView(source, R.id.flickr, "field 'flickr'");
    target.flickr = finder.castView(view, R.id.flickr, "field 'flickr'");
    view = finder.findRequiredView(source, R.id.youtube, "field 'youtube'");
    target.youtube = finder.castView(view, R.id.youtube, "field 'youtube'");
    view = finder.findRequiredView(source, R.id.tumblr, "field 'tumblr'");
    target.tumblr = finder.castView(view, R.id.tumblr, "field 'tumblr'");
    // The caller must keep this object to release the view references later.
    return unbinder;
  }

  /**
   * Subclasses can override this hook; the default ties the unbinder to the same target that bind
   * filled.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.pellefen.ui.fragments.OrgContactFragment> implements Unbinder {
    /**
     * Set to null by the first unbind, so it also serves as the already-unbound flag.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // This guard makes unbinding one-shot: a second call finds target null and throws instead of
      // silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing the reference means the unbinder no longer keeps the fragment reachable.
      target = null;
    }

    /**
     * Nulls every field that bind set, in the same order, so the fragment holds none of the bound
     * views; an overriding subclass can extend this to clear its own fields.
     */
    protected void unbind(T target) {
      target.layout = null;
      target.emailsView = null;
      target.phonesView = null;
      target.websiteTitle = null;
      target.headquartersTitle = null;
      target.headquarters = null;
      target.website = null;
      target.staffTitle = null;
      target.staff = null;
      target.foundedTitle = null;
      target.founded = null;
      target.blinkMembersTitle = null;
      target.blinkMembers = null;
      target.sharedConnectionsTitle = null;
      target.sharedConnections = null;
      target.socialNetworksTitle = null;
      target.socialNetworks = null;
      target.facebook = null;
      target.twitter = null;
      target.linkedin = null;
      target.googleplus = null;
      target.instagram = null;
      target.flickr = null;
      target.youtube = null;
      target.tumblr = null;
    }
  }
}
