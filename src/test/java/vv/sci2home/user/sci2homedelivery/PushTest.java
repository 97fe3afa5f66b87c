/*
 * Sends push messages to the app's listener service and follows the resulting notification into
 * the app. deliver builds the incoming intent, starts the service, checks the shown text and
 * returns the intent that tapping the notification would send. The tests then start Landing with
 * that intent and check which screen and dialog it leads to.
 */
package vv.sci2home.user.sci2homedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushTest extends AppTest {

    /** Delivers a push message to the app's listener and returns the intent its notification starts. */
    static Intent deliver(String message) {
        // The sender goes in "from"; the title and message ride as further extras, as a delivered
        // push would carry them.
        Intent push = new Intent().putExtra("from", Sci2homeUrls.PROJECT_NUMBER)
                .putExtra("title", "Sci2Home Delivery").putExtra("message", message);
        // Starting the service hands the intent to onStartCommand, which is how the message
        // reaches the listener.
        Robolectric.buildService(VVGcmListenerService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification, so each test delivers a single message.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The first three characters select what the tap does and are not shown. For example,
        // "hoaNew shops in your city" is shown as "New shops in your city".
        assertEquals(message.substring(3), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // A notification's pending intent may hold several intents; the last one is the screen
        // that is opened on top.
        return intents[intents.length - 1];
    }

    @Test
    public void reviewRequestOpensTheRatingDialogAndSubmitsTheReview() {
        String phone = signedInUser();
        String id = placeOrder(phone, "(Item : Rice--Qty : 2)");
        // The "mor" prefix leads to MyOrders. The message names the order id and items, which the
        // rating dialog heading repeats.
        Intent tap = deliver("morOrder No " + id + " is Delivered :Rice");
        MyOrders orders = next(Robolectric.buildActivity(Landing.class, tap).setup().get(), MyOrders.class);
        assertTrue(orders.ratingDialog.isShowing());
        assertEquals("Please give review for your order #" + id + " of items : Rice",
                orders.textViewRatingDialogHeading.getText().toString());

        orders.ratingBarRating.setRating(4);
        orders.editTextReview.setText("Quick delivery");
        orders.buttonSubmitRating.performClick();
        // The review is sent in the background, so the test waits until it reaches the backend.
        // The rating is stored as float text, so 4 is kept as "4.0".
        waitUntil(() -> "Quick delivery".equals(backend.orders.get(id).get("orderReview")));
        assertEquals("4.0", backend.orders.get(id).get("orderRating"));
    }

    @Test
    public void homeAlertOpensHomeWithTheMessage() {
        prefs().edit().putString("VVCity", "Silchar").commit();
        // The "hoa" prefix opens Home, which shows the rest of the message in an alert.
        Intent tap = deliver("hoaNew shops in your city");
        next(Robolectric.buildActivity(Landing.class, tap).setup().get(), Home.class);
        assertEquals("New shops in your city", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
