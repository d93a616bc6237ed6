/*
 * Shows the withdrawal guide. The HTML text arrives in the "withdraw_manual_content" extra and is
 * rendered into one TextView.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.thevoicelover2.app.R;

/**
 * 如何获得收益页面
 */
public class HowToGetIncomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_howtogetincome);
		TextView tv_text = (TextView) getViewById(R.id.tv_text);
		String withdraw_manual_content = getIntent().getStringExtra("withdraw_manual_content");
		// The caller fills this extra from its profit-detail response.
		tv_text.setText(Html.fromHtml(withdraw_manual_content));
	}

}
