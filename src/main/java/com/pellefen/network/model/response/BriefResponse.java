/*
 * Response body that pairs one Brief with the User records sent alongside it.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.Brief;
import com.pellefen.network.model.user.User;

import java.util.List;

public class BriefResponse {
    public Brief brief;
    public List<User> users;
}
