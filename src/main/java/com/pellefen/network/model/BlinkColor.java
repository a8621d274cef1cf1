/*
 * Holds a color id and an rgb string in #RRGGBB form, which getHexValue parses. toString drops the
 * first character.
 */
package com.pellefen.network.model;

import android.graphics.Color;

public class BlinkColor {
    public String id;
    public String rgb;

    @Override
    public String toString() {
        return rgb.substring(1);
    }

    public int getHexValue() {
        return Color.parseColor(this.rgb);
    }
}
