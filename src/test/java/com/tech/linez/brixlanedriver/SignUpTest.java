/*
 * Robolectric tests that walk a driver through the three sign-up steps on one RegistrationScreens
 * activity. They then check the record that AppHost.server() holds and the extras handed to the
 * next screen. openSignUp, step1, step2 and step3 must run in that order: step1 starts typing at
 * once and relies on openSignUp's wait, while step2 and step3 first wait for a field of their own
 * step. After AppHost.recreate, the returned activity is used in place of the old one.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.tech.linez.brixlanedriver.activities.LoginScreen;
import com.tech.linez.brixlanedriver.activities.RegistrationScreens;
import com.tech.linez.brixlanedriver.activities.VerifyMobileScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /** From the login screen to step 1 of sign-up, its country codes loaded. */
    private static Activity openSignUp() {
        Activity login = AppHost.startToLogin();
        AppHost.tap(login, R.id.rl_btn_sign_up);
        Activity sign_up = AppHost.next();
        assertTrue(sign_up instanceof RegistrationScreens);
        // Waits until the country-code label has text, with a limit of 5000; the tests later look
        // drivers up under +32, so the form is filled only once that label is set.
        AppHost.waitFor(() -> ((android.widget.TextView) sign_up.findViewById(R.id.tv_mob_code_selection)).length() > 0, 5000);
        return sign_up;
    }

    /** Fills step 1 with a camera picture and taps Next. */
    private static void step1(Activity sign_up, String mobile, String email, String confirm_password) {
        AppHost.type(sign_up, R.id.et_first_name, "Bram");
        AppHost.type(sign_up, R.id.et_last_name, "Jacobs");
        AppHost.type(sign_up, R.id.et_email_id, email);
        AppHost.type(sign_up, R.id.et_phone_no, mobile);
        AppHost.type(sign_up, R.id.et_password, "pass1234");
        AppHost.type(sign_up, R.id.et_confirm_password, confirm_password);
        AppHost.tap(sign_up, R.id.rl_btn_upload_profile_pic);
        // The picture dialog's camera option must start an activity for result. The test takes
        // that request and answers it with RESULT_OK and an 8x8 bitmap in the "data" extra, which
        // the first test later expects to reach the server as a non-empty picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_select_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(sign_up).getNextStartedActivityForResult();
        shadowOf(sign_up).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Next is tapped without waiting; callers then wait for step 2's licence field or for a
        // refusal dialog.
        AppHost.tap(sign_up, R.id.btn_next);
    }

    private static void step2(Activity sign_up, String licence) {
        AppHost.waitFor(() -> sign_up.findViewById(R.id.et_licence_no) != null, 5000);
        AppHost.type(sign_up, R.id.et_licence_no, licence);
        // The registration number is built from the licence, so "LIC-1" gives "REG-LIC-1" and each
        // test's vehicle differs.
        AppHost.type(sign_up, R.id.et_vehicle_reg_no, "REG-" + licence);
        AppHost.type(sign_up, R.id.et_maker_model, "Skoda Octavia");
        AppHost.type(sign_up, R.id.et_vehicle_year, "2021");
        AppHost.tap(sign_up, R.id.btn_next);
    }

    private static void step3(Activity sign_up, boolean accept_terms) {
        AppHost.waitFor(() -> sign_up.findViewById(R.id.et_bank_name) != null, 5000);
        AppHost.type(sign_up, R.id.et_bank_name, "KBC");
        AppHost.type(sign_up, R.id.et_branch_name, "Gent");
        AppHost.type(sign_up, R.id.et_account_name, "B. Jacobs");
        AppHost.type(sign_up, R.id.et_account_no, "BE68539007547034");
        ((CheckBox) sign_up.findViewById(R.id.checkbox_terms_conditions)).setChecked(accept_terms);
        AppHost.tap(sign_up, R.id.btn_sign_up);
    }

    @Test
    public void signingUpStoresTheDriverAndAsksForTheMobileCode() throws Exception {
        Activity sign_up = openSignUp();
        step1(sign_up, "480000001", "bram1@example.org", "pass1234");
        step2(sign_up, "LIC-1");
        step3(sign_up, true);
        Activity verify = AppHost.waitForNext(5000);
        assertTrue(verify instanceof VerifyMobileScreen);
        // The record is looked up by country code and number. The vehicle class and payment
        // frequency are never typed, so 1 and Weekly are what the form sends by itself.
        JSONObject driver = AppHost.server().driver("+32", "480000001");
        assertEquals("Skoda Octavia", driver.getString("vehicle_maker_model"));
        assertEquals("1", driver.getString("vehicle_class_id"));
        assertEquals("Weekly", driver.getString("payment_frequency"));
        assertFalse(driver.getBoolean("verified"));
        assertTrue(driver.getString("picture").length() > 0);
        // The verify screen must receive, as intent_pin_code, the same code the server holds for
        // this number, and the driver id as intent_driver_id.
        assertEquals(verify.getIntent().getStringExtra("intent_pin_code"), AppHost.server().code("+32", "480000001"));
        assertEquals(driver.getString("id"), verify.getIntent().getStringExtra("intent_driver_id"));
        assertEquals("pass1234", driver.getString("password"));
        // The password reaches the server as typed, but no stored preference value may equal it.
        assertFalse(AppHost.preferences().getAll().containsValue("pass1234"));
    }

    @Test
    public void aTurnOfThePhoneKeepsTheStepAndTheAnswersThatComeAfterIt() throws Exception {
        Activity sign_up = openSignUp();
        step1(sign_up, "480000007", "bram7@example.org", "pass1234");
        AppHost.waitFor(() -> sign_up.findViewById(R.id.et_licence_no) != null, 5000);
        AppHost.tap(sign_up, R.id.btn_back);
        // Next is clicked directly and the activity is recreated at once, so the turn comes before
        // the test waits for the result of this second sending of step 1.
        sign_up.findViewById(R.id.btn_next).performClick();
        Activity turned = AppHost.recreate(sign_up);
        AppHost.answered();
        AppHost.tap(turned, R.id.btn_next);
        AppHost.waitFor(() -> turned.findViewById(R.id.et_licence_no) != null, 5000);
        AppHost.type(turned, R.id.et_licence_no, "LIC-7");
        AppHost.type(turned, R.id.et_vehicle_reg_no, "REG-7");
        AppHost.type(turned, R.id.et_maker_model, "Skoda Octavia");
        AppHost.type(turned, R.id.et_vehicle_year, "2021");
        turned.findViewById(R.id.btn_next).performClick();
        Activity turned_again = AppHost.recreate(turned);
        AppHost.answered();
        // Checked before step2 retypes the licence, so it proves that the value survived the turn
        // rather than being typed again.
        assertEquals("LIC-7", ((EditText) turned_again.findViewById(R.id.et_licence_no)).getText().toString());
        step2(turned_again, "LIC-7");
        step3(turned_again, true);
        assertTrue(AppHost.waitForNext(5000) instanceof VerifyMobileScreen);
        assertEquals("pass1234", AppHost.server().driver("+32", "480000007").getString("password"));
    }

    @Test
    public void eachStepRefusesWhatTheServerOrTheFormRejects() {
        // This number is taken for the step-1 refusal below; the third argument is true here and
        // false in VerifyMobileTest.
        AppHost.addDriver("480000002", "secret", true);
        Activity sign_up = openSignUp();
        // A confirmation that differs must be refused within 1000, before the number taken above
        // is ever tried.
        step1(sign_up, "480000003", "bram3@example.org", "other");
        AppHost.assertDialog(sign_up.getString(R.string.message_Password_does_not_match), 1000);
        step1(sign_up, "480000002", "bram3@example.org", "pass1234");
        AppHost.assertDialog("already registered", 5000);
        assertNotNull(sign_up.findViewById(R.id.et_first_name));

        // The malformed number "48-3" is let through steps 1 and 2 and only reported after step 3
        // is sent with the terms accepted, so the terms check comes before the number check.
        step1(sign_up, "48-3", "bram3@example.org", "pass1234");
        step2(sign_up, "LIC-3");
        step3(sign_up, false);
        AppHost.assertDialog(sign_up.getString(R.string.message_please_accept_our_terms), 1000);
        step3(sign_up, true);
        AppHost.assertDialog(sign_up.getString(R.string.message_enter_valid_mobile_no), 5000);
    }

    @Test
    public void aTakenLicenceIsRefusedAtStepTwo() throws Exception {
        // The licence is taken through a record added straight to the server under a different
        // number, so step 1 passes and only step 2 can refuse it.
        AppHost.server().addDriver(new JSONObject().put("country_code", "+32").put("mobile", "480000004")
                .put("password", "x").put("vehicle_license_number", "LIC-4"));
        Activity sign_up = openSignUp();
        step1(sign_up, "480000005", "bram5@example.org", "pass1234");
        step2(sign_up, "LIC-4");
        AppHost.assertDialog("already registered", 5000);
        assertNotNull(sign_up.findViewById(R.id.et_licence_no));
    }

    @Test
    public void backKeepsTheStepsFieldsAndLeavingAsksFirst() {
        Activity sign_up = openSignUp();
        step1(sign_up, "480000006", "bram6@example.org", "pass1234");
        AppHost.waitFor(() -> sign_up.findViewById(R.id.et_licence_no) != null, 5000);
        AppHost.type(sign_up, R.id.et_licence_no, "LIC-6");
        AppHost.tap(sign_up, R.id.btn_back);
        assertEquals("480000006", ((EditText) sign_up.findViewById(R.id.et_phone_no)).getText().toString());
        AppHost.tap(sign_up, R.id.btn_next);
        AppHost.waitFor(() -> sign_up.findViewById(R.id.et_licence_no) != null, 5000);
        assertEquals("LIC-6", ((EditText) sign_up.findViewById(R.id.et_licence_no)).getText().toString());

        // The hardware back key on step 2 must ask for confirmation instead of leaving; only the
        // dialog's positive button opens the login screen and finishes sign-up.
        sign_up.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.assertDialog(sign_up.getString(R.string.message_go_back_data), 1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitForNext(1000) instanceof LoginScreen);
        assertTrue(sign_up.isFinishing());
    }
}
