/*
 * Shows a report dialog where the user types a note and then reports either an audio record or an
 * announcer, depending on which constructor built it. Pressing the report button runs report(),
 * which checks the note and builds a multipart POST body. The body holds the stored email,
 * password, a short hash signature, the note and one target id. The request is sent
 * asynchronously, and the result is shown in a toast; the dialog closes only when the server
 * confirms success.
 */
package com.lorlevo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

/**
 * 举报
 */
public class ReportDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Kept as an Activity so the asynchronous callbacks can still show toasts and read string
     * resources.
     */
    private Activity context;
    private EditText et_context;
    /**
     * Only the constructor that was used sets its field, so one of these two stays null; report()
     * chooses the endpoint by testing recordAudioInfo for null.
     */
    private RecordAudioInfo recordAudioInfo;
    private RadioAnnouncerInfo radioAnnouncerInfo;

    public ReportDialog(Activity context, RecordAudioInfo recordAudioInfo) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.recordAudioInfo = recordAudioInfo;
    }

    public ReportDialog(Activity context, RadioAnnouncerInfo radioAnnouncerInfo) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.radioAnnouncerInfo = radioAnnouncerInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        // Stretches the dialog to full screen width while its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tv_title = (TextView) findViewById(R.id.tv_reportTitle);
        et_context = (EditText) findViewById(R.id.et_context);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_report).setOnClickListener(this);

        // The title changes only for audio record reports; announcer reports keep the layout's
        // default title.
        if (recordAudioInfo != null) {
            tv_title.setText(R.string.dialog_report_radio_msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_report:
                report();
                break;
        }
    }

    private void report() {
        try {
            String strNote = et_context.getText().toString();
            // Notes shorter than three characters are rejected with a hint and nothing is sent.
            // For example, "ab" shows the toast and the dialog stays open.
            if (strNote == null || strNote.length() < 3) {
                Toast.makeText(context, context.getString(R.string.dialog_report_hint),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Both values come from preferences and are sent as they are, in the "m" and "p"
            // parts.
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");

            RequestParams params = new RequestParams();
            MultipartEntity multipartEntity = new MultipartEntity();
            StringBody mStringBody = new StringBody(m);
            multipartEntity.addPart("m", mStringBody);
            StringBody pStringBody = new StringBody(p);
            multipartEntity.addPart("p", pStringBody);
            // The "s" signature is the first eight characters of MD5Util's hash of the email, a
            // fixed word and the password, joined in that order.
            StringBody md5StringBody = new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8));
            multipartEntity.addPart("s", md5StringBody);
            StringBody noteStringBody = new StringBody(strNote);
            multipartEntity.addPart("note", noteStringBody);

            String url;
            if (recordAudioInfo != null) {
                url = "https://api.example/index.php/api_main/insertRecordReport";
                String record_id;
                // The record id is taken from r_record_id first, then from rid. If both are empty,
                // record_id is used even when it is empty too.
                if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
                    record_id = recordAudioInfo.getR_record_id();
                } else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
                    record_id = recordAudioInfo.getRid();
                } else {
                    record_id = recordAudioInfo.getRecord_id();
                }
                StringBody record_id_StringBody = new StringBody(record_id);
                multipartEntity.addPart("record_id", record_id_StringBody);
            } else {
                url = "https://api.example/index.php/api_main/insertReport";

                // Announcer reports identify their target by the announcer's user id alone.
                String report_id = radioAnnouncerInfo.getUserid();
                StringBody reportStringBody = new StringBody(report_id);
                multipartEntity.addPart("report_id", reportStringBody);
            }
            params.setBodyEntity(multipartEntity);

            // The call returns at once; success, failure and finish are all handled later in the
            // listener below.
            new HttpUtil().send(HttpRequest.HttpMethod.POST, url, params,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Only code 1 counts as success and closes the dialog. Any other
                                // code shows the server's "msg" and keeps the dialog open so the
                                // user can try again.
                                if (jsonObject.getInt("code") == 1) {
                                    Toast.makeText(ReportDialog.this.context,
                                            ReportDialog.this.context.getString(R.string.toast_report_success),
                                            Toast.LENGTH_SHORT).show();
                                    ReportDialog.this.dismiss();
                                } else {
                                    Toast.makeText(ReportDialog.this.context, jsonObject.getString("msg"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A reply that is not valid JSON or lacks these keys is only
                                // logged, and the user sees no message.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                        }

                        @Override
                        public void onFailure(String error) {
                            // On network failure the dialog stays open with the note kept, so the
                            // user can report again.
                            Toast.makeText(ReportDialog.this.context, R.string.toast_network_fail, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        } catch (Exception e) {
            // Any exception while building the body, such as a null target object, is only logged,
            // and no request is sent.
            e.printStackTrace();
        }
    }

}
