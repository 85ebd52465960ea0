/*
 * Holds the driver app's shared constants: Android request codes, Intent, Bundle and
 * SharedPreferences keys, status and type strings, and server endpoint URLs built from one base
 * address. Every member is static, so all callers share one set of values, fixed when the class is
 * first initialised. Java runs the initialisers in textual order, so BASE_URL is read first and
 * each URL field is then concatenated from it. The nested STATE_SERVICE and ACTION classes group
 * service state codes and Intent action strings.
 */
package com.tech.linez.brixlanedriver.utils;

/**
 * Holds only static fields and two nested classes, so callers read values as Constants.NAME and
 * never need an instance.
 */
public class Constants
{
    /**
     * Every API_NAME_* string below is built from this value once, when the class is initialised,
     * so reassigning it later does not change those URLs. The system property "brixlane.base.url"
     * replaces it, e.g. to point runs and tests at the stand-in server on this machine.
     */
    private static String BASE_URL = System.getProperty("brixlane.base.url", "https://rideservice.example/beta/api/");
    /**
     * Derived from BASE_URL like the API URLs, but not final, so any code may reassign it. Each
     * URL field holds its own copy of the concatenated text, so a new value here changes neither
     * IMAGES_URL_Thumb nor the API_NAME_* fields.
     */
    public static String IMAGES_URL =  BASE_URL + "uploads/";
    public static String IMAGES_URL_Thumb =  BASE_URL + "uploads/thumb/";

    /**
     * Request codes come back in the activity or permission result callbacks, so each must stay
     * distinct to tell the results apart. All five fit in 16 bits, which FragmentActivity requires
     * of request codes.
     */
    public final static int MY_PERMISSION_REQUEST_CODE = 7171;
    public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 7172;
    public static final int REQUEST_CODE_CAMERA = 7000;
    public static final int REQUEST_CODE_GALLERY = 8000;
    public static final int REQUEST_GPS_SETTINGS = 107;

    /**
     * The Intent extra keys below work only if the sender and the receiver use the same constant.
     * A renamed value breaks the lookup silently: the reader gets null or its default.
     */
    public static final String MESSAGE_TYPE_DRIVER = "message_driver";
    public static final String MESSAGE_TYPE_PASSENGER = "message_passenger";
    public static final String INTENT_EXTRA_FCM_MESSAGE = "intent_fcm_message";
    public static final String INTENT_EXTRA_MOBILE_NUMBER = "intent_mob_no";
    public static final String INTENT_EXTRA_COUNTRY_CODE = "intent_country_code";
    public static final String INTENT_EXTRA_GENERATED_PIN_CODE = "intent_pin_code";
    public static final String INTENT_EXTRA_PASSWORD = "intent_password";
    public static final String INTENT_EXTRA_DRIVER_ID = "intent_driver_id";
    public static final String INTENT_EXTRA_REGISTRATION_ID = "intent_reg_id";
    public static final String INTENT_EXTRA_SCREEN_NAME = "screen_name";

    /**
     * These strings keep their spaces and mixed case, as in "Booking CANCELLED", so a
     * case-sensitive comparison against the upper-case RIDE_STATUS_* values never matches them.
     */
    public static final String NOTIFICATION_STATUS_NEW_LOGIN_DETECTED = "New Login Detected";
    public static final String NOTIFICATION_STATUS_CHAT_MESSAGE = "Chat Message";
    public static final String NOTIFICATION_STATUS_NEW_REQUEST_RECEIVED = "New Booking Received";
    public static final String NOTIFICATION_STATUS_BOOKING_CANCELLED = "Booking CANCELLED";
    public static final String NOTIFICATION_STATUS_BOOKING_CHARGE = "Booking Charged";
    public static final String NOTIFICATION_STATUS_BOOKING_Confirmed = "Booking Confirmed";
    public static final String NOTIFICATION_STATUS_BOOKING_Not_Confirmed = "Booking Not Confirmed";
    public static final String NOTIFICATION_STATUS_BOOKING_Investigation_Complete = "Investigation Complete";

    /**
     * The wait at the pick-up, in minutes: the arrival alarm fires after it, and a ride is
     * cancelled after arrival only once it has passed.
     */
    public static final int WAIT_TIME = 5;
    /**
     * Keys in the SharedPreferences file named by SHARED_PREFERENCE_APP. Changing a value string
     * leaves data stored under the old key in place but unread, so installed apps would appear to
     * lose, for example, the logged-in flag or the saved driver id.
     */
    public static final String PREFERENCE_EXTRA_IS_REQUEST_RECEIVED = "is_request_received";
    public static final String PREFERENCE_EXTRA_MOBILE_COUNTRY = "mobile_country";
    public static final String PREFERENCE_EXTRA_MOBILE_CODE = "mobile_country_code";
    public static final String PREFERENCE_EXTRA_MOBILE_NUMBER = "mobile_number";
    public static final String PREFERENCE_EXTRA_DRIVER_ID = "driver_id";
    public static final String PREFERENCE_EXTRA_DRIVER_PICTURE_NAME = "driver_picture_name";
    public static final String PREFERENCE_EXTRA_DRIVER_PICTURE = "driver_picture";
    public static final String PREFERENCE_EXTRA_FIRST_NAME = "first_name";
    public static final String PREFERENCE_EXTRA_LAST_NAME = "last_name";
    public static final String PREFERENCE_EXTRA_EMAIL = "email";
    public static final String PREFERENCE_EXTRA_BANK_NAME = "bank_name";
    public static final String PREFERENCE_EXTRA_ACCOUNT_NAME = "account_name";
    public static final String PREFERENCE_EXTRA_BRANCH_NAME = "branch_name";
    public static final String PREFERENCE_EXTRA_ACCOUNT_NUMBER = "account_number";
    public static final String PREFERENCE_EXTRA_LICENSE_NUMBER = "license_number";
    public static final String PREFERENCE_EXTRA_REGISTRATION_ID = "registration_id";
    public static final String PREFERENCE_EXTRA_PASSWORD = "password";
    public static final String PREFERENCE_EXTRA_IS_LOGGED_IN = "is_logged_in";
    public static final String PREFERENCE_EXTRA_REQUEST_TYPE = "request_type";
    /**
     * Holds the same text, "request_id", as INTENT_EXTRA_REQUEST_ID, so the two constants can be
     * used interchangeably as keys.
     */
    public static final String PREFERENCE_EXTRA_REQUEST_ID = "request_id";
    public static final String PREFERENCE_EXTRA_REQUEST_PICK_UP_LOCATION = "request_pick_up";
    public static final String PREFERENCE_EXTRA_REQUEST_DROP_OFF_LOCATION = "request_drop_off";
    public static final String PREFERENCE_EXTRA_REQUEST_PICK_UP_LATITUDE = "pick_up_latitude";
    public static final String PREFERENCE_EXTRA_REQUEST_PICK_UP_LONGITUDE = "pick_up_longitude";
    public static final String PREFERENCE_EXTRA_TIMER_FINISHED_DATE_TIME = "timer_finished_time";
    public static final String PREFERENCE_EXTRA_IS_PLAIN = "is_plain";
    public static final String PREFERENCE_EXTRA_IS_AC_AVAILABLE = "is_ac_available";
    public static final String PREFERENCE_EXTRA_VEHICLE_CLASS_ID = "vehicle_class_id";
    public static final String PREFERENCE_EXTRA_VEHICLE_REG_NUMBER = "vehicle_reg_number";
    public static final String PREFERENCE_EXTRA_VEHICLE_MODEL_YEAR = "vehicle_model_year";
    public static final String PREFERENCE_EXTRA_VEHICLE_MAKER_MODEL = "vehicle_maker_model";
    public static final String PREFERENCE_EXTRA_VEHICLE_TYPE = "vehicle_type";
    public static final String PREFERENCE_EXTRA_DRIVER_VEHICLE_ID = "driver_vehicle_id";
    public static final String PREFERENCE_EXTRA_IS_APP_IN_FOREGROUND = "is_app_in_foreground";
    public static final String PREFERENCE_EXTRA_IS_DRIVER_ARRIVED = "is_driver_arrived";
    /**
     * The key's text mentions five minutes, which matches WAIT_TIME only while WAIT_TIME is 5.
     * Changing WAIT_TIME does not change this key.
     */
    public static final String PREFERENCE_EXTRA_IS_FIVE_MINUTES_TIMER_FINISHED = "is_five_minutes_timer_finished";
    public static final String PREFERENCE_EXTRA_SELECTED_LANGUAGE_POSITION = "language_position";
    public static final String PREFERENCE_EXTRA_SELECTED_LANGUAGE_IDENTIFIER = "language_identifier";
    public static final String PREFERENCE_EXTRA_USER_CURRENT_LATITUDE = "current_latitude";
    public static final String PREFERENCE_EXTRA_USER_CURRENT_LONGITUDE = "current_longitude";

    public static final String PREFERENCE_EXTRA_RIDE_START_TIME = "start_ride_time";



    /**
     * INTENT_EXTRA_BOOKING_DATA holds the same text, "bundle_booking_data", so a value put under
     * either constant in one Bundle or Intent replaces a value put under the other.
     */
    public static final String BUNDLE_EXTRA_BOOKING_DATA = "bundle_booking_data";
    public static final String BUNDLE_EXTRA_DRIVER_EARNING = "bundle_driver_earning";
    public static final String BUNDLE_EXTRA_RIDE_DURATION = "bundle_ride_duration";
    public static final String BUNDLE_EXTRA_RIDE_DISTANCE = "bundle_ride_distance";
    public static final String BUNDLE_EXTRA_TOTAL_FARE = "bundle_total_fare";
    public static final String BUNDLE_EXTRA_BRIXLANE_FEE = "bundle_brixlane_fee";
    public static final String BUNDLE_EXTRA_BOOKING_DETAIL = "bundle_booking_detail";

    /**
     * Holds "CANCELLED", the same text as BOOKING_CANCELLED, while RIDE_STATUS_CANCELLED holds
     * "REJECTED". Any string comparison has to use the exact value the other side sends.
     */
    public static final String MESSAGE_CANCELLED_BY_PASSENGER = "CANCELLED";
    public static final String MESSAGE_NO_DATA_AVAILABLE = "no data available";
    public static final String INTENT_EXTRA_IS_PUSH_NOTIFICATION_AVAILABLE = "is_push_notification";
    public static final String INTENT_EXTRA_REQUEST_ID = "request_id";

    public static final String INTENT_EXTRA_NOTIFICATION_NAME = "notification_name";
    public static final String INTENT_EXTRA_DRAWER_SCREEN_NUMBER = "drawer_screen_number";
    public static final String INTENT_EXTRA_IS_OPEN_DRAWER_SCREEN = "open_drawer_screen";
    public static final String APP_LIFE_STATUS_FOREGROUND = "app_life_status_foreground";
    public static final String INTENT_EXTRA_RIDE_APP_LIFE_STATUS = "app_life_status";
    public static final String INTENT_EXTRA_RIDE_RECEIVER_STATUS = "receiver_status";
    public static final String INTENT_EXTRA_PASSENGER_MESSAGE = "passenger_message";
    /**
     * Holds "screen_name", the same text as INTENT_EXTRA_SCREEN_NAME, so both constants address
     * one extra.
     */
    public static final String INTENT_EXTRA_DRAWER_SCREEN_NAME = "screen_name";
    public static final int SCREEN_POSITION_PROFILE_SCREEN = 3;
    /**
     * Name of the preferences file that holds every PREFERENCE_EXTRA_* key. Under a new name the
     * app would open an empty file.
     */
    public static final String SHARED_PREFERENCE_APP = "app_shared_preference";

    public static final String SCREEN_NAME_UPDATE_PROFILE = "update_profile_screen";
    public static final String SCREEN_NAME_BOOKING_DETAIL = "booking_detail";
    /**
     * Two-letter ISO 639-1 codes: English, French and Dutch.
     */
    public static final String LANGUAGE_IDENTIFIER_ENGLISH = "en";
    public static final String LANGUAGE_IDENTIFIER_FRENCH = "fr";
    public static final String LANGUAGE_IDENTIFIER_DUTCH = "nl";
    /**
     * These three screens share one zoom level, 17, but each has its own constant so that one
     * screen can change without the others.
     */
    public static final int ZOOM_LEVEL_START_JOB_SCREEN = 17;
    public static final int ZOOM_LEVEL_END_JOB_SCREEN = 17;
    /**
     * Dialog names are passed as dialog_name to
     * HelperAlertDialogMessage.showAlertMessageWithTwoButtons or showAlertMessageWithOneButtons,
     * which hand the name back to the listener's clickPositiveDialogButton. One listener can then
     * tell which dialog's positive button was pressed, so all six values must stay distinct.
     */
    public static final String DIALOG_NAME_SIGN_OUT = "dialog_name_sign_out";
    public static final String DIALOG_NAME_CANCEL_RIDE = "dialog_name_cancel_ride";
    public static final String DIALOG_NAME_CANCEL_AFTER_RIDE = "dialog_name_cancel_ride_after_ride";
    public static final String DIALOG_NAME_ARRIVED = "dialog_name_arrived";
    public static final String DIALOG_NAME_EXIT_APP = "dialog_name_exit_app";
    public static final String DIALOG_NAME_GO_OFFLINE = "dialog_go_offline";
    public static final String PREFERENCE_EXTRA_BRIXLANE_TYPE = "brixlane_type";
    public static final String PREFERENCE_BRIXLANE_CHAINS = "Brixlane Chains";
    public static final String PREFERENCE_BRIXLANE_SWINGERS = "Brixlane Swingers";
    public static final String PREFERENCE_EXTRA_BRIXLANE_SERVICES_NAME = "brixlane_services_name";
    /**
     * Holds "ONLINE", the same text as payment_type_ONLINE; only the field used tells a driver
     * status from a payment type.
     */
    public static final String DRIVER_STATUS_ONLINE = "ONLINE";
    public static final String DRIVER_STATUS_OFFLINE = "OFFLINE";
    public static final String PLAIN_VEHICLE = "Plain";
    public static final String PAINTED_VEHICLE = "Painted";
    public static final String PAYMENT_BASE_WEEKLY = "Weekly";
    /**
     * Earning period keys are lower case, unlike PAYMENT_BASE_WEEKLY's "Weekly", so the two are
     * not interchangeable in a case-sensitive match.
     */
    public static final String EARNING_DAILY = "daily";
    public static final String EARNING_WEEKLY = "weekly";
    public static final String EARNING_MONTHLY = "monthly";
    public static final String EARNING_PER_TRIP = "per_trip";
    /**
     * Metres that the driver must move before the car marker turns and glides to the new fix.
     */
    public static final int DISTANCE_TO_ROTATE = 10;
    /**
     * Each value is its constant's name in lower case, for example HELP_11_FIELD_IMG_3 is
     * "help_11_field_img_3", so new fields keep that pattern.
     */
    public static final String HELP_4_FIELD_1 = "help_4_field_1";
    public static final String HELP_4_FIELD_IMG_1 = "help_4_field_img_1";
    public static final String HELP_4_FIELD_IMG_2 = "help_4_field_img_2";
    public static final String HELP_6_FIELD_1 = "help_6_field_1";
    public static final String HELP_6_FIELD_2 = "help_6_field_2";
    public static final String HELP_7_FIELD_1 = "help_7_field_1";
    public static final String HELP_7_FIELD_2 = "help_7_field_2";
    public static final String HELP_7_FIELD_3 = "help_7_field_3";
    public static final String HELP_10_FIELD_2 = "help_10_field_2";
    public static final String HELP_10_FIELD_3 = "help_10_field_3";
    public static final String HELP_11_FIELD_2 = "help_11_field_2";
    public static final String HELP_11_FIELD_3 = "help_11_field_3";
    public static final String HELP_11_FIELD_IMG_1 = "help_11_field_img_1";
    public static final String HELP_11_FIELD_IMG_2 = "help_11_field_img_2";
    public static final String HELP_11_FIELD_IMG_3 = "help_11_field_img_3";




    /**
     * The euro sign is not ASCII, so javac must read this file as UTF-8 or the symbol is garbled.
     */
    public static final String CURRENCY_SYMBOL_EURO = "€";
    /**
     * Multiplying kilometres by this factor gives miles: 5 km × 0.621371 ≈ 3.11 miles.
     */
    public static final double ONE_MILE = 0.621371;

    public static final String INTENT_IS_REQUEST_FROM_BACKGROUND = "is_request_from_back_ground";

    // Ridestatus
    public static final String RIDE_STATUS_ACCEPTED = "ACCEPTED";
    /**
     * The constant's name says cancelled, but the value is "REJECTED"; code compares by value, so
     * the text must stay as it is.
     */
    public static final String RIDE_STATUS_CANCELLED = "REJECTED";
    public static final String RIDE_STATUS_ARRIVED = "ARRIVED";
    public static final String RIDE_STATUS_STARTED = "STARTED";
    public static final String RIDE_STATUS_COMPLETED = "COMPLETED";
    public static final String RIDE_STATUS_UNDER_INVESTIGATION = "UNDER INVESTIGATION";
    public static final String RIDE_STATUS_EXPIRED = "EXPIRED";
    public static final String RIDE_STATUS_UNDER_REVIEW = "UNDER REVIEW";
    public static final String BOOKING_CANCELLED = "CANCELLED";


    /**
     * Each URL is BASE_URL followed by a script name, with no separator added. If the base ends in
     * "api/", this gives "api/register_driver.php". A brixlane.base.url value without a trailing
     * slash would give "apiregister_driver.php", so the property must end with "/". BASE_URL is
     * not a compile-time constant, so these fields are read from this class when the program runs
     * and are never inlined into callers.
     */
    public static final String API_NAME_REGISTER_DRIVER = BASE_URL + "register_driver.php";
    public static final String API_NAME_LOGIN_DRIVER = BASE_URL + "login.php";
    public static final String API_NAME_SIGN_OUT = BASE_URL + "logout.php";
    public static final String get_driver_rating = BASE_URL + "get_driver_rating.php";
    public static final String API_NAME_UPDATE_DRIVER_STATUS = BASE_URL + "update_driver_status.php";
    public static final String API_NAME_UPDATE_BOOKING_RIDE_STATUS = BASE_URL + "update_booking_request_status.php";
    public static final String API_NAME_UPDATE_DRIVER_LOCATION = BASE_URL + "update_driver_location.php";
    public static final String API_NAME_UPDATE_RATING_BY_DRIVER = BASE_URL + "update_request_rating_driver.php";
    public static final String API_NAME_GET_BOOKING_DETAILS = BASE_URL + "get_booking_detail_driver.php";
    public static final String API_NAME_GET_ACTIVE_BOOKING = BASE_URL + "get_active_booking_detail_driver.php";
    public static final String API_NAME_GET_PREVIOUS_RIDES = BASE_URL + "get_drivers_bookings.php";
    public static final String API_NAME_UPDATE_BOOKING_REQUEST_STATUS_DRIVER = BASE_URL + "update_booking_request_status_driver.php";
    public static final String update_booking_request_status_cash_driver = BASE_URL + "update_booking_request_status_cash_driver.php";
    /**
     * API_NAME_CHECK_EMAIL_ID builds the same URL, mobile_email_check.php, so both constants reach
     * one script.
     */
    public static final String API_NAME_CHECK_EMAIL_MOBILE_NO = BASE_URL + "mobile_email_check.php";
    public static final String API_NAME_CHECK_LICENCE_REGISTRATION_NO = BASE_URL + "license_check.php";
    /**
     * Cancelling before arrival goes to this script; API_NAME_CANCEL_BOOKING_ON_ARRIVED uses the
     * separate update_booking_cancel_driver2.php.
     */
    public static final String API_NAME_CANCEL_RIDE = BASE_URL + "update_booking_cancel_driver.php";
    public static final String API_NAME_VERIFY_EMAIL_DONE = BASE_URL + "verify_email_done.php";
    public static final String API_NAME_LOAD_DOCUMENTS = BASE_URL + "get_driver_documents.php";
    public static final String API_NAME_UPLOAD_DOCUMENT = BASE_URL + "update_driver_docs.php";
    public static final String API_NAME_UPDATE_PROFILE = BASE_URL + "update_profile.php";
    public static final String API_NAME_UPDATE_DRIVER_VEHICLE = BASE_URL + "update_driver_vehicle_details.php";
    public static final String API_NAME_SEND_MESSAGE = BASE_URL + "chat.php";
    public static final String API_NAME_CANCEL_BOOKING_ON_ARRIVED = BASE_URL + "update_booking_cancel_driver2.php";
    public static final String API_NAME_CHECK_EMAIL_ID = BASE_URL + "mobile_email_check.php";
    /**
     * The password reset flow uses otp_send.php and otp_check.php, while
     * API_NAME_REQUEST_VERIFICATION_CODE calls otp_send2.php.
     */
    public static final String API_NAME_REQUEST_PASSWORD_RESET_CODE = BASE_URL + "otp_send.php";
    public static final String API_NAME_CHECK_PASSWORD_RESET_CODE = BASE_URL + "otp_check.php";
    public static final String API_NAME_RESET_PASSWORD = BASE_URL + "forgot-password.php";
    public static final String API_NAME_SEND_PASSENGER_POINTS = BASE_URL + "add_passenger_benefits.php";
    public static final String API_NAME_LOAD_HELP_CONTENTS = BASE_URL + "load_help.php";
    public static final String API_NAME_SUBMIT_HELP_ANSWER = BASE_URL + "send_help_question.php";
    public static final String API_NAME_GET_EARNINGS = BASE_URL + "get_driver_earnings.php";
    public static final String API_NAME_GET_COUNTRIES_CODE = BASE_URL + "load_countries.php";
    public static final String check_app_version = BASE_URL + "check_app_version.php";
    /**
     * API_CALL builds the same call.php URL, so either constant reaches the same script.
     */
    public static final String API_NAME_CALL_PASSENGER = BASE_URL + "call.php";

    public static final String API_NAME_UPDATE_DRIVER_ROUTES = BASE_URL + "update_driver_booking_location.php";
    public static final String API_NAME_GET_RIDE_ROUTES = BASE_URL + "get_booking_detail_locations_driver.php";
    public static final String API_NAME_REQUEST_VERIFICATION_CODE = BASE_URL + "otp_send2.php";

    public static final String API_NAME_LOAD_BRIXLANE_SERVICES = BASE_URL + "get_vehicle_classes_services.php";
    public static final String API_NAME_UPDATE_BRIXLANE_SERVICE = BASE_URL + "update_driver_vehicle_service.php";
    public static final String API_CALL = BASE_URL + "call.php";





    /**
     * FATEST_INTERVAL is half of UPDATE_INTERVAL, 5000 against 10000, and DISPLACEMENT equals
     * DISTANCE_TO_ROTATE at 10.
     */
    public static final int UPDATE_INTERVAL = 10000;
    public static final int FATEST_INTERVAL = 5000;
    public static final int DISPLACEMENT = 10;
    public static final String INTENT_EXTRA_IS_BOOKING_CANCELLED = "is_booking_cancelled";
    public static final String INTENT_EXTRA_IS_BOOKING_CANCELLED_CHARGE = "is_booking_cancelled_charge";
    /**
     * The key text ends in "base_fare" although the constant's name ends in FEE; senders and
     * readers must use this constant rather than the literal text.
     */
    public static final String INTENT_EXTRA_IS_BOOKING_CANCELLED_CHARGE_FEE = "is_booking_cancelled_charge_base_fare";
    /**
     * Same text as BUNDLE_EXTRA_BOOKING_DATA, so the two keys address one entry.
     */
    public static final String INTENT_EXTRA_BOOKING_DATA = "bundle_booking_data";
    public static final String INTENT_EXTRA_ACTIVE_BOOKING_DATA = "active_booking_data";
    public static final String INTENT_EXTRA_ACTIVE_BOOKING_STATE = "active_booking_state";
    public static final int SPLASH_TIMEOUT = 5000;
    public static final int ZOOM_LEVEL_DRIVER_ONLINE = 17;
    public static final String all_servies = "all_servies";
    public static final String image_link = "image_link";
    public static final String INTENT_EXTRA_IS_ACTIVE_BOOKING_AVAILABLE = "is_active_booking_available";
    /**
     * Unlike the plain keys around it, this is a server URL built from BASE_URL.
     */
    public static final String vehicle_classes_list = BASE_URL + "vehicle_classes_list.php";
    public static final String check_rating = "check_rating";

    /**
     * Payment type values are upper case; payment_type_ALL sits alongside CASH and ONLINE in this
     * set.
     */
    public static final String payment_type_CASH = "CASH";
    public static final String payment_type_ONLINE = "ONLINE";
    public static final String payment_type_ALL = "ALL";

    /**
     * Android requires a non-zero id for a foreground service notification, and this value meets
     * that.
     */
    public static final int NOTIFICATION_ID_FOREGROUND_SERVICE = 8466503;

    public static final String INTENT_EXTRA_from_services = "INTENT_EXTRA_from_services";
    public static final String INTENT_EXTRA_from_setting = "INTENT_EXTRA_from_setting";
    public static final String INTENT_EXTRA_pamount = "INTENT_EXTRA_pamount";
    public static final String INTENT_EXTRA_paymnet_error = "INTENT_EXTRA_paymnet_error";
    public static final String vehicle_parent_class_id = "vehicle_parent_class_id";
    public static final String PREFERENCE_EXTRA_is_kill = "is_kill";

    /**
     * NOT_CONNECTED is 0, the default of an int field, so an int field that is never assigned
     * reads as not connected.
     */
    public static class STATE_SERVICE {
        public static final int CONNECTED = 10;
        public static final int NOT_CONNECTED = 0;
    }

    /**
     * Action strings carry the package name as a prefix, which keeps them apart from other apps'
     * actions; each of the three must differ for intent filters and action checks to route
     * correctly.
     */
    public static class ACTION {
        public static final String MAIN_ACTION = "com.tech.linez.brixlanedriver.main";
        public static final String START_ACTION = "com.tech.linez.brixlanedriver.start";
        public static final String STOP_ACTION = "com.tech.linez.brixlanedriver.stop";
    }
}
