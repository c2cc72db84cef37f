/*
 * Restyles a preference category header when it is bound. It gets a themed background; if the
 * bound view is a TextView, the title is centered, wraps its width, has a fixed height, 16 dp side
 * padding, 14 dp text and a secondary text color.
 */
package com.quasania.pref;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.util.DensityUtil;

public class LionShoutPreferenceCategory extends PreferenceCategory {

    public LionShoutPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LionShoutPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LionShoutPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setBackgroundResource(R.color.backgorund_third_level_color);

        // Text styling applies only when the bound view is itself a TextView; any other layout
        // gets only the background.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            ViewGroup.LayoutParams params = text.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = (int) getContext().getResources().getDimension(R.dimen.category_height);
            text.setGravity(Gravity.CENTER);
            text.setPadding(DensityUtil.dipToPx(getContext(), 16), 0, DensityUtil.dipToPx(getContext(), 16), 0);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text.setTextColor(getContext().getResources().getColor(R.color.text_second_level_color));
            // The layout params are changed in place and set back, so the new width and height
            // take effect.
            text.setLayoutParams(params);
        }
    }

}
