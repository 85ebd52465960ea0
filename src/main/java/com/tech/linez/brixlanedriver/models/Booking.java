/*
 * Holds one ride request or finished trip as plain strings. Four constructors each fill a
 * different subset of fields, and every field they skip stays null. Coordinates are stored twice:
 * as latitude and longitude strings that every constructor sets, and as optional LatLng objects
 * that only their setters fill. Nothing here parses, checks or derives a value, so any arithmetic
 * on fares, distances or times has to parse these strings first. The accessors read and write the
 * fields directly and can be called in any order.
 */
package com.tech.linez.brixlanedriver.models;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes the serialization id from the class's shape.
 * Adding, removing or retyping a field means instances serialized before the change can no longer
 * be read back.
 */
public class Booking implements Serializable {
    /**
     * Every constructor assigns request_id, both place names, the four coordinate strings,
     * trip_start_time, the passenger's first and last name, wait_per_minute_fee and
     * vehicle_number_of_passengers. These are the only fields that are set no matter which
     * constructor is used, and a null argument is stored as null.
     */
    private String request_id;
    private String pick_up_name;
    private String drop_off_name;
    private String pick_up_latitude;
    private String pick_up_longitude;
    private String drop_off_latitude;
    private String drop_off_longitude;
    private String trip_start_time;
    /**
     * No constructor assigns drive_start_time or trip_end_time. Both stay null until their setters
     * run, unlike trip_start_time, which every constructor assigns.
     */
    private String drive_start_time;
    private String trip_end_time;
    /**
     * Only the 23- and 24-argument constructors fill payment_type. The same holds for
     * passenger_id, passenger_reg_id, the email, mobile number, picture name, both ratings,
     * rate_minimum_fare and is_confirm. A Booking built with the 19- or 30-argument constructor
     * leaves all of these null.
     */
    private String payment_type;
    private String vehicle_class_id;
    /**
     * No constructor takes the class name, so only setVehicle_class_name fills it.
     * vehicle_class_id, by contrast, comes from the 23-, 24- and 30-argument constructors.
     */
    private String vehicle_class_name;
    private String passenger_id;
    private String passenger_reg_id;
    private String passenger_first_name;
    private String passenger_last_name;
    private String passenger_email;
    /**
     * No constructor takes the mobile code, although two constructors take the mobile number. A
     * caller that needs both must call setPassenger_mobile_code after construction.
     */
    private String passenger_mobile_code;
    private String passenger_mobile_number;
    private String passenger_picture_name;
    private String passenger_rating;
    private String driver_rating;
    /**
     * Only the 19- and 30-argument constructors fill total_amount, brixlane_fee, driver_earning,
     * tip_amount, ride_total_distance and ride_total_duration.
     */
    private String total_amount;
    /**
     * No constructor sets trip_date_time. It is separate from trip_start_time and timestamp, and
     * it stays null unless setTrip_date_time is called.
     */
    private String trip_date_time;
    private String ride_total_distance;
    private String ride_total_duration;
    private String tip_amount;
    /**
     * booking_status is the only value that separates the 24-argument constructor from the
     * 23-argument one. The 19- and 30-argument constructors also set it.
     */
    private String booking_status;
    private String brixlane_fee;
    private String driver_earning;
    /**
     * Only the 30-argument constructor fills wallet_amount, base_fare, type_service,
     * rate_time_wait_total and tax_total, and the same goes for the four package-private fields
     * below.
     */
    private String wallet_amount;
    private String wait_per_minute_fee;
    private String vehicle_number_of_passengers;
    /**
     * This field is separate from minimium_fare. The 23- and 24-argument constructors fill this
     * one and the 30-argument constructor fills the other, so calling the getter that does not
     * match how the object was built returns null.
     */
    private String rate_minimum_fare;
    private String is_confirm;
    private String tax_total;
    private String base_fare;
    private String type_service;
    private String rate_time_wait_total;
    /**
     * This field and the next three are package-private rather than private, so other classes in
     * the models package can read or write them without going through the accessors.
     */
    String rate_per_km_fare;
    String rate_per_minute_fare;
    String minimium_fare;
    String timestamp;

    /**
     * No constructor sets these LatLng fields, even though every constructor receives the
     * coordinates as strings. A caller that needs a LatLng must build it and call the setter, and
     * nothing keeps the LatLng in step with the latitude and longitude strings.
     */
    private LatLng pick_up_latlng;
    private LatLng drop_off_latlng;

    /**
     * Returns null unless the 30-argument constructor or setWallet_amount supplied a value.
     */
    public String getWallet_amount() {
        return wallet_amount;
    }

    public void setWallet_amount(String wallet_amount) {
        this.wallet_amount = wallet_amount;
    }

    /**
     * Takes 23 strings: the request id, the pickup name and coordinates, the drop-off name and
     * coordinates, the passenger details, then driver_rating before passenger_rating, then the
     * fees, the vehicle class, the payment type and the confirmation flag. Every argument is a
     * String, so swapping two of them still compiles. The parameter order also differs from the
     * field order, so check call sites against this list, not the field declarations.
     */
    public Booking(String request_id, String pick_up_name, String pick_up_latitude, String pick_up_longitude, String drop_off_name, String drop_off_latitude, String drop_off_longitude, String passenger_id, String passenger_reg_id, String passenger_first_name, String passenger_last_name, String passenger_email, String passenger_mobile_number, String passenger_picture_name, String driver_rating, String passenger_rating, String trip_start_time, String wait_per_minute_fee, String vehicle_number_of_passengers, String rate_minimum_fare, String vehicle_class_id, String payment_type, String is_confirm) {
        this.request_id = request_id;
        this.pick_up_name = pick_up_name;
        this.drop_off_name = drop_off_name;
        this.pick_up_latitude = pick_up_latitude;
        this.pick_up_longitude = pick_up_longitude;
        this.drop_off_latitude = drop_off_latitude;
        this.drop_off_longitude = drop_off_longitude;
        this.passenger_id = passenger_id;
        this.passenger_reg_id = passenger_reg_id;
        this.passenger_first_name = passenger_first_name;
        this.passenger_last_name = passenger_last_name;
        this.passenger_email = passenger_email;
        this.passenger_mobile_number = passenger_mobile_number;
        this.passenger_picture_name = passenger_picture_name;
        this.passenger_rating = passenger_rating;
        this.driver_rating = driver_rating;
        this.trip_start_time = trip_start_time;
        this.wait_per_minute_fee = wait_per_minute_fee;
        this.vehicle_number_of_passengers = vehicle_number_of_passengers;
        this.rate_minimum_fare = rate_minimum_fare;
        this.vehicle_class_id = vehicle_class_id;
        this.payment_type = payment_type;
        this.is_confirm = is_confirm;
    }

    /**
     * Takes the same list as the 23-argument constructor, with booking_status inserted between
     * rate_minimum_fare and vehicle_class_id. A caller switching between the two must put that
     * value at exactly this position. Otherwise every later argument lands one field off; for
     * example, the vehicle class id would be stored as booking_status.
     */
    public Booking(String request_id, String pick_up_name, String pick_up_latitude, String pick_up_longitude, String drop_off_name, String drop_off_latitude, String drop_off_longitude, String passenger_id, String passenger_reg_id, String passenger_first_name, String passenger_last_name, String passenger_email, String passenger_mobile_number, String passenger_picture_name, String driver_rating, String passenger_rating, String trip_start_time, String wait_per_minute_fee, String vehicle_number_of_passengers, String rate_minimum_fare, String booking_status, String vehicle_class_id, String payment_type, String is_confirm) {
        this.request_id = request_id;
        this.pick_up_name = pick_up_name;
        this.drop_off_name = drop_off_name;
        this.pick_up_latitude = pick_up_latitude;
        this.pick_up_longitude = pick_up_longitude;
        this.drop_off_latitude = drop_off_latitude;
        this.drop_off_longitude = drop_off_longitude;
        this.passenger_id = passenger_id;
        this.passenger_reg_id = passenger_reg_id;
        this.passenger_first_name = passenger_first_name;
        this.passenger_last_name = passenger_last_name;
        this.passenger_email = passenger_email;
        this.passenger_mobile_number = passenger_mobile_number;
        this.passenger_picture_name = passenger_picture_name;
        this.passenger_rating = passenger_rating;
        this.driver_rating = driver_rating;
        this.trip_start_time = trip_start_time;
        this.wait_per_minute_fee = wait_per_minute_fee;
        this.vehicle_number_of_passengers = vehicle_number_of_passengers;
        this.rate_minimum_fare = rate_minimum_fare;
        this.booking_status = booking_status;
        this.vehicle_class_id = vehicle_class_id;
        this.payment_type = payment_type;
        this.is_confirm = is_confirm;
    }

    /**
     * Takes 19 strings for a trip summary: the route and start time, then total_amount,
     * brixlane_fee, driver_earning and tip_amount, then the passenger's name, the wait fee, the
     * passenger count, booking_status, and the ride's distance and duration. Passenger contact
     * details, ratings, payment type and vehicle class all stay null.
     */
    public Booking(String request_id, String pick_up_name, String pick_up_latitude, String pick_up_longitude, String drop_off_name, String drop_off_latitude, String drop_off_longitude, String trip_start_time, String total_amount, String brixlane_fee, String driver_earning, String tip_amount, String passenger_first_name, String passenger_last_name, String wait_per_minute_fee, String vehicle_number_of_passengers, String booking_status, String ride_total_distance, String ride_total_duration) {
        this.request_id = request_id;
        this.pick_up_name = pick_up_name;
        this.pick_up_latitude = pick_up_latitude;
        this.pick_up_longitude = pick_up_longitude;
        this.drop_off_name = drop_off_name;
        this.drop_off_latitude = drop_off_latitude;
        this.drop_off_longitude = drop_off_longitude;
        this.trip_start_time = trip_start_time;
        this.total_amount = total_amount;
        this.brixlane_fee = brixlane_fee;
        this.driver_earning = driver_earning;
        this.tip_amount = tip_amount;
        this.passenger_first_name = passenger_first_name;
        this.passenger_last_name = passenger_last_name;
        this.wait_per_minute_fee = wait_per_minute_fee;
        this.vehicle_number_of_passengers = vehicle_number_of_passengers;
        this.booking_status = booking_status;
        this.ride_total_distance = ride_total_distance;
        this.ride_total_duration = ride_total_duration;
    }

    /**
     * Repeats the 19-argument list exactly, then adds positions 20 to 30 in this order:
     * wallet_amount, base_fare, type_service, wait_per_minute_fee_text, rate_time_wait_total,
     * tax_total, rate_per_km_fare, rate_per_minute_fare, minimium_fare, vehicle_class_id and
     * timestamp. A shifted argument here silently lands in the wrong fee field.
     */
    public Booking(String request_id, String pick_up_name, String pick_up_latitude, String pick_up_longitude, String drop_off_name, String drop_off_latitude, String drop_off_longitude, String trip_start_time, String total_amount, String brixlane_fee, String driver_earning, String tip_amount, String passenger_first_name, String passenger_last_name, String wait_per_minute_fee, String vehicle_number_of_passengers, String booking_status, String ride_total_distance, String ride_total_duration, String wallet_amount,String base_fare,String type_service,String wait_per_minute_fee_text,String rate_time_wait_total,String tax_total, String rate_per_km_fare,String rate_per_minute_fare,String minimium_fare,String vehicle_class_id,String timestamp) {
        this.request_id = request_id;
        this.pick_up_name = pick_up_name;
        this.pick_up_latitude = pick_up_latitude;
        this.pick_up_longitude = pick_up_longitude;
        this.drop_off_name = drop_off_name;
        this.drop_off_latitude = drop_off_latitude;
        this.drop_off_longitude = drop_off_longitude;
        this.trip_start_time = trip_start_time;
        this.total_amount = total_amount;
        this.brixlane_fee = brixlane_fee;
        this.driver_earning = driver_earning;
        this.tip_amount = tip_amount;
        this.passenger_first_name = passenger_first_name;
        this.passenger_last_name = passenger_last_name;
        this.wait_per_minute_fee = wait_per_minute_fee;
        this.rate_per_km_fare = rate_per_km_fare;
        this.rate_per_minute_fare = rate_per_minute_fare;
        this.minimium_fare = minimium_fare;
        this.vehicle_number_of_passengers = vehicle_number_of_passengers;
        this.booking_status = booking_status;
        this.ride_total_distance = ride_total_distance;
        this.ride_total_duration = ride_total_duration;
        this.wallet_amount = wallet_amount;
        this.base_fare = base_fare;
        this.type_service = type_service;
        this.rate_time_wait_total = rate_time_wait_total;
        this.tax_total = tax_total;
        this.vehicle_class_id = vehicle_class_id;
        this.timestamp = timestamp;
    }

    public String getType_service() {
        return type_service;
    }

    public void setType_service(String type_service) {
        this.type_service = type_service;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getPick_up_name() {
        return pick_up_name;
    }

    public void setPick_up_name(String pick_up_name) {
        this.pick_up_name = pick_up_name;
    }

    public String getDrop_off_name() {
        return drop_off_name;
    }

    public void setDrop_off_name(String drop_off_name) {
        this.drop_off_name = drop_off_name;
    }

    public String getPick_up_latitude() {
        return pick_up_latitude;
    }

    public void setPick_up_latitude(String pick_up_latitude) {
        this.pick_up_latitude = pick_up_latitude;
    }

    public String getBase_fare() {
        return base_fare;
    }

    public void setBase_fare(String base_fare) {
        this.base_fare = base_fare;
    }

    public String getPick_up_longitude() {
        return pick_up_longitude;
    }

    public void setPick_up_longitude(String pick_up_longitude) {
        this.pick_up_longitude = pick_up_longitude;
    }

    public String getDrop_off_latitude() {
        return drop_off_latitude;
    }

    public void setDrop_off_latitude(String drop_off_latitude) {
        this.drop_off_latitude = drop_off_latitude;
    }

    public String getDrop_off_longitude() {
        return drop_off_longitude;
    }

    public void setDrop_off_longitude(String drop_off_longitude) {
        this.drop_off_longitude = drop_off_longitude;
    }

    public String getTrip_start_time() {
        return trip_start_time;
    }

    public void setTrip_start_time(String trip_start_time) {
        this.trip_start_time = trip_start_time;
    }

    /**
     * Returns null unless setDrive_start_time has been called, because no constructor assigns this
     * field.
     */
    public String getDrive_start_time() {
        return drive_start_time;
    }

    public void setDrive_start_time(String drive_start_time) {
        this.drive_start_time = drive_start_time;
    }

    /**
     * Returns null unless setTrip_end_time has been called, because no constructor assigns this
     * field.
     */
    public String getTrip_end_time() {
        return trip_end_time;
    }

    public void setTrip_end_time(String trip_end_time) {
        this.trip_end_time = trip_end_time;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getVehicle_class_id() {
        return vehicle_class_id;
    }

    public void setVehicle_class_id(String vehicle_class_id) {
        this.vehicle_class_id = vehicle_class_id;
    }

    public String getVehicle_class_name() {
        return vehicle_class_name;
    }

    public void setVehicle_class_name(String vehicle_class_name) {
        this.vehicle_class_name = vehicle_class_name;
    }

    public String getPassenger_id() {
        return passenger_id;
    }

    public void setPassenger_id(String passenger_id) {
        this.passenger_id = passenger_id;
    }

    public String getPassenger_reg_id() {
        return passenger_reg_id;
    }

    public void setPassenger_reg_id(String passenger_reg_id) {
        this.passenger_reg_id = passenger_reg_id;
    }

    public String getPassenger_first_name() {
        return passenger_first_name;
    }

    public void setPassenger_first_name(String passenger_first_name) {
        this.passenger_first_name = passenger_first_name;
    }

    public String getPassenger_last_name() {
        return passenger_last_name;
    }

    public void setPassenger_last_name(String passenger_last_name) {
        this.passenger_last_name = passenger_last_name;
    }

    public String getPassenger_email() {
        return passenger_email;
    }

    public void setPassenger_email(String passenger_email) {
        this.passenger_email = passenger_email;
    }

    public String getPassenger_mobile_code() {
        return passenger_mobile_code;
    }

    public void setPassenger_mobile_code(String passenger_mobile_code) {
        this.passenger_mobile_code = passenger_mobile_code;
    }

    public String getPassenger_mobile_number() {
        return passenger_mobile_number;
    }

    public void setPassenger_mobile_number(String passenger_mobile_number) {
        this.passenger_mobile_number = passenger_mobile_number;
    }

    public String getPassenger_picture_name() {
        return passenger_picture_name;
    }

    public void setPassenger_picture_name(String passenger_picture_name) {
        this.passenger_picture_name = passenger_picture_name;
    }

    public String getPassenger_rating() {
        return passenger_rating;
    }

    public void setPassenger_rating(String passenger_rating) {
        this.passenger_rating = passenger_rating;
    }

    public String getDriver_rating() {
        return driver_rating;
    }

    public void setDriver_rating(String driver_rating) {
        this.driver_rating = driver_rating;
    }

    /**
     * Returns the text exactly as it was stored, with no number formatting. Summing it with
     * tip_amount or tax_total means parsing each string first, and any of them may be null
     * depending on which constructor was used.
     */
    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getTrip_date_time() {
        return trip_date_time;
    }

    public void setTrip_date_time(String trip_date_time) {
        this.trip_date_time = trip_date_time;
    }

    /**
     * Returns null unless setPick_up_latlng has been called; no constructor builds it from
     * pick_up_latitude and pick_up_longitude.
     */
    public LatLng getPick_up_latlng() {
        return pick_up_latlng;
    }

    public void setPick_up_latlng(LatLng pick_up_latlng) {
        this.pick_up_latlng = pick_up_latlng;
    }

    /**
     * Returns null unless setDrop_off_latlng has been called; the drop-off latitude and longitude
     * strings are never turned into a LatLng here.
     */
    public LatLng getDrop_off_latlng() {
        return drop_off_latlng;
    }

    public String getRate_time_wait_total() {
        return rate_time_wait_total;
    }

    public void setRate_time_wait_total(String rate_time_wait_total) {
        this.rate_time_wait_total = rate_time_wait_total;
    }

    public void setDrop_off_latlng(LatLng drop_off_latlng) {
        this.drop_off_latlng = drop_off_latlng;
    }

    public String getWait_per_minute_fee() {
        return wait_per_minute_fee;
    }

    public void setWait_per_minute_fee(String wait_per_minute_fee) {
        this.wait_per_minute_fee = wait_per_minute_fee;
    }

    public String getVehicle_number_of_passengers() {
        return vehicle_number_of_passengers;
    }

    public void setVehicle_number_of_passengers(String vehicle_number_of_passengers) {
        this.vehicle_number_of_passengers = vehicle_number_of_passengers;
    }

    /**
     * Has a value only for objects built with the 23- or 24-argument constructor; for the
     * 30-argument constructor, use getMinimium_fare instead.
     */
    public String getRate_minimum_fare() {
        return rate_minimum_fare;
    }

    public void setRate_minimum_fare(String rate_minimum_fare) {
        this.rate_minimum_fare = rate_minimum_fare;
    }

    public String getTax_total() {
        return tax_total;
    }

    public void setTax_total(String tax_total) {
        this.tax_total = tax_total;
    }

    public String getTip_amount() {
        return tip_amount;
    }

    public void setTip_amount(String tip_amount) {
        this.tip_amount = tip_amount;
    }

    /**
     * Returns null for a Booking built with the 23-argument constructor, since that constructor is
     * the only one that does not take booking_status.
     */
    public String getBooking_status() {
        return booking_status;
    }

    public void setBooking_status(String booking_status) {
        this.booking_status = booking_status;
    }

    public String getBrixlane_fee() {
        return brixlane_fee;
    }

    public void setBrixlane_fee(String brixlane_fee) {
        this.brixlane_fee = brixlane_fee;
    }

    public String getDriver_earning() {
        return driver_earning;
    }

    public void setDriver_earning(String driver_earning) {
        this.driver_earning = driver_earning;
    }

    public String getRide_total_distance() {
        return ride_total_distance;
    }

    public void setRide_total_distance(String ride_total_distance) {
        this.ride_total_distance = ride_total_distance;
    }

    public String getRide_total_duration() {
        return ride_total_duration;
    }

    public void setRide_total_duration(String ride_total_duration) {
        this.ride_total_duration = ride_total_duration;
    }

    /**
     * The flag is held as a String, not a boolean, so a check on it has to compare against the
     * exact text that was stored, and it may be null.
     */
    public String getIs_confirm() {
        return is_confirm;
    }

    public void setIs_confirm(String is_confirm) {
        this.is_confirm = is_confirm;
    }

    public String getRate_per_km_fare() {
        return rate_per_km_fare;
    }

    public void setRate_per_km_fare(String rate_per_km_fare) {
        this.rate_per_km_fare = rate_per_km_fare;
    }

    public String getRate_per_minute_fare() {
        return rate_per_minute_fare;
    }

    public void setRate_per_minute_fare(String rate_per_minute_fare) {
        this.rate_per_minute_fare = rate_per_minute_fare;
    }

    /**
     * Has a value only for objects built with the 30-argument constructor or set through
     * setMinimium_fare; it is separate from getRate_minimum_fare.
     */
    public String getMinimium_fare() {
        return minimium_fare;
    }

    /**
     * Only the 30-argument constructor or setTimestamp fills this, and its format is whatever text
     * the caller passed in.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setMinimium_fare(String minimium_fare) {
        this.minimium_fare = minimium_fare;
    }
}
