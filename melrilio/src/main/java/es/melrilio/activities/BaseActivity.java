/*
 * Subclasses call the two-argument onCreate with their layout. It sets the shared base layout,
 * inflates the subclass layout into its content container and installs the toolbar as the support
 * action bar. The Session is fetched once there and handed to fragments through requestSession.
 * Fragments show or hide the toolbar's progress bar through showProgressBar.
 */
package es.melrilio.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import es.melrilio.R;
import es.melrilio.interfaces.OnProgressBarShowListener;
import es.melrilio.interfaces.OnSessionRequestedListener;
import es.melrilio.session.Session;

/**
 * Base of the app's screens: puts the screen's layout under a toolbar (the action bar, with the
 * app logo on the left or centred and a progress indicator) and hands the Session to its
 * fragments.
 */
public class BaseActivity extends AppCompatActivity implements OnSessionRequestedListener, OnProgressBarShowListener {

	protected Session session;
	protected Context context;
	protected Toolbar toolbar;
	/**
	 * Subclasses decide which logo to show; this class sets the visibility of neither.
	 */
	protected ImageView iv_left_logo;
	protected ImageView iv_centered_logo;
	private ProgressBar toolbarProgressBar;

	/**
	 * Shows the given layout under the app's toolbar.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutResId) {
		super.onCreate(savedInstanceState);
		context = this;
		session = Session.getCurrentSession(getApplicationContext());
		setContentView(R.layout.activity_base);
		// Inflated with base_content as its root and attached to it, so the subclass layout takes
		// its layout params from that container.
		getLayoutInflater().inflate(layoutResId, (ViewGroup) findViewById(R.id.base_content));

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		iv_left_logo = (ImageView) findViewById(R.id.iv_left_logo);
		iv_centered_logo = (ImageView) findViewById(R.id.iv_centered_logo);
		toolbarProgressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
		// From here on getSupportActionBar returns the action bar of this toolbar.
		setSupportActionBar(toolbar);
	}

	@Override
	public Session requestSession() {
		// Null until onCreate(Bundle, int) has run; a subclass that uses only the one-argument
		// onCreate leaves it null.
		return session;
	}

	@Override
	public void showProgressBar(boolean show) {
		// Throws NullPointerException if called before the two-argument onCreate, which is where
		// the bar is found.
		toolbarProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
