// Stand-in for LeanCloud's AVIMClient (not served): clients keyed by id, all in this process.
// Every callback arrives on the main looper.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AVIMClient {
    static final int ERROR_CLIENT_ID = 4103;
    static final int ERROR_CLOSED = 4105;
    private static final Map<String, AVIMClient> CLIENTS = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String clientId;
    boolean opened;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        String key = clientId == null ? "" : clientId;
        AVIMClient client = CLIENTS.get(key);
        if (client == null) {
            client = new AVIMClient(clientId);
            CLIENTS.put(key, client);
        }
        return client;
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    static AVIMClient opened(String clientId) {
        AVIMClient client = CLIENTS.get(clientId);
        return client != null && client.opened ? client : null;
    }

    AVIMException closedError() {
        return opened ? null : new AVIMException(ERROR_CLOSED, "client " + clientId + " is not open");
    }

    public String getClientId() {
        return clientId;
    }

    public void open(final AVIMClientCallback callback) {
        final AVIMException error = clientId == null || clientId.isEmpty() || clientId.length() > 64
                ? new AVIMException(ERROR_CLIENT_ID, "client id must be 1 to 64 characters") : null;
        opened = error == null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, error);
            }
        });
    }

    public void close(final AVIMClientCallback callback) {
        opened = false;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /** A unique, non-transient conversation with the same members is found again, not made anew. */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
            boolean isTransient, boolean isUnique, final AVIMConversationCreatedCallback callback) {
        final AVIMException error = closedError();
        AVIMConversation conversation = null;
        if (error == null) {
            Set<String> all = new LinkedHashSet<>(members);
            all.add(clientId);
            AVIMConversation.Room room = isUnique && !isTransient ? AVIMConversation.Room.findUnique(all) : null;
            if (room == null) {
                room = AVIMConversation.Room.create(name, attributes, isTransient, isTransient ? new LinkedHashSet<String>() : all);
            }
            conversation = new AVIMConversation(this, room, true);
        }
        final AVIMConversation result = conversation;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, error);
            }
        });
    }
}
