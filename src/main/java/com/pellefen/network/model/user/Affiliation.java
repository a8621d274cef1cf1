/*
 * Serializable affiliation of a user with a named entity, holding position, type, role, timestamp,
 * a main flag and an int status. The helper methods compare that status against the STATUS_
 * constants.
 */
package com.pellefen.network.model.user;

import java.io.Serializable;

public class Affiliation implements Serializable {

    public static final int STATUS_PENDING = 0;
    public static final int STATUS_APPROVED = 1;
    public static final int STATUS_DENIED = 2;
    public static final int STATUS_REMOVED = 3;

    public String name;
    public String position;
    public String type;
    public long ts;
    public String role;
    public Boolean main;

    /**
     * Any value other than 0, 1 or 2, including STATUS_REMOVED, makes all three helpers below
     * return false.
     */
    public int status;

    public boolean isPending() {
        return status == STATUS_PENDING;
    }

    public boolean isApproved() {
        return status == STATUS_APPROVED;
    }

    public boolean isDenied() {
        return status == STATUS_DENIED;
    }

}
