/*
 * Lets the user choose woman or man. Each button stores that Gender in the session preferences as
 * the gender filter, registers the choice as a Mixpanel super property, then opens MainActivity
 * and finishes this screen. Utils.showOnBoarding is called once the listeners are set up.
 */
package com.jalvobex.fashion.activities.others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BuyitApplication;
import com.jalvobex.fashion.activities.main.MainActivity;
import com.jalvobex.fashion.model.Gender;
import com.jalvobex.fashion.session.Preferences;
import com.jalvobex.fashion.session.Session;
import com.jalvobex.fashion.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectGenderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gender);

        findViewById(R.id.bt_gender_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences preferences = Session.getCurrentSession(SelectGenderActivity.this).getPreferences();
                // Stores the enum's toString form under GENDER_FILTER in the current session's
                // preferences.
                preferences.set(Preferences.StringId.GENDER_FILTER, Gender.WOMAN.toString());

                // Track on Mixpanel
                JSONObject props = new JSONObject();
                // If put throws, the exception is ignored and the empty props object is still
                // registered.
                try {
                    props.put(getString(R.string.gender), getString(R.string.gender_female));
                } catch (JSONException ignored) {
                }
                // Super properties are attached by Mixpanel to events tracked afterwards.
                BuyitApplication.mixpanel.registerSuperProperties(props);

                goToMain();
            }
        });

        findViewById(R.id.bt_gender_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences preferences = Session.getCurrentSession(SelectGenderActivity.this).getPreferences();
                preferences.set(Preferences.StringId.GENDER_FILTER, Gender.MAN.toString());

                // Track on Mixpanel
                JSONObject props = new JSONObject();
                try {
                    props.put(getString(R.string.gender), getString(R.string.gender_male));
                } catch (JSONException ignored) {
                }
                BuyitApplication.mixpanel.registerSuperProperties(props);

                goToMain();
            }
        });

        Utils.showOnBoarding(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void goToMain() {
        Intent intent = new Intent(SelectGenderActivity.this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
        // task. finish() then drops this screen, so pressing back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
