/*
 * Location data read through getters: latitude, longitude, an Integer time and an address. A
 * static helper maps a timestamp's age to an Android color resource id.
 */
package com.pellefen.network.model.user;

import com.pellefen.R;
import com.pellefen.util.DateUtils;

public class Location {

    private Double latitude;
    private Double longitude;
    private Integer time;
    private String address;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public static int getAgeColor(long ms) {
        // The choice rests on the day difference that DateUtils.diffDays reports between now and
        // ms.
        int days = DateUtils.diffDays(System.currentTimeMillis(), ms);
        // Returns resource ids, not color values. A timestamp 10 days old passes the 7-day cutoff
        // but falls within 15, so it gives orange.
        if (days <= 7) {
            return R.color.green_accept;
        } else if (days <= 15) {
            return R.color.orange;
        } else {
            return R.color.red_button;
        }
    }
}
