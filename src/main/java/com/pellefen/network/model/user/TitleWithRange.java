/*
 * Serializable entry with title, description and a from/through range. getDate formats the range
 * through StringUtils.separateWithDashes.
 */
package com.pellefen.network.model.user;

import com.pellefen.util.StringUtils;

import java.io.Serializable;

public class TitleWithRange implements Serializable {
    public String title;
    public String desc;
    public int from;
    public int through;

    public String getDate(boolean showPresent) {
        // Formatting is delegated entirely, and showPresent is passed through unchanged.
        return StringUtils.separateWithDashes(from, through, showPresent);
    }
}
