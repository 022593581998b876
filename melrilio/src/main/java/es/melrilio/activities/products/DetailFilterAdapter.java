/*
 * Builds the rows of DetailFilterActivity's option list from a list of FilterResult. The request
 * code fixed at construction decides whether the right side of each row shows a color swatch or a
 * category/selection marker. A row whose count is -1 is shown as the whole-category entry, with no
 * product count. setResults swaps the backing list when the user filters by name.
 */
package es.melrilio.activities.products;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import es.melrilio.R;
import es.melrilio.model.FilterResult;
import es.melrilio.ui.TextViewAller;
import es.melrilio.util.Utils;

import java.util.List;

public class DetailFilterAdapter extends BaseAdapter {

  // ----------------------------- Variables ----------------------------------

  private Context context;
  private LayoutInflater mInflater;
  private List<FilterResult> items;
  /**
   * Set once in the constructor, and compared against FilterActivity.FILTER_COLOR_REQUEST in
   * getView.
   */
  private int requestCode;

  //**********************************************************************************************
  //--------------------------------------- Constructor ---------------------------------------
  //**********************************************************************************************

  public DetailFilterAdapter(Context context, List<FilterResult> items, int requestCode) {
    this.context = context;
    this.items = items;
    this.requestCode = requestCode;

    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  //**********************************************************************************************
  //--------------------------------------- ListView Methods ------------------------------------
  //**********************************************************************************************

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The row position doubles as the id, so ids follow the list on screen rather than the
    // FilterResult ids.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

    // A new row is inflated once, and its child views are cached in a ViewHolder stored as the
    // view's tag. Recycled rows reuse that holder instead of looking the views up again.
    if(convertView == null) {
      convertView = mInflater.inflate(R.layout.item_detail_filter, null);

      holder = new ViewHolder();
      holder.tv_name = (TextViewAller) convertView.findViewById(R.id.tv_name);
      holder.tv_detail = (TextViewAller) convertView.findViewById(R.id.tv_detail);
      holder.bt_select = (ImageButton) convertView.findViewById(R.id.bt_select);

      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder) convertView.getTag();
    }

    FilterResult filterResult = items.get(position);

    // The detail text is cleared explicitly because a recycled row may still show the previous
    // row's product count.
    if(filterResult.getCount() == -1) {
      holder.tv_name.setText(context.getString(R.string.all_categories, filterResult.getName()));
      holder.tv_detail.setText(null);
    }
    else {
      holder.tv_name.setText(filterResult.getName());
      holder.tv_detail.setText(context.getString(R.string.count_products, String.valueOf(filterResult.getCount())));
    }

    if(requestCode == FilterActivity.FILTER_COLOR_REQUEST) {
      GradientDrawable d = new GradientDrawable();
      // The swatch fill and its 1-pixel border use the same parsed color, and its corner radius is
      // 10 dp converted to pixels.
      int color = Color.parseColor(filterResult.getHexColor().toString());
      d.setColor(color);
      d.setStroke(1, color);
      d.setCornerRadius(Utils.convertDip2Pixels(context, 10));
      holder.bt_select.setImageDrawable(d);
    }
    else {
      // Each branch sets both the image and the background, so a recycled row never keeps the
      // other branch's look. An arrow on a transparent background marks a category with another
      // level below it. A radio background with no image marks a final choice.
      if(filterResult.isMoreSubcategories()) {
        holder.bt_select.setImageResource(R.drawable.ic_right_arrow_gray);
        holder.bt_select.setBackgroundResource(R.color.transparent);
      }
      else {
        holder.bt_select.setImageDrawable(null);
        holder.bt_select.setBackgroundResource(R.drawable.radio_button);
      }
    }

    return convertView;
  }

  //**********************************************************************************************
  //--------------------------------------- Visual Functions ------------------------------------
  //**********************************************************************************************

  public void setResults(List<FilterResult> items) {
    // The new list is shown at once. DetailFilterActivity passes either its full list or a
    // filtered copy.
    this.items = items;
    notifyDataSetChanged();
  }

  //**********************************************************************************************
  //------------------------------------- ViewHolder -------------------------------------
  //**********************************************************************************************

  private class ViewHolder {
    TextViewAller tv_name;
    TextViewAller tv_detail;
    ImageButton bt_select;
  }

}
