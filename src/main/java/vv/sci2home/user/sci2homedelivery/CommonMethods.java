/*
 * Reads the saved login phone under VVLInP and the chosen city under VVCity from the default
 * shared preferences. Each returns null when its key is absent, which callers of checkLogin treat
 * as not logged in.
 */
package vv.sci2home.user.sci2homedelivery;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CommonMethods {
    public static String checkLogin(Context context){
        SharedPreferences uPhonePref = PreferenceManager.getDefaultSharedPreferences(context);
        String loginPhone = uPhonePref.getString("VVLInP",null);
        return loginPhone;
    }
    public static String getCity(Context context){
        SharedPreferences uCityPref = PreferenceManager.getDefaultSharedPreferences(context);
        String vvCity = uCityPref.getString("VVCity",null);
        return vvCity;
    }
}
