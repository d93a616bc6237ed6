/*
 * Each setter stores one setting and returns the builder so calls can be chained. show turns the
 * settings into an AlertDialog, shows it and keeps it in dialog, which dismiss later closes.
 */
package com.lorlevo.app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Builds a dialog with a title, a custom content view and an optional negative button. The
 * button's listener gets the button view; the dialog stays open until dismiss is called.
 */
public class HDialogBuilder {

    private final Context context;
    /**
     * Both default to true; a tap outside closes the dialog only when both are true.
     */
    private boolean cancelable = true, outsideCancelable = true;
    private View customView;
    private String title, nBtnText;
    private View.OnClickListener nBtnClickListener;
    private AlertDialog dialog;

    public HDialogBuilder(Context context) {
        this.context = context;
    }

    public HDialogBuilder cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public HDialogBuilder outsideCancelable(boolean outsideCancelable) {
        this.outsideCancelable = outsideCancelable;
        return this;
    }

    public HDialogBuilder setCustomView(View view) {
        customView = view;
        return this;
    }

    public HDialogBuilder title(String title) {
        this.title = title;
        return this;
    }

    public HDialogBuilder nBtnText(String text) {
        nBtnText = text;
        return this;
    }

    public HDialogBuilder nBtnClickListener(View.OnClickListener listener) {
        nBtnClickListener = listener;
        return this;
    }

    public Dialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title).setView(customView).setCancelable(cancelable);
        if (nBtnText != null) {
            // A null listener is passed here and the real one is set on the button after show,
            // because getButton returns null before the dialog is shown and the builder's own
            // listener would close the dialog on every click.
            builder.setNegativeButton(nBtnText, null);
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable && outsideCancelable);
        dialog.show();
        if (nBtnText != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nBtnClickListener != null) {
                        nBtnClickListener.onClick(v);
                    } else {
                        // Without a listener, the button just closes the dialog.
                        dismiss();
                    }
                }
            });
        }
        return dialog;
    }

    public void dismiss() {
        // Does nothing before show or once the dialog is closed; after a second show, only the
        // newest dialog is closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
