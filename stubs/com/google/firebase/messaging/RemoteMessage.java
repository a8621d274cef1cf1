/* Stand-in for Firebase Cloud Messaging (push comes from a server not here): a real Service that a run hands a message or a token through an Intent. */
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
