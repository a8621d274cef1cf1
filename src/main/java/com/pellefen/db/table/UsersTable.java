/*
 * Declares no own members, so the reflective create and drop steps skip this class.
 */
package com.pellefen.db.table;

public class UsersTable extends Table {
}
