/*
 * Shows a full-screen guide of swipeable images with a row of dot indicators, then moves on to
 * MainActivity. onCreate builds the page list, binds the views, installs the adapter and listeners
 * in setupPager, and then creates the dots that those listeners read. Selecting the last page
 * queues a delayed message that navigates after three seconds, and leaving that page cancels it. A
 * long enough leftward swipe on the last page navigates at once. Both exits record through
 * SharedPrefsHelper that the first launch is done and then finish the activity.
 */
package com.belmelix.colourmedia.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.adapter.ViewPagerAdapter;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import java.io.Serializable;

public class UserGuideActivity extends BaseActivity {
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.indicators)
    LinearLayout mLlSliderIndicator;

    /**
     * One dot per page, indexed by page position; onPageSelected and the touch listener use its
     * length as the page count.
     */
    private ImageView[] indicators;

    /**
     * Stops a second delayed navigation from being queued when the last page is selected again
     * while one is already pending.
     */
    private boolean autoNavigateScheduled = false;
    private GuidePages guidePages;
    /**
     * Index of the selected page. onPageSelected updates it and the touch listener reads it; it
     * starts at 0 to match the pager's first page.
     */
    int currentPage = 0;

    /**
     * Any message on this handler navigates, whatever its what value; only onPageSelected sends to
     * it.
     */
    private Handler navigateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            navigateToMain();
        }
    };

    /**
     * Appends len square dots to the indicator row, each 8dp wide with 5dp margins on both sides;
     * the dot at selPos gets the selected drawable. onCreate calls it with selPos 0.
     */
    private void createIndicators(int len, int selPos) {
        indicators = new ImageView[len];

        int sidePadding = UiUtils.dpToPx(5.0F);
        int sideLen = UiUtils.dpToPx(8.0F);

        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(AppContext.context);
            LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(sideLen, sideLen);
            plp.setMargins(sidePadding, 0, sidePadding, 0);
            indicators[i].setLayoutParams(plp);
            if (i == selPos) {
                indicators[i].setImageResource(R.drawable.viewpager_indicator_selected);
            } else
                indicators[i].setImageResource(R.drawable.viewpager_indicator);

            mLlSliderIndicator.addView(indicators[i]);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Page images in display order; their count sets both the number of pager pages and the
        // number of dots.
        guidePages = new GuidePages(new int[]{R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3});
        // Must run before setupPager, because mPager and mLlSliderIndicator stay null until they
        // are bound.
        ButterKnife.bind(this);
        setupPager();
        createIndicators(guidePages.pageIds.length, 0);

    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed navigation so it can't start MainActivity after this activity is
        // destroyed.
        navigateHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Timer exit; unlike skipToMain it plays the custom enter/exit transition.
     */
    private void navigateToMain() {
        navigateHandler.removeCallbacksAndMessages(null);
        autoNavigateScheduled = false;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        SharedPrefsHelper.getInstance().setNotFirstIn();
        finish();
    }

    private void skipToMain() {
        navigateHandler.removeCallbacksAndMessages(null);
        autoNavigateScheduled = false;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        SharedPrefsHelper.getInstance().setNotFirstIn();
        finish();
    }

    public void setupPager() {

        mPager.setAdapter(new ViewPagerAdapter() {
            @Override
            protected View createPageView(ViewGroup container, int position) {
                // Each page inflates guide_view_item afresh and sets its image from pageIds at
                // that position.
                View layout = AppContext.layoutInflater.inflate(R.layout.guide_view_item, container, false);
                ImageView image = (ImageView) layout.findViewById(R.id.img);
                image.setImageResource(guidePages.pageIds[position]);
                return layout;
            }

            @Override
            public int getCount() {
                return guidePages.pageIds.length;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                ImageView view;
                for (int i = 0; i < indicators.length; i++) {
                    view = indicators[i];
                    if (position == i)
                        view.setImageResource(R.drawable.viewpager_indicator_selected);
                    else
                        view.setImageResource(R.drawable.viewpager_indicator);
                }
                // With three pages, selecting position 2 queues the message for 3000 ms. Going
                // back to 1 removes it and clears the flag, so a return to 2 starts a fresh
                // three-second wait.
                if (position == indicators.length - 1) {
                    if (!autoNavigateScheduled) {
                        navigateHandler.sendEmptyMessageDelayed(0, 3000);
                        autoNavigateScheduled = true;
                    }
                } else {
                    navigateHandler.removeCallbacksAndMessages(null);
                    autoNavigateScheduled = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Returns false for every event so the ViewPager still receives it and paging works as
        // usual; this listener only watches the gesture.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            float downX, upX;
            float downY, upY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        upY = event.getY();
                        // Reads the display width in pixels to scale the swipe threshold.
                        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        Point size = new Point();
                        wm.getDefaultDisplay().getSize(size);
                        int width = size.x;
                        // a leftward swipe on the last page leaves the guide at once
                        if (currentPage==indicators.length-1){
                            // The threshold is a fifteenth of the width, using integer division.
                            // For example, 1080 px gives 72, so the finger must move at least 72
                            // px left between down and up. A rightward swipe gives a negative
                            // difference and never passes.
                            if (downX-upX>=width/15){
                                skipToMain();
                            }

                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Serializable holder for page image ids; the adapter and onCreate read pageIds directly.
     */
    public static class GuidePages implements Serializable {
        public int[] pageIds;

        public GuidePages(int[] pageIds) {
            this.pageIds = pageIds;
        }
    }


}
