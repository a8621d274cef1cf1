package com.pellefen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pellefen.db.table.ColorsTable;
import com.pellefen.db.table.ConversationsTable;
import com.pellefen.db.table.CountriesTable;
import com.pellefen.db.table.LanguagesTable;
import com.pellefen.db.table.OrganizationsTable;
import com.pellefen.db.table.TagsTable;
import com.pellefen.db.table.UsersTable;
import com.pellefen.network.model.BlinkColor;
import com.pellefen.network.model.Country;
import com.pellefen.network.model.Language;
import com.pellefen.network.model.conversation.Conversation;
import com.pellefen.network.model.org.Organization;
import com.pellefen.network.model.user.Tag;
import com.pellefen.util.DateUtils;
import com.pellefen.util.Preferences;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides read/write access to the local SQLite database.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop and recreate every listed table, so all cached rows
     * are lost on the next open.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "blink.db";

    /**
     * onCreate and onUpgrade walk this array by reflection, so a table class left out here is
     * never created or dropped by them.
     */
    private static final Class[] PERSISTENT_MODEL_CLASSES = {
        ColorsTable.class,
        CountriesTable.class,
        LanguagesTable.class,
        OrganizationsTable.class,
        TagsTable.class,
        UsersTable.class,
        ConversationsTable.class
    };

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each class must declare its own static createTable; the lookup uses getDeclaredMethod,
        // so the empty one inherited from Table is not found and the class is skipped.
        for (Class tableClass : PERSISTENT_MODEL_CLASSES) {
            try {
                Method createTable = tableClass.getDeclaredMethod("createTable");
                // The receiver is null because createTable is static.
                String sqlString = (String) createTable.invoke(null, null);

                // A failing statement is swallowed by the catch below, so one bad table does not
                // stop the others from being created.
                db.execSQL(sqlString);
            } catch (Exception e) {
                // No createTable method, don't create table for this class
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On database upgrade, drop all tables and re-create them.
        for (Class tableClass : PERSISTENT_MODEL_CLASSES) {
            try {
                // TABLE_NAME must be declared on the class itself; a class without it keeps its
                // old table through the upgrade.
                Field tableNameField = tableClass.getDeclaredField("TABLE_NAME");
                String tableName = (String) tableNameField.get(null);

                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            } catch (Exception e) {
                // No table name field, don't drop table
            }
        }

        // Recreating runs after every drop, so no table exists in a half-old state when this
        // returns.
        onCreate(db);
    }

    /**
     * Adds tags to the SQLite database. Removes all existing tags from the database
     * before inserting.
     *
     * @param tags Tags that will be inserted into the db.
     * @return number of tags inserted into the db.
     */
    public int addTags(List<Tag> tags) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Clearing first makes each call replace the whole set rather than merge into it. If the
        // table does not exist the delete throws and the table is created instead.
        try {
            db.execSQL(TagsTable.deleteRows());
        } catch (Exception e) {
            db.execSQL(TagsTable.createTable());
        }

        int count = 0;
        // An empty list leaves the table empty and returns 0.
        for (Tag tag : tags) {
            ContentValues tagCVs = new TagsTable.Builder()
                    .id(tag.id)
                    .label(tag.label)
                    .plural(tag.plural)
                    .type(tag.type)
                    .weight(tag.weight)
                    .build();

            // The return value of insert is ignored, so count is the number of attempted rows,
            // including any that failed, such as a duplicate ID.
            db.insert(TagsTable.TABLE_NAME, null, tagCVs);
            count += 1;
        }

        return count;
    }

    /**
     * Fetches a tag by ID from the db. Will return an empty tag
     * if id does not exist.
     *
     * @param id ID of the tag to return.
     * @return an instance of the tag.
     */
    public Tag getTag(String id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = new String[] {
            TagsTable.ID,
            TagsTable.LABEL,
            TagsTable.PLURAL,
            TagsTable.TYPE,
            TagsTable.WEIGHT,
        };

        Cursor cursor = db.query(
                TagsTable.TABLE_NAME,
                columns,
                TagsTable.ID + "=?",
                new String[] { id },
                null, null, null, null);

        // A missing ID yields a Tag with unset fields, never null.
        Tag tag = new Tag();
        if (cursor != null && cursor.moveToFirst()) {
            tag.id = DBUtils.getString(cursor, TagsTable.ID);
            tag.label = DBUtils.getString(cursor, TagsTable.LABEL);
            tag.plural = DBUtils.getString(cursor, TagsTable.PLURAL);
            tag.type = DBUtils.getString(cursor, TagsTable.TYPE);
            tag.weight = DBUtils.getInt(cursor, TagsTable.WEIGHT);
        }
        if (cursor != null) cursor.close();

        return tag;
    }

    /**
     * Fetches list of all tags with the same type. Sorts by ID by default.
     *
     * @param type Type of tag.
     * @return A list of tags.
     */
    public ArrayList<Tag> getTagsByType(String type) {
        return getTagsByType(type, TagsTable.ID + " ASC");
    }

    /**
     * Fetches list of all tags with the same type.
     *
     * @param type Type of tag.
     * @param orderBy Sort type. ex: TagsTable.TYPE + " ASC"
     * @return A list of tags.
     */
    public ArrayList<Tag> getTagsByType(String type, String orderBy) {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = new String[] {
                TagsTable.ID,
                TagsTable.LABEL,
                TagsTable.PLURAL,
                TagsTable.TYPE,
                TagsTable.WEIGHT,
        };

        Cursor cursor = db.query(
                TagsTable.TABLE_NAME,
                columns,
                TagsTable.TYPE + "=?",
                new String[] { type },
                null, null,
                orderBy, null);

        ArrayList<Tag> tagList = new ArrayList<>();
        // The null check on cursor makes a null result behave like an empty table.
        while (cursor != null && cursor.moveToNext()) {
            Tag tag = new Tag();
            tag.id = DBUtils.getString(cursor, TagsTable.ID);
            tag.label = DBUtils.getString(cursor, TagsTable.LABEL);
            tag.plural = DBUtils.getString(cursor, TagsTable.PLURAL);
            tag.type = DBUtils.getString(cursor, TagsTable.TYPE);
            tag.weight = DBUtils.getInt(cursor, TagsTable.WEIGHT);

            tagList.add(tag);
        }
        if (cursor != null) cursor.close();

        return tagList;
    }

    /**
     * Add organizations to the db.
     *
     * @param organizations Organizations to add.
     * @return number of organizations added.
     */
    public int addOrganizations(List<Organization> organizations) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Same clear-or-create step as addTags; the list always replaces earlier organizations.
        try {
            db.execSQL(OrganizationsTable.deleteRows());
        } catch (Exception e) {
            db.execSQL(OrganizationsTable.createTable());
        }

        int count = 0;
        for (Organization organization : organizations) {
            ContentValues orgCV = new OrganizationsTable.Builder()
                    .id(organization.id)
                    .name(organization.name)
                    .founded(organization.founded)
                    .staff(organization.staff)
                    .website(organization.website)
                    .type(organization.type)
                    .build();

            db.insert(OrganizationsTable.TABLE_NAME, null, orgCV);
            count += 1;
        }

        return count;
    }

    /**
     * Fetches and creates an organization based on the id.
     * Will create an empty organization if it does not exists.
     *
     * @param id Id of the organization to create.
     * @return an instance of the organization.
     */
    public Organization getOrganization(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[] {
                OrganizationsTable.ID,
                OrganizationsTable.NAME,
                OrganizationsTable.FOUNDED,
                OrganizationsTable.STAFF,
                OrganizationsTable.WEBSITE,
                OrganizationsTable.TYPE,
        };

        Cursor cursor = db.query(
                OrganizationsTable.TABLE_NAME,
                columns,
                OrganizationsTable.ID + "=?",
                new String[] { id },
                null, null,
                null, null);

        Organization organization = new Organization();
        // Only ID and name are copied back, although the query also selects founded, staff,
        // website and type.
        if (cursor != null && cursor.moveToFirst()) {
            organization.id = DBUtils.getString(cursor, OrganizationsTable.ID);
            organization.name = DBUtils.getString(cursor, OrganizationsTable.NAME);
        }
        if (cursor != null) cursor.close();

        return organization;
    }

    /**
     * Fetches list of all organizations.
     *
     * @return List of organizations.
     */
    public List<Organization> getOrganizations() {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[] {
                OrganizationsTable.ID,
                OrganizationsTable.NAME,
        };

        Cursor cursor = db.query(
                OrganizationsTable.TABLE_NAME,
                columns,
                null,
                null,
                null, null,
                OrganizationsTable.NAME + " ASC", null);

        ArrayList<Organization> organizationList = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            Organization organization = new Organization();
            organization.id = DBUtils.getString(cursor, OrganizationsTable.ID);
            organization.name = DBUtils.getString(cursor, OrganizationsTable.NAME);

            organizationList.add(organization);
        }
        if (cursor != null) cursor.close();

        return organizationList;
    }

    /**
     * Adds a list of countries to the db.
     *
     * @param countries List of countries.
     * @return number of countries inserted.
     */
    public int addCountries(List<Country> countries) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The country list always replaces what was stored before.
        try {
            db.execSQL(CountriesTable.deleteRows());
        } catch (Exception e) {
            db.execSQL(CountriesTable.createTable());
        }

        int count = 0;
        for (Country country : countries) {
            ContentValues countryCV = new CountriesTable.Builder()
                    .id(country.id)
                    .name(country.name)
                    .build();

            db.insert(CountriesTable.TABLE_NAME, null, countryCV);
            count += 1;
        }

        return count;
    }

    /**
     * Fetches and returns a country based on id.
     *
     * @param countryId ID of the country to create.
     * @return instance of the country.
     */
    public Country getCountry(String countryId) {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = new String[] {
                CountriesTable.ID,
                CountriesTable.NAME,
        };

        Cursor cursor = db.query(
                CountriesTable.TABLE_NAME,
                columns,
                CountriesTable.ID + "=?",
                new String[] { countryId },
                null, null,
                null, null);

        Country country = new Country();
        if (cursor != null && cursor.moveToFirst()) {
            country.id = DBUtils.getString(cursor, CountriesTable.ID);
            country.name = DBUtils.getString(cursor, CountriesTable.NAME);
        }
        if (cursor != null) cursor.close();

        return country;
    }

    /**
     * Drops a table based on name.
     *
     * @param tableName name of table to drop.
     */
    public void dropTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The name is concatenated into the SQL, so it must be a table name from this package's
        // table classes.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Checks if a table is missing data or has reach the age limit.
     *
     * @param tableName name of table.
     * @param ttl age limit in seconds.
     * @return true if the table is empty, missing info or too old.
     */
    public boolean tableNeedsUpdate(String tableName, long ttl) {
        long lastUpdate = Preferences.getTableLastUpdate(tableName);

        // True when there is no recorded update time, the table has no rows, or ttl seconds or
        // more have passed. With ttl 86400, a table last updated 86400 seconds ago needs an
        // update.
        return lastUpdate <= 0
                || countRows(tableName) <= 0
                || DateUtils.secondsSince(lastUpdate) >= ttl;
    }

    /**
     * Returns number of rows in a table.
     *
     * @param tableName Name of the table.
     * @return number of rows in the table.
     */
    public int countRows(String tableName) {
        // Every row is loaded only to take the cursor's count; this throws if the table does not
        // exist.
        String countQuery = "SELECT  * FROM " + tableName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Fetches a list of countries from the db.
     *
     * @return List of countries.
     */
    public List<Country> getCountries() {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[] {
                CountriesTable.ID,
                CountriesTable.NAME,
        };

        Cursor cursor = db.query(
                CountriesTable.TABLE_NAME,
                columns,
                null,
                null,
                null, null,
                CountriesTable.NAME + " ASC",
                null);

        ArrayList<Country> countryList = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            Country country = new Country();
            country.id = DBUtils.getString(cursor, CountriesTable.ID);
            country.name = DBUtils.getString(cursor, CountriesTable.NAME);

            countryList.add(country);
        }
        if (cursor != null) cursor.close();

        return countryList;
    }

    /**
     * Fetches a list of languages from the db.
     *
     * @return List of languages.
     */
    public List<Language> getLanguages() {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[] {
                LanguagesTable.ID,
                LanguagesTable.NAME,
        };

        Cursor cursor = db.query(
                LanguagesTable.TABLE_NAME,
                columns,
                null,
                null,
                null, null,
                LanguagesTable.NAME + " ASC",
                null);

        ArrayList<Language> languageList = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            Language language = new Language();
            language.id = DBUtils.getString(cursor, LanguagesTable.ID);
            language.name = DBUtils.getString(cursor, LanguagesTable.NAME);

            languageList.add(language);
        }
        if (cursor != null) cursor.close();

        return languageList;
    }

    /**
     * Fetches and creates a language based on ID.
     * Will return an empty language if id doesn't exists.
     *
     * @param languageId ID of language to fetch.
     * @return instance of the language.
     */
    public Language getLanguage(String languageId) {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = new String[] {
                LanguagesTable.ID,
                LanguagesTable.NAME,
        };

        Cursor cursor = db.query(
                LanguagesTable.TABLE_NAME,
                columns,
                LanguagesTable.ID + "=?",
                new String[] { languageId },
                null, null,
                null, null);

        Language language = new Language();
        if (cursor != null && cursor.moveToFirst()) {
            language.id = DBUtils.getString(cursor, LanguagesTable.ID);
            language.name = DBUtils.getString(cursor, LanguagesTable.NAME);
        }
        if (cursor != null) cursor.close();

        return language;
    }

    /**
     * Adds a list of languages to the db.
     *
     * @param languages List of languages.
     * @return Number of languages added into the db.
     */
    public int addLanguages(List<Language> languages) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The language list always replaces what was stored before.
        try {
            db.execSQL(LanguagesTable.deleteRows());
        } catch (Exception e) {
            db.execSQL(LanguagesTable.createTable());
        }

        int count = 0;
        for (Language language : languages) {
            ContentValues languageCV = new LanguagesTable.Builder()
                    .id(language.id)
                    .name(language.name)
                    .build();

            db.insert(LanguagesTable.TABLE_NAME, null, languageCV);
            count += 1;
        }

        return count;
    }

    /**
     * Adds a list of colors to the db.
     *
     * @param colors Colors to add.
     * @return number of colors added.
     */
    public int addColors(List<BlinkColor> colors) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The color list always replaces what was stored before.
        try {
            db.execSQL(ColorsTable.deleteRows());
        } catch (Exception e) {
            db.execSQL(ColorsTable.createTable());
        }

        int count = 0;
        for (BlinkColor color : colors) {
            ContentValues colorCV = new ColorsTable.Builder()
                    .id(color.id)
                    .rgb(color.rgb)
                    .build();

            db.insert(ColorsTable.TABLE_NAME, null, colorCV);
            count += 1;
        }

        return count;
    }

    /**
     * Fetches and creates an instance of the color based on id.
     * Creates an empty color if id does not exists.
     *
     * @param colorId ID of colors to fetch.
     * @return instance of the color.
     */
    public BlinkColor getColor(String colorId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[] {
                ColorsTable.ID,
                ColorsTable.RGB,
        };

        Cursor cursor = db.query(
                ColorsTable.TABLE_NAME,
                columns,
                ColorsTable.ID + "=?",
                new String[] { colorId },
                null, null,
                null, null);

        BlinkColor color = new BlinkColor();
        if (cursor != null && cursor.moveToFirst()) {
            color.id = DBUtils.getString(cursor, ColorsTable.ID);
            color.rgb = DBUtils.getString(cursor, ColorsTable.RGB);
        }
        if (cursor != null) cursor.close();

        return color;
    }

    /**
     * Add a conversation to the db.
     *
     * @param conversation Conversation to add.
     * @return true if conversation was added.
     */
    public boolean addConversation(Conversation conversation) {
        SQLiteDatabase db = this.getWritableDatabase();

        // An earlier copy of this conversation is replaced; the other conversations stay.
        try {
            db.delete(ConversationsTable.TABLE_NAME, ConversationsTable.ID + "=?", new String[] { conversation.id });
        } catch (Exception e) {
            db.execSQL(ConversationsTable.createTable());
        }

        // new_messages and subscribers must be non-null, since they are copied into new lists
        // before being passed on.
        ContentValues conversationCV = new ConversationsTable.Builder()
                .id(conversation.id)
                .active(conversation.active)
                .first_msg(conversation.first_msg)
                .last_delivered(conversation.last_delivered)
                .multi(conversation.multi)
                .new_messages(new ArrayList<String>(conversation.new_messages))
                .owner(conversation.owner)
                .subscribers(new ArrayList<String>(conversation.subscribers))
                .topic(conversation.topic)
                .ts(conversation.ts)
                .updated(conversation.updated)
                .build();

        // insert returns -1 on failure, so any row ID of 0 or more counts as success.
        return db.insert(ConversationsTable.TABLE_NAME, null, conversationCV) > -1;
    }

    /**
     * Fetches a conversation from the db.
     *
     * @param convId ID of conversation to fetch.
     * @return instance of the conversation.
     */
    public Conversation getConversation(String convId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[] {
                ConversationsTable.ID,
                ConversationsTable.FIRST_MSG,
                ConversationsTable.UPDATED,
        };

        Cursor cursor = db.query(
                ConversationsTable.TABLE_NAME,
                columns,
                ConversationsTable.ID + "=?",
                new String[] { convId },
                null, null,
                null, null);

        Conversation conversation = new Conversation();
        // Unlike the other getters, this one returns null when the ID is missing.
        if (cursor != null && cursor.moveToFirst()) {
            conversation.id = DBUtils.getString(cursor, ConversationsTable.ID);
            conversation.first_msg = DBUtils.getString(cursor, ConversationsTable.FIRST_MSG);
            conversation.updated = DBUtils.getString(cursor, ConversationsTable.UPDATED);
            cursor.close();
            return conversation;
        }
        if (cursor != null) cursor.close();

        return null;
    }
}
