/*
 * Holds one user's last known position and derives display text and an age colour from it. The
 * type field records how the location was obtained, and isEmpty and isMasked read only that field,
 * not the coordinates. Age is counted in whole days from ts, which is compared against the current
 * time in milliseconds. getLocationName prefers city and country text and falls back to a
 * degrees-minutes-seconds string built by convert.
 */
package com.pellefen.network.model.user;

import android.location.Location;
import android.text.TextUtils;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.Country;
import com.pellefen.network.model.Mapalize;
import com.pellefen.util.StringUtils;

import java.io.Serializable;

public class UserLocation extends Mapalize<UserLocation> implements Serializable {

    public final static int LOCATION_TYPE_MOBILE_AUTOMATIC = 0;
    public final static int LOCATION_TYPE_HOMETOWN = 1;
    public final static int LOCATION_TYPE_EMPTY = 2;
    public final static int LOCATION_TYPE_MOBILE_PUSH = 3;
    public final static int LOCATION_TYPE_MOBILE_MANUAL = 4;
    public final static int LOCATION_TYPE_WEB_PUSH = 5;
    public final static int LOCATION_TYPE_WEB_MANUAL = 6;
    public final static int LOCATION_TYPE_MASKED = 999;

    public String usr, spd, zc, addr, ci, co, nh;
    public double lat, lng;
    public long ts;
    public int type;

    public UserLocation() {
        super();
        this.k_name = "location";
    }

    /**
     * type is not set here, so it stays 0, which is LOCATION_TYPE_MOBILE_AUTOMATIC.
     */
    public UserLocation(String userId, double latitude, double longitude, String city, String country, long time, String address, String neighborhood, String speed, String zip) {
        super();
        this.k_name = "location";
        this.usr = userId;
        this.lat = latitude;
        this.lng = longitude;
        this.ci = city;
        this.co = country;
        this.ts = time;
        this.addr = address;
        this.nh = neighborhood;
        this.spd = speed;
        this.zc = zip;
    }

    public boolean isEmpty() {
        return this.type == LOCATION_TYPE_EMPTY;
    }

    public boolean isMasked() {
        return this.type == LOCATION_TYPE_MASKED;
    }

    /**
     * Whole days are rounded down, so 7.9 days counts as 7 and is not old; a result of 8 days or
     * more is old.
     */
    public boolean isOld() {
        long timeStamp = System.currentTimeMillis();
        long day = 1000 * 60 * 60 * 24;
        long nbDays = (timeStamp - ts) / day;
        return nbDays > 7;
    }

    /**
     * Returns a colour resource id: 0 to 7 days is green, 8 to 15 is orange, and older is red. A
     * ts in the future gives a negative count and so green.
     */
    public int getAgeColor() {
        long now = System.currentTimeMillis();
        long day = 1000 * 60 * 60 * 24;
        long nbDays = (now - this.ts) / day;
        if (nbDays <= 7) {
            return R.color.green_accept;
        }
        if (nbDays <= 15) {
            return R.color.orange;
        }
        return R.color.red_button;
    }

    /**
     * The country code is resolved to a name through the database, and a code with no match is
     * left out. If both city and country name are missing, the coordinates are shown instead.
     */
    public String getLocationName() {
        String loc = TextUtils.isEmpty(this.ci) ? "" : this.ci;
        if (!TextUtils.isEmpty(this.co)) {
            Country c = BlinkApplication.getDB().getCountry(this.co);
            if (c != null) {
                loc = StringUtils.separateWithCommas(loc, c.name);
            }
        }
        return TextUtils.isEmpty(loc) ? convert(lat, lng) : loc;
    }


    /**
     * The sign sets the hemisphere letter, and the absolute value is split from Location's
     * "degrees:minutes:seconds" text. For example, -33.5 gives "S 33°30'" followed by the
     * formatted seconds.
     */
    private String convert(double latitude, double longitude) {
        StringBuilder builder = new StringBuilder();

        if (latitude < 0) {
            builder.append("S ");
        } else {
            builder.append("N ");
        }

        String[] latitudeCoords = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS).split(":");

        builder.append(latitudeCoords[0]);
        builder.append("\u00B0");
        builder.append(latitudeCoords[1]);
        builder.append("'");
        // %.2g keeps two significant digits, so 24.12 seconds shows as 24 and 7.23 as 7.2.
        // Location.convert writes the default locale's decimal separator, which parseDouble
        // reads only as a point.
        builder.append(String.format("%.2g", Double.parseDouble(latitudeCoords[2].replace(',', '.'))));
        builder.append("\"");
        // The space separates the latitude part from the longitude part.
        builder.append(" ");

        if (longitude < 0) {
            builder.append("W ");
        } else {
            builder.append("E ");
        }

        String[] longitudeCoords = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS).split(":");

        builder.append(longitudeCoords[0]);
        builder.append("\u00B0");
        builder.append(longitudeCoords[1]);
        builder.append("'");
        builder.append(String.format("%.2g", Double.parseDouble(longitudeCoords[2].replace(',', '.'))));
        builder.append("\"");

        return builder.toString();
    }

}
