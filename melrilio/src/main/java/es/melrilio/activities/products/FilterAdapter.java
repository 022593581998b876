/*
 * Builds the rows of a product filter list from a Filter model, one row per criterion, and reports
 * taps on them to an OnFilterChangeListener. The row position drives everything: getItem picks the
 * criterion, getItemViewType picks one of three layouts, and onSelectedOption picks the callback.
 * These three switches must therefore keep the same order: category, color, brand, shop,
 * discounts, free shipping, free returns, price. getView inflates or reuses a row, binds it from
 * its criterion and rewires its click listeners, while updateFilterCriteria swaps the model and
 * redraws the list.
 */
package es.melrilio.activities.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import es.melrilio.R;
import es.melrilio.model.Filter;
import es.melrilio.model.FilterInterface;
import es.melrilio.model.FilterPrice.PriceTier;
import es.melrilio.ui.TextViewAller;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

	/**
	 * View type ids, which ListView requires to run from 0 up to getViewTypeCount() minus one, so
	 * a new layout needs a new id here and a higher count below.
	 */
	private static final int TYPE_OPEN_DETAIL = 0;
	private static final int TYPE_RADIOBUTTON = 1;
	private static final int TYPE_PRICE = 2;

    /**
     * Used to read colors and text styles, both in getView and in PriceViewHolder.
     */
    private Context context;
    private LayoutInflater mInflater;
    private OnFilterChangeListener mListener;
    /**
     * The model every row reads from, replaced only through updateFilterCriteria.
     */
    private Filter filter;

    public FilterAdapter(Context context, OnFilterChangeListener listener, Filter filter) {
        this.context = context;
        this.mListener = listener;
        this.filter = filter;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count comes from the model, while getItem returns a criterion only for positions 0
        // to 7 and null for any other.
        return filter.getCriteriaCount();
    }

    @Override
    public FilterInterface getItem(int position) {
        FilterInterface object = null;

        // Position decides the criterion, and getItemViewType and onSelectedOption follow this
        // same order.
        switch (position) {
        case 0:
            // The category row shows the deepest level that has a choice: third if set, else
            // second, else first. For example, with a second-level choice and no third-level one,
            // the second category is returned, so the row shows that choice.
            if (filter.getThirdCategory().getOptionSelectedId() != null) {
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
            object = filter.getFreeReturns();
            break;
        case 7:
            object = filter.getPrice();
            break;
        }

        return object;
    }

    @Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so ListView keeps one
        // recycle pool per layout and never hands a row to the wrong layout.
        return 3; // opendetail, radiobutton, price
    }
	
	@Override
    public int getItemViewType(int position) {
        int type;
        // Category, color, brand and shop open a detail choice, and discounts, free shipping and
        // free returns are on/off switches. Every position from 7 up is drawn as the price row.
        switch (position) {
            case 0:
            case 1:case 2:case 3:
                type = TYPE_OPEN_DETAIL;
                break;
            case 4:
            case 5:
            case 6:
                type = TYPE_RADIOBUTTON;
                break;
            default:
                type = TYPE_PRICE;
                break;
        }
        return type;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// Only the holder matching this row's type gets set; the other two stay null and are never
    	// touched below.
    	OpenDetailViewHolder openDetailViewHolder = null;
    	RadioButtonViewHolder radioButtonViewHolder = null;
    	PriceViewHolder priceViewHolder = null;
        int type = getItemViewType(position);
        // With no recycled row, the layout for this type is inflated and its child views are
        // cached in a holder stored as the view's tag, so later binds skip findViewById.
        if (convertView == null) {
            switch (type) {
                case TYPE_OPEN_DETAIL:
                	openDetailViewHolder = new OpenDetailViewHolder();
                    convertView = mInflater.inflate(R.layout.item_filter_open_detail, null);
                    openDetailViewHolder.tv_option = (TextViewAller)convertView.findViewById(R.id.tv_option);
                    openDetailViewHolder.ib_detail_disclosure = (ImageButton)convertView.findViewById(R.id.ib_detail_disclosure);
                    convertView.setTag(openDetailViewHolder);
                    break;
                case TYPE_RADIOBUTTON:
                	radioButtonViewHolder = new RadioButtonViewHolder();
                    convertView = mInflater.inflate(R.layout.item_filter_radiobutton, null);
                    radioButtonViewHolder.tv_option = (TextViewAller)convertView.findViewById(R.id.tv_option);
                    radioButtonViewHolder.ib_radiobutton = (ImageButton)convertView.findViewById(R.id.ib_radiobutton);
                    convertView.setTag(radioButtonViewHolder);
                    break;
                case TYPE_PRICE:
                	priceViewHolder = new PriceViewHolder();
                    convertView = mInflater.inflate(R.layout.item_filter_price, null);
                    priceViewHolder.tv_option = (TextViewAller)convertView.findViewById(R.id.tv_option);
                    priceViewHolder.price_1 = (LinearLayout)convertView.findViewById(R.id.price_1);
                    priceViewHolder.price_2 = (LinearLayout)convertView.findViewById(R.id.price_2);
                    priceViewHolder.price_3 = (LinearLayout)convertView.findViewById(R.id.price_3);
                    priceViewHolder.price_4 = (LinearLayout)convertView.findViewById(R.id.price_4);
                    priceViewHolder.tv_price_title_1 = (TextViewAller)convertView.findViewById(R.id.tv_price_title_1);
                    priceViewHolder.tv_price_title_2 = (TextViewAller)convertView.findViewById(R.id.tv_price_title_2);
                    priceViewHolder.tv_price_title_3 = (TextViewAller)convertView.findViewById(R.id.tv_price_title_3);
                    priceViewHolder.tv_price_title_4 = (TextViewAller)convertView.findViewById(R.id.tv_price_title_4);
                    priceViewHolder.tv_price_subtitle_1 = (TextViewAller)convertView.findViewById(R.id.tv_price_subtitle_1);
                    priceViewHolder.tv_price_subtitle_2 = (TextViewAller)convertView.findViewById(R.id.tv_price_subtitle_2);
                    priceViewHolder.tv_price_subtitle_3 = (TextViewAller)convertView.findViewById(R.id.tv_price_subtitle_3);
                    priceViewHolder.tv_price_subtitle_4 = (TextViewAller)convertView.findViewById(R.id.tv_price_subtitle_4);
                    convertView.setTag(priceViewHolder);
                    break;
            }
        } else {
            // ListView only hands back a recycled row of the same view type, so the tag holds the
            // holder class that matches type.
            switch (type) {
                case TYPE_OPEN_DETAIL:
                	openDetailViewHolder = (OpenDetailViewHolder) convertView.getTag();
                    break;
                case TYPE_RADIOBUTTON:
                	radioButtonViewHolder = (RadioButtonViewHolder) convertView.getTag();
                    break;
                case TYPE_PRICE:
                	priceViewHolder = (PriceViewHolder) convertView.getTag();
                    break;
            }
        }

        FilterInterface filterInterface = getItem(position);

        // bind the data efficiently with the holder.
        switch (type) {
            // With a choice made, the row shows the chosen value in the dark color with a close
            // icon; otherwise it shows the criterion's name in gray with an arrow. The value is
            // cast to String, so detail criteria must store their choice as a string.
            case TYPE_OPEN_DETAIL:
            	if (filterInterface.hasSelectedOption()) {
            		openDetailViewHolder.tv_option.setText((String)filterInterface.getOptionSelectedValue());
            		openDetailViewHolder.tv_option.setTextColor(context.getResources().getColor(R.color.products_list_name));
            		openDetailViewHolder.ib_detail_disclosure.setImageResource(R.drawable.ic_close_red);
            	} else {
            		openDetailViewHolder.tv_option.setText(filterInterface.getOptionName(context));
                	openDetailViewHolder.tv_option.setTextColor(context.getResources().getColor(R.color.gray_search));
                	openDetailViewHolder.ib_detail_disclosure.setImageResource(R.drawable.ic_right_arrow_gray);
            	}
            	// Listeners are set on every bind, not only at inflation, because a recycled row
            	// may have served another position and would otherwise report that one. The
            	// position is final so the anonymous class can capture it.
            	openDetailViewHolder.tv_option.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onSelectedOption(position);						
					}
				});
            	openDetailViewHolder.ib_detail_disclosure.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onSelectedOption(position);						
					}
				});
                break;
            case TYPE_RADIOBUTTON:
            	
            	radioButtonViewHolder.tv_option.setText(filterInterface.getOptionName(context));
            	// A missing value counts as unchecked. A null value gives false, the unchecked
            	// icon and gray text, while Boolean.TRUE gives the checked icon and dark text.
            	Boolean isChecked = (Boolean) (filterInterface.getOptionSelectedValue() != null ? filterInterface.getOptionSelectedValue() : false);
            	radioButtonViewHolder.ib_radiobutton.setImageResource(isChecked ? R.drawable.ic_radiobutton_checked : R.drawable.ic_radiobutton_unchecked);
            	radioButtonViewHolder.tv_option.setTextColor(isChecked ? context.getResources().getColor(R.color.products_list_name) :
            																context.getResources().getColor(R.color.gray_search));
            	// The label and the radio icon both report the same position, so either one can be
            	// tapped.
            	radioButtonViewHolder.tv_option.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onSelectedOption(position);						
					}
				});
            	radioButtonViewHolder.ib_radiobutton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onSelectedOption(position);						
					}
				});
            	
            	break;
            case TYPE_PRICE:
                priceViewHolder.tv_option.setText(filterInterface.getOptionName(context));
                // The selected value is cast to a list of PriceTier, so the price criterion must
                // store its choice that way.
                if (filterInterface.hasSelectedOption()) {
                	priceViewHolder.tv_option.setTextColor(context.getResources().getColor(R.color.products_list_name));
                	priceViewHolder.markPrices((List<PriceTier>)filterInterface.getOptionSelectedValue());
                } else {
                	priceViewHolder.tv_option.setTextColor(context.getResources().getColor(R.color.gray_search));
                	priceViewHolder.unmarkAllPrices();
                }
                // Each of the four blocks reports its own fixed tier rather than the row position.
                // onSelectedOption has no action for position 7, so price taps arrive only through
                // onPriceSelected.
                priceViewHolder.price_1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onSelectedPrice(PriceTier.FIRST);
					}
				});
                priceViewHolder.price_2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onSelectedPrice(PriceTier.SECOND);
					}
				});
                priceViewHolder.price_3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onSelectedPrice(PriceTier.THIRD);
					}
				});
                priceViewHolder.price_4.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onSelectedPrice(PriceTier.FOURTH);
					}
				});
                break;
        }
        
        
        


        return convertView;
    }
    
    /**
     * Maps a tapped row to its listener callback, using the same position order as getItem.
     */
    private void onSelectedOption(int position){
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
        case 6:
        	mListener.onFreeReturnsSelected();
            break;
        // The price row is handled per tier by onSelectedPrice, so a tap on the whole row does
        // nothing here.
        case 7:
            break;
        }
    }
    
    private void onSelectedPrice(PriceTier selectedPriceTier){
    	mListener.onPriceSelected(selectedPriceTier);
    }

    /**
     * Cached child views for a category, color, brand or shop row.
     */
    private static class OpenDetailViewHolder {
    	TextViewAller tv_option;
        ImageButton ib_detail_disclosure;
    }
    
    /**
     * Cached child views for an on/off row.
     */
    private static class RadioButtonViewHolder {
    	TextViewAller tv_option;
    	ImageButton ib_radiobutton;
    }

    /**
     * Not static because its mark methods read the adapter's context to apply text styles.
     */
    private class PriceViewHolder {
    	TextViewAller tv_option;
    	/**
    	 * Together, price_N, tv_price_title_N and tv_price_subtitle_N make up the block for tier
    	 * N, FIRST to FOURTH.
    	 */
    	LinearLayout price_1;
        LinearLayout price_2;
        LinearLayout price_3;
        LinearLayout price_4;
        TextViewAller tv_price_title_1;
        TextViewAller tv_price_title_2;
        TextViewAller tv_price_title_3;
        TextViewAller tv_price_title_4;
        TextViewAller tv_price_subtitle_1;
        TextViewAller tv_price_subtitle_2;
        TextViewAller tv_price_subtitle_3;
        TextViewAller tv_price_subtitle_4;
        
        /**
         * Restores all four tier blocks to a transparent background and the unselected title and
         * subtitle styles.
         */
        public void unmarkAllPrices(){
            price_1.setBackgroundResource(R.color.transparent);
        	price_2.setBackgroundResource(R.color.transparent);
        	price_3.setBackgroundResource(R.color.transparent);
        	price_4.setBackgroundResource(R.color.transparent);
        	tv_price_title_1.setTextAppearance(context, R.style.filter_price_section_header);
        	tv_price_title_2.setTextAppearance(context, R.style.filter_price_section_header);
        	tv_price_title_3.setTextAppearance(context, R.style.filter_price_section_header);
        	tv_price_title_4.setTextAppearance(context, R.style.filter_price_section_header);
        	tv_price_subtitle_1.setTextAppearance(context, R.style.filter_price_section_detail);
        	tv_price_subtitle_2.setTextAppearance(context, R.style.filter_price_section_detail);
        	tv_price_subtitle_3.setTextAppearance(context, R.style.filter_price_section_detail);
        	tv_price_subtitle_4.setTextAppearance(context, R.style.filter_price_section_detail);
        }
        
        public void markPrices(List<PriceTier> selectedPriceTiers){
        	// Resetting first means a tier dropped from the list loses its highlight on a recycled
        	// row. An empty list leaves all four blocks unmarked, and a tier listed twice is just
        	// marked twice. For example, [SECOND, FOURTH] turns blocks 2 and 4 green and leaves 1
        	// and 3 plain.
        	unmarkAllPrices();
        	for (PriceTier selectedPrice : selectedPriceTiers){
        		switch (selectedPrice) {
                case FIRST:
                	price_1.setBackgroundResource(R.color.green_message);
                	tv_price_title_1.setTextAppearance(context, R.style.filter_price_section_header_selected);
                	tv_price_subtitle_1.setTextAppearance(context, R.style.filter_price_section_detail_selected);
                    break;
                case SECOND:
                	price_2.setBackgroundResource(R.color.green_message);
                	tv_price_title_2.setTextAppearance(context, R.style.filter_price_section_header_selected);
                	tv_price_subtitle_2.setTextAppearance(context, R.style.filter_price_section_detail_selected);
                    break;
                case THIRD:
                	price_3.setBackgroundResource(R.color.green_message);
                	tv_price_title_3.setTextAppearance(context, R.style.filter_price_section_header_selected);
                	tv_price_subtitle_3.setTextAppearance(context, R.style.filter_price_section_detail_selected);
                    break;
                case FOURTH:
                	price_4.setBackgroundResource(R.color.green_message);
                	tv_price_title_4.setTextAppearance(context, R.style.filter_price_section_header_selected);
                	tv_price_subtitle_4.setTextAppearance(context, R.style.filter_price_section_detail_selected);
                    break;
            }
        	}

        }

    }
    
    /**
     * Swaps in a new model and asks the ListView to rebind every row, so headings, checks and
     * price marks reflect the new choices.
     */
    public void updateFilterCriteria(Filter filter){
    	this.filter = filter;
    	notifyDataSetChanged();
    }

}
