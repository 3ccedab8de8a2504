// Stand-in for the Polyv live SDK class PolyvChatManager (not served by any registry): the chat room connection of one user; no network: messages are accepted locally and acknowledged on the main thread.
package com.easefun.polyv.cloudclass.chat;

import android.os.Handler;
import android.os.Looper;

import com.easefun.polyv.cloudclass.chat.send.img.PolyvSendLocalImgEvent;
import com.easefun.polyv.cloudclass.model.PolyvChatFunctionSwitchVO;

import java.util.UUID;

import io.socket.client.Ack;

public class PolyvChatManager {

    /** Acknowledgement value of a message refused because the user is muted. */
    public static final String CHAT_STOP_MESSAGE = "CHAT_STOP_MESSAGE";

    /** Send result when the room is not connected. */
    private static final int SEND_NOT_CONNECTED = -1;

    public final String roomId;
    public final String userId;
    /** The room's feature switches; null until the room sends them. */
    public PolyvChatFunctionSwitchVO chatFunctionSwitchVO;

    private boolean connected = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PolyvChatManager(String roomId, String userId) {
        this.roomId = roomId;
        this.userId = userId;
    }

    /**
     * @return a positive value when the message is accepted (the ack then receives its message id),
     * a negative value otherwise.
     */
    public int sendChatMessage(PolyvLocalMessage message, boolean needAck, final Ack ack) {
        if (!connected) {
            return SEND_NOT_CONNECTED;
        }
        final String id = newMessageId();
        message.id = id;
        if (needAck && ack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ack.call(id);
                }
            });
        }
        return 1;
    }

    public int sendQuestionMessage(PolyvQuestionMessage message) {
        return connected ? 1 : SEND_NOT_CONNECTED;
    }

    public void sendChatImage(PolyvSendLocalImgEvent event, String sessionId) {
        if (connected) {
            event.id = newMessageId();
        }
    }

    public void disconnect() {
        connected = false;
    }

    public void logout() {
        connected = false;
    }

    private static String newMessageId() {
        return UUID.randomUUID().toString();
    }
}
