/*
 * Inflates the static identity-verification explanation layout, with no further logic.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;

import com.thevoicelover2.app.R;

/**
 * 必看---认证说明
 *
 */
public class IdentityExplainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_explain);
	}
	
}
