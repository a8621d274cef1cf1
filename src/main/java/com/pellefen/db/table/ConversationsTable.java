package com.pellefen.db.table;

import android.content.ContentValues;

import java.util.ArrayList;

public class ConversationsTable extends Table {

    public static final String TABLE_NAME = "conversations";

    /**
     * 86400 = 24 * 60 * 60.
     */
    public static final long TTL = 86400; // 24 hours, in seconds

    public static final String ID = "id";
    public static final String ACTIVE = "active";
    public static final String MULTI = "multi";
    public static final String OWNER = "owner";
    public static final String SUBSCRIBERS = "subscribers";
    public static final String UPDATED = "updated";
    public static final String LAST_DELIVERED = "last_delivered";
    public static final String TS = "ts";
    public static final String NEW_MESSAGES = "new_messages";
    public static final String TOPIC = "topic";
    public static final String FIRST_MSG = "first_msg";

    /**
     * @return SQL CREATE TABLE statement
     */
    public static String createTable() {
        return "CREATE TABLE " + TABLE_NAME + " (" +
                ID + " TEXT PRIMARY KEY, " +
                ACTIVE + " INTEGER, " +
                MULTI + " INTEGER, " +
                OWNER + " TEXT, " +
                SUBSCRIBERS + " TEXT, " +
                UPDATED + " TEXT, " +
                LAST_DELIVERED + " TEXT, " +
                TS + " INTEGER, " +
                NEW_MESSAGES + " TEXT, " +
                TOPIC + " TEXT, " +
                FIRST_MSG + " TEXT " +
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
         * Sets {@link #ACTIVE} property in the values bundle.
         */
        public Builder active(Boolean active) {
            // A null Boolean throws NullPointerException when it is unboxed here.
            values.put(ACTIVE, active ? 1 : 0);
            return this;
        }

        /**
         * Sets {@link #MULTI} property in the values bundle.
         */
        public Builder multi(Boolean isMulti) {
            values.put(MULTI, isMulti ? 1 : 0);
            return this;
        }

        /**
         * Sets {@link #OWNER} property in the values bundle.
         */
        public Builder owner(String owner) {
            // A null owner leaves the column out, so the row stores NULL.
            if(null != owner)
                values.put(OWNER, owner);
            return this;
        }
        /**
         * Sets {@link #SUBSCRIBERS} property in the values bundle.
         */
        public Builder subscribers(ArrayList<String> subscribers) {

            // An empty list throws IndexOutOfBoundsException. Entries are joined with commas, so a
            // value that contains a comma cannot be split back apart. For example, ["a","b"]
            // becomes "a,b".
            String subscriberList = subscribers.get(0);
            for(int i = 1; i < subscribers.size(); i++) {
                subscriberList += "," + subscribers.get(i);
            }
            values.put(SUBSCRIBERS, subscriberList);
            return this;
        }

        /**
         * Sets {@link #UPDATED} property in the values bundle.
         */
        public Builder updated(String updated) {

            values.put(UPDATED, updated);
            return this;
        }

        /**
         * Sets {@link #LAST_DELIVERED} property in the values bundle.
         */
        public Builder last_delivered(String last_delivered) {
            values.put(LAST_DELIVERED, last_delivered);
            return this;
        }

        /**
         * Sets {@link #TS} property in the values bundle.
         */
        public Builder ts(Long ts) {
            values.put(TS,ts);
            return this;
        }

        /**
         * Sets {@link #NEW_MESSAGES} property in the values bundle.
         */
        public Builder new_messages(ArrayList<String> new_messages) {

            // An empty list is stored as "", not NULL.
            String newMessages = "";
            if(new_messages.size() > 0) {
                newMessages += new_messages.get(0);
                for (int i = 1; i < new_messages.size(); i++) {
                    newMessages += "," + new_messages.get(i);
                }
            }
            values.put(NEW_MESSAGES, newMessages);
            return this;
        }

        /**
         * Sets {@link #TOPIC} property in the values bundle.
         */
        public Builder topic(String topic) {
            // A null topic leaves the column out, so the row stores NULL.
            if(null != topic)
                values.put(TOPIC, topic);
            return this;
        }

        /**
         * Sets {@link #FIRST_MSG} property in the values bundle.
         */
        public Builder first_msg(String first_msg) {
            values.put(FIRST_MSG, first_msg);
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
