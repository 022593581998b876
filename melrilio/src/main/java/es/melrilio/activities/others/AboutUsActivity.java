/*
 * Displays the about-us screen, filling its text view from a string resource and reporting an
 * 'About' tag to the tracker on each resume.
 */
package es.melrilio.activities.others;

import android.os.Bundle;
import android.text.Html;

import es.melrilio.R;
import es.melrilio.activities.BaseActivity;
import es.melrilio.ui.TextViewAllerLight;
import es.melrilio.util.BuyitTracker;

public class AboutUsActivity extends BaseActivity {

    private TextViewAllerLight aboutUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.about_us_layout);
        aboutUs = (TextViewAllerLight) findViewById(R.id.about_us);
        // Html.fromHtml turns markup inside the string resource into styling instead of showing it
        // as literal tags.
        aboutUs.setText(Html.fromHtml(getString(R.string.texto_about_us)));
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	BuyitTracker.getInstance().sendTagLocalytics("About");
    }
}
