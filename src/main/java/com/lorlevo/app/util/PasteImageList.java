package com.lorlevo.app.util;

import com.thevoicelover2.app.R;

/**
 * The chat gift stickers by grid position: drawable names (sent in the gift message; the sent
 * picture is the name + "_v2") and the matching drawable ids.
 */
public class PasteImageList {

    public static final String[] PasteImageString = {
            "gift_01", "gift_02", "gift_03", "gift_04", "gift_05", "gift_06", "gift_07", "gift_08",
            "gift_09", "gift_10", "gift_11", "gift_12", "gift_13", "gift_14", "gift_15", "gift_16"
    };

    public static final int[] PasteImageId = {
            R.drawable.gift_01, R.drawable.gift_02, R.drawable.gift_03, R.drawable.gift_04,
            R.drawable.gift_05, R.drawable.gift_06, R.drawable.gift_07, R.drawable.gift_08,
            R.drawable.gift_09, R.drawable.gift_10, R.drawable.gift_11, R.drawable.gift_12,
            R.drawable.gift_13, R.drawable.gift_14, R.drawable.gift_15, R.drawable.gift_16
    };
}
