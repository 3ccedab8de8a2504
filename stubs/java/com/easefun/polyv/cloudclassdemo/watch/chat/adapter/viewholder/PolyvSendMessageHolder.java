// Stand-in for the Polyv live SDK class PolyvSendMessageHolder (not served by any registry): the row of the user's own message, with a resend button and a send progress bar.
package com.easefun.polyv.cloudclassdemo.watch.chat.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter;
import com.easefun.polyv.commonui.adapter.PolyvBaseRecyclerViewAdapter;

public class PolyvSendMessageHolder extends PolyvChatListAdapter.ChatHolder {

    public ImageView resendMessageButton;
    public ProgressBar imgLoading;

    public PolyvSendMessageHolder(LinearLayout row, PolyvBaseRecyclerViewAdapter adapter) {
        super(row, adapter);
        resendMessageButton = new ImageView(row.getContext());
        resendMessageButton.setVisibility(View.GONE);
        imgLoading = new ProgressBar(row.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        imgLoading.setVisibility(View.GONE);
        row.addView(resendMessageButton);
        row.addView(imgLoading);
    }
}
