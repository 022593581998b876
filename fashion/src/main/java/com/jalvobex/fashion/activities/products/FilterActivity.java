/*
 * Holds the product Filter being edited and shows its criteria through FilterAdapter, which
 * reports taps back through the OnFilterChangeListener methods. Tapping a criterion that already
 * has a choice clears it. Otherwise DetailFilterActivity opens with a request code naming the
 * criterion and the current filter, and a successful result replaces the filter and refreshes the
 * list. Toggles and the price interval are set in place, the clean button resets everything, and
 * the search button logs the filter and opens FilterResultsActivity with it. The filter survives
 * recreation through the saved instance state.
 */
package com.jalvobex.fashion.activities.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BaseActivity;
import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.model.FilterBrand;
import com.jalvobex.fashion.model.FilterCategory;
import com.jalvobex.fashion.model.FilterColor;
import com.jalvobex.fashion.model.FilterPrice;
import com.jalvobex.fashion.model.FilterShop;
import com.jalvobex.fashion.util.BuyitTracker;

public class FilterActivity extends BaseActivity implements OnFilterChangeListener {

	/**
	 * These codes are also sent in the REQUEST_CODE extra; DetailFilterActivity switches on them,
	 * and nested category pickers reuse FILTER_CATEGORY_REQUEST.
	 */
	public final static int FILTER_CATEGORY_REQUEST = 100;
	public final static int FILTER_COLOR_REQUEST = 101;
	public final static int FILTER_BRAND_REQUEST = 102;
	public final static int FILTER_SHOP_REQUEST = 103;

	/**
	 * Extra keys shared by this activity, DetailFilterActivity and FilterResultsActivity for the
	 * request code and the serialized Filter.
	 */
	public final static String REQUEST_CODE = "requestCode";
	public final static String FILTER_CRITERIA = "FILTER_CRITERIA";

	private ListView lv_filter;
	private FilterAdapter adapter;

	private Filter filter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_filter);

		// Saved state is read first, so a recreated activity keeps the user's edits instead of the
		// filter it was first started with.
		Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		initializeData(bundle);
		initializeUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(FILTER_CRITERIA, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initializeData(Bundle bundle) {
		if (bundle != null) {
			filter = (Filter) bundle.getSerializable(FILTER_CRITERIA);
		}
		// Without extras or a stored filter, an empty Filter is used so the rest of the class can
		// dereference it.
		if (filter == null) {
			filter = new Filter();
		}
	}

	private void initializeUI() {
		lv_filter = (ListView) findViewById(R.id.lv_filter);
		adapter = new FilterAdapter(this, this, filter);

		lv_filter.setAdapter(adapter);

		findViewById(R.id.bt_clean).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cleanFilter();
					}
				});

		findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performSearch();
			}
		});

		hideSearchView();
	}

	@Override
	public void onCategorySelected() {
		// A chosen category clears all four levels together, since the lower levels only make
		// sense under the first.
		if (filter.getFirstCategory().hasSelectedOption()) {
			filter.setFirstCategory(new FilterCategory());
			filter.setSecondCategory(new FilterCategory());
			filter.setThirdCategory(new FilterCategory());
			filter.setFourthCategory(new FilterCategory());
			adapter.updateFilterCriteria(filter);
		} else {
			// This intent carries no extras here; the startActivityForResult override below adds
			// the request code and filter.
			Intent intent = new Intent(this, DetailFilterActivity.class);
			startActivityForResult(intent, FILTER_CATEGORY_REQUEST);
		}
	}

	@Override
	public void onColorSelected() {
		if (filter.getColor().hasSelectedOption()) {
			filter.setColor(new FilterColor());
			adapter.updateFilterCriteria(filter);
		} else {
			Intent intent = new Intent(this, DetailFilterActivity.class);
			startActivityForResult(intent, FILTER_COLOR_REQUEST);
		}
	}

	@Override
	public void onBrandSelected() {
		if (filter.getBrand().hasSelectedOption()) {
			filter.setBrand(new FilterBrand());
			adapter.updateFilterCriteria(filter);
		} else {
			Intent intent = new Intent(this, DetailFilterActivity.class);
			startActivityForResult(intent, FILTER_BRAND_REQUEST);
		}
	}

	@Override
	public void onShopSelected() {
		if (filter.getShop().hasSelectedOption()) {
			filter.setShop(new FilterShop());
			adapter.updateFilterCriteria(filter);
		} else {
			Intent intent = new Intent(this, DetailFilterActivity.class);
			startActivityForResult(intent, FILTER_SHOP_REQUEST);
		}
	}

	@Override
	public void onDiscountsSelected() {
		// Toggles the flag, treating null as off. For example, null or false becomes true, and
		// true becomes false.
		filter.getDiscounts().setOptionSelectedValue(filter.getDiscounts().getOptionSelectedValue() == null || !filter.getDiscounts().getOptionSelectedValue());
		adapter.updateFilterCriteria(filter);
	}

	@Override
	public void onFreeShippingSelected() {
		filter.getFreeShipping().setOptionSelectedValue(filter.getFreeShipping().getOptionSelectedValue() == null || !filter.getFreeShipping().getOptionSelectedValue());
		adapter.updateFilterCriteria(filter);
	}

	@Override
	public void onPriceSelected(FilterPrice.PriceInterval selectedPriceTier) {
		filter.getPrice().setOptionSelectedValue(selectedPriceTier);
		adapter.updateFilterCriteria(filter);
	}

	/**
	 * Every launch for a result from this activity gets the request code and the current filter
	 * attached, which is what DetailFilterActivity reads in onCreate.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra(REQUEST_CODE, requestCode);
		intent.putExtra(FILTER_CRITERIA, filter);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the filter unchanged, and only a RESULT_OK refreshes the
		// adapter.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case FILTER_CATEGORY_REQUEST:
				case FILTER_COLOR_REQUEST:
				case FILTER_BRAND_REQUEST:
				case FILTER_SHOP_REQUEST:
					filter = (Filter) data.getSerializableExtra(FILTER_CRITERIA);
					break;
			}
			adapter.updateFilterCriteria(filter);
		}
	}

	private void cleanFilter() {
		filter = new Filter();
		adapter.updateFilterCriteria(filter);
		// Resets the price range bar through the adapter as well as the filter criteria.
		adapter.cleanRangeBar();
	}

	private void performSearch() {
		// The search is logged before the results screen opens, with the same filter passed along.
		BuyitTracker.getInstance().useProductFilter(this, filter);
		Intent intent = new Intent(this, FilterResultsActivity.class);
		intent.putExtra(FILTER_CRITERIA, filter);
		startActivity(intent);
	}
}
