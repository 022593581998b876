/*
 * Shows a swipeable pager of one brand's offer and catalog detail pages, starting from the item
 * named in the launching intent. onCreate reads the ids from the intent and builds two id lists,
 * each with the selected item first and then the session's other ids for that brand. It passes
 * both lists to the pager adapter. Page changes refresh the "n of total" counter and the alarm
 * origin string, which depends on which list the current position falls in. onStart and onStop
 * bracket a one-second timer whose running count is sent as an analytics event.
 */
package com.jalvobex.fashion.activities.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BaseActivity;
import com.jalvobex.fashion.activities.others.RateBuyIt;
import com.jalvobex.fashion.interfaces.OnActionBarRequested;
import com.jalvobex.fashion.interfaces.OnLoadedItemDetailsListener;
import com.jalvobex.fashion.ui.TextViewAllerLight;
import com.jalvobex.fashion.util.BuyitTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShowItemDetailsActivity extends BaseActivity implements OnLoadedItemDetailsListener, OnActionBarRequested {

	/**
	 * Intent extra keys. The offer and catalog ids default to -1 when absent, and -1 means no
	 * selected item of that kind; the brand id and navigation extras are required.
	 */
	public static final String OFFER_ID_KEY = "es.melrilio.offerid";
	public static final String CATALOG_ID_KEY = "es.melrilio.catalogid";
	public static final String BRAND_ID_KEY = "es.melrilio.brandid";
	public static final String BRAND_NAME = "es.melrilio.brandname";

	public static final String NAVIGATION_KEY = "es.melrilio.navigation";

	private int offerId;
	private int catalogId;

	private int brandId;
	private String brandName;
	private String navigation;

	/**
	 * Pager pages cover both lists, so the page total is the sum of their sizes.
	 */
	private List<Integer> offersOfSameBrand;
	private List<Integer> catalogsOfSameBrand;

	private ViewPager offerDetailsViewPager;
	private LinearLayout offerDetailsContainer;

	private TextViewAllerLight pageCounterTextView;

	/**
	 * Set once the details are first made visible; after that, showItemDetails ignores every later
	 * call.
	 */
	private boolean hideFlag = false;
	private boolean customizedActionBar = false;

	/**
	 * Set in onCreate and then on each page selection. If both ids are given, the catalog origin
	 * wins because it is assigned last.
	 */
	private String originForAlarm = null;

	// contador de tiempo: segundos que el usuario pasa viendo los detalles,
	// se envían a analytics al parar la actividad
	private Timer timer;
	/**
	 * Volatile because the timer thread increments it and onStop reads it on the UI thread.
	 */
	private volatile double offerTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.show_offer_details_activity_layout);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		offerDetailsContainer = (LinearLayout) findViewById(R.id.offerDetailsMainContainer);
		offerDetailsViewPager = (ViewPager) findViewById(R.id.offerDetailsViewPager);
		pageCounterTextView = (TextViewAllerLight) findViewById(R.id.offerDetailsPageCounter);

		offerDetailsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// con la posición sabemos si estamos en modo oferta o en modo catálogo para el origen de la alarma
				final boolean offerDetailsMode = offerId != -1;

				if (offerDetailsMode) {

					// In offer mode the offers list occupies the first positions, so with 3 offers
					// and 2 catalogs, positions 0-2 give the offer origin and positions 3-4 the
					// catalog origin.
					if (position <= offersOfSameBrand.size() - 1) {
						originForAlarm = getString(R.string.property_origin_offer_details);
					} else {
						originForAlarm = getString(R.string.property_origin_catalog_details);
					}

				} else {

					// Catalog mode reverses the order, with catalogs first and offers after.
					if (position <= catalogsOfSameBrand.size() - 1) {
						originForAlarm = getString(R.string.property_origin_catalog_details);
					} else {
						originForAlarm = getString(R.string.property_origin_offer_details);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// Settling follows a released swipe, so the counter reads the pager's new current
				// item.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					// hay que actualizar el título de la barra de navegación
					// con el número de la posición mas uno
					updatePageCounterTitle();
				}
			}
		});

		findViewById(R.id.offerDetailsBackward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counter is refreshed right after the move, from the pager's current item.
				offerDetailsViewPager.setCurrentItem(offerDetailsViewPager.getCurrentItem() - 1);
				updatePageCounterTitle();
			}
		});

		findViewById(R.id.offerDetailsForward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				offerDetailsViewPager.setCurrentItem(offerDetailsViewPager.getCurrentItem() + 1);
				updatePageCounterTitle();
			}
		});

		final Intent receivedIntent = getIntent();

		offerId = receivedIntent.getIntExtra(OFFER_ID_KEY, -1);
		catalogId = receivedIntent.getIntExtra(CATALOG_ID_KEY, -1);

		// A missing brand id aborts creation with an exception, before the session lookups that
		// need it.
		if (!receivedIntent.hasExtra(BRAND_ID_KEY)) {
			throw new IllegalArgumentException("Show offer details activity must receive the id of the brand which the offer belongs");
		} else {
			brandId = receivedIntent.getIntExtra(BRAND_ID_KEY, -1);
			brandName = receivedIntent.getStringExtra(BRAND_NAME);
		}

		if (!receivedIntent.hasExtra(NAVIGATION_KEY)) {
			throw new IllegalArgumentException("Show offer details activity must receive the id of the brand which the offer belongs");
		} else {
			navigation = receivedIntent.getStringExtra(NAVIGATION_KEY);
		}

		// The selected offer goes first so it becomes the first page. Session ids equal to it are
		// skipped to avoid a duplicate page, so offerId 7 with session ids [3, 7, 9] gives [7, 3,
		// 9].
		offersOfSameBrand = new ArrayList<Integer>();
		if (offerId != -1) {
			originForAlarm = getString(R.string.property_origin_offer_details);
			offersOfSameBrand.add(offerId);
		}
		List<Integer> offerOfSameBrandFromSession = session.getOffersOfSameBrand(brandId);
		for (Integer offerOfSameBrandId : offerOfSameBrandFromSession) {
			if (!offerOfSameBrandId.equals(offerId)) {
				offersOfSameBrand.add(offerOfSameBrandId);
			}
		}

		catalogsOfSameBrand = new ArrayList<Integer>();
		if (catalogId != -1) {
			originForAlarm = getString(R.string.property_origin_catalog_details);
			catalogsOfSameBrand.add(catalogId);
		}
		List<Integer> catalogOfSameBrandFromSession = session.getCatalogsOfSameBrand(brandId);
		for (Integer catalogOfSameBrandId : catalogOfSameBrandFromSession) {
			if (!catalogOfSameBrandId.equals(catalogId)) {
				catalogsOfSameBrand.add(catalogOfSameBrandId);
			}
		}

		// The boolean tells the adapter which list comes first, matching the branch test in
		// onPageSelected.
		final ShowItemDetailsViewPagerAdapter showItemDetailsViewPagerAdapter = new ShowItemDetailsViewPagerAdapter(this,
				getSupportFragmentManager(), offersOfSameBrand, catalogsOfSameBrand, offerId != -1, navigation);

		offerDetailsViewPager.setAdapter(showItemDetailsViewPagerAdapter);

		updatePageCounterTitle();

		RateBuyIt.increaseCounter(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_show_item_details, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Exactly one of the two subscription icons ends up visible, chosen by the brand's
		// subscription state in the session.
		MenuItem menuUserSuscribed = menu.findItem(R.id.ic_user_suscribed);
		MenuItem menuUserUnsuscribed = menu.findItem(R.id.ic_user_unsuscribed);

		if (session.isUserSubscribedToBrand(brandId)) {
			menuUserSuscribed.setVisible(true);
			menuUserUnsuscribed.setVisible(false);
		} else {
			menuUserSuscribed.setVisible(false);
			menuUserUnsuscribed.setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every menu tap sends this same event, whichever item was chosen.
		BuyitTracker.getInstance().sendEvent(
				"Analytics",
				"Boton Opciones",
				"pulsado boton opciones",
				0L
		);

		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		startTime();
	}

	@Override
	public void onStop() {
		super.onStop();
		// offerTime is never reset, so each stop reports the running total for the whole life of
		// this activity instance.
		timer.cancel();
		BuyitTracker.getInstance().sendEvent(
				"Analytics",
				"tiempo de residencia en la oferta",
				"tiempo:" + offerTime,
				0L
		);
	}

	private void startTime() {
		// A new Timer is made on each start because a cancelled Timer cannot schedule tasks again.
		timer = new Timer();
		// suma un segundo cada segundo mientras la actividad está visible
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				offerTime = offerTime + 1;
			}
		}, 1000L, 1000L);
	}

	private void updatePageCounterTitle() {
		// The counter is 1-based: pager index 2 out of 5 pages shows 3 with a total of 5.
		final int curretIndex = offerDetailsViewPager.getCurrentItem() + 1;
		pageCounterTextView.setText(getString(R.string.offer_details_page_counter, curretIndex,
				offersOfSameBrand.size() + catalogsOfSameBrand.size()));
	}

	@Override
	public void setActionBarLogo(Bitmap logoBitmap) {
		// solo marca la barra como personalizada; el logo no se aplica
		if (!customizedActionBar) {
			// Only the flag changes; the bitmap passed in is not used.
			customizedActionBar = true;
		}
	}

	@Override
	public void showItemDetails(boolean visible) {
		// Once hideFlag is true the visibility no longer changes. A false call before that hides
		// both views, and a later true call can still show them.
		if (!hideFlag) {
			if (visible) {
				offerDetailsContainer.setVisibility(View.VISIBLE);
				offerDetailsViewPager.setVisibility(View.VISIBLE);
				hideFlag = true;
			} else {
				offerDetailsContainer.setVisibility(View.GONE);
				offerDetailsViewPager.setVisibility(View.GONE);
			}
		}
	}

}
