/*
 * Binds each coin purchase record to a row showing the creation time split over two lines, the
 * body text, the paid state and optional HTML extra info.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.bean.PurchasingInfo;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover2.app.R;

import java.util.List;

/**
 * 购买金币列表
 */
public class MyPurchasingListAdapter extends CommonAdapter<PurchasingInfo> {

    public MyPurchasingListAdapter(Context context, List<PurchasingInfo> datas) {
        super(context, R.layout.adapter_my_purchasing_list, datas);
    }

    @Override
    public void convert(ViewHolder holder, PurchasingInfo t, int position) {
        // A value shaped like yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd, then HH:mm:ss on the next
        // line, and the character at index 10 is dropped. The value needs at least 11 characters,
        // or substring throws.
        holder.setText(R.id.tv_time, t.getGmt_create().substring(0, 10) + "\n" + t.getGmt_create().substring(11));
        holder.setText(R.id.tv_memo, t.getBody());

        TextView tv_paid = (TextView) holder.getView(R.id.tv_paid);
        // Only "Y" counts as paid and is shown in white; anything else, including empty, is shown
        // unpaid in red.
        if (!StringUtils.isEmpty(t.getPaid()) && t.getPaid().equals("Y")) {
            tv_paid.setText(getString(R.string.text_buyPaid_Y));
            tv_paid.setTextColor(getColor(R.color.white));
        } else {
            tv_paid.setText(getString(R.string.text_buyPaid_N));
            tv_paid.setTextColor(getColor(R.color.red));
        }

        TextView tv_extrainfo = (TextView) holder.getView(R.id.tv_extrainfo);
        // Extra info is rendered as HTML, and the view is removed from the layout (GONE) when the
        // value is empty.
        if (!StringUtils.isEmpty(t.getExtrainfo())) {
            tv_extrainfo.setVisibility(View.VISIBLE);
            tv_extrainfo.setText(Html.fromHtml(t.getExtrainfo()));
        } else {
            tv_extrainfo.setVisibility(View.GONE);
        }
    }
}
