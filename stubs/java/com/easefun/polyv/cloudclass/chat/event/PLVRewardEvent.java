// Stand-in for the Polyv live SDK class PLVRewardEvent (not served by any registry): a reward (REWARD) event.
package com.easefun.polyv.cloudclass.chat.event;

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder;

public class PLVRewardEvent extends PolyvBaseHolder {

    private String EVENT;
    public int roomId;
    public ContentBean content;

    public void setEVENT(String EVENT) {
        this.EVENT = EVENT;
    }

    public static class ContentBean {
        /** Nickname and avatar of the rewarding user. */
        public String unick;
        public String uimg;
        public String rewardContent;
        /** Image of the reward. */
        public String gimg;
        public int goodNum;
    }
}
