/*
 * Shows a four-page walkthrough in which each page pairs a step text with a step image, with a dot
 * indicator and a button below. The button moves forward one page, or closes the guide on the last
 * page. The page listener and the button both compare against PAGE_COUNT - 1, so the button label
 * and its action agree on which page is last. Closing pops the activity's back stack, which undoes
 * the transaction in WidgetListFragment that added this guide with addToBackStack.
 */
package com.dallavan.weather.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.nabilbnh.R;

import me.relex.circleindicator.CircleIndicator;

public class WidgetGuideFragment extends WallpaperFragment {

    /**
     * Must equal the length of both resource arrays in GuidePagerAdapter. getCount returns this
     * value, so a larger one would index past the arrays.
     */
    private static final int PAGE_COUNT = 4;

    private ViewPager pager;
    private TextView nextButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_widget_guide, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> closeFragment());

        pager = view.findViewById(R.id.view_pager);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
        pager.setAdapter(pagerAdapter);
        // Fires on page changes. nextButton is assigned further down in this method, before any
        // page change the user can cause.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == PAGE_COUNT - 1) {
                    nextButton.setText(R.string.got_it);
                } else {
                    nextButton.setText(R.string.next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CircleIndicator circleIndicator = view.findViewById(R.id.indicator);
        // The pager already has its adapter here, and the indicator draws one dot for each of its
        // pages.
        circleIndicator.setViewPager(pager);

        nextButton = view.findViewById(R.id.btn_next);
        // On page 3, the last one, a click closes the guide. On pages 0 to 2 it moves forward one
        // page, for example from 1 to 2.
        nextButton.setOnClickListener(v -> {
            int currentPage = pager.getCurrentItem();
            if (currentPage == PAGE_COUNT - 1) {
                closeFragment();
            } else {
                pager.setCurrentItem(currentPage + 1);
            }
        });
    }

    @Override
    public void closeFragment() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    public class GuidePagerAdapter extends PagerAdapter {

        /**
         * Indexed by page position, in step order, and kept in line with stepImageIds.
         */
        private int[] stepTextIds = {
                R.string.widget_step_1,
                R.string.widget_step_2,
                R.string.widget_step_3,
                R.string.widget_step_4,
        };
        private int[] stepImageIds = {
                R.drawable.step_1,
                R.drawable.step_2,
                R.drawable.step_3,
                R.drawable.step_4,
        };

        /**
         * Fetched again from the hosting activity on every instantiateItem call, so it works only
         * while the fragment is attached.
         */
        private LayoutInflater inflater;

        GuidePagerAdapter() {
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            inflater = (LayoutInflater) requireActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the view is added to the container explicitly below.
            View view = inflater.inflate(R.layout.layout_widget_step, container, false);

            TextView textView = view.findViewById(R.id.text_view);
            textView.setText(stepTextIds[position]);

            ImageView imageView = view.findViewById(R.id.image_view);
            imageView.setImageResource(stepImageIds[position]);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                @NonNull Object object) {
            // The key is the page view itself, so it can be cast and removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
