// Stand-in for the Polyv live SDK class PolyvChatGroupFragment (not served by any registry): only its teacher-type check is used.
package com.easefun.polyv.cloudclassdemo.watch.chat;

public final class PolyvChatGroupFragment {

    private PolyvChatGroupFragment() {
    }

    /** @return true for the room's staff: teacher, assistant, manager and guest. */
    public static boolean isTeacherType(String userType) {
        return "teacher".equals(userType) || "assistant".equals(userType)
                || "manager".equals(userType) || "guest".equals(userType);
    }
}
