package com.dalvevel.am.i;

/**
 * REFRESH, SHARE and DETAILS are the broadcast actions the widget's click intents carry, so
 * renaming one changes what each click sends. DEC_LATITUDE and DEC_LONGITUDE are mutable statics
 * shared process-wide. The network and GPS wait limits are 10000 and 15000 milliseconds.
 */
public class Config {
	/**
	 * Base URL of the map site
	 */
	public static final String MAP_URL = "https://maps.google.com/maps?";

	/**
	 * App title
	 */
	public static final String APP_TITLE = "WHERE AM I ??";

	/**
	 * Internet connection error message
	 */
	public static final String INTERNET_ERROR = "Error in Connecting to Internet...Please try again after some time";
	
	public static final String LOCATION_UNAVAILABLE = "Temporarily Unavailable";

	/**
	 * Shared preferences name
	 */
	public static final String SHARED_PREF_NAME = "WHERE.AM.I";

	/**
	 * Shared preference key for the name
	 */
	public static final String SHARED_PREF_KEY_MY_NAME = "name";

	/**
	 * Shared preference key for the checkbox
	 */
	public static final String SHARED_PREF_KEY_CHECKBOX = "checkbox";

	/**
	 * Shared preference key for the details
	 */
	public static final String SHARED_PREF_KEY_DETAILS = "tut_details";

	/**
	 * Full location
	 */
	public static final String KEY_FULL_LOC = "fullLoc";

	/**
	 * Latitude
	 */
	public static final String LATITUDE = "{latitude}";

	/**
	 * Longitude
	 */
	public static final String LONGITUDE = "{longitude}";

	/**
	 * Refresh tag
	 */
	public static final String REFRESH = "refresh";

	/**
	 * Share tag
	 */
	public static final String SHARE = "share";

	/**
	 * Details tag
	 */
	public static final String DETAILS = "details";

	/**
	 * First time app launched
	 */
	public static final String SHARED_PREF_KEY_FIRST_LAUNCH = "date_first_launch";

	/**
	 * Number of times app is launched
	 */
	public static final String SHARED_PREF_KEY_LAUNCH_COUNT = "launch_count";
	
	/**
	 * Shared preference key for the don't show again flag
	 */
	public static final String SHARED_PREF_KEY_SHOW_AGAIN = "dontshowagain";

	/**
	 * Number of days until the prompt
	 */
	public static final int DAYS_UNTIL_PROMPT = 5;

	/**
	 * Number of launches until the prompt
	 */
	public static final int LAUNCH_UNTIL_PROMPT = 7;
	
	/**
	 * Latitude in decimal degrees.
	 */
	public static double DEC_LATITUDE;
	
	/**
	 * Longitude in decimal degrees.
	 */
	public static double DEC_LONGITUDE;
	
	/**
	 * Estimated toast height
	 */
	public static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;
	
	/**
	 * Maximum time in milliseconds to wait for getting location from network location provider
	 */
	public static final int MAXIMUM_WAITING_TIME_FOR_NETWORK = 10 * 1000;
	
	/**
	 * Maximum time in milliseconds to wait for getting location from GPS location provider
	 */
	public static final int MAXIMUM_WAITING_TIME_FOR_GPS = 15 * 1000;
}
