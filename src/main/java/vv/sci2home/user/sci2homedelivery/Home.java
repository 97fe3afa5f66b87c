/*
 * Runs the app's home screen: a two-tab layout whose first tab holds category buttons and an
 * order-by-photo button, and whose second tab lists promotions fetched from the server. Category
 * buttons open PlaceOrder with a category string, or jump to the orders, account, pricing and
 * about screens, each after an internet check. Selecting the offers tab calls getDeals, which
 * shows the shared loading dialog and starts a VVInternetQueryPost whose reply comes back through
 * onTaskComplete into updateDeals and addPromoFragment. The photo path runs captureImage, then the
 * camera app, then onActivityResult, with fileUri kept in the instance state between them. A
 * non-cancelable city dialog appears on creation when no city is stored.
 */
package vv.sci2home.user.sci2homedelivery;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the category buttons and as the callback that receives the
 * deals response.
 */
public class Home extends AppCompatActivity implements View.OnClickListener, VVInternetQueryPostInterface {

    private static final String TAG = Home.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult in captureImage and matched in
     * onActivityResult; results with any other code are ignored.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * The only media type getOutputMediaFile accepts; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    ImageView imageView;
    /**
     * Set by captureImage before the camera starts and read by launchUploadActivity after it
     * returns; saved and restored with the instance state so it survives the screen being
     * recreated while the camera app runs.
     */
    private Uri fileUri; // file url to store captured image

    TabHost tabHost;
    ImageButton imageButtonImageOrder, imageButtonMedical, imageButtonGrocery, imageButtonElectronics, imageButtonHardware,
    imageButtonQuickOrder, imageButtonSweetsAndBakery, imageButtonFood, imageButtonStationary, imageButtonMusicAndSports,
    imageButtonLaundry, imageButtonAllOrders, imageButtonAccount, imageButtonCosmetics, imageButtonPricing,
    imageButtonAboutUs, imageButtonPickupAndDrop, imageButtonCourierStuck, imageButtonSwadeshiProducts;
    TextView orderByImageHint;
    LinearLayout promosContainer;
    /**
     * Holds the promo fragments added to promosContainer; updateDeals and addPromoFragment both
     * work through it.
     */
    FragmentManager fragmentManager;
    /**
     * Replaced on every getDeals call; this activity is passed to it as the object that receives
     * onTaskComplete.
     */
    VVInternetQueryPost getPromosTask;
    /**
     * Counter used as the fragment tag in addPromoFragment; it is never reset, so tags keep rising
     * across reloads.
     */
    int promoNumber = 0;
    Button buttonSelectCity;
    Spinner spinnerCityOptions;
    AlertDialog selectCityDialog;
    String umail;
    ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Cannot be dismissed by the user. It is shown in getDeals and closed from onTaskComplete
        // or updateDeals, so every path that ends the request must dismiss it; onDestroy closes
        // it with the screen.
        loading = new ProgressDialog(this);
        loading.setMessage("Please Wait...");
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);

        tabHost = (TabHost) findViewById(R.id.tabHost);
        //prepare the tabs
        TabHost.TabSpec spec;

        tabHost.setup();
        fragmentManager = getFragmentManager();

        AlertDialog.Builder cityDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.select_city_dialog, null);
        cityDialogBuilder.setView(dialogView);

        // get views
        spinnerCityOptions = (Spinner) dialogView.findViewById(R.id.spinnerCityOptions);
        buttonSelectCity = (Button) dialogView.findViewById(R.id.buttonSelectCity);

        orderByImageHint = (TextView) findViewById(R.id.orderByImageHint);
        imageView = (ImageView) findViewById(R.id.imageView);

        imageButtonImageOrder = (ImageButton)findViewById(R.id.imageButtonImageOrder);

        imageButtonPickupAndDrop = (ImageButton)findViewById(R.id.imageButtonPickupAndDrop);
        imageButtonCourierStuck = (ImageButton)findViewById(R.id.imageButtonCourierStuck);
        imageButtonSwadeshiProducts = (ImageButton)findViewById(R.id.imageButtonSwadeshiProducts);
        imageButtonStationary = (ImageButton)findViewById(R.id.imageButtonStationary);
        imageButtonMedical = (ImageButton)findViewById(R.id.imageButtonMedical);
        imageButtonGrocery = (ImageButton)findViewById(R.id.imageButtonGrocery);
        imageButtonHardware = (ImageButton)findViewById(R.id.imageButtonHardware);
        imageButtonMusicAndSports = (ImageButton)findViewById(R.id.imageButtonMusicAndSports);
        imageButtonElectronics = (ImageButton)findViewById(R.id.imageButtonElectronics);
        imageButtonQuickOrder = (ImageButton)findViewById(R.id.imageButtonQuickOrder);
        imageButtonSweetsAndBakery = (ImageButton)findViewById(R.id.imageButtonSweetsAndBakery);
        imageButtonFood = (ImageButton)findViewById(R.id.imageButtonFood);
        imageButtonLaundry = (ImageButton)findViewById(R.id.imageButtonLaundry);
        imageButtonAllOrders = (ImageButton)findViewById(R.id.imageButtonAllOrders);
        imageButtonAccount = (ImageButton)findViewById(R.id.imageButtonAccount);
        imageButtonCosmetics = (ImageButton)findViewById(R.id.imageButtonCosmetics);
        imageButtonPricing = (ImageButton)findViewById(R.id.imageButtonPricing);
        imageButtonAboutUs = (ImageButton)findViewById(R.id.imageButtonAboutUs);

        promosContainer = (LinearLayout) findViewById(R.id.promoContainer);

        // A 7000 ms run with a 1500 ms interval: the image-order hint is shown on the second tick
        // and hidden when the run ends; see MyCountdownTimer.
        new MyCountdownTimer(7000, 1500).start();

        /* TAB ONE */
        spec = tabHost.newTabSpec("Tab One");
        spec.setContent(R.id.homeTab);
        spec.setIndicator("Home");
        tabHost.addTab(spec);

        /* TAB TWO */
        spec = tabHost.newTabSpec("Tab Two");
        spec.setContent(R.id.promosTab);
        spec.setIndicator("Offers & News");
        tabHost.addTab(spec);

        // Fires on every switch to the offers tab, so each visit refetches and rebuilds the promo
        // list rather than reusing the last one.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                if (tabId.equals("Tab Two")) {
                    getDeals();
                }
            }
        });

        // A caller can pass a message under alertMessage to have it shown in a dialog as soon as
        // the screen opens.
        Intent i = getIntent();
        if (i.getStringExtra("alertMessage") != null) {
            showAlert(i.getStringExtra("alertMessage"), 1);
        }

        // Creating adapter for spinner
        ArrayAdapter<String> cityOptions = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ApplicationVariable.allArrays.get("Cities"));
        // Drop down layout style - list view with radio button
        cityOptions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerCityOptions.setAdapter(cityOptions);
        //If city not set, select one
        selectCityDialog = cityDialogBuilder.create();
        // Neither back nor an outside touch closes the city dialog; only buttonSelectCity
        // dismisses it, and only after a city other than Select City is chosen.
        selectCityDialog.setCancelable(false);
        selectCityDialog.setCanceledOnTouchOutside(false);
        // Shown only when CommonMethods.getCity finds no city; getDeals builds its URL from the
        // same lookup.
        if(CommonMethods.getCity(getBaseContext()) == null){
            selectCityDialog.show();
        }

        //add listeners after populating the city options spinner
        imageButtonPickupAndDrop.setOnClickListener(this);
        imageButtonCourierStuck.setOnClickListener(this);
        imageButtonSwadeshiProducts.setOnClickListener(this);
        imageButtonStationary.setOnClickListener(this);
        imageButtonMedical.setOnClickListener(this);
        imageButtonGrocery.setOnClickListener(this);
        imageButtonHardware.setOnClickListener(this);
        imageButtonMusicAndSports.setOnClickListener(this);
        imageButtonElectronics.setOnClickListener(this);
        imageButtonQuickOrder.setOnClickListener(this);
        imageButtonSweetsAndBakery.setOnClickListener(this);
        imageButtonFood.setOnClickListener(this);
        imageButtonLaundry.setOnClickListener(this);
        imageButtonAllOrders.setOnClickListener(this);
        imageButtonAccount.setOnClickListener(this);
        imageButtonCosmetics.setOnClickListener(this);
        imageButtonPricing.setOnClickListener(this);
        imageButtonAboutUs.setOnClickListener(this);

        imageButtonImageOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no camera, the screen is closed with finish() after the toast, so the user
                // leaves Home rather than staying on it.
                if (!isDeviceSupportCamera()) {
                    Toast.makeText(getApplicationContext(),
                            "Sorry! Your device doesn't support camera",
                            Toast.LENGTH_LONG).show();
                    // closes this screen if the device doesn't have a camera
                    finish();
                }
                else {
                    // captureImage still checks login and the output file before the camera opens.
                    captureImage();
                }
            }
        });

        // Tapping the hint hides it early; if that happens before the timer's second tick, the
        // tick makes it visible again.
        orderByImageHint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                orderByImageHint.setVisibility(View.GONE);
            }

        });

        buttonSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry Select City is rejected with a toast, so the dialog stays open until
                // another city is picked.
                if(spinnerCityOptions.getSelectedItem().toString().trim().equals("Select City")){
                    Toast.makeText(getBaseContext(), "Please Select City", Toast.LENGTH_SHORT).show();
                } else {
                    // Store City in the shared preferences
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Saved under VVCity in the default shared preferences; commit writes
                    // synchronously before the dialog closes.
                    editor.putString("VVCity", spinnerCityOptions.getSelectedItem().toString().trim());
                    editor.commit();

                    // Also copied into ApplicationVariable.userCity, so code reading that field
                    // sees the new city without reading preferences.
                    ApplicationVariable.userCity = spinnerCityOptions.getSelectedItem().toString().trim();
                    selectCityDialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts true, so when the connection check fails the click is still reported as handled,
        // even for items the switch would pass to super.
        boolean isItemSelected = true;

        if(!VVCheckInternetConnection.isConnectedToInternet(this))
            Toast.makeText(getBaseContext(), "Please Check your internet connection", Toast.LENGTH_SHORT).show();
        else {
            // Handle action bar item clicks here.
            int id = item.getItemId();

            // Each case opens a screen; action_home only marks the item handled.
            switch (id) {
                case R.id.action_home:
                    break;
                case R.id.action_all_orders:
                    Intent i = new Intent(getBaseContext(), MyOrders.class);
                    startActivity(i);
                    break;
                case R.id.action_account:
                    Intent i1 = new Intent(getBaseContext(), AccountActivity.class);
                    startActivity(i1);
                    break;
                case R.id.action_pricing:
                    Intent i2 = new Intent(getBaseContext(), Pricing.class);
                    startActivity(i2);
                    break;
                case R.id.action_about_us:
                    Intent i3 = new Intent(getBaseContext(), AboutUs.class);
                    startActivity(i3);
                    break;
                default:
                    // Unknown ids fall to the framework, whose answer becomes the return value.
                    isItemSelected = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return isItemSelected;
    }

    @Override
    public void onClick(View v) {
        // Offline, no button does anything; the toast is the only effect.
        if(!VVCheckInternetConnection.isConnectedToInternet(this))
            Toast.makeText(getBaseContext(), "Please Check your internet connection", Toast.LENGTH_SHORT).show();
        else {
            boolean isSwitchCase = false;
            // Default category, overwritten by the matching case below; the four navigation cases
            // set isSwitchCase instead, so no PlaceOrder screen opens for them.
            String category = "purchase_and_deliver";

            // For example, the grocery button sets category to grocery, leaves isSwitchCase false
            // and ends in PlaceOrder with the extra category=grocery; the account button starts
            // AccountActivity and skips PlaceOrder.
            switch (v.getId()) {
                case R.id.imageButtonStationary:
                    category = "stationary";
                    break;
                case R.id.imageButtonGrocery:
                    category = "grocery";
                    break;
                case R.id.imageButtonHardware:
                    category = "hardware";
                    break;
                case R.id.imageButtonMusicAndSports:
                    category = "music_and_sports";
                    break;
                case R.id.imageButtonElectronics:
                    category = "electronics";
                    break;
                case R.id.imageButtonFood:
                    category = "food";
                    break;
                case R.id.imageButtonLaundry:
                    category = "laundry";
                    break;
                case R.id.imageButtonMedical:
                    category = "medical";
                    break;
                case R.id.imageButtonQuickOrder:
                    category = "quick_order";
                    break;
                case R.id.imageButtonSweetsAndBakery:
                    category = "sweets_and_bakery";
                    break;
                case R.id.imageButtonCosmetics:
                    category = "cosmetics";
                    break;
                case R.id.imageButtonSwadeshiProducts:
                    category = "swadeshi";
                    break;
                case R.id.imageButtonPickupAndDrop:
                    category = "pickup_and_drop";
                    break;
                case R.id.imageButtonCourierStuck:
                    category = "courier_stuck";
                    break;
                case R.id.imageButtonAllOrders:
                    isSwitchCase = true;
                    Intent i = new Intent(getBaseContext(), MyOrders.class);
                    startActivity(i);
                    break;
                case R.id.imageButtonAccount:
                    isSwitchCase = true;
                    Intent i1 = new Intent(getBaseContext(), AccountActivity.class);
                    startActivity(i1);
                    break;
                case R.id.imageButtonPricing:
                    isSwitchCase = true;
                    Intent i2 = new Intent(getBaseContext(), Pricing.class);
                    startActivity(i2);
                    break;
                case R.id.imageButtonAboutUs:
                    isSwitchCase = true;
                    Intent i3 = new Intent(getBaseContext(), AboutUs.class);
                    startActivity(i3);
                    break;
            }

            if(!isSwitchCase){
                //open the place order screen for the chosen category
                Intent i = new Intent(getBaseContext(), PlaceOrder.class);
                i.putExtra("category", category);
                startActivity(i);
            }
        }
    }

    /**
     * Starts one promo fetch; the reply arrives later in onTaskComplete, whose paths must close
     * the loading dialog shown here.
     */
    public void getDeals(){
        loading.show();
        // A new task object is built for each call, with this activity as the callback receiver.
        getPromosTask = new VVInternetQueryPost(this, getApplicationContext());
        HashMap<String, String> data = new HashMap<>();
        // The email field is sent as the literal text null, not as a missing value.
        data.put("email", "null");
        // The city goes into the query string as returned, so a stored city Pune yields the deals
        // URL followed by ?city=Pune.
        String mainUrl = Sci2homeUrls.deliveryGetDealsUrl + "?city=" + CommonMethods.getCity(getBaseContext()).toString();
        getPromosTask.setData(data);
        getPromosTask.execute(mainUrl);
    }

    @Override
    public void onTaskComplete(String response) {
        // Treats the reply as promo data only when its first nine characters are exactly {"promos"
        // (brace, quote, six letters, quote), so a reply starting with whitespace or with another
        // key is shown as error text instead; shorter replies fail the length check before
        // substring could throw.
        if(response.length() >= 9 && response.substring(0, 9).trim().equals("{\"promos\"")){
            // Kept in ApplicationVariable.promoString before the list is rebuilt.
            ApplicationVariable.promoString = response;
            updateDeals(response);
        }
        else{
            // Any other reply ends the request here: the dialog is closed and the raw text is
            // shown as a long toast.
            loading.dismiss();
            Toast.makeText(getBaseContext(), response, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Launching place order with the captured image
     * */
    private void launchUploadActivity(boolean isImage) {
        // Opens PlaceOrder in order-by-image mode with the photo location as a string; fileUri
        // must be set, which captureImage ensures before the camera starts and the instance state
        // preserves.
        Intent i = new Intent(this, PlaceOrder.class);
        i.putExtra("filePath", fileUri.toString());
        i.putExtra("category", "order_by_image");
        i.putExtra("isImage", isImage);
        startActivity(i);
    }

    /**
     * Returns null when getOutputMediaFile does, so callers must check it, as captureImage does.
     */
    public Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /* returning image*/
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory().getPath(), Config.IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the folder cannot be created, null is returned instead of a path inside a missing
            // folder.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create "
                        + Config.IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // Names are IMG_ plus the yyyyMMdd_HHmmss stamp plus .jpg, so two captures within the same
        // second map to the same file; only the path is built here, and the camera app writes the
        // file.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    public void updateDeals(String promoDetails){
        // if children exist, remove them
        if(promosContainer.getChildCount() > 0) {
            // Cleared first, views and their fragments, so selecting the tab again or recreating
            // the screen does not stack a second copy of every promo.
            promosContainer.removeAllViews();
            Fragment promo;
            // executePendingTransactions must run inside the loop: commit only schedules the
            // removal, so without it findFragmentById would keep returning the same fragment and
            // the loop would never end.
            while ((promo = fragmentManager.findFragmentById(R.id.promoContainer)) != null) {
                fragmentManager.beginTransaction().remove(promo).commit();
                fragmentManager.executePendingTransactions();
            }
        }

        JSONArray jsonMainNode;
        // onTaskComplete never passes an empty string, since it requires the promos prefix; this
        // branch is reached only by other callers.
        if(promoDetails.equals("")){
            Toast.makeText(getBaseContext(), "Empty", Toast.LENGTH_LONG).show();
        } else {
            try {
                // optJSONArray returns the promos array, or null instead of throwing when the key
                // is absent or holds another type.
                jsonMainNode = new JSONObject(promoDetails).optJSONArray("promos");
                int lengthJsonArr = jsonMainNode.length();
                // Dismissal follows the array size: an empty array closes the dialog at once,
                // otherwise it closes just before the last promo is added, so with three promos it
                // closes at i = 2.
                if (lengthJsonArr == 0) {
                    loading.dismiss();
                }
                for (int i = 0; i < lengthJsonArr; i++) {
                    if (i == lengthJsonArr - 1) {
                        loading.dismiss();
                    }
                    JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                    addPromoFragment(jsonChildNode);

                }
            } catch (JSONException e) {
                // A malformed entry stops the loop; promos already added stay on screen, and the
                // dialog is closed.
                loading.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-cancelable, so only the OK button closes the dialog; a new one is built and shown on
     * each call.
     */
    private void showAlert(String message, final int flag){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setTitle("Message")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(flag == 1){

                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void addPromoFragment(JSONObject jsonChildNode){
        // Incremented first, so the first promo is tagged 1; after a later fetch of two more
        // promos the tags run 3 and 4, because the counter carries over.
        promoNumber++;
        Bundle args = new Bundle();
        // optString yields an empty string for a missing key, so an incomplete promo still gets
        // all three arguments.
        args.putString("promotionType", jsonChildNode.optString("promotionType"));
        args.putString("promotionComment", jsonChildNode.optString("promotionComment"));
        args.putString("promotionImageSource", jsonChildNode.optString("promotionImageSource"));

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        OnePromoFragment promoFragment = new OnePromoFragment();
        promoFragment.setArguments(args);
        fragmentTransaction.add(R.id.promoContainer, promoFragment, "" + promoNumber);
        // Running pending transactions right away adds each promo before the next, so the
        // fragments appear in array order and findFragmentById sees them when updateDeals clears
        // the container.
        fragmentTransaction.commit();
        // complete all pending transactions
        fragmentManager.executePendingTransactions();
    }

    /**
     * Checking device has camera hardware or not
     * */
    private boolean isDeviceSupportCamera() {
        // Checks only the camera feature flag; the answer decides between closing the screen and
        // starting captureImage.
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /*
     * Capturing Camera Image will launch camera app request image capture
     */
    private void captureImage() {

        // The text notLoggedIn in ApplicationVariable.userEmail means no account; the user is sent
        // to RegisterActivity and no camera or file is prepared.
        if(ApplicationVariable.userEmail.equals("notLoggedIn")){
            Toast.makeText(getBaseContext(), "Login First", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(getBaseContext(), RegisterActivity.class);
            startActivity(i);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The output location is chosen before the camera opens and kept in a field, because
            // onActivityResult reads the photo location from fileUri, not from the returned
            // intent.
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            if (fileUri == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // EXTRA_OUTPUT tells the camera app to write the full photo to that location.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            // start the image capture Intent
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        // A request still running answers after the screen has gone; its dialog goes with it.
        loading.dismiss();
        super.onDestroy();
    }

    /**
     * Saving file url in bundle to fix configuration changes
     * */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera app can run long enough for this screen to be recreated; keeping fileUri in
        // the bundle lets onActivityResult still find the photo.
        super.onSaveInstanceState(outState);

        // save file url
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * Restoring file url from the bundle
     * */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores fileUri before onActivityResult needs it; a bundle saved with no capture gives
        // back null.
        super.onRestoreInstanceState(savedInstanceState);

        // get the file url
        fileUri = (Uri) savedInstanceState.getParcelable("file_uri");

    }

    /**
     * Receiving activity result method will be called after closing the camera
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // Only RESULT_OK goes on to PlaceOrder, with isImage set to true; cancellation and any
            // other code just show a toast and keep the user here.
            if (resultCode == RESULT_OK) {
                launchUploadActivity(true);
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        "Image Capture Cancelled", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Drives the image-order hint: it changes visibility only through ticks and finish, and is
     * started once from onCreate.
     */
    public class MyCountdownTimer extends CountDownTimer {

        /**
         * Number of ticks since start, compared with 2 in onTick.
         */
        int totalTime = 0;

        public MyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the run the hint is hidden, whether or not it was tapped away earlier.
            orderByImageHint.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            totalTime++;
            // Only the second tick changes anything; later ticks just raise the count.
            if(totalTime == 2){
                orderByImageHint.setVisibility(View.VISIBLE);
            }
        }
    }
}
