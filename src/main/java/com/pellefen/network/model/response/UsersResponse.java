/*
 * Users response that can hold a single user, a user list, a single UserLocation or a location
 * list.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;

import java.util.ArrayList;

public class UsersResponse {
    public ArrayList<User> users;
    public User user;
    public UserLocation location;
    public ArrayList<UserLocation> locations;
}
