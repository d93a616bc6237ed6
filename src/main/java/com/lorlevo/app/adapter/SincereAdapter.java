/*
 * Lists SincereInfo entries with title, relative update time, comment and view counts, and play
 * and comment buttons. Each button carries its row position as a tag, and onClick dispatches on
 * the view id. The selected row index in select drives the highlight.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlevo.app.bean.SincereInfo;
import com.lorlevo.app.util.PlayUtilForSincere;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover2.app.R;

import java.util.List;

public class SincereAdapter extends CommonAdapter<SincereInfo> {
	public OnItemClickListener mOnItemClickListerer;

	public SincereAdapter(Context context, List<SincereInfo> datas) {
		super(context, R.layout.adapter_sincere, datas);
	}

	@Override
	public void convert(ViewHolder holder, SincereInfo aTemplate,
			int position) {
		holder.setText(R.id.tv_title, aTemplate.getTitle()+"");

		holder.setText(R.id.tv_duration, StringUtils.friendly_time2(aTemplate.getUpdatetime()));
		holder.setText(R.id.tv_comment_num, aTemplate.getComments()+"");
		holder.setText(R.id.tv_seen_num, aTemplate.getSeen_num()+"");

		LinearLayout ll_bg = (LinearLayout) holder.getView(R.id.ll_bg);
		ll_bg.setTag(position);

		ImageView img_play = (ImageView) holder.getView(R.id.btn_play);
		img_play.setOnClickListener(this);
		img_play.setTag(position);

		ImageView img_comment = (ImageView) holder.getView(R.id.btn_comment);
		img_comment.setOnClickListener(this);
		img_comment.setTag(position);

		// Only the selected row gets bg_p and keeps its current play icon. Every other row is
		// reset to bg_g and the play drawable, so a recycled view keeps no playing icon.
		if(select==position){
			ll_bg.setBackgroundResource(R.drawable.bg_p);
		}
		else {
			ll_bg.setBackgroundResource(R.drawable.bg_g);
			img_play.setImageResource(R.drawable.play);
		}
	}

	int select = -1;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The tag set in convert gives the row; the comment action needs a listener set through
		// setOnItemClickListerer first.
		int position = (int) v.getTag();
		SincereInfo item = getItem(position);
		switch (v.getId()) {
			case R.id.btn_comment:
				mOnItemClickListerer.onItemClick(position,"commit");
				break;
			case R.id.btn_play:
				// Playback starts only for an item with a non-empty sincere value; the player
				// receives the item, this adapter and the tapped button.
				if(!StringUtils.isEmpty(item.getSincere())){
					PlayUtilForSincere.getInstence().start(item.getSincere(), item, this, (ImageView) v);
					select = position;
					notifyDataSetChanged();
				}
				break;
		}
		notifyDataSetChanged();
	}


	public void setOnItemClickListerer(OnItemClickListener onItemClickListerer) {
		this.mOnItemClickListerer = onItemClickListerer;
	}

	public interface OnItemClickListener {
		void onItemClick(int position, String action);
	}
}
