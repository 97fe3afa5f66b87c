/*
 * Shows one order, named by the orderId extra of the launching intent, and lets the user cancel
 * it. onCreate sends the details request. That request and the cancel request both report to
 * onTaskComplete, which sorts replies by their text. "loggedOut" clears the login and reloads the
 * screen. "Cancelled" updates the status line. A reply prefixed with "vs" is parsed by
 * updateOrderDetails. Any other reply that is neither empty nor "0" appears as a toast. The single
 * progress dialog is shown before each request and dismissed when any reply arrives.
 */
package vv.sci2home.user.sci2homedelivery;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewOrder extends AppCompatActivity implements VVInternetQueryPostInterface{

    /**
     * Shared by both requests; it blocks the screen until onTaskComplete dismisses it.
     */
    ProgressDialog loading;
    WebView webViewImageView;
    TextView orderId,name,phone,items,deliveryAddress,shopName,orderDateAndTime,preferredDeliveryDate,additionalComments,textViewPayment,orderStatus,textViewPurchaseAmount,textViewDeliveryCharge;
	/**
	 * Order id from the intent, sent to both scripts and shown in the header.
	 */
	String oid;
	String uphone;
	Button cancelOrderButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_order);

        //Action bar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //initiating progress dialog box

        loading = new ProgressDialog(this);
        // The dialog must exist before getOrderDetails below, which shows it.
        loading.setMessage("please wait...");
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);

        // The launcher must pass orderId; a missing extra makes toString throw here.
        oid=getIntent().getStringExtra("orderId").toString();


        // A user who is not logged in is sent to RegisterActivity, and this activity finishes.
        if(ApplicationVariable.userPhone.equals("notLoggedIn")){
            Intent in = new Intent(getBaseContext(), RegisterActivity.class);
            finish();
            startActivity(in);
        }else{
            uphone=ApplicationVariable.userPhone;
            //fetching order details
            getOrderDetails();
        }


        // Finding the views after the request has started still works, because the task's result
        // reaches onTaskComplete on the main thread only after onCreate has returned.
        webViewImageView=(WebView)findViewById(R.id.webViewImageView);
        orderId=(TextView)findViewById(R.id.orderId);
        name=(TextView)findViewById(R.id.name);
        phone=(TextView)findViewById(R.id.phone);
        items=(TextView)findViewById(R.id.items);
        deliveryAddress=(TextView)findViewById(R.id.deliveryAddress);
        shopName=(TextView)findViewById(R.id.shopName);
        orderDateAndTime=(TextView)findViewById(R.id.orderDateAndTime);
        preferredDeliveryDate=(TextView)findViewById(R.id.preferredDeliveryDate);
        additionalComments=(TextView)findViewById(R.id.additionalComments);
        textViewPayment=(TextView)findViewById(R.id.textViewPayment);
        orderStatus=(TextView)findViewById(R.id.orderStatus);
        textViewPurchaseAmount=(TextView)findViewById(R.id.textViewPurchaseAmount);
        textViewDeliveryCharge=(TextView)findViewById(R.id.textViewDeliveryCharge);

        cancelOrderButton=(Button)findViewById(R.id.cancelOrderButton);

        cancelOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling always asks for confirmation first.
                askCancelOrder();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A request still running answers after the screen has gone; its dialog goes with it.
        loading.dismiss();
        super.onDestroy();
    }

    //Menu Code
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        //check for internet connection

        boolean flag=true;
        // When offline, every item, Up included, is consumed with only a toast, since flag stays
        // true.
        if(!VVCheckInternetConnection.isConnectedToInternet(this))
            Toast.makeText(getBaseContext(),"Please Check your internet connection",Toast.LENGTH_SHORT).show();
            else {
            switch (item.getItemId()) {

                case R.id.action_home: {
                    Intent intent = new Intent(getBaseContext(), Home.class);
                    startActivity(intent);
                    break;
                }
                case R.id.action_account: {
                    Intent intent = new Intent(getBaseContext(), AccountActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.action_all_orders: {
                    Intent intent = new Intent(getBaseContext(), MyOrders.class);
                    startActivity(intent);
                    break;
                }
                case R.id.action_pricing: {
                    Intent intent = new Intent(getBaseContext(), Pricing.class);
                    startActivity(intent);
                    break;
                }
                case R.id.action_about_us: {
                    Intent intent = new Intent(getBaseContext(), AboutUs.class);
                    startActivity(intent);
                    break;
                }

                default:
                    // Unhandled ids, such as the Up arrow enabled in onCreate, go to the
                    // framework.
                    flag = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return  flag;
    }


    //Fetch Order Details
    public void getOrderDetails(){
        //executing internet query
        loading.show();
        // The details script takes the id under oid, plus the device regId.
        HashMap<String,String> data=new HashMap<String,String>();
        data.put("oid",oid);
        data.put("regId",ApplicationVariable.gcmRegId);
        String mainUrl=Sci2homeUrls.deliveryGetOrderDetailsUrl;
        // A new task is made for each request, since an AsyncTask instance can run only once; the
        // activity itself receives the reply.
        VVInternetQueryPost getOrderDetailsTask=new VVInternetQueryPost(this,this.getApplicationContext());
        getOrderDetailsTask.setData(data);
        getOrderDetailsTask.execute(mainUrl);

    }

    //Ask if user really wants to cancel the order
    public void askCancelOrder(){
        // Only Yes proceeds to cancelOrder; No has a null listener and just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Cancel Order")
                .setMessage("Are you sure you want to cancel the order?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cancelOrder();
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }

    //Cancel Order
    public void cancelOrder(){
        loading.show();
        HashMap<String,String> data=new HashMap<String,String>();
        // The cancel script takes the same id under orderId rather than oid.
        data.put("orderId",oid);
        data.put("regId",ApplicationVariable.gcmRegId);
        String mainUrl=Sci2homeUrls.deliveryCancelOrderUrl;
        VVInternetQueryPost cancelOrderTask=new VVInternetQueryPost(this,this.getApplicationContext());
        cancelOrderTask.setData(data);
        cancelOrderTask.execute(mainUrl);
    }

    //updateOrderDetails
    public void updateOrderDetails(String orderDetails){

        // Only this field is replaced. The rest are appended to the text the layout already gives
        // them, so each array element adds its values after the existing label.
        orderId.setText("Order ID : "+oid);
        // Malformed JSON is only logged by the catch below; fields filled before the error keep
        // their values.
        try {
            JSONObject jsonRootObject=new JSONObject(orderDetails);
            // The reply must hold an orderDetails array, since optJSONArray yields null without
            // one and length() is called on the result.
            JSONArray jsonMainNode = jsonRootObject.optJSONArray("orderDetails");

            //Iterating JSON array
            int lengthJsonArr = jsonMainNode.length();
            // For each element, a productName starting with "Order By Image" also reveals the
            // order's image. The name is length-checked against those 14 characters before
            // substring, so shorter names do not throw.
            for(int i=0; i<lengthJsonArr; i++)
            {
                //Select single node from Array
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                //check if order by image
                if(jsonChildNode.optString("productName").length()>=14 && jsonChildNode.optString("productName").substring(0, 14).equals("Order By Image")){
                    //show image view
                    webViewImageView.setVisibility(View.VISIBLE);
                    // The image is fetched by the order id, not by anything in the reply.
                    webViewImageView.loadUrl("https://delivery-portal.example/942_156_438_46_7/order_images/?imageId="+oid);
                }
                // If the array has two elements, name shows the label followed by both names run
                // together.
                name.setText(name.getText().toString()+jsonChildNode.optString("name"));
                phone.setText(phone.getText().toString()+jsonChildNode.optString("phone"));
                items.setText(items.getText().toString()+jsonChildNode.optString("productName"));
                deliveryAddress.setText(deliveryAddress.getText().toString()+jsonChildNode.optString("deliveryAddress"));
                shopName.setText(shopName.getText().toString()+jsonChildNode.optString("shopName"));
                orderDateAndTime.setText(orderDateAndTime.getText().toString()+jsonChildNode.optString("orderDateAndTime"));
                additionalComments.setText(additionalComments.getText().toString()+jsonChildNode.optString("additionalComments"));
                preferredDeliveryDate.setText(preferredDeliveryDate.getText().toString()+jsonChildNode.optString("preferredDeliveryDate"));
                orderStatus.setText(orderStatus.getText().toString()+jsonChildNode.optString("orderStatus"));
                textViewPayment.setText(textViewPayment.getText().toString()+jsonChildNode.optString("payment"));
                textViewPurchaseAmount.setText(textViewPurchaseAmount.getText().toString()+jsonChildNode.optString("purchaseAmount"));
                textViewDeliveryCharge.setText(textViewDeliveryCharge.getText().toString()+jsonChildNode.optString("deliveryCharge"));

            }
        } catch (JSONException e) {e.printStackTrace();}
    }


    //Result Interface of the post task
    @Override
    public void onTaskComplete(String s) {
        // Every reply ends the wait, whichever request it answers.
        loading.dismiss();
        if(s.equals("loggedOut")) {
            Toast.makeText(getBaseContext(), "Logged Out", Toast.LENGTH_LONG).show();
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("VVLInP", null);
            editor.commit();
            // After the reload, onCreate sees notLoggedIn and moves on to RegisterActivity.
            ApplicationVariable.userName = ApplicationVariable.userEmail = ApplicationVariable.userPhone = "notLoggedIn";
            // recreate() exists only from Honeycomb on. Older versions restart by finishing and
            // relaunching with the same intent, which still carries orderId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recreate();
            } else {
                finish();
                startActivity(getIntent());
            }
        }
        else if(s.equals("Cancelled")){
            Toast.makeText(getBaseContext(), "Order Cancelled", Toast.LENGTH_LONG).show();
            // Replaces the whole status line, unlike the appending done in updateOrderDetails.
            orderStatus.setText("Order Status : Cancelled");
        }
        else if(!(s.equals("0")) && !s.equals("")) {
            char temp[]=s.toCharArray();
            // Detail replies start with "vs", which is stripped, so "vs{...}" becomes the JSON
            // "{...}".
            if(temp[0]=='v' && temp[1]=='s') { s=s.substring(2, s.length());
                updateOrderDetails(s);
            }
            else
                Toast.makeText(getBaseContext(), s, Toast.LENGTH_SHORT).show();
        }
    }
}
