/*
 * A horizontal slider view that maps an integer value range onto a padded track and draws a
 * playback point plus up to two draggable markers, chosen by type. Measuring fixes the track
 * geometry and the value-per-pixel factor, then places the markers from any stored starting
 * values. Positions are kept in pixels: touches move them directly, and listeners get them
 * converted back to values. The set*Progress methods divide by the factor, so they give usable
 * positions only after a measure pass or setMax has computed it. Pointer ids that are dragging a
 * marker are kept across events in two sets.
 */
package com.lorlevo.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.thevoicelover2.app.R;

import java.util.HashSet;
import java.util.Set;

public class MaterialRangeSlider extends View {

	/**
	 * Inset on each side of the track: the track runs from this x to the view width minus it.
	 */
	private static final int HORIZONTAL_PADDING = TDevice.dpToPixel(18);
	private static final int DEFAULT_MAX = 100;
	/**
	 * Half-size of the square hit box around each marker, checked in both x and y.
	 */
	private static final int DEFAULT_TOUCH_TARGET_SIZE = Math.round(TDevice
			.dpToPixel(40));

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius of the circle drawn at pointPosition, starting at unpressedRadius.
	 */
	private float minTargetRadius = 0;

	/**
	 * Pixel x positions of the markers, not values; getSelectedMin/getSelectedMax convert them.
	 */
	private int minPosition = 0;
	private int maxPosition = 0;

	private int colorControlNormal;
	private int colorControlHighlight;
	private int insideRangeColor;
	private int outsideRangeColor;
	private float unpressedRadius;
	private float insideRangeLineStrokeWidth;
	private float outsideRangeLineStrokeWidth;
	private RangeSliderListener rangesliderListener;
	private int leftTargetColor = Color.parseColor("#80fd7dff");

	/**
	 * Integer, so null means no starting value was given and onMeasure falls back to min or max.
	 */
	private Integer startingMin;
	private Integer startingMax;
	private Integer startingPoint;

	/**
	 * Pixel x of the playback point; the filled part of the track ends here.
	 */
	private int pointPosition = 0;
	private int midY = 0;
	private int lineStartX;
	private int lineEndX;
	private int lineLength;
	/**
	 * Holds pointer ids, not indices, because ids stay stable while indices can change within a
	 * gesture; several pointers may drag the same marker.
	 */
	private Set<Integer> isTouchingMinTarget = new HashSet<>();
	private Set<Integer> isTouchingMaxTarget = new HashSet<>();
	private int range;

	/**
	 * Value units per pixel, for example range 100 over a 400 px track gives 0.25.
	 */
	private float convertFactor;
	private int min = 0;
	private int max = DEFAULT_MAX;
	/**
	 * 0 draws no markers, above 0 enables the min marker, above 1 also the max marker.
	 */
	private int type = 0;
	/**
	 * Scales marker values into the times shown in their labels.
	 */
	private int duration;
	/**
	 * Decides which marker is tried first when a touch falls in both hit boxes.
	 */
	boolean lastTouchedMin;

	public MaterialRangeSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public MaterialRangeSlider(Context context) {
		super(context);
		init(null);
	}

	public MaterialRangeSlider(Context context, AttributeSet attrs,
					   int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	/**
	 * Initialize colors, sizes and the range.
	 * 
	 * @param attrs
	 *            android attributes of this view.
	 */
	public void init(AttributeSet attrs) {

		
		getDefaultColors();
		insideRangeColor = getResources().getColor(R.color.slider_progress);
		outsideRangeColor = getResources().getColor(R.color.slider_default);
		unpressedRadius = TDevice.dpToPixel(6);
		insideRangeLineStrokeWidth = TDevice.dpToPixel(2);
		outsideRangeLineStrokeWidth = insideRangeLineStrokeWidth;

		// The playback circle starts at the unpressed size.
		minTargetRadius = unpressedRadius;
		// Uses the defaults 0 and 100 until setMin or setMax changes them.
		range = max - min;
	}

	private void getDefaultColors() {
		
		insideRangeColor = colorControlHighlight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredHeight;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Complex measurement in order to get the desired height
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Used as the height unless the parent demands an exact height.
		desiredHeight = (int) (TDevice.dpToPixel(75) + unpressedRadius);
		int height = 0;
		int width = widthSize;

		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(widthSize, widthSize);

		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = desiredHeight;
		}

		// With a width of 440 px and padding of 20 px, the track spans x 20 to 420, a length of
		// 400.
		lineLength = width - 2 * HORIZONTAL_PADDING;
		// Raises the track above the bottom edge by the stroke width and circle radius so the
		// circle fits.
		midY = (int) (height - insideRangeLineStrokeWidth - unpressedRadius);

		lineStartX = HORIZONTAL_PADDING;
		lineEndX = lineStartX + lineLength;

		// Must come before the three calls below, which divide by the factor.
		calculateConvertFactor();

		// Each measure pass places the markers again from the stored values, so they follow width
		// changes, and the min and max listener calls fire each time.
		setSelectedMin(startingMin != null ? startingMin : min);
		setSelectedMax(startingMax != null ? startingMax : max);
		setSelectedPoint(startingPoint != null ? startingPoint : min);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Order gives the layering: the full track, then the filled part, then the markers on top.
		drawEntireRangeLine(canvas);
		drawSelectedRangeLine(canvas);
		drawSelectedTargets(canvas);
	}

	private void drawEntireRangeLine(Canvas canvas) {
		paint.setColor(outsideRangeColor);
		paint.setStrokeWidth(outsideRangeLineStrokeWidth);
		canvas.drawLine(lineStartX, midY, lineEndX, midY, paint);
	}

	private void drawSelectedRangeLine(Canvas canvas) {
		paint.setStrokeWidth(insideRangeLineStrokeWidth);
		paint.setColor(insideRangeColor);

		// The filled part runs from the track start to the playback point, not between the
		// markers.
		canvas.drawLine(lineStartX, midY, pointPosition, midY, paint);
	}

	private void drawSelectedTargets(Canvas canvas) {
		// The text size is set here for the marker labels drawn below.
		paint.setTextSize(TDevice.dpToPixel(13));
		// The playback circle is drawn for every type.
		paint.setColor(Color.parseColor("#fd7dff"));
		canvas.drawCircle(pointPosition, midY, minTargetRadius, paint);

		if (type > 0) {
			paint.setColor(leftTargetColor);
			Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_note1);
			// The bitmap is centred on the marker with its bottom edge on the track; the label
			// sits just above its top-left corner.
			canvas.drawBitmap(bitmap1, minPosition - bitmap1.getWidth() / 2,
					midY - bitmap1.getHeight(), paint);
			// Integer maths: value 25, duration 200000 and max 100 give 50000 before formatting.
			canvas.drawText(
					StringUtils.simpleTime(getSelectedMin() * duration / getMax()),
					minPosition - bitmap1.getWidth() / 2, midY - bitmap1.getHeight() - 5,
					paint);
		}

		if (type > 1) {
			paint.setColor(Color.parseColor("#80ffffff"));
			Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_note2);
			canvas.drawBitmap(bitmap2, maxPosition - bitmap2.getWidth() / 2,
					midY - bitmap2.getHeight(), paint);
			canvas.drawText(
					StringUtils.simpleTime(getSelectedMax() * duration / getMax()),
					maxPosition - bitmap2.getWidth() / 2, midY - bitmap2.getHeight() - 5,
					paint);
		}

	}

	public void setType(int type) {
		this.type = type;
		// Type 0 moves both markers to the track ends, which convert to min and max, and reports
		// those values.
		if (type == 0) {
			minPosition = lineStartX;
			maxPosition = lineEndX;
			if (rangesliderListener != null) {
				rangesliderListener.onMinChanged(getSelectedMin());
				rangesliderListener.onMaxChanged(getSelectedMax());
			}
		}
		this.invalidate();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * A touch past the max marker moves it, one before the min marker moves that, and any other x
	 * moves the playback point, with no callback for the point.
	 */
	private void jumpToPosition(int pointerIndex,
			MotionEvent motionEvent) {
		if (motionEvent.getX(pointerIndex) > maxPosition
				&& motionEvent.getX(pointerIndex) <= lineEndX) {
			maxPosition = (int) motionEvent.getX(pointerIndex);
			invalidate();
			callMaxChangedCallbacks();
		} else if (motionEvent.getX(pointerIndex) < minPosition
				&& motionEvent.getX(pointerIndex) >= lineStartX) {
			minPosition = (int) motionEvent.getX(pointerIndex);
			invalidate();
			callMinChangedCallbacks();
		} else {
			pointPosition = (int) motionEvent.getX(pointerIndex);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (!isEnabled()) {
			return false;
		}

		int pointerIndex = motionEvent.getActionIndex();
		int action = motionEvent.getActionMasked();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// On the first finger only a marker can be grabbed; a touch elsewhere does nothing
			// until it moves a marker via a later pointer.
			if (lastTouchedMin) {
				if (!checkTouchingMinTarget(pointerIndex, motionEvent)) {
					checkTouchingMaxTarget(pointerIndex, motionEvent);
				}
			} else {
				if (!checkTouchingMaxTarget(pointerIndex, motionEvent)) {
					checkTouchingMinTarget(pointerIndex, motionEvent);
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging one marker past the other pushes the other along, so min never ends above
			// max.
			for (int i = 0; i < motionEvent.getPointerCount(); i++) {
				if (isTouchingMinTarget.contains(motionEvent.getPointerId(i))) {
					int nearestDividableXPos = clamp((int) motionEvent.getX(i),
							lineStartX, lineEndX);
					if (nearestDividableXPos >= maxPosition) {
						maxPosition = nearestDividableXPos;
						callMaxChangedCallbacks();
					}
					minPosition = nearestDividableXPos;
					callMinChangedCallbacks();
				}
				if (isTouchingMaxTarget.contains(motionEvent.getPointerId(i))) {
					int nearestDividableXPos = clamp((int) motionEvent.getX(i),
							lineStartX, lineEndX);
					if (nearestDividableXPos <= minPosition) {
						minPosition = nearestDividableXPos;
						callMinChangedCallbacks();
					}
					maxPosition = nearestDividableXPos;
					callMaxChangedCallbacks();
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Every current pointer is tested again, not only the new one; a pointer that is on no
			// marker jumps a marker or the point.
			for (int i = 0; i < motionEvent.getPointerCount(); i++) {
				if (lastTouchedMin) {
					if (!checkTouchingMinTarget(i, motionEvent)) {
						if (!checkTouchingMaxTarget(i, motionEvent)) {
							jumpToPosition(i, motionEvent);
						}
					}
				} else {
					if (!checkTouchingMaxTarget(i, motionEvent)) {
						if (!checkTouchingMinTarget(i, motionEvent)) {
							jumpToPosition(i, motionEvent);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture releases all drags.
			isTouchingMinTarget.clear();
			isTouchingMaxTarget.clear();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Only the lifted pointer stops dragging.
			isTouchingMinTarget.remove(motionEvent.getPointerId(pointerIndex));
			isTouchingMaxTarget.remove(motionEvent.getPointerId(pointerIndex));
			break;
		}
		// Consuming every event while enabled keeps the following move and up events coming.
		return true;
	}

	private boolean checkTouchingMinTarget(int pointerIndex,
			MotionEvent motionEvent) {
		// A hit only counts when the marker is enabled by type; the id goes into a set, so repeats
		// are harmless.
		if (isTouchingMinTarget(pointerIndex, motionEvent)) {
			if (type > 0) {
				lastTouchedMin = true;
				isTouchingMinTarget.add(motionEvent.getPointerId(pointerIndex));
				return true;
			}
		}
		return false;
	}

	private boolean checkTouchingMaxTarget(int pointerIndex,
			MotionEvent motionEvent) {
		if (isTouchingMaxTarget(pointerIndex, motionEvent)) {
			if (type > 1) {
				lastTouchedMin = false;
				isTouchingMaxTarget.add(motionEvent.getPointerId(pointerIndex));
				return true;
			}
		}
		return false;
	}

	private void callMinChangedCallbacks() {
		if (rangesliderListener != null) {
			rangesliderListener.onMinChanged(getSelectedMin());
		}
	}

	private void callMaxChangedCallbacks() {
		if (rangesliderListener != null) {
			rangesliderListener.onMaxChanged(getSelectedMax());
		}
	}

	private boolean isTouchingMinTarget(int pointerIndex,
			MotionEvent motionEvent) {
		// Strict bounds of plus or minus the target size around the marker position and midY.
		return motionEvent.getX(pointerIndex) > minPosition
				- DEFAULT_TOUCH_TARGET_SIZE
				&& motionEvent.getX(pointerIndex) < minPosition
						+ DEFAULT_TOUCH_TARGET_SIZE
				&& motionEvent.getY(pointerIndex) > midY
						- DEFAULT_TOUCH_TARGET_SIZE
				&& motionEvent.getY(pointerIndex) < midY
						+ DEFAULT_TOUCH_TARGET_SIZE;
	}

	private boolean isTouchingMaxTarget(int pointerIndex,
			MotionEvent motionEvent) {
		return motionEvent.getX(pointerIndex) > maxPosition
				- DEFAULT_TOUCH_TARGET_SIZE
				&& motionEvent.getX(pointerIndex) < maxPosition
						+ DEFAULT_TOUCH_TARGET_SIZE
				&& motionEvent.getY(pointerIndex) > midY
						- DEFAULT_TOUCH_TARGET_SIZE
				&& motionEvent.getY(pointerIndex) < midY
						+ DEFAULT_TOUCH_TARGET_SIZE;
	}

	private void calculateConvertFactor() {
		// Example: range 100 and lineLength 400 give 0.25.
		convertFactor = (float) (range) / (float) (lineLength);
	}

	public int getSelectedMin() {
		// Pixel to value: 120 px past the start at factor 0.25 with min 0 gives 30.
		return Math.round((minPosition - lineStartX) * convertFactor
				+ (float) min);
	}

	public int getSelectedMax() {
		return Math.round((maxPosition - lineStartX) * convertFactor
				+ (float) min);
	}

	/**
	 * The stored values are reused by every later measure pass.
	 */
	public void setStartingMinMax(int min, int max) {
		startingMin = min;
		startingMax = max;

		setSelectedMin(startingMin != null ? startingMin : this.min);
		setSelectedMax(startingMax != null ? startingMax : this.max);
	}

	/**
	 * Same mapping as setSelectedMin, but it stores the value for re-layout, redraws, and skips
	 * the listener.
	 */
	public void setMinProgress(int min) {
		startingMin = min;
		minPosition = Math
				.round(((float) (startingMin != null ? startingMin : this.min) - (float) this.min)
						/ convertFactor + (float) lineStartX);
		this.invalidate();
	}

	/**
	 * Places the playback point from a value and keeps it for the next measure pass.
	 */
	public void setMiddleProgress(int min) {
		startingPoint = min;
		pointPosition = Math
				.round(((float) (startingPoint != null ? startingPoint
						: this.min) - (float) this.min)
						/ convertFactor + (float) lineStartX);
		this.invalidate();
	}

	public void setMaxProgress(int max) {
		startingMax = max;
		maxPosition = Math.round(((float) max - (float) this.min) / convertFactor
				+ (float) lineStartX);
		this.invalidate();
	}

	/** Colour of the min marker and its time label. */
	public void setLeftTargetColor(int color) {
		leftTargetColor = color;
		this.invalidate();
	}

	private void setSelectedMin(int selectedMin) {
		// Value to pixel: value 30 with min 0 and factor 0.25 gives 120 px past lineStartX.
		minPosition = Math.round(((float) selectedMin - (float) min)
				/ convertFactor + (float) lineStartX);
		callMinChangedCallbacks();
	}

	private void setSelectedPoint(int selectedMin) {
		pointPosition = Math.round(((float) selectedMin - (float) min)
				/ convertFactor + (float) lineStartX);
	}

	private void setSelectedMax(int selectedMax) {
		maxPosition = Math.round(((float) selectedMax - (float) min)
				/ convertFactor + (float) lineStartX);
		callMaxChangedCallbacks();
	}

	public void setRangeSliderListener(RangeSliderListener rangesliderListener) {
		this.rangesliderListener = rangesliderListener;
	}

	public RangeSliderListener getRangeSliderListener() {
		return rangesliderListener;
	}

	public int getMin() {
		return min;
	}

	/**
	 * set min value of range.
	 * 
	 * @param min
	 *            set minimum number of range.
	 */
	public void setMin(int min) {
		// The factor is not recomputed here; it picks up the new range at the next setMax or
		// measure pass.
		this.min = min;
		range = this.max - this.min;
	}

	public int getMax() {
		return max;
	}

	/**
	 * set max value of range.
	 * 
	 * @param max
	 *            set Maximum number of range.
	 */
	public void setMax(int max) {
		// Updates the factor right away, so marker positions placed earlier keep their pixels but
		// now map to new values.
		this.max = max;
		range = this.max - this.min;
		calculateConvertFactor();
	}

	/**
	 * Only the playback point returns to the start; markers stay and no listener is called.
	 */
	public void reset() {
		pointPosition = lineStartX;
		this.invalidate();
	}

	public void setMinTargetRadius(float minTargetRadius) {
		// No redraw is requested; the new radius shows at the next draw.
		this.minTargetRadius = minTargetRadius;
	}

	/**
	 * Compares as doubles and returns one of the given objects, so Integer arguments come back
	 * unchanged.
	 */
	private <T extends Number> T clamp(T val, T min, T max) {
		if (val.doubleValue() > max.doubleValue()) {
			return max;
		} else if (val.doubleValue() < min.doubleValue()) {
			return min;
		}
		return val;
	}

	/**
	 * Receives values in range units, from drags, jumps, setType(0) and the internal setters.
	 */
	public interface RangeSliderListener {
		void onMinChanged(int newValue);

		void onMaxChanged(int newValue);
	}
}
