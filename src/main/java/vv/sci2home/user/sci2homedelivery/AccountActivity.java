/*
 * Shows the user's name, email and phone, and lets the user pick a locally stored city, change the
 * password and log out. onCreate wires the views and listeners. If the static session in
 * ApplicationVariable is empty but a phone is saved in preferences, it asks the server for the
 * details. getUserDetails, logout and changePassword each post a form through VVInternetQueryPost,
 * with this activity as the listener, and every reply lands in onTaskComplete, which tells replies
 * apart by their text. One blocking progress dialog is shown before each post and dismissed when
 * any reply arrives.
 */
package vv.sci2home.user.sci2homedelivery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AppCompatActivity implements VVInternetQueryPostInterface{

    Button logoutButton,buttonChangePassword;
    Spinner spinnerCityOptions;
    Button buttonUpdateCity,buttonCancelCity;
    ImageView buttonEditCity;
    TextView email, phone;
    TextView name;
    TextView city;
    Button buttonChangePassword1,buttonCancelPassword;
    EditText oldPassword,newPassword,newPassword1;
    /**
     * The phone sent as the "phone" field of every request. It is set in onCreate from the static
     * session or from the saved preference.
     */
    String uphone;
    /**
     * Shared by all three requests. The user cannot cancel it, so it stays up until onTaskComplete
     * dismisses it or the screen is destroyed.
     */
    ProgressDialog loading;
    TextInputLayout textInputNewPassword, textInputNewPassword1, textInputOldPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loading = new ProgressDialog(this);
        loading.setMessage("please wait...");
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);

        // The spinner's choices come from the "Cities" entry of ApplicationVariable.allArrays,
        // which must already hold that entry when this screen opens.
        ArrayAdapter<String> cityOptions = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ApplicationVariable.allArrays.get("Cities"));
        cityOptions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCityOptions = (Spinner) findViewById(R.id.spinnerCityOptions);
        spinnerCityOptions.setAdapter(cityOptions);

        logoutButton = (Button) findViewById(R.id.logoutButton);
        buttonUpdateCity = (Button) findViewById(R.id.buttonUpdateCity);
        buttonEditCity = (ImageView) findViewById(R.id.buttonEditCity);
        buttonCancelCity = (Button) findViewById(R.id.buttonCancelCity);
        buttonCancelPassword = (Button)findViewById(R.id.buttonCancelPassword);
        buttonChangePassword = (Button) findViewById(R.id.buttonChangePassword);
        buttonChangePassword1 = (Button)findViewById(R.id.buttonChangePassword1);
        textInputNewPassword = (TextInputLayout) findViewById(R.id.textInputNewPassword);
        textInputNewPassword1 = (TextInputLayout)findViewById(R.id.textInputNewPassword1);
        textInputOldPassword = (TextInputLayout)findViewById(R.id.textInputOldPassword);
        oldPassword = (EditText)findViewById(R.id.oldPassword);
        newPassword = (EditText)findViewById(R.id.newPassword);
        newPassword1 = (EditText)findViewById(R.id.newPassword1);
        name = (TextView) findViewById(R.id.name);
        email = (TextView) findViewById(R.id.email);
        phone = (TextView) findViewById(R.id.phone);
        city = (TextView) findViewById(R.id.textViewCity);
        // Appends the saved city to the label's existing text; for a label reading "City : " with
        // Silchar saved, it shows "City : Silchar".
        city.setText(city.getText() + CommonMethods.getCity(this));
        // The "notLoggedIn" marker means no session is in memory. The phone saved under VVLInP
        // then decides between sending the user to register and fetching the details from the
        // server.
        if(ApplicationVariable.userPhone.equals("notLoggedIn")) {
            uphone = CommonMethods.checkLogin(getBaseContext());
            if (uphone == null) {
                // finish runs before startActivity so this screen leaves the back stack. The rest
                // of onCreate still runs afterwards, since nothing returns here.
                Intent intent = new Intent(getBaseContext(), RegisterActivity.class);
                finish();
                startActivity(intent);
            } else {
                ApplicationVariable.userPhone = uphone;
                // The labels keep their layout text until the reply reaches updateUserDetails.
                getUserDetails();
            }
        }
        else{
            // With a session already in memory, the labels are filled from the static fields and
            // no request is made.
            uphone = ApplicationVariable.userPhone;
            email.setText(email.getText() + ApplicationVariable.userEmail);
            name.setText(name.getText() + ApplicationVariable.userName);
            phone.setText(phone.getText() + ApplicationVariable.userPhone);
        }

        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logout();
            }
        });

        buttonEditCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit icon toggles the spinner and both city buttons together, keyed on the
                // spinner's visibility, so the three always show or hide as one.
                if(spinnerCityOptions.getVisibility()==View.GONE){
                    spinnerCityOptions.setVisibility(View.VISIBLE);
                    buttonCancelCity.setVisibility(View.VISIBLE);
                    buttonUpdateCity.setVisibility(View.VISIBLE);
                }else{
                    spinnerCityOptions.setVisibility(View.GONE);
                    buttonCancelCity.setVisibility(View.GONE);
                    buttonUpdateCity.setVisibility(View.GONE);
                }
            }
        });

        buttonCancelCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerCityOptions.setVisibility(View.GONE);
                buttonCancelCity.setVisibility(View.GONE);
                buttonUpdateCity.setVisibility(View.GONE);
            }
        });

        buttonUpdateCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerCityOptions.setVisibility(View.GONE);
                buttonCancelCity.setVisibility(View.GONE);
                buttonUpdateCity.setVisibility(View.GONE);
                // The panel hides first in either case. "Select City" is rejected as a
                // placeholder, so it is never saved as the city.
                if (spinnerCityOptions.getSelectedItem().toString().trim().equals("Select City")) {
                    Toast.makeText(getBaseContext(), "Please Select City", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("VVCity", spinnerCityOptions.getSelectedItem().toString().trim());
                    // commit writes synchronously, so getCity returns the new value at once,
                    // including on the next onCreate.
                    editor.commit();
                    // The label is rebuilt with a fixed prefix instead of being appended to, so
                    // repeated updates show only the latest city.
                    city.setText("City : " + (spinnerCityOptions.getSelectedItem().toString().trim()));
                }
            }
        });

        // This button swaps itself for the three password fields and the confirm and cancel
        // buttons. Cancel, or a "password changed" reply, undoes the swap.
        buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textInputNewPassword.setVisibility(View.VISIBLE);
                textInputNewPassword1.setVisibility(View.VISIBLE);
                textInputOldPassword.setVisibility(View.VISIBLE);
                buttonChangePassword1.setVisibility(View.VISIBLE);
                buttonCancelPassword.setVisibility(View.VISIBLE);
                buttonChangePassword.setVisibility(View.GONE);
            }
        });

        buttonCancelPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textInputNewPassword.setVisibility(View.GONE);
                textInputNewPassword1.setVisibility(View.GONE);
                textInputOldPassword.setVisibility(View.GONE);
                buttonChangePassword1.setVisibility(View.GONE);
                buttonCancelPassword.setVisibility(View.GONE);
                buttonChangePassword.setVisibility(View.VISIBLE);
            }
        });

        buttonChangePassword1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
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
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result;
        if(!VVCheckInternetConnection.isConnectedToInternet(this)){
            Toast.makeText(getBaseContext(), "Please Check your internet connection", Toast.LENGTH_SHORT).show();
            return true;
        }
        Intent intent;
        switch(item.getItemId()){
            case R.id.action_home:
                intent = new Intent(getBaseContext(), Home.class);
                startActivity(intent);
                result = true;
                break;
            case R.id.action_account:
                intent = new Intent(getBaseContext(), AccountActivity.class);
                startActivity(intent);
                result = true;
                break;
            case R.id.action_all_orders:
                intent = new Intent(getBaseContext(), MyOrders.class);
                startActivity(intent);
                result = true;
                break;
            case R.id.action_pricing:
                intent = new Intent(getBaseContext(), Pricing.class);
                startActivity(intent);
                result = true;
                break;
            case R.id.action_about_us:
                intent = new Intent(getBaseContext(), AboutUs.class);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * Sends the phone and the push registration id. A reply that starts with validUserDevice
     * carries the details JSON, which onTaskComplete hands on.
     */
    public void getUserDetails(){
        loading.show();
        loading.setMessage("Getting Your Details...");
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("phone",uphone);
        data.put("regId",ApplicationVariable.gcmRegId);
        String mainUrl=Sci2homeUrls.deliveryGetUserDetailsUrl;
        VVInternetQueryPost getUserDataTask=new VVInternetQueryPost(this,getApplicationContext());
        getUserDataTask.setData(data);
        getUserDataTask.execute(mainUrl);
    }
    /**
     * The local session is cleared only when the server answers "loggedOut"; after any other reply
     * the user stays signed in on this device.
     */
    public void logout(){
        loading.show();
        loading.setMessage("Logging Out...");
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("phone",uphone);
        data.put("regId",ApplicationVariable.gcmRegId);
        String mainUrl=Sci2homeUrls.deliveryLogoutUrl;
        VVInternetQueryPost logoutTask=new VVInternetQueryPost(this,getApplicationContext());
        logoutTask.setData(data);
        logoutTask.execute(mainUrl);
    }
    /**
     * Validation happens before any request. An empty new or old password, or a new password that
     * differs from its repeat, shows a toast and posts nothing; for example, new "abc" with repeat
     * "abd" gives "Passwords Do Not Match". The trimmed new password is sent as key and the old
     * one as key0; the repeat is only compared.
     */
    public void changePassword(){
        String password = newPassword.getText().toString().trim();
        String oldPassword1 = oldPassword.getText().toString().trim();
        if(newPassword.getText().toString().trim().equals("") || oldPassword.getText().toString().trim().equals("")){
            Toast.makeText(getBaseContext(), "Required Fields Missing", Toast.LENGTH_SHORT).show();
        }
        else if(!newPassword.getText().toString().trim().equals(newPassword1.getText().toString().trim())){
            Toast.makeText(getBaseContext(), "Passwords Do Not Match", Toast.LENGTH_SHORT).show();
        }
        else {
            loading.show();
            loading.setMessage("Please Wait...");
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("phone", uphone);
            data.put("key",password);
            data.put("key0",oldPassword1);
            data.put("regId",ApplicationVariable.gcmRegId);
            String mainUrl=Sci2homeUrls.deliveryChangePasswordUrl;
            VVInternetQueryPost changePasswordTask = new VVInternetQueryPost(this,getApplicationContext());
            changePasswordTask.setData(data);
            changePasswordTask.execute(mainUrl);
        }
    }
    /**
     * Clears the static name and email, then reads the "userDetails" array. Each element
     * overwrites the static fields and appends its values to the label texts. On a JSONException
     * the trace is printed and the fields keep whatever had been set so far.
     */
    public void updateUserDetails(String userDetails){
        ApplicationVariable.userName="";
        ApplicationVariable.userEmail="";
        try{
            JSONObject jsonRootObject = new JSONObject(userDetails);
            JSONArray jsonMainNode = jsonRootObject.optJSONArray("userDetails");
            int lengthJsonArr = jsonMainNode.length();
            for (int i = 0; i < lengthJsonArr; i++) {
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                ApplicationVariable.userName = jsonChildNode.optString("name");
                ApplicationVariable.userEmail = jsonChildNode.optString("email");
                phone.setText(phone.getText() + ApplicationVariable.userPhone);
                name.setText(name.getText() + ApplicationVariable.userName);
                email.setText(email.getText() + ApplicationVariable.userEmail);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskComplete(String response) {
        // The dialog is dismissed first for every reply, because one dialog serves all three
        // requests and only the reply text shows which one finished.
        loading.dismiss();
        // "Invalid Request" starts a logout, which posts again, and that reply also comes back
        // here.
        if(response.equals("Invalid Request")){
            logout();
        }
        else if(response.length()>15 && response.substring(0, 15).equals("validUserDevice")){
            String userDetails=response.substring(15, response.length());
            updateUserDetails(userDetails);
        }
        else if(response.equals("password changed")){
            textInputNewPassword.setVisibility(View.GONE);
            textInputNewPassword1.setVisibility(View.GONE);
            textInputOldPassword.setVisibility(View.GONE);
            buttonChangePassword1.setVisibility(View.GONE);
            buttonCancelPassword.setVisibility(View.GONE);
            buttonChangePassword.setVisibility(View.VISIBLE);
            Toast.makeText(getBaseContext(), "Password Successfully Changed", Toast.LENGTH_LONG).show();
        }
        else if(response.equals("invalidCredentials")){
            Toast.makeText(getBaseContext(), "Incorrect Password Entered", Toast.LENGTH_LONG).show();
        }
        else if(response.equals("loggedOut")){
            Toast.makeText(getBaseContext(), "Logged Out", Toast.LENGTH_LONG).show();
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // Storing null under VVLInP removes the saved phone, so checkLogin returns null
            // afterwards.
            editor.putString("VVLInP", null);
            editor.commit();
            ApplicationVariable.userName="notLoggedIn";
            ApplicationVariable.userEmail="notLoggedIn";
            ApplicationVariable.userPhone="notLoggedIn";
            // Recreating runs onCreate again with the "notLoggedIn" markers, and with no saved
            // phone it sends the user to RegisterActivity. Before Honeycomb, where recreate is
            // unavailable, the activity restarts with its own intent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recreate();
            } else {
                finish();
                startActivity(getIntent());
            }
        }else if(response.equals("internalNetworkError")){
            Toast.makeText(getBaseContext(), "Network Error : try again later", Toast.LENGTH_SHORT).show();
        }else
            Toast.makeText(getBaseContext(), response, Toast.LENGTH_SHORT).show();
    }
}
