/*
 * JSON model for a country; Gson reads name from the key nm.
 */
package com.pellefen.network.model;

import com.google.gson.annotations.SerializedName;

public class Country {

    public String id;

    @SerializedName("nm")
    public String name;

}
