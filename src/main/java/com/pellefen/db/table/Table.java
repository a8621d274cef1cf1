package com.pellefen.db.table;

/**
 * Database tables.
 */
public abstract class Table {

    /**
     * returns the table's SQL CREATE TABLE statement.
     */
    public static String createTable() { return ""; }

}
