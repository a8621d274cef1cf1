/*
 * Requests response with the count of new requests, the Request records and the User records they
 * reference.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.Request;
import com.pellefen.network.model.user.User;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RequestsResponse {
    /**
     * The hyphenated JSON key is mapped here, and a missing key leaves the count at 0.
     */
    @SerializedName("new-requests")
	public int newRequests;
    public ArrayList<Request> requests;
    public ArrayList<User> users;
}
