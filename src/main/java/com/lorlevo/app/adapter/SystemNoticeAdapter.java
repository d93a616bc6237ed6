/*
 * Lists system notices as expandable rows. Each has a header with title, unread badge and arrow,
 * and a footer with the content and an optional jump button. Expanded state is kept per position
 * in openItems; a collapsed footer is hidden with a negative bottom margin taken from the row
 * height cached in viewHeights. Tapping the arrow marks the notice read on the server through
 * readNotice and animates the footer open or shut.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.bean.NoticeInfo;
import com.lorlevo.app.activity.SystemNoticeActivity;
import com.lorlevo.app.util.ExpandCollapseAnimation;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.BitSet;
import java.util.List;

import org.json.JSONObject;

public class SystemNoticeAdapter extends CommonAdapter<NoticeInfo> {

	public SystemNoticeAdapter(Context context, List<NoticeInfo> datas) {
		super(context, R.layout.adapter_system_notice, datas);
	}

	@Override
	public void convert(final ViewHolder holder, final NoticeInfo info, final int position) {
		View layout_header = holder.getView(R.id.layout_header);
		TextView tv_title = holder.getView(R.id.tv_title);
		final ImageView img_new = holder.getView(R.id.img_new);
		final ImageView img_arrow = holder.getView(R.id.img_arrow);

		final View layout_footer = holder.getView(R.id.layout_footer);
		final TextView tv_content = holder.getView(R.id.tv_content);
		final View btn_to = holder.getView(R.id.btn_jump);

		// Positions are stored as tags so the arrow listener can hand the row index to readNotice.
		layout_header.setTag(position);
		layout_footer.setTag(position);
		btn_to.setTag(position);
		img_arrow.setTag(position);

		// view高度不变，不支持动态改变。因此需要先计算出来
		if (viewHeights.get(position, -1) == -1) {
			// The first bind of a position caches the convert view's measured height; later binds
			// reuse it, so the collapsed margin stays fixed for that position.
			viewHeights.put(position, holder.getConvertView().getMeasuredHeight());
			updateExpandable(layout_footer, position);
		} else
			updateExpandable(layout_footer, position);

		img_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap, whether opening or closing, marks the notice read locally, hides the
				// badge and sends readNotice.
				info.setIs_read(1);
				holder.setViewVisiable(R.id.img_new, View.GONE);
				readNotice((Integer) v.getTag());

				Animation a = layout_footer.getAnimation();
				// A tap while an animation runs skips the toggle, though the read request above
				// has already gone out.
				if (a != null && a.hasStarted() && !a.hasEnded()) {
					return;
				}
				layout_footer.setAnimation(null);

				// A visible footer collapses and a hidden one expands; openItems records the new
				// state so later binds of this position restore it.
				int viewState = layout_footer.getVisibility() == View.VISIBLE ? ExpandCollapseAnimation.COLLAPSE : ExpandCollapseAnimation.EXPAND;
				if (viewState == ExpandCollapseAnimation.EXPAND)
					{
						img_arrow.setImageResource(R.drawable.set_up);
						openItems.set(position, true);
					}
				else {
						img_arrow.setImageResource(R.drawable.set_under);
						openItems.set(position, false);
					}
				animateView(layout_footer, viewState);
			}
		});

		tv_title.setText(info.getTitle());
		tv_content.setText(info.getContent());
		interceptHyperLink(tv_content);
		if (info.getIs_read() == 1)
			holder.setViewVisiable(R.id.img_new, View.GONE);
		else
			holder.setViewVisiable(R.id.img_new, View.VISIBLE);

		// The jump button shows only for notices whose nptype contains noti_postdetail; its tap
		// passes nptype to AppManager.gotoActivity.
		if (!StringUtils.isEmpty(info.getNptype()) && info.getNptype().contains("noti_postdetail"))
			holder.setViewVisiable(R.id.btn_jump, View.VISIBLE);
		else
			holder.setViewVisiable(R.id.btn_jump, View.GONE);

		btn_to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().gotoActivity(mContext, info.getNptype());
			}
		});
	}

	private final SparseIntArray viewHeights = new SparseIntArray(10);

	private void updateExpandable(View tView, int position) {
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tView.getLayoutParams();
		// An open position is shown with zero margin. A closed one is measured, hidden and given a
		// bottom margin of minus its cached height, e.g. -180 for a 180-pixel row.
		if (openItems.get(position)) {
			tView.setVisibility(View.VISIBLE);
			layoutParams.bottomMargin = 0;
		} else {
			tView.measure(View.MeasureSpec.makeMeasureSpec(465, View.MeasureSpec.EXACTLY), 0);
			tView.setVisibility(View.GONE);
			layoutParams.bottomMargin = 0 - viewHeights.get(position);
		}
	}

	private void animateView(final View target, final int viewState) {
		Animation animation = new ExpandCollapseAnimation(target, viewState);
		// Runs the expand or collapse over 330 ms; the arrow handler checks this animation to tell
		// whether one is still running.
		animation.setDuration(330);
		target.startAnimation(animation);
	}

	private BitSet openItems = new BitSet();
	long time1 = 0;
	long time2 = 0;
	boolean isMove = false;

	private float yLast;
	private float xLast;
	private float yDistance;
	private float xDistance;

	/**
	 * 公告设置已读
	 */
	private void readNotice(final int position) {
		// Looks up the notice by adapter position, so the list must still hold it at that index
		// when the arrow is tapped.
		final NoticeInfo info = mList.get(position);
		try {
			final String m = PreferenceUtils.getString("email");
			final String p = PreferenceUtils.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("p", new StringBody(p));
			// The s part is the first eight characters of the MD5 of m, a fixed word and p, built
			// from the stored email and password.
			String signSource = m + "lover" + p;
			multipartEntity.addPart("m", new StringBody(m));
			signSource = MD5Util.encode(signSource).substring(0, 8);
			multipartEntity.addPart("s", new StringBody(signSource));
			multipartEntity.addPart("nid", new StringBody(info.getNid()));
			params.setBodyEntity(multipartEntity);
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.radio-sample.example/index.php/api_me/readANotice", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						if (object.getInt("code") == 1) {
							// On code 1, the stored unread count and the user's count each drop by
							// one, but only while the stored count is above zero; the note count
							// display is then refreshed. Any other code shows the server's msg.
							int unread = PreferenceUtils.getInt("unread");
							if (unread > 0) {
								PreferenceUtils.setInt("unread", --unread);
								AppContext.getUserInfo().setUnread(AppContext.getUserInfo().getUnread() - 1);
							}
							SystemNoticeActivity.refreshNoteNum(mContext);
						} else {
							showToast(object.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String msg) {
				}
			});
		} catch (Exception e) {
			// Reached when building the request body fails, for example while creating a
			// StringBody; no request is sent in that case.
			e.printStackTrace();
		}
	}

}
