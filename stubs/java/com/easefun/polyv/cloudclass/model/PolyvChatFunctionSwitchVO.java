// Stand-in for the Polyv live SDK class PolyvChatFunctionSwitchVO (not served by any registry): the chat room's feature switches (type, "Y"/"N").
package com.easefun.polyv.cloudclass.model;

import java.util.List;

public class PolyvChatFunctionSwitchVO {

    public List<DataBean> data;

    public static class DataBean {
        public String type;
        public String enabled;

        public boolean isEnabled() {
            return "Y".equals(enabled);
        }
    }
}
