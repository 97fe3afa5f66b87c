package vv.sci2home.user.sci2homedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.HostRunner;

/**
 * Runs each job from Landing through the app's screens against the stand-in backend.
 */
@RunWith(HostRunner.class)
public abstract class AppTest {

    BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    /** Lets the requests that a test leaves running answer within that test. */
    @After
    public void finishRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper while requests are in flight, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits until the activity starts another one and starts that one as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Launches Landing and follows it to the screen it opens. */
    static <T extends Activity> T launch(Class<T> expected) {
        return next(Robolectric.buildActivity(Landing.class).setup().get(), expected);
    }

    /** Launches the app and opens one of Home's buttons. */
    static <T extends Activity> T fromHome(int button, Class<T> expected) {
        Home home = launch(Home.class);
        home.findViewById(button).performClick();
        return next(home, expected);
    }

    /** Waits until an alert dialog with this message shows and returns it. */
    static AlertDialog waitForAlert(String message) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static String newPhone() {
        return "9" + (100000000 + new Random().nextInt(899999999));
    }

    /** A user of the backend, with this device logged in and the login stored as the app stores it. */
    String signedInUser() {
        String phone = newPhone();
        backend.users.put(phone, new String[]{"Asha Das", "asha@mail.example", "secret1"});
        backend.devices.put("device-" + phone, phone);
        prefs().edit().putString("VVLInP", phone).putString("VVGcmRegId", "device-" + phone)
                .putString("VVCity", "Silchar").commit();
        return phone;
    }

    /** Places an order for the user through the backend's order page and returns its id. */
    static String placeOrder(String phone, String products) {
        HashMap<String, String> data = new HashMap<>();
        data.put("accountPhone", phone);
        data.put("name", "Asha Das");
        data.put("productName", products);
        data.put("address", "12 Park Road, Silchar");
        data.put("regId", "device-" + phone);
        String reply = new VVInternetQueryPostTools().sendPostRequest(Sci2homeUrls.deliveryPlaceOrderUrl, data);
        return reply.substring(11, reply.indexOf("&--&"));
    }
}
