package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.widget.TextView;

import com.tech.linez.brixlanedriver.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The README's start command: runs the app from its launcher in Robolectric against the stand-in
 * server, logs in a driver put into the server's store, goes online with the location allowed,
 * and writes what each screen shows to
 * target/start/ (a PNG and the texts on screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost.addDriver("470123456", "demo-password", true);
        AppHost.allowLocation();
        AppHost.moveTo(50.8503, 4.3517);
        Activity splash = AppHost.launch();
        show(splash, "1-splash");
        AppHost.idle(Constants.SPLASH_TIMEOUT);
        Activity login = AppHost.next();
        AppHost.waitFor(() -> ((TextView) login.findViewById(R.id.tv_mob_code_selection)).length() > 0, 5000);
        AppHost.type(login, R.id.et_phone_no, "470123456");
        AppHost.type(login, R.id.et_password, "demo-password");
        show(login, "2-login");
        AppHost.tap(login, R.id.btn_login);
        Activity welcome = AppHost.waitForNext(5000);
        show(welcome, "3-welcome");
        AppHost.tap(welcome, R.id.btn_go_online);
        Activity main = AppHost.next();
        AppHost.waitFor(() -> AppHost.server().calls("check_app_version.php") > 0, 5000);
        AppHost.runServices();
        AppHost.moveTo(50.8510, 4.3530);
        AppHost.idle(6000);
        show(main, "4-online");
    }

    private static void show(Activity activity, String name) throws Exception {
        File dir = new File("target/start");
        AppHost.snapshot(activity, new File(dir, name + ".png"));
        String texts = activity.getClass().getSimpleName() + "\n" + AppHost.texts(activity);
        Files.write(new File(dir, name + ".txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + name + ": " + texts);
    }
}
