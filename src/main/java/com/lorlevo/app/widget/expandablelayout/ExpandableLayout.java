/*
 * A two-child section where tapping the first child animates the second open or closed. The
 * content view and click listener are set up once after inflation, and setCanExpand can block taps
 * and close the content at once.
 */
package com.lorlevo.app.widget.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.lorlevo.app.util.ExpandCollapseAnimation;

/**
 * Section with a header (first child) and a content view (second child, placed below the header).
 * The content starts closed; a tap on the header opens or closes it, unless expanding is switched
 * off with setCanExpand(false).
 */
public class ExpandableLayout extends RelativeLayout {

    private static final int DURATION = 300;
    private View content;
    private boolean canExpand = true;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With fewer than two children nothing is wired and content stays null, which setCanExpand
        // allows for.
        if (getChildCount() < 2) {
            return;
        }
        content = getChildAt(1);
        content.setVisibility(GONE);
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation running = content.getAnimation();
                // Taps are ignored while an animation has started and not yet ended, so a second
                // animation is never started on top of a running one.
                if (!canExpand || running != null && running.hasStarted() && !running.hasEnded()) {
                    return;
                }
                // The direction comes from the current visibility: visible content collapses,
                // anything else expands.
                animateContent(content.getVisibility() == VISIBLE ? ExpandCollapseAnimation.COLLAPSE
                        : ExpandCollapseAnimation.EXPAND);
            }
        });
    }

    private void animateContent(int type) {
        ExpandCollapseAnimation animation = new ExpandCollapseAnimation(content, type);
        animation.setDuration(DURATION);
        content.startAnimation(animation);
    }

    public void setCanExpand(boolean canExpand) {
        this.canExpand = canExpand;
        // Turning expanding off closes open content at once, with no animation, after stopping any
        // running one.
        if (!canExpand && content != null && content.getVisibility() == VISIBLE) {
            content.clearAnimation();
            content.setVisibility(GONE);
        }
    }
}
