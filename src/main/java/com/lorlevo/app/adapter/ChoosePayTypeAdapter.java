/*
 * Shows payment methods as fixed-height rows with a logo, a name and a selection marker, and
 * tracks one selected position that callers set and read. Depending on the method's type string,
 * the name block or a prompt line is shown or hidden.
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
public class ChoosePayTypeAdapter extends CommonAdapter<PaymentInfo> {

    public ChoosePayTypeAdapter(Context context, List<PaymentInfo> data) {
        super(context, R.layout.adapter_choose_paytype, data);
    }

    /**
     * Starts at 0, so the first row is selected before any call; the value is not checked against
     * the list size.
     */
    private int selectItem = 0;
    /**
     * 设置选中项
     *
     * @param position 选中的位置
     */
    public void setSelectItem(int position) {

        selectItem = position;
        // Redraws all rows so both the old and the new selection markers update.
        notifyDataSetChanged();
    }


    public int getSelectItem() {

        return selectItem;
    }

    @Override
    public void convert(ViewHolder convertViewHolder, PaymentInfo item, int position) {

        convertViewHolder.setImageResource(R.id.img_logo, item.getLogo());
        convertViewHolder.setText(R.id.tv_name, item.getName());
        View layout = convertViewHolder.getView(R.id.layout);
        // Every row is forced to 75 dp high, whatever the layout declares.
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TDevice.dpToPixel(75f)));

        ImageView imageView = convertViewHolder.getView(R.id.img_state);

        // Only unselected rows get the transparent background; the selected row keeps whatever
        // background its view already has.
        if (position == selectItem) {
            imageView.setSelected(true);
        } else {
            layout.setBackgroundResource(R.drawable.trans);
            imageView.setSelected(false);
        }

        //Alipay
        if(item.getType().equals("Alipay")){
            convertViewHolder.setViewVisiable(R.id.ll_name, View.GONE);
        }else {
            convertViewHolder.setViewVisiable(R.id.ll_name, View.VISIBLE);
        }

        //ATM  CVS
        if(item.getType().equals("ATM") || item.getType().equals("CVS")){
            convertViewHolder.setViewVisiable(R.id.tv_prompt, View.VISIBLE);
        }else {
            convertViewHolder.setViewVisiable(R.id.tv_prompt, View.GONE);
        }

    }
}
