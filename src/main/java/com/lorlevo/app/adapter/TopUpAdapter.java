/*
 * Binds each TopUpInfo row to its coin amount with a coin label, and to its price in whole US
 * dollars.
 */
package com.lorlevo.app.adapter;

import android.content.Context;

import com.lorlevo.app.bean.TopUpInfo;
import com.thevoicelover2.app.R;

import java.util.List;

public class TopUpAdapter extends CommonAdapter<TopUpInfo> {

	public TopUpAdapter(Context context, List<TopUpInfo> datas) {
		super(context, R.layout.adapter_top_up, datas);
	}

	@Override
	public void convert(ViewHolder holder, TopUpInfo topUpInfo, int position) {
		holder.setText(R.id.tv_name, Integer.valueOf(topUpInfo.getChat_point())+getString(R.string.text_coin));
		// The cast to int drops the fraction, so 4.99 shows as "$4 USD".
		holder.setText(R.id.tv_money, "$"+(int)topUpInfo.getMoney()+" USD");
	}

}
