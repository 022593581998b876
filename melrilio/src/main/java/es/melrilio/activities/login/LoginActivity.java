/*
 * Shows the login screen and binds its fields and button. A tap records a login with the tracker
 * and opens the main screen. The screen is also tagged with the tracker on every resume.
 */
package es.melrilio.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import es.melrilio.R;
import es.melrilio.activities.BaseActivity;
import es.melrilio.activities.main.MainActivity;
import es.melrilio.ui.ButtonAller;
import es.melrilio.ui.EditTextAller;
import es.melrilio.util.BuyitTracker;

/**
 * The activity which manages the login of users.
 *
 */
public class LoginActivity extends BaseActivity {

    private EditTextAller et_email;

    private EditTextAller et_password;

    private ButtonAller bt_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_login);
        initializeUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only on creation, so coming back to this screen tags it
        // again.
        BuyitTracker.getInstance().sendTagLocalytics("Login");
    }

    /**
     * UI initialization method.
     */
    private void initializeUI() {

        et_email = (EditTextAller) findViewById(R.id.et_email);
        et_password = (EditTextAller) findViewById(R.id.et_password);
        bt_login = (ButtonAller) findViewById(R.id.bt_login);

        bt_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startLogin();
            }
        });
    }

    /**
     * Manages the log in of users.
     */
    private void startLogin() {
        // The login event is recorded before navigating; this is reached only from the login
        // button's click handler.
        BuyitTracker.getInstance().sendLogin(this);
        goToMainScreen();
    }

    /**
     * Opens the main screen.
     */
    private void goToMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        // If a main activity is already in the task, the activities above it are closed rather
        // than a new one being stacked on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
