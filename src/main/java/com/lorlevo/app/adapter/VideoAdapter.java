/*
 * Binds each VideoInfo to a feed card with a cover, an author avatar, counters and a row of action
 * buttons, and turns taps on those buttons into server calls or screen changes. convert tags most
 * clickable views with their position and routes them to this adapter's onClick, which reads the
 * tag back to find the item. Inline listeners handle toggling the action row and sending a
 * comment. The favorite, like and comment requests post the video id. On a reply with code 1 they
 * change the VideoInfo in place and call notifyDataSetChanged, so convert redraws the card from
 * the updated fields. Message and "all" taps go to the host through the listener set with
 * setOnItemClickListerer.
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

import melrato.whole.videoPlayer.VideoPlayerActivity;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.bean.VideoInfo;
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
import com.lorlevo.app.widget.ReportVideoDialog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.thevoicelover2.app.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdapter extends CommonAdapter<VideoInfo> {

    /**
     * Receives the position with tag "commit" for taps on the message button or on text_all.
     * onClick calls it directly, so the host must set it before either view can be tapped.
     */
    public OnItemClickListener mOnItemClickListerer;

    private LinearLayout.LayoutParams params;

    public VideoAdapter(Context context, List<VideoInfo> datas) {
        super(context, R.layout.adapter_video, datas);
        int width = (TDevice.getScreenWidth() - TDevice.dpToPixel(3)) / 2;
        params = new LinearLayout.LayoutParams(width, width);
    }

    /**
     * Runs for every bound row, often on a recycled view. For that reason each icon that depends
     * on the item (play, like, collect) is set in both branches, and the position tags are
     * refreshed so that onClick resolves the current item.
     */
    @Override
    public void convert(ViewHolder holder, final VideoInfo info, final int position) {
        TextView tv_all = holder.getView(R.id.text_all);
        tv_all.setOnClickListener(this);
        tv_all.setTag(position);
        final ImageView img_photo = holder.getView(R.id.img_photo);
        // Once a cover loads, it is passed through ImageOperation.imageoperation with factor 0.65
        // and cached by URL in BitmapCacheUtil. Later loads of the same URL show the cached bitmap
        // instead of processing it again.
        GlideUtil.loadWithCallback(mContext, info.getImage(), img_photo, R.drawable.bg_fm_default, new GlideUtil.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                Bitmap myBitmap = loadedImage;
                if (BitmapCacheUtil.getInstence().getBitmap(imageUri) != null) {
                    view.setImageBitmap(BitmapCacheUtil.getInstence().getBitmap(imageUri));
                } else {
                    float scale = 0.65f;
                    myBitmap = ImageOperation.imageoperation(myBitmap, scale);
                    view.setImageBitmap(myBitmap);
                    BitmapCacheUtil.getInstence().addBitmap(imageUri, myBitmap);
                }

            }
        });
        // setMyHeadImageUrl reads the current user's gender, so it is called only when AppContext
        // holds user info.
        if (AppContext.getUserInfo() != null) {
            holder.setMyHeadImageUrl(R.id.img_msgHead, AppContext.getUserInfo().getFile());
        }

        CircleImageView img_head = holder.getView(R.id.img_head);
        // The fallback avatar depends on the viewer, not the author. With no user, or a gender
        // other than "M", it is answer_no_photo_m; with "M" it is answer_no_photo_w.
        GlideUtil.load_c(mContext, info.getFile(), img_head, (AppContext.getUserInfo() == null
                || !AppContext.getUserInfo().getGender()
                .equals("M")) ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w);
        // Concatenating with "" turns numeric fields into text and turns a null string into
        // "null".
        holder.setText(R.id.tv_title, "" + info.getTitle());
        holder.setText(R.id.tv_duration, StringUtils.secToTime(info.getDuration()));
        holder.setText(R.id.tv_listener, "" + info.getSeen_num());
        holder.setText(R.id.tv_comment, "" + info.getComments());
        holder.setText(R.id.tv_name, "" + info.getNickname());
        holder.setText(R.id.tv_likes, "" + info.getLikes());

        ImageView btn_play = holder.getView(R.id.btn_play);
        if (info.isCharge())
            btn_play.setImageResource(R.drawable.play_btn_pay_xxhdpi);
        else
            btn_play.setImageResource(R.drawable.play_btn_xxhdpi);
        btn_play.setOnClickListener(this);
        btn_play.setTag(position);

        TextView tv_name = holder.getView(R.id.tv_name);
        tv_name.setOnClickListener(this);
        tv_name.setTag(position);

        final ImageView btn_enjoy_more = holder.getView(R.id.btn_enjoy_more);
        final LinearLayout ll_more = holder.getView(R.id.ll_more);
        // A visibility of 0 is View.VISIBLE, so a visible row is hidden and a GONE or INVISIBLE
        // row is shown. The listener is created anew on each bind and captures this card's views.
        btn_enjoy_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ll_more.getVisibility() == 0) {
                    ll_more.setVisibility(View.GONE);
                } else {
                    ll_more.setVisibility(View.VISIBLE);
                }
            }
        });

        ImageView btn_enjoy_good = holder.getView(R.id.btn_enjoy_good);
        btn_enjoy_good.setOnClickListener(this);
        btn_enjoy_good.setTag(position);
        // Only the exact value "Y" shows the liked icon; any other value, including null, shows
        // the unliked one.
        if ("Y".equals(info.getIs_like()))
            btn_enjoy_good.setImageResource(R.drawable.like_on_xxhdpi);
        else
            btn_enjoy_good.setImageResource(R.drawable.like_off_xxhdpi);
        ImageView btn_enjoy_message = holder.getView(R.id.btn_enjoy_message);
        btn_enjoy_message.setOnClickListener(this);
        btn_enjoy_message.setTag(position);
        ImageView btn_enjoy_collect = holder.getView(R.id.btn_enjoy_collect);
        btn_enjoy_collect.setOnClickListener(this);
        btn_enjoy_collect.setTag(position);
        ImageView btn_enjoy_report = holder.getView(R.id.btn_enjoy_report);
        btn_enjoy_report.setOnClickListener(this);
        btn_enjoy_report.setTag(position);
        // A non-empty favorite time marks the video as favorited. insertVideoFavorite flips this
        // same field after a successful request.
        if (!StringUtils.isEmpty(info.getVideo_favorite_time()))
            btn_enjoy_collect.setImageResource(R.drawable.enjoy_collect_d);
        else
            btn_enjoy_collect.setImageResource(R.drawable.enjoy_collect);
        final EditText et_message = holder.getView(R.id.et_message);
        ImageButton btn_sendMessage = holder.getView(R.id.btn_sendMessage);
        // Sending needs both non-empty text and a video id; otherwise the tap does nothing.
        btn_sendMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(et_message.getText().toString())
                        && !StringUtils.isEmpty(info.getVideo_id())) {
                    insertVideoComment(info, et_message);
                }
            }
        });
    }

    /**
     * Shared handler for the views that convert routes to this adapter. The Integer position tag
     * on the view selects the item, so any view sent here must carry such a tag. The list is
     * redrawn after every case, including those that only open a screen or dialog.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The cast unboxes the Integer tag that convert set.
        int position = (int) view.getTag();
        final VideoInfo t = getItem(position);

        switch (view.getId()) {
            case R.id.btn_enjoy_collect:
                insertVideoFavorite(t);
                break;

            case R.id.btn_enjoy_good:
                insertVideoLike(t);
                break;

            case R.id.btn_enjoy_report:
                // 举报
                new ReportVideoDialog((Activity) mContext, t).show();
                break;

            // The message button and text_all both pass the same "commit" tag, so the host cannot
            // tell them apart.
            case R.id.btn_enjoy_message:
                mOnItemClickListerer.onItemClick(position, "commit");
                break;

            case R.id.text_all:
                mOnItemClickListerer.onItemClick(position, "commit");
                break;

            case R.id.tv_name:
                // The other user's screen gets the video's member_id under the key "userId".
                Bundle b = new Bundle();
                b.putString("userId", t.getMember_id());
                openActivity(OtherCentreActivity.class, b);
                break;

            case R.id.btn_play:
                // The player receives the list position as "index" and the whole VideoInfo as
                // "video"; putSerializable needs VideoInfo to be Serializable.
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                bundle.putSerializable("video", t);
                openActivity(VideoPlayerActivity.class, bundle);
                break;
        }
        // This runs before any request started above has returned; the redraw that reflects the
        // server result comes from the request callbacks.
        notifyDataSetChanged();
    }

    public void setOnItemClickListerer(OnItemClickListener o) {
        this.mOnItemClickListerer = o;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String tag);
    }

    /**
     * 视频收藏
     *
     * @param v
     */
    public void insertVideoFavorite(final VideoInfo v) {
        // The favorite field picks the endpoint: a favorited video (non-empty time) goes to the
        // delete call, any other video to the insert call, so each tap toggles the state.
        String url;
        if (!StringUtils.isEmpty(v.getVideo_favorite_time()))
            url = "https://api.example/index.php/api_video/deleteVideoFavorite";
        else
            url = "https://api.example/index.php/api_video/insertVideoFavorite";
        MyMultipartEntity params = new MyMultipartEntity();
        params.addPart("video_id", v.getVideo_id());
        HttpUtil http = new HttpUtil();
        http.send(HttpRequest.HttpMethod.POST, url, params, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    // The local field is toggled to match. It is cleared after a delete and set to
                    // a non-empty marker after an insert, which is all the checks in convert look
                    // at; no real time is stored.
                    if (code == 1) {
                        if (!StringUtils.isEmpty(v.getVideo_favorite_time()))
                            v.setVideo_favorite_time("");
                        else
                            v.setVideo_favorite_time("abc");
                        VideoAdapter.this.notifyDataSetChanged();
                    } else {
                        String msg = json.getString("msg");
                        showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, so the icon stays as it was.
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * 视频点赞
     *
     * @param v
     */
    public void insertVideoLike(final VideoInfo v) {
        // Always posts to the like endpoint, whatever is_like holds. On code 1 the item is marked
        // "Y" and its count rises by one locally; for example, 12 likes shows 13 without a reload.
        MyMultipartEntity params = new MyMultipartEntity();
        params.addPart("video_id", v.getVideo_id());
        HttpUtil http = new HttpUtil();
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_video/insertVideoLike",
                params, new OnHttpLoadListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            if (code == 1) {
                                v.setIs_like("Y");
                                v.setLikes(v.getLikes() + 1);
                                VideoAdapter.this.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                });
    }

    /**
     * 视频评论
     *
     * @param t
     * @param comment
     */
    public void insertVideoComment(final VideoInfo t, final EditText comment) {
        // Posts the text that is in the box at the moment of sending. The EditText itself is kept
        // so the callback can clear it.
        MyMultipartEntity params = new MyMultipartEntity();
        params.addPart("video_id", t.getVideo_id());
        params.addPart("comment", comment.getText().toString());
        HttpUtil http = new HttpUtil();
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_video/insertVideoComment",
                params, new OnHttpLoadListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            // On success the comment count rises by one locally and the box is
                            // cleared. Any other code leaves the text in place so it can be sent
                            // again.
                            if (code == 1) {
                                Toast.makeText(mContext, getString(R.string.toast_comment_success), Toast.LENGTH_SHORT).show();
                                t.setComments(t.getComments() + 1);
                                VideoAdapter.this.notifyDataSetChanged();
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
                    public void onFailure(String errorMsg) {
                    }
                });
    }

}
