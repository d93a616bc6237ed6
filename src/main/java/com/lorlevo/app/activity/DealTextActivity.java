/*
 * Shows the activity_deal layout, with only the base class's view setup and no behaviour of its
 * own.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;

import com.thevoicelover2.app.R;

public class DealTextActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_deal);
		initView();
	}
	

	@Override
	protected void initView() {
		super.initView();

	}

}
