/*
 * Lets the user find brands by name and manage brand alerts. The full list is loaded through the
 * session, then the search box filters it by name prefix and an adapter shows the result; brands
 * and the adapter's list are set together so row positions map back to brands. Tapping a row opens
 * the details of its active offer or catalog. Tapping a row's alarm calls toggleChangeAlarm, which
 * creates or deletes the subscription on the server, the push channel and the session. A timer
 * counts seconds while the screen is started and reports the total on stop.
 */
package es.melrilio.activities.others;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.ParsePush;

import es.melrilio.R;
import es.melrilio.activities.BaseActivity;
import es.melrilio.activities.details.ShowItemDetailsActivity;
import es.melrilio.interfaces.RequestListBrandsCallback;
import es.melrilio.interfaces.RequestStringCallback;
import es.melrilio.model.Brand;
import es.melrilio.session.ErrorHandler;
import es.melrilio.ui.EditTextAller;
import es.melrilio.util.BuyitTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchBrandActivity extends BaseActivity {

    private EditTextAller brandSearch;
    private ListView brandsList;
    private BrandListAdapter brandsAdapter;
    /**
     * Set once the first brand request has answered, success or not; onResume then redraws the
     * rows, which rereads subscription state from the session.
     */
    private boolean updateList;
    /**
     * The list currently shown: either allBrands itself or a filtered copy from getBrandsByName;
     * item clicks index into it.
     */
    private List<Brand> brands;
    private List<Brand> allBrands;
    private ProgressBar progress_bar;

    /**
     * Incremented on the timer's background thread and read on the main thread in onStop; reset
     * only in onCreate, so it totals seconds over every started period of this instance.
     */
    private volatile double listTime;
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.activity_search_brand);

        listTime = 0;
        timer = new Timer();

        setActivityViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On a failed load updateList is still set but no adapter exists, so both checks are
        // needed.
        if (updateList && brandsAdapter != null) {
            brandsAdapter.notifyDataSetChanged();
        }
        BuyitTracker.getInstance().sendTagLocalytics("Search");
    }

    private void setActivityViews() {
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        brandSearch = (EditTextAller) findViewById(R.id.brandSearch);
        brandsList = (ListView) findViewById(R.id.brand_list);

        refreshAllBrands(true);

        brandsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // brands is the list the adapter shows, so the position maps to the tapped row
                // even while filtered.
                Brand brand = brands.get(position);

                if (brand.getLastActiveItem() != null && (brand.getLastActiveItem().getLastActiveOffer() != null || brand.getLastActiveItem().getLastActiveCatalog() != null)) {
                    Intent intent = new Intent(SearchBrandActivity.this, ShowItemDetailsActivity.class);

                    // The offer id is sent when present, the catalog id only when there is no
                    // offer, matching the icon the row shows.
                    if (brand.getLastActiveItem().getLastActiveOffer() != null) {
                        intent.putExtra("es.melrilio.offerid", brand.getLastActiveItem().getLastActiveOffer().getId());
                    } else if (brand.getLastActiveItem().getLastActiveCatalog() != null) {
                        intent.putExtra("es.melrilio.catalogid", brand.getLastActiveItem().getLastActiveCatalog().getId());
                    }

                    intent.putExtra("es.melrilio.brandid", brand.getId());
                    intent.putExtra("es.melrilio.brandname", brand.getName());
                    intent.putExtra(
                            "es.melrilio.navigation", getString(R.string.property_origin_search));

                    // Clearing the text fires the watcher, which restores the full list before the
                    // details screen opens.
                    brandSearch.getText().clear();

                    // Ocultamos el teclado si estaba abierto
                    InputMethodManager iMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    iMethodManager.hideSoftInputFromWindow(brandSearch.getWindowToken(), 0);

                    startActivity(intent);
                }
            }
        });

        brandSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text filters; empty text restores allBrands. Nothing happens
                // before an adapter exists, that is until the first successful load.
                if (s != null && s.length() > 0 && brandsList.getAdapter() != null) {
                    brands = getBrandsByName(s.toString());
                    ((BrandListAdapter) brandsList.getAdapter()).setBrands(brands);
                } else if (brandsList.getAdapter() != null) {
                    brands = allBrands;
                    ((BrandListAdapter) brandsList.getAdapter()).setBrands(brands);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void refreshAllBrands(final boolean retrieveFromCache) {

        // The search box stays hidden while loading, so no text can be typed before the callback
        // has run.
        progress_bar.setVisibility(View.VISIBLE);
        brandSearch.setVisibility(View.GONE);

        session.getAllBrands(retrieveFromCache, new RequestListBrandsCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, List<Brand> _brands, String errorMessage) {
                // On success the full and shown lists are the same list object and a new adapter
                // replaces any earlier one; on failure only the returned message is toasted.
                if (!ErrorHandler.isError(requestStatus)) {
                    allBrands = _brands;
                    brands = _brands;
                    brandsAdapter = new BrandListAdapter(SearchBrandActivity.this, brands);
                    brandsList.setAdapter(brandsAdapter);
                } else {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }

                // Runs on both outcomes, so the search box reappears even when loading failed.
                progress_bar.setVisibility(View.GONE);
                brandSearch.setVisibility(View.VISIBLE);

                updateList = true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled Timer cannot schedule again, which is why startTime builds a new one; the
        // running total is sent on each stop.
        timer.cancel();
        BuyitTracker.getInstance().sendEvent("Analytics", "tiempo de residencia en la busqueda de marca", "tiempo:" + listTime, 0L);
    }

    // cuenta los segundos que el usuario pasa en la pantalla
    private void startTime() {
        // Cancelling first discards any timer left running; the fresh one ticks first after one
        // second, then every second. Example: 2.5 seconds on screen adds 2.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                listTime++;
            }
        }, 1000, 1000);
    }

    private List<Brand> getBrandsByName(String brand) {

        List<Brand> searchBrands = new ArrayList<Brand>();

        for (int i = 0; i < allBrands.size(); i++) {
            // Case-insensitive prefix match: 'al' keeps 'Alpha' but not 'Beta Alpha'.
            if (allBrands.get(i).getName().toLowerCase().startsWith(brand.toLowerCase())) {
                searchBrands.add(allBrands.get(i));
            }
        }

        return searchBrands;
    }

    /**
     * Called from BrandListAdapter's alarm click; the session's subscription state decides which
     * request runs.
     */
    public void toggleChangeAlarm(Brand brand) {

        if (session.isUserSubscribedToBrand(brand.getId())) {
            deleteUserSubscription(brand);
        } else {
            createUserSubscription(brand);
        }
    }

    private void createUserSubscription(final Brand brand) {

        showProgressBar(true);

        session.createUserSubscription(String.valueOf(brand.getId()), new RequestStringCallback() {
            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, String errorMessage) {
                // A non-error status can still carry a message; then it is shown and the push
                // subscription and success toast are skipped.
                if (!ErrorHandler.isError(requestStatus)) {
                    if (errorMessage != null) {
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        // Push topics are named BRAND_ plus the brand id, for example BRAND_42 for
                        // brand 42.
                        ParsePush.subscribeInBackground("BRAND_" + brand.getId()); // suscribete a el topic del brand id
                        Toast.makeText(context, getString(R.string.suscribe_ok, brand.getName()), Toast.LENGTH_LONG).show();
                        brandsAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                showProgressBar(false);
                // A failed request changed nothing on the server.
                if (!ErrorHandler.isError(requestStatus)) {
                    session.addSubscribedBrand(brand.getId());
                }
            }
        });

        // Runs right after the request is issued, before its answer, so the attempt is tracked
        // whatever the result.
        BuyitTracker.getInstance().trackSubscription(this, context.getString(R.string.property_origin_search), brand.getId(), true);
    }

    /**
     * Mirrors createUserSubscription: on a non-error status with no message it unsubscribes the
     * push topic, and on any non-error status it removes the brand from the session.
     */
    private void deleteUserSubscription(final Brand brand) {

        showProgressBar(true);

        session.deleteUserSubscription(String.valueOf(brand.getId()), new RequestStringCallback() {

            @Override
            public void done(ErrorHandler.RequestStatus requestStatus, String errorMessage) {
                if (!ErrorHandler.isError(requestStatus)) {
                    if (errorMessage != null) {
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        ParsePush.unsubscribeInBackground("BRAND_" + brand.getId()); // desuscribete del brand id
                        Toast.makeText(context, getString(R.string.unsuscribe_ok, brand.getName()), Toast.LENGTH_LONG).show();
                        brandsAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                showProgressBar(false);
                // Runs for any non-error status, including one that carried a message, so the
                // session then no longer lists the brand as subscribed.
                if (!ErrorHandler.isError(requestStatus)) {
                    session.removeSubscribedBrand(brand.getId());
                }
            }
        });

        BuyitTracker.getInstance().trackSubscription(this, context.getString(R.string.property_origin_search), brand.getId(), false);
    }
}
