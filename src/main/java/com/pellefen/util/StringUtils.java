/*
 * String formatting helpers for display and search. They capitalize words, take initials, make
 * accent-free location slugs, and join two values with a comma or dash pattern that treats empty
 * or NULL_STRING values as missing. They also format map bounds as text and do small checks and
 * conversions. Several formats come from app resources or Constants, read at call time.
 */
package com.pellefen.util;

import android.text.TextUtils;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Southwest latitude and longitude, then northeast latitude and longitude, each with three
     * decimals.
     */
    private static final String LAT_LONG_FORMAT = "%.3f,%.3f;%.3f,%.3f";


    /**
     * Words are split on single whitespace characters. An empty string, or two adjacent spaces,
     * produces an empty word, which is kept as it is, so the spacing stays.
     */
    public static String capitalize(String str) {

        if (str == null)
            return ("");
        // Any single whitespace character, such as a tab or newline, splits a word and comes back
        // as a plain space. For example, "ab  cd" splits to ["ab", "", "cd"] and gives "Ab  Cd".
        String[] words = str.split("\\s");
        StringBuffer s = new StringBuffer();
        char c;
        for (int i = 0; i < words.length; i++) {

            if (i > 0)
                s = s.append(" ");
            if (words[i].isEmpty())
                continue;
            c = Character.toUpperCase(words[i].charAt(0));
            s = s.append(c).append(words[i].substring(1));
        }
        return s.toString();
    }

    /**
     * A single word returns its first two characters (or its one) with the case unchanged.
     * Otherwise it returns the first two initials, uppercased and separated by a space, e.g.
     * "ada lovelace" gives "A L"; runs of spaces count as one.
     */
    public static String initials(String str) {
        if (str == null)
            return ("");
        // Trimming first keeps leading spaces from making an empty first word; "" or all-blank
        // input yields [""], and then "".
        String[] words = str.trim().split("\\s+");
        char c;

        if (words.length == 1)
            return words[0].substring(0, Math.min(2, words[0].length()));

        c = Character.toUpperCase(words[0].charAt(0));
        char c2 = Character.toUpperCase(words[1].charAt(0));
        return c + " " + c2;
    }

    public static String transformLocationForSearch(String str){
        // Commas go before spaces become hyphens, so ", " leaves one hyphen. For example, "São
        // Paulo, SP" gives "sao-paulo-sp"; toLowerCase uses the default locale.
        return removeAccents(str.replaceAll(",", "").replaceAll(" ", "-").toLowerCase());
    }

    public static String removeAccents(String str) {
        // NFD splits each accented letter into a base letter plus combining marks, and the pattern
        // then deletes those marks.
        str = Normalizer.normalize(str, Normalizer.Form.NFD);
        str = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(str).replaceAll("");
        return str;
    }

    public static String separateWithSpaces(Object... s) {
        // The separator pattern comes from a string resource, and the varargs fill its
        // placeholders in order.
        return String.format(BlinkApplication.app().getString(R.string.format_with_spaces), s);
    }

    public static String separateWithCommas(String s1, String s2) {
        String s = s1;
        // A value that is empty or equals NULL_STRING (any case) counts as missing, and the other
        // value is returned as is. If both are missing, s2 is returned, even when it is null.
        if (TextUtils.isEmpty(s1) || s1.equalsIgnoreCase(Constants.NULL_STRING)) {
            s = s2;
        } else {
            if (!TextUtils.isEmpty(s2) && !s2.equalsIgnoreCase(Constants.NULL_STRING)) {
                s = String.format(Constants.COMMA_FORMAT, s1, s2);
            } else {
                s = s1;
            }
        }
        return s;
    }

    /**
     * Zero means unset. If from is 0 the result is through alone, even "0". If through is 0,
     * showPresent true shows the "present" string after the dash, while false returns from alone.
     */
    public static String separateWithDashes(int from, int through, boolean showPresent) {
        String result = String.valueOf(from);

        if (from == 0) {
            result = String.valueOf(through);
        } else {
            String s2;
            if (through == 0) {
                if (!showPresent) {
                    return String.valueOf(from);
                }
                s2 = BlinkApplication.app().getResources().getString(R.string.present);
            } else {
                s2 = String.valueOf(through);
            }

            // Reuses the string overload, so the DASH_FORMAT pattern and its missing-value rules
            // apply.
            result = separateWithDashes(String.valueOf(from), s2);
        }

        return result;
    }

    public static String separateWithDashes(String s1, String s2) {
        String s = s1;
        // Same missing-value rules as separateWithCommas, but joined with DASH_FORMAT.
        if (TextUtils.isEmpty(s1) || s1.equalsIgnoreCase(Constants.NULL_STRING)) {
            s = s2;
        } else {
            if (!TextUtils.isEmpty(s2) && !s2.equalsIgnoreCase(Constants.NULL_STRING)) {
                s = String.format(Constants.DASH_FORMAT, s1, s2);
            } else {
                s = s1;
            }
        }
        return s;
    }

    public static String getLatLongFromBounds(LatLngBounds bounds) {
        double _latSW = bounds.southwest.latitude;
        double _lonSW = bounds.southwest.longitude;

        double _latNE = bounds.northeast.latitude;
        double _lonNE = bounds.northeast.longitude;

        // Locale.US forces a dot as the decimal separator; a comma there would clash with the
        // commas between coordinates.
        return String.format(Locale.US, LAT_LONG_FORMAT, _latSW, _lonSW,
                _latNE, _lonNE);
    }

    public static String removeNewLines(String text) {
        String noBr = "";
        if (text != null) {
            // Only \n is replaced; \r characters stay, and null input gives "".
            noBr = text.replace("\n", " ");
        }
        return noBr;
    }


    public static boolean isNumeric(String str) {
        // An empty string returns true, null throws NullPointerException, and Character.isDigit
        // also accepts non-ASCII digits.
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c))
                return false;
        }
        return true;
    }

    public static String getSubstringFromLast(String string, Character lastIndex) {
        String result = "";
        if (string != null && lastIndex != null)
            result = string.substring(string.lastIndexOf(lastIndex) + 1);

        return result;

    }

    public static ArrayList<String> convertToLower(ArrayList<String> list){
        // Builds a new list and leaves the input unchanged; a null item throws
        // NullPointerException.
        ArrayList<String> newList = new ArrayList<>();

        for(String item: list){
            newList.add(item.toLowerCase());
        }
        return newList;
    }
}
