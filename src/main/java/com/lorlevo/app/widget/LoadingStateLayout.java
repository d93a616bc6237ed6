/*
 * A LinearLayout that inflates one child holding an image, a message and a progress bar.
 * setErrorType switches it between network error, loading, no data and hidden, and the last state
 * applied is kept for getErrorState.
 */
package com.lorlevo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.util.TDevice;
import com.thevoicelover2.app.R;

public class LoadingStateLayout extends LinearLayout {

	public static final int NETWORK_ERROR = 1;
	public static final int NETWORK_LOADING = 2;
	public static final int NODATA = 3;
	public static final int HIDE_LAYOUT = 4;

	private Context context;
	public ImageView img_error;
	private TextView tv_error;
	private View progressBar;
	/**
	 * Starts as HIDE_LAYOUT even though the view is not hidden until setErrorType is called.
	 */
	private int mErrorState = HIDE_LAYOUT;

	public LoadingStateLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LoadingStateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// Inflated without a parent and then added, so the child gets this layout's default
		// params.
		View view = View.inflate(context, R.layout.layout_loading_state, null);
		img_error = (ImageView) view.findViewById(R.id.img_error);
		tv_error = (TextView) view.findViewById(R.id.tv_error);
		progressBar = view.findViewById(R.id.progressBar);
		addView(view);
	}

	public void setErrorMessage(String str) {
		tv_error.setText(str);
	}

	public void setErrorMessage(int resId) {
		tv_error.setText(resId);
	}
	public void setErrorImag(int resId) {
		img_error.setImageResource(resId);
	}


	public int getErrorState() {
		return mErrorState;
	}

	public void setErrorType(int errorType) {
		// Every call first shows the layout with the image and without the spinner, and each case
		// then adjusts from that baseline. An unknown type leaves it in this state with its text
		// and mErrorState unchanged.
		setVisibility(View.VISIBLE);
		img_error.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		switch (errorType) {
		case NETWORK_ERROR:
			mErrorState = NETWORK_ERROR;
			// Chooses the message and picture by TDevice.hasInternet(), separating a failed load
			// from a missing connection.
			if (TDevice.hasInternet()) {
				tv_error.setText(R.string.error_view_load_error_click_to_refresh);
				img_error.setImageResource(R.drawable.pagefailed_bg);
			} else {
				tv_error.setText(R.string.error_view_network_error_click_to_refresh);
				img_error.setImageResource(R.drawable.page_icon_network);
			}
			break;
		case NETWORK_LOADING:
			mErrorState = NETWORK_LOADING;
			progressBar.setVisibility(View.VISIBLE);
			img_error.setVisibility(View.GONE);
			tv_error.setText(R.string.error_view_loading);
			break;
		case NODATA:
			mErrorState = NODATA;
			img_error.setImageResource(R.drawable.page_icon_empty);
			tv_error.setText(R.string.error_view_no_data);
			break;
		case HIDE_LAYOUT:
			mErrorState = HIDE_LAYOUT;
			// Hides the whole layout, overriding the VISIBLE set above.
			setVisibility(View.GONE);
			break;
		}
	}

}
