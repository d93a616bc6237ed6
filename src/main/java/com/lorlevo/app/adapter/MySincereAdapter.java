/*
 * Binds SincereInfo items to rows of the adapter_my_sincere layout, showing title, count badge,
 * update time, review status and a public switch, and sends each row's delete, play and comment
 * clicks back to this adapter. Every clickable view carries its row index as a tag, which onClick
 * reads to find the item. Delete asks for confirmation, then posts to deleteSincere and removes
 * the item from mList only when the reply's code is 1. The public switch posts to
 * setSincereStatus; a reply other than code 1, or a failed request, rebinds the list so the switch
 * shows the stored value again.
 */
package com.lorlevo.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.bean.SincereInfo;
import com.lorlevo.app.util.DialogUtils;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PlayUtilForSincere;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lidroid.xutils.http.client.HttpRequest;
import com.thevoicelover2.app.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的真心话列表
 */

public class MySincereAdapter extends CommonAdapter<SincereInfo> {

	private LinearLayout.LayoutParams params;
	public OnItemClickListener mOnItemClickListerer;
	List<SincereInfo> datas;
	/**
	 * Index of the row whose play button was last pressed, or -1 before any press. convert resets
	 * the play image only on other rows, so this row's image is left as it is when the list is
	 * rebound.
	 */
	int select = -1;
	public MySincereAdapter(Context context,
                            List<SincereInfo> datas) {
		super(context, R.layout.adapter_my_sincere, datas);
		this.datas = datas;
		// Side of a square cell: half the screen width after a 3 dp gap. For example, a 1080 px
		// screen at 3 px per dp gives (1080 - 9) / 2 = 535 px, because integer division drops the
		// half pixel.
		int width = (TDevice.getScreenWidth() - TDevice
				.dpToPixel(3)) / 2;
		params = new LinearLayout.LayoutParams(width, width);

	}

	@Override
	public void convert(ViewHolder holder, final SincereInfo sincere,
			final int index) {
		// Appending "" turns a null title into the text "null" instead of passing null to the
		// view.
		holder.setText(R.id.tv_title, sincere.getTitle() + "");

		ImageView img_delete = (ImageView)holder.getView(R.id.btn_delete);
		img_delete.setOnClickListener(this);
		// The position stored here is what onClick casts back to Integer to look up the item.
		img_delete.setTag(index);
		
		TextView tv_sincere_nums = holder.getView(R.id.tv_sincere_nums);
		// Only zero hides the badge. Any other value, including a negative one, is shown as text.
		if(sincere.getSincere_nums() == 0)
			tv_sincere_nums.setVisibility(View.GONE);
		else{
			tv_sincere_nums.setVisibility(View.VISIBLE);
			tv_sincere_nums.setText(sincere.getSincere_nums()+"");
		}

		final CheckBox ck_isPublic = holder.getView(R.id.ck_isPublic);
		// This is a click listener, not a check-change listener, so the setChecked calls below do
		// not send a request while the row is bound. By the time onClick runs the box has already
		// toggled, so isChecked is the newly requested state.
		ck_isPublic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = ck_isPublic.isChecked();
				setSincereStatus(sincere,isChecked,2);
			}
		});
		ck_isPublic.setTag(index);
		
		Drawable d = mContext.getResources().getDrawable(R.drawable.checkbox_setting_on_off);
		// setCompoundDrawables uses the bounds exactly as given, so the 46 x 23 dp size must be
		// set first or the image would have no size.
		d.setBounds(0, 0, TDevice.dpToPixel(46), TDevice.dpToPixel(23));
		ck_isPublic.setCompoundDrawables(null, null, d, null);
		// Only the exact string "Y" counts as public. Because the constant comes first, a null
		// value does not throw and shows unchecked.
		if("Y".equals(sincere.getIs_public())){
			ck_isPublic.setChecked(true);
		}else{
			ck_isPublic.setChecked(false);
		}
		TextView tv_status = holder.getView(R.id.tv_status);
		TextView tv_time = holder.getView(R.id.tv_time);
		tv_time.setText(StringUtils.friendly_time(sincere.getUpdatetime()));
		// The label is made visible again here because status 0 hides it and nothing else would
		// undo that. A status outside 0 to 3 leaves whatever text and colour the label already
		// had.
		tv_status.setVisibility(View.VISIBLE);
		switch (sincere.getStatus()) {
         case 0:	 
        	 tv_status.setVisibility(View.GONE);	 
        	 break;
         case 1:
        	 tv_status.setText(getString(R.string.text_pictureState1));
        	 tv_status.setTextColor(getColor(R.color.purple));
        	 break;
         case 2:
        	 tv_status.setText(getString(R.string.text_pictureState2));
        	 tv_status.setTextColor(getColor(R.color.yellow_notice_text));
        	 break;
         case 3:
        	 tv_status.setText(getString(R.string.text_pictureState3));
        	 tv_status.setTextColor(getColor(R.color.red));
        	 break;
		}

		LinearLayout ll_bg = (LinearLayout)holder.getView(R.id.ll_bg);
		ll_bg.setOnClickListener(this);
		ll_bg.setTag(index);
		
		ImageView img_play = (ImageView)holder.getView(R.id.btn_play);
		
		if(select!=index){
			img_play.setImageResource(R.drawable.play);
		}
		
		img_play.setOnClickListener(this);
		img_play.setTag(index);
		
		ImageView img_comment = (ImageView)holder.getView(R.id.btn_comment);
		img_comment.setOnClickListener(this);
		img_comment.setTag(index);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each view routed here has an Integer tag set in convert. ll_bg also lands here and falls
		// through to default.
		int index = (Integer) v.getTag();
		SincereInfo bean = getItem(index);
    	switch (v.getId()) {
		case R.id.btn_delete:
			showDeleteDialog(bean);
			break;
		case R.id.btn_play:
			// select is recorded even when the item has no audio. start is called only when
			// getSincere is non-empty, and it receives the item, this adapter and the tapped
			// ImageView.
			select = index;
			if(!StringUtils.isEmpty(bean.getSincere())) {
				PlayUtilForSincere.getInstence().start(bean.getSincere(), bean, this, (ImageView)v);
				notifyDataSetChanged();
			}
			break;
		case R.id.btn_comment:
			// There is no null check here, so setOnItemClickListerer must be called before a
			// comment button can be tapped.
			mOnItemClickListerer.onItemClick(index, "commit");
			break;
		default:
			break;
		}
    	notifyDataSetChanged();
	}
	
	/**
	 * 删除
	 *
	 */
	private void showDeleteDialog(final SincereInfo sincere){
		// Only the right-hand button (btn_yes) sends the delete request. The other two callbacks
		// do nothing.
		Button2Dialog dialog = new Button2Dialog(mContext,R.string.btn_no,R.string.btn_yes,R.string.dialog_delete_sincere);
		dialog.show();
		dialog.setOnDialogClickListener(new OnDialogClickListener() {
			
			@Override
			public void onRightClick(Dialog dialog) {
				deleteSincere(sincere);
			}
			
			@Override
			public void onLeftClick(Dialog dialog) {}

			@Override
			public void onClick(Dialog d) {
			}
		});
	}
	
	
	/**
	 * 删除真心话
	 *
	 */
	public void deleteSincere(final SincereInfo sincere) {
		MyMultipartEntity params = new MyMultipartEntity();
		params.addPart("sincere_id", sincere.getSincere_id());

		HttpUtil HttpUtil = new HttpUtil();
		HttpUtil.send(HttpRequest.HttpMethod.POST,
				"https://api.example/index.php/api_sincere/deleteSincere", params, new OnHttpLoadListener() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject jsonObj = new JSONObject(content);
							// Code 1 removes the item and redraws the list. Any other code shows
							// the server's msg. Unparsable JSON, or a missing code field, which
							// makes getInt throw, falls through to the network-failure toast.
							if (jsonObj.getInt("code") == 1) {
								mList.remove(sincere);
								notifyDataSetChanged();
							} else {
								showToast(jsonObj.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(R.string.toast_network_fail);
						}
					}

					@Override
					public void onFailure(String msg) {
						showToast(R.string.toast_network_fail);
					}
				});
	}
	
	public void setOnItemClickListerer(OnItemClickListener onItemClickListerer) {
		this.mOnItemClickListerer = onItemClickListerer;
	}

	public interface OnItemClickListener {
		void onItemClick(int position, String action);
	}
	
	/**
	 * flag 2 adds is_public as Y or N. flag 1 adds no field, so only sincere_id is posted. The
	 * loading dialog opened here is closed in onFinished.
	 */
	public void setSincereStatus(final SincereInfo sincere, final boolean isChecked, final int flag) {
		DialogUtils.showLoadingDialog(mContext);
		MyMultipartEntity params = new MyMultipartEntity();
		if(flag==1){

		}else if(flag==2){
			if(isChecked)
				params.addPart("is_public", "Y");
			else
				params.addPart("is_public", "N");
		}
		params.addPart("sincere_id", sincere.getSincere_id());

		HttpUtil HttpUtil = new HttpUtil();
		HttpUtil.send(HttpRequest.HttpMethod.POST,
				"https://api.example/index.php/api_sincere/setSincereStatus", params,new OnHttpLoadListener() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject jsonObj = new JSONObject(content);
							// The model changes only on code 1. Otherwise the list is rebound so the
							// checkbox shows the model's state again.
							if (jsonObj.getInt("code") == 1) {
								if(flag==1){

								}else if(flag==2){
									if(isChecked)
										sincere.setIs_public("Y");
									else
										sincere.setIs_public("N");
								}
							} else {
								notifyDataSetChanged();
								showToast(jsonObj.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							notifyDataSetChanged();
							showToast(R.string.toast_network_fail);
						}
					}
					
					@Override
					public void onFinished() {
						super.onFinished();
						DialogUtils.closeLoadingDialog();
					}
					@Override
					public void onFailure(String msg) {
						// Rebinding restores the switch to the unchanged is_public value.
						notifyDataSetChanged();
						showToast(R.string.toast_network_fail);
					}
				});
	}
}
