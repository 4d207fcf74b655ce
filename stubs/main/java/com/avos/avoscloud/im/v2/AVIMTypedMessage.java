// Stand-in for LeanCloud's AVIMTypedMessage (not served).
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessage extends AVIMMessage {
    public abstract int getMessageType();
}
