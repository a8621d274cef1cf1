/*
 * Response body whose JSON array under the key labels is read into a list of BlinkColor entries.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.BlinkColor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ColorsResponse {
    @SerializedName("labels")
    public ArrayList<BlinkColor> colors;
}
