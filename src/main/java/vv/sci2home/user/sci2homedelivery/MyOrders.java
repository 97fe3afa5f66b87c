/*
 * Shows the logged-in user's orders and collects an order review. onCreate builds a rating dialog
 * from its own layout, sends guests to registration, fetches orders for everyone else, then acts
 * on extras Landing may pass: alertMessage shows a message, getReview opens the rating dialog for
 * that order. Both the order fetch and the review submission report to onTaskComplete, which
 * dismisses the shared progress dialog and routes by reply text: an order list, a logout, or
 * anything else as a toast. Menu choices move to other screens by finishing this one first.
 */
package vv.sci2home.user.sci2homedelivery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrders extends AppCompatActivity implements VVInternetQueryPostInterface  {

    TextView noOrdersText, textViewRatingDialogHeading;
    EditText editTextReview;
    Button placeOrderButton, pricingButton, buttonSubmitRating;
    ListView ordersList;
    ArrayList<String> orderIdList, productsList;
    ProgressDialog loading;
    RatingBar ratingBarRating;
    AlertDialog ratingDialog;
    /**
     * orderIdForRating and orderNameForReview are set only from the getReview extra, and they are
     * what the submit button sends and shows.
     */
    String uphone, orderIdForRating, orderNameForReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        loading = new ProgressDialog(this);
        loading.setMessage("Please wait...");
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);

        // The rating dialog is built once here and reused; its views are found in the inflated
        // layout, not in the activity's own layout.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.give_rating_dialog, null);

        buttonSubmitRating            = (Button)dialogView.findViewById(R.id.buttonSubmitRating);
        textViewRatingDialogHeading   = (TextView)dialogView.findViewById(R.id.textViewRatingDialogHeading);
        editTextReview                = (EditText)dialogView.findViewById(R.id.editTextReview);
        ratingBarRating               = (RatingBar) dialogView.findViewById(R.id.ratingBarRating);

        dialogBuilder.setView(dialogView);
        ratingDialog = dialogBuilder.create();
        ratingDialog.setCancelable(true);
        ratingDialog.setCanceledOnTouchOutside(true);

        placeOrderButton    = (Button) findViewById(R.id.placeOrderButton);
        pricingButton       = (Button) findViewById(R.id.pricingButton);
        ordersList          = (ListView) findViewById(R.id.ordersList);
        noOrdersText        = (TextView) findViewById(R.id.noOrdersText);

        orderIdList         = new ArrayList<>();
        productsList        = new ArrayList<>();

        // notLoggedIn is the guest marker set by Landing and by a logout here. finish() does not
        // end this method, so the extras and listeners below are still processed for a guest.
        if(ApplicationVariable.userPhone.equals("notLoggedIn")) {

            Intent i = new Intent(getBaseContext(), RegisterActivity.class);
            finish();
            startActivity(i);
        }
        else {
            uphone = ApplicationVariable.userPhone;
            getOrders();
        }

        Intent i = getIntent();
        if(i.getStringExtra("alertMessage")!=null) {
            showAlert(i.getStringExtra("alertMessage"), 1);
        }
        else if(i.getStringExtra("getReview")!=null) {

            orderIdForRating    = i.getStringExtra("orderIdForReview");
            orderNameForReview  = i.getStringExtra("orderNameForReview");

            // The heading repeats the id and item names that Landing split out of the delivery
            // text.
            textViewRatingDialogHeading.setText("Please give review for your order #"+orderIdForRating+" of items : "+orderNameForReview);
            ratingDialog.show();
        }

        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getBaseContext(), PlaceOrder.class);
                i.putExtra("category", "quick_order");
                startActivity(i);
            }
        });

        pricingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getBaseContext(), Pricing.class);
                startActivity(i);
            }
        });

        buttonSubmitRating.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The rating is a float turned into text, so three stars is sent as "3.0".
                String review = editTextReview.getText().toString().trim();
                String rating = ""+ratingBarRating.getRating();

                // The rating dialog closes before the request, and the progress dialog covers the
                // wait until onTaskComplete dismisses it.
                ratingDialog.cancel();

                loading.setMessage("Submitting Review...");
                loading.show();

                HashMap<String, String> data = new HashMap<>();
                data.put("orderId", orderIdForRating);
                data.put("orderRating", rating);
                data.put("orderReview", review);
                data.put("regId", ApplicationVariable.gcmRegId);
                String mainUrl = Sci2homeUrls.deliverySubmitReviewUrl;

                // A fresh task is made per submission; its reply reaches onTaskComplete, where any
                // text other than loggedOut or a myOrders list is shown as a toast.
                VVInternetQueryPost submitReviewTask = new VVInternetQueryPost(MyOrders.this, getApplicationContext());
                submitReviewTask.setData(data);
                submitReviewTask.execute(mainUrl);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A request still running answers after the screen has gone; its dialog goes with it.
        loading.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        return true;
    }

    /**
     * Offline, every item, including the toolbar's up arrow, only shows a toast and is reported as
     * handled, so no navigation happens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue;

        if(!VVCheckInternetConnection.isConnectedToInternet(this)) {
            Toast.makeText(getBaseContext(), "Please Check your internet connection", Toast.LENGTH_SHORT).show();
            returnValue = true;
        }
        else {
            switch(item.getItemId()) {
                case R.id.action_home:

                    Intent intent = new Intent(getBaseContext(), Home.class);
                    finish();
                    startActivity(intent);
                    returnValue = true;

                    break;

                case R.id.action_account:

                    Intent i1 = new Intent(getBaseContext(), AccountActivity.class);
                    finish();
                    startActivity(i1);
                    returnValue = true;

                    break;

                // Choosing all orders restarts this screen, which fetches the list again.
                case R.id.action_all_orders:

                    Intent i2 = new Intent(getBaseContext(), MyOrders.class);
                    finish();
                    startActivity(i2);
                    returnValue = true;

                    break;

                case R.id.action_pricing:

                    Intent i3 = new Intent(getBaseContext(), Pricing.class);
                    finish();
                    startActivity(i3);
                    returnValue = true;

                    break;

                case R.id.action_about_us:

                    Intent i4 = new Intent(getBaseContext(), AboutUs.class);
                    finish();
                    startActivity(i4);
                    returnValue = true;

                    break;

                default:
                    // Other ids, such as the up arrow, go to the default handling.
                    returnValue = super.onOptionsItemSelected(item);
            }
        }
        return returnValue;
    }

    /**
     * The progress dialog stays up until onTaskComplete gets a reply.
     */
    public void getOrders() {
        loading.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("phone", uphone);
        data.put("regId", ApplicationVariable.gcmRegId);
        String mainUrl = Sci2homeUrls.deliveryGetOrdersUrl;
        VVInternetQueryPost getOrdersTask = new VVInternetQueryPost(this, getApplicationContext());
        getOrdersTask.setData(data);
        getOrdersTask.execute(mainUrl);
    }

    /**
     * Rebuilds the list from the JSON's orders array; the adapter and both lists are cleared first
     * so a refresh does not append to old rows. Products text of 30 characters or more is cut to
     * its first 30 and given "...", so a 35-character list shows as 33 characters; shorter text is
     * kept whole.
     */
    public void updateOrdersList(String orders) {
        ordersList.setAdapter(null);
        orderIdList.clear();
        productsList.clear();
        try {
            JSONObject jsonResponse = new JSONObject(orders);
            JSONArray jsonMainNode = jsonResponse.optJSONArray("orders");
            int lengthJsonArr = jsonMainNode.length();

            // An empty array keeps noOrdersText visible with the message; any orders hide it.
            if(lengthJsonArr<1) {
                noOrdersText.setText("You Have No Orders Yet");
            }
            else
                noOrdersText.setVisibility(View.GONE);

            for(int i=0; i<lengthJsonArr; i++) {
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                orderIdList.add(jsonChildNode.optString("orderId"));
                if(jsonChildNode.optString("products").length() >= 30) {
                    productsList.add(jsonChildNode.optString("products").substring(0, 30)+"...");
                }
                else {
                    productsList.add(jsonChildNode.optString("products"));
                }
            }

            // The two lists stay index-aligned: row i pairs orderIdList[i] with productsList[i].
            ordersList.setAdapter(new CustomAdapter(MyOrders.this, orderIdList, productsList));

        } catch (JSONException e) {
            // On malformed JSON the list stays empty, since it was cleared above.
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskComplete(String s) {
        // Dismissed first, because this one callback ends both the order fetch and the review
        // submission.
        loading.dismiss();
        if(s.equals("loggedOut")) {
            Toast.makeText(getBaseContext(), "Logged Out", Toast.LENGTH_LONG).show();

            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("VVLInP", null);
            editor.commit();
            // These fields are what the restarted screen checks, so onCreate then sends the user
            // to RegisterActivity.
            ApplicationVariable.userName = ApplicationVariable.userEmail = ApplicationVariable.userPhone = "notLoggedIn";

            // recreate() needs API 11; older devices restart the screen with the same intent
            // instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recreate();
            }
            else {
                finish();
                startActivity(getIntent());
            }
        }
        else if(s.length() >= 8 && s.substring(0, 8).equals("myOrders")) {
            // The 8-character myOrders prefix is dropped, leaving the order JSON; a bare
            // "myOrders" leaves an empty string, which fails to parse and leaves the list cleared.
            updateOrdersList(s.substring(8, s.length()));
        }
        else {
            Toast.makeText(getBaseContext(), s, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OK only closes the dialog; the screen stays open.
     */
    private void showAlert(String message, final int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message).setTitle("Message").setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if(flag==1) {
                        }
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
