package com.tech.linez.brixlanedriver;

import android.app.Activity;

import com.tech.linez.brixlanedriver.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The README's start command: runs the app from its launcher in Robolectric and writes what each
 * screen shows to target/start/ (a PNG and the texts on screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity splash = AppHost.launch();
        show(splash, "1-splash");
        AppHost.idle(Constants.SPLASH_TIMEOUT);
        show(AppHost.next(), "2-next");
    }

    private static void show(Activity activity, String name) throws Exception {
        File dir = new File("target/start");
        AppHost.snapshot(activity, new File(dir, name + ".png"));
        String texts = activity.getClass().getSimpleName() + "\n" + AppHost.texts(activity);
        Files.write(new File(dir, name + ".txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + name + ": " + texts);
    }
}
