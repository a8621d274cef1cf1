/*
 * Response to a password reset request. The message under the JSON key _success is stored in
 * successMessage.
 */
package com.pellefen.network.model.response;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponse {
    @SerializedName("_success")
    public String successMessage;
}
