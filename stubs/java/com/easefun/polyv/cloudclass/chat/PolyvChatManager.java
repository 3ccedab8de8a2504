// Stand-in for the Polyv live SDK class PolyvChatManager (not served by any registry): the chat room connection of one user; no network: messages are accepted locally, kept as the room's history, acknowledged and echoed to the room (PolyvRxBus) on the main thread.
package com.easefun.polyv.cloudclass.chat;

import android.os.Handler;
import android.os.Looper;

import com.easefun.polyv.cloudclass.chat.send.img.PolyvSendLocalImgEvent;
import com.easefun.polyv.cloudclass.model.PolyvChatFunctionSwitchVO;
import com.easefun.polyv.cloudclassdemo.watch.chat.PolyvChatBaseFragment;
import com.easefun.polyv.foundationsdk.rx.PolyvRxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    /** Each room's text messages in the order sent, as the chat service keeps them for its history. */
    private static final Map<String, List<JSONObject>> HISTORY = new HashMap<>();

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
        final String speak = keep(id, message.speakMessage);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PolyvRxBus.get().post(new PolyvChatBaseFragment.EventMessage(speak, "SPEAK", "message"));
            }
        });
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

    /** Keeps the message in the room's history; returns it as the room's SPEAK event. */
    private String keep(String id, String content) {
        try {
            JSONObject user = new JSONObject().put("userId", userId).put("uid", userId).put("nick", userId).put("userType", "student");
            synchronized (HISTORY) {
                List<JSONObject> room = HISTORY.get(roomId);
                if (room == null) HISTORY.put(roomId, room = new ArrayList<>());
                room.add(new JSONObject().put("id", id).put("time", System.currentTimeMillis()).put("content", content).put("user", user));
            }
            return new JSONObject().put("EVENT", "SPEAK").put("id", id).put("values", new JSONArray().put(content)).put("user", user).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The room's history from start to end (exclusive), newest first, as the history API answers it. */
    public static String history(String roomId, int start, int end) {
        JSONArray out = new JSONArray();
        synchronized (HISTORY) {
            List<JSONObject> room = HISTORY.get(roomId);
            for (int i = start; room != null && i < end && i < room.size(); i++) out.put(room.get(room.size() - 1 - i));
        }
        return out.toString();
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
