/*
 * Tests the login screen against driver accounts set up on the test server: a correct login, a
 * wrong password, an empty field, an unverified driver, and a non-default country code. logIn
 * starts at the login screen, fills both fields and taps login without waiting. Each test then
 * waits for the next screen or a dialog itself. The stored preferences and the server's call count
 * are read back to show what the login did.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;

import com.tech.linez.brixlanedriver.activities.LoginScreen;
import com.tech.linez.brixlanedriver.activities.VerifyMobileScreen;
import com.tech.linez.brixlanedriver.activities.WelcomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Returns the login screen itself, so that callers can check dialogs shown on it.
     */
    private static Activity logIn(String mobile, String password) {
        Activity login = AppHost.startToLogin();
        AppHost.type(login, R.id.et_phone_no, mobile);
        AppHost.type(login, R.id.et_password, password);
        AppHost.tap(login, R.id.btn_login);
        return login;
    }

    @Test
    public void theRightMobileAndPasswordStoreTheProfileAndOpenTheWelcomeScreen() {
        // addDriver returns the new driver's id, and the login must store that same id under
        // driver_id.
        String id = AppHost.addDriver("470000001", "secret1", true);
        logIn("470000001", "secret1");
        assertTrue(AppHost.waitForNext(5000) instanceof WelcomeScreen);
        assertEquals(id, AppHost.preferences().getString("driver_id", ""));
        assertEquals("Ann", AppHost.preferences().getString("first_name", ""));
        assertEquals("Toyota Prius", AppHost.preferences().getString("vehicle_maker_model", ""));
        assertEquals("+32", AppHost.preferences().getString("mobile_country_code", ""));
        assertTrue(AppHost.preferences().getBoolean("is_logged_in", false));
        // The profile in the answer is not written to the system log.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            // The log message is used as the assertion message, so a failure shows the line that
            // leaked the profile.
            assertFalse(item.msg, item.msg.contains("470000001@example.org"));
        }
    }

    @Test
    public void aWrongPasswordAsksToCheckTheMobileNumber() {
        AppHost.addDriver("470000002", "secret2", true);
        Activity login = logIn("470000002", "wrong");
        AppHost.assertDialog(login.getString(R.string.message_check_mobile_no), 5000);
    }

    @Test
    public void anEmptyFieldAsksForAllFieldsAndSendsNoRequest() {
        // The count is read before the attempt, so an equal count afterwards proves that no login
        // request went out.
        int calls = AppHost.server().calls("login.php");
        Activity login = logIn("470000003", "");
        AppHost.assertDialog(login.getString(R.string.message_enter_all_fields), 1000);
        assertEquals(calls, AppHost.server().calls("login.php"));
    }

    @Test
    public void anUnverifiedDriverIsOfferedTheVerificationWithTheCode() {
        AppHost.addDriver("470000004", "secret4", false);
        logIn("470000004", "secret4");
        AppHost.assertDialog("Not verified", 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity verify = AppHost.waitForNext(1000);
        assertTrue(verify instanceof VerifyMobileScreen);
        // The PIN is passed as an intent extra and must be 4 characters long. The number is shown
        // as the country code, a space, then the mobile number.
        String code = verify.getIntent().getStringExtra("intent_pin_code");
        assertEquals(4, code.length());
        assertEquals("+32 470000004", ((TextView) verify.findViewById(R.id.tv_mobile_number)).getText().toString());
    }

    @Test
    public void theCountryCodePopupListsTheServersCodesAndTheChosenOneIsUsedToLogIn() throws Exception {
        // This account exists only under +31, so a successful login proves that the code chosen
        // from the popup was the one sent.
        String id = AppHost.server().addDriver(new org.json.JSONObject().put("country_code", "+31").put("mobile", "610000005")
                .put("password", "secret5").put("verified", true));
        Activity login = AppHost.startToLogin();
        AppHost.tap(login, R.id.tv_mob_code_selection);
        // The popup is read through reflection on the private field listPopupWindow, so renaming
        // that field breaks this test.
        java.lang.reflect.Field popup_field = LoginScreen.class.getDeclaredField("listPopupWindow");
        popup_field.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) popup_field.get(login);
        // The popup lists four codes from the server, with +31 at index 1.
        assertEquals(4, popup.getListView().getAdapter().getCount());
        assertEquals("+31", popup.getListView().getAdapter().getItem(1));
        popup.performItemClick(1);
        AppHost.type(login, R.id.et_phone_no, "610000005");
        AppHost.type(login, R.id.et_password, "secret5");
        AppHost.tap(login, R.id.btn_login);
        assertTrue(AppHost.waitForNext(5000) instanceof WelcomeScreen);
        assertEquals(id, AppHost.preferences().getString("driver_id", ""));
    }
}
