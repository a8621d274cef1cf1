/*
 * Response listing, as strings under requestsOk, the requests that an accept-all call handled.
 */
package com.pellefen.network.model.response;

import java.util.ArrayList;

public class RequestsAcceptAllResponse {
    public ArrayList<String> requestsOk;
}
