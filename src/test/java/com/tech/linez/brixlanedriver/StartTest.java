/*
 * Robolectric tests of app start: the splash screen must store the vehicle classes it fetches and
 * open the login screen at its timeout, or the welcome screen when the login preference is set.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;

import com.tech.linez.brixlanedriver.activities.LoginScreen;
import com.tech.linez.brixlanedriver.activities.SplashScreen;
import com.tech.linez.brixlanedriver.activities.WelcomeScreen;
import com.tech.linez.brixlanedriver.models.Service;
import com.tech.linez.brixlanedriver.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.paperdb.Paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theSplashStoresTheVehicleClassesAndOpensTheLoginScreenAfterItsTimeout() {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashScreen);
        // Waits until the server has had a vehicle_classes_list.php call and Paper holds the list
        // under the key "all_servies".
        AppHost.waitFor(() -> AppHost.server().calls("vehicle_classes_list.php") > 0 && Paper.book().contains("all_servies"), 5000);
        List<Service> services = Paper.book().read("all_servies");
        assertEquals(4, services.size());
        assertEquals("Comfort", services.get(1).getVehicle_name());
        assertEquals("1,2", services.get(1).getVehicleClassAssigned());
        // The two idles bracket the timeout: there is no next screen 100 before it, and the login
        // screen is open by 100 after it.
        AppHost.idle(Constants.SPLASH_TIMEOUT - 100);
        assertNull(AppHost.next());
        AppHost.idle(200);
        assertTrue(AppHost.next() instanceof LoginScreen);
    }

    @Test
    public void aLoggedInDriverGoesToTheWelcomeScreen() {
        // Set before launch so that the splash already sees it.
        AppHost.preferences().edit().putBoolean("is_logged_in", true).commit();
        AppHost.launch();
        AppHost.splash();
        assertTrue(AppHost.next() instanceof WelcomeScreen);
    }
}
