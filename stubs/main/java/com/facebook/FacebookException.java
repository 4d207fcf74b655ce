// Stand-in for the Facebook SDK 3.x (sign-in service): a failed login or dialog.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
