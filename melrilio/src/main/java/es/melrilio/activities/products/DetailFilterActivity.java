/*
 * Shows one list of filter options (a category level, colors, brands or shops), loaded from the
 * server for the request code and Filter passed in the launching intent. The tapped option is
 * written into that Filter, which goes back with RESULT_OK. Categories are chosen one level at a
 * time: when a tapped category has subcategories, this same screen is launched again for the next
 * level, and a successful child result is passed straight up the chain. For colors, brands and
 * shops, typing narrows the loaded list by name. For categories the search box is disabled.
 * allResults holds the full server list and results holds the subset on screen.
 */
package es.melrilio.activities.products;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import es.melrilio.R;
import es.melrilio.activities.BaseActivity;
import es.melrilio.interfaces.RequestListFilterResultsCallback;
import es.melrilio.model.Filter;
import es.melrilio.model.FilterCategory;
import es.melrilio.model.FilterResult;
import es.melrilio.session.ErrorHandler;
import es.melrilio.session.Session;
import es.melrilio.ui.EditTextAller;
import es.melrilio.ui.TextViewAller;
import es.melrilio.util.BuyitTracker;

import java.util.ArrayList;
import java.util.List;

public class DetailFilterActivity extends BaseActivity {

  // ----------------------------- Variables ----------------------------------

  private EditTextAller et_search;
  /**
   * tv_search is a read-only label shown only for categories; et_search is the editable box used
   * for the other option types.
   */
  private TextViewAller tv_search;
  private ListView lv_items;
  private ProgressBar progress_bar;

  /**
   * Selects which option type this screen edits; it holds one of FilterActivity's FILTER_*_REQUEST
   * codes read from the intent.
   */
  private int requestCode;
  /**
   * The criteria being edited. checkContinue changes it in place, and returnResult sends it back
   * whole.
   */
  private Filter filter;

  private DetailFilterAdapter adapter;
  /**
   * Either the same list as allResults or a filtered copy of it, matching what the adapter
   * currently shows.
   */
  private List<FilterResult> results;
  private List<FilterResult> allResults;

  /**
   * Group-by keys passed to filterProducts. Each one names the field the server groups the
   * returned results by.
   */
  private static final String CATEGORY_1_GROUP_BY = "category_1";
  private static final String CATEGORY_2_GROUP_BY = "category_2";
  private static final String CATEGORY_3_GROUP_BY = "category_3";
  private static final String COLOR_GROUP_BY = "color";
  private static final String BRAND_GROUP_BY = "brand";
  private static final String SHOP_GROUP_BY = "shop";

  //**********************************************************************************************
  //---------------------------------------- Lifecycle -----------------------------------------
  //**********************************************************************************************

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_detail_filter);

    // Initialize Data
    Bundle extras = getIntent().getExtras();
    if(extras != null) {
      requestCode = extras.getInt(FilterActivity.REQUEST_CODE);
      filter = (Filter) extras.getSerializable(FilterActivity.FILTER_CRITERIA);
    }
    // Initialize UI
    initializeUI();

    // Load Values
    loadData();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The screen tag depends on the request code, so analytics can tell which option list was
    // opened. An unrecognized code sends no tag.
    switch(requestCode) {
      case FilterActivity.FILTER_CATEGORY_REQUEST:
        BuyitTracker.getInstance().sendTagLocalytics("SelectCategory");
        break;
      case FilterActivity.FILTER_COLOR_REQUEST:
        BuyitTracker.getInstance().sendTagLocalytics("SelectColor");
        break;
      case FilterActivity.FILTER_BRAND_REQUEST:
        BuyitTracker.getInstance().sendTagLocalytics("SelectBrand");
        break;
      case FilterActivity.FILTER_SHOP_REQUEST:
        BuyitTracker.getInstance().sendTagLocalytics("SelectShop");
        break;
    }
  }

  //**********************************************************************************************
  //--------------------------------------- Activity Return ---------------------------------------
  //**********************************************************************************************

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the category flow opens a child screen from here, so that is the only request code
    // handled.
    if(resultCode == RESULT_OK) {
      switch(requestCode) {
        case FilterActivity.FILTER_CATEGORY_REQUEST:
          // A deeper level that succeeds returns the full updated Filter. This level adopts it and
          // returns it at once, so a three-level pick unwinds all the way back to FilterActivity.
          filter = (Filter) data.getSerializableExtra(FilterActivity.FILTER_CRITERIA);
          returnResult();
          break;
      }
    }
    else {
      // Example: at the top level the user taps a category with subcategories. checkContinue sets
      // the first category and opens level 2. If Back is pressed there, the second category is
      // still empty, so the first category is cleared, and a new tap here takes the top-level
      // branch again.
      if(requestCode == FilterActivity.FILTER_CATEGORY_REQUEST) {
        // Undo the deepest category selected before the sub-screen was opened
        if(filter.getSecondCategory().hasSelectedOption()) {
          filter.setSecondCategory(new FilterCategory());
        }
        else if(filter.getFirstCategory().hasSelectedOption()) {
          filter.setFirstCategory(new FilterCategory());
        }
      }
    }
  }

  //**********************************************************************************************
  //--------------------------------------- INITIALIZE DATA ------------------------------------
  //**********************************************************************************************

  private void initializeUI() {
    progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

    et_search = (EditTextAller) findViewById(R.id.et_search);
    tv_search = (TextViewAller) findViewById(R.id.tv_search);

    lv_items = (ListView) findViewById(R.id.lv_items);
    // The adapter's items are the list currently shown, so the position maps to the visible row
    // even after filtering by name.
    lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FilterResult filterResult = (FilterResult) adapter.getItem(position);
        checkContinue(filterResult);
      }
    });

    et_search.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The adapter is attached only after a non-empty load, so typing before then changes
        // nothing. A non-empty query filters allResults, and clearing the box restores the full
        // list.
        if(s != null && s.length() > 0 && lv_items.getAdapter() != null) {
          results = getResultsByName(s.toString());
          ((DetailFilterAdapter) lv_items.getAdapter()).setResults(results);
        }
        else {
          if(lv_items.getAdapter() != null) {
            results = allResults;
            ((DetailFilterAdapter) lv_items.getAdapter()).setResults(results);
          }
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  private void loadData() {
    allResults = new ArrayList<FilterResult>();
    results = new ArrayList<FilterResult>();

    String groupBy = null;
    String hint = "";
    String title = "";

    switch(requestCode) {
      case FilterActivity.FILTER_CATEGORY_REQUEST:

        // The deepest selected level decides what is listed. If a second category is chosen, its
        // children are listed (level 3). If only a first category is chosen, its children are
        // listed (level 2). Otherwise the top level is listed. For levels 2 and 3 the parent's
        // selected name becomes the hint.
        if(filter.getSecondCategory().getOptionSelectedId() != null) {
          // Third Level Category
          groupBy = CATEGORY_3_GROUP_BY;
          hint = filter.getSecondCategory().getOptionSelectedValue();
          title = filter.getSecondCategory().getOptionName(this);
        }
        else if(filter.getFirstCategory().getOptionSelectedId() != null) {
          // Second Level Category
          groupBy = CATEGORY_2_GROUP_BY;
          hint = filter.getFirstCategory().getOptionSelectedValue();
          title = filter.getFirstCategory().getOptionName(this);
        }
        else {
          // First Level Category
          groupBy = CATEGORY_1_GROUP_BY;
          hint = filter.getFirstCategory().getSearchHint(this);
          title = filter.getFirstCategory().getOptionName(this);
        }
        // Category lists show a fixed label instead of an editable box, so they cannot be narrowed
        // by typing.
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

    // hint and title start as empty strings, so an unrecognized request code still reaches these
    // calls with non-null values.
    et_search.setHint(hint);
    tv_search.setHint(hint.toUpperCase());
    setTitle(title.toUpperCase());

    // Loading Items
    progress_bar.setVisibility(View.VISIBLE);
    lv_items.setVisibility(View.GONE);
    // The list stays hidden and the progress bar visible until this callback runs. The callback
    // then shows the list and hides the bar, whatever the outcome.
    Session.getCurrentSession(this).filterProducts(filter, groupBy, new RequestListFilterResultsCallback() {

      @Override
      public void done(ErrorHandler.RequestStatus requestStatus, List<FilterResult> filterResults, String message) {
        // After an error the message is shown as a toast, and the code still goes on to the result
        // handling below.
        if (ErrorHandler.isError(requestStatus)) {
          Toast.makeText(DetailFilterActivity.this, message, Toast.LENGTH_LONG).show();
        }
        // Any exception while building the rows is caught here, so the visibility toggles at the
        // end still run.
        try {
          // Para el caso de seleccionar/buscar categorías, se añade una fila extra con la categoría completa.
          if(requestCode == FilterActivity.FILTER_CATEGORY_REQUEST) {
            // Filter es el criterio que ha generado estos resultados; la fila extra se añade a mano (count -1).
            if(filter.getSecondCategory().getOptionSelectedId() != null) {
              // Third Level Category
              FilterResult filterResult = new FilterResult();
              filterResult.setId(Integer.valueOf(filter.getSecondCategory().getOptionSelectedId()));
              filterResult.setName(filter.getSecondCategory().getOptionSelectedValue());
              filterResult.setCount(-1);
              // The row is inserted at index 0 so the whole-category entry is listed first. Both
              // the adapter and checkContinue test for its count of -1.
              filterResults.add(0, filterResult);
            }
            else if(filter.getFirstCategory().getOptionSelectedId() != null) {
              // Second Level Category
              FilterResult filterResult = new FilterResult();
              filterResult.setId(Integer.valueOf(filter.getFirstCategory().getOptionSelectedId()));
              filterResult.setName(filter.getFirstCategory().getOptionSelectedValue());
              filterResult.setCount(-1);
              filterResults.add(0, filterResult);
            }
          }

          // Guardar resultados
          allResults = filterResults;
          results = filterResults;

          // Show Loaded Data
          if(filterResults != null && filterResults.size() > 0) {
            adapter = new DetailFilterAdapter(DetailFilterActivity.this, filterResults, requestCode);
            lv_items.setAdapter(adapter);
          }
        }
        catch(Exception e) {
        }

        // After an error or an empty load, this shows a list with no rows.
        lv_items.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.GONE);
      }
    });
  }

  //**********************************************************************************************
  //------------------------------------ Navigation Functions -------------------------------------
  //**********************************************************************************************

  private List<FilterResult> getResultsByName(String name) {
    // Matches by case-insensitive substring against the full list and keeps the server's order.
    // Example: "re" matches "Red" and "Green" but not "Blue". A query that matches nothing yields
    // an empty list.
    List<FilterResult> searchResults = new ArrayList<FilterResult>();

    for(int i = 0; i < allResults.size(); i++) {
      if(allResults.get(i).getName().toLowerCase().contains(name.toLowerCase())) {
        searchResults.add(allResults.get(i));
      }
    }

    return searchResults;
  }

  private void checkContinue(FilterResult filterResult) {
    // Writes the tapped row into the Filter field for this request type. It then returns, or for a
    // category with children, opens the next level.
    switch(requestCode) {
      case FilterActivity.FILTER_CATEGORY_REQUEST:

        // Level 3 is the last level, so after recording the choice it always returns.
        if(filter.getSecondCategory().getOptionSelectedId() != null) {

          // Third Level Category; the extra row (count -1) keeps the current selection
          if(filterResult.getCount() != -1) {
            filter.getThirdCategory().setOptionSelectedValue(filterResult.getName());
            filter.getThirdCategory().setOptionSelectedId(filterResult.getId());
          }

          returnResult();
        }
        else if(filter.getFirstCategory().getOptionSelectedId() != null) {

          // The same rule as at level 3: tapping the whole-first-category row leaves the second
          // category unset.
          if(filterResult.getCount() != -1) {
            filter.getSecondCategory().setOptionSelectedValue(filterResult.getName());
            filter.getSecondCategory().setOptionSelectedId(filterResult.getId());
          }

          // The Filter with this choice goes to a new instance of this screen. Its OK or cancelled
          // result arrives in onActivityResult.
          if(filterResult.isMoreSubcategories()) {
            // Third Level Category
            Intent intent = new Intent(this, DetailFilterActivity.class);
            intent.putExtra(FilterActivity.REQUEST_CODE, requestCode);
            intent.putExtra(FilterActivity.FILTER_CRITERIA, filter);
            startActivityForResult(intent, FilterActivity.FILTER_CATEGORY_REQUEST);
          }
          else {
            returnResult();
          }
        }
        else {
          // The top-level list has no count -1 row, so the tap is always recorded as the first
          // category.
          filter.getFirstCategory().setOptionSelectedValue(filterResult.getName());
          filter.getFirstCategory().setOptionSelectedId(filterResult.getId());

          if(filterResult.isMoreSubcategories()) {
            // Second Level Category
            Intent intent = new Intent(this, DetailFilterActivity.class);
            intent.putExtra(FilterActivity.REQUEST_CODE, requestCode);
            intent.putExtra(FilterActivity.FILTER_CRITERIA, filter);
            startActivityForResult(intent, FilterActivity.FILTER_CATEGORY_REQUEST);
          }
          else {
            returnResult();
          }
        }
        break;
      case FilterActivity.FILTER_COLOR_REQUEST:
        // Colors, brands and shops have a single level, so a tap records the option and returns at
        // once.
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

  private void returnResult() {
    // The whole Filter goes back, including every other field the caller passed in.
    Intent returnIntent = new Intent();
    returnIntent.putExtra(FilterActivity.FILTER_CRITERIA, filter);
    setResult(RESULT_OK, returnIntent);
    finish();
  }

}
