/*
 * Screen that hosts a MySincereFragment set to type 2, with a title-bar button that opens
 * RecordSincereActivity when camera permission is held. initView has to run after setContentView,
 * because it looks the fragment up by R.id.fragment in the inflated layout.
 */
package com.lorlevo.app.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.lorlevo.app.fragment.MySincereFragment;
import com.thevoicelover2.app.R;

public class MySincereActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sincere);
        initView();
    }
    MySincereFragment liveFragment;
    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_my_sincere);
        setViewVisibile(R.id.view_titleLine);
        setViewVisibile(R.id.btn_complete);
        setText(R.id.btn_complete, getText(R.string.text_goto_record).toString());
        getViewByIdToClick(R.id.btn_complete);

        // The cast assumes the layout declares a MySincereFragment under this id.
        liveFragment=(MySincereFragment)getSupportFragmentManager().findFragmentById(R.id.fragment);
        liveFragment.setType(2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_complete:
                // Without camera permission the click only asks for it, with request code 2, and
                // returns; the recording screen opens on a later click made after permission is
                // granted.
                if (ActivityCompat.checkSelfPermission(MySincereActivity.this,
                        android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MySincereActivity.this,
                            new String[]{android.Manifest.permission.CAMERA}, 2);

                    return;
                }
                openActivity(RecordSincereActivity.class);
                break;
            default:
                break;
        }
    }
}
