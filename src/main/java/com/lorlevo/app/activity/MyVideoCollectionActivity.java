/*
 * Screen that shows the LiveFragment from its layout, set to type 3, under the video-collection
 * title; clicks go straight to BaseActivity's handler.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlevo.app.fragment.LiveFragment;
import com.thevoicelover2.app.R;

public class MyVideoCollectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_collection);
        initView();

    }

    LiveFragment liveFragment;
    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_my_video_collection);
        setViewVisibile(R.id.view_titleLine);
        // Looked up after setContentView; the cast needs the layout's fragment to be a
        // LiveFragment.
        liveFragment=(LiveFragment)getSupportFragmentManager().findFragmentById(R.id.fragment);
        liveFragment.setType(3);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
