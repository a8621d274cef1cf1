/*
 * Serializable value for one address-book entry. Name and e-mail are fixed at construction. The
 * selected flag, false at first, is the only state that changes, through setSelected.
 */
package com.pellefen.util;

import java.io.Serializable;

/**
 * A person of the device's address book, with one e-mail address.
 */
public class AddressBookItem implements Serializable {

    private final String name;
    private final String email;
    private boolean selected;

    public AddressBookItem(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
