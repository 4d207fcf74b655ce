// Stand-in for the Facebook SDK 3.x web dialogs (sign-in service): the feed dialog posts to the
// in-memory Graph; the request dialog sends to every friend in "to" and completes with the
// request id and the receivers, as if the user confirmed.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Session session;
    private final Bundle params;
    private final OnCompleteListener listener;

    private WebDialog(Session session, Bundle params, OnCompleteListener listener) {
        this.session = session;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Shows no web page, unlike the SDK's dialog: with no listener it posts to me/feed at once,
     * and with one it reports on the main looper without the user choosing anyone.
     */
    public void show() {
        if (listener == null) {
            new Request(session, "me/feed", params, HttpMethod.POST, null).executeAsync();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session == null || !session.isOpened()) {
                    listener.onComplete(null, new FacebookException("Session is not open"));
                    return;
                }
                Bundle values = new Bundle();
                // The request id here is the current time in milliseconds, not an id that Facebook
                // issues.
                values.putString("request", String.valueOf(System.currentTimeMillis()));
                String[] to = params.getString("to", "").split(",");
                for (int i = 0; i < to.length; i++) {
                    values.putString("to[" + i + "]", to[i]);
                }
                listener.onComplete(values, null);
            }
        });
    }

    public static class FeedDialogBuilder {
        private final Session session;
        private final Bundle params;

        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.session = session;
            this.params = params;
        }

        public WebDialog build() {
            return new WebDialog(session, params, null);
        }
    }

    public static class RequestsDialogBuilder {
        private final Session session;
        private final Bundle params;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            this.session = session;
            this.params = params;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(session, params, listener);
        }
    }
}
