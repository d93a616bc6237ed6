package com.lorlevo.app.widget.niftynotification;

import android.view.View;

/**
 * How a notice banner enters and leaves. standard slides it down from the top edge and back up.
 */
public enum Effects {
    standard;

    void in(View banner, int height) {
        banner.setTranslationY(-height);
        banner.animate().translationY(0).setDuration(300).start();
    }

    void out(View banner, int height, Runnable end) {
        banner.animate().translationY(-height).setDuration(300).withEndAction(end).start();
    }
}
