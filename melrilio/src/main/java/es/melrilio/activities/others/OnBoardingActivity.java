/*
 * Runs a four-page onboarding walkthrough. A pager shows one image per page, while a shared title,
 * subtitle, four dot indicators and a next button are updated for the selected page. Page changes
 * drive setCurrentPageIndicator and switch the swipe-back gesture on only for the last page. The
 * next button advances one page, or on the last page calls onBackPressed to leave the screen.
 * Titles and subtitles come from string arrays indexed by page position.
 */
package es.melrilio.activities.others;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import es.melrilio.R;
import es.melrilio.activities.catalogs.HackyViewPager;
import es.melrilio.ui.TextViewAller;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.SwipeBackActionBarActivity;
import es.melrilio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import uk.co.senab.photoview.PhotoView;

public class OnBoardingActivity extends SwipeBackActionBarActivity {

	private HackyViewPager mViewPager;
	private OnBoardingPagerAdapter mAdapter;
	private TextViewAller tv_ob_title;
	private TextViewAller tv_ob_subtitle;
	/**
	 * Indexed directly by page position, so each array needs at least as many entries as the
	 * adapter has pages.
	 */
	private String[] onBoardingTitles;
	private String[] onBoardingSubtitles;
	private TextViewAller tv_next;
	private View page_indicator_1, page_indicator_2, page_indicator_3,
			page_indicator_4;
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_boarding);
		onBoardingTitles = getResources().getStringArray(
				R.array.on_boarding_titles);
		onBoardingSubtitles = getResources().getStringArray(
				R.array.on_boarding_subtitles);

		// The right-edge swipe-back, with a 100dp edge, starts disabled and is switched on only
		// when the last page is selected, so on earlier pages horizontal swipes go to the pager.
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEdgeSize(Utils.convertDip2Pixels(this, 100));
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_RIGHT);
		mSwipeBackLayout.setEnableGesture(false);

		tv_ob_title = (TextViewAller) findViewById(R.id.tv_ob_title);
		tv_ob_subtitle = (TextViewAller) findViewById(R.id.tv_ob_subtitle);
		tv_next = (TextViewAller) findViewById(R.id.tv_next);
		page_indicator_1 = findViewById(R.id.page_indicator_1);
		page_indicator_2 = findViewById(R.id.page_indicator_2);
		page_indicator_3 = findViewById(R.id.page_indicator_3);
		page_indicator_4 = findViewById(R.id.page_indicator_4);

		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		// Keeps one page on each side of the current one built, so at most three PhotoViews exist
		// at once.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setPageMargin(Utils.convertDip2Pixels(this, 10));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurrentPageIndicator(position);
				// With four pages, position 3 is the last and enables the gesture; moving back to
				// any earlier page disables it again.
				if (position == (mAdapter.getCount() - 1)) {
					mSwipeBackLayout.setEnableGesture(true);
				} else {
					mSwipeBackLayout.setEnableGesture(false);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mAdapter = new OnBoardingPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		// Must come after mAdapter is assigned because setCurrentPageIndicator reads
		// mAdapter.getCount(); the pager fires no selection event for its first page, so page 0 is
		// set up by hand.
		setCurrentPageIndicator(0);

		tv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = mViewPager.getCurrentItem();
				// Example: on page 1 of 4 the tap scrolls to page 2 with animation; on page 3 it
				// leaves the screen.
				if (position < mAdapter.getCount() - 1) {
					position++;
					mViewPager.setCurrentItem(position, true);
				} else {
					onBackPressed();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		BuyitTracker.getInstance().sendTagLocalytics("Onboarding");
	}

	private void setCurrentPageIndicator(int position) {
		// All four dots are cleared first so only the dot for the current position stays selected;
		// a position above 3 selects none.
		page_indicator_1.setSelected(false);
		page_indicator_2.setSelected(false);
		page_indicator_3.setSelected(false);
		page_indicator_4.setSelected(false);

		switch (position) {
		case 0:
			page_indicator_1.setSelected(true);
			break;
		case 1:
			page_indicator_2.setSelected(true);
			break;
		case 2:
			page_indicator_3.setSelected(true);
			break;
		case 3:
			page_indicator_4.setSelected(true);
			break;
		default:
			break;
		}

		tv_ob_title.setText(onBoardingTitles[position]);
		tv_ob_subtitle.setText(Html.fromHtml(onBoardingSubtitles[position]));

		// The button reads start on the last page and next on the others, matching what the click
		// handler does there.
		if (position == mAdapter.getCount() - 1) {
			tv_next.setText(R.string.start);
		} else {
			tv_next.setText(R.string.next);
		}
	}

	class OnBoardingPagerAdapter extends PagerAdapter {

		/**
		 * Drawable resource ids, one per page; their order sets the page order and getCount
		 * returns their number, four.
		 */
		private List<Integer> onBoardingImages;

		public OnBoardingPagerAdapter() {
			onBoardingImages = new ArrayList<Integer>();

			onBoardingImages.add(R.drawable.onboarding_01);
			onBoardingImages.add(R.drawable.onboarding_02);
			onBoardingImages.add(R.drawable.onboarding_03);
			onBoardingImages.add(R.drawable.onboarding_04);
		}

		@Override
		public int getCount() {
			return onBoardingImages != null ? onBoardingImages.size() : 0;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// A new PhotoView is created for every page instance and added to the container;
			// destroyItem removes it, and since the view itself is returned as the page key,
			// isViewFromObject compares by identity.
			PhotoView photoView = new PhotoView(container.getContext());
			Picasso.with(OnBoardingActivity.this)
					.load(onBoardingImages.get(position)).into(photoView);
			photoView.setBackgroundColor(getResources().getColor(
					R.color.menu_background));
			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
