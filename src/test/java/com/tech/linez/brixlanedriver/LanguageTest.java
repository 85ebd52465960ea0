/*
 * Checks language switching from the login screen's language dialog. choose picks a row, expects
 * the login screen to finish, and returns the new one that replaces it. The first test walks
 * through all three languages and checks the login button text, the shown language name and both
 * stored preferences each time. The second test then makes the device English and shows that the
 * saved choice still wins at the next start.
 */
package com.tech.linez.brixlanedriver;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /** Chooses the language at the position in the login screen's dialog; returns the new screen. */
    private static Activity choose(Activity login, int position) {
        AppHost.tap(login, R.id.tv_selected_language);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The row's position also serves as its id in the click.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(position), position, position);
        // A choice must finish the current login screen; AppHost.next then returns the relaunched
        // one in the new language.
        assertTrue(login.isFinishing());
        return AppHost.next();
    }

    @Test
    public void eachLanguageBringsTheScreenBackInThatLanguageAndIsKept() {
        Activity login = AppHost.startToLogin();
        String[] expected = {"Se connecter", "Inloggen", "Log in"};
        String[] languages = {"fr", "nl", "en"};
        String[] names = {"Français", "Nederlands", "English"};
        // Positions 1, 2, 0 map to fr, nl, en. Each step therefore switches away from the language
        // chosen just before it.
        int[] positions = {1, 2, 0};
        for (int i = 0; i < positions.length; i++) {
            login = choose(login, positions[i]);
            assertEquals(expected[i], ((Button) login.findViewById(R.id.btn_login)).getText().toString());
            assertEquals(names[i], ((TextView) login.findViewById(R.id.tv_selected_language)).getText().toString());
            assertEquals(languages[i], AppHost.preferences().getString("language_identifier", ""));
            assertEquals(positions[i], AppHost.preferences().getInt("language_position", -1));
        }
    }

    @Test
    public void theChosenLanguageIsBackAtTheNextStart() {
        // Position 2 is Dutch.
        choose(AppHost.startToLogin(), 2);
        // A new process on an English device.
        java.util.Locale.setDefault(java.util.Locale.US);
        android.content.res.Configuration english = new android.content.res.Configuration();
        english.setLocale(java.util.Locale.US);
        android.content.res.Resources resources = org.robolectric.RuntimeEnvironment.getApplication().getResources();
        resources.updateConfiguration(english, resources.getDisplayMetrics());
        Activity login = AppHost.startToLogin();
        assertEquals("Inloggen", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("Nederlands", ((TextView) login.findViewById(R.id.tv_selected_language)).getText().toString());
    }
}
