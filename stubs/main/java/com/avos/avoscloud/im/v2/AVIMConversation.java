// Stand-in for LeanCloud's AVIMConversation (not served): one client's view of a conversation kept
// in this process, with its members, transient flag and stored messages. A sent message is
// delivered to the other members' open clients through the registered default handler.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AVIMConversation {
    static final int ERROR_NOT_MEMBER = 4401;

    /** The server side of a conversation. */
    static final class Room {
        static final Map<String, Room> ROOMS = new LinkedHashMap<>();

        final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        final boolean isTransient;
        final Map<String, Object> attributes;
        final Set<String> members;
        final List<AVIMMessage> messages = new ArrayList<>();

        private Room(Map<String, Object> attributes, boolean isTransient, Set<String> members) {
            this.attributes = attributes == null ? new LinkedHashMap<String, Object>() : attributes;
            this.isTransient = isTransient;
            this.members = members;
        }

        static synchronized Room create(String name, Map<String, Object> attributes, boolean isTransient, Set<String> members) {
            Room room = new Room(attributes, isTransient, members);
            room.attributes.put("name", name);
            ROOMS.put(room.id, room);
            return room;
        }

        static synchronized Room findUnique(Set<String> members) {
            for (Room room : ROOMS.values()) {
                if (!room.isTransient && room.members.equals(members)) {
                    return room;
                }
            }
            return null;
        }

        static synchronized List<Room> all() {
            return new ArrayList<>(ROOMS.values());
        }
    }

    private final AVIMClient client;
    final Room room;
    private final List<String> members = new ArrayList<>();

    AVIMConversation(AVIMClient client, Room room, boolean membersLoaded) {
        this.client = client;
        this.room = room;
        if (membersLoaded) {
            loadMembers();
        }
    }

    private void loadMembers() {
        synchronized (room) {
            members.clear();
            members.addAll(room.members);
        }
    }

    public String getConversationId() {
        return room.id;
    }

    public boolean isTransient() {
        return room.isTransient;
    }

    public List<String> getMembers() {
        return members;
    }

    private void finish(final AVIMConversationCallback callback, final AVIMException error) {
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(error);
            }
        });
    }

    public void join(AVIMConversationCallback callback) {
        AVIMException error = client.closedError();
        if (error == null) {
            synchronized (room) {
                room.members.add(client.getClientId());
            }
            loadMembers();
        }
        finish(callback, error);
    }

    public void quit(AVIMConversationCallback callback) {
        AVIMException error = client.closedError();
        if (error == null) {
            synchronized (room) {
                room.members.remove(client.getClientId());
            }
            loadMembers();
        }
        finish(callback, error);
    }

    public void fetchInfoInBackground(AVIMConversationCallback callback) {
        AVIMException error = client.closedError();
        if (error == null) {
            loadMembers();
        }
        finish(callback, error);
    }

    public void sendMessage(final AVIMMessage message, AVIMConversationCallback callback) {
        AVIMException error = client.closedError();
        Collection<String> receivers = new ArrayList<>();
        synchronized (room) {
            if (error == null && !room.members.contains(client.getClientId())) {
                error = new AVIMException(ERROR_NOT_MEMBER, client.getClientId() + " is not a member of " + room.id);
            }
            if (error == null) {
                message.from = client.getClientId();
                room.messages.add(message);
                receivers.addAll(room.members);
            }
        }
        receivers.remove(client.getClientId());
        for (String receiverId : receivers) {
            final AVIMClient receiver = AVIMClient.opened(receiverId);
            final AVIMMessageHandler handler = AVIMMessageManager.defaultHandler;
            if (receiver != null && handler != null) {
                final AVIMConversation view = new AVIMConversation(receiver, room, false);
                AVIMClient.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onMessage(message, view, receiver);
                    }
                });
            }
        }
        finish(callback, error);
    }

    /** The latest messages, oldest first. */
    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        final AVIMException error = client.closedError();
        final List<AVIMMessage> result = new ArrayList<>();
        if (error == null) {
            synchronized (room) {
                result.addAll(room.messages.subList(Math.max(0, room.messages.size() - limit), room.messages.size()));
            }
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(error == null ? result : null, error);
            }
        });
    }
}
