/*
 * Binds FilterResult rows for DetailFilterActivity, reusing row views through a ViewHolder kept in
 * each view's tag. The request code passed in decides the right-hand control: a rounded swatch in
 * the option's hex color for color pickers. Otherwise it shows an arrow when the option has
 * subcategories, or a radio button when it has none. setResults swaps in the search-filtered list
 * and redraws.
 */
package com.jalvobex.fashion.activities.products;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.model.FilterResult;
import com.jalvobex.fashion.ui.TextViewAller;
import com.jalvobex.fashion.util.Utils;

import java.util.List;

public class DetailFilterAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The list passed in is held by reference, and setResults replaces it with whichever list the
	 * activity is showing.
	 */
	private List<FilterResult> items;
	private int requestCode;

	public DetailFilterAdapter(Context context, List<FilterResult> items, int requestCode) {
		this.context = context;
		this.items = items;
		this.requestCode = requestCode;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Row ids are plain positions, so they change whenever the list is narrowed by search.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// New rows are inflated and their child views cached in a ViewHolder on the tag, while
		// recycled rows reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_detail_filter, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_name = (TextViewAller) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_detail = (TextViewAller) convertView.findViewById(R.id.tv_detail);
			viewHolder.bt_select = (ImageButton) convertView.findViewById(R.id.bt_select);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FilterResult filterResult = items.get(position);

		// A count of -1 marks the "all categories" entry
		if (filterResult.getCount() == -1) {
			viewHolder.tv_name.setText(context.getString(R.string.all_categories, filterResult.getName()));
			// Both text views are set on every bind so a recycled row never keeps the count from
			// an earlier item.
			viewHolder.tv_detail.setText(null);
		} else {
			viewHolder.tv_name.setText(filterResult.getName());
			viewHolder.tv_detail.setText(context.getString(R.string.count_products, String.valueOf(filterResult.getCount())));
		}

		// Only color pickers draw a swatch; the other request codes use the subcategory flag to
		// choose the control.
		if (requestCode == FilterActivity.FILTER_COLOR_REQUEST) {
			GradientDrawable drawable = new GradientDrawable();
			// Falls back to white when the hex value can't be parsed.
			int color = Color.WHITE;
			try {
				color = Color.parseColor(filterResult.getHexColor().toString());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			drawable.setColor(color);
			drawable.setStroke(1, color);
			// The corner radius is 10 dip, converted to pixels for the screen density.
			drawable.setCornerRadius(Utils.convertDip2Pixels(context, 10));
			viewHolder.bt_select.setImageDrawable(drawable);
		} else {
			if (filterResult.isMoreSubcategories()) {
				viewHolder.bt_select.setImageResource(R.drawable.ic_right_arrow_gray);
				viewHolder.bt_select.setBackgroundResource(R.color.transparent);
			} else {
				viewHolder.bt_select.setImageDrawable(null);
				viewHolder.bt_select.setBackgroundResource(R.drawable.radio_button);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextViewAller tv_name;
		TextViewAller tv_detail;
		ImageButton bt_select;
	}

	/**
	 * Notifies the ListView so it redraws rows from the new list at once.
	 */
	public void setResults(List<FilterResult> results) {
		items = results;
		notifyDataSetChanged();
	}
}
