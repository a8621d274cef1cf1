/*
 * Builds image URLs on the CDN from a user id and a picture file name, adding a size suffix such
 * as "-thumb". It also builds a static-map URL and opens a URL in a viewing activity. The sized
 * getters go through the private getUrl, which always uses a "jpeg" extension. The public
 * getUrl(uid, pic) keeps the file's own extension and uses an empty suffix.
 */
package com.pellefen.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pellefen.network.model.user.User;

public class UrlHelper {
    public static final String BLINK_CDN = Hosts.at("https://cdn.photoshare.example/");
    public static final String BLINK_STAGING_CDN = "https://cdnstaging.photoshare.example/";
    /**
     * %.2s keeps the first two characters of the uid as a directory. For example, uid "ab1234",
     * pic "photo.png" and suffix "-thumb" give "usr/ab/ab1234/photo-thumb.jpeg".
     */
    private static final String FILE_FORMAT = "usr/%.2s/%s/%s%s.%s";
    private static final String FILE_FORMAT_NO_EXT = "usr/%.2s/%s/%s%s";
    private static final String ORIGINAL = "";
    private static final String THUMBNAIL = "-thumb";
    private static final String CARD = "-card";
    private static final String STANDARD = "-std";
    private static final String PREVIEW = "-prevmob";
    private static final String COVER = "-cover";

    private static final String USER_DIR = "usr/";

    /**
     * The first two %s take latitude and longitude; the %dx%d size takes width, then height.
     */
    private static final String STATIC_MAP_URL_FORMAT = "http://maps.google.com/maps/api/staticmap?center=%s,%s&zoom=12&size=%dx%d&sensor=false&maptype=terrain&language=EN&scale=2&style=feature:poi|visibility:off&style=feature:road|element:labels|visibility:off";

    public static String getThumbnail(User user) {
        String url = "";
        // A null user or a null pic gives "".
        if (user != null && user.pic != null) {
            url = getThumbnail(user.id, user.pic);
        }
        return url;
    }

    public static String getThumbnail(String uid, String pic) {
        String url = "";

        if (pic == null) {
            return url;
        }

        pic = pic.replace(".jpg", ".jpeg");

        url = getUrl(THUMBNAIL, uid, pic);

        return url;
    }

    public static String getImagePreview(String uid, String pic) {
        String url = getUrl(PREVIEW, uid, pic);
        return url;
    }

    public static String getImage(String uid, String pic) {
        String url = getUrl(STANDARD, uid, pic);
        return url;
    }

    public static String getCoverImage(String uid, String pic) {
        String url = getUrl(COVER, uid, pic);
        return url;
    }

    /**
     * Method used to get original pic url
     */
    public static String getUrl(String uid, String pic) {
        String url = "";

        if (pic == null) {
            return url;
        }

        // Only the first two pieces are used, so "a.b.png" gives name "a" and extension "b".
        String[] picParts = pic.split("\\.");

        if (picParts.length == 1) {
            url = String.format(getNoExtensionUrlFormat(), uid, uid,
                    picParts[0], ORIGINAL);
        } else {
            url = String.format(getUrlFormat(), uid, uid,
                    picParts[0], ORIGINAL, picParts[1]);
        }

        return url;
    }

    private static String getUrl(String specification, String uid, String pic) {
        String url = "";

        // Empty or null uid or pic gives "". The public getUrl checks only for a null pic.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(pic)) {
            return url;
        }

        String[] picParts = pic.split("\\.");

        if (picParts.length == 1) {
            url = String.format(getNoExtensionUrlFormat(), uid, uid,
                    picParts[0], specification);
        } else {
            // The extension is always "jpeg", whatever the file name carried.
            url = String.format(getUrlFormat(), uid, uid,
                    picParts[0], specification, "jpeg");
        }

        return url;
    }

    public static void openWebsite(
            final String url,
            Context context) {
        Intent website = new Intent(Intent.ACTION_VIEW);
        website.setData(Uri.parse(url));
        // Fires an ACTION_VIEW intent; startActivity throws ActivityNotFoundException if no app
        // handles the URL.
        context.startActivity(website);
    }



    public static String getStaticMap(
            int h,
            int w,
            String lat,
            String lon) {

        // The parameters arrive as h, w but are passed as w, h to match the width-by-height order
        // of the format.
        return String.format(STATIC_MAP_URL_FORMAT,
                lat,
                lon,
                w,
                h);
    }

    public static String getUrlFormat() {
        // The CDN prefix is joined to the path format on every call, and the result is used as a
        // String.format pattern.
        return BLINK_CDN + FILE_FORMAT ;

    }

    public static String getNoExtensionUrlFormat() {
        return BLINK_CDN + FILE_FORMAT_NO_EXT ;

    }
}
