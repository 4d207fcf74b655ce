// Stand-in for LeanCloud's Android SDK (com.avos.avoscloud, not served): an in-process replacement
// of its IM and file services with only the members this app calls.
package com.avos.avoscloud;

public class AVException extends Exception {
    /** code: LeanCloud's error code, told in the message. */
    public AVException(int code, String message) {
        super(code + ": " + message);
    }
}
