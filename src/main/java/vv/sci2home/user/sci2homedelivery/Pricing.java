/*
 * Shows the delivery pricing lines fetched from the server and, for a signed-in user, how many
 * free deliveries remain. onCreate picks the path from ApplicationVariable.userPhone: a guest goes
 * straight to getPricing, and a signed-in user goes to getPayments first. Both requests post
 * through VVInternetQueryPost with this activity as the callback. onTaskComplete routes each reply
 * by its text prefix, and a payments reply starts the pricing request, so the two requests run one
 * after the other. One ProgressDialog is shared: each request shows it and each reply dismisses
 * it.
 */
package vv.sci2home.user.sci2homedelivery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class Pricing extends AppCompatActivity implements VVInternetQueryPostInterface {

    /**
     * Phone of the signed-in user; it is set only on the signed-in path and is posted by
     * getPayments.
     */
    String uphone;
    TextView textViewFreeDeliveries, textViewPricing;
    ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricing);


        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Back and outside touches cannot cancel it, so the user waits until onTaskComplete
        // dismisses it.
        loading = new ProgressDialog(this);
        loading.setMessage("please wait...");
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);

        textViewFreeDeliveries = (TextView) findViewById(R.id.textViewFreeDeliveries);
        textViewPricing = (TextView) findViewById(R.id.textViewPricing);


        // The literal "notLoggedIn" marks a guest; any other value is used as the user's phone.
        if (ApplicationVariable.userPhone.equals("notLoggedIn")) {
            textViewFreeDeliveries.setText("Signup to get free deliveries");
            getPricing();
        } else {
            uphone = ApplicationVariable.userPhone;
            getPayments();
        }
    }


    @Override
    protected void onDestroy() {
        // A request still running answers after the screen has gone; its dialog goes with it.
        loading.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The check runs before any item is handled. While offline, every choice, the Up arrow
        // included, only shows the toast, and the method still returns true.
        if(!VVCheckInternetConnection.isConnectedToInternet(this)){
            Toast.makeText(getBaseContext(), "Please Check your internet connection", Toast.LENGTH_SHORT).show();
        }else {
            switch (item.getItemId()) {
                case R.id.action_home: {
                    Intent intent = new Intent(getBaseContext(), Home.class);
                    // Each case finishes this screen before starting its target, so the target
                    // replaces this screen. The pricing item reopens this same screen, which
                    // reloads both requests.
                    finish();
                    startActivity(intent);
                }
                break;
                case R.id.action_account: {
                    Intent intent = new Intent(getBaseContext(), AccountActivity.class);
                    finish();
                    startActivity(intent);
                }
                break;
                case R.id.action_all_orders: {
                    Intent intent = new Intent(getBaseContext(), MyOrders.class);
                    finish();
                    startActivity(intent);
                }
                break;
                case R.id.action_pricing: {
                    Intent intent = new Intent(getBaseContext(), Pricing.class);
                    finish();
                    startActivity(intent);
                }
                break;
                case R.id.action_about_us: {
                    Intent intent = new Intent(getBaseContext(), AboutUs.class);
                    finish();
                    startActivity(intent);
                }
                break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return result;
    }

    /**
     * Posts the phone and registration id; the reply is expected to start with "payments" followed
     * by the count.
     */
    public void getPayments(){
        loading.show();
        loading.setMessage("Getting Free Orders...");

        HashMap<String,String> data = new HashMap<>() ;
        data.put("phone", uphone);
        data.put("regId", ApplicationVariable.gcmRegId);

        String mainUrl = Sci2homeUrls.deliveryGetPaymentsUrl;
        VVInternetQueryPost getPaymentsTask = new VVInternetQueryPost(this,getApplicationContext());
        getPaymentsTask.setData(data);
        getPaymentsTask.execute(mainUrl);
    }

    public void getPricing(){
        loading.show();
        loading.setMessage("Getting Pricing...");

        HashMap<String,String> data = new HashMap<>() ;
        // Only a placeholder pair is posted; no user fields go with the pricing request.
        data.put("junk", "junk");

        String mainUrl = Sci2homeUrls.deliveryGetPricingUrl;
        VVInternetQueryPost getPricingTask = new VVInternetQueryPost(this,getApplicationContext());
        getPricingTask.setData(data);
        getPricingTask.execute(mainUrl);
    }

    public void updatePricing(String result){
        // Appends to what the view already shows rather than replacing it; e.g. "A&&B" adds
        // "A\n\nB\n\n". An empty body still splits into one empty entry and adds a blank gap.
        String pricing[] = result.split("&&");
        for(String thisPricing : pricing){
            textViewPricing.setText(textViewPricing.getText() + thisPricing + "\n\n");
        }
    }

    @Override
    public void onTaskComplete(String result) {
        loading.dismiss();

        // The prefix lengths drive the substrings. "payments" is 8 characters, so "payments3"
        // shows "3 Free Deliveries Left". "pricing" is 7 characters, so "pricingA&&B" passes on
        // "A&&B". Any other reply, such as an error text, is shown as a toast.
        if(result.startsWith("payments")){
           textViewFreeDeliveries.setText(result.substring(8) + " Free Deliveries Left");
            // Started only after the payments reply, so only one request at a time uses the shared
            // dialog.
            getPricing();
        }else if(result.startsWith("pricing")){
            updatePricing(result.substring(7));
        }else{
            Toast.makeText(getBaseContext(),result, Toast.LENGTH_SHORT).show();
        }
    }
}
