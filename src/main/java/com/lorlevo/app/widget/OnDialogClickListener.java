/*
 * Callbacks for a dialog's right button, left button and general click.
 */
package com.lorlevo.app.widget;

import android.app.Dialog;

public interface OnDialogClickListener {

	void onRightClick(Dialog dialog);

	void onLeftClick(Dialog dialog);

	void onClick(Dialog dialog);

}
