// Stand-in for LeanCloud's AVIMConversationQuery (not served): matches conversations on "tr"
// (transient), "objectId" (id) or an attribute.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        conditions.put(key, value);
        return this;
    }

    private boolean matches(AVIMConversation.Room room) {
        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
            Object actual = condition.getKey().equals("tr") ? room.isTransient
                    : condition.getKey().equals("objectId") ? room.id : room.attributes.get(condition.getKey());
            if (actual == null || !actual.equals(condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final AVIMException error = client.closedError();
        final List<AVIMConversation> found = new ArrayList<>();
        if (error == null) {
            for (AVIMConversation.Room room : AVIMConversation.Room.all()) {
                if (matches(room)) {
                    found.add(new AVIMConversation(client, room, true));
                }
            }
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(error == null ? found : null, error);
            }
        });
    }
}
