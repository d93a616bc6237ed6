/*
 * Shows comments on a record in a RecyclerView, each with the author's avatar, name and text, plus
 * a nested reply block when a reply exists. With isMe set, rows without a reply offer a reply
 * link; tapping it stores the row in select_reply and rebinds, so that row shows an input box. The
 * send button posts the typed text through insertVideoCommentReply. On success the reply is
 * written into the local CommentInfo and the list is redrawn, showing the reply block in place of
 * the input.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.CommentInfo;
import com.lorlevo.app.util.DialogUtils;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.CircleImageView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.thevoicelover2.app.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordCommitAdapter extends RecyclerView.Adapter<RecordCommitAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference from the caller; a successful reply changes its element in place.
     */
    List<CommentInfo> lists;
    public OnItemClickListener mOnItemClickListerer;

    public RecordCommitAdapter(Context context, List<CommentInfo> modelArrayList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.lists = modelArrayList;
    }

    /**
     * When true, rows show reply controls and the placeholder rule for both avatars is inverted;
     * set it before binding, or redraw afterwards.
     */
    boolean isMe = false;

    public void isMe(boolean isMe) {
        this.isMe = isMe;
    }

    public void setmOnItemClickListerer(OnItemClickListener mOnItemClickListerer) {
        this.mOnItemClickListerer = mOnItemClickListerer;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_video_commit, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CommentInfo model = lists.get(position);
        holder.tv_msgUser.setText(model.getNickname());
        holder.tv_msgContent.setText(model.getComment());
        String url = model.getFile();
        // Commenter placeholder: with isMe the drawable for the opposite gender is used, otherwise
        // the matching one; e.g. a user with gender "M" sees answer_no_photo_w when isMe is true.
        if (isMe)
            GlideUtil.load_c(context, url, holder.img_head, AppContext.getUserInfo().getGender().equals("M") ? R.drawable.answer_no_photo_w : R.drawable.answer_no_photo_m);
        else
            GlideUtil.load_c(context, url, holder.img_head, AppContext.getUserInfo().getGender().equals("M") ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w);

        // A non-empty reply shows the nested block and hides the reply link; its avatar follows
        // the inverse of the commenter's placeholder rule.
        if (!StringUtils.isEmpty(model.getReply())) {
            String url2 = model.getFile2();
            if (isMe)
                GlideUtil.load_c(context, url2, holder.img_head2, AppContext.getUserInfo().getGender().equals("M") ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w);
            else
                GlideUtil.load_c(context, url2, holder.img_head2, AppContext.getUserInfo().getGender().equals("M") ? R.drawable.answer_no_photo_w : R.drawable.answer_no_photo_m);

            holder.tv_name2.setText(model.getNickname2());
            holder.tv_reply2.setText(model.getReply());
            holder.ll_2.setVisibility(View.VISIBLE);
            holder.tv_reply.setVisibility(View.GONE);
        } else {
            // Hidden explicitly, because a recycled holder may still show another row's reply
            // block.
            holder.ll_2.setVisibility(View.GONE);
        }

        // Only with isMe can a row be in reply mode. The row equal to select_reply shows the input
        // box. Other rows show the link only when they have no reply, and their input is cleared
        // so text typed into a recycled holder does not carry over.
        if (isMe) {
            if(select_reply==position){
                holder.tv_reply.setVisibility(View.GONE);
                holder.ll_reply.setVisibility(View.VISIBLE);
            }else {
                if( StringUtils.isEmpty(model.getReply()))
                    holder.tv_reply.setVisibility(View.VISIBLE);
                else
                    holder.tv_reply.setVisibility(View.GONE);
                holder.ll_reply.setVisibility(View.GONE);
                holder.et_context.setText("");
            }
        } else {
            holder.tv_reply.setVisibility(View.GONE);
        }
        // Both listeners capture the position bound now; tapping the link selects this row and
        // redraws every row, which closes any other open input.
        holder.tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_reply = position;
                notifyDataSetChanged();
            }
        });
        holder.btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertVideoCommentReply(position, holder.et_context.getText().toString());
            }
        });
    }

    /**
     * Index of the row whose reply input is open; -33 and -1 match no position, so no row starts
     * or ends in reply mode.
     */
    int select_reply = -33;

    public void insertVideoCommentReply(final int position, final String reply) {
        // An empty reply returns before the loading dialog is shown, so there is nothing to close.
        if (StringUtils.isEmpty(reply))
            return;
        DialogUtils.showLoadingDialog(context);
        MyMultipartEntity params = new MyMultipartEntity();
        // Sends the row's record id and comment id, the reply text and the logged-in member id.
        params.addPart("record_id", lists.get(position).getRecord_id());
        params.addPart("comment_id", lists.get(position).getId());
        params.addPart("reply", reply);
        params.addPart("member_id", AppContext.getUserInfo().getMid());

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.radio-sample.example/index.php/api_main/insertRecordComment", params, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    // Only code 1 updates the row; any other code leaves the input open with its
                    // text, and only the dialog is closed.
                    if (object.getInt("code") == 1) {
                        Toast.makeText(context, context.getString(R.string.text_success_reply), Toast.LENGTH_SHORT).show();
                        // Storing the reply and clearing select_reply before redrawing makes the
                        // row show the reply block and hide both the link and the input.
                        lists.get(position).setReply(reply);
                        select_reply = -1;
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.toast_network_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(context, R.string.toast_network_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The dialog opened before sending is closed here, not in onSuccess or onFailure.
                DialogUtils.closeLoadingDialog();
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img_head, img_head2;
        TextView tv_msgUser, tv_msgContent, tv_reply, tv_reply2, tv_name2;
        LinearLayout ll_2, ll_reply;
        EditText et_context;
        ImageButton btn_send;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_head = (CircleImageView) itemView.findViewById(R.id.img_head);
            img_head2 = (CircleImageView) itemView.findViewById(R.id.img_head2);
            tv_reply2 = (TextView) itemView.findViewById(R.id.tv_reply2);

            ll_2 = (LinearLayout) itemView.findViewById(R.id.ll_2);
            tv_name2 = (TextView) itemView.findViewById(R.id.tv_name2);
            tv_msgUser = (TextView) itemView.findViewById(R.id.tv_msgUser);
            tv_msgContent = (TextView) itemView.findViewById(R.id.tv_msgContent);
            tv_reply = (TextView) itemView.findViewById(R.id.tv_reply);
            ll_reply = (LinearLayout) itemView.findViewById(R.id.ll_reply);
            et_context = (EditText) itemView.findViewById(R.id.et_context);
            btn_send = (ImageButton) itemView.findViewById(R.id.btn_send);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String action);
    }
}
