/*
 * String constants shared across the app. NEED_ENCRYPT, PARAM_LAT and PARAM_LNG are markers that
 * RequestParamInterceptor searches for inside POST parameters. ENCRYPT_KEY and ENCRYPT_PREFIX are
 * passed to that interceptor's encryption step.
 */
package com.belmelix.common.base;

public class PrefKeys {

    public final static String FIRST_LAUNCH = "FIRST_LAUNCH";
    public final static String NEW_VERSION = "NEW_VERSION";

    public final static String SERVER_TOKEN = "SERVER_TOKEN";
    public final static String UID = "UID";
    public final static String UUID = "UUID";
    public final static String UUID_ANDROID = "UUID_ANDROID";
    public final static String MOBILE = "MOBILE";
    public final static String IS_LOGIN_IN = "IS_LOGIN_IN";
    public final static String USER_NICK_NAME = "USER_NICK_NAME";
    public final static String USER_PHONE = "USER_PHONE";


    public final static String RADIUS = "RADIUS";
    public final static String LATITUDE = "LATITUDE";
    public final static String LONGITUDE = "LONGITUDE";
    public final static String ADDRESS = "ADDRESS";
    public final static String CITY_NAME = "CITY_NAME";
    public final static String DISTRICT = "DISTRICT";
    public final static String PROVINCE = "PROVINCE";
    public final static String USER_SELECTED_CITY = "USER_SELECTED_CITY";


    public final static String SCHEME_DATA = "SCHEME_DATA";

    /**
     * Any POST parameter containing this text turns encryption on. Its value after '=' is
     * prepended to the data before signing.
     */
    public final static String NEED_ENCRYPT = "NEED_ENCRYPT";
    public final static String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";
    public final static String ENCRYPT_PREFIX = "ENCRYPT_PREFIX_PLACEHOLDER";

    /**
     * Parameters containing these replace the latitude and longitude the interceptor would
     * otherwise take from the location service, and they are removed from the list that is sent.
     */
    public final static String PARAM_LAT = "PARAM_LAT";
    public final static String PARAM_LNG = "PARAM_LNG";

    public final static String CONTACT_NUMBER = "106900001234";

}
