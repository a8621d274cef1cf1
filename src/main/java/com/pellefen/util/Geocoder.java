/*
 * Turns free text, device fixes and place ids into UserLocation records and place suggestions. It
 * uses the platform geocoder when one is present, and otherwise the Google geocoding and Places
 * web services through blocking OkHttp calls. Each web method builds a query URL from the fragment
 * constants below, then checks both HTTP success and the JSON "status" field before reading fields
 * with Gson. Failures during a request or while parsing are caught and give null instead of an
 * exception. getFromString is the entry point for text; its fallback, getReverseFromGoogleMaps,
 * feeds the shared parser getFromGoogleMaps(String), and a Place id from getFromGooglePlaces feeds
 * the two details methods.
 */
package com.pellefen.util;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.pellefen.network.model.user.UserLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Geocoder {

    /**
     * Keys and status values read from geocoding JSON; only the first entry of each component's
     * "types" array is compared against the type constants.
     */
    public static final String GOOGLE_MAPS_FORMATTED_ADDRESS = "formatted_address";
    public static final String GOOGLE_MAPS_ADDRESS_COMPONENTS = "address_components";
    public static final String GOOGLE_MAPS_LONG_NAME = "long_name";
    public static final String GOOGLE_MAPS_SHORT_NAME = "short_name";
    public static final String GOOGLE_MAPS_TYPES = "types";
    public static final String GOOGLE_MAPS_GEOMETRY = "geometry";
    public static final String GOOGLE_MAPS_GEOMETRY_LOCATION = "location";
    public static final String GOOGLE_MAPS_GEOMETRY_LOCATION_LAT = "lat";
    public static final String GOOGLE_MAPS_GEOMETRY_LOCATION_LNG = "lng";
    public static final String GOOGLE_MAPS_STATUS = "status";
    public static final String GOOGLE_MAPS_STATUS_ZERO_RESULTS = "ZERO_RESULTS";
    public static final String GOOGLE_MAPS_STATUS_OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";
    public static final String GOOGLE_MAPS_STATUS_REQUEST_DENIED = "REQUEST_DENIED";
    public static final String GOOGLE_MAPS_STATUS_INVALID_REQUEST = "INVALID_REQUEST";
    public static final String GOOGLE_MAPS_STATUS_OK = "OK";
    public static final String GOOGLE_MAPS_RESULTS = "results";
    public static final String GOOGLE_MAPS_TYPE_ROUTE = "route";
    public static final String GOOGLE_MAPS_TYPE_STREET_NUMBER = "street_number";
    public static final String GOOGLE_MAPS_TYPE_ADMINISTRATIVE_AREA = "administrative_area_level_1";
    public static final String GOOGLE_MAPS_TYPE_LOCALITY = "locality";
    public static final String GOOGLE_MAPS_TYPE_NEIGHBORHOOD = "neighborhood";
    public static final String GOOGLE_MAPS_TYPE_ZIP_CODE = "postal_code";
    public static final String GOOGLE_MAPS_TYPE_COUNTRY = "country";
    public static final int GOOGLE_MAPS_OK = 200;

    /**
     * Keys and values read from Places autocomplete and details responses; the details methods
     * also reuse the geometry and lat/lng keys above.
     */
    public static final String GOOGLE_PLACES_PREDICTIONS = "predictions";
    public static final String GOOGLE_PLACES_DESCRIPTION = "description";
    public static final String GOOGLE_PLACES_ID = "place_id";
    public static final String GOOGLE_PLACES_ALL_TYPES = "types";
    public static final String GOOGLE_PLACES_TYPE_COUNTRY = "country";
    public static final String GOOGLE_PLACES_PLACE_RESULT = "result";
    public static final String GOOGLE_PLACES_PLACE_VIEWPORT = "viewport";
    public static final String GOOGLE_PLACES_PLACE_NORTHEAST = "northeast";
    public static final String GOOGLE_PLACES_PLACE_SOUTHWEST = "southwest";
    public static final String GOOGLE_PLACES_TYPE_STATE_PROVINCE_DEPARTMENT = "administrative_area_level_1";
    public static final String GOOGLE_PLACES_STATUS = "status";
    public static final String GOOGLE_PLACES_STATUS_OK = "OK";
    public static final String GOOGLE_PLACES_STATUS_OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";
    public static final int GOOGLE_PLACES_OK = 200;

    /**
     * Query-string fragments: the "?" fragments must directly follow a base URL and the "&"
     * fragments come after them, so the concatenation order in each request matters.
     */
    private static final String GOOGLE_PLACES_SENSOR = "&sensor=";
    private static final String GOOGLE_MAPS_SENSOR = "&sensor=";
    private static final String GOOGLE_MAPS_LAT = "?latlng=";
    private static final String GOOGLE_MAPS_ADDR = "?address=";
    private static final String GOOGLE_MAPS = Hosts.at("https://maps.googleapis.com/maps/api/geocode/json");
    private static final String GOOGLE_MAPS_API_KEY = "&key=";
    private static final String GOOGLE_PLACES = Hosts.at("https://maps.googleapis.com/maps/api/place/autocomplete/json");
    private static final String GOOGLE_PLACES_INPUT = "?input=";
    private static final String GOOGLE_PLACES_TYPES = "&types=";
    private static final String GOOGLE_PLACES_DETAILS = Hosts.at("https://maps.googleapis.com/maps/api/place/details/json");
    private static final String GOOGLE_PLACES_PLACE_ID = "?placeid=";
    private static final String GOOGLE_PLACES_LANGUAGE = "&language=";
    private static final String GOOGLE_MAPS_API_KEY_VALUE = "YOUR_GOOGLE_API_KEY";
    /**
     * Platform geocoder, used only by getFromString after isPresent() reports a backend.
     */
    private android.location.Geocoder geocoder;

    /**
     * Only the platform geocoder needs the context; the web methods build their own clients per
     * call.
     */
    public Geocoder(Context context) {
        geocoder = new android.location.Geocoder(context);
    }

    /**
     * Forward-geocodes free text: it URL-encodes the text as the address parameter and hands the
     * finished URL to the shared parser. Returns null when the URI is rejected or the parser finds
     * nothing.
     */
    public UserLocation getReverseFromGoogleMaps(String location) {
        URI uri;
        UserLocation userLocation = null;
        try {
            // Encoding is needed because the text can hold spaces and commas, e.g. "12 Main St" is
            // sent as "12+Main+St".
            uri = new URI(GOOGLE_MAPS + GOOGLE_MAPS_ADDR + URLEncoder.encode(location, "utf8") + GOOGLE_MAPS_SENSOR + true + GOOGLE_MAPS_API_KEY + GOOGLE_MAPS_API_KEY_VALUE);

            userLocation = getFromGoogleMaps(uri.toString());
        } catch (URISyntaxException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return userLocation;
    }

    /**
     * Reverse-geocodes a device fix by sending "lat,lng", each written with Double.toString, as
     * the latlng parameter. The location must be non-null, since the NullPointerException it would
     * cause is not caught here.
     */
    public UserLocation getFromGoogleMaps(Location location) {
        URI uri;
        UserLocation userLocation = null;
        try {
            uri = new URI(GOOGLE_MAPS + GOOGLE_MAPS_LAT
                    + location.getLatitude() + "," + location.getLongitude()
                    + GOOGLE_MAPS_SENSOR + true + GOOGLE_MAPS_API_KEY + GOOGLE_MAPS_API_KEY_VALUE);

            userLocation = getFromGoogleMaps(uri.toString());
        } catch (URISyntaxException e) {
        }
        return userLocation;
    }

    /**
     * Runs a GET on a complete URL and parses a geocoding response into a UserLocation. It returns
     * null on HTTP failure, on any status other than OK (ZERO_RESULTS and OVER_QUERY_LIMIT
     * included), on an empty results array, or on any exception. execute() blocks, so callers must
     * run this off the main thread.
     */
    public UserLocation getFromGoogleMaps(String location) {
        UserLocation loc = null;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(location)
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String r = response.body().string();
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(r).getAsJsonObject();
                String status = object.get(GOOGLE_MAPS_STATUS).getAsString();

                if (status.equals(GOOGLE_MAPS_STATUS_OK)) {
                    JsonArray results = object.get(GOOGLE_MAPS_RESULTS)
                            .getAsJsonArray();
                    if (results.size() > 0) {
                        // city holds the locality's short name only to stop the scan; the long
                        // name is what gets stored.
                        String city = "";
                        String subLocality = "";
                        String longName = "";
                        String countryIso = "";
                        String zipCCode = "";

                        String street = "";
                        String streetNo = "";
                        String state = "";

                        // keep scanning results until one of them provides a locality
                        for (int i = 0; results.size() > i && city.length() == 0; i++) {
                            // Each scanned result overwrites any field it also carries, so fields
                            // can mix results, e.g. the street from result 0 and the city from
                            // result 1 when result 0 had no locality.
                            JsonArray addressComp = results.get(i)
                                    .getAsJsonObject()
                                    .get(GOOGLE_MAPS_ADDRESS_COMPONENTS)
                                    .getAsJsonArray();

                            for (int j = 0; addressComp.size() > j; j++) {
                                JsonArray types = addressComp.get(j)
                                        .getAsJsonObject()
                                        .get(GOOGLE_MAPS_TYPES)
                                        .getAsJsonArray();
                                String shortN = addressComp.get(j)
                                        .getAsJsonObject()
                                        .get(GOOGLE_MAPS_SHORT_NAME)
                                        .getAsString();
                                String longN = addressComp.get(j)
                                        .getAsJsonObject()
                                        .get(GOOGLE_MAPS_LONG_NAME)
                                        .getAsString();
                                // Only the first type picks the field: a component typed
                                // ["locality","political"] matches, but one that lists locality
                                // second is ignored.
                                String type = types.get(0).getAsString();

                                if (type.equals(GOOGLE_MAPS_TYPE_STREET_NUMBER))
                                    streetNo = shortN;
                                else if (type.equals(GOOGLE_MAPS_TYPE_ROUTE))
                                    street = shortN;
                                else if (type.equals(GOOGLE_MAPS_TYPE_NEIGHBORHOOD))
                                    subLocality = shortN;
                                else if (type.equals(GOOGLE_MAPS_TYPE_LOCALITY)) {
                                    city = shortN;
                                    longName = longN;
                                }
                                else if (type.equals(GOOGLE_MAPS_TYPE_ADMINISTRATIVE_AREA))
                                    state = shortN;
                                else if (type.equals(GOOGLE_MAPS_TYPE_COUNTRY)) {
                                    countryIso = shortN;
                                }
                                else if (type.equals(GOOGLE_MAPS_TYPE_ZIP_CODE))
                                    zipCCode = shortN;
                            }
                        }

                        // A space is added only when there is a number: "12" and "Main St" give
                        // "12 Main St", "" and "Main St" give "Main St", and two empty parts give
                        // "".
                        String addr = streetNo;
                        if (streetNo.length() > 0) {
                            addr += " ";
                        }
                        addr += street;

                        // Coordinates always come from the first result, even when the address
                        // fields came from a later one.
                        JsonObject jsonObject = results.get(0).getAsJsonObject();
                        JsonObject geometry = jsonObject.get(GOOGLE_MAPS_GEOMETRY).getAsJsonObject();

                        double mLatitude = 0;
                        double mLongitude = 0;
                        if (geometry != null) {
                            JsonObject geometryLocation = geometry
                                    .get(GOOGLE_MAPS_GEOMETRY_LOCATION)
                                    .getAsJsonObject();
                            mLatitude = geometryLocation
                                    .get(GOOGLE_MAPS_GEOMETRY_LOCATION_LAT)
                                    .getAsDouble();
                            mLongitude = geometryLocation
                                    .get(GOOGLE_MAPS_GEOMETRY_LOCATION_LNG)
                                    .getAsDouble();
                        }

                        // Stores the locality long name as the place name, the current epoch
                        // milliseconds as the timestamp, and the joined street as the address.
                        loc = new UserLocation(Preferences.getUserId(),
                                mLatitude,
                                mLongitude,
                                longName,
                                countryIso,
                                new Date().getTime(),
                                addr,
                                subLocality,
                                state,
                                zipCCode);
                    }
                } else if (status.equals(GOOGLE_MAPS_STATUS_OVER_QUERY_LIMIT)) {
                }
            }
        } catch (IOException e) {
        } catch (JsonParseException e) {
        } catch (Exception e) {
        }
        return loc;
    }

    /**
     * Queries Places autocomplete for the input, limited by the URL-encoded types value and the
     * device language, e.g. "en". Returns null on HTTP failure, a non-OK status, no predictions or
     * any exception. Otherwise it returns an array, which is empty when every prediction was
     * filtered out.
     */
    public Place[] getFromGooglePlaces(String location, String types) {
        OkHttpClient client = new OkHttpClient();
        Place[] gPlaces = null;
        try {
            Request request = new Request.Builder()
                    .url(GOOGLE_PLACES + GOOGLE_PLACES_INPUT
                            + URLEncoder.encode(location, "utf8") + GOOGLE_PLACES_TYPES + URLEncoder.encode(types, "utf8") + GOOGLE_PLACES_LANGUAGE + Locale.getDefault().getLanguage() + GOOGLE_PLACES_SENSOR + true + GOOGLE_MAPS_API_KEY + GOOGLE_MAPS_API_KEY_VALUE)
                    .build();
            // A blocking call, like every request in this class, so it must not run on the main
            // thread.
            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                Vector<Place> list = new Vector<Place>();

                String r = response.body().string();
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(r).getAsJsonObject();
                String status = object.get(GOOGLE_PLACES_STATUS).getAsString();

                if (status.equals(GOOGLE_PLACES_STATUS_OK)) {
                    JsonArray results = object.get(GOOGLE_PLACES_PREDICTIONS).getAsJsonArray();
                    if (results.size() > 0) {
                        for (int i = 0; results.size() > i; i++) {

                            JsonArray addressComp = results.get(i).getAsJsonObject().get(GOOGLE_PLACES_ALL_TYPES).getAsJsonArray();

                            // Drops predictions whose first type is country or
                            // administrative_area_level_1 so only more specific places remain;
                            // e.g. three predictions with one country give an array of two.
                            if (addressComp == null || (!addressComp.get(0).getAsString().equals(GOOGLE_PLACES_TYPE_COUNTRY) && !addressComp.get(0).getAsString().equals(GOOGLE_PLACES_TYPE_STATE_PROVINCE_DEPARTMENT))) {
                                Place place = new Place(results.get(i).getAsJsonObject().get(GOOGLE_PLACES_ID).getAsString(), results.get(i).getAsJsonObject().get(GOOGLE_PLACES_DESCRIPTION).getAsString());
                                list.add(place);
                            }
                        }

                        // Vector keeps insertion order, so the array follows the order the service
                        // returned.
                        gPlaces = new Place[list.size()];
                        list.copyInto(gPlaces);
                    }
                } else if (status.equals(GOOGLE_PLACES_STATUS_OVER_QUERY_LIMIT)) {
                }
            }
        } catch (IOException e) {
        } catch (JsonParseException e) {
        } catch (Exception e) {
        }

        return gPlaces;
    }

    /**
     * Treats the argument as a place id and returns the viewport from its details as bounds, or
     * null on any failure.
     */
    public LatLngBounds getViewportFromGooglePlaces(String location) {
        OkHttpClient client = new OkHttpClient();
        LatLngBounds bounds = null;
        try {
            Request request = new Request.Builder()
                    .url(GOOGLE_PLACES_DETAILS + GOOGLE_PLACES_PLACE_ID
                            + URLEncoder.encode(location, "utf8") + GOOGLE_PLACES_LANGUAGE + Locale.getDefault().getLanguage() + GOOGLE_MAPS_API_KEY + GOOGLE_MAPS_API_KEY_VALUE)
                    .build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String r = response.body().string();
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(r).getAsJsonObject();
                String status = object.get(GOOGLE_PLACES_STATUS).getAsString();
                if (status.equals(GOOGLE_PLACES_STATUS_OK)) {
                    // A details response holds a single object under "result", not an array.
                    JsonObject result = object.get(GOOGLE_PLACES_PLACE_RESULT).getAsJsonObject();
                    JsonObject geometry = result.get(GOOGLE_MAPS_GEOMETRY).getAsJsonObject();

                    JsonObject viewport = geometry.get(GOOGLE_PLACES_PLACE_VIEWPORT).getAsJsonObject();

                    JsonObject viewportNE = viewport.get(GOOGLE_PLACES_PLACE_NORTHEAST).getAsJsonObject();
                    JsonObject viewportSW = viewport.get(GOOGLE_PLACES_PLACE_SOUTHWEST).getAsJsonObject();

                    LatLng ne = new LatLng(viewportNE.get(
                            GOOGLE_MAPS_GEOMETRY_LOCATION_LAT).getAsDouble(),
                            viewportNE.get(GOOGLE_MAPS_GEOMETRY_LOCATION_LNG)
                                    .getAsDouble());
                    LatLng sw = new LatLng(viewportSW.get(
                            GOOGLE_MAPS_GEOMETRY_LOCATION_LAT).getAsDouble(),
                            viewportSW.get(GOOGLE_MAPS_GEOMETRY_LOCATION_LNG)
                                    .getAsDouble());

                    // LatLngBounds takes the southwest corner first. It throws when the southwest
                    // latitude is above the northeast one, and the final catch turns that into a
                    // null return.
                    bounds = new LatLngBounds(sw, ne);
                } else if (status.equals(GOOGLE_PLACES_STATUS_OVER_QUERY_LIMIT)) {
                }
            }
        } catch (IOException e) {
        } catch (JsonParseException e) {
        } catch (Exception e) {
        }

        return bounds;
    }

    /**
     * Fetches details for a place id and maps that single result's components into a UserLocation.
     * It uses the same first-type rules as getFromGoogleMaps(String), but without a scan across
     * results, since there is only one.
     */
    public UserLocation getInfoFromGooglePlaces(String location) {
        OkHttpClient client = new OkHttpClient();
        UserLocation userLocation = null;
        try {
            Request request = new Request.Builder()
                    .url(GOOGLE_PLACES_DETAILS + GOOGLE_PLACES_PLACE_ID
                            + URLEncoder.encode(location, "utf8") + GOOGLE_PLACES_LANGUAGE + Locale.getDefault().getLanguage() + GOOGLE_MAPS_API_KEY + GOOGLE_MAPS_API_KEY_VALUE)
                    .build();
            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                String r = response.body().string();
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(r).getAsJsonObject();
                String status = object.get(GOOGLE_PLACES_STATUS).getAsString();

                if (status.equals(GOOGLE_PLACES_STATUS_OK)) {
                    JsonObject results = object.get(GOOGLE_PLACES_PLACE_RESULT).getAsJsonObject();
                    JsonArray addressComp = results.get(
                            GOOGLE_MAPS_ADDRESS_COMPONENTS).getAsJsonArray();

                    String subLocality = "";
                    String longName = "";
                    String countryIso = "";
                    String zipCCode = "";

                    String streetNumber = "";
                    String street = "";
                    String state = "";

                    for (int j = 0; addressComp.size() > j; j++) {
                        JsonArray types = addressComp.get(j).getAsJsonObject()
                                .get(GOOGLE_MAPS_TYPES).getAsJsonArray();
                        String shortN = addressComp.get(j).getAsJsonObject()
                                .get(GOOGLE_MAPS_SHORT_NAME).getAsString();
                        String longN = addressComp.get(j).getAsJsonObject()
                                .get(GOOGLE_MAPS_LONG_NAME).getAsString();
                        String type = types.get(0).getAsString();

                        if (type.equals(GOOGLE_MAPS_TYPE_STREET_NUMBER))
                            streetNumber = shortN;
                        else if (type.equals(GOOGLE_MAPS_TYPE_ROUTE))
                            street = shortN;
                        else if (type.equals(GOOGLE_MAPS_TYPE_NEIGHBORHOOD))
                            subLocality = shortN;
                        else if (type.equals(GOOGLE_MAPS_TYPE_LOCALITY)) {
                            // Unlike the geocoding parser, no short locality name is tracked here;
                            // only the long name is kept.
                            longName = longN;
                        }
                        else if (type.equals(GOOGLE_MAPS_TYPE_ADMINISTRATIVE_AREA))
                            state = shortN;
                        else if (type.equals(GOOGLE_MAPS_TYPE_COUNTRY))
                            countryIso = shortN;
                        else if (type.equals(GOOGLE_MAPS_TYPE_ZIP_CODE))
                            zipCCode = shortN;
                    }

                    JsonObject geometry = results.get(GOOGLE_MAPS_GEOMETRY).getAsJsonObject();

                    double mLatitude = 0;
                    double mLongitude = 0;

                    if (geometry != null) {
                        JsonObject geometryLocation = geometry.get(GOOGLE_MAPS_GEOMETRY_LOCATION).getAsJsonObject();
                        mLatitude = geometryLocation.get(GOOGLE_MAPS_GEOMETRY_LOCATION_LAT).getAsDouble();

                        mLongitude = geometryLocation.get(GOOGLE_MAPS_GEOMETRY_LOCATION_LNG).getAsDouble();
                    }

                    // The address uses the same joining rule: "12" and "Main St" give "12 Main
                    // St", and an empty number gives just the street.
                    userLocation = new UserLocation(Preferences.getUserId(),
                            mLatitude,
                            mLongitude,
                            longName,
                            countryIso,
                            new Date().getTime(),
                            streetNumber + (streetNumber.length() > 0 ? " " : "") + street,
                            subLocality,
                            state,
                            zipCCode);

                } else if (status.equals(GOOGLE_PLACES_STATUS_OVER_QUERY_LIMIT)) {
                }
            }
        } catch (IOException e) {
        } catch (JsonParseException e) {
        } catch (Exception e) {
        }

        return userLocation;
    }

    /**
     * Geocodes free text with the platform geocoder when isPresent() reports one, and otherwise
     * with the web service. An IOException from the platform call also falls back to the web
     * service, but an empty platform result returns null with no fallback.
     */
    public UserLocation getFromString(String location) {
        UserLocation loc = null;
        if (!android.location.Geocoder.isPresent())
            loc = getReverseFromGoogleMaps(location);
        else {
            try {
                // Asks for up to five matches, but only the first is used.
                List<Address> addressList = geocoder.getFromLocationName(location, 5);

                if (addressList != null && addressList.size() > 0) {
                    Address address = addressList.get(0);
                    String formatted = address.getAddressLine(0);
                    // Clears the street line when the match has neither a thoroughfare nor a
                    // sub-thoroughfare, so a city-level match is not stored as a street address.
                    if (address.getThoroughfare() == null
                            && address.getSubThoroughfare() == null)
                        formatted = "";

                    String countryIso = address.getCountryCode() == null ? ""
                            : address.getCountryCode();
                    String countryName = address.getCountryName() == null ? ""
                            : address.getCountryName();
                    String zipCCode = address.getPostalCode() == null ? ""
                            : address.getPostalCode();
                    String subLocality = address.getSubLocality() == null ? ""
                            : address.getSubLocality();
                    String adminArea = address.getAdminArea() == null ? ""
                            : address.getAdminArea();
                    String locality = address.getLocality() == null ? ""
                            : address.getLocality();
                    // A match with no locality and no street uses its first address line as the
                    // place name, and its address stays empty.
                    if (address.getLocality() == null && formatted.length() == 0) {
                        locality = address.getAddressLine(0) == null ? ""
                                : address.getAddressLine(0);
                    }

                    // System.currentTimeMillis() gives the same epoch-millisecond value as new
                    // Date().getTime() in the web parsers.
                    loc = new UserLocation(Preferences.getUserId(),
                            address.getLatitude(), address.getLongitude(),
                            locality, countryIso,
                            System.currentTimeMillis(), formatted, subLocality,
                            adminArea, zipCCode);
                }
            } catch (IOException e) {
                loc = getReverseFromGoogleMaps(location);
            }
        }

        return loc;
    }

    /**
     * Non-static, so each instance keeps a reference to its enclosing Geocoder; instances are
     * built only from a prediction's place_id and description.
     */
    public class Place {

        private String id;
        private String desc;

        Place(String id, String desc) {
            this.id = id;
            this.desc = desc;
        }

        public String getId() {
            return id;
        }

        public String getDescription() {
            return desc;
        }

        /**
         * Returns the description, so anything that renders items through toString shows the
         * suggestion text.
         */
        public String toString() {
            return this.getDescription();
        }
    }
}
