/*
 * Drives the sort and filter bar above a single child FMListFragment. Four main tabs (new, smart,
 * hot, all) are handled by changeButtonStyle, and five filters in the layout_smart row, shown only
 * under smart, are handled by changeButtonStyle2. Each click writes a numeric code into the static
 * MainActivity.selectNum_Sort, underlines the chosen button, and sends the com.lorlevo.app.fm_sort
 * broadcast. That broadcast carries no extras, so a receiver has to read the code from
 * MainActivity.selectNum_Sort.
 */
package com.lorlevo.app.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorlevo.app.activity.MainActivity;
import com.thevoicelover2.app.R;

public class RecordsSortFragment extends BaseFragment {

    /**
     * Non-null after the first setData, which stops later onActivityCreated calls from adding the
     * child list again.
     */
    FMListFragment fragment = null;
    Button btn_all,btn_smart,btn_hot,btn_new,btn_heard_before,btn_my_attention,btn_my_collection,btn_heard_me,btn_attention_me;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in the inherited mView and returned; the buttons are looked up later,
        // in onActivityCreated.
        mView  = inflater.inflate(R.layout.fragment_record_sort,null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs before setData, so the starting sort 0 is stored and broadcast before the
        // list fragment is added.
        initView();
        setData();
    }

    @Override
    protected void initView() {
        super.initView();
        // Every button is routed to onClick, which handles all nine ids.
        btn_all = ((Button) getViewByIdToClick(R.id.btn_all));
        btn_smart = ((Button) getViewByIdToClick(R.id.btn_smart));
        btn_hot = ((Button) getViewByIdToClick(R.id.btn_hot));
        btn_new = ((Button) getViewByIdToClick(R.id.btn_new));
        btn_heard_before = ((Button) getViewByIdToClick(R.id.btn_heard_before));
        btn_my_attention = ((Button) getViewByIdToClick(R.id.btn_my_attention));
        btn_my_collection = ((Button) getViewByIdToClick(R.id.btn_my_collection));
        btn_heard_me = ((Button) getViewByIdToClick(R.id.btn_heard_me));
        btn_attention_me = ((Button) getViewByIdToClick(R.id.btn_attention_me));
        // 0: new
        changeButtonStyle(0);
    }

    private void setData(){
        if(fragment==null){
            fragment = new FMListFragment();
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The list is placed in fragment_contain through the child fragment manager, which
            // ties its lifecycle to this fragment.
            transaction.replace(R.id.fragment_contain, new FMListFragment());
            transaction.commit();
        }

    }

    // sort codes: 0 new, 1 smart, 2 hot, 3 all, 4 heard before, 5 my attention,
    // 6 my collection, 7 heard me, 8 attention me
    @Override
    public void onClick(View v) {
        // Main tabs go through changeButtonStyle. Filters go through changeButtonStyle2, which
        // leaves the main tab and the filter row as they were.
        switch (v.getId()) {
            case R.id.btn_all:
                changeButtonStyle(3);
                break;
            case R.id.btn_attention_me:
                changeButtonStyle2(8);
                break;
            case R.id.btn_heard_before:
                changeButtonStyle2(4);
                break;
            case R.id.btn_heard_me:
                changeButtonStyle2(7);
                break;
            case R.id.btn_hot:
                changeButtonStyle(2);
                break;
            case R.id.btn_my_attention:
                changeButtonStyle2(5);
                break;
            case R.id.btn_my_collection:
                changeButtonStyle2(6);
                break;
            case R.id.btn_new:
                changeButtonStyle(0);
                break;
            case R.id.btn_smart:
                changeButtonStyle(1);
                break;
        }
    }
    private void changeButtonStyle(int selectNum_Sort){
        MainActivity.selectNum_Sort = selectNum_Sort;
        final Drawable drawable = getResources().getDrawable(R.drawable.icon_line_purple_short);
        // setCompoundDrawables needs explicit bounds, so the underline gets its minimum size here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Reset first: hide the filter row and strip the underline from all four main tabs,
        // leaving only the chosen one marked.
        getViewById(R.id.layout_smart).setVisibility(View.GONE);
        btn_all.setTextColor(getResources().getColor(R.color.black));
        btn_all.setCompoundDrawables(null, null, null, null);
        btn_smart.setTextColor(getResources().getColor(R.color.black));
        btn_smart.setCompoundDrawables(null, null, null, null);
        btn_hot.setTextColor(getResources().getColor(R.color.black));
        btn_hot.setCompoundDrawables(null, null, null, null);
        btn_new.setTextColor(getResources().getColor(R.color.black));
        btn_new.setCompoundDrawables(null, null, null, null);
        // Codes outside 0–3 leave no main tab underlined but still broadcast.
        if(selectNum_Sort == 0){
            btn_new.setTextColor(getResources().getColor(R.color.black));
            btn_new.setCompoundDrawables(null, null, null, drawable);
        }else if(selectNum_Sort == 1){
            getViewById(R.id.layout_smart).setVisibility(View.VISIBLE);
            btn_smart.setTextColor(getResources().getColor(R.color.black));
            btn_smart.setCompoundDrawables(null, null, null, drawable);
            // Choosing smart turns code 1 into 4. For example, a tap on btn_smart stores 1, shows
            // the row, and changeButtonStyle2(4) underlines heard-before, stores 4 and broadcasts.
            // The return prevents a second broadcast.
            changeButtonStyle2(4);
            return;
        }else if(selectNum_Sort == 2){
            btn_hot.setTextColor(getResources().getColor(R.color.black));
            btn_hot.setCompoundDrawables(null, null, null, drawable);
        }else if(selectNum_Sort == 3){
            btn_all.setTextColor(getResources().getColor(R.color.black));
            btn_all.setCompoundDrawables(null, null, null, drawable);
        }
        Intent intent = new Intent();
        intent.setAction("com.lorlevo.app.fm_sort");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Filter codes 4–8 reset only the five filter buttons, so the underlined smart tab and the
     * visible row stay as set.
     */
    private void changeButtonStyle2(int selectNum_Sort){
        MainActivity.selectNum_Sort = selectNum_Sort;
        final Drawable drawable = getResources().getDrawable(R.drawable.icon_line_purple_short);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_heard_before.setTextColor(getResources().getColor(R.color.black));
        btn_heard_before.setCompoundDrawables(null, null, null, null);
        btn_my_attention.setTextColor(getResources().getColor(R.color.black));
        btn_my_attention.setCompoundDrawables(null, null, null, null);
        btn_my_collection.setTextColor(getResources().getColor(R.color.black));
        btn_my_collection.setCompoundDrawables(null, null, null, null);
        btn_heard_me.setTextColor(getResources().getColor(R.color.black));
        btn_heard_me.setCompoundDrawables(null, null, null, null);
        btn_attention_me.setTextColor(getResources().getColor(R.color.black));
        btn_attention_me.setCompoundDrawables(null, null, null, null);
        if(selectNum_Sort == 4){
            btn_heard_before.setTextColor(getResources().getColor(R.color.black));
            btn_heard_before.setCompoundDrawables(null, null, null, drawable);
        }else if(selectNum_Sort == 5){
            btn_my_attention.setTextColor(getResources().getColor(R.color.black));
            btn_my_attention.setCompoundDrawables(null, null, null, drawable);
        }else if(selectNum_Sort == 6){
            btn_my_collection.setTextColor(getResources().getColor(R.color.black));
            btn_my_collection.setCompoundDrawables(null, null, null, drawable);
        }else if(selectNum_Sort == 7){
            btn_heard_me.setTextColor(getResources().getColor(R.color.black));
            btn_heard_me.setCompoundDrawables(null, null, null, drawable);
        }else if(selectNum_Sort == 8){
            btn_attention_me.setTextColor(getResources().getColor(R.color.black));
            btn_attention_me.setCompoundDrawables(null, null, null, drawable);
        }
        // One broadcast per click, after the static code is updated.
        Intent intent = new Intent();
        intent.setAction("com.lorlevo.app.fm_sort");
        getActivity().sendBroadcast(intent);
    }
}
