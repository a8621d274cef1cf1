package com.pellefen.db.table;

import android.content.ContentValues;

public class TagsTable extends Table {

    public static final String TABLE_NAME = "tags";

    /**
     * 86400 = 24 * 60 * 60.
     */
    public static final long TTL = 86400; // 24 hours, in seconds

    public static final String ID = "id";
    public static final String LABEL = "label";
    public static final String PLURAL = "plural";
    public static final String TYPE = "type";
    public static final String WEIGHT = "weight";

    /**
     * @return SQL CREATE TABLE statement
     */
    public static String createTable() {
        return "CREATE TABLE " + TABLE_NAME + " (" +
                ID + " TEXT PRIMARY KEY, " +
                LABEL + " TEXT, " +
                PLURAL + " TEXT, " +
                TYPE + " TEXT, " +
                WEIGHT + " INTEGER " +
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
         * Sets {@link #LABEL} property in the values bundle.
         */
        public Builder label(String label) {
            values.put(LABEL, label);
            return this;
        }

        /**
         * Sets {@link #PLURAL} property in the values bundle.
         */
        public Builder plural(String plural) {
            values.put(PLURAL, plural);
            return this;
        }

        /**
         * Sets {@link #TYPE} property in the values bundle.
         */
        public Builder type(String type) {
            values.put(TYPE, type);
            return this;
        }
        /**
         * Sets {@link #WEIGHT} property in the values bundle.
         */
        public Builder weight(Integer weight) {

            // A null weight is stored as -1, so -1 in this column means it was absent.
            int _weight = -1;
            if (weight != null)
                _weight = weight;
            values.put(WEIGHT, _weight);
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
