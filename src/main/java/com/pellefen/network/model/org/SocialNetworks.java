/*
 * Serializable set of social network links for an organization. isEmpty reports whether none of
 * the eight links is set.
 */
package com.pellefen.network.model.org;

import android.text.TextUtils;

import java.io.Serializable;

public class SocialNetworks implements Serializable {
    public String facebook;
    public String googleplus;
    public String instagram;
    public String linkedin;
    public String tumblr;
    public String twitter;
    public String youtube;
    public String flickr;

    public boolean isEmpty() {
        // TextUtils.isEmpty is true for both null and zero-length strings. The result is true only
        // when all eight are unset or blank.
        return TextUtils.isEmpty(facebook) && TextUtils.isEmpty(googleplus) && TextUtils.isEmpty(instagram) &&
                TextUtils.isEmpty(linkedin) && TextUtils.isEmpty(tumblr) && TextUtils.isEmpty(twitter) &&
                TextUtils.isEmpty(youtube) && TextUtils.isEmpty(flickr);
    }
}
