/*
 * Reports whether the device has an active network that is connected, using the connectivity
 * system service.
 */
package vv.sci2home.user.sci2homedelivery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class VVCheckInternetConnection {
    /**
     * True when the device has a connected network.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
