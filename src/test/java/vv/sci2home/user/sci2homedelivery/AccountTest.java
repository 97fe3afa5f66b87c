/*
 * Drives the account screen against the test backend: showing the user, changing city and
 * password, logging out, and closing screens while a request is pending. Each test signs a user in
 * through AppTest's helpers, opens the screen from Home and acts on its fields. It then checks
 * toasts, preferences, the backend's maps or the next started activity.
 */
package vv.sci2home.user.sci2homedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

public class AccountTest extends AppTest {

    @Test
    public void showsTheSignedInUser() {
        String phone = signedInUser();
        AccountActivity account = fromHome(R.id.imageButtonAccount, AccountActivity.class);
        // These values come from the record that signedInUser put in the backend, shown with label
        // prefixes.
        assertEquals("Name : Asha Das", text(account, R.id.name));
        assertEquals("Email : asha@mail.example", text(account, R.id.email));
        assertEquals("Phone : " + phone, text(account, R.id.phone));
        assertEquals("City : Silchar", text(account, R.id.textViewCity));
    }

    @Test
    public void changesTheCity() {
        signedInUser();
        AccountActivity account = fromHome(R.id.imageButtonAccount, AccountActivity.class);
        account.buttonEditCity.performClick();
        assertEquals(View.VISIBLE, account.spinnerCityOptions.getVisibility());
        account.spinnerCityOptions.setSelection(2);
        account.buttonUpdateCity.performClick();
        assertEquals("Guwahati", CommonMethods.getCity(account));
        assertEquals("City : Guwahati", text(account, R.id.textViewCity));
    }

    @Test
    public void changesThePasswordAfterItsChecks() {
        String phone = signedInUser();
        AccountActivity account = fromHome(R.id.imageButtonAccount, AccountActivity.class);
        account.buttonChangePassword.performClick();
        // The first click shows the password fields; submitting them empty is rejected locally
        // with a toast.
        account.buttonChangePassword1.performClick();
        assertEquals("Required Fields Missing", ShadowToast.getTextOfLatestToast());

        account.oldPassword.setText("wrong");
        account.newPassword.setText("fresh1");
        account.newPassword1.setText("fresh2");
        account.buttonChangePassword1.performClick();
        assertEquals("Passwords Do Not Match", ShadowToast.getTextOfLatestToast());

        account.newPassword1.setText("fresh1");
        account.buttonChangePassword1.performClick();
        // Only the backend can detect a wrong old password, so this waits for the toast rather
        // than reading it at once as the local checks above do.
        RegisterTest.waitForToast("Incorrect Password Entered");

        account.oldPassword.setText("secret1");
        account.buttonChangePassword1.performClick();
        RegisterTest.waitForToast("Password Successfully Changed");
        // Index 2 of the backend user record holds the password, as signedInUser lays it out.
        assertEquals("fresh1", backend.users.get(phone)[2]);
        assertEquals(View.GONE, account.textInputOldPassword.getVisibility());
    }

    @Test
    public void logsOut() {
        String phone = signedInUser();
        AccountActivity account = fromHome(R.id.imageButtonAccount, AccountActivity.class);
        account.logoutButton.performClick();
        // Logout removes the stored login key, resets the in-memory phone to "notLoggedIn" and
        // deletes this device's link on the backend.
        waitUntil(() -> prefs().getString("VVLInP", null) == null);
        assertEquals("notLoggedIn", ApplicationVariable.userPhone);
        assertNull(backend.devices.get("device-" + phone));
        next(account, RegisterActivity.class);
    }

    /** Starts the screen that a Home button opens, under a controller that can close it. */
    static <T extends Activity> ActivityController<T> open(Home home, int button, Class<T> screen) {
        home.findViewById(button).performClick();
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Closes the screen while its request runs; its wait dialog has to go with it. */
    static void closeWhileWaiting(ActivityController<? extends Activity> screen) {
        Dialog waiting = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(waiting.isShowing());
        // Destroying the activity has to dismiss its showing dialog; the class name labels the
        // failure.
        screen.pause().stop().destroy();
        assertFalse(screen.get().getLocalClassName(), waiting.isShowing());
    }

    @Test
    public void closingAScreenWhileItWaitsTakesItsDialog() {
        signedInUser();
        Home home = launch(Home.class);
        // Requests run one after another, so none of the screens' requests answers before this
        // one ends.
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies the executor that the app's requests use until the latch is counted down.
        AsyncTask.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        try {
            ActivityController<AccountActivity> screen = open(home, R.id.imageButtonAccount, AccountActivity.class);
            AccountActivity account = screen.get();
            account.buttonChangePassword.performClick();
            account.oldPassword.setText("secret1");
            account.newPassword.setText("fresh1");
            account.newPassword1.setText("fresh1");
            account.buttonChangePassword1.performClick();
            closeWhileWaiting(screen);
            // MyOrders and Pricing show a wait dialog as soon as they open, so it is still up when
            // they close.
            closeWhileWaiting(open(home, R.id.imageButtonAllOrders, MyOrders.class));
            closeWhileWaiting(open(home, R.id.imageButtonPricing, Pricing.class));
        } finally {
            // Counting down in finally lets the queued requests run even after a failed assertion,
            // so AppTest's after-test wait can end.
            hold.countDown();
        }
    }
}
