/*
 * Robolectric tests of the mobile verification screen, reached either from a refused login or
 * built straight from an intent. The first test checks that a resent code replaces the old one,
 * and that only the current code verifies the driver and logs them in. The second checks that a
 * new profile number is stored only once its code is typed.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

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
public class VerifyMobileTest {
    @Test
    public void onlyTheLatestCodeVerifiesTheNumberAndLogsTheDriverIn() throws Exception {
        // The returned id is later compared with the driver_id preference; this driver's login
        // must be answered with "Not verified".
        String id = AppHost.addDriver("490000001", "secret", false);
        Activity login = AppHost.startToLogin();
        AppHost.type(login, R.id.et_phone_no, "490000001");
        AppHost.type(login, R.id.et_password, "secret");
        AppHost.tap(login, R.id.btn_login);
        AppHost.assertDialog("Not verified", 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity verify = AppHost.waitForNext(1000);
        assertTrue(verify instanceof VerifyMobileScreen);
        // Kept so it can be replayed after a new code is sent.
        String first_code = AppHost.server().code("+32", "490000001");

        AppHost.type(verify, R.id.et_verification_code, "0000");
        AppHost.tap(verify, R.id.btn_verify);
        AppHost.assertDialog(verify.getString(R.string.message_wrong_code), 1000);

        // Resending must show the code-sent toast and change the server's code for this number.
        AppHost.tap(verify, R.id.tv_btn_send_again);
        AppHost.waitFor(() -> verify.getString(R.string.message_code_sent).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(first_code.equals(AppHost.server().code("+32", "490000001")));
        // The earlier code must now be refused and must leave the driver unverified.
        AppHost.type(verify, R.id.et_verification_code, first_code);
        AppHost.tap(verify, R.id.btn_verify);
        AppHost.assertDialog(verify.getString(R.string.message_wrong_code), 1000);
        assertFalse(AppHost.server().driver("+32", "490000001").getBoolean("verified"));

        AppHost.type(verify, R.id.et_verification_code, AppHost.server().code("+32", "490000001"));
        AppHost.tap(verify, R.id.btn_verify);
        assertTrue(AppHost.waitForNext(5000) instanceof WelcomeScreen);
        assertTrue(AppHost.server().driver("+32", "490000001").getBoolean("verified"));
        // A match must store the same id that addDriver returned, along with the logged-in flag.
        assertEquals(id, AppHost.preferences().getString("driver_id", ""));
        assertTrue(AppHost.preferences().getBoolean("is_logged_in", false));
    }

    @Test
    public void aNewProfileNumberIsStoredOnceItsCodeMatches() {
        // Set first so the wrong code below can be shown to leave it unchanged.
        AppHost.preferences().edit().putString("mobile_number", "490000002").commit();
        // Built straight from the intent: otp_code is the expected code, and countrycode and
        // new_number are what a match must store.
        Activity verify = org.robolectric.Robolectric.buildActivity(VerifyMobileScreen.class,
                new android.content.Intent().putExtra("otp_code", "4321").putExtra("countrycode", "+31")
                        .putExtra("new_number", "612345678")).setup().get();
        AppHost.type(verify, R.id.et_verification_code, "1234");
        AppHost.tap(verify, R.id.btn_verify);
        assertEquals("490000002", AppHost.preferences().getString("mobile_number", ""));
        AppHost.type(verify, R.id.et_verification_code, "4321");
        AppHost.tap(verify, R.id.btn_verify);
        assertEquals("612345678", AppHost.preferences().getString("mobile_number", ""));
        assertEquals("+31", AppHost.preferences().getString("mobile_country_code", ""));
        // A match also finishes the screen.
        assertTrue(verify.isFinishing());
    }
}
