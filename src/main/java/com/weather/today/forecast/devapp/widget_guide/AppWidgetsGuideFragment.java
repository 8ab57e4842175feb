/*
 * Shows a four-page swipe guide for app widgets, with a circle page indicator and a single
 * next/done button. onViewCreated fills guideSteps, hands that same list to a GuidePagerAdapter,
 * links the indicator to the pager and labels the button for page 0. After that, each page
 * selection relabels the button. Tapping the button moves forward one page, or on the last page
 * hands control to the activity's back handling. Views are bound in onCreateView and released in
 * onDestroyView, so the view fields are only usable between those two calls.
 */
package com.weather.today.forecast.devapp.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {


    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    private Unbinder unbinder;
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;


    private GuidePagerAdapter adapter;
    /**
     * The adapter keeps a reference to this same list rather than its own copy, so the pager's
     * page count is whatever this list holds.
     */
    private List<WidgetGuideStep> guideSteps = new ArrayList<>();
    private Context context;

    /**
     * The Bundle is empty and nothing here reads arguments; it only gives the fragment a non-null
     * arguments object.
     */
    public static AppWidgetsGuideFragment newInstance() {
        Bundle args = new Bundle();

        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide, container,
                false);
        // Kept so onDestroyView() can release the bound views and click listeners.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);

        // Must run before the adapter is built, because the adapter's getCount reads the list size
        // straight away.
        populateSteps();
        adapter = new GuidePagerAdapter(getActivity().getSupportFragmentManager(), guideSteps);
        pagerWidgetGuide.setAdapter(adapter);

        circlePager.setViewPager(pagerWidgetGuide);

        // The page-change listener is only added on the next line and is not called for the page
        // already showing, so the first page's label is set by hand here.
        updateButtons(0);
        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void populateSteps() {
        // Clearing first means a recreated view rebuilds four steps instead of adding four more to
        // the old ones.
        guideSteps.clear();
        guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
        guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
        guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
        guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
    }

    private void updateButtons(int position) {
        // The last index is size - 1, which is 3 for four steps: position 3 shows "got it" with a
        // check icon, and positions 0 to 2 show "next" with an arrow.
        if (position == guideSteps.size() - 1) {
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(R.id.ll_next_page)
    void onNextGuide() {
        // On the last page the guide closes through the activity's back handling. Otherwise,
        // moving forward fires onPageSelected, which relabels the button.
        if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1) {
            getActivity().onBackPressed();
        } else {
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
        }
    }

    /**
     * Cần đoạn này để không bị thằng ngồi dưới bắt sự kiện
     */
    @OnClick(R.id.rl_container)
    void fakeClick() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields and removes the click listeners; it must run only once per
        // bind.
        unbinder.unbind();
    }

}
