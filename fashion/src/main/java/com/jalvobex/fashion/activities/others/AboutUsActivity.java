/*
 * Shows a static about screen by passing its layout to the base class's onCreate, filling a text
 * view from an HTML string resource and hiding the search view.
 */
package com.jalvobex.fashion.activities.others;

import android.os.Bundle;
import android.text.Html;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BaseActivity;
import com.jalvobex.fashion.ui.TextViewAllerLight;

public class AboutUsActivity extends BaseActivity {

    private TextViewAllerLight aboutUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.about_us_layout);
        aboutUs = (TextViewAllerLight) findViewById(R.id.about_us);
        // Html.fromHtml turns the resource's HTML tags into styled text instead of showing them
        // literally.
        aboutUs.setText(Html.fromHtml(getString(R.string.texto_about_us)));
        hideSearchView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
