package com.pellefen.network.api;

import android.content.SharedPreferences;
import android.util.Log;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.db.DBHelper;
import com.pellefen.db.table.ColorsTable;
import com.pellefen.db.table.CountriesTable;
import com.pellefen.db.table.LanguagesTable;
import com.pellefen.db.table.OrganizationsTable;
import com.pellefen.db.table.TagsTable;
import com.pellefen.network.model.response.ColorsResponse;
import com.pellefen.network.model.response.CountriesResponse;
import com.pellefen.network.model.response.LanguagesResponse;
import com.pellefen.network.model.response.OrganizationsResponse;
import com.pellefen.network.model.response.TagsResponse;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.util.Constants;
import com.pellefen.util.Preferences;
import com.pellefen.util.StringUtils;
import com.pellefen.util.UrlHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Provides API calls that are each independent of one another
 * and run async.
 *
 */
public class StandaloneCallManager {

    /**
     * Type codes passed to OnCallsFinished.onCallsFinished so a listener can tell which call
     * completed; each value must stay distinct.
     */
    public static final int MYINFO = 5;
    public static final int LANGUAGES = 4;
    public static final int ORGANIZATIONS = 2;
    public static final int COUNTRIES = 3;
    public static final int TAGS = 1;
    public static final int COLORS = 6;


    /**
     * Single static listener shared by every call; setting a new one replaces the old, and null
     * silences all completion reports.
     */
    public static OnCallsFinished finishedListener;

    /**
     * Gets tags from the corresponding table in the db and
     * updates it with data from the network, if older than a day
     * return cached
     */
    public static void getTags() {

        // TTL is one day; when the table was refreshed within that window the cached
        // rows are kept and completion is reported at once.
        if (!getDB().tableNeedsUpdate(TagsTable.TABLE_NAME, TagsTable.TTL)) {
            finished(TAGS);
            return;
        }

        Call<TagsResponse> call = APIManager.getAPI().tags();
        // Runs asynchronously; every path below, success, HTTP error or transport failure, reports
        // TAGS so a listener counting completions never waits forever.
        call.enqueue(new Callback<TagsResponse>() {
            @Override
            public void onResponse(Call<TagsResponse> call,
                                   Response<TagsResponse> response) {
                if (response.isSuccessful()) {
                    getDB().addTags(response.body().tags);
                    // The refresh time is stored only after the rows were written, so a failed or
                    // rejected request leaves the table due for update next time.
                    Preferences.storeTableUpdate(TagsTable.TABLE_NAME);
                    finished(TAGS);
                } else {
                    Log.d("LOG", "Failed to get tags");
                    finished(TAGS);
                }
            }

            @Override
            public void onFailure(Call<TagsResponse> call, Throwable t) {
                Log.d("LOG", "Error. " + t.getMessage());
                finished(TAGS);
            }
        });
    }

    /**
     * Gets orgs from the corresponding table in the db and
     * updates it with data from the network, if older than a day
     * return cached
     */
    public static void getOrganizations() {

        // Same one-day window as tags.
        if (!getDB().tableNeedsUpdate(OrganizationsTable.TABLE_NAME, OrganizationsTable.TTL)) {
            finished(ORGANIZATIONS);
            return;
        }

        Call<OrganizationsResponse> call = APIManager.getAPI().organizations();
        call.enqueue(new Callback<OrganizationsResponse>() {
            @Override
            public void onResponse(Call<OrganizationsResponse> call,
                                   Response<OrganizationsResponse> response) {
                if (response.isSuccessful()) {
                    // Stamp the update only on success so the next call retries after any failure.
                    getDB().addOrganizations(response.body().organizations);
                    Preferences.storeTableUpdate(OrganizationsTable.TABLE_NAME);
                    finished(ORGANIZATIONS);
                } else {
                    Log.d("LOG", "Failed to get orgs");
                    finished(ORGANIZATIONS);
                }
            }

            @Override
            public void onFailure(Call<OrganizationsResponse> call, Throwable t) {
                Log.d("LOG", "Error. " + t.getMessage());
                finished(ORGANIZATIONS);
            }
        });
    }

    /**
     * Gets countries from the corresponding table in the db and
     * updates it with data from the network, if older than a week
     * return cached
     */
    public static void getCountries() {

        // TTL is seven days, so countries are refetched at most weekly.
        if (!getDB().tableNeedsUpdate(CountriesTable.TABLE_NAME, CountriesTable.TTL)) {
            finished(COUNTRIES);
            return;
        }

        Call<CountriesResponse> call = APIManager.getAPI().countries();
        call.enqueue(new Callback<CountriesResponse>() {
            @Override
            public void onResponse(Call<CountriesResponse> call,
                                   Response<CountriesResponse> response) {
                if (response.isSuccessful()) {
                    getDB().addCountries(response.body().countries);
                    Preferences.storeTableUpdate(CountriesTable.TABLE_NAME);
                    finished(COUNTRIES);
                } else {
                    Log.d("LOG", "Failed to get countries");
                    finished(COUNTRIES);
                }
            }

            @Override
            public void onFailure(Call<CountriesResponse> call, Throwable t) {
                Log.d("LOG", "Error. " + t.getMessage());
                finished(COUNTRIES);
            }
        });
    }

    /**
     * Gets myInfo data from network (not cached) and updates
     * preferences
     */
    public static void getMyInfo() {

        // No cache check here: the user's own info is always fetched from the network.
        Call<UsersResponse> call = APIManager.getAPI().myInfo();

        call.enqueue(new Callback<UsersResponse>() {
            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                if (response.isSuccessful()) {
                    UsersResponse ur = response.body();
                    User user = ur.user;
                    UserLocation loc = ur.location;

                    SharedPreferences.Editor editor = Preferences.getEditor();
                    editor.putString(Constants.USER_NAME, StringUtils.separateWithSpaces(user.fname, user.lname));
                    String fullTitle = user.getPositionOrg();
                    // Covers both a null location and an empty one; either way placeholder
                    // coordinates of -99999 and a time of -1 mark the location as unknown.
                    if (!(loc != null && !loc.isEmpty())) {
                        editor.putFloat(Constants.LATITUDE, -99999).putFloat(Constants.LONGITUDE, -99999)
                                .putString(Constants.LOCATION,
                                        BlinkApplication.app().getString(R.string.no_location))
                                .putLong(Constants.LOCATION_TIME, -1);
                    } else {
                        String locString = loc.getLocationName();
                        // Latitude and longitude are narrowed to float because SharedPreferences
                        // has no double setter, so some precision is lost.
                        editor.putFloat(Constants.LATITUDE, (float) loc.lat).putFloat(Constants.LONGITUDE, (float) loc.lng)
                                .putString(Constants.LOCATION, locString)
                                .putLong(Constants.LOCATION_TIME, loc.ts);

                    }

                    editor.putString(Constants.USER_TITLE, fullTitle);
                    // commit() writes synchronously, so the preferences are on disk before the
                    // in-memory user is set and MYINFO is reported.
                    editor.putString(Constants.USER_IMAGE, UrlHelper.getThumbnail(user.id, user.pic))
                            .commit();
                    BlinkApplication.setUser(user);
                    // loc may be null or empty here; the shared location is set to it as is.
                    BlinkApplication.setUserLocation(loc);
                    finished(MYINFO);
                } else {
                    Log.d("LOG", "Failed to get users/me");
                    finished(MYINFO);
                }
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                Log.d("LOG", "Error. " + t.getMessage());
                finished(MYINFO);
            }
        });
    }

    /**
     * Gets languages from the corresponding table in the db and
     * updates it with data from the network, if older than a week
     * return cached
     */
    public static void getLanguages() {

        // Seven-day window, as for countries.
        if (!getDB().tableNeedsUpdate(LanguagesTable.TABLE_NAME, LanguagesTable.TTL)) {
            finished(LANGUAGES);
            return;
        }

        Call<LanguagesResponse> call = APIManager.getAPI().languages();
        call.enqueue(new Callback<LanguagesResponse>() {
            @Override
            public void onResponse(Call<LanguagesResponse> call,
                                   Response<LanguagesResponse> response) {
                if (response.isSuccessful()) {
                    getDB().addLanguages(response.body().languages);
                    Preferences.storeTableUpdate(LanguagesTable.TABLE_NAME);
                    finished(LANGUAGES);
                } else {
                    Log.d("LOG", "Failed to get countries");
                    finished(LANGUAGES);
                }
            }

            @Override
            public void onFailure(Call<LanguagesResponse> call, Throwable t) {
                Log.d("LOG", "Error. " + t.getMessage());
                finished(LANGUAGES);
            }
        });
    }

    /**
     * Gets Colors from the corresponding table in the db and
     * updates it with data from the network, if older than a week
     * return cached
     */
    public static void getColors() {

        // Seven-day window.
        if (!getDB().tableNeedsUpdate(ColorsTable.TABLE_NAME, ColorsTable.TTL)) {
            finished(COLORS);
            return;
        }

        Call<ColorsResponse> call = APIManager.getAPI().colors();
        call.enqueue(new Callback<ColorsResponse>() {
            @Override
            public void onResponse(Call<ColorsResponse> call,
                                   Response<ColorsResponse> response) {
                if (response.isSuccessful()) {
                    getDB().addColors(response.body().colors);
                    Preferences.storeTableUpdate(ColorsTable.TABLE_NAME);
                    finished(COLORS);
                } else {
                    Log.d("LOG", "Failed to get Colors");
                    finished(COLORS);
                }
            }

            @Override
            public void onFailure(Call<ColorsResponse> call, Throwable t) {
                Log.d("LOG", "Error. " + t.getMessage());
                finished(COLORS);
            }
        });
    }


    private static DBHelper getDB() {
        return BlinkApplication.getDB();
    }

    /**
     * Does nothing when no listener is set, so calls finishing after clearListener report to no
     * one.
     */
    private static void finished(int type) {
        if (finishedListener != null)
            finishedListener.onCallsFinished(type);
    }


    /**
     * Sets the listener and kicks off the myInfo call
     * @param listener A listener for calls finished
     */
    public static void getEverything(OnCallsFinished listener) {
        // Only the myInfo call is started here; the other fetches have to be started separately.
        finishedListener = listener;
        getMyInfo();
    }

    public static void clearListener() {
        finishedListener = null;
    }

    public static void setListener(OnCallsFinished listener) {
        finishedListener = listener;
    }

    /**
     * Calls a callback when one of the calls is finished. For more info see static ints
     * in this file.
     */
    public interface OnCallsFinished {
        void onCallsFinished(int type);
    }

}
