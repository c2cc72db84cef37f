package com.quasania.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView that does not scroll: it is measured tall enough to show all its rows, so it can sit
 * inside a scrolling list such as the recommend cards.
 */
public class GridView extends android.widget.GridView {

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
