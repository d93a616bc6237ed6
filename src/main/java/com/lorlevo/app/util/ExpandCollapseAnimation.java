package com.lorlevo.app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens (type EXPAND) or closes (type COLLAPSE) a view by sliding its bottom margin between minus
 * its height and 0, so the views below it move along. A collapsed view ends up GONE. The view's
 * layout params must be margin params (LinearLayout, RelativeLayout, FrameLayout parents).
 */
public class ExpandCollapseAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View view;
    private final int type;
    private final int height;
    private final ViewGroup.MarginLayoutParams params;

    public ExpandCollapseAnimation(View view, int type) {
        this.view = view;
        this.type = type;
        params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        View parent = (View) view.getParent();
        int width = parent == null ? 0 : parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                - params.leftMargin - params.rightMargin;
        view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        height = view.getMeasuredHeight();
        if (type == EXPAND) {
            params.bottomMargin = -height;
            view.setVisibility(View.VISIBLE);
        } else {
            params.bottomMargin = 0;
        }
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        if (t < 1f) {
            params.bottomMargin = type == EXPAND ? -height + Math.round(height * t) : -Math.round(height * t);
        } else {
            params.bottomMargin = type == EXPAND ? 0 : -height;
            if (type == COLLAPSE) {
                view.setVisibility(View.GONE);
            }
        }
        view.requestLayout();
    }
}
