/*
 * Shows a catalog's pages full-screen in a swipeable pager, fetching the catalog by the identifier
 * passed in the launching intent and handing it to the inner pager adapter once the server
 * answers. The custom action bar holds a back button and a page counter; it starts hidden, a tap
 * on a page shows it, and a delayed message on the main-thread handler hides it again. The
 * swipe-back gesture from the right edge is switched on only while the last page is selected.
 */
package es.melrilio.activities.catalogs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import es.melrilio.R;
import es.melrilio.interfaces.RequestCatalogDetailsCallback;
import es.melrilio.model.Catalog;
import es.melrilio.model.CatalogPage;
import es.melrilio.session.ErrorHandler;
import es.melrilio.session.Session;
import es.melrilio.ui.TextViewAllerLight;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.Ln;
import es.melrilio.util.SwipeBackActionBarActivity;
import es.melrilio.util.Utils;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CatalogViewerActivity extends SwipeBackActionBarActivity {

	private HackyViewPager mViewPager;
	
	protected ActionBar actionBar;
	private Picasso picasso;
	private ImageView back_icon;
	private TextViewAllerLight tv_pager;
	
	private int catalogId;
	private Session session;
	
	private Catalog catalog;
	
	private SwipeBackLayout mSwipeBackLayout;
	
	/**
	 * Message code the handler reacts to; any other what value is ignored.
	 */
	public static int MESSAGE_ACTION_BAR = 1;
	/**
	 * Bound to the main looper so the delayed hide runs on the UI thread; showActionBar posts to
	 * it, and hideActionBar and onPause clear every pending message from it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message inputMessage) {
			if (inputMessage.what == MESSAGE_ACTION_BAR) {
				hideActionBar();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog_viewer);
		
		session = Session.getCurrentSession(this);
		
		customizeActionBar();
		
		mSwipeBackLayout = getSwipeBackLayout();
		// The swipe-back edge is 100 dp wide, converted to pixels for the device density.
		mSwipeBackLayout.setEdgeSize(Utils.convertDip2Pixels(this, 100));
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_RIGHT);
		//Disabling gesture at the beginning
		mSwipeBackLayout.setEnableGesture(false);
		
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		// Keeps one page on each side of the current one instantiated, so neighbouring images
		// start loading before a swipe reaches them.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setPageMargin(0);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setCurrentPageInActionBar(position);
				// With a 5-page catalog, selecting position 4 enables the gesture, and swiping
				// back to position 3 disables it again.
				if(position == catalog.getCatalogPagesCount() - 1) {
					//If it is the last one, enable gesture and go back to the catalogs
					mSwipeBackLayout.setEnableGesture(true);
				} else {
					mSwipeBackLayout.setEnableGesture(false);
				}
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		//Getting the picasso instance
		picasso = Picasso.with(this);
		
		//If extras are not null, we get the catalog identifier
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Falls back to -1 when the extra is absent.
			catalogId = extras.getInt("es.melrilio.catalogid", -1);
			//Retrieving catalog data from server
			session.getCatalogDetails(catalogId, new RequestCatalogDetailsCallback() {
				@Override
				public void done(ErrorHandler.RequestStatus status, Catalog catalog, String errorMessage) {
					// The catalog field is assigned before the adapter is set, so the counter and
					// onPageSelected read the loaded page count.
					CatalogViewerActivity.this.catalog = catalog;
					mViewPager.setAdapter(new SamplePagerAdapter(catalog));
					// Shows the counter for the first page now that the total is known.
					setCurrentPageInActionBar(0);
				}
			});
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();

		//Tracking for Localytics
		BuyitTracker.getInstance().sendTagLocalytics("SeeCatalog");
	}
	
	private void customizeActionBar() {
        
		actionBar = getSupportActionBar();
		// Only the custom view is displayed, replacing the default title and home elements.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.action_bar_catalog_viewer, null);
		
		actionBar.setCustomView(v);		
		
		//Finding layout elements in the action bar
		tv_pager = (TextViewAllerLight) v.findViewById(R.id.tv_pager);
		back_icon = (ImageView) v.findViewById(R.id.back_icon);

		//Setting data
		tv_pager.setText(null);
		
		back_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CatalogViewerActivity.this.onBackPressed();
			}
		});
           
		// The bar starts hidden and appears only after a tap on a page.
		hideActionBar();
	}
	
	private void setCurrentPageInActionBar(int currentIndex) {
		// Passes the 1-based page number and the total, so index 2 of a 10-page catalog gives 3
		// and 10; before the catalog arrives, the total is 0.
		tv_pager.setText(getString(R.string.offer_details_page_counter, currentIndex + 1, (catalog != null) ? catalog.getCatalogPagesCount() : 0)); 
	}

	/**
	 * Shows the bar and schedules a hide after 2000 ms; a later hideActionBar cancels that
	 * message.
	 */
	public void showActionBar() {
		actionBar.show();
		Message msg = new Message();
		msg.what = MESSAGE_ACTION_BAR;
		mHandler.sendMessageDelayed(msg, 2000);
	}

	public void hideActionBar() {
		// Clearing pending messages first means that if the bar is hidden by a tap and then shown
		// again, the older delayed hide cannot close it early.
		mHandler.removeCallbacksAndMessages(null);
		if (actionBar.isShowing())
			actionBar.hide();
	}
	
    /**
     * Builds one page view per catalog page on demand; the view itself is the key object returned
     * to the pager, which isViewFromObject relies on.
     */
    class SamplePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        
		private Catalog catalog;

        public SamplePagerAdapter(Catalog catalog) {
        	this.catalog = catalog;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Zero pages until a catalog is supplied.
            return (catalog != null) ? catalog.getCatalogPagesCount() : 0;
        }

		@Override
        public View instantiateItem(ViewGroup container, final int position) {
            final View view = inflater.inflate(R.layout.catalog_page, null);
            final ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_bar);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
            
            // A tap toggles the action bar, either showing it with its timed hide or hiding it at
            // once.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
        		@Override
        		public void onPhotoTap(View view, float x, float y) {
        			if(actionBar.isShowing()) {
        				hideActionBar();
        			} else {
        				showActionBar();
        			}
        		}
        	});

            // Position indexes the catalog's page list directly, so the list order is the display
            // order.
            final CatalogPage catalogPage = catalog.getPages().get(position);
            
            //Loading the catalog page image
            picasso.load(catalogPage.getOriginalImageUrl())
            	   .into(photoView, new com.squareup.picasso.Callback() {
            		   		@Override
            		   		public void onSuccess() {
            		   			//If the progress bar is visible we hide it
            		   			if(pb.getVisibility() == View.VISIBLE) pb.setVisibility(View.GONE);
            		   		}
            		   		@Override
            		   		public void onError() {
            		   			// On failure only a log line is written, and the progress bar
            		   			// stays visible.
            		   			Ln.e("Error getting the image for the catalog page " + position);
            		   		}
            });
            
            photoView.setBackgroundColor(getResources().getColor(R.color.catalog_background));
            
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    
	
	@Override
	public void onPause() {
		// Dropping the pending hide message keeps the handler from touching the action bar while
		// the activity is paused.
		mHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}
	
}
