/*
 * Serializable record of a pending trackee: a first-message flag and a timestamp.
 */
package com.pellefen.network.model.user;

import java.io.Serializable;

public class PendingTrackee implements Serializable {
    /**
     * Is First Message
     */
    public boolean frm;
    public long ts;
}
