/*
 * Lets the user pick a gender on first use. Each of the two buttons stores the choice in the
 * persisted preferences and in the current session, then tags analytics with it and replaces this
 * screen with the main screen. The two click handlers are the same apart from the gender value and
 * its label.
 */
package es.melrilio.activities.others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import es.melrilio.R;
import es.melrilio.activities.BuyitApplication;
import es.melrilio.activities.main.MainActivity;
import es.melrilio.model.Gender;
import es.melrilio.session.Preferences;
import es.melrilio.session.Session;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.Utils;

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
        // The choice is written twice: as the enum's string into the gender-filter preference, and
        // as the enum itself on the session.
        Preferences preferences = Session.getCurrentSession(SelectGenderActivity.this).getPreferences();
        preferences.set(Preferences.StringId.GENDER_FILTER, Gender.WOMAN.toString());
        Session.getCurrentSession(SelectGenderActivity.this).setGender(Gender.WOMAN);
        // Both the super property's key and its value come from string resources, so the analytics
        // label follows the app's localized text rather than the enum name. Mixpanel attaches
        // registered super properties to events tracked afterwards.
        JSONObject props = new JSONObject();
        try {
          props.put(getString(R.string.gender), getString(R.string.gender_female));
        }
        catch (JSONException e) {
        }
        BuyitApplication.mixpanel.registerSuperProperties(props);
        goToMain();
      }
    });

    findViewById(R.id.bt_gender_man).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Preferences preferences = Session.getCurrentSession(SelectGenderActivity.this).getPreferences();
        preferences.set(Preferences.StringId.GENDER_FILTER, Gender.MAN.toString());
        Session.getCurrentSession(SelectGenderActivity.this).setGender(Gender.MAN);
        JSONObject props = new JSONObject();
        try {
          props.put(getString(R.string.gender), getString(R.string.gender_male));
        }
        catch (JSONException e) {
        }
        BuyitApplication.mixpanel.registerSuperProperties(props);
        goToMain();
      }
    });

    Utils.showOnBoarding(this);
  }

  //**********************************************************************************************
  //---------------------------------------- Lifecycle -----------------------------------------
  //**********************************************************************************************

  @Override
  public void onResume() {
    super.onResume();

    // Runs each time the screen comes to the foreground, not only when it is created, so returning
    // to it is tagged again.
    BuyitTracker.getInstance().sendTagLocalytics("Gender");
  }

  //**********************************************************************************************
  //---------------------------------------- Navigation ----------------------------------------
  //**********************************************************************************************

  private void goToRegister() {
    // This screen finishes only when Utils.showRegister reports true; otherwise it stays open.
    if(Utils.showRegister(this)) {
      finish();
    }
  }

  private void goToMain() {
    // FLAG_ACTIVITY_CLEAR_TOP brings an existing main screen forward by closing the activities
    // above it. finish() removes this screen, so Back does not lead to the gender choice again.
    Intent intent = new Intent(this, MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

}
