// Stand-in for the Polyv live SDK class PolyvQuestionMessage (not served by any registry): a question the user sends to the teacher.
package com.easefun.polyv.cloudclass.chat;

public class PolyvQuestionMessage extends PolyvBaseHolder {

    public String questionMessage;

    public PolyvQuestionMessage(String questionMessage) {
        this.questionMessage = questionMessage;
    }
}
