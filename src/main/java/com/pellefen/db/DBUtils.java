package com.pellefen.db;

import android.database.Cursor;

public final class DBUtils {

    /**
     * Booleans are stored as INTEGER columns with these two values.
     */
    public static final int BOOLEAN_FALSE = 0;
    public static final int BOOLEAN_TRUE = 1;

    private DBUtils() {}

    /**
     * Returns the column value at a specified row by specified column.
     *
     * @param cursor cursor to use.
     * @param columnName column.
     * @return column value.
     */
    public static String getString(Cursor cursor, String columnName) {
        // Throws IllegalArgumentException if the column was not included in the cursor's
        // projection.
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Returns the boolean value of a column.
     * True if Int value == 1, false otherwise
     *
     * @param cursor cursor to use
     * @param columnName column
     * @return true if Int val == 1.
     */
    public static boolean getBoolean(Cursor cursor, String columnName) {
        // Any value other than 1, including 2 or -1, reads as false.
        return getInt(cursor, columnName) == BOOLEAN_TRUE;
    }

    /**
     * Returns the long value at a specified row by specified column.
     *
     * @param cursor cursor to use.
     * @param columnName column.
     * @return value at column.
     */
    public static long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Returns the integer value at a specified row by specified column.
     *
     * @param cursor cursor to use.
     * @param columnName column.
     * @return integer value at column.
     */
    public static int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

}
