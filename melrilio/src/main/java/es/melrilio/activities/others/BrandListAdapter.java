/*
 * Binds a list of brands to rows. Each row shows the brand logo, an icon and label for the brand's
 * latest offer or catalog, and an alarm icon that reflects the current session's subscription to
 * that brand. Views are recycled through a holder stored in each row's tag. Tapping the alarm
 * hands the brand back to the hosting SearchBrandActivity, which toggles the subscription.
 * setBrands swaps in a new list, such as a filtered one, and redraws.
 */
package es.melrilio.activities.others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import es.melrilio.R;
import es.melrilio.model.Brand;
import es.melrilio.session.Session;
import es.melrilio.ui.TextViewAller;

import java.util.List;

public class BrandListAdapter extends BaseAdapter {

    private Context context;
    private List<Brand> brands;
    private Session session;

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
		ImageView brandImageView;
        ImageView iv_item_icon;
        TextViewAller availableOfferTextView;
		ImageView iv_alarm;
    }

    /**
     * The session is looked up once here and queried on every bind for subscription state; the
     * list is stored as passed.
     */
    public BrandListAdapter(Context context, List<Brand> brands) {
        this.context = context;
        this.brands = brands;
        session = Session.getCurrentSession(context);
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A null convertView means no row can be reused, so a new one is inflated and its holder
		// built; otherwise the holder saved in the tag is taken back.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.brand_offer_list_item,
					parent, false);

			vh = new ViewHolder();
            vh.brandImageView = (ImageView) convertView.findViewById(R.id.brandLogoImageView);
            vh.iv_item_icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			vh.availableOfferTextView = (TextViewAller) convertView.findViewById(R.id.availableOfferTextView);
			vh.iv_alarm = (ImageView) convertView.findViewById(R.id.iv_alarm);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

        Brand brand = brands.get(position);

        Picasso.with(context)
                .load(brand.getOriginalImageUrl())
                .into(vh.brandImageView);

        // An active offer wins over an active catalog: a brand with both shows only the offer icon
        // and label.
        if(brand.getLastActiveItem() !=null && brand.getLastActiveItem().getLastActiveOffer() != null) {
            Picasso.with(context)
                .load(R.drawable.gris_oferta)
                .into(vh.iv_item_icon);
            vh.availableOfferTextView.setText(R.string.offer_available);
        }else if(brand.getLastActiveItem() !=null && brand.getLastActiveItem().getLastActiveCatalog() != null) {
            Picasso.with(context)
                    .load(R.drawable.gris_catalogo)
                    .into(vh.iv_item_icon);
            vh.availableOfferTextView.setText(R.string.catalog_available);
        }else {
            // Both must be cleared because a recycled row still shows the icon and text of the
            // brand it last displayed.
            vh.iv_item_icon.setImageDrawable(null);
            vh.availableOfferTextView.setText("");
        }

        // si la marca esta suscrita/no suscrita actualizo la imagen
        if(session.isUserSubscribedToBrand(brand.getId())) {
            Picasso.with(context)
                    .load(R.drawable.ic_action_alarm_on)
                    .into(vh.iv_alarm);
        }else {
            Picasso.with(context)
                    .load(R.drawable.ic_action_alarm_off)
                    .into(vh.iv_alarm);
        }
        // actualizo la imagen a la que pongo el click
        vh.iv_alarm.setTag(position);
        // asigno el listener
        vh.iv_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rescato la posicion
                int position = (Integer)v.getTag();
                // rescato el brand
                Brand brand = brands.get(position);
                // Only a SearchBrandActivity host reacts; under any other context the tap does
                // nothing.
                if(context instanceof SearchBrandActivity) {
                    // invoco al metodo de la actividad
                    ((SearchBrandActivity)context).toggleChangeAlarm(brand);
                }
                
            }
        });

		return convertView;
    }

    // actualiza las marcas
    public void setBrands(List<Brand> brands) {
        // Stores the list as passed and notifies the list view, which rebinds every visible row
        // against it.
        this.brands = brands;
        this.notifyDataSetChanged();
    }
}
