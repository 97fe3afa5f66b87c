/*
 * Checks the pricing screen signed in, where the free-delivery count reflects one placed order,
 * and signed out, where it invites the user to sign up.
 */
package vv.sci2home.user.sci2homedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PricingTest extends AppTest {

    @Test
    public void signedInShowsTheFreeDeliveriesLeftAndThePricing() {
        String phone = signedInUser();
        placeOrder(phone, "(Item : Rice--Qty : 2)");
        Pricing pricing = fromHome(R.id.imageButtonPricing, Pricing.class);
        // The pricing text arrives from the network after the screen opens. Both assertions wait
        // until it is filled.
        waitUntil(() -> !text(pricing, R.id.textViewPricing).isEmpty());
        // One order has been placed for this phone, and two free deliveries remain.
        assertEquals("2 Free Deliveries Left", text(pricing, R.id.textViewFreeDeliveries));
        assertTrue(text(pricing, R.id.textViewPricing).startsWith("Within 3 km : Rs 30\n\n3 to 6 km : Rs 50\n\n"));
    }

    @Test
    public void signedOutInvitesToSignUpAndShowsThePricing() {
        // No user is signed in; only the city is set in the preferences before Home opens.
        prefs().edit().putString("VVCity", "Silchar").commit();
        Pricing pricing = fromHome(R.id.imageButtonPricing, Pricing.class);
        waitUntil(() -> !text(pricing, R.id.textViewPricing).isEmpty());
        assertEquals("Signup to get free deliveries", text(pricing, R.id.textViewFreeDeliveries));
    }
}
