/*
 * Reuses the WhoListenMeActivity list screen and changes only its three hooks: the title, the list
 * endpoint, and an adapter built with an extra true flag.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.adapter.WhoListenMeAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.thevoicelover2.app.R;

import java.util.List;

/**
 * 功能：谁关注我。与谁听过我相同的列表，时间列显示关注时间
 */
public class WhoAttentionMeActivity extends WhoListenMeActivity {

    @Override
    protected int getTitleRes() {
        return R.string.text_sldingmenu_3;
    }

    @Override
    protected String getUrl() {
        return "https://app.example/index.php/api_me/getFavoriteMeList";
    }

    @Override
    protected WhoListenMeAdapter createAdapter(List<RadioAnnouncerInfo> list) {
        // The true argument is the only difference from the parent's two-argument adapter.
        return new WhoListenMeAdapter(this, list, true);
    }
}
