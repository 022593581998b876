/*
 * Shows the product list for a chosen filter. The Filter passed in the launching intent under
 * "FILTER_CRITERIA" is handed on, under the same key, to a ShowProductsListFragment placed in the
 * fragment container. The one menu action closes the screen.
 */
package es.melrilio.activities.products;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import es.melrilio.R;
import es.melrilio.activities.BaseActivity;
import es.melrilio.activities.main.ShowProductsListFragment;
import es.melrilio.model.Filter;

public class FilterResultsActivity extends BaseActivity {

	private Filter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_filter_results);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras the filter stays null and is still passed to the fragment.
			filter = (Filter) extras.getSerializable("FILTER_CRITERIA");
		}
		// A recreated screen (after a turn) gets its list back from the fragment manager.
		if (savedInstanceState == null) {
			showResults();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_filter_results, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ic_search_brands:
			super.finish();
			break;
		}
		// Every menu item is reported as handled, including ones not matched above.
		return true;
	}

	private void showResults(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Bundle args = new Bundle();
		args.putSerializable("FILTER_CRITERIA", filter);
		ShowProductsListFragment showProductsListFragment = new ShowProductsListFragment();
		showProductsListFragment.setArguments(args);
		ft.add(R.id.fragment_container,showProductsListFragment);
		ft.commit();
	}
}
