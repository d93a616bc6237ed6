/*
 * Shows another member's videos: the member_id extra from the launching intent is read in onCreate
 * and passed, with type 4, to the layout's LiveFragment.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;

import com.lorlevo.app.fragment.LiveFragment;
import com.thevoicelover2.app.R;

public class OthersVideoActivity extends BaseActivity {

    String member_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_video);
        // Read before initView, which hands it to the fragment; a missing extra gives null.
        member_id = getIntent().getStringExtra("member_id");
        initView();
    }
    LiveFragment liveFragment;
    @Override
    protected void initView() {
        super.initView();

        setActivityTitle(R.string.btn_video);
        setViewVisibile(R.id.view_titleLine);
        // The button is hidden, so the text set on the next line does not show.
        setViewGone(R.id.btn_complete);
        setText(R.id.btn_complete, getText(R.string.text_goto_record).toString());

        liveFragment=(LiveFragment)getSupportFragmentManager().findFragmentById(R.id.fragment);
        liveFragment.setTypeAndMemberId(4, member_id);
    }


}
