/*
 * Builds a grid of tab buttons, one for each RecordCatInfo in the list, labelled with its name.
 * Each cell is restyled on every bind by comparing its position with the static
 * MainActivity.selectNum, so the highlighted tab changes only when the grid rebinds its views.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.bean.RecordCatInfo;
import com.thevoicelover2.app.R;

import java.util.List;

public class TabGridAdapter extends BaseAdapter {
	private Context mContext;
	private Button btn_tab;
	private List<RecordCatInfo> channelList;

	public TabGridAdapter(Context context, List<RecordCatInfo> channelList) {
		this.channelList = channelList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_tabgrid, parent, false);
		}
		// The button is looked up on every bind and kept in btn_tab so that changeButtonStyle can
		// style it; the field only ever holds the cell being bound right now.
		btn_tab = (Button) convertView.findViewById(R.id.btn_tab);
		btn_tab.setText(channelList.get(position).getName());
		// With focus and clicks turned off on the button, touches reach the grid cell itself, so
		// the grid's own item click handling receives them.
		btn_tab.setFocusable(false);
		btn_tab.setClickable(false);
		changeButtonStyle(position);
		return convertView;
	}
	
	private void changeButtonStyle(int postion){
		
		// Both branches set the background and the text color, so a recycled cell never keeps the
		// selected look of its former position.
		if(MainActivity.selectNum==postion){
			btn_tab.setBackgroundResource(R.drawable.btn_tab_d);
			btn_tab.setTextColor(mContext.getResources().getColor(R.color.white));
		} else{
			btn_tab.setBackgroundResource(R.drawable.btn_tab);
			btn_tab.setTextColor(mContext.getResources().getColor(R.color.purple));
		}
	}
}
