/*
 * Holds nullable email and phone flags, readable only through getters.
 */
package com.pellefen.network.model.user;

import java.io.Serializable;

public class Valids implements Serializable {
    private Boolean email, phone;

    public Boolean getEmail() {
        return email;
    }

    public Boolean getPhone() {
        return phone;
    }
}
