/*
 * Covers the orders list and the single-order screen: newest orders first with shortened product
 * text, the empty state, the order-form button, showing and cancelling an order, and an image
 * order's photo. It also checks that each screen sends the user to sign-in once the backend no
 * longer links the device. Orders are placed through AppTest.placeOrder before the list opens, so
 * the list's request sees them.
 */
package vv.sci2home.user.sci2homedelivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrdersTest extends AppTest {

    static MyOrders myOrders() {
        MyOrders orders = fromHome(R.id.imageButtonAllOrders, MyOrders.class);
        // The list is complete only once its wait dialog has closed.
        waitUntil(() -> !orders.loading.isShowing());
        return orders;
    }

    static ViewOrder openRow(MyOrders orders, int position) {
        // Builds a fresh row from the adapter and clicks it, which reaches CustomAdapter's
        // listener without scrolling the list.
        orders.ordersList.getAdapter().getView(position, null, orders.ordersList).performClick();
        return next(orders, ViewOrder.class);
    }

    @Test
    public void listsTheOrdersAndARowOpensItsOrder() {
        String phone = signedInUser();
        String first = placeOrder(phone, "(Item : Rice--Qty : 2)");
        String second = placeOrder(phone, "(Item : Milk--Qty : 1) & (Item : Bread--Qty : 2)");
        MyOrders orders = myOrders();
        assertEquals(2, orders.ordersList.getAdapter().getCount());
        View row = orders.ordersList.getAdapter().getView(0, null, orders.ordersList);
        // The later order sits in row 0, so the newest order is listed first.
        assertEquals("Order #" + second, ((TextView) row.findViewById(R.id.textViewOrderId)).getText().toString());
        // Long product text is cut short and ends with an ellipsis.
        assertEquals("(Item : Milk--Qty : 1) & (Item...", ((TextView) row.findViewById(R.id.textViewProducts)).getText().toString());
        assertEquals(View.GONE, orders.noOrdersText.getVisibility());
        // Row 1 passes the first order's id to ViewOrder through the intent.
        assertEquals(first, openRow(orders, 1).oid);
    }

    @Test
    public void saysWhenThereAreNoOrders() {
        signedInUser();
        assertEquals("You Have No Orders Yet", text(myOrders(), R.id.noOrdersText));
    }

    @Test
    public void placeOrderButtonOpensTheOrderForm() {
        signedInUser();
        MyOrders orders = myOrders();
        orders.placeOrderButton.performClick();
        PlaceOrder form = next(orders, PlaceOrder.class);
        assertEquals(View.VISIBLE, form.spinnerOrderType.getVisibility());
    }

    @Test
    public void viewOrderShowsTheDetailsAndCancels() {
        String phone = signedInUser();
        String id = placeOrder(phone, "(Item : Rice--Qty : 2)");
        ViewOrder view = openRow(myOrders(), 0);
        waitUntil(() -> text(view, R.id.orderStatus).equals("Order Status : Placed"));
        assertEquals("Order ID : " + id, text(view, R.id.orderId));
        assertEquals("Items : (Item : Rice--Qty : 2)", text(view, R.id.items));
        assertEquals("Delivery Address : 12 Park Road, Silchar", text(view, R.id.deliveryAddress));
        // An order placed from text has no photo, so its image view stays hidden.
        assertEquals(View.GONE, view.webViewImageView.getVisibility());

        view.cancelOrderButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(view, R.id.orderStatus).equals("Order Status : Cancelled"));
        assertEquals("Cancelled", backend.orders.get(id).get("orderStatus"));
    }

    @Test
    public void photoOrderShowsItsPhoto() {
        String phone = signedInUser();
        String id = placeOrder(phone, "Order By Image, Qty : 1 list");
        ViewOrder view = openRow(myOrders(), 0);
        // Product text marking an image order makes ViewOrder load the photo for that order id.
        waitUntil(() -> view.webViewImageView.getVisibility() == View.VISIBLE);
        assertEquals("https://delivery-portal.example/942_156_438_46_7/order_images/?imageId=" + id,
                shadowOf(view.webViewImageView).getLastLoadedUrl());
    }

    /** Waits until the login is cleared and the restarted screen opens sign-in. */
    static void opensSignIn(Activity screen) {
        waitUntil(() -> prefs().getString("VVLInP", null) == null);
        next(screen, RegisterActivity.class);
    }

    @Test
    public void loggedOutReplySendsEachScreenToSignIn() {
        String phone = signedInUser();
        PlaceOrder form = fromHome(R.id.imageButtonQuickOrder, PlaceOrder.class);
        // Unlinking the device after the form has opened makes the order request get the
        // logged-out reply.
        backend.devices.remove("device-" + phone);
        form.editTextProductName.setText("Rice");
        form.editTextQuantity.setText("2");
        form.deliveryAddress.setText("12 Park Road");
        PlaceOrderTest.select(form.deliveryDateAndTime, 1);
        form.placeOrderButton.performClick();
        opensSignIn(form);

        // Each part signs in a new user, because the previous part cleared the login.
        phone = signedInUser();
        placeOrder(phone, "(Item : Rice--Qty : 2)");
        MyOrders orders = myOrders();
        backend.devices.remove("device-" + phone);
        opensSignIn(openRow(orders, 0));

        phone = signedInUser();
        Home home = launch(Home.class);
        // Here the device is unlinked before MyOrders opens, so its first list request gets the
        // logged-out reply.
        backend.devices.remove("device-" + phone);
        home.findViewById(R.id.imageButtonAllOrders).performClick();
        opensSignIn(next(home, MyOrders.class));
    }
}
