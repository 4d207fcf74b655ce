// Stand-in for LeanCloud's Android SDK (com.avos.avoscloud, not served): an in-process replacement
// of its IM and file services with only the members this app calls.
package com.avos.avoscloud;

public class AVException extends Exception {
    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
