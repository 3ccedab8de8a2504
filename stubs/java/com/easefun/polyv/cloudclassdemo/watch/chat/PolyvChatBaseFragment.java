// Stand-in for the Polyv live SDK class PolyvChatBaseFragment (not served by any registry): base of the live room's chat fragments: inflates layoutId(), sets up the chat list and input views, and takes the chat manager from the live room activity.
package com.easefun.polyv.cloudclassdemo.watch.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.easefun.polyv.cloudclass.chat.PolyvChatManager;
import com.easefun.polyv.cloudclassdemo.watch.IPolyvHomeProtocol;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter;
import com.easefun.polyv.commonui.R;
import com.easefun.polyv.commonui.widget.PolyvChatRecyclerView;
import com.easefun.polyv.foundationsdk.permission.PolyvPermissionManager;
import com.easefun.polyv.thirdpart.blankj.utilcode.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public abstract class PolyvChatBaseFragment extends Fragment {

    /** The room's chat connection, from the live room activity (IPolyvHomeProtocol). */
    public PolyvChatManager chatManager;
    public CompositeDisposable disposables;
    public final List<PolyvChatListAdapter.ChatTypeItem> chatTypeItems = new ArrayList<>();
    /** Set up by initCommonView. */
    public PolyvChatListAdapter chatListAdapter;

    protected IPolyvHomeProtocol homePresnter;
    protected PolyvPermissionManager permissionManager;
    protected PolyvChatRecyclerView chatMessageList;
    protected EditText talk;
    protected ImageView more;
    protected View moreLayout;
    protected View selectPhotoLayout;
    protected View openCameraLayout;
    /** Whether the fragment lists every message rather than a filtered part. */
    protected boolean isAllData;
    /** When true, sendMessage sends a question instead of a chat message. */
    protected boolean canQuiz;

    public abstract int layoutId();

    /** Called once the view exists; subclasses find their views and start loading here. */
    public abstract void loadDataAhead();

    protected abstract void sendMessage();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IPolyvHomeProtocol) {
            homePresnter = (IPolyvHomeProtocol) context;
            chatManager = homePresnter.getChatManager();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadDataAhead();
    }

    protected <T extends View> T findViewById(int id) {
        return getView().findViewById(id);
    }

    /** Finds the chat list, input, send and "more" views of the layout and sets up the list. */
    protected void initCommonView() {
        chatMessageList = findViewById(R.id.discussion_message_list);
        chatMessageList.initRecyclerView(chatMessageList, getContext(), true);
        chatMessageList.addOnScrollListener();
        chatListAdapter = new PolyvChatListAdapter(chatMessageList, chatTypeItems);
        chatMessageList.setAdapter(chatListAdapter);
        talk = findViewById(R.id.et_talk);
        more = findViewById(R.id.add_more);
        moreLayout = findViewById(R.id.ic_chat_add_more_layout);
        selectPhotoLayout = findViewById(R.id.select_photo_layout);
        openCameraLayout = findViewById(R.id.open_camera_layout);
        View send = findViewById(R.id.tv_send);
        if (send != null) {
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
        }
    }

    /** The "more" button opens and closes the more panel (photo, camera). */
    protected void initMoreLayout() {
        if (more == null || moreLayout == null) {
            return;
        }
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = moreLayout.getVisibility() != View.VISIBLE;
                if (open) {
                    KeyboardUtils.hideSoftInput(talk);
                }
                moreLayout.setVisibility(open ? View.VISIBLE : View.GONE);
                more.setSelected(open);
            }
        });
    }

    protected void hideSoftInputAndEmoList() {
        KeyboardUtils.hideSoftInput(talk);
        if (moreLayout != null) {
            moreLayout.setVisibility(View.GONE);
        }
        if (more != null) {
            more.setSelected(false);
        }
    }

    public void sendDanmu(CharSequence content) {
        if (homePresnter != null) {
            homePresnter.sendDanmu(content);
        }
    }

    protected boolean isSelectedChat() {
        return homePresnter != null && homePresnter.isSelectedChat();
    }

    protected void addUnreadChat(int unreadCount) {
        if (homePresnter != null) {
            homePresnter.addUnreadChat(unreadCount);
        }
    }

    /** Whether the fragment is attached to a live (not finishing) activity. */
    public boolean isAlive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public void showToast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void scrollToEnd() {
        if (chatMessageList != null && chatListAdapter != null && chatListAdapter.getItemCount() > 0) {
            chatMessageList.scrollToPosition(chatListAdapter.getItemCount() - 1);
        }
    }

    /** A chat socket event (event name, its JSON message, the socket channel it came on), posted on PolyvRxBus. */
    public static class EventMessage {
        public final String message;
        public final String event;
        public final String socketListen;

        public EventMessage(String message, String event, String socketListen) {
            this.message = message;
            this.event = event;
            this.socketListen = socketListen;
        }
    }

    /**
     * The chat connection state, posted on PolyvSingleRelayBus: 1 failed (t holds the cause),
     * 2 logging in, 3 logged in, 4 reconnecting, 5 reconnected.
     */
    public static class ConnectStatus {
        public final int status;
        public final Throwable t;

        public ConnectStatus(int status, Throwable t) {
            this.status = status;
            this.t = t;
        }
    }
}
