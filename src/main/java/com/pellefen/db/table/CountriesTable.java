package com.pellefen.db.table;

import android.content.ContentValues;

public class CountriesTable extends Table {

    public static final String TABLE_NAME = "countries";

    /**
     * 604800 = 7 * 24 * 60 * 60.
     */
    public static final long TTL = 604800; // 1 week, in seconds

    public static final String ID = "id";
    /**
     * The constant is called NAME but the column it names is "label".
     */
    public static final String NAME = "label";

    /**
     * @return SQL CREATE TABLE statement
     */
    public static String createTable() {
        return "CREATE TABLE " + TABLE_NAME + " (" +
                ID + " TEXT PRIMARY KEY, " +
                NAME + " TEXT " +
                ")";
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
         * Sets {@link #NAME} property in the values bundle.
         */
        public Builder name(String name) {
            values.put(NAME, name);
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
