/*
 * Keeps three matrices: base fits the drawable into the padded view, zoom holds the user's scale
 * and pan in view pixels, and draw, their product, becomes the image matrix. Every gesture edits
 * zoom and calls apply, which rebuilds draw and shifts both so the picture covers the view or is
 * centred in it. update rebuilds base and clears zoom when the drawable or size changes. onTouch
 * feeds each event to the pinch and gesture detectors.
 */
package com.lorlevo.app.zoomimage;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted into the view, pinch zooms it (1x to 3x),
 * a double tap toggles between fitted and 2x around the tap, and a zoomed picture can be dragged
 * without leaving gaps at its edges. A single tap is reported to the OnViewTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;

    private final ImageView view;
    private final Matrix base = new Matrix(), zoom = new Matrix(), draw = new Matrix();
    /**
     * Scratch array for reading zoom's entries.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener tapListener;

    public PhotoViewAttacher(ImageView imageView) {
        view = imageView;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The pinch factor is clamped so the resulting scale stays in [1, 3]: at 2.8, a
                // factor of 1.2 becomes 3/2.8, about 1.07.
                float factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!scaleDetector.isInProgress()) {
                    // Scroll distances are old minus new position, so they are negated to move the
                    // picture with the finger; panning pauses while a pinch runs.
                    zoom.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 0.01 allows for float error. From 1x or 1.5x the picture goes to 2x; from 2x
                // or 2.5x it goes back to 1x, so at 2.5 the factor is 0.4.
                float target = getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                zoom.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap timeout passes, so taps that form a double tap
                // are not reported.
                if (tapListener != null) {
                    tapListener.onViewTap(view, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    /** Zoom factor over the fitted picture. */
    public float getScale() {
        zoom.getValues(values);
        // zoom holds only uniform scales and translations, so its x scale is the zoom factor.
        return values[Matrix.MSCALE_X];
    }

    /** Fits the current drawable into the view again and drops any zoom. */
    public void update() {
        Drawable d = view.getDrawable();
        // w and h are the content area. Before layout they are 0, and base stays identity until
        // onSizeChanged calls update again.
        int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        base.reset();
        zoom.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
            // CENTER keeps the aspect ratio: a 2000×1000 picture in a 1000×1000 area is scaled by
            // 0.5 and moved down 250.
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** The picture's bounds on screen, or null without a picture. */
    RectF getDisplayRect() {
        Drawable d = view.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The result is in content-area coordinates, the same space as the widths it is compared
        // against.
        draw.mapRect(rect);
        return rect;
    }

    /** Whether a drag in that direction (as for View.canScrollHorizontally) would move the picture. */
    boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        // At the fitted scale this reports false so a parent pager can turn the page; the 0.5 px
        // margins ignore rounding.
        if (rect == null || getScale() <= MIN_SCALE + 0.01f) {
            return false;
        }
        return direction > 0 ? rect.right > w + 0.5f : rect.left < -0.5f;
    }

    private void apply() {
        draw.set(base);
        // postConcat applies zoom after base, so zoom works in view pixels.
        draw.postConcat(zoom);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            float h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            float dx = fix(rect.left, rect.right, w), dy = fix(rect.top, rect.bottom, h);
            if (dx != 0 || dy != 0) {
                // The correction goes into zoom too, so the next gesture starts from the corrected
                // position.
                zoom.postTranslate(dx, dy);
                draw.postTranslate(dx, dy);
            }
        }
        view.setImageMatrix(draw);
    }

    /** Shift that centres a span smaller than the view, or closes a gap at either edge. */
    private static float fix(float start, float end, float size) {
        // Size 1000 with a span from 100 to 600 gives 250 - 100 = 150, centring it at 250 to 750.
        // A span from -600 to 900 gives 100, closing the right gap.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (v.getParent() != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each gesture starts with the parent free to intercept; once a second finger lands,
            // interception is blocked so the pinch is not taken.
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        if (ev.getPointerCount() > 1 && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always true, so this view receives every event of the gesture.
        return true;
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
