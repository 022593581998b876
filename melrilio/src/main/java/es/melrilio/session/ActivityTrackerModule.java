/*
 * Counts offer views in memory only: every instance starts at 0 and nothing stores the count, so a
 * new instance starts over.
 */
package es.melrilio.session;

/**
 * Counts the offers viewed in this run of the app.
 */
public class ActivityTrackerModule {

	private int mOfferViewed;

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
