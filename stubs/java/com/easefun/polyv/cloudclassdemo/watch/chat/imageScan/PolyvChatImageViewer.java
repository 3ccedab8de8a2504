// Stand-in for the Polyv live SDK class PolyvChatImageViewer (not served by any registry): the chat picture viewer view; it keeps the pictures and the current one and shows its address (nothing is drawn).
package com.easefun.polyv.cloudclassdemo.watch.chat.imageScan;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.easefun.polyv.cloudclass.chat.event.PolyvChatImgEvent;
import com.easefun.polyv.cloudclass.chat.history.PolyvChatImgHistory;
import com.easefun.polyv.cloudclass.chat.playback.PolyvChatPlaybackImg;
import com.easefun.polyv.cloudclass.chat.send.img.PolyvSendLocalImgEvent;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter;
import com.easefun.polyv.foundationsdk.permission.PolyvPermissionManager;

import java.util.List;

public class PolyvChatImageViewer extends FrameLayout {

    private final TextView imageAddress;

    public PolyvChatImageViewer(Context context) {
        this(context, null);
    }

    public PolyvChatImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageAddress = new TextView(context);
        addView(imageAddress);
    }

    /** The SDK asks storage permission with it to save a picture; the stand-in does not save pictures. */
    public void setPermissionManager(PolyvPermissionManager permissionManager) {
    }

    public void setData(List<PolyvChatListAdapter.ChatTypeItem> chatTypeItems, int position, Activity activity) {
        if (position >= 0 && position < chatTypeItems.size()) {
            imageAddress.setText(addressOf(chatTypeItems.get(position).object));
        }
    }

    private static String addressOf(Object object) {
        if (object instanceof PolyvChatImgEvent) {
            List<PolyvChatImgEvent.ValueBean> values = ((PolyvChatImgEvent) object).values;
            return values == null || values.isEmpty() ? null : values.get(0).uploadImgUrl;
        } else if (object instanceof PolyvChatImgHistory) {
            PolyvChatImgHistory.ContentBean content = ((PolyvChatImgHistory) object).content;
            return content == null ? null : content.uploadImgUrl;
        } else if (object instanceof PolyvChatPlaybackImg) {
            PolyvChatPlaybackImg.ContentBean content = ((PolyvChatPlaybackImg) object).content;
            return content == null ? null : content.uploadImgUrl;
        } else if (object instanceof PolyvSendLocalImgEvent) {
            return ((PolyvSendLocalImgEvent) object).getImageFilePath();
        }
        return null;
    }
}
