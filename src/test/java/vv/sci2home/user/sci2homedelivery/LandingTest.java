/*
 * Checks Landing's start-up. It loads the lists into ApplicationVariable, registers for push once
 * and reuses that registration, and keeps or drops a stored login depending on whether the backend
 * still links this device. It also stops when offline and handles forced and optional updates
 * before reaching Home.
 */
package vv.sci2home.user.sci2homedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class LandingTest extends AppTest {

    @Test
    public void launchStoresTheListsAndOpensHome() {
        launch(Home.class);
        assertEquals("Select City", ApplicationVariable.allArrays.get("Cities")[0]);
        assertTrue(Arrays.asList(ApplicationVariable.allArrays.get("TimeSlots")).contains("Custom"));
        assertEquals("Town Grocers", ApplicationVariable.allArrays.get("silchar_shop_names_grocery")[0]);
        assertEquals("notLoggedIn", ApplicationVariable.userPhone);
        assertTrue(ApplicationVariable.gcmRegId.startsWith("standin-"));
    }

    @Test
    public void laterStartKeepsThePushRegistration() {
        launch(Home.class);
        // The second launch finds the id cached in preferences, so GCMClientManager returns it
        // without registering again.
        String first = ApplicationVariable.gcmRegId;
        launch(Home.class);
        assertEquals(first, ApplicationVariable.gcmRegId);
    }

    @Test
    public void storedLoginIsRestored() {
        String phone = signedInUser();
        launch(Home.class);
        assertEquals("Asha Das", ApplicationVariable.userName);
        assertEquals(phone, ApplicationVariable.userPhone);
    }

    @Test
    public void loginOfAnotherDeviceIsLoggedOut() {
        String phone = signedInUser();
        // Unlinking the device on the backend makes Landing treat the stored login as ended and
        // clear it.
        backend.devices.remove("device-" + phone);
        launch(Home.class);
        assertNull(prefs().getString("VVLInP", null));
        assertEquals("notLoggedIn", ApplicationVariable.userPhone);
    }

    @Test
    public void offlineShowsAnErrorThatClosesTheApp() {
        offline();
        Landing landing = Robolectric.buildActivity(Landing.class).setup().get();
        // Offline, the alert is already showing after setup, with no request to wait for.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Phone not connected to Internet", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(landing::isFinishing);
    }

    @Test
    public void newerVersionAsksForAnUpdate() {
        // Raising the backend's latest version makes Landing offer an update.
        backend.data.setProperty("latestVersion", "2");
        try {
            backend.data.setProperty("forcedUpdate", "true");
            Landing landing = Robolectric.buildActivity(Landing.class).setup().get();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update Available.. Please Update the app", shadowOf(forced).getMessage().toString());
            // In the forced case the negative button closes the app.
            forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitUntil(landing::isFinishing);

            backend.data.setProperty("forcedUpdate", "false");
            landing = Robolectric.buildActivity(Landing.class).setup().get();
            // Waits for a different dialog, since the forced one stays the latest until the second
            // Landing shows its own.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != forced);
            // Declining an optional update lets start-up carry on to Home.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            next(landing, Home.class);
        } finally {
            // Restores the backend defaults, even after a failure, so later tests see no update.
            backend.data.setProperty("latestVersion", "1");
            backend.data.setProperty("forcedUpdate", "false");
        }
    }
}
