/*
 * Shows a grid of custom categories for the user's gender, where a tap opens filtered product
 * results and a search button opens the filter screen. onAttach takes two listener interfaces from
 * the activity. onActivityCreated gets the Session from one of them, requests the categories,
 * restores the stored gender and wires the gender buttons, which write the choice to preferences
 * and session. As an Observer, update reloads the buttons and categories when a "gender"
 * notification arrives, and onDetach removes the fragment from the session's observers. A Timer
 * counts the seconds between onStart and onStop, and onStop sends that count to analytics.
 */
package com.jalvobex.fashion.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.BuyitApplication;
import com.jalvobex.fashion.activities.categories.CustomCategoriesAdapter;
import com.jalvobex.fashion.activities.products.FilterActivity;
import com.jalvobex.fashion.activities.products.FilterResultsActivity;
import com.jalvobex.fashion.interfaces.OnFavoritesToggleChangedListener;
import com.jalvobex.fashion.interfaces.OnSessionRequestedListener;
import com.jalvobex.fashion.interfaces.RequestListCustomCategoriesCallback;
import com.jalvobex.fashion.interfaces.RequestListItemsCallback;
import com.jalvobex.fashion.model.CustomCategory;
import com.jalvobex.fashion.model.Filter;
import com.jalvobex.fashion.model.Gender;
import com.jalvobex.fashion.model.Product;
import com.jalvobex.fashion.session.ErrorHandler;
import com.jalvobex.fashion.session.Preferences;
import com.jalvobex.fashion.session.Session;
import com.jalvobex.fashion.ui.RadioButtonAllerBold;
import com.jalvobex.fashion.util.BuyitTracker;
import com.jalvobex.fashion.util.TextFontsManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows custom categories for searching
 */
public class ShowCustomCategoriesListFragment extends Fragment implements Observer {

    /**
     * Set to the attached activity in onAttach; it supplies the Session in onActivityCreated.
     */
    private OnSessionRequestedListener    			onSessionRequestListener;
    /**
     * The same activity, cast separately; used to reload the options menu.
     */
    private OnFavoritesToggleChangedListener        onFavoritesToggleChangedListener;
    private Session                                 session;
    private Preferences                             preferences;
    private Timer                                   timer;
    /**
     * Written by the Timer's background thread and read on the main thread in onStop, hence
     * volatile; holds whole seconds as a double.
     */
    private volatile double            				listTime;

    //Gender selector
    private SegmentedGroup 							segmented_gender;
    private RadioButtonAllerBold 					bt_female;
    private RadioButtonAllerBold 					bt_male;
    private Button 									bt_search;
    //GridView of custom categories
    private GridView gridView;
    /**
     * Created on the first successful category answer and then reused, surviving view rebuilds
     * because the instance is retained.
     */
    private CustomCategoriesAdapter customCategoriesAdapter;
    //Filter
    private Filter                        			filter;
    //List
    private List<CustomCategory>					customCategoryList;
    //Footer
    private View                                    footerView;
    @Override
	public void onAttach(Activity activity) {
		// Both casts must succeed or attaching fails with a ClassCastException that names the
		// missing interface.
		super.onAttach(activity);
		try {
			this.onSessionRequestListener = (OnSessionRequestedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"The attached activity must implement OnSessionRequestListener");
		}
		try {
			this.onFavoritesToggleChangedListener = (OnFavoritesToggleChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"The attached activity must implement OnFavoritesToggleChangedListener");
		}
	}
    @Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Reset only here, not in onStart, so across several start/stop cycles the count keeps
		// growing and each onStop reports the running total.
		this.listTime = 0;
		timer = new Timer();

        // Fields such as session, the adapter and the timer survive activity recreation while
        // onCreateView rebuilds the views; onCreate then does not run again.
        this.setRetainInstance(true);
		this.setHasOptionsMenu(true);


	}
    @Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.search_criterias_fragment, container, false);

        segmented_gender = (SegmentedGroup) rootView.findViewById(R.id.search_segmented_gender);
        bt_female = (RadioButtonAllerBold) rootView.findViewById(R.id.search_bt_female);
        bt_male = (RadioButtonAllerBold) rootView.findViewById(R.id.search_bt_male);
        bt_search = (Button) rootView.findViewById(R.id.search_button_search);
        gridView = (GridView) rootView.findViewById(R.id.search_gv_categories);


		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clamps the position to 0..size-1 of customCategoryList before reading from the
				// adapter. While a gender change reloads the emptied list, a tap opens nothing.
				if (customCategoryList.isEmpty()) return;
				int clickedPosition = position;
				if (clickedPosition < 0){
					clickedPosition = 0;
				}else if (clickedPosition >= customCategoryList.size()){
					clickedPosition = customCategoryList.size() - 1;
				}
				//Name of the selected Category
				CustomCategory customCategory = customCategoriesAdapter.getItem(clickedPosition);
                filterByCustomCriteria(customCategory);
			}
		});
		return rootView;
	}

    /**
     * Logs the category's filter to the tracker, then opens the results screen with that filter
     * under the "FILTER_CRITERIA" extra.
     */
    private void filterByCustomCriteria(CustomCategory customCategory){
        BuyitTracker.getInstance().useProductFilter(getContext(), customCategory.getFilter());
        Intent intent = new Intent(getContext(), FilterResultsActivity.class);
        intent.putExtra("FILTER_CRITERIA",customCategory.getFilter());
        startActivity(intent);
    }
    @Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// Session is only available from here on, so searchCategories and every listener below
		// depend on this step running first.
		session = onSessionRequestListener.requestSession();
		preferences = session.getPreferences();
        searchCategories();
		filter = new Filter();
		filter.setFavorites(true);
        LayoutInflater layoutInflater = (LayoutInflater) this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.footer, null, false);
        onFavoritesToggleChangedListener.reloadOptionsMenu(true);
        refreshItemsToBeShown(true);  
        // Runs before the listeners below are set, so checking the stored gender neither restyles
        // through refreshRadioButtons nor writes the gender back; markGender sets the other
        // button's font itself.
        markGender();


        // Any change of checked button restyles both: the checked one bold, the other regular.
        segmented_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                refreshRadioButtons();
            }
        });

        // Acts only when the button becomes checked; preference and session are written only where
        // they differ from WOMAN, so re-checking the current gender changes nothing.
        bt_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked){
                if (isChecked) {
                    // Store the selected gender in preferences and session
                    Gender genderSet = Gender.WOMAN;
                    if (!preferences.get(Preferences.StringId.GENDER_FILTER)
                            .equals(genderSet.toString())) {
                        preferences.set(Preferences.StringId.GENDER_FILTER,
                                genderSet.toString());
                    }
                    if (!session.getGender().equals(genderSet)){
                        session.setGender(genderSet);
                    }
                }
            }
        });
        // Mirror of the female listener for MAN.
        bt_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked){
                if (isChecked) {
                    // Store the selected gender in preferences and session
                    Gender genderSet = Gender.MAN;
                    if (!preferences.get(Preferences.StringId.GENDER_FILTER)
                            .equals(genderSet.toString())) {
                        preferences.set(Preferences.StringId.GENDER_FILTER,
                                genderSet.toString());
                    }
                    if (!session.getGender().equals(genderSet)){
                        session.setGender(genderSet);
                    }
                }
            }
        });

        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyitTracker.getInstance().openFilter(getActivity(), true);
                Intent i = new Intent(getActivity(), FilterActivity.class);
                startActivity(i);
            }
        });
	}
    /**
     * reload the user's preferred gender from the preferences object, if it
     * is stored there.
     */
    private void markGender(){
        // With no stored gender, or a value matching neither WOMAN nor MAN, no button is checked
        // and fonts stay as the layout set them.
        if (preferences.contains(Preferences.StringId.GENDER_FILTER)){
            String genderKey = preferences.get(Preferences.StringId.GENDER_FILTER);

            if (Gender.WOMAN.toString().equals(genderKey)){
                segmented_gender.check(R.id.search_bt_female);
                bt_male.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_REGULAR);
            }else if (Gender.MAN.toString().equals(genderKey)){
                segmented_gender.check(R.id.search_bt_male);
                bt_female.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_REGULAR);
            }
        }
    }
    private void refreshRadioButtons(){
        // Example: female checked, male unchecked gives female bold and male regular.
        if (bt_female.isChecked() == false){
            bt_female.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_REGULAR);
        }else{
            bt_female.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_BOLD);
        }
        if (bt_male.isChecked() == false){
            bt_male.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_REGULAR);
        }else{
            bt_male.setTypeface(TextFontsManager.getInstance(getActivity()).FONT_ALLER_BOLD);
        }
    }
	/**
	 * Refresh the items to be shown to the user.
	 * 
	 * @param useCache whether the items may be retrieved from the cache
	 */
	private void refreshItemsToBeShown(boolean useCache) {
		// The callback only reports errors; the returned items are not used here.
		session.getItemsToBeShown(useCache, this, BuyitApplication.getInstance().getLocationProvider().getProvinceCode(),
				new RequestListItemsCallback() {
					@Override
					public void done(ErrorHandler.RequestStatus status, List items, String errorMessage) {
						// Only failures reach the user, as a long toast with the server's message.
						if (ErrorHandler.isError(status)) {
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	@Override
	public void onStart(){
		super.onStart();
		// Runs on every start, so counting resumes each time the fragment becomes visible again.
		startTime();

	}
	@Override
	public void onStop(){
		super.onStop();
		// Stops counting while the fragment is stopped; a cancelled Timer cannot take new tasks,
		// which is why startTime builds a fresh one.
		timer.cancel();

		// The label joins text and the double, so 42 seconds is sent as "tiempo:42.0".
		BuyitTracker.getInstance().sendEvent("Analytics", "tiempo de residencia en el listado",
				"tiempo" + ":"+ this.listTime, 0);		
		
		
	}
	
	private void startTime(){
		// The Timer made in onCreate is cancelled too, so its thread doesn't stay alive.
		timer.cancel();
		timer = new Timer();

		// Count the seconds spent on the list
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				// First tick comes one second after scheduling, then one per second; a stay
				// shorter than a second adds nothing.
				listTime = listTime+1;
			}
		}, 1000, 1000);
	}
	
	
	@Override
	public void setUserVisibleHint (boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onActivityCreated, when session is still null, hence the
		// check. The flag is cleared first so the refresh runs once per favorites change.
		if (isVisibleToUser) {
			if (session != null && session.isModifiedFavorites()) {
				session.setModifiedFavorites(false);
				// refresh the items to be shown forcing to read from cache
				refreshItemsToBeShown(true);

			}
		}
	}
	/** 
	 * Set-up an update process, if session state has changed it will update all
	 * views on screen
	 */
	@Override
	public void update(Observable observable, Object object) {
		// Product payloads are ignored; any other object whose toString is "gender" resyncs the
		// buttons to the stored preference and reloads the categories.
		if (!(object instanceof Product)) {
			if (object.toString().compareTo("gender") == 0) {
				if (preferences.contains(Preferences.StringId.GENDER_FILTER)) {
					String genderKey = preferences.get(Preferences.StringId.GENDER_FILTER);

					if (Gender.WOMAN.toString().equals(genderKey)) {
						// setChecked runs the button's listener, which finds the preference
						// already equal and so leaves it alone; the group listener then restyles
						// both fonts.
						bt_female.setChecked(true);
						bt_male.setChecked(false);
					} else if (Gender.MAN.toString().equals(genderKey)) {
						bt_female.setChecked(false);
						bt_male.setChecked(true);
					}
				}
                searchCategories();
			}
		}
	}

    /**
     * get custom categories for gender
     */
    private void searchCategories(){
        // Before the first answer the list is null and there is nothing to clear.
        if (customCategoryList != null){
            customCategoryList.clear();
        }
        session.searchCustomCategories(this, new RequestListCustomCategoriesCallback() {
            @Override
            public void onSuccess(List<CustomCategory> categories) {
                // As with an error, the answer can arrive after the fragment is detached.
                if (!isAdded()) {
                    return;
                }
                // The request's own list replaces the field, so later clears act on it.
                customCategoryList = categories;
                // The adapter is created on the first successful result only; every result sets
                // it on the grid, which is a new one after a rotation, and hands it the new list.
                if (customCategoriesAdapter == null) {
                    customCategoriesAdapter = new CustomCategoriesAdapter(
                            getContext(), customCategoryList);
                }
                gridView.setAdapter(customCategoriesAdapter);
                customCategoriesAdapter.notifyDataSetChanged(customCategoryList);
            }
            @Override
            public void onError(ErrorHandler.RequestStatus status, String error) {
                // The answer can arrive after the fragment is detached, when getActivity() is null.
                if (isAdded()) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

	@Override
    public void onDetach(){
    	super.onDetach();
    	//Disconnect observer
    	if (this.session != null){
    		// session is null if the fragment detaches before onActivityCreated ran.
    		this.session.deleteObserver(this);
    	}
    }
}
