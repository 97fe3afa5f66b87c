/*
 * Handles sign-in, plus sign-up and password reset, both of which are gated by a one-time code.
 * Three layouts share one screen: the login/register form, the code entry and the forgot-password
 * form. The handlers show or hide them as the flow moves on. Registration runs
 * validateRegistrationForm, the phone dialog, sendOtp, code entry and then register; reset runs
 * the dialog, sendOtp, code entry and then resetPassword. Every request replies into
 * onTaskComplete. The fields uphone, tempOtp and otpAction carry state between steps, and
 * otpAction is set before the dialog opens.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.HashMap;

public class RegisterActivity extends AppCompatActivity implements VVInternetQueryPostInterface {


    Button loginButton, registerButton, showRegister, showLogin, buttonEditDetails, buttonConfirmRegister, buttonFpConfirmNumber, buttonCancelForgotPassword, buttonResetPassword;
    TextView name, email, phone, password, confirmPassword, otpCode, textViewForgotPassword;
    EditText editTextResetPassword, editTextResetPassword1, editTextFpPhone;
    LinearLayout loginLayout, otpLayout, forgotPasswordLayout;
    ProgressDialog loading;

    /**
     * Phone used by the latest login or registration; onTaskComplete saves it under "VVLInP" on
     * success. onCreate may also overwrite it with the result of checkLogin.
     */
    String uphone = "";
    /**
     * The code made by the latest sendOtp, compared as text with what the user types; it stays 0
     * until a code has been sent.
     */
    int tempOtp = 0;
    /**
     * Holds "register" or "fp". It decides which phone field the dialog and sendOtp read, which
     * form Edit Details returns to, and what a correct code unlocks.
     */
    String otpAction = "register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // One dialog shared by every request and dismissed first thing in onTaskComplete.
        loading = new ProgressDialog(this);
        loading.setMessage("please wait...");
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);

        loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
        otpLayout = (LinearLayout) findViewById(R.id.otpLayout);
        forgotPasswordLayout = (LinearLayout) findViewById(R.id.forgotPasswordLayout);
        editTextFpPhone = (EditText)findViewById(R.id.editTextFpPhone);


        loginButton = (Button) findViewById(R.id.loginButton);
        registerButton = (Button) findViewById(R.id.registerButton);
        showRegister = (Button) findViewById(R.id.showRegister);
        showLogin = (Button) findViewById(R.id.showLogin);
        buttonEditDetails = (Button) findViewById(R.id.buttonEditDetails);
        buttonConfirmRegister = (Button) findViewById(R.id.buttonConfirmRegister);
        buttonFpConfirmNumber = (Button) findViewById(R.id.buttonFpConfirmNumber);
        buttonCancelForgotPassword = (Button) findViewById(R.id.buttonCancelForgotPassword);
        buttonResetPassword = (Button) findViewById(R.id.buttonResetPassword);



        name = (TextView) findViewById(R.id.name);
        email = (TextView) findViewById(R.id.email);
        phone = (TextView) findViewById(R.id.phone);
        password = (TextView) findViewById(R.id.password);
        confirmPassword = (TextView) findViewById(R.id.confirmPassword);
        otpCode = (TextView) findViewById(R.id.otpCode);
        textViewForgotPassword = (TextView)findViewById(R.id.textViewForgotPassword);
        editTextResetPassword = (EditText) findViewById(R.id.editTextResetPassword);
        editTextResetPassword1 = (EditText)findViewById(R.id.editTextResetPassword1);

        // Underlines the whole text so the view reads as a link; tapping it opens the
        // forgot-password form.
        SpannableString mystring=new SpannableString("Forgot Password");
        mystring.setSpan(new UnderlineSpan(), 0, mystring.length(), Spannable.SPAN_POINT_MARK_MASK);
        textViewForgotPassword.setText(mystring);


        // Either branch can send the user to the account screen, and a non-null checkLogin result
        // counts as signed in. finish() does not stop onCreate, so the listeners below are still
        // attached to the closing activity.
        if (ApplicationVariable.userPhone.equals("notLoggedIn")) {

            uphone = CommonMethods.checkLogin(getBaseContext());
            if (uphone != null) {
                Intent i = new Intent(getBaseContext(), AccountActivity.class);
                finish();
                startActivity(i);
            }
        } else {
            Intent i = new Intent(getBaseContext(), AccountActivity.class);
            finish();
            startActivity(i);
        }


        // Register and login share one form. These two toggles only show or hide the name, email
        // and confirm fields and swap the action buttons.
        showRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name.setVisibility(View.VISIBLE);
                email.setVisibility(View.VISIBLE);
                confirmPassword.setVisibility(View.VISIBLE);
                showRegister.setVisibility(View.GONE);
                showLogin.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
            }
        });

        showLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name.setVisibility(View.GONE);
                email.setVisibility(View.GONE);
                confirmPassword.setVisibility(View.GONE);
                showRegister.setVisibility(View.VISIBLE);
                showLogin.setVisibility(View.GONE);
                registerButton.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before validating so that the dialog and sendOtp read the registration phone
                // field.
                otpAction = "register";
                validateRegistrationForm();
            }
        });

        buttonEditDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  // Returns to the form the code was requested from and clears the typed code.
                  if(otpAction.equals("register"))
                        loginLayout.setVisibility(View.VISIBLE);
                  else
                      forgotPasswordLayout.setVisibility(View.VISIBLE);

                otpCode.setText("");
                otpLayout.setVisibility(View.GONE);
            }
        });


        buttonConfirmRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tempOtp is turned into text and compared with the trimmed entry; e.g. tempOtp
                // 4821 matches " 4821 ".
                String otpTemp = tempOtp + "";
                if (otpTemp.equals(otpCode.getText().toString().trim())) {
                    // In register mode a correct code posts the signup. In reset mode it swaps the
                    // phone entry for the two new-password fields and shows the forgot-password
                    // form again.
                    if(otpAction.equals("register")){
                        register();
                    } else {
                    //Reset Password
                        editTextResetPassword.setVisibility(View.VISIBLE);
                        editTextResetPassword1.setVisibility(View.VISIBLE);
                        buttonResetPassword.setVisibility(View.VISIBLE);
                        editTextFpPhone.setVisibility(View.GONE);
                        buttonFpConfirmNumber.setVisibility(View.GONE);
                        otpLayout.setVisibility(View.GONE);
                        forgotPasswordLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    showAlertInvalidOtp("Incorrect OTP entered");
                }
            }
        });

        textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPasswordLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
            }
        });

        buttonFpConfirmNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the flow to reset before the dialog reads editTextFpPhone.
                otpAction = "fp";
                showAlertPhoneNumber();
            }
        });

        buttonCancelForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideForgotPassword();
            }
        });

        buttonResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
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
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // While offline, no item navigates: the toast shows and true is returned, the Up arrow
        // included. Online, each case finishes this screen and then starts its target.
        if(!VVCheckInternetConnection.isConnectedToInternet(this)){
            Toast.makeText(getBaseContext(), "Please Check your internet connection", Toast.LENGTH_SHORT).show();
        }else {
            switch (item.getItemId()) {
                case R.id.action_home: {
                    Intent intent = new Intent(getBaseContext(), Home.class);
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
     * Runs only after the code matches. The password fields are read without trimming, while name
     * and email are trimmed.
     */
    public void register() {

        String pass = password.getText().toString();
        String repass = confirmPassword.getText().toString();
        String name = this.name.getText().toString().trim();
        String email = this.email.getText().toString().trim();
        uphone = this.phone.getText().toString().trim();
        // Keeps the last 10 characters and relies on the length of at least 10 that
        // showAlertPhoneNumber checked; e.g. "+911234567890" becomes "1234567890".
        uphone = uphone.substring(uphone.length()-10);


        loading.show();
        loading.setMessage("Registering User...");


        HashMap<String, String> data = new HashMap<>();
        data.put("name", name);
        data.put("email", email);
        data.put("key", pass);
        data.put("phone", uphone);
        data.put("regId", ApplicationVariable.gcmRegId);

        String mainUrl = Sci2homeUrls.deliverySignupUrl;
        VVInternetQueryPost registerTask = new VVInternetQueryPost(this, getApplicationContext());
        registerTask.setData(data);
        registerTask.execute(mainUrl);
    }

    public void login(){

        uphone = phone.getText().toString().trim();
        // keep only the last 10 digits when a prefix was typed
        if(uphone.length()>=10)
            uphone = uphone.substring(uphone.length()-10);
        String pass = password.getText().toString();

        // Empty fields are reported before length. A phone of 1 to 9 characters is rejected here,
        // because the trimming above applies only from 10 characters up.
        if(!pass.equals("")&&!uphone.equals("")){
            if(uphone.length()<10){
                Toast.makeText(getBaseContext(),"Invalid Phone Number Entered",Toast.LENGTH_LONG).show();
            }else{
                loading.show();
                loading.setMessage("Logging in...");

                HashMap<String, String> data = new HashMap<>();
                data.put("phone", uphone);
                data.put("key", pass);
                data.put("regId", ApplicationVariable.gcmRegId);

                String mainUrl = Sci2homeUrls.deliveryLoginUrl;
                VVInternetQueryPost loginTask = new VVInternetQueryPost(this, getApplicationContext());
                loginTask.setData(data);
                loginTask.execute(mainUrl);
            }
        }else{
            Toast.makeText(getBaseContext(),"Required Fields Missing",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The phone is read again from editTextFpPhone, the field the code was sent to. Only the first
     * password is checked for emptiness; an empty second one then fails the match test.
     */
    public void resetPassword(){
        String phone = editTextFpPhone.getText().toString().trim();
        String password = editTextResetPassword.getText().toString().trim();
        String password1 = editTextResetPassword1.getText().toString().trim();

        if(password.equals("")) {
            Toast.makeText(getBaseContext(),"Required Fields Missing",Toast.LENGTH_LONG).show();
        }else if(password.equals(password1)) {
            loading.show();
            loading.setMessage("Please Wait...");

            HashMap<String, String> data = new HashMap<>();
            data.put("phone", phone);
            data.put("key", password);
            data.put("regId", ApplicationVariable.gcmRegId);

            String mainUrl = Sci2homeUrls.deliveryResetPasswordUrl;
            VVInternetQueryPost resetPasswordTask = new VVInternetQueryPost(this, getApplicationContext());
            resetPasswordTask.setData(data);
            resetPasswordTask.execute(mainUrl);
        }else{
            Toast.makeText(getBaseContext(),"Passwords Doesnt match",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the forgot-password form to its first step, phone entry, with every field cleared,
     * and shows the login form again. Cancel and a successful password change both use it.
     */
    public void hideForgotPassword(){
        editTextResetPassword.setVisibility(View.GONE);
        editTextResetPassword.setText("");
        editTextResetPassword1.setVisibility(View.GONE);
        editTextResetPassword1.setText("");
        buttonResetPassword.setVisibility(View.GONE);
        editTextFpPhone.setVisibility(View.VISIBLE);
        editTextFpPhone.setText("");
        buttonFpConfirmNumber.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.VISIBLE);
        forgotPasswordLayout.setVisibility(View.GONE);
    }

    public void validateRegistrationForm() {

        String pass = password.getText().toString();
        String cpass = confirmPassword.getText().toString();
        String name = this.name.getText().toString().trim();
        String email = this.email.getText().toString().trim();
        uphone = this.phone.getText().toString().trim();



        // All five fields must be non-empty. When both later checks fail, only the mismatch is
        // reported; e.g. differing passwords with a 9-character phone give "Passwords do not
        // match".
        if(!name.equals("")&&!cpass.equals("")&&!pass.equals("")&&!uphone.equals("")&&!email.equals("")){
            if(cpass.equals(pass) && uphone.length()>=10){
                showAlertPhoneNumber();
            } else if(!cpass.equals(pass)){
                Toast.makeText(getBaseContext(),"Passwords do not match",Toast.LENGTH_LONG).show();
            } else if(uphone.length()<10){
                Toast.makeText(getBaseContext(),"Invalid Phone Number Entered",Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(getBaseContext(),"Required Fields Missing",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTaskComplete(String result) {

        loading.dismiss();
        // Replies are matched as whole strings. A successful login or signup stores uphone and
        // opens the account screen, and "otpSend" moves on to code entry. "passwordChanged" resets
        // the forgot form, and an unknown reply is shown as a toast.
        if(result.equals("loggedIn")||result.equals("registered")){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("VVLInP", uphone);
            // commit() writes synchronously, so the saved phone is stored before the account
            // screen starts.
            editor.commit();
            Toast.makeText(getBaseContext(),"Successful",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getBaseContext(), AccountActivity.class);
            finish();
            startActivity(intent);
        }else if(result.equals("internalNetworkError")){
            Toast.makeText(getBaseContext(),"Internal Error : Try again later",Toast.LENGTH_LONG).show();
        }else if(result.equals("invalidCredentials")){
            Toast.makeText(getBaseContext(),"Incorrect Email or Password",Toast.LENGTH_LONG).show();
        } else if(result.equals("passwordChanged")){
            Toast.makeText(getBaseContext(),"Password Changed. Please Login",Toast.LENGTH_LONG).show();
            hideForgotPassword();
        } else if(result.equals("otpSend")){
            loginLayout.setVisibility(View.GONE);
            forgotPasswordLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.VISIBLE);
        } else if(result.equals("loggedOut")){
            // Clears the saved phone and restarts this screen. recreate() is available from
            // Honeycomb; older versions restart by finishing and relaunching the same intent.
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("VVLInP",null);
            editor.commit();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recreate();
            } else {
                finish();
                startActivity(getIntent());
            }
        }else{
            Toast.makeText(getBaseContext(),result,Toast.LENGTH_LONG).show();
        }
    }

    private void showAlertPhoneNumber() {
        String phone = "";
        String message = "";
            if(otpAction.equals("register"))
                phone = this.phone.getText().toString().trim();
            else
                phone = editTextFpPhone.getText().toString().trim();

        // This is only a length check. Ten or more characters pass and the message shows the last
        // 10, while sendOtp posts the full trimmed text.
        if(phone.length()>=10)
            message = "OTP will be send to "+phone.substring(phone.length()-10);
        else {
            Toast.makeText(getBaseContext(), "Invalid Phone Number Entered", Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setTitle("Message")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // OK sends the code; Change Number only closes the dialog so the
                                // field can be edited.
                                sendOtp();
                            }
                        })
                .setNegativeButton("Change Number", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showAlertInvalidOtp(String message) {
        String phone = this.phone.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Shows fixed text; the button only closes the dialog, which leaves code entry open for
        // another try.
        builder.setMessage("OTP entered is incorrect")
                .setTitle("Invalid OTP")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Makes the code on the device, keeps it in tempOtp for the comparison and saves it under
     * "VVOtp". It then posts the code with the phone and otpAction, and an "otpSend" reply opens
     * code entry.
     */
    public void sendOtp() {

        loading.show();

        String email = this.email.getText().toString().trim();
        String phone = "";
        if(otpAction.equals("register"))
            phone = this.phone.getText().toString().trim();
        else
            phone = editTextFpPhone.getText().toString().trim();

        SecureRandom random = new SecureRandom();
        // nextFloat lies in [0, 1), so n ranges from 0 to 99999; e.g. 0.04821 gives 4821, so a
        // code can have fewer than five digits.
        int n = (int) (100000 * random.nextFloat());
        tempOtp = n;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("VVOtp", n + "");
        editor.commit();

        String otp = n + "";

        HashMap<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("phone", phone);
        data.put("otp", otp);
        // The current flow goes with the request, so the same endpoint serves both registration
        // and reset.
        data.put("mode", otpAction);
        data.put("regId", ApplicationVariable.gcmRegId);

        String mainUrl = Sci2homeUrls.deliverySendOtpUrl;
        VVInternetQueryPost sendOtpTask = new VVInternetQueryPost(this, getApplicationContext());
        sendOtpTask.setData(data);
        sendOtpTask.execute(mainUrl);
    }
}
