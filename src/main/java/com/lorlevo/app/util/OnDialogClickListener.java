package com.lorlevo.app.util;

/**
 * Callback DialogUtil.showBlockByMeDialog runs when the user confirms (not widget.OnDialogClickListener).
 */
public interface OnDialogClickListener {
    void onClick();
}
