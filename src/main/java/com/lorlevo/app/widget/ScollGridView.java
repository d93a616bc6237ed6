package com.lorlevo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScollGridView extends GridView {
    public ScollGridView(Context context) {
        super(context);
    }

    public ScollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take its full content height so it can sit inside a scrolling parent
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
