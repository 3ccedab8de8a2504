// Stand-in for the Polyv live SDK class PolyvChatListAdapter (not served by any registry): the chat list adapter; one plain text row per item (images are clickable placeholders, nothing is drawn).
package com.easefun.polyv.cloudclassdemo.watch.chat.adapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder;
import com.easefun.polyv.cloudclass.chat.PolyvLocalMessage;
import com.easefun.polyv.cloudclass.chat.PolyvQuestionMessage;
import com.easefun.polyv.cloudclass.chat.event.PolyvChatImgEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvCloseRoomEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent;
import com.easefun.polyv.cloudclass.chat.history.PolyvChatImgHistory;
import com.easefun.polyv.cloudclass.chat.history.PolyvSpeakHistory;
import com.easefun.polyv.cloudclass.chat.playback.PolyvChatPlaybackImg;
import com.easefun.polyv.cloudclass.chat.send.img.PolyvSendLocalImgEvent;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.viewholder.PolyvSendMessageHolder;
import com.easefun.polyv.commonui.adapter.PolyvBaseRecyclerViewAdapter;
import com.easefun.polyv.commonui.adapter.viewholder.ClickableViewHolder;
import com.google.gson.Gson;

import java.util.List;

public class PolyvChatListAdapter extends PolyvBaseRecyclerViewAdapter {

    /** Item type of the user's own messages. */
    private static final int TYPE_SEND = 1;

    private final List<ChatTypeItem> chatTypeItems;
    private OnChatImgViewClickListener onChatImgViewClickListener;
    private OnResendMessageViewClickListener onResendMessageViewClickListener;

    public PolyvChatListAdapter(RecyclerView recyclerView, List<ChatTypeItem> chatTypeItems) {
        this.chatTypeItems = chatTypeItems;
    }

    public List<ChatTypeItem> getChatTypeItems() {
        return chatTypeItems;
    }

    public void setOnChatImgViewClickListener(OnChatImgViewClickListener listener) {
        this.onChatImgViewClickListener = listener;
    }

    public void setOnResendMessageViewClickListener(OnResendMessageViewClickListener listener) {
        this.onResendMessageViewClickListener = listener;
    }

    /** The SDK shows a closed-room tip row here; the stand-in shows the close-room items as text instead. */
    public void showCloseRoom(boolean isClosed) {
    }

    /** Removes the first item whose message id is id. */
    public void removeItem(String id) {
        if (id == null) {
            return;
        }
        for (int i = 0; i < chatTypeItems.size(); i++) {
            if (id.equals(idOf(chatTypeItems.get(i).object))) {
                chatTypeItems.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return chatTypeItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return chatTypeItems.get(position).type == TYPE_SEND ? TYPE_SEND : 0;
    }

    @NonNull
    @Override
    public ClickableViewHolder<Object, PolyvBaseRecyclerViewAdapter> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return viewType == TYPE_SEND ? new PolyvSendMessageHolder(row, this) : new ChatHolder(row, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ClickableViewHolder<Object, PolyvBaseRecyclerViewAdapter> viewHolder, int position) {
        final ChatHolder holder = (ChatHolder) viewHolder;
        PolyvBaseHolder object = chatTypeItems.get(position).object;
        boolean isImage = isImage(object);
        holder.text.setText(isImage ? "[图片]" : textOf(object));
        holder.image.setVisibility(isImage ? View.VISIBLE : View.GONE);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChatImgViewClickListener != null) {
                    onChatImgViewClickListener.onClick(holder.image, holder.getAdapterPosition());
                }
            }
        });
        if (holder instanceof PolyvSendMessageHolder) {
            final PolyvSendMessageHolder sendHolder = (PolyvSendMessageHolder) holder;
            sendHolder.resendMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onResendMessageViewClickListener != null) {
                        onResendMessageViewClickListener.onClick(sendHolder.resendMessageButton, sendHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    private static boolean isImage(Object object) {
        return object instanceof PolyvChatImgEvent || object instanceof PolyvChatImgHistory
                || object instanceof PolyvSendLocalImgEvent || object instanceof PolyvChatPlaybackImg;
    }

    private static CharSequence textOf(PolyvBaseHolder object) {
        if (object == null) {
            return "";
        }
        if (object.objects != null && object.objects.length > 0 && object.objects[0] instanceof CharSequence) {
            return (CharSequence) object.objects[0];
        }
        if (object instanceof PolyvLocalMessage) {
            return ((PolyvLocalMessage) object).speakMessage;
        }
        if (object instanceof PolyvQuestionMessage) {
            return ((PolyvQuestionMessage) object).questionMessage;
        }
        if (object instanceof PolyvCloseRoomEvent) {
            PolyvCloseRoomEvent.ValueBean value = ((PolyvCloseRoomEvent) object).value;
            return value != null && value.isClosed ? "聊天室已关闭" : "聊天室已开启";
        }
        return "";
    }

    private static String idOf(Object object) {
        if (object instanceof PolyvSpeakEvent) {
            return ((PolyvSpeakEvent) object).id;
        } else if (object instanceof PolyvSpeakHistory) {
            return ((PolyvSpeakHistory) object).id;
        } else if (object instanceof PolyvLocalMessage) {
            return ((PolyvLocalMessage) object).id;
        } else if (object instanceof PolyvSendLocalImgEvent) {
            return ((PolyvSendLocalImgEvent) object).id;
        } else if (object instanceof PolyvChatImgEvent) {
            return ((PolyvChatImgEvent) object).id;
        } else if (object instanceof PolyvChatImgHistory) {
            return ((PolyvChatImgHistory) object).id;
        }
        return null;
    }

    /** A chat row: the message text and, for pictures, a clickable image. */
    public static class ChatHolder extends ClickableViewHolder<Object, PolyvBaseRecyclerViewAdapter> {
        public final TextView text;
        public final ImageView image;

        public ChatHolder(LinearLayout row, PolyvBaseRecyclerViewAdapter adapter) {
            super(row, adapter);
            image = new ImageView(row.getContext());
            text = new TextView(row.getContext());
            row.addView(image);
            row.addView(text);
        }
    }

    public interface OnChatImgViewClickListener {
        void onClick(ImageView ivChatImgImage, int position);
    }

    public interface OnResendMessageViewClickListener {
        void onClick(ImageView imgResendMessageButton, int position);
    }

    /**
     * One chat list item: the message object, its type (0 others', 1 own, 2 system) and the socket
     * event it came from. Parcelled with the object as JSON (its display objects are left out).
     */
    public static class ChatTypeItem implements Parcelable {

        private static final Gson GSON = new Gson();

        public PolyvBaseHolder object;
        public int type;
        public String socketListen;

        public ChatTypeItem(PolyvBaseHolder object, int type, String socketListen) {
            this.object = object;
            this.type = type;
            this.socketListen = socketListen;
        }

        protected ChatTypeItem(Parcel in) {
            type = in.readInt();
            socketListen = in.readString();
            String className = in.readString();
            String json = in.readString();
            if (className != null) {
                try {
                    object = (PolyvBaseHolder) GSON.fromJson(json, Class.forName(className));
                } catch (ClassNotFoundException e) {
                    object = null;
                }
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(socketListen);
            dest.writeString(object == null ? null : object.getClass().getName());
            dest.writeString(object == null ? null : GSON.toJson(object));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChatTypeItem> CREATOR = new Creator<ChatTypeItem>() {
            @Override
            public ChatTypeItem createFromParcel(Parcel in) {
                return new ChatTypeItem(in);
            }

            @Override
            public ChatTypeItem[] newArray(int size) {
                return new ChatTypeItem[size];
            }
        };
    }
}
