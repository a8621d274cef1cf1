package com.pellefen.util;

import okhttp3.HttpUrl;

/**
 * The setting that points every host the app talks to (API, WebSocket, Vimeo, geocoding, CDN) at
 * one address: the system property pellefen.server, e.g. "http://127.0.0.1:8080". Unset, each
 * address stays the code's own.
 */
public final class Hosts {

    public static final String SETTING = "pellefen.server";

    public static String at(String url) {
        // An unset or unparsable setting leaves url unchanged.
        HttpUrl server = HttpUrl.parse(System.getProperty(SETTING, ""));
        if (server == null) return url;
        return HttpUrl.parse(url).newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }
}
