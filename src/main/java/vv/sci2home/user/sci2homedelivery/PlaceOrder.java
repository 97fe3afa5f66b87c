/*
 * Collects a delivery order, posts it to the server and, for orders placed with a picture, uploads
 * that picture afterwards. The order category comes from the launching intent and decides which
 * fields are shown; the order-type spinner can later switch the layout through setOrderCategory.
 * placeOrder reads and checks the form, builds a parameter map and hands it to
 * VVInternetQueryPost, whose reply arrives in onTaskComplete. For image orders the order id is cut
 * from that reply into tempOId, and UploadFileToServer sends the picture with it. Both paths end
 * in showAlert, which opens MyOrders when the user confirms.
 */
package vv.sci2home.user.sci2homedelivery;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Acts as the listener for all four spinners, as the callback that receives the order-post reply
 * through onTaskComplete, and as the host that AddProductFragment calls to remove itself.
 */
public class PlaceOrder extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        VVInternetQueryPostInterface, AddProductFragment.TalkToActivity {

    /**
     * loading covers the order post until onTaskComplete dismisses it; uploadImageProgress shows
     * the image upload as a percentage from 0 to 100.
     */
    ProgressDialog loading, uploadImageProgress;
    /**
     * previewMedia uses this to swap the chosen image for a compressed copy before upload.
     */
    VvImageCompression imageCompression;

    /**
     * shopName is filled from ApplicationVariable.allArrays under a key built from the city and
     * the category, and is rebuilt whenever a city is picked.
     */
    Spinner spinnerOrderType, shopName, deliveryDateAndTime;
    Spinner spinnerCityOptions;
    /**
     * product1Layout holds the first product row and fragmentLayout holds any extra products;
     * categories without products hide both.
     */
    RelativeLayout product1Layout, fragmentLayout;
    Button placeOrderButton, myOrdersButton, pricingButton;
    ImageView buttonAddProduct;
    EditText name, editTextProductName, editTextQuantity, deliveryAddress, date, phoneNumber, additionalComments,
            editTextImageOrderQuantity, editTextPickupAddress, editTextShopName;
    Spinner landmark;
    TextInputLayout textInputPickupAddress, textInputImageOrderQuantity, textInputDate, textInputShopName, textInputPhoneNumber,
            textInputAdditionalComments, textInputName;

    /**
     * setOrderCategory works on its own parameter, so picking an order type in the spinner changes
     * the layout but leaves this field as the intent set it. tempOId is the order id cut from the
     * server reply, and the upload sends it as imageId.
     */
    String category, uphone, tempOId = "";
    /**
     * Only ever incremented, so each product fragment tag is unique even after removals;
     * placeOrder probes every tag from 0 up to this value and skips the gaps.
     */
    int totalFragment = 0;
    int fragmentContainer;
    FragmentManager fragmentManager;
    ImageView imageView;

    /**
     * Starts as the path from the intent's URI; for images it is replaced by the compressed copy's
     * path.
     */
    private String filePath = null;
    /**
     * Byte length of the multipart body; it is set just before the request and used as the divisor
     * for the upload percentage.
     */
    long totalSize = 0;
    Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);

        // The dialog can't be cancelled, so it stays up until the post's reply dismisses it.
        loading = new ProgressDialog(this);
        loading.setMessage("please wait...");
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        // The horizontal style with a maximum of 100 matches the whole-number percentages that the
        // upload publishes.
        uploadImageProgress = new ProgressDialog(this);
        uploadImageProgress.setMessage("Sending Image..");
        uploadImageProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadImageProgress.setIndeterminate(false);
        uploadImageProgress.setCancelable(false);
        uploadImageProgress.setMax(100);
        uploadImageProgress.setCanceledOnTouchOutside(false);
        imageCompression = new VvImageCompression(PlaceOrder.this);

        // finish() only schedules the close, so the rest of onCreate still runs after registration
        // is started.
        if (ApplicationVariable.userPhone.equals("notLoggedIn")) {
            Intent i = new Intent(getBaseContext(), RegisterActivity.class);
            i.putExtra("fromPlaceOrder", true);
            finish();
            startActivity(i);
        }
        // Read once here and sent as accountPhone, while the phone field below may be edited
        // separately.
        uphone = ApplicationVariable.userPhone;

        fragmentManager = getFragmentManager();
        fragmentContainer = R.id.linearLayoutProductFragmentContainer;

        imageView = (ImageView) findViewById(R.id.imageView);
        spinnerOrderType = (Spinner) findViewById(R.id.spinnerOrderType);
        spinnerCityOptions = (Spinner) findViewById(R.id.spinnerCityOptions);
        shopName = (Spinner) findViewById(R.id.shopName);
        deliveryDateAndTime = (Spinner) findViewById(R.id.deliveryDateAndTime);
        name = (EditText) findViewById(R.id.name);
        editTextProductName = (EditText) findViewById(R.id.editTextProductName);
        editTextQuantity = (EditText) findViewById(R.id.editTextQuantity);
        deliveryAddress = (EditText) findViewById(R.id.deliveryAddress);
        date = (EditText) findViewById(R.id.date);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        additionalComments = (EditText) findViewById(R.id.additionalComments);
        editTextImageOrderQuantity = (EditText) findViewById(R.id.editTextImageOrderQuantity);
        editTextPickupAddress = (EditText) findViewById(R.id.editTextPickupAddress);
        editTextShopName = (EditText) findViewById(R.id.editTextShopName);

        textInputPickupAddress = (TextInputLayout) findViewById(R.id.textInputPickupAddress);
        textInputImageOrderQuantity = (TextInputLayout) findViewById(R.id.textInputImageOrderQuantity);
        textInputDate = (TextInputLayout) findViewById(R.id.textInputDate);
        textInputShopName = (TextInputLayout) findViewById(R.id.textInputShopName);

        // Prefills contact fields from the stored user; placeOrder reads whatever the fields hold
        // at submit time.
        name.setText(ApplicationVariable.userName);
        phoneNumber.setText(ApplicationVariable.userPhone);

        placeOrderButton = (Button) findViewById(R.id.placeOrderButton);
        myOrdersButton = (Button) findViewById(R.id.myOrdersButton);
        pricingButton = (Button) findViewById(R.id.pricingButton);
        buttonAddProduct = (ImageView) findViewById(R.id.buttonAddProduct);
        product1Layout = (RelativeLayout) findViewById(R.id.product1Layout);
        fragmentLayout = (RelativeLayout) findViewById(R.id.fragmentLayout);

        // The intent must carry a "category" extra, because this method and later checks call
        // equals on it directly.
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        setOrderCategory(category);
        // For image orders the "filePath" extra is a URI string; its path is previewed and, for
        // images, compressed.
        if (category.equals("order_by_image")) {
            fileUri = Uri.parse(intent.getStringExtra("filePath"));
            filePath = fileUri.getPath();
            // Treated as an image unless the caller explicitly passes false.
            boolean isImage = intent.getBooleanExtra("isImage", true);

            if (filePath != null) {
                previewMedia(isImage);
            } else {
                Toast.makeText(getApplicationContext(),
                        "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
            }
        }

        // Shop-list key is the lower-cased city, then "_shop_names_", then a suffix; for example
        // city "Delhi" with category "purchase_and_deliver" gives
        // "delhi_shop_names_purchase_and_deliver". Courier, pickup and image orders share the
        // quick_order list.
        String shopNames = ApplicationVariable.userCity.toLowerCase() + "_shop_names_quick_order";
        if (!category.equals("courier_stuck") && !category.equals("pickup_and_drop") && !category.equals("order_by_image")) {
            shopNames = ApplicationVariable.userCity.toLowerCase() + "_shop_names_" + category.toLowerCase();
        }
        ArrayAdapter<String> arrayAdapterShopNames = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ApplicationVariable.allArrays.get(shopNames));
        ArrayAdapter<String> arrayAdapterDeliveryTime = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ApplicationVariable.allArrays.get("TimeSlots"));
        // Order types come from a resource array, while shops, time slots and cities come from
        // ApplicationVariable.allArrays.
        ArrayAdapter<CharSequence> arrayAdapterOrderType = ArrayAdapter.createFromResource(this,
                R.array.order_type, android.R.layout.simple_spinner_item);
        ArrayAdapter<String> cityOptions = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ApplicationVariable.allArrays.get("Cities"));
        arrayAdapterShopNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapterDeliveryTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapterOrderType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityOptions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shopName.setAdapter(arrayAdapterShopNames);
        deliveryDateAndTime.setAdapter(arrayAdapterDeliveryTime);
        spinnerOrderType.setAdapter(arrayAdapterOrderType);
        spinnerCityOptions.setAdapter(cityOptions);
        // Preselects the user's stored city so its shop list matches the first one built above.
        spinnerCityOptions.setSelection(cityOptions.getPosition(ApplicationVariable.userCity));

        // One handler serves all four spinners; onItemSelected tells them apart by the text
        // selected, not by the spinner.
        shopName.setOnItemSelectedListener(this);
        spinnerCityOptions.setOnItemSelectedListener(this);
        deliveryDateAndTime.setOnItemSelectedListener(this);
        spinnerOrderType.setOnItemSelectedListener(this);

        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeOrder();
            }
        });
        myOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(), MyOrders.class);
                startActivity(i);
            }
        });
        pricingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(), Pricing.class);
                startActivity(i);
            }
        });
        // Each tap adds one more product entry below the first product row.
        buttonAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFragment();
            }
        });

    }


    @Override
    protected void onDestroy() {
        // A request or upload still running answers after the screen has gone; its dialogs go
        // with it.
        loading.dismiss();
        uploadImageProgress.dismiss();
        super.onDestroy();
    }

    // Creates the menu items
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_menu, menu);
        return true;
    }

    // Handles item selections
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!VVCheckInternetConnection.isConnectedToInternet(this)) {
            Toast.makeText(getBaseContext(), "Please Check your internet connection", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            switch (item.getItemId()) {

                // Home finishes this screen before starting, while the other items leave it
                // underneath the new screen.
                case R.id.action_home:
                    Intent intent = new Intent(getBaseContext(), Home.class);
                    finish();
                    startActivity(intent);
                    return true;
                case R.id.action_account:
                    Intent intent1 = new Intent(getBaseContext(), AccountActivity.class);
                    startActivity(intent1);
                    return true;
                case R.id.action_all_orders:
                    Intent intent2 = new Intent(getBaseContext(), MyOrders.class);
                    startActivity(intent2);
                    return true;
                case R.id.action_pricing:
                    Intent intent3 = new Intent(getBaseContext(), Pricing.class);
                    startActivity(intent3);
                    return true;
                case R.id.action_about_us:
                    Intent intent4 = new Intent(getBaseContext(), AboutUs.class);
                    startActivity(intent4);
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Branches on the selected text only: "Custom" reveals the date field, "Add Shop" reveals the
     * shop-name field, the three order-type labels relayout the form, and a real city name
     * rebuilds the shop list. The two checks at the end then hide the date and shop-name fields
     * whenever their spinners are on any other entry, so moving away from "Custom" or "Add Shop"
     * collapses them again.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        if (parent.getItemAtPosition(pos).toString().equals("Custom")) {
            textInputDate.setVisibility(View.VISIBLE);
        } else if (parent.getItemAtPosition(pos).toString().trim().equals("Add Shop")) {
            textInputShopName.setVisibility(View.VISIBLE);
        } else if (parent.getItemAtPosition(pos).toString().equals("Purchase and Deliver")) {
            setOrderCategory("purchase_and_deliver");
        } else if (parent.getItemAtPosition(pos).toString().equals("Courier Stuck")) {
            setOrderCategory("courier_stuck");
        } else if (parent.getItemAtPosition(pos).toString().equals("Pickup and Drop")) {
            setOrderCategory("pickup_and_drop");
        } else if (Arrays.asList(ApplicationVariable.allArrays.get("Cities")).contains(parent.getItemAtPosition(pos).toString())
                && !parent.getItemAtPosition(pos).toString().equals("Select City")) {

            // Same key rule as onCreate, using the chosen city and the category field; setting the
            // new adapter also resets the shop selection.
            String shopNames = parent.getItemAtPosition(pos).toString().toLowerCase() + "_shop_names_quick_order";
            if (!category.equals("courier_stuck") && !category.equals("pickup_and_drop") && !category.equals("order_by_image")) {
                shopNames = parent.getItemAtPosition(pos).toString().toLowerCase() + "_shop_names_" + category.toLowerCase();
            }
            ArrayAdapter<String> arrayAdapterShopNames = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ApplicationVariable.allArrays.get(shopNames));
            arrayAdapterShopNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            shopName.setAdapter(arrayAdapterShopNames);
        }
        if (!deliveryDateAndTime.getSelectedItem().toString().trim().equals("Custom")) {
            textInputDate.setVisibility(View.GONE);
        }
        if (!shopName.getSelectedItem().toString().trim().equals("Add Shop")) {
            textInputShopName.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Can leave this one blank
    }

    /**
     * Only shows or hides views and sets hints for the five known categories; any other value
     * changes nothing. Each branch changes only its own views, so what an earlier call hid or
     * showed stays that way unless this branch resets it.
     */
    public void setOrderCategory(String category) {
        if (category.equals("quick_order")) {
            // Quick orders expose the order-type spinner, whose choice calls back into this method
            // with a concrete category.
            spinnerOrderType.setVisibility(View.VISIBLE);
        } else if (category.equals("courier_stuck")) {
            // Courier orders reuse the pickup-address field for courier name and tracking number,
            // which placeOrder puts after "Pickup : ".
            textInputPickupAddress.setHint("Enter Courier name and Tracking Number");
            product1Layout.setVisibility(View.GONE);
            fragmentLayout.setVisibility(View.GONE);
            shopName.setVisibility(View.GONE);
            textInputPickupAddress.setVisibility(View.VISIBLE);
        } else if (category.equals("pickup_and_drop")) {
            textInputPickupAddress.setHint("Enter Pickup Address");
            product1Layout.setVisibility(View.GONE);
            fragmentLayout.setVisibility(View.GONE);
            shopName.setVisibility(View.GONE);
            textInputPickupAddress.setVisibility(View.VISIBLE);

        } else if (category.equals("purchase_and_deliver")) {
            product1Layout.setVisibility(View.VISIBLE);
            fragmentLayout.setVisibility(View.VISIBLE);
            shopName.setVisibility(View.VISIBLE);
        } else if (category.equals("order_by_image")) {
            product1Layout.setVisibility(View.GONE);
            fragmentLayout.setVisibility(View.GONE);
            // Image orders ask only for a quantity, next to the preview that previewMedia sets.
            textInputImageOrderQuantity.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);

        }


    }

    /**
     * Tags run "product0", "product1" and so on; the post-increment uses the current count and
     * then raises it, so the first fragment is "product0" and totalFragment becomes 1.
     * executePendingTransactions makes the new fragment findable by tag at once.
     */
    public void addFragment() {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AddProductFragment addProductFragment = new AddProductFragment();
        String tempTag = "product" + totalFragment++;
        // The fragment keeps its own tag so it can pass it back to removeFragment.
        addProductFragment.setTag(tempTag);
        fragmentTransaction.add(fragmentContainer, addProductFragment, tempTag);
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();

    }

    /**
     * Called by a product fragment with its own tag; removal leaves a gap in the numbering, which
     * placeOrder's null check skips.
     */
    @Override
    public void removeFragment(String tag) { //remove fragment which is called from AddProductFragment

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AddProductFragment frag = (AddProductFragment) fragmentManager.findFragmentByTag(tag);
        fragmentTransaction.remove(frag);
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();

    }

    /**
     * Builds the order from the form, rejects it if required values are empty or still
     * placeholders, and otherwise posts it; the reply is handled in onTaskComplete.
     */
    public void placeOrder() {
        //To determine Current date and time
        Calendar calendar = Calendar.getInstance();
        String day = "" + calendar.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, so 1 is added. Parts are not zero-padded: 9 hours, 5
        // minutes, 7 seconds gives "9:5:7".
        String month = "" + (calendar.get(Calendar.MONTH) + 1);
        String year = "" + calendar.get(Calendar.YEAR);
        String sec = "" + calendar.get(Calendar.SECOND);
        String min = "" + calendar.get(Calendar.MINUTE);
        String hr = "" + calendar.get(Calendar.HOUR_OF_DAY);
        String currentDate = day + "/" + month + "/" + year;
        String currentTime = hr + ":" + min + ":" + sec;
        String dateAndTime = currentDate + " " + currentTime;
        //Get All the Data provided by the user
        String name = this.name.getText().toString().trim();
        String deliveryAddress = this.deliveryAddress.getText().toString().trim();
        String city = spinnerCityOptions.getSelectedItem().toString().trim();
        String shopName = this.shopName.getSelectedItem().toString().trim();
        String deliveryDateAndTime = this.deliveryDateAndTime.getSelectedItem().toString().trim();
        String pickupAddress = editTextPickupAddress.getText().toString().trim();
        String phoneNumber = this.phoneNumber.getText().toString().trim();
        String additionalComments = this.additionalComments.getText().toString();
        // Placeholder choices are swapped for real values: "Add Shop" for the typed shop, "Custom"
        // for the typed date, and "By Today" for today's date in the same day/month/year form.
        if (shopName.equals("Add Shop")) {
            shopName = editTextShopName.getText().toString().trim();
        }
        if (deliveryDateAndTime.equals("Custom")) {
            deliveryDateAndTime = date.getText().toString().trim();
        } else if (deliveryDateAndTime.equals("By Today")) {
            deliveryDateAndTime = currentDate;
        }

        //Determine the Product Name
        String productName = "";
        // Pickup-style orders are recognised from either the order-type spinner or the category
        // field. The shop becomes "Pickup : " plus the typed address, so an empty address leaves
        // "Pickup : ", which the check below rejects.
        if (spinnerOrderType.getSelectedItem().toString().trim().equals("Pickup and Drop") ||
                spinnerOrderType.getSelectedItem().toString().trim().equals("Courier Stuck") ||
                category.equals("pickup_and_drop") ||
                category.equals("courier_stuck")) {
            productName = "Pickup And Drop";
            shopName = "Pickup : " + pickupAddress;
        } else {
            if (category.equals("order_by_image")) {
                // An empty quantity leaves exactly "Order By Image, Qty : ", which the check below
                // rejects.
                productName = "Order By Image, Qty : "+editTextImageOrderQuantity.getText().toString().trim();
            } else {
                // The first product is written as "(Item : Rice--Qty : 2)"; each further product
                // fragment's getProduct text follows after " & ".
                productName = "(Item : " + editTextProductName.getText().toString().trim() + "--Qty : "
                        + editTextQuantity.getText().toString().trim() + ")";
                // Runs up to totalFragment inclusive; the last tag used is one below it, so the
                // final pass and any removed tags find nothing and add nothing. The transaction
                // begun and committed in each pass carries no changes.
                for (int i = 0; i <= totalFragment; i++) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    AddProductFragment frag = (AddProductFragment) fragmentManager.findFragmentByTag("product" + i);
                    if (frag != null) {
                        productName = productName + " & " + frag.getProduct();
                    }
                    fragmentTransaction.commit();
                    fragmentManager.executePendingTransactions();
                }
            }
        }
        // the first product starts with "(", so its empty-name check skips that character
        if (name.equals("") || productName.equals("") ||
                productName.substring(1, 10).equals("Item : --") ||
                productName.equals("Order By Image, Qty : ") ||
                deliveryAddress.equals("") || phoneNumber.equals("") ||
                deliveryDateAndTime.equals("Select Delivery Date and Time") ||
                deliveryDateAndTime.equals("") || shopName.equals("Pickup : ") || shopName.equals("") ||
                city.equals("Select City")) {
            // Reached for any missing value; for example an empty first product name gives "(Item
            // : --Qty : 3)", whose characters 1 to 9 are "Item : --".
            Toast.makeText(getBaseContext(), "Required Fields Missing", Toast.LENGTH_LONG).show();
        } else {

            // Shown before the post starts; onTaskComplete dismisses it on any reply.
            loading.setMessage("Placing Order...");
            loading.show();
            // Keys are the names sent to the server. landmark is always sent empty, and the
            // address joins street and city, so "12 Main Rd" in "Delhi" is sent as "12 Main Rd,
            // Delhi".
            HashMap<String, String> data = new HashMap<>();
            data.put("accountPhone", uphone);
            data.put("name", name);
            data.put("productName", productName);
            data.put("address", deliveryAddress + ", " + city);
            data.put("shopName", shopName);
            data.put("phoneNumber", phoneNumber);
            data.put("landmark", "");
            data.put("additionalComments", additionalComments);
            data.put("orderDateAndTime", dateAndTime);
            data.put("preferredDeliveryDate", deliveryDateAndTime);
            data.put("regId", ApplicationVariable.gcmRegId);
            String mainUrl = Sci2homeUrls.deliveryPlaceOrderUrl;
            // The task is given this activity as its callback, which is how its reply reaches
            // onTaskComplete.
            VVInternetQueryPost placeOrderTask = new VVInternetQueryPost(this, getApplicationContext());
            placeOrderTask.setData(data);
            placeOrderTask.execute(mainUrl);
        }

    }

    /**
     * Handles the reply in three cases: exactly "loggedOut", text that begins with "orderPlaced"
     * and has more after it, or anything else, which is shown as a toast.
     */
    @Override
    public void onTaskComplete(String response) {
        loading.dismiss();
        // "loggedOut" from the server clears the stored login and the user fields, and restarts
        // this screen, which then opens registration.
        // recreate() exists only from API 11, so older devices restart through finish and
        // startActivity.
        if (response.equals("loggedOut")) {
            Toast.makeText(getBaseContext(), "Logged Out", Toast.LENGTH_LONG).show();
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // Storing null under a key in SharedPreferences removes that key, so the saved login
            // is gone on the next start.
            editor.putString("VVLInP", null);
            editor.commit();
            // The chained assignment sets all three fields; after the restart, onCreate sees
            // "notLoggedIn" and opens registration.
            ApplicationVariable.userName = ApplicationVariable.userEmail = ApplicationVariable.userPhone = "notLoggedIn";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recreate();
            } else {
                finish();
                startActivity(getIntent());
            }

        } else if (response.length() > 11 && response.substring(0, 11).equals("orderPlaced")) {
            if (category.equals("order_by_image")) {
                Toast.makeText(getBaseContext(), "Order Placed", Toast.LENGTH_SHORT).show();
                tempOId = response.substring(11, response.indexOf("&--&"));
                // fileUri points to the compressed copy that previewMedia made when the file was
                // an image.
                new UploadFileToServer().execute(fileUri.getPath());
            } else {
                // Type 1 makes the alert's OK button open MyOrders; image orders reach that only
                // after the upload succeeds.
                showAlert("Thank You for placing order.. We will update you with the order status soon", 1);
            }
        } else {
            Toast.makeText(getBaseContext(), response, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Displaying captured image/video on the screen
     */
    private void previewMedia(boolean isImage) {
        // Checking whether captured media is image or video
        if (isImage) {
            // bitmap factory
            BitmapFactory.Options options = new BitmapFactory.Options();

            // down sizing image as it throws OutOfMemory Exception for larger
            // images
            options.inSampleSize = 8;

            // A sample size of 8 decodes one pixel in eight along each side, so a 4000x3000 photo
            // becomes 500x375 for the preview only.
            final Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            imageView.setImageBitmap(bitmap);
            // The upload then uses the compressed copy; for non-images nothing is previewed and
            // the original path is kept.
            fileUri = Uri.parse(imageCompression.compressImage(fileUri.toString()));
            filePath = fileUri.getPath();
        }
    }

    /**
     * Uploading the file to server
     */
    private class UploadFileToServer extends AsyncTask<String, Integer, String> {
        /**
         * Runs on the UI thread before doInBackground, so the dialog is up and at zero before any
         * bytes are sent.
         */
        @Override
        protected void onPreExecute() {
            // setting progress bar to zero
            uploadImageProgress.show();
            uploadImageProgress.setProgress(0);
            super.onPreExecute();
        }

        /**
         * Receives each value passed to publishProgress, on the UI thread, as a whole-number
         * percentage.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // updating progress bar value
            uploadImageProgress.setProgress(progress[0]);

            Log.e("TAG: imageOrder", progress[0] + "");
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadFile(params[0]);
        }

        /**
         * Sends one multipart POST with the file as "uploaded_file" and the order id as "imageId".
         * The reply body is returned on status 200; any other status, or a protocol or I/O
         * failure, returns a descriptive text that onPostExecute shows instead of the success
         * message.
         */
        @SuppressWarnings("deprecation")
        private String uploadFile(String filePath) {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Config.FILE_UPLOAD_URL);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            // Called with the running count of bytes written; the float division
                            // keeps small fractions from rounding to zero, so 250000 of 1000000
                            // bytes gives 25.
                            @Override
                            public void transferred(long num) {
                                // publishing the progress....
                                // After this onProgressUpdate will be called
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                File sourceFile = new File(filePath);

                // Adding file data to http body
                entity.addPart("uploaded_file", new FileBody(sourceFile));

                // Extra parameters if you want to pass to server
                entity.addPart("imageId", new StringBody(tempOId));

                // Set before execute so the divisor is known by the time transferred starts
                // reporting.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // Only status 200 counts as a server reply; every other code becomes an error
                // text.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // Closes the connection, whatever the reply or error.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;

        }

        /**
         * A result starting with "Uploaded" ends the order flow in MyOrders; any other text
         * appears in a type-0 alert that leaves this screen open. Both alerts carry the title
         * "Order Placed".
         */
        @Override
        protected void onPostExecute(String result) {
            Log.e("imageorder", "Response from server: " + result);

            // showing the server response in an alert dialog
            uploadImageProgress.dismiss();
            if (result.startsWith("Uploaded")) {
                showAlert("Thank You for placing the order.. We will update you with the order status soon", 1);
            } else {
                showAlert(result, 0);
            }

            super.onPostExecute(result);

        }

    }

    /**
     * The dialog can't be cancelled, so OK is its only way out; type 1 finishes this screen and
     * opens MyOrders, and any other type just closes the dialog.
     */
    private void showAlert(String message, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle("Order Placed")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (type == 1) {
                            Intent i = new Intent(getBaseContext(), MyOrders.class);
                            finish();
                            startActivity(i);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
