/*
 * A GridView that sizes its height to fit every row instead of scrolling.
 */
package com.lorlevo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandGridView extends GridView {



	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	public ExpandGridView(Context context) {
		super(context);
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

	// MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
	// AT_MOST can carry.
	int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,

	MeasureSpec.AT_MOST);

	super.onMeasure(widthMeasureSpec, expandSpec);

	}


}
