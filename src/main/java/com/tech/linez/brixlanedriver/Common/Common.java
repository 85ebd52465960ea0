/*
 * Holds app-wide static state and helpers: a shared rating view, mutable flags and link, fixed
 * phone strings, phone vibration and service-name lookup.
 */
package com.tech.linez.brixlanedriver.Common;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.TextView;

import com.tech.linez.brixlanedriver.models.Service;

import java.util.List;

public class Common {

    public static TextView driver_rating;

    /**
     * Vibrates for 2000 ms at default amplitude on API 26 and above, or 500 ms on older versions;
     * any exception is printed and ignored.
     */
    public static void vibrate_phone(Context context) {
    //To vibrate phone
    try {
      Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        v.vibrate(VibrationEffect.createOneShot(2000, VibrationEffect.DEFAULT_AMPLITUDE));
      } else {
        v.vibrate(500);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Scans the whole list without stopping, so the last matching service's name wins; returns ""
   * when nothing matches, and a null service_id throws.
   */
  public static String Get_Service_Name_ByID(String service_id, List<Service> get_all_services) {
    String vehicle_service_name = "";
    for (int i = 0; i < get_all_services.size(); i++) {
      if (service_id.equals(get_all_services.get(i).getVehicle_id())) {
        vehicle_service_name = get_all_services.get(i).getVehicle_name();
      }
    }
    return vehicle_service_name;
  }

    public static final String Emergency_Call = "112";
    public static final String Serviceline = "+31600000000";


    public static String link = "";
    public static Boolean now_now = true;
    public static Boolean is_back = false;

}
