/*
 * Feeds a filter screen list with one row per criterion of a Filter and keeps a price range bar in
 * step with price bounds fetched from the Session. getItem and getItemViewType map fixed positions
 * to criteria and row kinds: the first four open a detail, the next two toggle, and the rest hold
 * the range bar. Taps on the first six rows are handed to the OnFilterChangeListener, while moving
 * the bar writes the chosen range straight into the filter's price criterion. Bounds are fetched
 * when the price row is first built and again on updateFilterCriteria, and the adapter holds the
 * bar, its labels and the last chosen pins across these calls.
 */
package com.jalvobex.fashion.activities.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.jalvobex.fashion.R;
import com.jalvobex.fashion.interfaces.RequestListFilterPricesCallback;
import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.model.FilterInterface;
import com.jalvobex.fashion.model.FilterPrice;
import com.jalvobex.fashion.model.FilterPrices;
import com.jalvobex.fashion.session.ErrorHandler;
import com.jalvobex.fashion.session.Session;
import com.jalvobex.fashion.ui.TextViewAller;
import com.jalvobex.fashion.util.Utils;

public class FilterAdapter extends BaseAdapter implements RangeBar.OnRangeBarChangeListener {
  /**
   * Step between ticks of the price bar, in the bar's value units; the ticks run from the rounded
   * minimum to the rounded maximum price.
   */
  private static final float INTERVAL_FILTER_PRICE = 5f;
  private Context context;
  private OnFilterChangeListener mListener;
  private LayoutInflater mInflater;
  private Filter filter;
  /**
   * View type ids 0 to 2; ListView needs each type below getViewTypeCount, which returns 3.
   */
  private final static int TYPE_OPEN_DETAIL = 0;
  private final static int TYPE_RADIOBUTTON = 1;
  private final static int TYPE_PRICE = 2;
  /**
   * The price row's bar and labels, taken from the first price row inflated and used by every
   * later bounds refresh; they stay null until getView builds that row.
   */
  private RangeBar rangeBar;
  private TextView rightRange;
  private TextView leftRange;
  /**
   * Fetched bounds after rounding, used as the tick range and as the default and clamping limits
   * for the pins.
   */
  private float minBarValue;
  private float maxBarValue;
  /**
   * Last chosen pin values; both at 0 means no selection yet, so updateRangeBar then spans the
   * full bounds.
   */
  private float oldRangeBarRightValueSelected = 0;
  private float oldRangeBarLeftValueSelected = 0;
  /**
   * Counts the price bounds requests, so that only the answer to the latest one is applied.
   */
  private int pricesRequest = 0;
  /**
   * Source of the price bounds for the current filter, looked up once in the constructor.
   */
  protected Session session;


  public FilterAdapter(Context context, OnFilterChangeListener listener, Filter filter) {
    this.context = context;
    mListener = listener;
    this.filter = filter;
    mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    session = Session.getCurrentSession(context);
  }

  @Override public int getCount() {
    // Row count comes from the filter, while getItem maps positions 0 to 6.
    return filter.getCriteriaCount();
  }

  @Override public FilterInterface getItem(int position) {
    FilterInterface object = null;
    switch (position) {
      // The category row shows the deepest level that has a selection: with a third-level choice
      // and none at the fourth, the third category is returned; with no choice at any level, the
      // first.
      case 0:
        if (filter.getFourthCategory().getOptionSelectedId() != null) {
          object = filter.getFourthCategory();
        } else if (filter.getThirdCategory().getOptionSelectedId() != null) {
          object = filter.getThirdCategory();
        } else if (filter.getSecondCategory().getOptionSelectedId() != null) {
          object = filter.getSecondCategory();
        } else {
          object = filter.getFirstCategory();
        }
        break;
      case 1:
        object = filter.getColor();
        break;
      case 2:
        object = filter.getBrand();
        break;
      case 3:
        object = filter.getShop();
        break;
      case 4:
        object = filter.getDiscounts();
        break;
      case 5:
        object = filter.getFreeShipping();
        break;
      case 6:
        object = filter.getPrice();
        break;
    }
    return object;
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public int getViewTypeCount() {
    return 3;
  }

  @Override public int getItemViewType(int position) {
    int type;
    switch (position) {
      case 0:
      case 1:
      case 2:
      case 3:
        type = TYPE_OPEN_DETAIL;
        break;
      case 4:
      case 5:
        type = TYPE_RADIOBUTTON;
        break;
      default:
        type = TYPE_PRICE;
        break;
    }
    return type;
  }

  /**
   * Builds or reuses a row, then binds it. New detail and toggle rows store a holder in the tag so
   * a recycled view skips findViewById, and click listeners are set again on every bind because a
   * recycled view may now stand for another position.
   */
  @Override public View getView(final int position, View convertView, ViewGroup parent) {
    OpenDetailViewHolder openDetailViewHolder = null;
    RadioButtonViewHolder radioButtonViewHolder = null;

    final int type = getItemViewType(position);

    if (convertView == null) {
      switch (type) {
        case TYPE_OPEN_DETAIL:
          openDetailViewHolder = new OpenDetailViewHolder();
          convertView = mInflater.inflate(R.layout.item_filter_open_detail, null);

          openDetailViewHolder.tv_option = (TextViewAller) convertView.findViewById(R.id.tv_option);
          openDetailViewHolder.ib_detail_disclosure =
              (ImageButton) convertView.findViewById(R.id.ib_detail_disclosure);

          convertView.setTag(openDetailViewHolder);
          break;
        case TYPE_RADIOBUTTON:
          radioButtonViewHolder = new RadioButtonViewHolder();
          convertView = mInflater.inflate(R.layout.item_filter_radiobutton, null);

          radioButtonViewHolder.tv_option = (TextViewAller) convertView.findViewById(R.id.tv_option);
          radioButtonViewHolder.ib_radiobutton =
              (ImageButton) convertView.findViewById(R.id.ib_radiobutton);
          convertView.setTag(radioButtonViewHolder);
          break;
        // The price row has no holder; its views live in the adapter's fields instead, and only
        // the first inflation binds them and starts a bounds request.
        case TYPE_PRICE:
          convertView = mInflater.inflate(R.layout.item_filter_price, null);

          if (rangeBar == null) {

            if (leftRange == null) {
              leftRange = (TextView) convertView.findViewById(R.id.filter_left_range);

            }
            if (rightRange == null) {
              rightRange = (TextView) convertView.findViewById(R.id.filter_right_range);

            }
            rangeBar = (RangeBar) convertView.findViewById(R.id.search_rangebar);

            rangeBar.setOnRangeBarChangeListener(this);

            // Bar and labels stay hidden until the bounds arrive, so they appear only once ticks
            // and pins have been set from the answer.
            rangeBar.setVisibility(View.INVISIBLE);
            leftRange.setVisibility(View.INVISIBLE);
            rightRange.setVisibility(View.INVISIBLE);

            // Worked case: this row's request gets number 1; if updateFilterCriteria starts
            // request 2 before the answer comes, the late answer for 1 fails the check in the
            // callback.
            final int request = ++pricesRequest;
            session.getFilterPrices(filter, new RequestListFilterPricesCallback() {
              @Override
              public void done(ErrorHandler.RequestStatus requestStatus, FilterPrices results,
                  String errorMessage) {
                // The answer for a filter that has since changed is dropped.
                if (request != pricesRequest) return;
                minBarValue = Utils.roundFloatDown(results.getMin_price());
                maxBarValue = Utils.roundFloatUp(results.getMax_price());
                rangeBar.setTickEnd(maxBarValue);
                rangeBar.setTickStart(minBarValue);
                rangeBar.setTickInterval(INTERVAL_FILTER_PRICE);
                // Pins are placed only after the new tick range is set, so a kept selection is
                // clamped to the new bounds.
                updateRangeBar();
                rangeBar.setVisibility(View.VISIBLE);
                leftRange.setVisibility(View.VISIBLE);
                rightRange.setVisibility(View.VISIBLE);
              }
            });
          }
          break;
        default:
          break;
      }
    } else {
      // Reused price rows need no lookup, since their views are held in fields.
      switch (type) {
        case TYPE_OPEN_DETAIL:
          openDetailViewHolder = (OpenDetailViewHolder) convertView.getTag();
          break;
        case TYPE_RADIOBUTTON:
          radioButtonViewHolder = (RadioButtonViewHolder) convertView.getTag();
          break;
        default:
          break;
      }
    }

    FilterInterface filterInterface = getItem(position);

    switch (type) {
      case TYPE_OPEN_DETAIL:
        if (filterInterface.hasSelectedOption()) {
          // A selected detail criterion holds its chosen label as a String; it is shown in the
          // darker color with a close icon instead of the gray name and arrow.
          openDetailViewHolder.tv_option.setText(((String) filterInterface.getOptionSelectedValue()));
          openDetailViewHolder.tv_option.setTextColor(
              context.getResources().getColor(R.color.products_list_name));
          openDetailViewHolder.ib_detail_disclosure.setImageResource(R.drawable.ic_close_red);
        } else {
          openDetailViewHolder.tv_option.setText(filterInterface.getOptionName(context));
          openDetailViewHolder.tv_option.setTextColor(
              context.getResources().getColor(R.color.gray_search));

          openDetailViewHolder.ib_detail_disclosure.setImageResource(R.drawable.ic_right_arrow_gray);
        }

        openDetailViewHolder.tv_option.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            onSelectedOption(position);
          }
        });

        openDetailViewHolder.ib_detail_disclosure.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            onSelectedOption(position);
          }
        });
        break;
      case TYPE_RADIOBUTTON:
        radioButtonViewHolder.tv_option.setText(filterInterface.getOptionName(context));
        // The toggle value is a Boolean, and null counts as off.
        boolean selected =
            filterInterface.getOptionSelectedValue() != null ? (Boolean) filterInterface
                .getOptionSelectedValue() : false;
        radioButtonViewHolder.ib_radiobutton.setImageResource(
            selected ? R.drawable.ic_radiobutton_checked : R.drawable.ic_radiobutton_unchecked);
        radioButtonViewHolder.tv_option.setTextColor(selected ? context.getResources()
            .getColor(R.color.products_list_name) : context.getResources().getColor(R.color.gray_search));
        radioButtonViewHolder.tv_option.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            onSelectedOption(position);
          }
        });
        radioButtonViewHolder.ib_radiobutton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            onSelectedOption(position);
          }
        });
        break;
      default:
        break;
    }

    return convertView;
  }

  /**
   * Pin values arrive as strings and are parsed as floats. The pair is written into the filter's
   * price criterion and remembered, so the next bounds refresh can keep it.
   */
  @Override public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
      String leftPinValue, String rightPinValue) {
    viewRangeValues(leftPinValue, rightPinValue);
    filter.getPrice().setOptionSelectedValue(
        new FilterPrices(Float.valueOf(leftPinValue), Float.valueOf(rightPinValue)));
    oldRangeBarLeftValueSelected = Float.valueOf(leftPinValue);
    oldRangeBarRightValueSelected = Float.valueOf(rightPinValue);
  }

  /**
   * Each label reads the pin value followed by the currency string from resources.
   */
  private void viewRangeValues(String leftPinValue, String rightPinValue) {

    rightRange.setText(String.format("%s %s", rightPinValue,
        context.getResources().getString(R.string.configuration_coin)));
    leftRange.setText(String.format("%s %s", leftPinValue,
        context.getResources().getString(R.string.configuration_coin)));
  }

  /**
   * Positions 0 to 5 map to one listener call each; any other position does nothing.
   */
  private void onSelectedOption(int position) {
    switch (position) {
      case 0:
        mListener.onCategorySelected();
        break;
      case 1:
        mListener.onColorSelected();
        break;
      case 2:
        mListener.onBrandSelected();
        break;
      case 3:
        mListener.onShopSelected();
        break;
      case 4:
        mListener.onDiscountsSelected();
        break;
      case 5:
        mListener.onFreeShippingSelected();
        break;
    }
  }

  /**
   * Swaps in the new filter, redraws the rows from it and fetches fresh price bounds for it.
   */
  public void updateFilterCriteria(Filter filter) {
    this.filter = filter;
    notifyDataSetChanged();
    updateRangeBarWithNewFilter();
  }

  /**
   * Uses the bar and labels set by getView, so the price row must have been built first; they are
   * hidden until the new bounds arrive.
   */
  private void updateRangeBarWithNewFilter() {
    rangeBar.setVisibility(View.INVISIBLE);
    leftRange.setVisibility(View.INVISIBLE);
    rightRange.setVisibility(View.INVISIBLE);

    final int request = ++pricesRequest;
    session.getFilterPrices(filter, new RequestListFilterPricesCallback() {
      @Override
      public void done(ErrorHandler.RequestStatus requestStatus, FilterPrices results, String errorMessage) {
        // The answer for a filter that has since changed is dropped.
        if (request != pricesRequest) return;

        minBarValue = Utils.roundFloatDown(results.getMin_price());
        maxBarValue = Utils.roundFloatUp(results.getMax_price());
        rangeBar.setTickEnd(maxBarValue);
        rangeBar.setTickStart(minBarValue);
        rangeBar.setTickInterval(INTERVAL_FILTER_PRICE);
        updateRangeBar();
        rangeBar.setVisibility(View.VISIBLE);
        leftRange.setVisibility(View.VISIBLE);
        rightRange.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Places the pins for the current bounds: with no earlier selection they span minBarValue to
   * maxBarValue; otherwise each kept pin is clamped into the bounds. Example with bounds 10 to 50
   * and a kept selection of 20 to 60: the left pin is min(20, 50) = 20, and since 50 is below 60
   * the right pin falls back to 50, giving 20 to 50, which is stored as the new selection. Only a
   * bar in range mode is touched.
   */
  public void updateRangeBar() {
    try {
      if (rangeBar.isRangeBar()) {

        float minBarValueToSet, maxBarValueToSet;

        if (oldRangeBarRightValueSelected == 0 && oldRangeBarRightValueSelected ==
            oldRangeBarLeftValueSelected) {
          minBarValueToSet = minBarValue;
          maxBarValueToSet = maxBarValue;
        } else {
          if (minBarValue <= oldRangeBarLeftValueSelected) {
            minBarValueToSet = Math.min(oldRangeBarLeftValueSelected, maxBarValue);
          } else minBarValueToSet = minBarValue;

          if (maxBarValue >= oldRangeBarRightValueSelected) {
            maxBarValueToSet = Math.max(oldRangeBarRightValueSelected, minBarValue);
          } else maxBarValueToSet = maxBarValue;
        }

        rangeBar.setRangePinsByValue(minBarValueToSet, maxBarValueToSet);
        oldRangeBarLeftValueSelected = minBarValueToSet;
        oldRangeBarRightValueSelected = maxBarValueToSet;
      }
    } catch (IllegalArgumentException iAE) {
      // A value the bar rejects is only logged, and the stored selection is left as it was.
      iAE.printStackTrace();
    }
  }

  /**
   * Moves the pins back to the full fetched bounds and forgets the selection, so the next bounds
   * refresh spans its full range. As in updateRangeBar, a rejected value is only logged.
   */
  public void cleanRangeBar() {
    try {
      if (rangeBar.isRangeBar()) {
        rangeBar.setRangePinsByValue(minBarValue, maxBarValue);
      }
    } catch (IllegalArgumentException iAE) {
      iAE.printStackTrace();
    }
    oldRangeBarLeftValueSelected = 0;
    oldRangeBarRightValueSelected = 0;
  }

  private void onSelectedPrice(FilterPrice.PriceInterval selectedPriceTier) {
    mListener.onPriceSelected(selectedPriceTier);
  }

  /**
   * Holds the views of a detail row so a recycled view skips its lookups.
   */
  private class OpenDetailViewHolder {
    TextViewAller tv_option;
    ImageButton ib_detail_disclosure;
  }

  private class RadioButtonViewHolder {
    TextViewAller tv_option;
    ImageButton ib_radiobutton;
  }
}
