/*
 * Static builders for the Intents the app uses for search, mail, dialling and web links. Each
 * builds the Intent, and the caller starts it.
 */
package com.pellefen.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pellefen.ui.activities.SearchActivity;

public class IntentFactory {

    public static Intent getSearchIntent(Context context, String mode) {
        return new Intent(context, SearchActivity.class).putExtra(Constants.MODE, mode);
    }

    public static Intent getEmailIntent(String email) {
        // fromParts encodes the address as the opaque part of a mailto: Uri, so characters such as
        // spaces are escaped.
        return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
    }

    public static Intent getPhoneCallIntent(String phone) {
        return new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
    }

    public static Intent getURLIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : "http://" + url));
    }
}
