/*
 * Shows withdrawal history rows with a compact date, a dollar amount, the platform name and a
 * state label chosen by the done flag.
 */
package com.lorlevo.app.adapter;

import android.content.Context;

import com.lorlevo.app.bean.ExtractHistoryInfo;
import com.thevoicelover2.app.R;

import java.util.List;

public class ExtractHistoryAdapter extends CommonAdapter<ExtractHistoryInfo> {
    public ExtractHistoryAdapter(Context context, List<ExtractHistoryInfo> list) {
        super(context, R.layout.adapter_extract_history, list);
    }

    public void convert(ViewHolder holder, ExtractHistoryInfo object, final int position) {
        // Keeps the first 10 characters and removes dashes, so "YYYY-MM-DD hh:mm" becomes
        // "YYYYMMDD". An updatetime shorter than 10 characters throws.
        holder.setText(R.id.tv_time, object.getUpdatetime().substring(0,10).replaceAll("-",""));
        holder.setText(R.id.tv_money,"$ "+ object.getBook_amount()+" USD");
        holder.setText(R.id.tv_platform, object.getCashflow_company());
        // "N" maps to state1, "Y" to state2, and any other value to state3. A null done value
        // throws.
        if(object.getDone().equals("N")){
            holder.setText(R.id.tv_state, R.string.text_extract_state1);

        }else if(object.getDone().equals("Y")){
            holder.setText(R.id.tv_state, R.string.text_extract_state2);

        }else{
            holder.setText(R.id.tv_state, R.string.text_extract_state3);

        }
    }
}
