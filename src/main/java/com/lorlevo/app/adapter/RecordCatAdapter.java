/*
 * Lists record categories in a sticky-header list: each row shows a category name, and rows are
 * grouped under headers that show the type name. Rows and headers both reuse convertView and look
 * up tv_type through the ViewHolder helper.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlevo.app.bean.RecordCatInfo;
import com.lorlevo.app.widget.stickylistheaders.StickyListHeadersAdapter;
import com.thevoicelover2.app.R;

import java.util.List;

/**
 * Implemented just like you would implement ListView.Adapter
 */
public class RecordCatAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private Context mContext;
	private List<RecordCatInfo> recordCatItem;

	public RecordCatAdapter(Context context,List<RecordCatInfo> item) {
		this.mContext = context;
		this.recordCatItem = item;
	}

	@Override
	public int getCount() {
		return  recordCatItem.size();
	}

	@Override
	public Object getItem(int position) {
		return recordCatItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, 
			View convertView,
			ViewGroup parent) {
		// A row is inflated only when no recycled view is given; the text is reset on every call,
		// so a reused view shows the current item.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_recordcat, null);
		}
		TextView tv = ViewHolder.get(convertView, R.id.tv_type);
		tv.setText(recordCatItem.get(position).getName());
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_recordcat_head, null);
		}
		TextView tv = ViewHolder.get(convertView, R.id.tv_type);
		tv.setText(recordCatItem.get(position).getTypeName());

		return convertView;
	}

	/**
	 * Remember that these have to be static, postion=1 should always return
	 * the same Id that is.
	 */
	@Override
	public long getHeaderId(int position) {
		// The header id is the numeric value of typeId's first character, so rows whose typeIds
		// start with the same character share one header; e.g. "3a" gives 51. typeId must be
		// non-empty, or charAt throws.
		char ch = recordCatItem.get(position).getTypeId().charAt(0);
		return ch;
	}



}
