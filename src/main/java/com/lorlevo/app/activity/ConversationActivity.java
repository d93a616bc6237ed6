/*
 * Shows the conversation list by placing a ChatListFragment in layout_container, under the
 * chat-table title.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;

import com.lorlevo.app.fragment.ChatListFragment;
import com.thevoicelover2.app.R;

/**
 * 功能：会话列表界面（MainActivity收到新消息时，若当前在此界面只播放提示音）
 */
public class ConversationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        setActivityTitle(R.string.text_mainchattable);
        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores the earlier fragment, and adding another would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_container, new ChatListFragment()).commit();
        }
    }
}
