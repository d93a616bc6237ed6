/*
 * Lists sincere-comment entries with author name, avatar and a play button; each entry's comment
 * value is what gets passed to PlayUtilForSincere. Tapping play on a row with a non-empty comment
 * starts playback with this adapter and that row's button, stores the row in select_reply and
 * rebinds all rows. On rebind, each row other than the selected one resets its button to the play
 * drawable.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.CommentSincereInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.PlayUtilForSincere;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.CircleImageView;
import com.thevoicelover2.app.R;

import java.util.List;

public class CommitSincereAdapter extends RecyclerView.Adapter<CommitSincereAdapter.MyViewHolder> {
    /**
     * Here isMe only swaps which placeholder avatar is used.
     */
    boolean isMe=false;
    private Context context;
    List<CommentSincereInfo> lists;
    private LayoutInflater inflater;
    /**
     * Position of the row whose play was last tapped. onBindViewHolder leaves that row's button
     * image alone; -1 matches no row.
     */
    int select_reply=-1;
    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img_head;
        ImageView img_play;

        TextView tv_msgUser;
        public MyViewHolder(View view) {
            super(view);
            img_head = (CircleImageView) view.findViewById(R.id.img_head);
            img_play = (ImageView) view.findViewById(R.id.img_play);
            tv_msgUser = (TextView) view.findViewById(R.id.tv_msgUser);
        }
    }

    public CommitSincereAdapter(Context context, List<CommentSincereInfo> lists) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lists = lists;
    }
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
        View view = inflater.inflate(R.layout.item_sincere_commit, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CommentSincereInfo info = lists.get(position);
        holder.tv_msgUser.setText(info.getNickname());
        // With isMe and user gender "M", the placeholder is answer_no_photo_w; otherwise it is
        // answer_no_photo_m.
        if(isMe) {
            GlideUtil.load_c(context, lists.get(position).getFile(), holder.img_head, AppContext.getUserInfo().getGender().equals("M")?R.drawable.answer_no_photo_w:R.drawable.answer_no_photo_m);
        }else {
            GlideUtil.load_c(context, lists.get(position).getFile(), holder.img_head, AppContext.getUserInfo().getGender().equals("M")?R.drawable.answer_no_photo_m:R.drawable.answer_no_photo_w);
        }
        // Reset is needed for non-selected rows because a recycled holder may still show another
        // row's button image.
        if(select_reply!=position){
            holder.img_play.setImageResource(R.drawable.play);
        }
        holder.img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty comment nothing starts and the selection does not change.
                if(StringUtils.isEmpty(info.getComment())){
                    return;
                }
                // Playback starts before select_reply changes. The rebind that follows then resets
                // the button on every other row, so only the tapped row keeps its image.
                PlayUtilForSincere.getInstence().start(info.getComment(),CommitSincereAdapter.this,holder.img_play);
                select_reply=position;
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }
}
