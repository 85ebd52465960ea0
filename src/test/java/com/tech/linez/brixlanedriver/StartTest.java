package com.tech.linez.brixlanedriver;

import android.app.Activity;

import com.tech.linez.brixlanedriver.activities.LoginScreen;
import com.tech.linez.brixlanedriver.activities.SplashScreen;
import com.tech.linez.brixlanedriver.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theSplashOpensTheLoginScreenAfterItsTimeout() {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashScreen);
        AppHost.idle(Constants.SPLASH_TIMEOUT - 100);
        assertNull(AppHost.next());
        AppHost.idle(200);
        assertTrue(AppHost.next() instanceof LoginScreen);
    }
}
