/*
 * Notifications response with the notification list, the count of new notifications and a
 * last-received marker.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.Notification;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationsResponse {
    public ArrayList<Notification> notifications;
    /**
     * The hyphenated key and the abbreviated lastrcvd key are mapped onto readable field names.
     */
    @SerializedName("new-notifications")
    public int newNotifications;
    @SerializedName("lastrcvd")
    public String lastReceived;
}
