/*
 * Exercises Home: the city prompt on first run, category buttons opening the order form, and the
 * offers tab adding its promo fragments only once. It also covers recovery from a malformed promo
 * reply, the offline guard on buttons, the photo-order hint, and the redirect to sign-in for photo
 * orders. Tests that need no prompt store a city before launching.
 */
package vv.sci2home.user.sci2homedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends AppTest {

    @Test
    public void firstRunAsksForACityAndStoresIt() {
        Home home = launch(Home.class);
        assertTrue(home.selectCityDialog.isShowing());
        // Position 0 is the "Select City" placeholder, so choosing it keeps the dialog open and
        // shows a toast.
        home.spinnerCityOptions.setSelection(0);
        home.buttonSelectCity.performClick();
        assertEquals("Please Select City", ShadowToast.getTextOfLatestToast());
        assertTrue(home.selectCityDialog.isShowing());

        home.spinnerCityOptions.setSelection(2);
        home.buttonSelectCity.performClick();
        assertFalse(home.selectCityDialog.isShowing());
        // Choosing a city both stores it and sets the shared in-memory value.
        assertEquals("Guwahati", CommonMethods.getCity(home));
        assertEquals("Guwahati", ApplicationVariable.userCity);
    }

    @Test
    public void categoryButtonOpensTheOrderFormForItsCategory() {
        signedInUser();
        PlaceOrder form = fromHome(R.id.imageButtonGrocery, PlaceOrder.class);
        assertEquals("grocery", form.category);
        // The shop spinner is filled from the city's grocery shop list, whose first entry is Town
        // Grocers.
        assertEquals("Town Grocers", form.shopName.getSelectedItem());
    }

    @Test
    public void offersTabShowsTheCityPromosOnce() {
        prefs().edit().putString("VVCity", "Silchar").commit();
        Home home = launch(Home.class);
        home.tabHost.setCurrentTab(1);
        // Two promos come back for this city, and each becomes a OnePromoFragment inside the
        // container.
        waitUntil(() -> home.promosContainer.getChildCount() == 2);
        View first = home.promosContainer.getChildAt(0);
        assertEquals("Festival Offer", ((TextView) first.findViewById(R.id.textViewPromotionType)).getText().toString());
        assertEquals(Sci2homeUrls.deliveryGetPromoImageUrl + "/festival_offer.png",
                shadowOf((WebView) first.findViewById(R.id.webViewPromotionImage)).getLastLoadedUrl());

        // Leaving and reselecting the tab must not add the promos again; the fragment count
        // catches duplicates.
        home.tabHost.setCurrentTab(0);
        home.tabHost.setCurrentTab(1);
        waitUntil(() -> !home.loading.isShowing());
        assertEquals(2, home.promosContainer.getChildCount());
        assertEquals(2, home.fragmentManager.getFragments().stream().filter(f -> f instanceof OnePromoFragment).count());
    }

    @Test
    public void malformedDealsReplyClosesTheWaitDialog() {
        prefs().edit().putString("VVCity", "Silchar").commit();
        Home home = launch(Home.class);
        // Feeds promos of the wrong shape straight into onTaskComplete to check that the failure
        // path still dismisses the dialog.
        home.loading.show();
        home.onTaskComplete("{\"promos\":[1,{}]}");
        assertFalse(home.loading.isShowing());
    }

    @Test
    public void offlineTapOnlyToasts() {
        prefs().edit().putString("VVCity", "Silchar").commit();
        Home home = launch(Home.class);
        // Going offline after launch gets past Landing's own check, so only the button's check is
        // tested.
        offline();
        home.imageButtonGrocery.performClick();
        assertEquals("Please Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void orderByPhotoHintShowsAndHides() {
        prefs().edit().putString("VVCity", "Silchar").commit();
        Home home = launch(Home.class);
        // The hint appears only after a delay, so main-looper time is advanced before checking it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.VISIBLE, home.orderByImageHint.getVisibility());
        home.orderByImageHint.performClick();
        assertEquals(View.GONE, home.orderByImageHint.getVisibility());
    }

    @Test
    public void orderByPhotoWhenSignedOutOpensSignUp() {
        // Reports a camera so the device qualifies for the photo button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        RegisterActivity register = fromHome(R.id.imageButtonImageOrder, RegisterActivity.class);
        assertEquals("Login First", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, register.loginButton.getVisibility());
    }
}
