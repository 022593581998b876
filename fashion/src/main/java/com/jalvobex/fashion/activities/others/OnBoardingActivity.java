/*
 * Runs a three-page onboarding pager in which each page shows only an image. The title, subtitle,
 * page dots and button label sit outside the pager, and setCurrentPageIndicator updates them
 * whenever a page is selected. The next button moves forward one page, and on the last page it
 * leaves through onBackPressed. The right-edge swipe-back gesture is enabled only while the last
 * page is selected. The two string arrays are indexed by page position, so each needs at least as
 * many entries as the adapter has images.
 */
package com.jalvobex.fashion.activities.others;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.jalvobex.fashion.R;
import com.jalvobex.fashion.activities.catalogs.HackyViewPager;
import com.jalvobex.fashion.ui.TextViewAller;
import com.jalvobex.fashion.util.SwipeBackActionBarActivity;
import com.jalvobex.fashion.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import uk.co.senab.photoview.PhotoView;

public class OnBoardingActivity extends SwipeBackActionBarActivity {

    private SwipeBackLayout mSwipeBackLayout;

    private TextViewAller tv_next;
    private View page_indicator_1;
    /**
     * Page 0 selects page_indicator_1, page 1 selects page_indicator_3 and page 2 selects
     * page_indicator_4.
     */
    private View page_indicator_3;
    private View page_indicator_4;

    private OnBoardingPagerAdapter mAdapter;
    private TextViewAller tv_ob_title;
    private TextViewAller tv_ob_subtitle;

    private String[] onBoardingTitles;
    private String[] onBoardingSubtitles;

    private HackyViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        // Loaded before setCurrentPageIndicator runs, because that method indexes both arrays.
        onBoardingTitles = getResources().getStringArray(R.array.on_boarding_titles);
        onBoardingSubtitles = getResources().getStringArray(R.array.on_boarding_subtitles);

        mSwipeBackLayout = getSwipeBackLayout();
        // The edge is 100 dp converted to pixels. The gesture starts disabled so the screen cannot
        // be swiped away before the last page.
        mSwipeBackLayout.setEdgeSize(Utils.convertDip2Pixels(this, 100));
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_RIGHT);
        mSwipeBackLayout.setEnableGesture(false);

        tv_ob_title = (TextViewAller) findViewById(R.id.tv_ob_title);
        tv_ob_subtitle = (TextViewAller) findViewById(R.id.tv_ob_subtitle);

        tv_next = (TextViewAller) findViewById(R.id.tv_next);
        page_indicator_1 = findViewById(R.id.page_indicator_1);
        page_indicator_3 = findViewById(R.id.page_indicator_3);
        page_indicator_4 = findViewById(R.id.page_indicator_4);

        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        // Keeps one page alive on each side of the current one.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setPageMargin(Utils.convertDip2Pixels(this, 10));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentPageIndicator(position);

                // With three images the last index is 2, so swipe-back is on only at position 2
                // and turned off again when the user goes back.
                if (position == mAdapter.getCount() - 1) {
                    mSwipeBackLayout.setEnableGesture(true);
                } else {
                    mSwipeBackLayout.setEnableGesture(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Must be created before the setCurrentPageIndicator(0) call below, which calls
        // mAdapter.getCount().
        mAdapter = new OnBoardingPagerAdapter();
        mViewPager.setAdapter(mAdapter);

        // onPageSelected does not fire for the initial page, so the first page's texts and dot are
        // set here.
        setCurrentPageIndicator(0);

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mViewPager.getCurrentItem();
                // For example, tapping at position 1 smooth-scrolls to 2, while tapping at
                // position 2 (the last) calls onBackPressed.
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
    }

    /**
     * Builds one non-zoomable PhotoView per page from a fixed list of three drawable ids.
     */
    class OnBoardingPagerAdapter extends PagerAdapter {

        private List<Integer> onBoardingImages;

        public OnBoardingPagerAdapter() {
            onBoardingImages = new ArrayList<Integer>();
            onBoardingImages.add(R.drawable.onboarding_01);
            onBoardingImages.add(R.drawable.onboarding_02);
            onBoardingImages.add(R.drawable.onboarding_03);
        }

        @Override
        public int getCount() {
            return onBoardingImages != null ? onBoardingImages.size() : 0;
        }

        @Override
        public View instantiateItem(final ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setZoomable(false);
            // Picasso loads the drawable resource into the view while the page is being created.
            Picasso.with(OnBoardingActivity.this)
                    .load(onBoardingImages.get(position))
                    .into(photoView);
            photoView.setBackgroundColor(getResources().getColor(R.color.menu_background));
            // The same view is added to the container and returned as the page key.
            // isViewFromObject compares by identity, and destroyItem removes that same view.
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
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

    /**
     * Clears all three dots first so only one stays selected. A position outside 0–2 leaves every
     * dot cleared but still indexes the string arrays.
     */
    private void setCurrentPageIndicator(int position) {
        page_indicator_1.setSelected(false);
        page_indicator_3.setSelected(false);
        page_indicator_4.setSelected(false);

        switch (position) {
            case 0:
                page_indicator_1.setSelected(true);
                break;
            case 1:
                page_indicator_3.setSelected(true);
                break;
            case 2:
                page_indicator_4.setSelected(true);
                break;
        }

        tv_ob_title.setText(onBoardingTitles[position]);
        tv_ob_subtitle.setText(Html.fromHtml(onBoardingSubtitles[position]));

        // The last page shows the start label, matching the button's exit behaviour there.
        if (position == mAdapter.getCount() - 1) {
            tv_next.setText(R.string.start);
        } else {
            tv_next.setText(R.string.next);
        }
    }
}
