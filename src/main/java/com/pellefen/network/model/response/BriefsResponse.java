/*
 * Response body that carries a list of Brief items together with the User records returned with
 * them.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.Brief;
import com.pellefen.network.model.user.User;

import java.util.List;

public class BriefsResponse {
    public List<Brief> briefs;
    public List<User> users;
}
