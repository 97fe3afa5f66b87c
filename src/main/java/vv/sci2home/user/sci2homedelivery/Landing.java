/*
 * Runs the splash screen that gates the app: it checks connectivity, asks the server whether an
 * update is needed, stores the city, shop and time-slot lists the reply carries, then restores the
 * logged-in user before moving on to Home or MyOrders. Every server call is a VVInternetQueryPost
 * whose reply arrives in onTaskComplete, which tells replies apart only by their text. The chain
 * runs checkUpdate, then saveShopData and getCredentials, then getUserDetails, then
 * updateUserDetails and startDesiredActivity. Results are shared with other screens through static
 * fields of ApplicationVariable, and the splash finishes itself whenever it hands off.
 */
package vv.sci2home.user.sci2homedelivery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Landing extends AppCompatActivity implements VVInternetQueryPostInterface {

    /**
     * One task object per request kind; all four report back to this activity's onTaskComplete.
     */
    VVInternetQueryPost getUserDataTask;
    VVInternetQueryPost logoutTask;
    VVInternetQueryPost checkUpdateTask;
    VVInternetQueryPost getDealsTask;
    ProgressDialog loading;
    /**
     * Login phone read in getCredentials; it stays empty until then and is sent by getUserDetails
     * and logout.
     */
    String uphone="";
    ImageView imageView;
    CountDownTimer logoTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.logo);

        // 70 s at 40 ms ticks, or until the splash closes. Each tick moves alpha by 0.05, so one
        // sweep from fully opaque down to 0.1 takes about 18 ticks (about 0.7 s).
        logoTimer = new MyCountdownTimer(70000, 40).start();

        loading = new ProgressDialog(this);
        loading.setMessage("Please wait...");
        loading.setCancelable(false);

        getUserDataTask = new VVInternetQueryPost(this, getApplicationContext());
        logoutTask = new VVInternetQueryPost(this, getApplicationContext());
        checkUpdateTask = new VVInternetQueryPost(this, getApplicationContext());
        getDealsTask = new VVInternetQueryPost(this, getApplicationContext());

        // Offline, nothing is requested and the alert's OK closes the splash.
        if(!VVCheckInternetConnection.isConnectedToInternet(this)) {
            showAlert("Phone not connected to Internet", 1);
        }
        else {
            checkUpdate();
        }
    }

    /**
     * Sends the stored phone and the messaging registration id. The reply is routed in
     * onTaskComplete: a validUserDevice reply leads to updateUserDetails and "Invalid Request"
     * leads to logout.
     */
    public void getUserDetails() {
        HashMap<String, String> data = new HashMap<>();
        data.put("phone", uphone);
        data.put("regId", ApplicationVariable.gcmRegId);
        String mainUrl = Sci2homeUrls.deliveryGetUserDetailsUrl;
        getUserDataTask.setData(data);
        getUserDataTask.execute(mainUrl);
    }

    /**
     * Runs only after the shop data is stored. A null city falls back to Silchar. A null login
     * means a guest, whose user fields become notLoggedIn before navigation, the value MyOrders
     * checks to send the user to registration.
     */
    public void getCredentials() {

        ApplicationVariable.userCity = CommonMethods.getCity(this);

        if(ApplicationVariable.userCity==null) {
            ApplicationVariable.userCity = "Silchar";
        }

        uphone = CommonMethods.checkLogin(getBaseContext());

        if(uphone==null) {
            resetUserData();
            startDesiredActivity();
        }
        else {
            // The stored login value serves as the email here and is sent as the phone in
            // requests.
            ApplicationVariable.userEmail = uphone;
            getUserDetails();
        }
    }

    /**
     * The registration handler stores the id in ApplicationVariable, where getUserDetails and
     * logout read it as regId. The update check posts a fixed "null" email, and its reply starts
     * the whole chain.
     */
    public void checkUpdate() {

        GCMClientManager pushClientManager = new GCMClientManager(this, Sci2homeUrls.PROJECT_NUMBER);
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                ApplicationVariable.gcmRegId = registrationId;
            }

            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
            }
        });

        HashMap<String, String> data = new HashMap<>();
        data.put("email", "null");
        String mainUrl = Sci2homeUrls.deliveryCheckUpdateUrl;
        checkUpdateTask.setData(data);
        checkUpdateTask.execute(mainUrl);
    }

    /**
     * Shows the blocking dialog and posts phone and registration id; the dialog stays up until the
     * loggedOut reply leaves the screen, and onDestroy dismisses it.
     */
    public void logout() {
        loading.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("phone", uphone);
        data.put("regId", ApplicationVariable.gcmRegId);
        String mainUrl = Sci2homeUrls.deliveryLogoutUrl;
        logoutTask.setData(data);
        logoutTask.execute(mainUrl);
    }

    public void resetUserData() {
        ApplicationVariable.userName      = "notLoggedIn";
        ApplicationVariable.userEmail     = "notLoggedIn";
        ApplicationVariable.userPhone     = "notLoggedIn";
    }

    /**
     * Fields are cleared first, so an empty userDetails array leaves them blank instead of keeping
     * old values. With several entries the last one wins. Navigation happens even if parsing
     * throws JSONException.
     */
    public void updateUserDetails(String userDetails) {

        ApplicationVariable.userName      = "";
        ApplicationVariable.userPhone     = "";
        ApplicationVariable.userEmail     = "";

        try {
            JSONObject jsonResponse = new JSONObject(userDetails);
            JSONArray jsonMainNode = jsonResponse.optJSONArray("userDetails");
            int lengthJsonArr = jsonMainNode.length();

            for(int i=0; i < lengthJsonArr; i++) {
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                ApplicationVariable.userName      = jsonChildNode.optString("name");
                ApplicationVariable.userPhone     = jsonChildNode.optString("phone");
                ApplicationVariable.userEmail     = jsonChildNode.optString("email");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        startDesiredActivity();
    }

    // Data has the form "}CITIES{...}SHOPS{...}TIMESLOTS{..."
    public void saveShopData(String data) {

        // "}CITIES{" is 8 characters, so the city list starts at index 8 and runs to the shops
        // marker; for "}CITIES{A, B}SHOPS{..." the cities are A and B.
        String cities = data.substring(8, data.indexOf("}SHOPS{"));
        // s keeps the 7-character "}SHOPS{" marker at its start, and s1 likewise starts with the
        // 11-character "}TIMESLOTS{", which is why the offsets 7 and 11 are used below.
        String s = data.substring(data.indexOf("}SHOPS{"));

        String[] citiesArray = cities.split(", ");
        ApplicationVariable.allArrays.put("Cities", citiesArray);

        // The shops part is a JSON object whose Shops array maps each category to a shop list
        // separated by comma and space.
        String shops = s.substring(7, s.indexOf("}TIMESLOTS{"));
        String s1 = s.substring(s.indexOf("}TIMESLOTS{"));

        try {
            JSONObject jsonResponse = new JSONObject(shops);
            JSONArray jsonMainNode = jsonResponse.optJSONArray("Shops");
            int lengthJsonArr = jsonMainNode.length();

            for(int i=0; i < lengthJsonArr; i++) {
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                String shopsByCategoryKey = jsonChildNode.optString("category");
                String shopsByCategoryValue = jsonChildNode.optString("shops");

                String[] shopsByCategoryValueArray = shopsByCategoryValue.split(", ");
                // Each category becomes its own key in allArrays next to Cities and TimeSlots; a
                // repeated category replaces the earlier list, and TimeSlots is written after this
                // loop.
                ApplicationVariable.allArrays.put(shopsByCategoryKey, shopsByCategoryValueArray);
            }
        }  catch (JSONException e) {
            Toast.makeText(getBaseContext(), ""+e, Toast.LENGTH_LONG).show();
        }

        // Everything after the timeslots marker is the slot list, so "9-11, 11-1" gives two slots.
        String timeSlots = s1.substring(11);
        String[] timeSlotsArray = timeSlots.split(", ");
        ApplicationVariable.allArrays.put("TimeSlots", timeSlotsArray);

        // Login restoration starts only once all lists are stored.
        getCredentials();

    }

    @Override
    protected void onDestroy() {
        // The splash usually closes long before the logo timer ends, and the logout dialog may
        // still be up when it does.
        logoTimer.cancel();
        loading.dismiss();
        super.onDestroy();
    }

    @Override
    public void onTaskComplete(String s) {

        // Replies are matched by text alone because every task shares this callback.
        if(s.equals("Invalid Request")) {
            logout();
        }
        else if(s.length() > 11 && s.substring(0, 11).equals("checkUpdate")) {

            // After the 11-character checkUpdate prefix, index 11 picks the case: n means no
            // update, f a forced update with its version number after the f, anything else an
            // optional update whose version starts at index 11. For "checkUpdatef12}CITIES{..."
            // with versionCode 10, 10 < 12, so the forced dialog shows.
            if(s.substring(11, 12).equals("n")) {
                saveShopData(s.substring(s.indexOf("}CITIES{")));
            }
            else if(s.substring(11, 12).equals("f")) {

                int updateVersion = Integer.parseInt(s.substring(12, s.indexOf("}CITIES{")));
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    int versionNumber = pinfo.versionCode;
                    if(versionNumber < updateVersion) {
                        showUpdateAlert("", 1, s.substring(s.indexOf("}CITIES{")));
                    }
                    else {
                        saveShopData(s.substring(s.indexOf("}CITIES{")));
                    }
                }
                catch (Exception e) {
                    // If the installed version can't be read, the update is skipped and the data
                    // still loads.
                    saveShopData(s.substring(s.indexOf("}CITIES{")));
                }
            }
            else {

                // Here the digits start at index 11, so "checkUpdate7}CITIES{..." gives version 7,
                // and Cancel in this dialog continues with the data.
                int updateVersion = Integer.parseInt(s.substring(11, s.indexOf("}CITIES{")));
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    int versionNumber = pinfo.versionCode;
                    if(versionNumber < updateVersion) {
                        showUpdateAlert("", 0, s.substring(s.indexOf("}CITIES{")));
                    }
                    else {
                        saveShopData(s.substring(s.indexOf("}CITIES{")));
                    }
                }
                catch (Exception e) {
                    saveShopData(s.substring(s.indexOf("}CITIES{")));
                }


            }

        }
        else if(s.length() > 15 && s.substring(0, 15).equals("validUserDevice")) {
            // The 15-character validUserDevice prefix is cut off and the rest is the user JSON.
            ApplicationVariable.userName      = "";
            ApplicationVariable.userPhone     = "";
            ApplicationVariable.userEmail     = "";
            updateUserDetails(s.substring(15, s.length()));
        }
        else if(s.equals("loggedOut")) {
            // Logout clears both the saved VVLInP preference and the in-memory user fields, then
            // replaces the splash with Home.
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("VVLInP", null);
            editor.commit();
            resetUserData();

            Intent i = new Intent(getBaseContext(), Home.class);
            finish();
            startActivity(i);
        } else {
            // Any unrecognised reply is shown as a toast and the splash closes without opening
            // another screen.
            Toast.makeText(getBaseContext(), s, Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Picks the next screen from the launching intent's target extra: myOrders, home, or Home by
     * default. A showAlert extra is passed on as alertMessage. For MyOrders a getReview text is
     * split instead, with the order id from index 9 up to " is Delivered" and the name after the
     * first colon, so "Order No 42 is Delivered:Rice" gives 42 and Rice.
     */
    public void startDesiredActivity() {

        Intent checkIntent = getIntent();

        if(checkIntent.getStringExtra("target") != null && checkIntent.getStringExtra("target").equals("myOrders")) {

            Intent i = new Intent(getBaseContext(), MyOrders.class);
            if(checkIntent.getStringExtra("showAlert") != null) {
                i.putExtra("alertMessage", checkIntent.getStringExtra("showAlert"));
            }
            else if(checkIntent.getStringExtra("getReview")!=null) {
                String reviewText = checkIntent.getStringExtra("getReview");
                i.putExtra("getReview", reviewText);
                i.putExtra("orderIdForReview", reviewText.substring(9, reviewText.indexOf(" is Delivered")));
                i.putExtra("orderNameForReview", reviewText.substring(reviewText.indexOf(":")+1));
            }

            finish();
            startActivity(i);
        }

        else if(checkIntent.getStringExtra("target") != null && checkIntent.getStringExtra("target").equals("home")) {

            Intent i = new Intent(getBaseContext(), Home.class);
            if(checkIntent.getStringExtra("showAlert") != null) {
                i.putExtra("alertMessage", checkIntent.getStringExtra("showAlert"));
            }

            finish();
            startActivity(i);
        }

        else {
            Intent i = new Intent(getBaseContext(), Home.class);
            finish();
            startActivity(i);
        }

    }

    /**
     * Pulses the logo's alpha. flag 0 fades down and flag 1 fades up; the direction flips only at
     * 0.9 or above and at 0.1 or below, so values in between keep the current direction.
     */
    public class MyCountdownTimer extends CountDownTimer {
        int flag = 0;

        public MyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Leaves the logo fully opaque when the 70 s run ends.
            imageView.setAlpha(1.0f);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            if(imageView.getAlpha()>=0.9f)
                flag = 0;
            else if(imageView.getAlpha()<=0.1f)
                flag = 1;

            if(flag==0)
                imageView.setAlpha(imageView.getAlpha()-0.05f);
            else if(flag==1)
                imageView.setAlpha(imageView.getAlpha()+0.05f);
        }
    }

    /**
     * OK finishes the splash; the dialog is not cancelable, so there is no other way out.
     */
    private void showAlert(String message, int flagValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setTitle("Error")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                                finish();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * forced == 1 means a forced update, so Cancel closes the app. Otherwise Cancel continues with
     * shopData, the reply text from "}CITIES{" on. OK opens the store page and leaves this
     * dialog's flow waiting.
     */
    private void showUpdateAlert(String message, final int forced, final String shopData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Update Available.. Please Update the app")
                .setTitle("Update")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=vv.sci2home.user.sci2homedelivery&hl=en"));
                                startActivity(browserIntent);
                            }
                        }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if(forced==1)
                            finish();
                        else
                            saveShopData(shopData);
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
