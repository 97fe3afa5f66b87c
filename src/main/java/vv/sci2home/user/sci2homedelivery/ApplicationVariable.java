package vv.sci2home.user.sci2homedelivery;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * All fields are static and shared across the process.
 * "notLoggedIn" in the user fields marks no session.
 */
public class ApplicationVariable extends Application {
    public static String userEmail = "notLoggedIn";
    public static String userName = "notLoggedIn";
    public static String userPhone = "notLoggedIn";
    public static String userCity = "Silchar";
    public static String promoString = "";
    public static String gcmRegId = "";
    public static Map<String,String[]> allArrays = new HashMap<String, String[]>();
}
