/*
 * Shows four hard-coded payout accounts and preselects the one whose name arrives in the
 * "PaymentName" extra. Selection state lives in the adapter and is updated by row taps. The
 * complete button sends the selected PaymentInfo to SetPaymentActivity with request code 1. When
 * that screen returns RESULT_OK, its result data is passed back unchanged to this screen's caller,
 * and this screen closes.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lorlevo.app.adapter.ChoosePaymentAdapter;
import com.lorlevo.app.bean.PaymentInfo;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择账户
 */
public class ChoosePaymentActivity extends BaseActivity implements OnItemClickListener{

	/**
	 * List order matters: the adapter's selection index is used directly as an index into this
	 * list in onClick.
	 */
	private List<PaymentInfo> datas = new ArrayList<PaymentInfo>();
	private ChoosePaymentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_payment);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		
		getViewByIdToClick(R.id.btn_complete);
		
		ListView listView = (ListView) getViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		PaymentInfo item = new PaymentInfo();
		item.setName("paypal");
		item.setLogo(R.drawable.withdrawal_paypal);
		item.setUrl("https://www.paypal.com/");
		datas.add(item);
		
		item = new PaymentInfo();
		item.setName("allpay");
		item.setLogo(R.drawable.withdrawal_allpay);
		item.setUrl("https://www.opay.tw/");
		datas.add(item);
		
		item = new PaymentInfo();
		item.setName("alipay");
		item.setLogo(R.drawable.withdrawal_alipy);
		item.setUrl("https://www.alipay.com/");
		datas.add(item);
		
		item = new PaymentInfo();
		item.setName("wechat");
		item.setLogo(R.drawable.withdrawal_wechat);
		item.setUrl("https://open.weixin.qq.com/");
		datas.add(item);
		
		adapter = new ChoosePaymentAdapter(this, datas);
		listView.setAdapter(adapter);
		
		// 如果之前选择过提现账号，需要恢复原来的选择
		String paymentName = getIntent().getStringExtra("PaymentName");
		// With no extra, the adapter keeps its default selection. Names are compared exactly, so a
		// name that matches no entry also leaves the selection unchanged.
		if (paymentName != null) {
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).getName().equals(paymentName)) {
					adapter.setSelectItem(i);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_complete:
			Intent intent = new Intent(this, SetPaymentActivity.class);
			// The selected index must be valid for datas. The PaymentInfo goes into the extra as a
			// whole object.
			intent.putExtra("PaymentInfo", datas.get(adapter.getSelectItem()));
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelectItem(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the one used when starting SetPaymentActivity in onClick.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The child's data intent is forwarded as is, so whoever opened this screen
				// receives what SetPaymentActivity returned.
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

}
