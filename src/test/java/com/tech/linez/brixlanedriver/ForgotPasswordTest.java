/*
 * Covers the whole password reset for a driver set up with a known old password: request a code,
 * fail with a wrong one, pass with the server's issued code, and set a new password. It then
 * returns to login and shows that the old password is refused and the new one opens the welcome
 * screen. The real code is read straight from the server by country code and number, so the test
 * needs no other channel to learn it.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;

import com.tech.linez.brixlanedriver.activities.ForgotPasswordScreen;
import com.tech.linez.brixlanedriver.activities.LoginScreen;
import com.tech.linez.brixlanedriver.activities.WelcomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @Test
    public void aCheckedCodeSetsTheNewPasswordInPlaceOfTheOld() {
        AppHost.addDriver("491000001", "old-password", true);
        Activity login = AppHost.startToLogin();
        AppHost.tap(login, R.id.tv_btn_forgot_password);
        Activity forgot = AppHost.next();
        assertTrue(forgot instanceof ForgotPasswordScreen);
        AppHost.type(forgot, R.id.et_country_code, "+32");
        AppHost.type(forgot, R.id.et_phone_no, "491000001");
        AppHost.tap(forgot, R.id.btn_send_code);
        // The code-check section is shown only after the answer to the send-code request comes
        // back.
        AppHost.waitFor(() -> forgot.findViewById(R.id.ll_check_code).isShown(), 5000);

        AppHost.type(forgot, R.id.et_reset_code, "wrong");
        AppHost.tap(forgot, R.id.btn_check_code);
        AppHost.assertDialog("Wrong code.", 5000);
        // A wrong code must leave the new-password section hidden, so no reset can follow a failed
        // check.
        assertTrue(!forgot.findViewById(R.id.ll_new_password).isShown());

        // code("+32", "491000001") returns the code the server issued for that pair. The country
        // code typed above must match it.
        AppHost.type(forgot, R.id.et_reset_code, AppHost.server().code("+32", "491000001"));
        AppHost.tap(forgot, R.id.btn_check_code);
        AppHost.waitFor(() -> forgot.findViewById(R.id.ll_new_password).isShown(), 5000);
        AppHost.type(forgot, R.id.et_new_password, "new-password");
        AppHost.tap(forgot, R.id.btn_reset_password);
        Activity back = AppHost.waitForNext(5000);
        assertTrue(back instanceof LoginScreen);

        // The login screen fills its country code from the server. Without this wait, the login
        // could go out without it.
        AppHost.waitFor(() -> ((android.widget.TextView) back.findViewById(R.id.tv_mob_code_selection)).length() > 0, 5000);
        AppHost.type(back, R.id.et_phone_no, "491000001");
        AppHost.type(back, R.id.et_password, "old-password");
        AppHost.tap(back, R.id.btn_login);
        // After the reset, the old password gets the same dialog as any wrong password.
        AppHost.assertDialog(back.getString(R.string.message_check_mobile_no), 5000);
        AppHost.type(back, R.id.et_password, "new-password");
        AppHost.tap(back, R.id.btn_login);
        assertTrue(AppHost.waitForNext(5000) instanceof WelcomeScreen);
        // The mobile number is stored only after a successful login, so this confirms that the new
        // password really logged in.
        assertEquals("491000001", AppHost.preferences().getString("mobile_number", ""));
    }
}
