/*
 * Binds a list of video comments into a RecyclerView, showing each comment's author, text and
 * avatar, plus a second block with the reply when one exists. When isMe is set, rows without a
 * reply show a reply link. Tapping it stores that row in select_reply and rebinds every row, so
 * only that row shows the input box. Sending posts the text with the video id, the comment id and
 * the current member id. On a response with code 1, the reply is written into the list item,
 * select_reply is reset and the list is rebound, which closes the editor and shows the reply
 * block. The loading dialog opened before the request is closed in onFinished.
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
import com.lorlevo.app.bean.CommentVideoInfo;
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

public class CommitAdapter extends RecyclerView.Adapter<CommitAdapter.MyViewHolder> {
    /**
     * Controls whether reply controls appear and which placeholder avatar each side gets; it is
     * read on every bind.
     */
    boolean isMe = false;
    private Context context;
    List<CommentVideoInfo> lists;
    private LayoutInflater inflater;
    /**
     * Position of the row whose reply editor is open. Any value that matches no valid position,
     * such as the starting value or -1 after a reply, means no editor is open.
     */
    int select_reply = -33;
    /**
     * Caches the item_video_commit views: the main comment views, the reply block (ll_2 with
     * second avatar, name and reply text), the reply link and the editor row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img_head;
        CircleImageView img_head2;

        TextView tv_reply2,tv_name2;
        LinearLayout ll_2;

        TextView tv_msgUser, tv_msgContent,tv_reply;
        LinearLayout ll_reply;
        EditText et_context;
        ImageButton btn_send;

        public MyViewHolder(View view) {
            super(view);
            img_head = (CircleImageView) view.findViewById(R.id.img_head);
            img_head2 = (CircleImageView) view.findViewById(R.id.img_head2);
            tv_reply2= (TextView) view.findViewById(R.id.tv_reply2);
            ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
            tv_name2= (TextView) view.findViewById(R.id.tv_name2);
            tv_msgUser = (TextView) view.findViewById(R.id.tv_msgUser);
            tv_msgContent = (TextView) view.findViewById(R.id.tv_msgContent);
            tv_reply= (TextView) view.findViewById(R.id.tv_reply);
            ll_reply = (LinearLayout) view.findViewById(R.id.ll_reply);
            et_context = (EditText) view.findViewById(R.id.et_context);
            btn_send = (ImageButton) view.findViewById(R.id.btn_send);
        }
    }

    /**
     * The adapter keeps the caller's list by reference, so setReply after a successful send
     * changes the caller's item too.
     */
    public CommitAdapter(Context context, List<CommentVideoInfo> lists) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lists = lists;
    }
    /**
     * Only stores the flag; the caller must rebind, for example with notifyDataSetChanged, for
     * rows already on screen to change.
     */
    public  void isMe(boolean isMe){
        this.isMe=isMe;

    }

    public interface OnItemClickListener {
        void onItemClick(int position, String comment);
    }

    public OnItemClickListener mOnItemClickListerer;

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
        final CommentVideoInfo info = lists.get(position);
        holder.tv_msgUser.setText(info.getNickname());
        holder.tv_msgContent.setText(info.getComment());
        String file1=info.getFile();
        // With isMe and user gender "M", the commenter avatar falls back to answer_no_photo_w;
        // otherwise the pair swaps. getGender() must not be null, or equals throws.
        if(isMe) {
            GlideUtil.load_c(context, file1, holder.img_head, AppContext.getUserInfo().getGender().equals("M")?R.drawable.answer_no_photo_w:R.drawable.answer_no_photo_m);
        }else{
            GlideUtil.load_c(context, file1, holder.img_head, AppContext.getUserInfo().getGender().equals("M")?R.drawable.answer_no_photo_m:R.drawable.answer_no_photo_w);

        }
        // The reply avatar uses the mapping opposite to the commenter avatar: with isMe and "M" it
        // falls back to answer_no_photo_m. A non-empty reply also hides the reply link, though the
        // isMe block below decides again.
        if(!StringUtils.isEmpty(info.getReply())){
            String file2=info.getFile2();
            if(isMe) {
                GlideUtil.load_c(context, file2, holder.img_head2, AppContext.getUserInfo().getGender().equals("M")?R.drawable.answer_no_photo_m:R.drawable.answer_no_photo_w);
            }else{
                GlideUtil.load_c(context, file2, holder.img_head2, AppContext.getUserInfo().getGender().equals("M")?R.drawable.answer_no_photo_w:R.drawable.answer_no_photo_m);

            }
            holder.tv_name2.setText(info.getNickname2());
            holder.tv_reply2.setText(info.getReply());
            holder.ll_2.setVisibility(View.VISIBLE);
            holder.tv_reply.setVisibility(View.GONE);
        }else {
            // Holders are recycled, so ll_2 must be hidden explicitly or a previous row's reply
            // would stay visible.
            holder.ll_2.setVisibility(View.GONE);
        }

        // This runs after the reply-block step, so for the selected row the editor opens and the
        // link hides even if a reply exists. Other rows close the editor and clear its text, so
        // recycled holders carry no stale input.
        if(isMe) {
            if (select_reply == position) {
                holder.tv_reply.setVisibility(View.GONE);
                holder.ll_reply.setVisibility(View.VISIBLE);
            } else {
                if (StringUtils.isEmpty(info.getReply())) {
                    holder.tv_reply.setVisibility(View.VISIBLE);
                }else{
                    holder.tv_reply.setVisibility(View.GONE);
                }
                holder.ll_reply.setVisibility(View.GONE);
                holder.et_context.setText("");
            }
        }else{
            holder.tv_reply.setVisibility(View.GONE);
        }
        // The click keeps the bind-time position. notifyDataSetChanged rebinds all rows, so if row
        // 3 was open and row 5's link is tapped, select_reply becomes 5 and row 3 rebinds with its
        // editor closed and emptied.
        holder.tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_reply=position;
                notifyDataSetChanged();
            }
        });
        holder.btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is kept until the rebind after a successful reply closes the editor,
                // so it stays available if the reply fails.
                insertVideoCommentReply(position,holder.et_context.getText().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Empty content returns before the dialog opens, so no request is sent and nothing needs
     * closing.
     */
    public  void insertVideoCommentReply(final int position, final String content){
        if(StringUtils.isEmpty(content)){
            return;
        }
        DialogUtils.showLoadingDialog(context);
        MyMultipartEntity params = new MyMultipartEntity();
        // Reads the item at the bind-time position. The list must not shrink between bind and
        // send, or get throws.
        params.addPart("video_id", lists.get(position).getVideo_id());
        params.addPart("comment_id", lists.get(position).getId());
        params.addPart("reply", content);

        params.addPart("member_id",AppContext.getUserInfo().getMid() );

        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_video/insertVideoCommentReply",
                params, new OnHttpLoadListener() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int retCode = jsonObject.getInt("code");
                            // Only code 1 is a success. Any other code leaves the editor open with
                            // no message. A body that is not JSON, or that has no integer code, is
                            // printed and ignored.
                            if (retCode == 1) {

                                Toast.makeText(context, context.getString(R.string.text_success_reply), Toast.LENGTH_SHORT).show();
                                lists.get(position).setReply(content);
                                // -1 matches no position, so the rebind closes every editor. The
                                // item now has a reply, so its row shows the reply block instead.
                                select_reply=-1;
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        DialogUtils.closeLoadingDialog();

                    }

                    @Override
                    public void onFailure(String error) {
                        Toast.makeText(context, R.string.toast_network_fail, Toast.LENGTH_SHORT).show();
                    }
                });




    }
}
