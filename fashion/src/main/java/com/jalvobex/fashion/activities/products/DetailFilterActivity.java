/*
 * Lets the user pick one option for a single filter criterion: a category level, a color, a brand
 * or a shop, chosen by the request code in the launching intent. onCreate reads that code and the
 * Filter from the extras, then loadData asks the session's filterProducts for options grouped by
 * the matching key and lists them through DetailFilterAdapter. Non-category pickers also have a
 * text box that narrows the list by name. A tap writes the choice into the filter, and category
 * picks may chain into a nested picker for the next level. A successful result is passed back up
 * with RESULT_OK until it reaches the caller, while backing out of a nested picker undoes the
 * level it had set.
 */
package com.jalvobex.fashion.activities.products;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BaseActivity;
import com.jalvobex.fashion.interfaces.RequestListFilterResultsCallback;
import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.model.FilterCategory;
import com.jalvobex.fashion.model.FilterResult;
import com.jalvobex.fashion.session.ErrorHandler;
import com.jalvobex.fashion.session.Session;
import com.jalvobex.fashion.ui.EditTextAller;
import com.jalvobex.fashion.ui.TextViewAller;

import java.util.ArrayList;
import java.util.List;

public class DetailFilterActivity extends BaseActivity {

	/**
	 * Group-by keys sent to filterProducts; the request code picks one, and for categories so does
	 * how many levels are already chosen.
	 */
	private final static String CATEGORY_1_GROUP_BY = "category_1";
	private final static String CATEGORY_2_GROUP_BY = "category_2";
	private final static String CATEGORY_3_GROUP_BY = "category_3";
	private final static String COLOR_GROUP_BY = "color";
	private final static String BRAND_GROUP_BY = "brand";
	private final static String SHOP_GROUP_BY = "shop";
	
	private ProgressBar progress_bar;
	private EditTextAller et_search;
	private TextViewAller tv_search;
	private ListView lv_items;
	private DetailFilterAdapter adapter;
	
	/**
	 * Read from the REQUEST_CODE extra; it decides which part of the filter this picker edits and
	 * how the adapter draws rows.
	 */
	private int requestCode;
	private Filter filter;
	/**
	 * allResults keeps the full list from the server, while results is the list currently shown,
	 * narrowed by the search text.
	 */
	private List<FilterResult> allResults;
	private List<FilterResult> results;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_detail_filter);

		// Without extras, requestCode stays 0 and filter stays null, and loadData then
		// dereferences filter for every request code it handles.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			requestCode = bundle.getInt(FilterActivity.REQUEST_CODE);
			filter = (Filter) bundle.getSerializable(FilterActivity.FILTER_CRITERIA);
		}
		initializeUI();
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	   	// A nested picker finished with a choice, so its filter already holds every level and is
	   	// handed straight up to this activity's own caller.
	   	if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case FilterActivity.FILTER_CATEGORY_REQUEST:
					filter = (Filter) data.getSerializableExtra(FilterActivity.FILTER_CRITERIA);
					returnResult();
					break;
			}
	   	} else {
   			switch (requestCode) {
   				case FilterActivity.FILTER_CATEGORY_REQUEST:
	   				// Cancelled nested picker: the choice this level stored before launching it is
	   				// cleared, the deeper level first, so the user is back where they were. For
	   				// example, backing out of the third-level picker clears the second category
	   				// that was set here.
	   				if (filter.getSecondCategory().hasSelectedOption()) {
	   					filter.setSecondCategory(new FilterCategory());
	   				} else if (filter.getFirstCategory().hasSelectedOption()) {
	   					filter.setFirstCategory(new FilterCategory());
	   				}
   					break;
			}
 		}
	}

	private void initializeUI() {
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		et_search = (EditTextAller) findViewById(R.id.et_search);
		tv_search = (TextViewAller) findViewById(R.id.tv_search);
		lv_items = (ListView) findViewById(R.id.lv_items);
		lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FilterResult filterResult = (FilterResult) adapter.getItem(position);
				checkContinue(filterResult);
			}
		});
		
		// Filtering runs on every keystroke against allResults, never against the previous
		// filtered list, so deleting characters widens the match again.
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter check matters because no adapter is set when the server returned no
				// options.
				if (s != null && s.length() > 0 && lv_items.getAdapter() != null) {
					results = getResultsByName(s.toString());
					((DetailFilterAdapter)lv_items.getAdapter()).setResults(results);
				} else if (lv_items.getAdapter() != null) {
					results = allResults;
					((DetailFilterAdapter)lv_items.getAdapter()).setResults(results);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@SuppressWarnings("deprecation")
	private void loadData() {
		allResults = new ArrayList<FilterResult>();
		results = new ArrayList<FilterResult>();

		// The category depth is read from which levels already have a selected id: with a second
		// level chosen, the third level is listed and the hint shows the second level's value.
		// With only the first chosen, the second level is listed. With none, the top level is
		// listed with the generic search hint.
		String groupBy = null;
		String hint = "";
		String title = "";
    	switch (requestCode) {
			case FilterActivity.FILTER_CATEGORY_REQUEST:
				if (filter.getSecondCategory().getOptionSelectedId() != null) {
					groupBy = CATEGORY_3_GROUP_BY;
					hint = filter.getSecondCategory().getOptionSelectedValue();
					title = filter.getSecondCategory().getOptionName(this);
				} else if (filter.getFirstCategory().getOptionSelectedId() != null) {
					groupBy = CATEGORY_2_GROUP_BY;
					hint = filter.getFirstCategory().getOptionSelectedValue();
					title = filter.getFirstCategory().getOptionName(this);
				} else {
					groupBy = CATEGORY_1_GROUP_BY;
					hint = filter.getFirstCategory().getSearchHint(this);
					title = filter.getFirstCategory().getOptionName(this);
				}
				// Category pickers show the uppercase hint as a label and disable typing, so they
				// can't be narrowed by name. The other pickers hide the label and allow typing.
				tv_search.setVisibility(View.VISIBLE);
				et_search.setEnabled(false);
				break;
			case FilterActivity.FILTER_COLOR_REQUEST:
				groupBy = COLOR_GROUP_BY;
				hint = filter.getColor().getSearchHint(this);
				title = filter.getColor().getOptionName(this);
				tv_search.setVisibility(View.GONE);
				et_search.setEnabled(true);
				break;
			case FilterActivity.FILTER_BRAND_REQUEST:
				groupBy = BRAND_GROUP_BY;
				hint = filter.getBrand().getSearchHint(this);
				title = filter.getBrand().getOptionName(this);
				tv_search.setVisibility(View.GONE);
				et_search.setEnabled(true);
				break;
			case FilterActivity.FILTER_SHOP_REQUEST:
				groupBy = SHOP_GROUP_BY;
				hint = filter.getShop().getSearchHint(this);
				title = filter.getShop().getOptionName(this);
				tv_search.setVisibility(View.GONE);
				et_search.setEnabled(true);
				break;
		}
    	
	    et_search.setHint(hint);
	    tv_search.setHint(hint.toUpperCase());
	    setTitle(title.toUpperCase());
	    
		// The spinner replaces the list until the request's callback runs.
		progress_bar.setVisibility(View.VISIBLE);
		lv_items.setVisibility(View.GONE);

		Session.getCurrentSession(this).filterProducts(filter, groupBy, new RequestListFilterResultsCallback() {
			@Override
			public void done(ErrorHandler.RequestStatus requestStatus, List<FilterResult> results, String errorMessage) {
				// A failed request shows its error over the empty list.
				if (ErrorHandler.isError(requestStatus)) {
					Toast.makeText(DetailFilterActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
				try {
					// The synthetic entry is inserted at index 0, so it is always the first row,
					// and its id comes from the parent level's selected id through
					// Integer.valueOf.
					if (requestCode == FilterActivity.FILTER_CATEGORY_REQUEST) {
						// A count of -1 marks the leading "all categories" entry for the parent category
						if (filter.getSecondCategory().getOptionSelectedId() != null) {
							FilterResult filterResult = new FilterResult();
							filterResult.setId(Integer.valueOf(filter.getSecondCategory().getOptionSelectedId()));
							filterResult.setName(filter.getSecondCategory().getOptionSelectedValue());
							filterResult.setCount(-1);
							results.add(0, filterResult);
						} else if (filter.getFirstCategory().getOptionSelectedId() != null) {
							FilterResult filterResult = new FilterResult();
							filterResult.setId(Integer.valueOf(filter.getFirstCategory().getOptionSelectedId()));
							filterResult.setName(filter.getFirstCategory().getOptionSelectedValue());
							filterResult.setCount(-1);
							results.add(0, filterResult);
						}
					}
					// Both fields point at the same list, so the search box starts from the full
					// set including the synthetic entry.
					allResults = results;
					DetailFilterActivity.this.results = results;
					// The adapter is only created for a non-empty list, which leaves lv_items
					// without an adapter otherwise.
					if (results != null && results.size() > 0) {
						adapter = new DetailFilterAdapter(DetailFilterActivity.this, results, requestCode);
						lv_items.setAdapter(adapter);
					}
				} catch (Exception e) {
				}
				// Runs after the try block whatever happens inside it, so the spinner is always
				// replaced by the list view.
				lv_items.setVisibility(View.VISIBLE);
				progress_bar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Case-insensitive substring match, keeping the server order. For example, the query "Re"
	 * keeps "Red" and "Dark red" but drops "Blue". Empty queries never reach here, since the
	 * watcher shows allResults instead.
	 */
	private List<FilterResult> getResultsByName(String query) {
		List<FilterResult> results = new ArrayList<FilterResult>();
		for (int i = 0; i < allResults.size(); i++) {
			if (allResults.get(i).getName().toLowerCase().contains(query.toLowerCase())) {
				results.add(allResults.get(i));
			}
		}
		return results;
	}

	/**
	 * Stores the tapped option in the level being shown. Tapping the parent entry, with a count of
	 * -1, clears a third level chosen earlier, so only the parent category applies. The third
	 * level always returns. The first and second levels open another picker when the option has
	 * subcategories.
	 */
	private void checkContinue(FilterResult filterResult) {
    	switch (requestCode) {
	    	case FilterActivity.FILTER_CATEGORY_REQUEST:
	    		// Level three is being shown, because a second category is already set.
	    		if (filter.getSecondCategory().getOptionSelectedId() != null) {
	    			if (filterResult.getCount() != -1) {
	    				filter.getThirdCategory().setOptionSelectedValue(filterResult.getName());
	    				filter.getThirdCategory().setOptionSelectedId(filterResult.getId());
	    			} else {
	    				filter.setThirdCategory(new FilterCategory());
	    			}
	    			returnResult();
	    		} else if (filter.getFirstCategory().getOptionSelectedId() != null) {
	    			if (filterResult.getCount() != -1) {
	    				filter.getSecondCategory().setOptionSelectedValue(filterResult.getName());
	    				filter.getSecondCategory().setOptionSelectedId(filterResult.getId());
	    			} else {
	    				filter.setThirdCategory(new FilterCategory());
	    			}
	    			if (filterResult.isMoreSubcategories()) {
		    			// The nested picker gets the same request code and the filter with this
		    			// level already stored. Its outcome comes back through onActivityResult,
		    			// which either forwards it or undoes this level.
		    			Intent intent = new Intent(this, DetailFilterActivity.class);
		    			intent.putExtra(FilterActivity.REQUEST_CODE, requestCode);
		    			intent.putExtra(FilterActivity.FILTER_CRITERIA, filter);
		    			startActivityForResult(intent, FilterActivity.FILTER_CATEGORY_REQUEST);
	    			} else {
	        			returnResult();
	    			}
	    		} else {
	    			// Top level is being shown, and the tapped option becomes the first category.
	    			filter.getFirstCategory().setOptionSelectedValue(filterResult.getName());
	    			filter.getFirstCategory().setOptionSelectedId(filterResult.getId());
	    			if (filterResult.isMoreSubcategories()) {
		    			Intent intent = new Intent(this, DetailFilterActivity.class);
		    			intent.putExtra(FilterActivity.REQUEST_CODE, requestCode);
		    			intent.putExtra(FilterActivity.FILTER_CRITERIA, filter);
		    			startActivityForResult(intent, FilterActivity.FILTER_CATEGORY_REQUEST);
	    			} else {
	        			returnResult();
	    			}
	    		}
	    		break;
	    	case FilterActivity.FILTER_COLOR_REQUEST:
	    		filter.getColor().setOptionSelectedValue(filterResult.getName());
	    		filter.getColor().setOptionSelectedId(filterResult.getId());
	    		returnResult();
	    		break;
	    	case FilterActivity.FILTER_BRAND_REQUEST:
	    		filter.getBrand().setOptionSelectedValue(filterResult.getName());
	    		filter.getBrand().setOptionSelectedId(filterResult.getId());
	    		returnResult();
	    		break;
	    	case FilterActivity.FILTER_SHOP_REQUEST:
	    		filter.getShop().setOptionSelectedValue(filterResult.getName());
	    		filter.getShop().setOptionSelectedId(filterResult.getId());
	    		returnResult();
	    		break;
    	}
	}

	/**
	 * Returns the whole filter, not just the changed field, so the caller can replace its own copy
	 * outright.
	 */
	private void returnResult() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(FilterActivity.FILTER_CRITERIA, filter);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
