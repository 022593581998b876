package com.jalvobex.fashion.session;

import com.jalvobex.fashion.util.Ln;

/**
 * Counts live activities and offer views so callers can detect the first activity starting and the
 * last one closing.
 */
public class ActivityTrackerModule {

	private int mNumberActivities;
	private int mOfferViewed;

	/**
	 * Method to increase the number of activities.
	 * 
	 * @return indicating whether the activity created is the first one.
	 */
	public boolean onActivityCreated() {
		this.mNumberActivities++;
		Ln.d("New activity created. The total number of activites is " + this.mNumberActivities);
		return this.mNumberActivities == 1;
	}

	/**
	 * Method to decrease the number of activities.
	 * 
	 * @return indicating whether there is no more activities in the application.
	 */
	public boolean onActivityDestroyed() {
		this.mNumberActivities--;
		Ln.d("activity destroyed. The total number of activites is " + this.mNumberActivities);
		// True only when the count returns to zero, so every call must pair with an earlier
		// onActivityCreated.
		return this.mNumberActivities == 0;
	}

	/**
	 * Method to increase the number of offers visulisations.
	 */
	public void onViewOffer() {
		this.mOfferViewed++;
	}

	/**
	 * The number of views
	 * 
	 * @return the counter of offer visualisations
	 */
	public int getOfferViewed() {
		return this.mOfferViewed;
	}

}
