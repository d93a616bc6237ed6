/*
 * Shows payment methods as rows with a logo and a selection marker, tracking one selected position
 * that callers set and read; each row is forced to 70 dp high.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.lorlevo.app.bean.PaymentInfo;
import com.lorlevo.app.util.TDevice;
import com.thevoicelover2.app.R;

import java.util.List;

/**
 * 选择支付方式
 */
public class ChoosePaymentAdapter extends CommonAdapter<PaymentInfo> {

    public ChoosePaymentAdapter(Context context, List<PaymentInfo> data) {
        super(context, R.layout.adapter_choose_payment, data);
    }

    /**
     * Defaults to 0, selecting the first row until setSelectItem is called; the value is not
     * bounds-checked.
     */
    private int selectItem = 0;
    /**
     * 设置选中项
     *
     * @param position 选中的位置
     */
    public void setSelectItem(int position) {

        selectItem = position;
        // Redraws every row so the marker moves to the new position.
        notifyDataSetChanged();
    }


    public int getSelectItem() {

        return selectItem;
    }

    @Override
    public void convert(ViewHolder convertViewHolder, PaymentInfo item, int position) {

        convertViewHolder.setImageResource(R.id.img_logo, item.getLogo());
        View layout = convertViewHolder.getView(R.id.layout);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TDevice.dpToPixel(70f)));

        ImageView imageView = convertViewHolder.getView(R.id.img_state);

        // Only unselected rows are given the transparent background; the selected row keeps its
        // existing one.
        if (position == selectItem) {
            imageView.setSelected(true);
        } else {
            layout.setBackgroundResource(R.drawable.trans);
            imageView.setSelected(false);
        }


    }
}
