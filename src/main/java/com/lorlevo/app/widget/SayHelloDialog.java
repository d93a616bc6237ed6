/*
 * Shows a fixed one-button greeting dialog, filling the logo, title, message and button text of
 * the dialog_button1 layout from resources in onCreate. Tapping OK passes the dialog to the
 * optional listener set through setOnDialogClickListener, then dismisses it.
 */
package com.lorlevo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.thevoicelover2.app.R;

public class SayHelloDialog extends Dialog implements View.OnClickListener{

    /**
     * Optional and null until setOnDialogClickListener is called; a null listener just means OK
     * only closes the dialog.
     */
    private OnDialogClickListener listener;

    public SayHelloDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_button1);
        ImageView img_logo =  findViewById(R.id.img_logo);
        TextView tv_dialogTitle =  findViewById(R.id.tv_dialogTitle);
        img_logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.logo_say_hi));
        tv_dialogTitle.setText(getContext().getResources().getString(R.string.dialog_say_hi));

        TextView tv_dialogMsg =  findViewById(R.id.tv_dialogMsg);
        Button btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        tv_dialogMsg.setText(getContext().getResources().getString(R.string.dialog_say_hi_2));
        btn_ok.setText(getContext().getResources().getString(R.string.btn_ok));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                if (listener != null){
                    listener.onClick(this);
                }
                break;
        }
        // Sits after the switch so any click routed here closes the dialog, and after the listener
        // call so the callback runs while the dialog is still showing.
        dismiss();
    }

    public void setOnDialogClickListener(OnDialogClickListener listener){
        this.listener = listener;
    }
}
