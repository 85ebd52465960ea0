/*
 * Robolectric tests of the account screens that an online driver opens from the drawer: the
 * profile and its editor, documents, services, earnings, help and the web page. Each test first
 * goes online with a mobile number that no other test here uses. It then drives the screens
 * through the AppHost, DrawerTest, OnlineTest and RideTest helpers, and checks the dialogs, the
 * app's preferences and the driver record that AppHost.server() holds for that number. The drawer
 * rows used are 3 for the profile, 4 for documents, 5 for services, 2 for earnings, 6 for help and
 * 7 for the web page. Two tests change the default Locale and put it back in a finally block, so
 * later tests see the device's own.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tech.linez.brixlanedriver.activities.DrawerDetailScreen;
import com.tech.linez.brixlanedriver.activities.MainScreen;
import com.tech.linez.brixlanedriver.activities.VerifyMobileScreen;
import com.tech.linez.brixlanedriver.activities.ZoomImage;
import com.tech.linez.brixlanedriver.custom_views.AppDatePicker;
import com.tech.linez.brixlanedriver.fragments.BrixlaneServicesScreen;
import com.tech.linez.brixlanedriver.fragments.ProfileScreen;
import com.tech.linez.brixlanedriver.fragments.ProfileUpdateScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Opens the profile editor from the drawer's profile row and waits, with a limit of 2000,
     * until the first name field exists, so callers can type into it at once.
     */
    static Activity updateScreen(Activity main) {
        DrawerTest.tapDrawerRow(main, 3);
        AppHost.tap(main, R.id.btn_update_profile);
        Activity update = AppHost.next();
        assertTrue(update instanceof DrawerDetailScreen);
        AppHost.waitFor(() -> update.findViewById(R.id.et_first_name) != null, 2000);
        return update;
    }

    /** Types the editor's bank and vehicle fields, which a driver put in by addDriver lacks. */
    static void typeProfile(Activity update, String bank_name, String licence, String plate) {
        // Only the bank name, licence and plate vary; the branch, account name and account number
        // are the same for every caller, and an empty bank name leaves a required field blank.
        AppHost.type(update, R.id.et_bank_name, bank_name);
        AppHost.type(update, R.id.et_branch_name, "Gent");
        AppHost.type(update, R.id.et_account_name, "A. Peeters");
        AppHost.type(update, R.id.et_account_no, "BE71096123456769");
        AppHost.type(update, R.id.et_licence_no, licence);
        AppHost.type(update, R.id.et_plate_no, plate);
    }

    /**
     * Checks the profile against the driver that goOnline set up, then checks that the picture
     * opens ZoomImage and that the editor opens before the country codes have been answered.
     */
    @Test
    public void theProfileShowsTheDriverAndOpensItsPictureAndItsEditor() {
        Activity main = OnlineTest.goOnline("499000001");
        DrawerTest.tapDrawerRow(main, 3);
        assertTrue(DrawerTest.shown(main) instanceof ProfileScreen);
        assertEquals("Ann", ((TextView) main.findViewById(R.id.tv_first_name)).getText().toString());
        assertEquals("+32 499000001", ((TextView) main.findViewById(R.id.tv_mobile_no)).getText().toString());
        assertEquals("Toyota Prius", ((TextView) main.findViewById(R.id.tv_vehicle_maker)).getText().toString());
        AppHost.tap(main, R.id.iv_driver_pic);
        Activity zoom = AppHost.next();
        assertTrue(zoom instanceof ZoomImage);
        // The link ends right after the uploads folder, with no file name after it.
        assertTrue(zoom.getIntent().getStringExtra("image_link").endsWith("/api/uploads/"));
        zoom.finish();
        Activity update;
        // The editor is opened and its country code field clicked while this thread holds the
        // server object's monitor; answered() is called only after the block, once the lock is
        // released.
        synchronized (AppHost.server()) {
            AppHost.tap(main, R.id.btn_update_profile);
            update = AppHost.next();
            // The country codes have not come yet: their list does not open.
            update.findViewById(R.id.country_code_profile).performClick();
        }
        AppHost.answered();
        assertEquals("update_profile_screen", update.getIntent().getStringExtra("screen_name"));
    }

    /**
     * Taps save with performClick and leaves the editor at once; once the replies are answered,
     * both the server record and the preferences must hold the new bank and plate.
     */
    @Test
    public void aProfileSavedWhileTheDriverLeavesIsStoredWhole() throws Exception {
        Activity main = OnlineTest.goOnline("499000010");
        Activity update = updateScreen(main);
        typeProfile(update, "Belfius", "LIC-10", "1-ABC-110");
        update.findViewById(R.id.btn_update_profile).performClick();
        AppHost.back(update);
        AppHost.answered();
        JSONObject driver = AppHost.server().driver("+32", "499000010");
        assertEquals("Belfius", driver.getString("payment_bank"));
        assertEquals("1-ABC-110", driver.getString("vehicle_registration_number"));
        assertEquals("Belfius", AppHost.preferences().getString("bank_name", ""));
        assertEquals("1-ABC-110", AppHost.preferences().getString("vehicle_reg_number", ""));
    }

    /**
     * Walks through the editor's rules in order: an empty bank name, a wrong old password, a
     * changed mobile number that is not yet verified, and finally a save that passes once the
     * number is verified.
     */
    @Test
    public void anUpdatedProfileIsStoredAndItsRulesAreKept() throws Exception {
        Activity main = OnlineTest.goOnline("499000002");
        Activity update = updateScreen(main);
        typeProfile(update, "", "LIC-9", "1-ABC-123");
        AppHost.tap(update, R.id.btn_update_profile);
        // The empty bank name that typeProfile typed is refused with the all-fields dialog.
        AppHost.assertDialog(update.getString(R.string.message_enter_all_fieds), 1000);

        AppHost.type(update, R.id.et_bank_name, "Belfius");
        AppHost.tap(update, R.id.rl_change_password);
        // The old password "wrong" is refused; the later save types "password", which is the one
        // that passes.
        AppHost.type(update, R.id.et_old_password, "wrong");
        AppHost.type(update, R.id.et_new_password, "better");
        AppHost.tap(update, R.id.btn_update_profile);
        AppHost.assertDialog("The old password is wrong.", 5000);

        // A new mobile number stops the save until the number is verified.
        AppHost.type(update, R.id.et_phonr_upfdate_profile, "499000099");
        AppHost.type(update, R.id.et_old_password, "password");
        AppHost.tap(update, R.id.btn_update_profile);
        AppHost.assertDialog("First Verifiy Your Number", 1000);
        AppHost.tap(update, R.id.verfication_number_again);
        Activity verify = AppHost.waitForNext(5000);
        assertTrue(String.valueOf(verify), verify instanceof VerifyMobileScreen);
        // The verification screen gets the same code that the server holds for the new number, and
        // that code is typed back in.
        assertEquals(verify.getIntent().getStringExtra("otp_code"), AppHost.server().code("+32", "499000099"));
        AppHost.type(verify, R.id.et_verification_code, verify.getIntent().getStringExtra("otp_code"));
        AppHost.tap(verify, R.id.btn_verify);

        // After verification the same form saves, and after OnlineTest.answerYes a new MainScreen
        // comes up showing the profile.
        AppHost.tap(update, R.id.btn_update_profile);
        AppHost.assertDialog(update.getString(R.string.message_profile_updated), 5000);
        OnlineTest.answerYes();
        Activity restarted = AppHost.waitForNext(1000);
        assertTrue(restarted instanceof MainScreen);
        assertTrue(DrawerTest.shown(restarted) instanceof ProfileScreen);
        // The driver is now found under the new number, with the new bank and the new password
        // stored.
        JSONObject driver = AppHost.server().driver("+32", "499000099");
        assertEquals("Belfius", driver.getString("payment_bank"));
        assertEquals("better", driver.getString("password"));
        assertEquals("Belfius", AppHost.preferences().getString("bank_name", ""));
    }

    /**
     * Uploads the first driver document with a camera picture and an expiry date. Then checks that
     * documents without a picture are refused on both tabs, and that a second visit lists the
     * first document as uploaded.
     */
    @Test
    public void aDocumentIsUploadedWithItsPictureAndExpiryDate() throws Exception {
        Activity main = OnlineTest.goOnline("499000003");
        DrawerTest.tapDrawerRow(main, 4);
        ListView documents = main.findViewById(R.id.lv_documents_list);
        // The list fills only after the server answers, so the test waits for both of its rows.
        AppHost.waitFor(() -> documents.getAdapter() != null && documents.getChildCount() == 2, 5000);
        assertEquals(main.getString(R.string.text_not_uploaded),
                ((TextView) documents.getChildAt(0).findViewById(R.id.tv_document_status)).getText().toString());
        documents.getChildAt(0).findViewById(R.id.item_view).performClick();
        android.app.Dialog upload = ShadowDialog.getLatestDialog();
        upload.findViewById(R.id.btn_dialog_upload).performClick();
        attachPicture(main, upload);
        pickExpiry(main, upload);
        upload.findViewById(R.id.btn_dialog_upload).performClick();
        AppHost.assertDialog(main.getString(R.string.message_success_document), 5000);
        // The server keeps the date chosen by pickExpiry, in year-month-day form, under document
        // key "1".
        assertEquals("2031-05-09", AppHost.server().driver("+32", "499000003").getJSONObject("documents").getJSONObject("1").getString("expiry_date"));
        assertEquals(main.getString(R.string.text_uploaded),
                ((TextView) documents.getChildAt(0).findViewById(R.id.tv_document_status)).getText().toString());
        // The next document's dialog has no picture yet: its date alone is not uploaded.
        ShadowDialog.getLatestDialog().dismiss();
        documents.getChildAt(1).findViewById(R.id.item_view).performClick();
        refusedWithoutPicture(main);
        // The refused upload leaves no entry on the server for the second document.
        assertFalse(AppHost.server().driver("+32", "499000003").getJSONObject("documents").has("2"));
        // The same on the car's tab, after a picture attached to a cancelled dialog.
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppHost.idle(100);
        // The car tab is the second child fragment of the documents screen being shown; its list
        // is read from that fragment's view, not from main.
        androidx.fragment.app.Fragment car = DrawerTest.shown(main).getChildFragmentManager().getFragments().get(1);
        ListView car_documents = car.getView().findViewById(R.id.lv_documents_list);
        car_documents.getChildAt(0).findViewById(R.id.item_view).performClick();
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        attachPicture(main, first);
        // The picture attached to the cancelled dialog must not carry over to the next document's
        // dialog.
        first.findViewById(R.id.btn_dialog_cancel).performClick();
        car_documents.getChildAt(1).findViewById(R.id.item_view).performClick();
        refusedWithoutPicture(main);
        assertFalse(AppHost.server().driver("+32", "499000003").getJSONObject("documents").has("4"));

        // A second visit, after another screen, lists them again; the first visit's tabs went with it.
        DrawerTest.tapDrawerRow(main, 1);
        // After another drawer row, no DocumentsDriver fragment is left in the activity, so the
        // second visit builds its tabs anew.
        for (androidx.fragment.app.Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof com.tech.linez.brixlanedriver.fragments.DocumentsDriver);
        }
        DrawerTest.tapDrawerRow(main, 4);
        ListView again = main.findViewById(R.id.lv_documents_list);
        AppHost.waitFor(() -> again.getAdapter() != null && again.getChildCount() == 2, 5000);
        assertEquals(main.getString(R.string.text_uploaded),
                ((TextView) again.getChildAt(0).findViewById(R.id.tv_document_status)).getText().toString());
    }

    /** Attaches a camera picture through the upload dialog's menu. */
    private static void attachPicture(Activity main, android.app.Dialog upload) {
        upload.findViewById(R.id.iv_dialog_upload_doc).performClick();
        // The popup's second item must be the Change_Document entry; its listener is then called
        // directly.
        MenuItem change = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1);
        assertEquals(main.getString(R.string.Change_Document), change.getTitle().toString());
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(change);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_select_camera).performClick();
        // The activity started by the camera choice is answered with RESULT_OK and an 8 by 8
        // bitmap under "data".
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** Picks 9 May 2031 as the upload dialog's expiry date. */
    private static void pickExpiry(Activity main, android.app.Dialog upload) {
        upload.findViewById(R.id.iv_dialog_select_date_2).performClick();
        AppHost.idle(10);
        // The picker is found by its "datePicker" tag and given the date directly through
        // onDateSet, with no view; month index 4 is May, because months count from 0, so the date
        // is stored as month 05.
        AppDatePicker picker = (AppDatePicker) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("datePicker");
        picker.onDateSet(null, 2031, 4, 9);
        picker.dismiss();
        AppHost.idle(10);
    }

    /** Picks an expiry date in the showing upload dialog and taps upload, which asks for a picture. */
    private static void refusedWithoutPicture(Activity main) {
        android.app.Dialog upload = ShadowDialog.getLatestDialog();
        pickExpiry(main, upload);
        upload.findViewById(R.id.btn_dialog_upload).performClick();
        AppHost.answered();
        // The refusal is a toast, not a dialog, so its text is read from the latest toast.
        assertEquals("Please Attach Document Picture.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Both services start checked, and unchecking both is refused on the second one; the save then
     * stores the one that is left.
     */
    @Test
    public void theServicesKeepOneAtLeastAndAreSaved() throws Exception {
        Activity main = OnlineTest.goOnline("499000004");
        DrawerTest.tapDrawerRow(main, 5);
        ListView services = main.findViewById(R.id.lv_brixlane_services);
        AppHost.waitFor(() -> services.getAdapter() != null && services.getChildCount() == 2, 5000);
        CheckBox standard = services.getChildAt(0).findViewById(R.id.checkbox_services);
        CheckBox comfort = services.getChildAt(1).findViewById(R.id.checkbox_services);
        assertTrue(standard.isChecked() && comfort.isChecked());
        // The first click unchecks the standard service; the second would leave none checked, so a
        // dialog refuses it and Comfort stays checked.
        services.getChildAt(0).findViewById(R.id.rl_container_check_box).performClick();
        services.getChildAt(1).findViewById(R.id.rl_container_check_box).performClick();
        AppHost.assertDialog(main.getString(R.string.message_select_atleast_one_service), 1000);
        assertTrue(comfort.isChecked());
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.tap(main, R.id.btn_update_services);
        AppHost.assertDialog(main.getString(R.string.message_services_updated), 5000);
        OnlineTest.answerYes();
        Activity restarted = AppHost.waitForNext(1000);
        assertTrue(DrawerTest.shown(restarted) instanceof BrixlaneServicesScreen);
        // Saving Comfort alone gives the server vehicle class id "2" and puts the name Comfort in
        // the preferences.
        assertEquals("2", AppHost.server().driver("+32", "499000004").getString("vehicle_class_id"));
        assertEquals("Comfort", AppHost.preferences().getString("brixlane_services_name", ""));
    }

    /**
     * Like the previous test, except that the drawer moves to row 1 right after saving; the save
     * must still reach both the server and the preferences.
     */
    @Test
    public void servicesSavedWhileTheDriverMovesOnAreKept() throws Exception {
        Activity main = OnlineTest.goOnline("499000008");
        DrawerTest.tapDrawerRow(main, 5);
        ListView services = main.findViewById(R.id.lv_brixlane_services);
        AppHost.waitFor(() -> services.getAdapter() != null && services.getChildCount() == 2, 5000);
        services.getChildAt(0).findViewById(R.id.rl_container_check_box).performClick();
        main.findViewById(R.id.btn_update_services).performClick();
        DrawerTest.openAtOnce(main, 1);
        AppHost.answered();
        assertEquals("2", AppHost.server().driver("+32", "499000008").getString("vehicle_class_id"));
        assertEquals("Comfort", AppHost.preferences().getString("brixlane_services_name", ""));
    }

    /**
     * Books three rides and marks each one completed with a time and a driver commission, then
     * checks the earnings list by week, by month and by payment type.
     */
    @Test
    public void theEarningsAreTheDriversShareOfFinishedRides() throws Exception {
        Activity main = RideTest.online("499000005");
        // Two rides fall on the same day and the third in a later month; only the first and the
        // third are paid in cash.
        String[][] rides = {{"CASH", "2026-06-03 10:00:00", "10.00"}, {"ONLINE", "2026-06-03 18:00:00", "6.40"}, {"CASH", "2026-10-31 09:00:00", "8.00"}};
        for (String[] ride : rides) {
            String id = AppHost.server().bookRide(new JSONObject().put("pickup_latitude", "50.8467").put("pickup_longitude", "4.3525")
                    .put("payment_type", ride[0])).getString("request_id");
            AppHost.server().booking(id).put("status", "COMPLETED").put("timestamp", ride[1]).put("rate_rate_driver_commision_total", ride[2]);
        }
        DrawerTest.tapDrawerRow(main, 2);
        ListView earnings = main.findViewById(R.id.lv_earnings);
        // The list first waits for three rows, one per ride.
        AppHost.waitFor(() -> earnings.getAdapter() != null && earnings.getAdapter().getCount() == 3, 5000);
        android.widget.Spinner period = main.findViewById(R.id.spinner_earnings);
        // A Dutch driver's weeks, whose calendar starts on a Monday, are labelled the same.
        java.util.Locale device_locale = java.util.Locale.getDefault();
        // Locale nl-BE is set only around the period change and restored in finally, so a failing
        // wait does not leave it in place for later tests.
        java.util.Locale.setDefault(new java.util.Locale("nl", "BE"));
        try {
            // Spinner item 2 groups the rides by week; they fall in two weeks, which gives two
            // rows.
            period.setSelection(2);
            AppHost.waitFor(() -> earnings.getAdapter().getCount() == 2, 5000);
        } finally {
            java.util.Locale.setDefault(device_locale);
        }
        // A week from Monday to Sunday, into the next month.
        assertEquals("26 Oct. - 1 Nov.", ((com.tech.linez.brixlanedriver.models.Earning) earnings.getAdapter().getItem(1)).getDate());
        // Item 3 groups by month, and the first month's row adds up the two rides of that day:
        // 10.00 + 6.40 = 16.40.
        period.setSelection(3);
        AppHost.waitFor(() -> ((com.tech.linez.brixlanedriver.models.Earning) earnings.getAdapter().getItem(0)).getDate().startsWith("Jun"), 5000);
        assertEquals("16.40", ((com.tech.linez.brixlanedriver.models.Earning) earnings.getAdapter().getItem(0)).getAmount());
        ((android.widget.Spinner) main.findViewById(R.id.spinner_earnings_type)).setSelection(2);
        // The type spinner's item 2 keeps only cash rides, so the first month's amount drops to
        // the 10.00 of the cash ride.
        AppHost.waitFor(() -> "10.00".equals(((com.tech.linez.brixlanedriver.models.Earning) earnings.getAdapter().getItem(0)).getAmount()), 5000);
    }

    /**
     * Checks that help question 5 refuses an empty form and sends its text as the body. Then
     * checks that question 4 sends a picked date and picture names, and that question 6 takes a
     * place from its dialog.
     */
    @Test
    public void helpSendsTheQuestionWithItsFieldsAndRefusesAnEmptyOne() throws Exception {
        Activity main = OnlineTest.goOnline("499000006");
        DrawerTest.tapDrawerRow(main, 6);
        // Waits until the question texts are filled before opening question 5.
        AppHost.waitFor(() -> ((TextView) main.findViewById(R.id.tv_ques_5)).length() > 0, 5000);
        AppHost.tap(main, R.id.rl_drop_down_ques_5);
        assertTrue(main.findViewById(R.id.rl_drop_down_ans_5).isShown());
        AppHost.tap(main, R.id.btn_help_5_submit);
        AppHost.assertDialog(main.getString(R.string.message_provide_info), 1000);
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.type(main, R.id.et_help_5_field_1, "My payment of 3 June is missing");
        AppHost.tap(main, R.id.btn_help_5_submit);
        AppHost.assertDialog(main.getString(R.string.message_queries), 5000);
        assertEquals("My payment of 3 June is missing", AppHost.server().helpQuestions().getJSONObject(0).getString("body"));

        AppHost.tap(main, R.id.rl_drop_down_ques_4);
        AppHost.tap(main, R.id.et_help_4_field_1);
        // A Persian device writes other digits; the date keeps Latin ones.
        java.util.Locale device_locale = java.util.Locale.getDefault();
        // Under fa-IR the date field must still show Latin digits; month index 5 is written as 06.
        java.util.Locale.setDefault(java.util.Locale.forLanguageTag("fa-IR"));
        try {
            ((AppDatePicker) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("datePicker")).onDateSet(null, 2026, 5, 3);
        } finally {
            java.util.Locale.setDefault(device_locale);
        }
        assertEquals("2026-06-03", ((TextView) main.findViewById(R.id.et_help_4_field_1)).getText().toString());
        AppHost.tap(main, R.id.tv_help_4_field_img_1);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_select_camera).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.tap(main, R.id.btn_help_4_submit);
        AppHost.assertDialog(main.getString(R.string.message_queries), 5000);
        // A question sent with a picture has picture names that start with "help_".
        assertTrue(AppHost.server().helpQuestions().getJSONObject(1).getString("pictures").startsWith("help_"));
        // The next question has no pictures.
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.type(main, R.id.et_help_4_field_3, "Grote Markt");
        AppHost.tap(main, R.id.btn_help_4_submit);
        AppHost.assertDialog(main.getString(R.string.message_queries), 5000);
        // Without a picture the pictures value is blank; trim also accepts whitespace as blank.
        assertEquals("", AppHost.server().helpQuestions().getJSONObject(2).getString("pictures").trim());
        AppHost.tap(main, R.id.rl_drop_down_ques_6);
        AppHost.tap(main, R.id.et_help_6_field_1);
        // The place dialog's custom view holds the text field as its first child, and the positive
        // button copies that text into the help field.
        android.app.AlertDialog place = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ((android.view.ViewGroup) place.findViewById(android.R.id.custom)).getChildAt(0)).setText("Grote Markt");
        place.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        assertEquals("Grote Markt", ((TextView) main.findViewById(R.id.et_help_6_field_1)).getText().toString());
    }

    /**
     * Tapping the call button asks for CALL_PHONE; once it is granted through
     * onRequestPermissionsResult, the screen starts an ACTION_CALL intent to the support number.
     */
    @Test
    public void helpCallsSupportOnceThePhoneIsAllowed() {
        Activity main = OnlineTest.goOnline("499000009");
        DrawerTest.tapDrawerRow(main, 6);
        AppHost.tap(main, R.id.btn_call_brixlane_support);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(main).grantPermissions(android.Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        AppHost.idle(10);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+31000000000", call.getDataString());
    }

    /**
     * Drawer row 7 loads the terms page in the WebView, and the Test activity's button starts
     * another Test activity.
     */
    @Test
    public void theWebPageAndTheTestScreenOpen() {
        Activity main = OnlineTest.goOnline("499000007");
        DrawerTest.tapDrawerRow(main, 7);
        assertEquals("https://rideservice.example/terms.php", shadowOf((WebView) main.findViewById(R.id.my_web)).getLastLoadedUrl());

        // The Test activity is built on its own with Robolectric, outside the drawer.
        Activity test = Robolectric.buildActivity(com.tech.linez.brixlanedriver.Test.Test.class).setup().get();
        test.findViewById(R.id.btn_test).performClick();
        assertEquals(com.tech.linez.brixlanedriver.Test.Test.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }
}
