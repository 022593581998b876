/*
 * Shows product results for a Filter received in the intent under "FILTER_CRITERIA" by adding a
 * ShowProductsListFragment that gets the same filter under the same key. The filter stays
 * available through getFilter, and the search item in the menu closes the screen.
 */
package com.jalvobex.fashion.activities.products;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BaseActivity;
import com.jalvobex.fashion.activities.main.ShowProductsListFragment;
import com.jalvobex.fashion.model.Filter;

public class FilterResultsActivity extends BaseActivity {

  private Filter filter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_filter_results);
    hideSearchView();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Without extras the filter stays null and is passed on to the fragment as null.
      filter = (Filter) extras.getSerializable("FILTER_CRITERIA");
    }
    // A recreated screen (after a turn) gets its list back from the fragment manager.
    if (savedInstanceState == null) {
      showResults();
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_filter_results, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.ic_search_brands:
        finish();
        break;
    }
    // Every item counts as handled, so none reaches BaseActivity's handling.
    return true;
  }

  public Filter getFilter() {
    return filter;
  }

  private void showResults() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();

    Bundle args = new Bundle();
    args.putSerializable("FILTER_CRITERIA", filter);

    ShowProductsListFragment showProductsListFragment = new ShowProductsListFragment();
    showProductsListFragment.setArguments(args);
    ft.add(R.id.fragment_container, showProductsListFragment);
    ft.commit();
  }
}
