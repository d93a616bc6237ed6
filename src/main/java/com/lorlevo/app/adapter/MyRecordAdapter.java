/*
 * Binds each recording to a row with its title, category, update time, earnings, a medal for good
 * works, a count badge and a review status label. Every row shows the signed-in user's head image.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover2.app.R;

import java.util.List;

/**
 * 作品列表
 *
 */
public class MyRecordAdapter extends CommonAdapter<RecordAudioInfo> {

    /**
     * Captured once when the adapter is built; if it is null, convert skips setting the head
     * image.
     */
    private UserInfo userInfo = AppContext.getUserInfo();

    public MyRecordAdapter(Context context, List<RecordAudioInfo> datas) {
        super(context, R.layout.adapter_myrecord, datas);
    }

    @Override
    public void convert(ViewHolder holder, RecordAudioInfo t, int position) {
        holder.setText(R.id.tv_title, t.getTitle());
        holder.setText(R.id.tv_category, t.getCategory());
        if (userInfo != null) {
            holder.setMyHeadImageUrl(R.id.img_head, userInfo.getFile());
        }
        holder.setText(R.id.tv_time, StringUtils.friendly_time2(t.getUpdatetime()));
        holder.setText(R.id.tv_earnings, String.format(getString(R.string.text_shouyi), t.getProfit()));

        ImageView img_medal = (ImageView) holder.getView(R.id.img_medal);
        // Comparing from the literal side means a null is_good simply hides the medal, and
        // INVISIBLE keeps the medal's space.
        if ("Y".equals(t.getIs_good())) {
            img_medal.setVisibility(View.VISIBLE);
        } else {
            img_medal.setVisibility(View.INVISIBLE);
        }

        TextView tv_record_nums = (TextView) holder.getView(R.id.tv_record_nums);
        // A count of 0 removes the badge from the layout; any other value is shown as its decimal
        // text.
        if (t.getRecord_nums() == 0) {
            tv_record_nums.setVisibility(View.GONE);
        } else {
            tv_record_nums.setVisibility(View.VISIBLE);
            tv_record_nums.setText(t.getRecord_nums() + "");
        }

        TextView tv_status = (TextView) holder.getView(R.id.tv_status);
        // Made visible first because a recycled row may have hidden it for status 0. Status 0
        // hides it again, and statuses 1 to 3 set text and colour. Any other value leaves the view
        // visible with its previous text and colour.
        tv_status.setVisibility(View.VISIBLE);
        switch (t.getStatus()) {
            case 0://預設值
                tv_status.setVisibility(View.GONE);
                break;
            case 1://審核中
                tv_status.setText(getString(R.string.text_pictureState1));
                tv_status.setTextColor(getColor(R.color.purple));
                break;
            case 2://審核通過
                tv_status.setText(getString(R.string.text_pictureState2));
                tv_status.setTextColor(getColor(R.color.yellow_notice_text));
                break;
            case 3://審核未通過
                tv_status.setText(getString(R.string.text_pictureState3));
                tv_status.setTextColor(getColor(R.color.red));
                break;
        }
    }
}
