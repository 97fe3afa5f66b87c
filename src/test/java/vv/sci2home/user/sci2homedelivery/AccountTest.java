package vv.sci2home.user.sci2homedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @Test
    public void showsTheSignedInUser() {
        String phone = signedInUser();
        AccountActivity account = fromHome(R.id.imageButtonAccount, AccountActivity.class);
        assertEquals("Name : Asha Das", text(account, R.id.name));
        assertEquals("Email : asha@mail.example", text(account, R.id.email));
        assertEquals("Phone : " + phone, text(account, R.id.phone));
        assertEquals("City : Silchar", text(account, R.id.textViewCity));
    }

    @Test
    public void changesTheCity() {
        signedInUser();
        AccountActivity account = fromHome(R.id.imageButtonAccount, AccountActivity.class);
        account.buttonEditCity.performClick();
        assertEquals(View.VISIBLE, account.spinnerCityOptions.getVisibility());
        account.spinnerCityOptions.setSelection(2);
        account.buttonUpdateCity.performClick();
        assertEquals("Guwahati", CommonMethods.getCity(account));
        assertEquals("City : Guwahati", text(account, R.id.textViewCity));
    }

    @Test
    public void changesThePasswordAfterItsChecks() {
        String phone = signedInUser();
        AccountActivity account = fromHome(R.id.imageButtonAccount, AccountActivity.class);
        account.buttonChangePassword.performClick();
        account.buttonChangePassword1.performClick();
        assertEquals("Required Fields Missing", ShadowToast.getTextOfLatestToast());

        account.oldPassword.setText("wrong");
        account.newPassword.setText("fresh1");
        account.newPassword1.setText("fresh2");
        account.buttonChangePassword1.performClick();
        assertEquals("Passwords Do Not Match", ShadowToast.getTextOfLatestToast());

        account.newPassword1.setText("fresh1");
        account.buttonChangePassword1.performClick();
        RegisterTest.waitForToast("Incorrect Password Entered");

        account.oldPassword.setText("secret1");
        account.buttonChangePassword1.performClick();
        RegisterTest.waitForToast("Password Successfully Changed");
        assertEquals("fresh1", backend.users.get(phone)[2]);
        assertEquals(View.GONE, account.textInputOldPassword.getVisibility());
    }

    @Test
    public void logsOut() {
        String phone = signedInUser();
        AccountActivity account = fromHome(R.id.imageButtonAccount, AccountActivity.class);
        account.logoutButton.performClick();
        waitUntil(() -> prefs().getString("VVLInP", null) == null);
        assertEquals("notLoggedIn", ApplicationVariable.userPhone);
        assertNull(backend.devices.get("device-" + phone));
        next(account, RegisterActivity.class);
    }
}
