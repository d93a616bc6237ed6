/*
 * Binds VideoInfo items to rows of adapter_my_video, showing a processed cover image, title, count
 * badge, earnings, medal, update time, review status, and two switches for charging and public
 * visibility. Cover bitmaps go through ImageOperation with factor 0.65 and are stored in
 * BitmapCacheUtil under their image URI, so a later load of that URI reuses the processed bitmap.
 * onClick uses the row index stored as each clickable view's tag. The delete button leads through
 * a confirm dialog to a deleteVideo POST, and the row background opens VideoPlayerActivity and
 * clears the item's count from a stored total. Both switches post to setVideoStatus and change the
 * model only when the server replies with code 1.
 */
package com.lorlevo.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melrato.whole.videoPlayer.VideoPlayerActivity;

import com.lorlevo.app.bean.VideoInfo;
import com.lorlevo.app.util.BitmapCacheUtil;
import com.lorlevo.app.util.DialogUtils;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.ImageOperation;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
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
*	我的视频列表
*/

public class MyVideoAdapter extends CommonAdapter<VideoInfo> {

    private LinearLayout.LayoutParams params;
    public OnItemClickListener mOnItemClickListerer;
    List<VideoInfo> datas;

    public MyVideoAdapter(Context context,
                          List<VideoInfo> datas) {
        super(context, R.layout.adapter_my_video, datas);
        this.datas = datas;
        // Half the screen width after a 3 dp gap. For example, (1080 - 9) / 2 = 535 px on a 1080
        // px screen at 3 px per dp.
        int width = (TDevice.getScreenWidth() - TDevice
                .dpToPixel(3)) / 2;
        params = new LinearLayout.LayoutParams(width, width);

    }

    @Override
    public void convert(ViewHolder holder, final VideoInfo video,
                        final int index) {
        ImageView img = holder.getView(R.id.img_photo);
        int load_default_image = R.drawable.bg_fm_default;
		// On a cache hit the cached, already processed bitmap replaces the one just loaded. On a
		// miss the loaded bitmap is processed with 0.65, shown and stored under its URI, so later
		// loads of that URI skip processing while the cache still holds it.
		GlideUtil.loadWithCallback(mContext, video.getImage(), img,load_default_image,new GlideUtil.ImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, ImageView view,Bitmap loadedImage) {
					if(BitmapCacheUtil.getInstence().getBitmap(imageUri)!=null){
						view.setImageBitmap(BitmapCacheUtil.getInstence().getBitmap(imageUri));
					}else {
						Bitmap b = ImageOperation.imageoperation(loadedImage,0.65f);
						view.setImageBitmap(b);
						BitmapCacheUtil.getInstence().addBitmap(imageUri,b);
					}
			}
		});
		// A null title is shown as the text "null" because of the string concatenation.
		holder.setText(R.id.tv_title, video.getTitle() + "");

		ImageView img_delete = (ImageView)holder.getView(R.id.btn_delete);
		img_delete.setOnClickListener(this);
		img_delete.setTag(index);

		TextView tv_video_nums = holder.getView(R.id.tv_video_nums);
		// Only zero hides the badge, and the badge is shown again when the value is non-zero.
		if(video.getVideo_nums() == 0)
			tv_video_nums.setVisibility(View.GONE);
		else{
			tv_video_nums.setVisibility(View.VISIBLE);
			tv_video_nums.setText(video.getVideo_nums()+"");
		}

        final CheckBox ck_isCharge = holder.getView(R.id.ck_isCharge);
        // Turning charging on requires a duration of at least 14. For example, a duration of 13
        // shows the prompt and unchecks the box with no request, while 14 sends flag 1. Turning it
        // off is always sent.
        ck_isCharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isChecked = ck_isCharge.isChecked();
                if(isChecked){
                    if(video.getDuration()<14){
                        showToast(R.string.text_recordactivity_time15_prompt);
                        // The box toggled itself before onClick ran, so it has to be unchecked
                        // here by hand.
                        ck_isCharge.setChecked(false);
                    }else{
						setVideoStatus(video,isChecked,1);
                    }
                }else{
					setVideoStatus(video,isChecked,1);
                }

            }
        });
        ck_isCharge.setTag(index);

        final CheckBox ck_isPublic = holder.getView(R.id.ck_isPublic);
        // A click listener is used, so the setChecked calls further down do not send requests
        // while binding. The new state is posted as flag 2.
        ck_isPublic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isChecked = ck_isPublic.isChecked();
				setVideoStatus(video,isChecked,2);
            }
        });
        ck_isPublic.setTag(index);

        Drawable d = mContext.getResources().getDrawable(R.drawable.checkbox_setting_on_off);
        d.setBounds(0, 0, TDevice.dpToPixel(46), TDevice.dpToPixel(23));
        ck_isCharge.setCompoundDrawables(null, null, d, null);

        // Each checkbox gets its own drawable instance, because one Drawable keeps a single
        // callback and one set of bounds. The bounds must be set before setCompoundDrawables,
        // which uses them as given.
        Drawable d2 = mContext.getResources().getDrawable(R.drawable.checkbox_setting_on_off);
        d2.setBounds(0, 0, TDevice.dpToPixel(46), TDevice.dpToPixel(23));
        ck_isPublic.setCompoundDrawables(null, null, d2, null);

        TextView tv_earnings = holder.getView(R.id.tv_earnings);
        // text_shouyi is used as a format pattern, so it must contain a specifier that matches the
        // type returned by getProfit.
        tv_earnings.setText(String.format(getString(R.string.text_shouyi),video.getProfit()));
        ImageView img_medal = holder.getView(R.id.img_medal);
        // The medal, public and charge flags count as set only for the exact string "Y". A null
        // value reads as not set.
        if("Y".equals(video.getIs_good())){
            img_medal.setVisibility(View.VISIBLE);
        }else{
            img_medal.setVisibility(View.GONE);
        }
        if("Y".equals(video.getIs_public())){
            ck_isPublic.setChecked(true);
        }else{
            ck_isPublic.setChecked(false);
        }
        if("Y".equals(video.getIs_charge())){
            ck_isCharge.setChecked(true);
        }else{
            ck_isCharge.setChecked(false);
        }
        TextView tv_status = holder.getView(R.id.tv_status);
        TextView tv_time = holder.getView(R.id.tv_time);
        tv_time.setText(StringUtils.friendly_time2(video.getUpdatetime()));
        // Made visible again because status 0 hides the label. A status outside 0 to 3 keeps the
        // label's previous text and colour.
        tv_status.setVisibility(View.VISIBLE);
        switch (video.getStatus()) {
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
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The tag is the Integer position set in convert.
        int index = (Integer) v.getTag();
        VideoInfo bean = getItem(index);
        switch (v.getId()) {
            case R.id.btn_delete:
                showDeleteDialog(bean);
                break;
            case R.id.ll_bg:
                Bundle b = new Bundle();
                b.putInt("index", index);
                // putSerializable accepts the whole VideoInfo, and the player also receives the
                // row position under "index".
                b.putSerializable("video", bean);
                openActivity(VideoPlayerActivity.class, b);
                // The stored video_nums total drops by this item's count before that count is
                // zeroed; the other order would subtract 0. For example, a stored total of 10 and
                // an item count of 3 leave 7, and the badge is hidden.
                PreferenceUtils.setInt("video_nums",
                        PreferenceUtils.getInt("video_nums")
                                - datas.get(index).getVideo_nums());
                datas.get(index).setVideo_nums(0);
                notifyDataSetChanged();
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * 删除
     *
     */
    private void showDeleteDialog(final VideoInfo video){
        // Only the right-hand button (btn_yes) starts deleteVideo.
        Button2Dialog dialog = new Button2Dialog(mContext,R.string.btn_no,R.string.btn_yes,R.string.dialog_delete_video);
        dialog.show();
        dialog.setOnDialogClickListener(new OnDialogClickListener() {

            @Override
            public void onRightClick(Dialog dialog) {
                deleteVideo(video);
            }

            @Override
            public void onLeftClick(Dialog dialog) {}

            @Override
            public void onClick(Dialog d) {
            }
        });
    }


    /**
     * 删除视频
     *
     */
    public void deleteVideo(final VideoInfo video) {
        MyMultipartEntity params = new MyMultipartEntity();
        params.addPart("video_id", video.getVideo_id());

        HttpUtil HttpUtil = new HttpUtil();
        HttpUtil.send(HttpRequest.HttpMethod.POST,
                "https://api.example/index.php/api_video/deleteVideo", params, new OnHttpLoadListener() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject jsonObj = new JSONObject(content);
                            // Code 1 removes the item and redraws. Other codes show the server's
                            // msg, and a parse error or missing code shows the network-failure
                            // toast.
                            if (jsonObj.getInt("code") == 1) {
                                mList.remove(video);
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
     * flag 1 sends is_charge and flag 2 sends is_public, each as Y or N. Any other flag sends only
     * video_id. The loading dialog opened here is closed in onFinished.
     */
    public void setVideoStatus(final VideoInfo video, final boolean isChecked, final int flag) {
        DialogUtils.showLoadingDialog(mContext);
        MyMultipartEntity params = new MyMultipartEntity();
        if(flag==1){
            if(isChecked)
                params.addPart("is_charge", "Y");
            else
                params.addPart("is_charge", "N");
        }else if(flag==2){
            if(isChecked)
                params.addPart("is_public", "Y");
            else
                params.addPart("is_public", "N");
        }
        params.addPart("video_id", video.getVideo_id());

        HttpUtil HttpUtil = new HttpUtil();
        HttpUtil.send(HttpRequest.HttpMethod.POST,
                "https://api.example/index.php/api_video/setVideoStatus", params,new OnHttpLoadListener() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject jsonObj = new JSONObject(content);
                            // The model changes only on code 1. Otherwise the list is rebound so the
                            // checkbox shows the model's state again.
                            if (jsonObj.getInt("code") == 1) {
                                if(flag==1){
                                    if(isChecked)
                                        video.setIs_charge("Y");
                                    else
                                        video.setIs_charge("N");
                                }else if(flag==2){
                                    if(isChecked)
                                        video.setIs_public("Y");
                                    else
                                        video.setIs_public("N");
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
                        // Rebinding puts the switch back to the stored Y or N value.
                        notifyDataSetChanged();
                        showToast(R.string.toast_network_fail);
                    }
                });
    }
}
