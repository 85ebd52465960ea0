/*
 * Hosts the driver registration steps as fragments in one container, starting at
 * RegistrationScreen1. The toolbar up button and the hardware back key both open the same yes/no
 * dialog warning that data will be lost. The positive answer opens a new LoginScreen and finishes
 * this screen, so leaving registration always goes back through login.
 */
package com.tech.linez.brixlanedriver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tech.linez.brixlanedriver.R;
import com.tech.linez.brixlanedriver.fragments.RegistrationScreen1;
import com.tech.linez.brixlanedriver.interfaces.OnClickTwoButtonsAlertDialog;
import com.tech.linez.brixlanedriver.utils.HelperAlertDialogMessage;

public class RegistrationScreens extends AppCompatActivity implements OnClickTwoButtonsAlertDialog {

    //Toolbar
    private Toolbar toolbar_register_screen;
    private TextView tv_toolbar_title;

    //Life Cycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_screens);
        initializations();
        // A recreated activity (after a rotation) gets back the step that it showed.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.rl_container_registration_screens, new RegistrationScreen1());
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow arrives as android.R.id.home. It is handled like back and never
        // moves between fragments.
        switch (item.getItemId()){
            case android.R.id.home:
                HelperAlertDialogMessage.showAlertMessageWithTwoButtons(this, this, "", "", getString(R.string.message_go_back_data), getString(R.string.text_yes), getString(R.string.text_no));
                return true;
                default:
                    return false;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the system never pops fragments or closes the screen itself.
        // Leaving only happens through the dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            HelperAlertDialogMessage.showAlertMessageWithTwoButtons(this, this, "", "", getString(R.string.message_go_back_data), getString(R.string.text_yes), getString(R.string.text_no));
            return true;
        } else{
            return super.onKeyDown(keyCode, event);
        }
    }

    //User Defined Methods
    private void initializations(){
        toolbar_register_screen = findViewById(R.id.toolbar_register_screen);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        setSupportActionBar(toolbar_register_screen);
        // Enabling the up arrow is what makes android.R.id.home reach onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void clickPositiveDialogButton(String tag) {
        // The tag is ignored, so any positive answer leaves registration.
        Intent intent = new Intent(this,LoginScreen.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void clickNegativeDialogButton(String tag) {

    }

}
