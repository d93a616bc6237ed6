package com.lorlevo.app.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a swipe reveals on one row, left to right.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
