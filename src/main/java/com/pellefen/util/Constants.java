/*
 * Holds app-wide string keys, format patterns, a header name and time spans as compile-time
 * constants. The class is final and has only static members and one nested holder class.
 */
package com.pellefen.util;

public final class Constants {

	public static final String BLINK_CLIENT_UUID = "CLIENT_UUID_PLACEHOLDER";
	public static final String DEVICE_ANDROID = "1";
	/**
	 * The four-letter text null, not a null reference, for comparing against values that arrived
	 * as text.
	 */
	public static final String NULL_STRING = "null";
	public static final String ALARM = "alarm";
	public static final String USER = "user_key";
	public static final String TITLE = "title_key";
	public static final String LAT_LONG = "latlong_key";
	public static final String LOCATION = "location_key";
	public static final String LOCATION_TIME = "location_time_key";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String USERS = "users_key";
	public static final String SKILLS = "skills_key";
	public static final String ORGS = "orgs_key";
	public static final String LANGUAGES = "languages_key";
	public static final String REQUESTS = "requests_key";
	public static final String EXTRAS = "extras_key";
	public static final String ID = "id_key";
	public static final String TYPE = "type_key";
	public static final String DESCRIPTION = "desc_key";
	public static final String OK_TITLE = "ok_key";
	public static final String CANCEL_TITLE = "cancel_key";
	public static final String USER_NAME = "user_name_key";
	public static final String USER_TITLE = "user_title_key";
	public static final String USER_IMAGE = "user_img_key";
	public static final String LABELS = "labels_key";
	public static final String PORTFOLIO = "portfolio_key";
	public static final String BRIEF = "brief_key";
	public static final String MODE = "mode";
	public static final String AUTH_TOKEN = "auth_token";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String VERSION = "13";
	public static final String FORGOT_PASSWORD = "forgot-password";
	public static final String AUTOMATIC = "automatic_key";
	public static final String FREELANCE = "freelance_key";
	public static final String ORGANIZATION = "organization_key";
	// Keys
	public static final String MESSAGE = "message_key";
	public static final String CONVERSATION = "conversation_key";
	public static final String POSITION = "position";
	public static final String SHOW_WALK = "walk";
	public static final String DEVICE_ID = "dev_id";
	public static final String USER_ID = "user_id";

	// Date Constants
	public static final int A_DAY = 24 * 60 * 60;
	public static final int A_WEEK = 7 * A_DAY;
	/**
	 * A month is fixed at 30 days, 2592000 seconds, whatever the calendar month.
	 */
	public static final int A_MONTH = 30 * A_DAY;

	/**
	 * Used with String.format: a and b give "a, b" with COMMA_FORMAT and "a - b" with DASH_FORMAT.
	 */
	public static final String COMMA_FORMAT = "%s, %s";
	public static final String DASH_FORMAT = "%s - %s";

	/**
	 * Empty text and a single space, for concatenation without inline literals.
	 */
	public static final String EMPTY_STRING = "";
	public static final String SPACE_STRING = " ";
	public static final int GOOGLE_API_CLIENT_ID = 1024;
	public static final String NEW_LINE = "\n";
	public static final String SCREEN_WIDTH = "screen_width";

	/**
	 * A non-static nested class used only as a namespace; its field is a compile-time constant, so
	 * Constants.HEADERS.TOKEN needs no instance.
	 */
	public class HEADERS {
		public static final String TOKEN = "X-Authorization";
	}
}
