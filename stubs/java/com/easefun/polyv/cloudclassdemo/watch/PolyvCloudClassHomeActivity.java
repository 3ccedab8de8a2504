// Stand-in for the Polyv live SDK class PolyvCloudClassHomeActivity (not served by any registry): the live room screen; it shows the channel id it was opened with, holds the room's chat manager and hosts the app's chat fragment (no player, no danmu layer).
package com.easefun.polyv.cloudclassdemo.watch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyv.cloudclass.chat.PolyvChatManager;
import com.easefun.polyv.commonui.base.PolyvBaseActivity;
import com.pelbefen.century.fragment.LiveDiscussionFragment;

import java.io.Serializable;

public class PolyvCloudClassHomeActivity extends PolyvBaseActivity implements IPolyvHomeProtocol {

    private static final String KEY_CHANNEL_ID = "channelId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_LIVE_ID = "liveId";

    private PolyvChatManager chatManager;

    public static void startActivityForLiveWithParticipant(Activity activity, String channelId, String liveId, String userId,
                                                           boolean isAlone, boolean isParticipant, String rtcType, int playbacked,
                                                           Serializable shareInfo, String liveEndTime, String liveStartTime) {
        start(activity, channelId, liveId, userId);
    }

    public static void startActivityForPlayBack(Activity activity, String vid, String channelId, String liveId, String userId,
                                                boolean isNormalLivePlayBack, int playbacked, Serializable shareInfo,
                                                String liveEndTime, String liveStartTime) {
        start(activity, channelId, liveId, userId);
    }

    private static void start(Activity activity, String channelId, String liveId, String userId) {
        Intent intent = new Intent(activity, PolyvCloudClassHomeActivity.class);
        intent.putExtra(KEY_LIVE_ID, liveId);
        intent.putExtra(KEY_CHANNEL_ID, channelId);
        intent.putExtra(KEY_USER_ID, userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channelId = getIntent().getStringExtra(KEY_CHANNEL_ID);
        chatManager = new PolyvChatManager(channelId, getIntent().getStringExtra(KEY_USER_ID));
        TextView channelView = new TextView(this);
        channelView.setText(channelId);
        FrameLayout chat = new FrameLayout(this);
        chat.setId(View.generateViewId());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(channelView);
        root.addView(chat, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        String liveId = getIntent().getStringExtra(KEY_LIVE_ID);
        getSupportFragmentManager().beginTransaction()
                .add(chat.getId(), LiveDiscussionFragment.newInstance(liveId == null ? 0 : Integer.parseInt(liveId)))
                .commit();
    }

    /** Pushes the user's action (1: a chat message) to the room's action feed, which the stand-in does not show. */
    public void pushActionByType(int type, String message) {
    }

    @Override
    public PolyvChatManager getChatManager() {
        return chatManager;
    }

    /** No live session exists without the live service. */
    @Override
    public String getSessionId() {
        return null;
    }

    /** The stand-in has no danmu layer. */
    @Override
    public void sendDanmu(CharSequence content) {
    }

    /** The room has only the chat, so it is always the selected tab. */
    @Override
    public boolean isSelectedChat() {
        return true;
    }

    @Override
    public void addUnreadChat(int unreadCount) {
    }
}
