/*
 * Serializable user profile of text fields: work details, phone numbers, organization details,
 * social handles, hometown, blog and an insurance flag. Helpers split the comma-separated
 * languages string into a list and report whether any social handle is filled in.
 */
package com.pellefen.network.model.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Profile implements Serializable {

    public String agency;
    public String position;
    public String website;
    public String languages;
    public String biography;

    /**
     * SerializedName maps the snake_case phone keys to camelCase fields.
     */
    @SerializedName("phone_work")
    public String phoneWork;

    @SerializedName("phone_mobile")
    public String phoneMobile;

    @SerializedName("phone_agency")
    public String phoneAgency;

    public String org_website;
    public String org_name;
    public String orgType;

    public String instagram;
    public String twitter;
    public String googleplus;
    public String facebook;
    public String flickr;
    public String tumblr;
    public String youtube;

    public String hometown;
    public String linkedin;
    public boolean liability_ins;
    public String blog;

    public List<String> getLanguagesList() {
        if (languages != null) {
            // The regex also trims spaces around each comma, so "English , French" gives
            // ["English", "French"]. An empty string gives a list holding one empty string.
            // Arrays.asList returns a fixed-size list.
            return Arrays.asList(languages.split("\\s*,\\s*"));
        }
        // When languages is null, the result is an empty, growable list rather than null.
        return new ArrayList<String>();
    }

    public boolean hasSocialNetworks() {
        // True if any one of the eight social handles is non-empty. Blog, website and hometown are
        // not counted.
        return !TextUtils.isEmpty(instagram) ||
                !TextUtils.isEmpty(twitter) ||
                !TextUtils.isEmpty(googleplus) ||
                !TextUtils.isEmpty(facebook) ||
                !TextUtils.isEmpty(flickr) ||
                !TextUtils.isEmpty(tumblr) ||
                !TextUtils.isEmpty(youtube) ||
                !TextUtils.isEmpty(linkedin);
    }
}
