/*
 * Screen that hosts a MyVideoFragment set to type 2, with a title-bar button that opens
 * RecorderActivity from melrato.whole.record when camera permission is granted. The fragment comes
 * from the inflated layout, so initView must run after setContentView.
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import melrato.whole.record.RecorderActivity;

import androidx.core.app.ActivityCompat;

import com.lorlevo.app.fragment.MyVideoFragment;
import com.thevoicelover2.app.R;

public class MyVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
        initView();
    }
    MyVideoFragment liveFragment;
    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_my_video);
        setViewVisibile(R.id.view_titleLine);
        setViewVisibile(R.id.btn_complete);
        setText(R.id.btn_complete, getText(R.string.text_goto_record).toString());
        getViewByIdToClick(R.id.btn_complete);

        // The cast assumes the layout's fragment with this id is a MyVideoFragment; setType(2) is
        // applied once, right after it is found.
        liveFragment=(MyVideoFragment)getSupportFragmentManager().findFragmentById(R.id.fragment);
        liveFragment.setType(2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_complete:
                // If camera permission is missing, the click only requests it (code 2) and
                // returns, so the recorder opens on a later click made after permission is
                // granted.
                if (ActivityCompat.checkSelfPermission(MyVideoActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyVideoActivity.this,
                            new String[]{Manifest.permission.CAMERA}, 2);

                    return;
                }
                openActivity(RecorderActivity.class);
                break;
            default:
                break;
        }
    }
}
