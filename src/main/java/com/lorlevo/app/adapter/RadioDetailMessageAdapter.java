/*
 * Binds each CommentInfo to a message row: an identity badge picked from the identity code, the
 * nickname and comment text, and a round avatar loaded through GlideUtil with a placeholder based
 * on gender.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.CommentInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover2.app.R;

import java.util.List;

public class RadioDetailMessageAdapter extends CommonAdapter<CommentInfo> {
	public RadioDetailMessageAdapter(Context context, List<CommentInfo> datas) {
		super(context, R.layout.adapter_radio_detail_message, datas);
	}

	@Override
	public void convert(ViewHolder holder, CommentInfo aTemplate, int position) {
		ImageView img = (ImageView) holder.getView(R.id.img_msgHead);
		ImageView img_user_state = (ImageView) holder.getView(R.id.img_user_state);
		// Identity codes "1", "2" and "3" each pick a badge. Any other code clears the image, so a
		// recycled row keeps no stale badge. getIdentity() must not return null here.
		if(aTemplate.getIdentity().equals("1")) img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_secret));
		else if(aTemplate.getIdentity().equals("2")) img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_voice));
		else if(aTemplate.getIdentity().equals("3")) img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_lover));
		else img_user_state.setImageDrawable(null);

		holder.setText(R.id.tv_msgUser,aTemplate.getNickname());
		holder.setText(R.id.tv_msgContent, aTemplate.getComment());
		// The avatar URL falls back from file to file2. When both are empty, url stays null and
		// the placeholder is shown, chosen by the logged-in user's gender ("M" or any other
		// value).
		String url = null;
		if(!StringUtils.isEmpty(aTemplate.getFile())){
			url = aTemplate.getFile();
		}
		else if(!StringUtils.isEmpty(aTemplate.getFile2())){
			url = aTemplate.getFile2();
		}

		GlideUtil.load_c(mContext, url, img, AppContext.getUserInfo().getGender().equals("M")?R.drawable.answer_no_photo_m:R.drawable.answer_no_photo_w);
	}

}
