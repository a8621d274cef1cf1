/*
 * Flat login response with the user's id, name, photo and last Location. It also holds an auth
 * token and a refresh token, each with its own expires_in Integer. Field names match the JSON keys
 * directly.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.user.Location;

public class OldLoginResponse {
    public String id;
    public String first_name;
    public String last_name;
    public String photo_url;
    public Location last_location;
    public String auth_token;
    public Integer auth_expires_in;
    public String refresh_token;
    public Integer refresh_expires_in;
}
