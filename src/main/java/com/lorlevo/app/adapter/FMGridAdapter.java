/*
 * Binds each RecordAudioInfo to a grid cell with a blurred cover, the author's avatar, counters
 * and action buttons, and handles like, favorite, comment, report and profile actions for that
 * row. convert stores the row position as the tag on each view that uses the adapter itself as
 * click listener, and onClick reads that tag back to find the item. Play and comment-list clicks
 * go to the MyOnItemClickListener set through setMyOnItemClickListerer. Favorite, like and comment
 * each POST the record id; on a response code of 1 they change the item in memory and call
 * notifyDataSetChanged so the row rebinds with the new state.
 */
package com.lorlevo.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.BitmapCacheUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.ImageOperation;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.SoftKeyHideShow;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.CircleImageView;
import com.lorlevo.app.widget.ReportDialog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.thevoicelover2.app.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FMGridAdapter extends CommonAdapter<RecordAudioInfo> {

	private LinearLayout.LayoutParams params;
	public MyOnItemClickListener mOnItemClickListerer;

	public FMGridAdapter(Context context, List<RecordAudioInfo> datas) {
		super(context, R.layout.adapter_video, datas);
		// The cell side is half the screen width less a 3 dp gap, using integer division: on a
		// 1080 px screen where 3 dp is 9 px, (1080 - 9) / 2 = 535 px square.
		int w = (TDevice.getScreenWidth() - TDevice.dpToPixel(3)) / 2;
		params = new LinearLayout.LayoutParams(w, w);
	}

	@Override
	public void convert(ViewHolder holder, final RecordAudioInfo t, int position) {
		TextView textView = holder.getView(R.id.text_all);
		// The tag holds the row position, and onClick casts it back to Integer, so every view
		// given this adapter as listener must carry one.
		textView.setOnClickListener(this);
		textView.setTag(position);

		ImageView imgPhoto = holder.getView(R.id.img_photo);

		GlideUtil.loadWithCallback(mContext, t.getImage(), imgPhoto, R.drawable.bg_fm_default, new GlideUtil.ImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUrl, ImageView view, Bitmap loadedImage) {
				// The processed bitmap is cached under a key derived from the URL, so the blur runs
				// once per image and rebinding reuses the cached copy.
				String cacheKey = imageUrl + "#fm_blur";
				if (BitmapCacheUtil.getInstence().getBitmap(cacheKey) != null) {
					view.setImageBitmap(BitmapCacheUtil.getInstence().getBitmap(cacheKey));
				} else {
					//图片变模糊
					Bitmap bitmap = ImageOperation.imageoperation(loadedImage, (float) 0.65);
					view.setImageBitmap(bitmap);
					BitmapCacheUtil.getInstence().addBitmap(cacheKey, bitmap);
				}
			}
		});

		// The message-box avatar is set only when AppContext returns user info.
		if (AppContext.getUserInfo() != null) {
			holder.setMyHeadImageUrl(R.id.img_msgHead, AppContext.getUserInfo().getFile());
		}
		CircleImageView imgHead = holder.getView(R.id.img_head);
		// Placeholder choice: with no user info, or a gender other than exactly "M",
		// answer_no_photo_m is used; a gender of "M" gives answer_no_photo_w.
		GlideUtil.load_c(mContext, t.getFile(), imgHead, (AppContext.getUserInfo() == null || !"M".equals(AppContext.getUserInfo().getGender())) ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w);

		// String concatenation renders a null field as the text "null" and numeric counters as
		// decimal text.
		holder.setText(io.rong.imkit.R.id.tv_title, "" + t.getTitle());
		holder.setText(R.id.tv_duration, StringUtils.secToTime(t.getDuration()));
		holder.setText(R.id.tv_listener, "" + t.getSeen_num());
		holder.setText(R.id.tv_comment, "" + t.getComments());
		holder.setText(R.id.tv_name, "" + t.getNickname());
		holder.setText(R.id.tv_likes, "" + t.getLikes());

		ImageView btnPlay = holder.getView(R.id.btn_play);
		// Charged records get the pay variant of the play icon.
		if (t.isCharge()) {
			btnPlay.setImageResource(R.drawable.play_btn_pay_xxhdpi);
		} else {
			btnPlay.setImageResource(R.drawable.play_btn_xxhdpi);
		}
		btnPlay.setOnClickListener(this);
		btnPlay.setTag(position);

		TextView tvName = holder.getView(R.id.tv_name);
		tvName.setOnClickListener(this);
		tvName.setTag(position);

		final ImageView btnEnjoyMore = holder.getView(R.id.btn_enjoy_more);
		final LinearLayout ll_more = holder.getView(R.id.ll_more);
		// The extra-actions panel is toggled on the view only; its visibility is not kept on the
		// item, and convert does not set it.
		btnEnjoyMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ll_more.getVisibility() == View.VISIBLE) {
					ll_more.setVisibility(View.GONE);
				} else {
					ll_more.setVisibility(View.VISIBLE);
				}
			}
		});

		ImageView btnEnjoyGood = holder.getView(R.id.btn_enjoy_good);
		btnEnjoyGood.setOnClickListener(this);
		btnEnjoyGood.setTag(position);
		// Only the exact value "Y" counts as liked; null or any other value shows the off icon.
		if ("Y".equals(t.getIs_like())) {
			btnEnjoyGood.setImageResource(R.drawable.like_on_xxhdpi);
		} else {
			btnEnjoyGood.setImageResource(R.drawable.like_off_xxhdpi);
		}

		ImageView btnEnjoyMessage = holder.getView(R.id.btn_enjoy_message);
		btnEnjoyMessage.setOnClickListener(this);
		btnEnjoyMessage.setTag(position);

		final ImageView btnEnjoyCollect = holder.getView(R.id.btn_enjoy_collect);
		btnEnjoyCollect.setOnClickListener(this);
		btnEnjoyCollect.setTag(position);

		ImageView btnEnjoyReport = holder.getView(R.id.btn_enjoy_report);
		btnEnjoyReport.setOnClickListener(this);
		btnEnjoyReport.setTag(position);

		// Favorite state is judged only by whether record_favorite_time is empty.
		if (!StringUtils.isEmpty(t.getRecord_favorite_time())) {
			btnEnjoyCollect.setImageResource(R.drawable.enjoy_collect_d);
		} else {
			btnEnjoyCollect.setImageResource(R.drawable.enjoy_collect);
		}

		final EditText et_message = holder.getView(R.id.et_message);

		ImageButton btnSendMessage = holder.getView(R.id.btn_sendMessage);
		btnSendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Record id resolution order is r_record_id, then rid, then record_id: with
				// r_record_id empty and rid "42", id is "42".
				String id;
				if (!StringUtils.isEmpty(t.getR_record_id())) {
					id = t.getR_record_id();
				} else if (!StringUtils.isEmpty(t.getRid())) {
					id = t.getRid();
				} else {
					id = t.getRecord_id();
				}

				// Both the typed text and the resolved id must be non-empty, otherwise the click
				// does nothing; insertComment resolves the id again itself.
				if (!StringUtils.isEmpty(et_message.getText().toString()) && !StringUtils.isEmpty(id)) {
					insertComment(t, et_message);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Every view routed here must carry an Integer position tag, or the cast fails.
		int position = (Integer) view.getTag();
		RecordAudioInfo audioInfo = getItem(position);

		switch (view.getId()) {
			case R.id.btn_play:
				// The item listener must be set before play or comment-list clicks, as it is
				// called without a null check.
				mOnItemClickListerer.onPlay(position);
				break;
			case R.id.text_all:
			case R.id.btn_enjoy_message:
				mOnItemClickListerer.onItemClick(position, "commit");
				break;
			case R.id.btn_enjoy_collect:
				insertFavorite(audioInfo);
				break;
			case R.id.btn_enjoy_report:
				// mContext must be an Activity for this cast to succeed.
				ReportDialog reportDialog = new ReportDialog((Activity) mContext, audioInfo);
				reportDialog.show();
				break;
			case R.id.tv_name: {
				Bundle bundle = new Bundle();
				bundle.putString("userId", audioInfo.getUserid());
				openActivity(OtherCentreActivity.class, bundle);
			}
				break;
			case R.id.btn_enjoy_good:
				//喜欢
				insertRecordLike(audioInfo);
				break;
		}
		// Runs after every click, before any network reply; the request callbacks call it again
		// once the item has changed.
		notifyDataSetChanged();
	}

	public void setMyOnItemClickListerer(MyOnItemClickListener listener) {
		mOnItemClickListerer = listener;
	}

	/**
	 * Receives play clicks by position, and comment-list clicks with the type "commit".
	 */
	public interface MyOnItemClickListener {
		void onItemClick(int position, String type);

		void onPlay(int position);
	}

	public void insertFavorite(final RecordAudioInfo t) {
		String url;
		// The endpoint follows the current state: a non-empty favorite time sends the delete
		// request, an empty one the insert request.
		if (!StringUtils.isEmpty(t.getRecord_favorite_time())) {
			url = "https://service.example/index.php/api_main/deleteRecordFavorite";
		} else {
			url = "https://service.example/index.php/api_main/insertRecordFavorite";
		}

		MyMultipartEntity params = new MyMultipartEntity();
		String id;
		if (!StringUtils.isEmpty(t.getR_record_id())) {
			id = t.getR_record_id();
		} else if (!StringUtils.isEmpty(t.getRid())) {
			id = t.getRid();
		} else {
			id = t.getRecord_id();
		}
		params.addPart("record_id", id);

		HttpUtil httpUtil = new HttpUtil();
		httpUtil.send(HttpRequest.HttpMethod.POST, url, params, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String json) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(json);
					// On code 1 the flag flips: it is cleared, or set to any non-empty text, since
					// only emptiness is ever tested. Other codes show the server's msg. Parse
					// errors only print a stack trace, and onFailure does nothing.
					if (jsonObject.getInt("code") == 1) {
						if (!StringUtils.isEmpty(t.getRecord_favorite_time())) {
							t.setRecord_favorite_time("");
						} else {
							t.setRecord_favorite_time("abc");
						}
						notifyDataSetChanged();
					} else {
						showToast(jsonObject.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String json) {
			}
		});
	}

	/**
	 * Only ever marks the record liked: on code 1 is_like becomes "Y" and likes goes up by one,
	 * e.g. 4 becomes 5. Any other code, a parse error or a failure leaves the item unchanged with
	 * no message.
	 */
	public void insertRecordLike(final RecordAudioInfo t) {
		MyMultipartEntity params = new MyMultipartEntity();
		String id;
		if (!StringUtils.isEmpty(t.getR_record_id())) {
			id = t.getR_record_id();
		} else if (!StringUtils.isEmpty(t.getRid())) {
			id = t.getRid();
		} else {
			id = t.getRecord_id();
		}
		params.addPart("record_id", id);

		HttpUtil httpUtil = new HttpUtil();
		httpUtil.send(HttpRequest.HttpMethod.POST, "https://service.example/index.php/api_main/insertRecordLike", params, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						t.setIs_like("Y");
						t.setLikes((t.getLikes() + 1));
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String s) {
			}

		});
	}

	/**
	 * Posts the record id and the comment text; on code 1 it shows a success toast, adds one to
	 * the comment count, rebinds, clears the input and calls the soft-keyboard helper.
	 */
	public void insertComment(final RecordAudioInfo t, final EditText comment) {
		MyMultipartEntity params = new MyMultipartEntity();
		String id;
		if (!StringUtils.isEmpty(t.getR_record_id())) {
			id = t.getR_record_id();
		} else if (!StringUtils.isEmpty(t.getRid())) {
			id = t.getRid();
		} else {
			id = t.getRecord_id();
		}
		params.addPart("record_id", id);
		// The text is read when the request is built, so edits made after sending do not change
		// what is posted.
		params.addPart("comment", comment.getText().toString());

		HttpUtil httpUtil = new HttpUtil();
		httpUtil.send(HttpRequest.HttpMethod.POST, "https://service.example/index.php/api_main/insertRecordComment", params, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						Toast.makeText(mContext, getString(R.string.toast_comment_success), Toast.LENGTH_SHORT).show();
						t.setComments((t.getComments() + 1));
						FMGridAdapter.this.notifyDataSetChanged();
						comment.setText("");
						SoftKeyHideShow.HideShowSoftKey(mContext);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {
				super.onFinished();
			}

			@Override
			public void onFailure(String s) {
			}

		});
	}
}
