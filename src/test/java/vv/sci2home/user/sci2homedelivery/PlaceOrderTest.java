/*
 * Drives the order form with Robolectric: it fills fields, adds and removes extra product rows,
 * checks the validation toasts and dialogs, then checks the order the backend recorded. Each test
 * signs a user in first and then opens the form from a Home button. A submitted order is awaited
 * through its confirmation dialog and read back from backend.orders. Photo orders go through
 * photoOrderForm. It acts as the camera by writing a JPEG to the capture intent's output path
 * before handing Home the result, so the form has a real file to upload.
 */
package vv.sci2home.user.sci2homedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

public class PlaceOrderTest extends AppTest {

    /**
     * The two confirmation texts differ only in the word "the". Photo orders show PHOTO_THANKS and
     * the other orders show THANKS, so the two cannot be swapped.
     */
    static final String THANKS = "Thank You for placing order.. We will update you with the order status soon";
    static final String PHOTO_THANKS = "Thank You for placing the order.. We will update you with the order status soon";

    /**
     * A Spinner reports a new selection through a message on the main looper. Idling the looper
     * runs the form's listener now, so the next line already sees the form's reaction.
     */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the last value in the map's iteration order, or null when no order exists. That
     * value is the newest order only if the map keeps insertion order.
     */
    Map<String, String> lastOrder() {
        Map<String, String> last = null;
        for (Map<String, String> order : backend.orders.values()) {
            last = order;
        }
        return last;
    }

    @Test
    public void orderWithExtraProductsReachesTheServer() {
        signedInUser();
        PlaceOrder form = fromHome(R.id.imageButtonGrocery, PlaceOrder.class);
        form.editTextProductName.setText("Rice");
        form.editTextQuantity.setText("2");
        form.buttonAddProduct.performClick();
        form.buttonAddProduct.performClick();
        // Extra rows are tagged in the order they were added, starting at "product0". So the first
        // row added holds Milk and the second holds Eggs.
        AddProductFragment milk = (AddProductFragment) form.fragmentManager.findFragmentByTag("product0");
        AddProductFragment eggs = (AddProductFragment) form.fragmentManager.findFragmentByTag("product1");
        milk.editTextProductName.setText("Milk");
        milk.editTextQuantity.setText("1");
        eggs.editTextProductName.setText("Eggs");
        eggs.editTextQuantity.setText("12");
        eggs.getView().findViewById(R.id.buttonRemoveProduct).performClick();
        // Removing the row also drops its fragment, so Eggs is not part of the order that is sent.
        assertNull(form.fragmentManager.findFragmentByTag("product1"));

        // The address and the date are still empty here, so the form refuses to submit and only
        // shows a toast.
        form.placeOrderButton.performClick();
        assertEquals("Required Fields Missing", ShadowToast.getTextOfLatestToast());

        form.deliveryAddress.setText("12 Park Road");
        select(form.deliveryDateAndTime, 1);
        form.placeOrderButton.performClick();
        waitForAlert(THANKS).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(form, MyOrders.class);
        Map<String, String> order = lastOrder();
        // Each product is sent as "(Item : name--Qty : n)", and the products are joined with " &
        // ". The form's own Rice field comes first, then the Milk row; the removed Eggs row is
        // absent.
        assertEquals("(Item : Rice--Qty : 2) & (Item : Milk--Qty : 1)", order.get("productName"));
        // The stored address is the typed one with ", Silchar" appended, although the test never
        // types the city.
        assertEquals("12 Park Road, Silchar", order.get("deliveryAddress"));
        // The test picks no shop, so this name is the one the grocery form submits by default.
        assertEquals("Town Grocers", order.get("shopName"));
    }

    @Test
    public void pickupOrderSendsThePickupAddress() {
        signedInUser();
        PlaceOrder form = fromHome(R.id.imageButtonPickupAndDrop, PlaceOrder.class);
        // The pickup form shows the pickup address field and hides the product row, so the test
        // types no product.
        assertEquals(View.VISIBLE, form.textInputPickupAddress.getVisibility());
        assertEquals(View.GONE, form.product1Layout.getVisibility());
        form.editTextPickupAddress.setText("5 Station Road");
        form.deliveryAddress.setText("12 Park Road");
        select(form.deliveryDateAndTime, 1);
        form.placeOrderButton.performClick();
        waitForAlert(THANKS);
        // The pickup address travels in shopName with "Pickup : " in front, and productName is a
        // fixed label.
        assertEquals("Pickup : 5 Station Road", lastOrder().get("shopName"));
        assertEquals("Pickup And Drop", lastOrder().get("productName"));
    }

    /**
     * Only checks how the visible fields react to spinner choices; no order is placed.
     */
    @Test
    public void formFollowsTheSelections() {
        signedInUser();
        PlaceOrder form = fromHome(R.id.imageButtonQuickOrder, PlaceOrder.class);
        assertEquals(View.VISIBLE, form.spinnerOrderType.getVisibility());
        // Order type 1 turns the pickup field into a courier and tracking number input, which the
        // test can see only through its hint.
        select(form.spinnerOrderType, 1);
        assertEquals(View.VISIBLE, form.textInputPickupAddress.getVisibility());
        assertEquals("Enter Courier name and Tracking Number", form.textInputPickupAddress.getHint().toString());

        // City position 2 reloads the shop list from the Guwahati quick-order array and selects
        // that array's first entry.
        select(form.spinnerCityOptions, 2);
        assertEquals(ApplicationVariable.allArrays.get("guwahati_shop_names_quick_order")[0], form.shopName.getSelectedItem());
        // Date choice 4 shows the field for typing a date.
        select(form.deliveryDateAndTime, 4);
        assertEquals(View.VISIBLE, form.textInputDate.getVisibility());
        // The last shop entry opens a free-text shop name field.
        select(form.shopName, form.shopName.getCount() - 1);
        assertEquals(View.VISIBLE, form.textInputShopName.getVisibility());
    }

    /** Takes a photo from Home's camera button and returns the order form it opens. */
    static PlaceOrder photoOrderForm() throws Exception {
        // Without the camera feature, Home does not start the capture;
        // photoWithNoPictureFolderOnlyToasts shows the toast path Home takes when the capture
        // cannot start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Home home = launch(Home.class);
        home.imageButtonImageOrder.performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera app runs, so the test itself writes a 640x480 JPEG to the path Home asked for.
        // The form later uploads this file, and failedUploadIsShown deletes it.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // Returning RESULT_OK with the same intent is what makes Home open PlaceOrder with the
        // photo.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());
        PlaceOrder form = next(home, PlaceOrder.class);
        form.editTextImageOrderQuantity.setText("1 list");
        form.deliveryAddress.setText("12 Park Road");
        select(form.deliveryDateAndTime, 1);
        return form;
    }

    @Test
    public void orderByPhotoUploadsThePhotoForTheOrder() throws Exception {
        signedInUser();
        PlaceOrder form = photoOrderForm();
        assertEquals(View.VISIBLE, form.imageView.getVisibility());
        // The photo lives under the app's image folder named in Config.
        assertTrue(form.fileUri.getPath().contains(Config.IMAGE_DIRECTORY_NAME));
        form.placeOrderButton.performClick();
        waitForAlert(PHOTO_THANKS);
        assertEquals("Order By Image, Qty : 1 list", backend.orders.get(form.tempOId).get("productName"));
        // The uploaded bytes are stored under the same tempOId as the order, so the upload belongs
        // to the order placed before it.
        assertTrue(backend.orderImages.get(form.tempOId).length > 0);
        assertEquals(100, form.uploadImageProgress.getProgress());
    }

    @Test
    public void photoWithNoPictureFolderOnlyToasts() throws Exception {
        signedInUser();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // A temporary file, not a folder, becomes the external storage root, so no picture folder
        // can be made below it.
        File notAFolder = File.createTempFile("storage", null);
        notAFolder.deleteOnExit();
        ShadowEnvironment.setExternalStorageDirectory(notAFolder.toPath());
        Home home = launch(Home.class);
        home.imageButtonImageOrder.performClick();
        assertEquals("Sorry! Failed to capture image", ShadowToast.getTextOfLatestToast());
        // Capture fails before any activity starts, leaving only the toast.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void failedUploadIsShown() throws Exception {
        signedInUser();
        PlaceOrder form = photoOrderForm();
        // Deleting the photo after the form is ready makes the upload fail while the rest of the
        // order stays filled in.
        new File(form.fileUri.getPath()).delete();
        form.placeOrderButton.performClick();
        // The loading and progress dialogs are also AlertDialogs, so they are skipped to reach the
        // dialog that reports the error.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != form.loading
                && ShadowAlertDialog.getLatestAlertDialog() != form.uploadImageProgress);
        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The message carries the exception's name; the assert prints it if it doesn't match.
        assertTrue(message, message.contains("FileNotFound"));
        assertNull(backend.orderImages.get(form.tempOId));
    }
}
