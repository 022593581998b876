/*
 * Gives the toolbar screens a common setup and shared helpers. A subclass calls onCreate with its
 * layout id, and that call sets the content view, fetches the current Session and binds the
 * toolbar, search view and progress bar by id. Those fields are null until then, so the progress
 * bar and search view helpers must only run afterwards. The activity also answers session requests
 * and progress bar toggles through the two listener interfaces, so other components can reach both
 * through it.
 */
package com.jalvobex.fashion.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.interfaces.OnProgressBarShowListener;
import com.jalvobex.fashion.interfaces.OnSessionRequestedListener;
import com.jalvobex.fashion.session.Session;

/**
 * Base of the screens with the app's toolbar. The layout given to onCreate includes
 * R.layout.toolbar, which holds the search view and a progress bar.
 */
public class BaseActivity extends AppCompatActivity implements OnSessionRequestedListener, OnProgressBarShowListener {

    protected Session session;
    protected Context context;
    protected Toolbar toolbar;
    protected SearchView searchView;
    private View progressBar;

    /**
     * This overload is not the framework's onCreate(Bundle), so each subclass must call it from
     * its own onCreate. setContentView has to come first, or the findViewById calls below return
     * null.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutResId) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        context = this;
        session = Session.getCurrentSession(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Making the toolbar the support action bar is what lets onCreateOptionsMenu inflate the
        // menu into it.
        setSupportActionBar(toolbar);
        searchView = (SearchView) findViewById(R.id.search_view);
        progressBar = findViewById(R.id.toolbar_progress_bar);
    }

    /**
     * The filter button (ic_search_brands) starts hidden; a screen that offers it shows it in
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public Session requestSession() {
        return session;
    }

    @Override
    public void showProgressBar(boolean show) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the toolbar.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showSearchView() {
        searchView.setVisibility(View.VISIBLE);
    }

    public void hideSearchView() {
        searchView.setVisibility(View.GONE);
    }

    /**
     * Empties the query and takes the focus (and the keyboard) away from the search view.
     */
    public void clearSearchView() {
        // Passing false sets the empty query without submitting it, so no search listener fires a
        // search for it.
        searchView.setQuery("", false);
        searchView.clearFocus();
    }
}
