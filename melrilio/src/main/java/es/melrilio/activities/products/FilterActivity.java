/*
 * Shows the filter summary list. The Filter is the only state, and a FilterAdapter draws it. Each
 * OnFilterChangeListener callback from the adapter either clears a field that is already chosen or
 * opens DetailFilterActivity to pick one. Every launch goes through the overridden
 * startActivityForResult, which attaches the request code and the current Filter. A RESULT_OK
 * reply replaces the Filter and redraws the list. The Filter survives activity recreation through
 * the saved instance state, and the search button hands it to FilterResultsActivity.
 */
package es.melrilio.activities.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import es.melrilio.R;
import es.melrilio.activities.BaseActivity;
import es.melrilio.model.Filter;
import es.melrilio.model.FilterBrand;
import es.melrilio.model.FilterCategory;
import es.melrilio.model.FilterColor;
import es.melrilio.model.FilterPrice;
import es.melrilio.model.FilterShop;
import es.melrilio.util.BuyitTracker;

public class FilterActivity extends BaseActivity implements OnFilterChangeListener {

  // ----------------------------- Variables ----------------------------------

  private FilterAdapter adapter;
  private ListView lv_filter;

  private Filter filter;

  /**
   * DetailFilterActivity also switches on these codes to decide which option type it lists and
   * edits.
   */
  public static final int FILTER_CATEGORY_REQUEST = 100;
  public static final int FILTER_COLOR_REQUEST = 101;
  public static final int FILTER_BRAND_REQUEST = 102;
  public static final int FILTER_SHOP_REQUEST = 103;

  /**
   * Extra keys shared with DetailFilterActivity, one for the request code and one for the
   * serialized Filter.
   */
  public static final String REQUEST_CODE = "requestCode";
  public static final String FILTER_CRITERIA = "FILTER_CRITERIA";

  //**********************************************************************************************
  //---------------------------------------- Lifecycle -----------------------------------------
  //**********************************************************************************************

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_filter);

    // Initialize Data
    initializeData();
    // A fresh Filter is created first and then replaced by the saved one after recreation. Both
    // steps happen before initializeUI, so the adapter is built with the restored Filter.
    if (savedInstanceState != null) {
      filter = (Filter) savedInstanceState.getSerializable(FILTER_CRITERIA);
    }
    // Initialize UI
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

    BuyitTracker.getInstance().sendTagLocalytics("Filter");
  }

  //**********************************************************************************************
  //--------------------------------------- INITIALIZE DATA ------------------------------------
  //**********************************************************************************************

  private void initializeData() {
    filter = new Filter();
  }

  private void initializeUI() {
    // Initialize Header
    findViewById(R.id.tv_filter).setVisibility(View.GONE);

    // Initialize Filter Content
    lv_filter = (ListView) findViewById(R.id.lv_filter);
    // The activity is passed both as the context and as the listener that receives the row
    // callbacks.
    adapter = new FilterAdapter(this, this, filter);
    lv_filter.setAdapter(adapter);

    // Initialize Buttons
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
  }

  //**********************************************************************************************
  //-------------------------------------- ON FILTER CHANGE --------------------------------------
  //**********************************************************************************************

  @Override
  public void onCategorySelected() {
    // When a first category is already chosen, a tap clears all three levels at once. Otherwise
    // the category picker opens at the top level.
    if(filter.getFirstCategory().hasSelectedOption()) {
      filter.setFirstCategory(new FilterCategory());
      filter.setSecondCategory(new FilterCategory());
      filter.setThirdCategory(new FilterCategory());
      adapter.updateFilterCriteria(filter);
    }
    else {
      Intent intent = new Intent(this, DetailFilterActivity.class);
      startActivityForResult(intent, FILTER_CATEGORY_REQUEST);
    }
  }

  @Override
  public void onColorSelected() {
    // The same toggle as for categories: a chosen color is cleared, and an empty one opens the
    // picker.
    if(filter.getColor().hasSelectedOption()) {
      filter.setColor(new FilterColor());
      adapter.updateFilterCriteria(filter);
    }
    else {
      Intent intent = new Intent(this, DetailFilterActivity.class);
      startActivityForResult(intent, FILTER_COLOR_REQUEST);
    }
  }

  @Override
  public void onBrandSelected() {
    if(filter.getBrand().hasSelectedOption()) {
      filter.setBrand(new FilterBrand());
      adapter.updateFilterCriteria(filter);
    }
    else {
      Intent intent = new Intent(this, DetailFilterActivity.class);
      startActivityForResult(intent, FILTER_BRAND_REQUEST);
    }
  }

  @Override
  public void onShopSelected() {
    if(filter.getShop().hasSelectedOption()) {
      filter.setShop(new FilterShop());
      adapter.updateFilterCriteria(filter);
    }
    else {
      Intent intent = new Intent(this, DetailFilterActivity.class);
      startActivityForResult(intent, FILTER_SHOP_REQUEST);
    }
  }

  @Override
  public void onDiscountsSelected() {
    // Toggles the flag: null or false becomes true, and true becomes false, so the first tap
    // switches it on. Free shipping and free returns below follow the same rule.
    filter.getDiscounts().setOptionSelectedValue(filter.getDiscounts().getOptionSelectedValue() == null || filter.getDiscounts().getOptionSelectedValue() != true);
    adapter.updateFilterCriteria(filter);
  }

  @Override
  public void onFreeShippingSelected() {
    filter.getFreeShipping().setOptionSelectedValue(filter.getFreeShipping().getOptionSelectedValue() == null || filter.getFreeShipping().getOptionSelectedValue() != true);
    adapter.updateFilterCriteria(filter);
  }

  @Override
  public void onFreeReturnsSelected() {
    filter.getFreeReturns().setOptionSelectedValue(filter.getFreeReturns().getOptionSelectedValue() == null || filter.getFreeReturns().getOptionSelectedValue() != true);
    adapter.updateFilterCriteria(filter);
  }

  @Override
  public void onPriceSelected(FilterPrice.PriceTier selectedPriceTier) {
    // FilterPrice decides: a selected tier clears the selection, a neighbouring one is added, any
    // other replaces it.
    filter.getPrice().setOptionSelectedValue(selectedPriceTier);
    adapter.updateFilterCriteria(filter);
  }

  //**********************************************************************************************
  //--------------------------------------- Launch Activity -------------------------------------
  //**********************************************************************************************

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    // Every launch from this screen, including the four pickers, carries the request code and the
    // current Filter as extras. DetailFilterActivity reads both in onCreate.
    intent.putExtra(REQUEST_CODE, requestCode);
    intent.putExtra(FILTER_CRITERIA, filter);
    super.startActivityForResult(intent, requestCode);
  }

  //**********************************************************************************************
  //--------------------------------------- Activity Return -------------------------------------
  //**********************************************************************************************

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled picker leaves the Filter unchanged. For any OK result the list is redrawn, even
    // for a code not listed in the switch.
    if(resultCode == RESULT_OK) {
      switch(requestCode) {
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

  //**********************************************************************************************
  //--------------------------------------- Filter Methods -------------------------------------
  //**********************************************************************************************

  private void cleanFilter() {
    // Replaces the whole Filter with a new one instead of clearing it field by field, so every
    // selection, including prices and toggles, is dropped.
    filter = new Filter();
    adapter.updateFilterCriteria(filter);
  }

  private void performSearch() {
    // The search is tracked before launch. This screen is not finished, so Back from the results
    // returns to the current criteria.
    BuyitTracker.getInstance().useProductFilter(this, filter);

    Intent intent = new Intent(this, FilterResultsActivity.class);
    intent.putExtra(FILTER_CRITERIA, filter);
    startActivity(intent);
  }

}
