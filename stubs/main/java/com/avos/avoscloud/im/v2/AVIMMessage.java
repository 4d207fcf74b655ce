// Stand-in for LeanCloud's AVIMMessage (not served): content and sender of a message.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    String content = "";
    String from;

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }
}
