/*
 * Gets a push registration id for the project number and caches it in default shared preferences
 * under one key. When an id is already stored, registerIfNeeded answers from it at once on the
 * calling thread. Otherwise it registers on a background AsyncTask and reports to the handler from
 * onPostExecute on the main thread. The id is stored only when registering succeeds.
 */
package vv.sci2home.user.sci2homedelivery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device with the push service for the project number once, keeps the registration
 * id for later starts and answers the handler on the main thread.
 */
public class GCMClientManager {

    private static final String TAG = GCMClientManager.class.getSimpleName();
    private static final String PROPERTY_REG_ID = "VVGcmRegId";

    private final Activity activity;
    private final String projectNumber;

    /**
     * Subclasses must supply onSuccess, while onFailure only logs unless overridden.
     * isNewRegistration is false for a cached id and true after a fresh registration.
     */
    public static abstract class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e(TAG, "Push registration failed: " + ex);
        }
    }

    public GCMClientManager(Activity activity, String projectNumber) {
        this.activity = activity;
        this.projectNumber = projectNumber;
    }

    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String regId = prefs.getString(PROPERTY_REG_ID, "");
        if (!regId.isEmpty()) {
            handler.onSuccess(regId, false);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            String error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(activity).register(projectNumber);
                } catch (IOException e) {
                    // The null result makes onPostExecute call onFailure with this message and
                    // store nothing.
                    error = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String registrationId) {
                if (registrationId == null) {
                    handler.onFailure(error);
                } else {
                    prefs.edit().putString(PROPERTY_REG_ID, registrationId).commit();
                    handler.onSuccess(registrationId, true);
                }
            }
        }.execute();
    }
}
