/*
 * Shows a full-width dialog where the user types a note and posts it, together with the video's
 * id, as a report to the server. onCreate wires the cancel and report buttons to onClick, which
 * either dismisses the dialog or calls insertVideoReport. A note shorter than three characters
 * only shows a hint toast and keeps the dialog open. On a response with code 1 the dialog shows a
 * success toast and closes itself; any other code shows the server's msg text and leaves it open.
 */
package com.lorlevo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.app.bean.VideoInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lidroid.xutils.http.client.HttpRequest;
import com.thevoicelover2.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportVideoDialog extends Dialog implements View.OnClickListener {

    private EditText et_context;
    private Activity context;
    /**
     * Supplies the id sent with the report; when non-null, onCreate also replaces the title with
     * the video-report message.
     */
    private VideoInfo videoInfo;

    public ReportVideoDialog(Activity context, VideoInfo videoInfo) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.videoInfo = videoInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        // Overrides the themed window size so the dialog spans the screen width while its height
        // follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv_reportTitle = findViewById(R.id.tv_reportTitle);

        et_context = findViewById(R.id.et_context);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_report).setOnClickListener(this);

        // With a null video the layout's own title text is kept.
        if (videoInfo != null) {
            tv_reportTitle.setText(R.string.dialog_report_video_msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_report:
                insertVideoReport();
                break;
        }
    }

    /**
     * 举报视频
     */
    public void insertVideoReport() {
        String note = et_context.getText().toString();
        // The length is checked without trimming, so "abc" passes and so do three spaces, while a
        // two-character note shows the hint instead.
        if (note != null && note.length() >= 3) {
            MyMultipartEntity entity = new MyMultipartEntity();
            entity.addPart("note", note);
            entity.addPart("video_id", videoInfo.getVideo_id());
            new HttpUtil().send(HttpRequest.HttpMethod.POST,
                    "https://api.sample-app.example/index.php/api_video/insertVideoReport",
                    entity,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int code = json.getInt("code");
                                // Only code 1 counts as success, and dismiss waits for it, so the
                                // typed note is still there after a rejected report.
                                if (code == 1) {
                                    Toast.makeText(context, context.getString(R.string.toast_report_success), Toast.LENGTH_SHORT).show();
                                    dismiss();
                                } else {
                                    Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A response body that is not valid JSON or lacks the fields is
                                // only logged, so the dialog stays open and no toast appears.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    });
        } else {
            Toast.makeText(context, context.getString(R.string.dialog_report_hint), Toast.LENGTH_SHORT).show();
        }
    }
}
