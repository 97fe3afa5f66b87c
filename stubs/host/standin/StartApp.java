/*
 * Stand-in for the device: starts the stand-in backend, launches Landing (the launcher screen)
 * under Robolectric, the app's host here, and prints the screen that Landing opens. The README's
 * start command runs it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vv.sci2home.user.sci2homedelivery.Landing;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Landing landing = Robolectric.buildActivity(Landing.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(landing).getNextStartedActivity();
        }
        System.out.println(next == null ? "Landing opened no screen" : "Landing opened " + next.getComponent().getShortClassName());
    }
}
