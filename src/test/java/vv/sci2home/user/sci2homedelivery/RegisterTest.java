/*
 * Exercises the account screens for sign-up with an OTP, login checks, and password reset after an
 * OTP. Tests start signed out and reach the register screen through the account screen. The OTP is
 * read from backend.sentOtps, not guessed, and users are seeded straight into backend.users as
 * name, email and password. confirmNumber is shared by sign-up and reset: it checks the
 * confirmation dialog, accepts it, and waits for the OTP layout.
 */
package vv.sci2home.user.sci2homedelivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    static RegisterActivity registerScreen() {
        AccountActivity account = fromHome(R.id.imageButtonAccount, AccountActivity.class);
        return next(account, RegisterActivity.class);
    }

    /**
     * Toasts that follow a server reply appear later, so this polls until the latest toast has the
     * expected text.
     */
    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Confirms the number in the dialog and waits for the OTP screen. */
    static void confirmNumber(RegisterActivity register, String phone) {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The number is typed with "+91" in front, but the dialog shows it without the prefix, as
        // the bare phone.
        assertEquals("OTP will be send to " + phone, shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> register.otpLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void signUpWithOtp() {
        RegisterActivity register = registerScreen();
        // Switches the screen from login to the registration fields.
        register.showRegister.performClick();
        // All fields are empty here, so the screen only toasts.
        register.registerButton.performClick();
        assertEquals("Required Fields Missing", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        register.name.setText("Ravi Sen");
        register.email.setText("ravi@mail.example");
        register.phone.setText("+91" + phone);
        register.password.setText("pass123");
        register.confirmPassword.setText("pass123");
        register.registerButton.performClick();
        confirmNumber(register, phone);

        // A code other than the one sent is rejected with an "Invalid OTP" dialog.
        register.otpCode.setText("000000");
        register.buttonConfirmRegister.performClick();
        assertEquals("Invalid OTP", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The backend keys sent OTPs by the number without its "+91" prefix.
        register.otpCode.setText(backend.sentOtps.get(phone));
        register.buttonConfirmRegister.performClick();
        AccountActivity account = next(register, AccountActivity.class);
        // "VVLInP" holds the phone of the signed-in user after sign-up.
        assertEquals(phone, prefs().getString("VVLInP", null));
        // The device's push registration id is linked to the new phone.
        assertEquals(phone, backend.devices.get(ApplicationVariable.gcmRegId));
        // The account details load in the background, so the test waits for the name.
        waitUntil(() -> text(account, R.id.name).equals("Name : Ravi Sen"));
        assertEquals("Phone : " + phone, text(account, R.id.phone));
    }

    @Test
    public void logInChecksTheFieldsAndTheCredentials() {
        String phone = newPhone();
        // The array holds name, email and password, and index 2 is the password.
        backend.users.put(phone, new String[]{"Mina Roy", "mina@mail.example", "right1"});
        RegisterActivity register = registerScreen();
        // A phone without a password counts as missing fields.
        register.phone.setText(phone);
        register.loginButton.performClick();
        assertEquals("Required Fields Missing", ShadowToast.getTextOfLatestToast());

        // Five digits are rejected on the device, so the toast is there at once and needs no wait.
        register.phone.setText("12345");
        register.password.setText("wrong1");
        register.loginButton.performClick();
        assertEquals("Invalid Phone Number Entered", ShadowToast.getTextOfLatestToast());

        register.phone.setText(phone);
        register.loginButton.performClick();
        // This check needs the server's reply, so the test waits for the toast.
        waitForToast("Incorrect Email or Password");

        register.password.setText("right1");
        register.loginButton.performClick();
        next(register, AccountActivity.class);
        assertEquals(phone, prefs().getString("VVLInP", null));
    }

    @Test
    public void forgotPasswordSetsANewOneAfterTheOtp() {
        String phone = newPhone();
        backend.users.put(phone, new String[]{"Mina Roy", "mina@mail.example", "old1"});
        RegisterActivity register = registerScreen();
        register.textViewForgotPassword.performClick();
        register.editTextFpPhone.setText("+91" + phone);
        register.buttonFpConfirmNumber.performClick();
        confirmNumber(register, phone);

        register.otpCode.setText(backend.sentOtps.get(phone));
        register.buttonConfirmRegister.performClick();
        // The reset button appears only after the OTP is accepted.
        assertEquals(View.VISIBLE, register.buttonResetPassword.getVisibility());
        register.editTextResetPassword.setText("new1");
        register.editTextResetPassword1.setText("new2");
        register.buttonResetPassword.performClick();
        // Mismatched passwords are caught on the device without a request.
        assertEquals("Passwords Doesnt match", ShadowToast.getTextOfLatestToast());

        register.editTextResetPassword1.setText("new1");
        register.buttonResetPassword.performClick();
        waitForToast("Password Changed. Please Login");
        // The backend now holds the new password.
        assertEquals("new1", backend.users.get(phone)[2]);
        // After the reset, the screen returns to the login form.
        assertEquals(View.VISIBLE, register.loginLayout.getVisibility());
    }
}
