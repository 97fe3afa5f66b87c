/*
 * Stand-in for Google's push service client (play-services-gcm is not served). It hands out a
 * registration id of its own; nothing is sent to a push server.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Registers for the given sender ids and returns a new registration id.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        return "standin-" + senderIds[0].hashCode() + "-" + UUID.randomUUID();
    }
}
