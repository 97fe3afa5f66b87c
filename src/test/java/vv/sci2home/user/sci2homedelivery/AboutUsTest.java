/*
 * Checks the about screen opened from Home. It opens Pricing from its menu, handles the up item,
 * and names Home as its parent activity.
 */
package vv.sci2home.user.sci2homedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class AboutUsTest extends AppTest {

    @Test
    public void showsThePageWithUpNavigationAndTheMenu() {
        // A stored city keeps Home from opening its city prompt first.
        prefs().edit().putString("VVCity", "Silchar").commit();
        AboutUs about = fromHome(R.id.imageButtonAboutUs, AboutUs.class);
        shadowOf(about).clickMenuItem(R.id.action_pricing);
        next(about, Pricing.class);
        assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
        assertEquals(Home.class.getName(), about.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
