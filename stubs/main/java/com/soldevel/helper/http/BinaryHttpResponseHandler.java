// Stand-in for the passport maker's binary response handler (not served): a reply whose content
// type is allowed reaches onSuccess on the thread that made the handler; anything else reaches
// onFailure.
package com.soldevel.helper.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BinaryHttpResponseHandler {
    private final String[] allowedContentTypes;
    private final Handler handler;

    public BinaryHttpResponseHandler(String[] allowedContentTypes) {
        this.allowedContentTypes = allowedContentTypes;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void onSuccess(byte[] binaryData) {
    }

    public void onFailure(Throwable error, byte[] binaryData) {
        Log.e("BinaryHttpResponse", String.valueOf(error));
    }

    void deliver(final int status, String contentType, final byte[] body, final Throwable error) {
        boolean allowed = false;
        for (String type : allowedContentTypes) {
            allowed |= contentType != null && contentType.split(";")[0].trim().equalsIgnoreCase(type);
        }
        final boolean success = error == null && status >= 200 && status < 300 && allowed;
        final Throwable failure = error != null ? error : new Exception("HTTP " + status + " " + contentType);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    onSuccess(body);
                } else {
                    onFailure(failure, body);
                }
            }
        });
    }
}
