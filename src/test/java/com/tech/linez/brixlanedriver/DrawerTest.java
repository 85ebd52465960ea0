/*
 * Exercises the main screen's side drawer and the two-button and one-button alert helpers, each
 * time for a driver who is already online through OnlineTest.goOnline. tapDrawerRow works the
 * drawer the way a user would, while openAtOnce calls the activity's drawer callback directly with
 * no idle afterwards. shown reads whichever fragment currently fills the main content container,
 * and OnlineTest reuses all three helpers. Each test uses a different mobile number, so server
 * state for one driver does not leak into another test.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tech.linez.brixlanedriver.activities.LoginScreen;
import com.tech.linez.brixlanedriver.fragments.BrixlaneServicesScreen;
import com.tech.linez.brixlanedriver.fragments.DocumentScreens;
import com.tech.linez.brixlanedriver.fragments.EarningScreen;
import com.tech.linez.brixlanedriver.fragments.HelpScreen;
import com.tech.linez.brixlanedriver.fragments.HomeScreen;
import com.tech.linez.brixlanedriver.fragments.PrevousRide;
import com.tech.linez.brixlanedriver.fragments.ProfileScreen;
import com.tech.linez.brixlanedriver.fragments.WebVeiwApp;
import com.tech.linez.brixlanedriver.interfaces.OnClickTwoButtonsAlertDialog;
import com.tech.linez.brixlanedriver.services.UpdateLocationServeis;
import com.tech.linez.brixlanedriver.utils.Constants;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /** Opens the drawer and taps its row at the position. */
    static void tapDrawerRow(Activity main, int position) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // The idle lets the drawer finish opening and lay out its rows. getChildAt only indexes
        // rows that are laid out, so position equals the adapter position only while the list is
        // unscrolled and that row is on screen.
        AppHost.idle(500);
        ListView drawer = main.findViewById(R.id.lv_drawer);
        drawer.getChildAt(position).findViewById(R.id.rl_container_drawer_content).performClick();
        // The new screen is laid out in the next frame, before any answer from the network.
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        // Measuring and laying out the decor at its own current width and height, with EXACTLY
        // specs, forces the layout pass now rather than in a later frame.
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        // This second idle lets the drawer finish closing, which
        // eachEntryOpensItsScreenHighlightedAndTheDrawerCloses checks with isDrawerOpen.
        AppHost.idle(500);
    }

    /** Opens the drawer's screen at the position at once, as a tap does, without letting answers in. */
    static void openAtOnce(Activity main, int position) {
        ((com.tech.linez.brixlanedriver.interfaces.OnClickDrawerItem) main).clickDrawerItem(position);
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Returns null when nothing has been added to the container yet.
     */
    static Fragment shown(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container_fragments_main_content);
    }

    @Test
    public void eachEntryOpensItsScreenHighlightedAndTheDrawerCloses() {
        Activity main = OnlineTest.goOnline("493000001");
        // screens and positions are parallel arrays: screens[i] must be the fragment class that
        // opens for positions[i]. The profile row comes from the app's own constant, so this
        // pairing still holds if that constant changes.
        Class<?>[] screens = {PrevousRide.class, EarningScreen.class, ProfileScreen.class, DocumentScreens.class,
                BrixlaneServicesScreen.class, HelpScreen.class, WebVeiwApp.class, HomeScreen.class};
        // Home at position 0 comes last, so the loop also proves that the drawer can return to the
        // starting screen, and the test ends there.
        int[] positions = {1, 2, Constants.SCREEN_POSITION_PROFILE_SCREEN, 4, 5, 6, 7, 0};
        for (int i = 0; i < positions.length; i++) {
            tapDrawerRow(main, positions[i]);
            assertEquals(screens[i], shown(main).getClass());
            assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
            View row = ((ListView) main.findViewById(R.id.lv_drawer)).getChildAt(positions[i]).findViewById(R.id.rl_container_drawer_content);
            // The chosen row's background has to be exactly the light-black color resource; a
            // background that is not a ColorDrawable fails the cast.
            assertEquals(main.getColor(R.color.color_bg_black_light), ((ColorDrawable) row.getBackground()).getColor());
        }
        // The static link is read only after every entry has been opened once.
        assertEquals("https://rideservice.example/terms.php", com.tech.linez.brixlanedriver.Common.Common.link);
    }

    @Test
    public void aDrawerScreenIsInTheForegroundAgainWhenTheAppComesBack() {
        Activity main = OnlineTest.goOnline("493000004");
        // Positions 2 to 6 cover the profile screen through the help screen. The assertion message
        // is the shown fragment's toString, so a failure names the screen that lost the foreground
        // flag.
        for (int position : new int[]{2, 3, 4, 5, 6}) {
            tapDrawerRow(main, position);
            AppHost.leaveAndReturn(main);
            assertTrue(String.valueOf(shown(main)), AppHost.preferences().getBoolean("is_app_in_foreground", false));
        }
    }

    @Test
    public void eachDialogsButtonAnswersTheListenerGivenWithIt() {
        Activity main = OnlineTest.goOnline("493000005");
        java.util.List<String> answers = new java.util.ArrayList<>();
        HelperAlertDialogMessage.showAlertMessageWithTwoButtons(main, twoButtons(answers, "first"), "one", "", "?", "Yes", "No");
        // The latest dialog is captured before the second one opens, so first is dialog one, and
        // it is clicked while dialog two sits above it.
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        HelperAlertDialogMessage.showAlertMessageWithTwoButtons(main, twoButtons(answers, "second"), "two", "", "?", "Yes", "No");
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        // Worked case: clicking the first two-button dialog must record "first one" (its own
        // listener with its own tag), not "second two". The one-button pair below repeats this
        // with "third three".
        HelperAlertDialogMessage.showAlertMessageWithOneButtons(main, tag -> answers.add("third " + tag), "three", "", "!", "OK");
        first = ShadowDialog.getLatestDialog();
        HelperAlertDialogMessage.showAlertMessageWithOneButtons(main, tag -> answers.add("fourth " + tag), "four", "", "!", "OK");
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        // The second and fourth listeners never fire, because their buttons are never clicked.
        assertEquals(java.util.Arrays.asList("first one", "third three"), answers);
    }

    /**
     * The negative callback records nothing, so the answers list holds only positive clicks.
     */
    private static OnClickTwoButtonsAlertDialog twoButtons(java.util.List<String> answers, String name) {
        return new OnClickTwoButtonsAlertDialog() {
            @Override
            public void clickNegativeDialogButton(String tag) {
            }

            @Override
            public void clickPositiveDialogButton(String tag) {
                answers.add(name + " " + tag);
            }
        };
    }

    @Test
    public void signingOutAsksThenLogsOutAndStopsTheLocationService() throws Exception {
        Activity main = OnlineTest.goOnline("493000002");
        // Row 8, the ninth row, is the sign-out entry; like every tap here, it relies on that row
        // being laid out.
        tapDrawerRow(main, 8);
        AppHost.assertDialog(main.getString(R.string.text_are_you_sure), 1000);
        OnlineTest.answerYes();
        assertTrue(AppHost.waitForNext(5000) instanceof LoginScreen);
        // The server's copy of the driver must now be logged out, not just the app's preferences.
        assertFalse(OnlineTest.driver("493000002").getBoolean("logged_in"));
        assertFalse(AppHost.preferences().getBoolean("is_logged_in", true));
        AppHost.runServices();
        assertFalse(AppHost.running(UpdateLocationServeis.class));
    }

    @Test
    public void backOnTheMainScreenAsksBeforeLeavingTheApp() {
        Activity main = OnlineTest.goOnline("493000003");
        // Back on the main screen must only open the confirmation. The activity finishes after the
        // positive answer, not before.
        main.onBackPressed();
        AppHost.assertDialog(main.getString(R.string.text_are_you_sure), 1000);
        assertFalse(main.isFinishing());
        OnlineTest.answerYes();
        assertTrue(main.isFinishing());
    }
}
