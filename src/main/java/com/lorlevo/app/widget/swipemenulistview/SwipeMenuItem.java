/*
 * Holds the look of one swipe-menu button, as set through its setters. The fields are
 * package-private so that code in this package can read them when building the button.
 */
package com.lorlevo.app.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, title (size in sp, colour) and width in pixels.
 */
public class SwipeMenuItem {

    final Context context;
    Drawable background;
    String title;
    /**
     * The defaults are 15 for the title size and white for the title colour. The width stays 0
     * until setWidth is called.
     */
    int titleSize = 15;
    int titleColor = Color.WHITE;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
