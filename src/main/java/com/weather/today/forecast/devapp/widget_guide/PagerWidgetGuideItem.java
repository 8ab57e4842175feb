/*
 * Shows one guide step as a description text and an image. newInstance stores the step as a
 * Parcelable under the key "widgetGuide", onCreate reads it back, and onViewCreated fills the
 * bound views from it. Passing the step through arguments lets the framework rebuild the fragment
 * with the same step after recreation.
 */
package com.weather.today.forecast.devapp.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.utility.DebugLog;
import com.weather.today.forecast.devapp.R;

public class PagerWidgetGuideItem extends Fragment {

    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    Unbinder unbinder;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;


    private WidgetGuideStep step;

    public static PagerWidgetGuideItem newInstance(WidgetGuideStep step) {
        Bundle args = new Bundle();
        args.putParcelable("widgetGuide", step);

        PagerWidgetGuideItem myFragment = new PagerWidgetGuideItem();
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key must match the one written in newInstance, or step is left null.
            step = getArguments().getParcelable("widgetGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide_item, container,
                false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvStepDescription.setText(step.text);
        // iconResId is a drawable resource id, which is loaded into the image view through Glide.
        loadIcon(getContext(), step.iconResId, ivStepOfGuide);
    }

    public void loadIcon(Context context, int resId, ImageView imageView) {
        try {
            // Glide loads the drawable by its resource id. The same resource serves as the
            // placeholder, so the image shows while the load runs. Animation is off, and the
            // request asks for immediate priority.
            Glide.with(context)
                    .load(Integer.valueOf(resId))
                    .dontAnimate()
                    .placeholder(resId)
                    .priority(Priority.IMMEDIATE)
                    .into(imageView);
        } catch (Exception e) {
            // Any exception thrown while starting the load is logged and then ignored, so the
            // image view is left as it was.
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the two bound view fields so the fragment keeps no views after its view is
        // gone.
        unbinder.unbind();
    }
}
