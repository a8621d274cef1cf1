package com.pellefen.db.table;

import android.content.ContentValues;

/**
 * Unlike the other table classes this does not extend Table; DBHelper finds its static members by
 * reflection, so that does not matter here.
 */
public class ColorsTable {

    public static final String TABLE_NAME = "colors";

    /**
     * 604800 = 7 * 24 * 60 * 60.
     */
    public static final long TTL = 604800; // 1 week, in seconds

    public static final String ID = "id";
    public static final String RGB = "rgb";

    /**
     * @return SQL CREATE TABLE statement
     */
    public static String createTable() {
        return "CREATE TABLE " + TABLE_NAME + " (" +
                ID + " TEXT PRIMARY KEY, " +
                RGB + " TEXT)";
    }

    /**
     * @return SQL DELETE * statement
     */
    public static String deleteRows() {
        return "DELETE FROM " + TABLE_NAME;
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        /**
         * Sets {@link #ID} property in the values bundle.
         */
        public Builder id(String id) {
            values.put(ID, id);
            return this;
        }

        /**
         * Sets {@link #RGB} property in the values bundle.
         */
        public Builder rgb(String rgb) {
            values.put(RGB, rgb);
            return this;
        }

        /**
         * Returns the populated bundle.
         */
        public ContentValues build() {
            return values;
        }
    }
}
