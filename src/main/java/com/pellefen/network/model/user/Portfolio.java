/*
 * Serializable portfolio entry whose type string selects which stored field holds the item's
 * address. The is-checks compare type case-insensitively against four codes, and getItemUrl
 * returns the matching field.
 */
package com.pellefen.network.model.user;

import com.pellefen.util.UrlHelper;

import java.io.Serializable;

public class Portfolio implements Serializable {

    private static final String DOCUMENT = "doc";
    private static final String PICTURE = "pic";
    private static final String VIDEO = "vidurl";
    private static final String WEBSITE = "url";

    public String desc;
    public String title;
    public String type;
    public boolean starred;
    public String url;
    public String pic;
    public String vidurl;
    public String doc;

    public boolean isImage() {
        return isNotNullAndEquals(type, PICTURE);
    }

    public boolean isVideo() {
        return isNotNullAndEquals(type, VIDEO);
    }

    public boolean isDocument() {
        return isNotNullAndEquals(type, DOCUMENT);
    }

    public boolean isWebsite() {
        return isNotNullAndEquals(type, WEBSITE);
    }

    private boolean isNotNullAndEquals(String who, String what) {
        // A null type matches nothing, so it is never an image, video, document or website.
        return who != null && who.equalsIgnoreCase(what);
    }

    /**
     * Checks run in the order image, video, document, website, and the first match wins. A
     * document is the only kind whose stored value is combined with baseUrl through
     * UrlHelper.getUrl; the others return their field as stored.
     */
    public String getItemUrl(String baseUrl) {
        if (isImage()) {
            return pic;
        } else if(isVideo()) {
            return vidurl;
        } else if (isDocument()) {
            return UrlHelper.getUrl(baseUrl, doc);
        } else if (isWebsite()) {
            return url;
        }
        // A null or unrecognized type yields an empty string, not null.
        return "";
    }

    public boolean isVimeo() {
        // Plain substring match on the video address, so any vidurl containing "vimeo" counts. A
        // null vidurl gives false.
        return vidurl != null && vidurl.contains("vimeo");
    }
}
