package vv.sci2home.user.sci2homedelivery;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives push messages and shows each one as a notification that opens Landing.
 */
public class VVGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        new VVNotification().notify(data.getString("title"), data.getString("message"), this, Landing.class);
    }
}
