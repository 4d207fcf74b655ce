/*
 * Exercises ChatHelper against the in-process messaging client and reads its output from the
 * native-layer record: nativeExecuteCallback calls carry an event type and a JSON payload, and
 * nativeErrorCallback calls carry an error code first. A second client plays the other side of
 * each conversation. idle() runs queued callbacks, so each step that waits on the client is
 * followed by it.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import org.cocos2dx.host.NativeLayer;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatHelperTest extends GameTestBase {
    /**
     * run is static and JUnit makes one instance per test, so each test gets fresh ids; the first
     * gets suffix 1 for both, since me's initializer increments run before other reads it.
     */
    private static int run = 0;
    private final String me = "alice" + (++run);
    private final String other = "bob" + run;

    private AVIMClient open(String id) {
        AVIMClient client = AVIMClient.getInstance(id);
        client.open(new AVIMClientCallback() {
            public void done(AVIMClient c, AVIMException e) {
            }
        });
        idle();
        return client;
    }

    /** A conversation the other client makes and says something in. */
    private AVIMConversation create(AVIMClient client, List<String> members, boolean isTransient, String... texts) {
        final AVIMConversation[] made = new AVIMConversation[1];
        // The last flag is !isTransient, so a private conversation is unique by members, and the
        // other side creating one with the same member lands in the existing one.
        client.createConversation(members, "room", null, isTransient, !isTransient, new AVIMConversationCreatedCallback() {
            public void done(AVIMConversation c, AVIMException e) {
                made[0] = c;
            }
        });
        idle();
        // A transient room is joined by its creator before anything is sent in it.
        if (isTransient) {
            made[0].join(new AVIMConversationCallback() {
                public void done(AVIMException e) {
                }
            });
        }
        for (String text : texts) {
            send(made[0], text);
        }
        idle();
        return made[0];
    }

    private void send(AVIMConversation conversation, String text) {
        AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(text);
        msg.setAttrs(new JSONObject().fluentPut("level", 3));
        conversation.sendMessage(msg, new AVIMConversationCallback() {
            public void done(AVIMException e) {
            }
        });
    }

    private List<String> events(int type) {
        List<String> found = new ArrayList<>();
        for (NativeLayer.Call call : NativeLayer.named("nativeExecuteCallback")) {
            // Only calls whose first argument is the asked type are kept, in call order.
            if ((Integer) call.args[0] == type) {
                found.add((String) call.args[1]);
            }
        }
        return found;
    }

    private void login() {
        ChatHelper.login(me);
        idle();
        // Login must give exactly one type-0 event.
        assertEquals(1, events(0).size());
    }

    @Test
    public void loginWithBadIdReportsError() {
        ChatHelper.login("");
        idle();
        assertEquals(0, NativeLayer.named("nativeErrorCallback").get(0).args[0]);
        assertTrue(events(0).isEmpty());
    }

    @Test
    public void publicChatEnterRefreshAndExit() {
        login();
        AVIMConversation room = create(open(other), Collections.<String>emptyList(), true, "one", "two", "three");
        // With at most 2 logs kept, entering a room holding one, two and three returns two then
        // three, oldest first.
        ChatHelper.setMaxLogNum(2);
        ChatHelper.enterPublicChat(room.getConversationId());
        idle();
        JSONArray entered = JSON.parseArray(events(1).get(0));
        assertEquals(2, entered.size());
        assertEquals("two", entered.getJSONObject(0).getString("content"));
        assertEquals(3, entered.getJSONObject(1).getIntValue("level"));
        // isMe is false because the other client sent it.
        assertFalse(entered.getJSONObject(1).getBooleanValue("isMe"));
        assertTrue(ChatHelper.isPublic(room.getConversationId()));
        assertEquals("", ChatHelper.getConvrTarget(room.getConversationId()));
        send(room, "four");
        idle();
        ChatHelper.queryPublicMsgLst();
        idle();
        // The refresh also holds two entries, so once four arrives the window is three, four.
        assertEquals("four", JSON.parseArray(events(5).get(0)).getJSONObject(1).getString("content"));
        ChatHelper.exitPublicChat();
        ChatHelper.queryPublicMsgLst();
        idle();
        assertFalse(ChatHelper.isPublic(room.getConversationId()));
        assertEquals(2, events(5).size());
        // The log size is static state, so it is put back to 10 for later tests.
        ChatHelper.setMaxLogNum(10);
    }

    @Test
    public void unknownRoomSendsNothingAndFailedQueryReportsError() {
        login();
        // With the client open, an unknown room gives neither an entry event nor an error.
        ChatHelper.enterPublicChat("no-such-room");
        idle();
        assertTrue(events(1).isEmpty());
        assertTrue(NativeLayer.named("nativeErrorCallback").isEmpty());
        AVIMClient.getInstance(me).close(new AVIMClientCallback() {
            public void done(AVIMClient c, AVIMException e) {
            }
        });
        // Once the client is closed, the same call fails with error code 3 and the room id as
        // third argument.
        ChatHelper.enterPublicChat("no-such-room");
        idle();
        NativeLayer.Call error = NativeLayer.named("nativeErrorCallback").get(0);
        assertEquals(3, error.args[0]);
        assertEquals("no-such-room", error.args[2]);
    }

    @Test
    public void privateChatBetweenTwoClients() {
        login();
        AVIMClient bob = open(other);
        ChatHelper.createPrivateChat(other);
        // Asking twice for the same peer yields two type-6 events naming the same conversation.
        ChatHelper.createPrivateChat(other);
        idle();
        JSONObject first = JSON.parseObject(events(6).get(0));
        assertEquals(other, first.getString("clientId"));
        assertEquals(first.getString("convrId"), JSON.parseObject(events(6).get(1)).getString("convrId"));
        String convrId = first.getString("convrId");
        assertEquals("[\"" + other + "\"]", ChatHelper.getConvrTarget(convrId));
        assertFalse(ChatHelper.isPublic(convrId));

        ChatHelper.sendMsg(convrId, 1, "hello bob", "{\"level\":5}");
        // An empty attrs string is accepted too; both sends give a type-4 event.
        ChatHelper.sendMsg(convrId, 1, "no attrs", "");
        idle();
        assertEquals(2, events(4).size());
        // The other side's create returns the existing conversation, so its history holds both
        // messages in send order, sent from me.
        AVIMConversation bobView = create(bob, Collections.singletonList(me), false);
        final List<AVIMMessage> seen = new ArrayList<>();
        bobView.queryMessages(10, new AVIMMessagesQueryCallback() {
            public void done(List<AVIMMessage> list, AVIMException e) {
                seen.addAll(list);
            }
        });
        idle();
        assertEquals("hello bob", ((AVIMTextMessage) seen.get(0)).getText());
        assertEquals("no attrs", ((AVIMTextMessage) seen.get(1)).getText());
        assertEquals(me, seen.get(0).getFrom());

        send(bobView, "hi alice");
        idle();
        // A message from the other side arrives as a type-3 event with its content and sender id.
        JSONObject received = JSON.parseObject(events(3).get(0));
        assertEquals("hi alice", received.getString("content"));
        assertEquals(other, received.getString("clientId"));
    }

    @Test
    public void membersOfReceivedConversationArriveLater() {
        login();
        AVIMConversation fromCarol = create(open("carol" + run), Collections.singletonList(me), false, "hey");
        String convrId = fromCarol.getConversationId();
        // create's own idle has delivered the message, but the member list needs one more round,
        // so the target is still null here.
        assertEquals(1, events(3).size());
        assertNull(ChatHelper.getConvrTarget(convrId));
        idle();
        // The members then arrive as a type-7 event and become the conversation's target.
        assertEquals("[\"carol" + run + "\"]", events(7).get(0));
        assertEquals("[\"carol" + run + "\"]", ChatHelper.getConvrTarget(convrId));
    }

    @Test
    public void pausedDropsEventsButNotErrors() {
        login();
        ChatHelper.createPrivateChat(other);
        idle();
        String convrId = JSON.parseObject(events(6).get(0)).getString("convrId");
        ChatHelper.onPause();
        // While paused, the send yields no type-4 event.
        ChatHelper.sendMsg(convrId, 1, "while paused", "{}");
        idle();
        assertTrue(events(4).isEmpty());
        AVIMClient.getInstance(me).close(new AVIMClientCallback() {
            public void done(AVIMClient c, AVIMException e) {
            }
        });
        ChatHelper.sendMsg(convrId, 1, "closed", "{}");
        idle();
        // Errors still get through while paused: a send on the closed client reports code 6.
        assertEquals(6, NativeLayer.named("nativeErrorCallback").get(0).args[0]);
        ChatHelper.onResume();
    }

    @Test
    public void logoutForgetsConversations() {
        login();
        ChatHelper.createPrivateChat(other);
        idle();
        String convrId = JSON.parseObject(events(6).get(0)).getString("convrId");
        ChatHelper.logout();
        idle();
        ChatHelper.sendMsg(convrId, 1, "after logout", "{}");
        idle();
        assertTrue(events(4).isEmpty());
        // After logout the conversation is unknown: sending gives nothing, and the target reads as
        // empty, not the null seen while members are pending.
        assertEquals("", ChatHelper.getConvrTarget(convrId));
    }
}
