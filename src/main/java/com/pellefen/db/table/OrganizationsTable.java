package com.pellefen.db.table;

import android.content.ContentValues;

public class OrganizationsTable extends Table {

    public static final String TABLE_NAME = "organizations";

    /**
     * This is int, while the other tables use a long TTL; both widen to the long parameter of
     * tableNeedsUpdate.
     */
    public static final int TTL = 60 * 60 * 24; // 24 hours, in seconds

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String WEBSITE = "website";
    public static final String TYPE = "type";
    public static final String FOUNDED = "founded";
    public static final String STAFF = "staff";

    /**
     * @return SQL CREATE TABLE statement
     */
    public static String createTable() {
        return "CREATE TABLE " + TABLE_NAME + " (" +
                ID + " TEXT PRIMARY KEY, " +
                NAME + " TEXT, " +
                WEBSITE + " TEXT, " +
                TYPE + " TEXT, " +
                FOUNDED + " INTEGER, " +
                STAFF + " INTEGER " +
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
         * Sets {@link #WEBSITE} property in the values bundle.
         */
        public Builder website(String website) {
            values.put(WEBSITE, website);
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
         * Sets {@link #FOUNDED} property in the values bundle.
         */
        public Builder founded(Integer founded) {
            // A null founded value is stored as -1, so -1 in this column means it was absent.
            int _founded = -1;
            if (founded != null)
                _founded = founded;
            values.put(FOUNDED, _founded);
            return this;
        }
        /**
         * Sets {@link #STAFF} property in the values bundle.
         */
        public Builder staff(Integer staff) {
            // A null staff value is stored as -1, so -1 in this column means it was absent.
            int _staff = -1;
            if (staff != null)
                _staff = staff;
            values.put(STAFF, _staff);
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
