/*
 * Draws a scrolling strip of vertical bars whose heights follow the last volume passed in. The
 * view keeps redrawing itself: each onDraw in bar mode adds a new bar near the left edge once per
 * bar pitch, shifts the canvas by the growing offset speedY so every bar drifts right 1.5 px per
 * frame, and then rectChange advances speedY and computes the height the next bar will use. Bars
 * keep the height they were created with, and the oldest is dropped once the list holds more than
 * fit across the width. Only mode 1 draws bars; other modes just keep invalidating.
 */
package com.lorlevo.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lorlevo.app.util.Arith;
import com.thevoicelover2.app.R;

import java.util.LinkedList;
import java.util.List;

public class VoiceLineView extends View {
	/**
	 * Value of mode that turns on bar drawing.
	 */
	private final int RECT = 1;
	private int middleLineColor = Color.BLACK;
	private int voiceLineColor = Color.BLACK;
	private float middleLineHeight = 4;
	private float volume = 10;
	/**
	 * Horizontal scroll offset in pixels; starts at 10, grows 1.5 per frame and is never reset,
	 * not even by reset().
	 */
	private float speedY = 10;

	private float rectWidth = 1;
	private float rectSpace = 0;
	private float rectInitHeight = 2;


	/**
	 * Bars in creation order, oldest at index 0, in coordinates before the translate by speedY.
	 */
	private List<Rect> rectList;
	private int mode;
	
	private Paint paint;
	private Paint paintVoicLine;

	List<Path> paths = null;

	/**
	 * This constructor skips initAtts, so mode stays 0 and no bars are ever drawn.
	 */
	public VoiceLineView(Context context) {
		super(context);
	}

	public VoiceLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAtts(context, attrs);
	}

	public VoiceLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAtts(context, attrs);
	}

	private void initAtts(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.voiceView);

		// Attributes are read by raw index into the voiceView styleable; bar sizes are read only
		// in bar mode, otherwise the field defaults remain.
		mode = a.getInt(9, 0);
		voiceLineColor = a.getColor(10, Color.BLACK);
		
		if (mode == RECT) {
			rectWidth = a.getDimension(7, 25);
			rectSpace = a.getDimension(6,0);
			rectInitHeight = a.getDimension(5,2);
		} 
		
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {

			if (mode == RECT) {
				drawVoiceRect(canvas);
			}
		
		run();
	}


	private void drawVoiceRect(Canvas canvas) {
		if (paintVoicLine == null) {
			paintVoicLine = new Paint();
			paintVoicLine.setColor(voiceLineColor);
			paintVoicLine.setAntiAlias(true);
			paintVoicLine.setStyle(Paint.Style.FILL);
			paintVoicLine.setStrokeWidth(0.5f);
		}

		if (rectList == null) {
			rectList = new LinkedList<Rect>();
		}

		// With a pitch (space + width) of at least 1.5, exactly one frame per pitch lands in this
		// window, since speedY steps by 1.5; e.g. pitch 25 hits at speedY 50, 75.5, 100.5.
		if (speedY % (rectSpace + rectWidth) < 1.5f) {

			// The right edge sits at -5 - speedY plus the remainder, so after the translate it
			// lands between -5 and -3.5 on screen; e.g. width 25, space 0, speedY 50 gives
			// -80..-55, drawn at -30..-5, centred vertically with half-height rectInitHeight/2 +
			// height.
			Rect rect = new Rect(
					(int) (-5 - rectWidth - speedY + speedY % (rectSpace+ rectWidth)),
					(int) (getHeight() / 2 - rectInitHeight / 2 - height),
					(int) (-5 - speedY + speedY % (rectSpace + rectWidth)),
					(int) (getHeight() / 2 + rectInitHeight / 2 + height));

			// Keeps about one screen of bars: with width 500 and pitch 25, a 21st bar pushes out
			// the oldest before the new one is added.
			if ((rectList.size() > (0 + getWidth() / (rectSpace + rectWidth)))) {
				rectList.remove(0);
			}
			rectList.add(rect);
		}
		// Shifting by speedY moves every stored bar right as speedY grows, without editing the
		// rectangles.
		canvas.translate(speedY, 0);
		for (int i = rectList.size() - 1; i >= 0; i--) {

			canvas.drawRect(rectList.get(i), paintVoicLine);
		}

		rectChange();
		
	}
	
	/**
	 * Clears the bars but keeps speedY and height, so drawing resumes from the current offset.
	 */
	public void reset(){
		if(rectList!=null){
			rectList.clear();
		}
	}

	/**
	 * Only read by rectChange, so a new volume shapes the next bar added, not the ones already
	 * drawn.
	 */
	public void setVolume(int volume) {
		this.volume = volume;
	}

	/**
	 * Extra half-height in pixels for the next bar, computed after each frame, so a bar reflects
	 * the volume from the frame before.
	 */
	int height = 0;
	// louder input uses a smaller divisor, so the bars grow faster
	private void rectChange() {
		// The 1.5 px step here must match the 1.5f window in drawVoiceRect, or frames that add
		// bars would be skipped or doubled.
		this.speedY+=1.5f;
		// Volume below 50000 uses the largest divisor; above that, bands 1000 wide pick ever
		// smaller divisors up to 80000, beyond which 100000 applies.
		if (volume < 50000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 2000000)));
		} else if (volume >= 50000 && volume < 52000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 1900000)));
		} else if (volume >= 52000 && volume < 53000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 1800000)));
		} else if (volume >= 53000 && volume < 54000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 1700000)));
		} else if (volume >= 54000 && volume < 55000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 1600000)));
		} else if (volume >= 55000 && volume < 56000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 1500000)));
		} else if (volume >= 56000 && volume < 57000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 1400000)));
		} else if (volume >= 57000 && volume < 58000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 1300000)));
		} else if (volume >= 58000 && volume < 59000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 1200000)));
		} else if (volume >= 59000 && volume < 60000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 1100000)));
		} else if (volume >= 60000 && volume < 61000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 1000000)));
		} else if (volume >= 61000 && volume < 62000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 900000)));
		} else if (volume >= 62000 && volume < 63000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 850000)));
		} else if (volume >= 63000 && volume < 64000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 800000)));
		} else if (volume >= 64000 && volume < 65000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 750000)));
		} else if (volume >= 65000 && volume < 66000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 700000)));
		} else if (volume >= 66000 && volume < 67000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 650000)));
		} else if (volume >= 67000 && volume < 68000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 600000)));
		} else if (volume >= 68000 && volume < 69000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 550000)));
		} else if (volume >= 69000 && volume < 70000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 500000)));
		} else if (volume >= 70000 && volume < 71000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 450000)));
		} else if (volume >= 71000 && volume < 72000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 400000)));
		} else if (volume >= 72000 && volume < 73000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 350000)));
		} else if (volume >= 73000 && volume < 74000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 300000)));
		} else if (volume >= 74000 && volume < 75000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 250000)));
		} else if (volume >= 75000 && volume < 76000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 200000)));
		} else if (volume >= 76000 && volume < 77000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 180000)));
		} else if (volume >= 77000 && volume < 78000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 160000)));
		} else if (volume >= 78000 && volume < 79000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 140000)));
		} else if (volume >= 79000 && volume < 80000) {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 120000)));
		} else {
			height = (int) (getHeight() / 2.0 * (Arith.div(volume, 100000)));
		}
		// Caps the bar below half the view; with a view 200 tall, any result of 100 or more
		// becomes 90.
		if(height>=getHeight()/2){
			height=getHeight()/2-10;
		}
	}

	/**
	 * Called at the end of every onDraw, so drawing loops on its own: bar mode waits 30 ms between
	 * frames, other modes invalidate at once.
	 */
	public void run() {
		if (mode == RECT) postInvalidateDelayed(30);
		else invalidate();
	}

}
