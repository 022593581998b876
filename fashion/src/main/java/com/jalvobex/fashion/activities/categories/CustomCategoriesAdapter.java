/*
 * Feeds a grid with custom categories. getView inflates or reuses a cell, sets the category name
 * and loads the image URL through Picasso. notifyDataSetChanged(List) replaces the backing list
 * and then redraws. The list is held by reference, so a caller that changes it in place must still
 * call notifyDataSetChanged for the grid to follow. Positions double as item ids.
 */
package com.jalvobex.fashion.activities.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.model.CustomCategory;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid cells of the search tab: each custom category's image and name.
 */
public class CustomCategoriesAdapter extends BaseAdapter {

    private final LayoutInflater mLayoutInflater;
    private final Picasso picasso;
    private List<CustomCategory> customCategories;

    /**
     * The list must not be null, because getCount calls size on it.
     */
    public CustomCategoriesAdapter(Context context, List<CustomCategory> customCategories) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.picasso = Picasso.with(context);
        this.customCategories = customCategories;
    }

    @Override
    public int getCount() {
        return customCategories.size();
    }

    @Override
    public CustomCategory getItem(int position) {
        return customCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells keep no holder, so both findViewById lookups run on every bind.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_custom_category, parent, false);
        }
        CustomCategory customCategory = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_category_name)).setText(customCategory.getName());
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_category_image);
        // A null or empty URL clears the image, so a recycled cell does not go on showing the
        // previous category's picture.
        if (customCategory.getImageUrl() != null && customCategory.getImageUrl().length() > 0) {
            picasso.load(customCategory.getImageUrl()).into(imageView);
        } else {
            imageView.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Swaps in the given list itself, with no copy, then redraws.
     */
    public void notifyDataSetChanged(List<CustomCategory> customCategories) {
        this.customCategories = customCategories;
        notifyDataSetChanged();
    }
}
