/*
 * Binds each CallRecordInfo to a call-history row that shows the other party of the call rather
 * than the current user. The stored user id decides the direction: when the record's source mid
 * matches it, this user placed the call and the destination is shown; otherwise the source is
 * shown. Every row gets the relative call date and the billed duration, and tapping the row opens
 * OtherCentreActivity for the party on display.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.bean.CallRecordInfo;
import com.lorlevo.app.bean.CallRecordSrcDst;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover2.app.R;

import java.util.List;

/**
 * 通话记录
 */
public class CallRecordsAdapter extends CommonAdapter<CallRecordInfo> {


    /**
     * Read from preferences once, when the adapter is created; every convert compares the caller's
     * mid against this value.
     */
    String userid = PreferenceUtils.getString("userid");

    public CallRecordsAdapter(Context context, List<CallRecordInfo> data) {
        super(context, R.layout.adapter_call_records, data);
    }

    @Override
    public void convert(ViewHolder convertViewHolder, CallRecordInfo item, int position) {

        final CallRecordSrcDst callRecordSrc = item.getSrc();
        final CallRecordSrcDst callRecordDst = item.getDst();

        ImageView img_head = convertViewHolder.getView(R.id.img_head);

        convertViewHolder.setText(R.id.tv_time, StringUtils.friendly_time2(item.getCalldate()));

        convertViewHolder.setText(R.id.tv_billsec, getString(R.string.text_billsec) + StringUtils.postionToTime(item.getBillsec()));


        String url = null;

        // Outgoing call: the callout icon shows, the prompt hides, and the name, avatar and click
        // target all come from the destination.
        if (callRecordSrc != null && callRecordSrc.getMid().equals(userid)) {//自己拨出，显示被叫方

            convertViewHolder.setViewVisiable(R.id.img_callout, View.VISIBLE);
            convertViewHolder.setViewVisiable(R.id.tv_prompt, View.GONE);
            convertViewHolder.setText(R.id.tv_name, callRecordDst.getNickname());

            if (!StringUtils.isEmpty(callRecordDst.getFile())) {
                url = callRecordDst.getFile();
            } else if (!StringUtils.isEmpty(callRecordDst.getFile2())) {
                url = callRecordDst.getFile2();
            }

            convertViewHolder.setOnclick(R.id.ll, position, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", callRecordDst.getMid());
                    openActivity(OtherCentreActivity.class, bundle);
                }
            });

        } else if(callRecordSrc!=null) {//对方拨入，显示主叫方

            // Incoming call: the name, avatar and click target come from the source instead.
            convertViewHolder.setViewVisiable(R.id.img_callout, View.GONE);
            convertViewHolder.setText(R.id.tv_name, callRecordSrc.getNickname());

            if (!StringUtils.isEmpty(callRecordSrc.getFile())) {
                url = callRecordSrc.getFile();
            } else if (!StringUtils.isEmpty(callRecordSrc.getFile2())) {
                url = callRecordSrc.getFile2();
            }

            // The prompt appears only when the caller's m_status is exactly "0"; null or any other
            // value hides it.
            if (callRecordSrc.getM_status() != null && callRecordSrc.getM_status().equals("0"))
                convertViewHolder.setViewVisiable(R.id.tv_prompt, View.VISIBLE);
            else
                convertViewHolder.setViewVisiable(R.id.tv_prompt, View.GONE);

            convertViewHolder.setOnclick(R.id.ll, position, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", callRecordSrc.getMid());
                    openActivity(OtherCentreActivity.class, bundle);
                }});
        } else {
            // No source at all: every view an earlier binding may have set is reset, including the
            // click listener, because recycled rows keep their previous state.
            convertViewHolder.setViewVisiable(R.id.img_callout, View.GONE);
            convertViewHolder.setViewVisiable(R.id.tv_prompt, View.GONE);
            convertViewHolder.setText(R.id.tv_name, "");
            View ll = convertViewHolder.getView(R.id.ll);
            ll.setOnClickListener(null);
        }

        // url is null when the shown party has neither File nor File2, and always null in the
        // no-source case.
        GlideUtil.load_c(mContext,url,img_head);

    }

}
