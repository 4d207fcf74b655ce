/*
 * Bridges a native game layer to the AVOSCloud real-time messaging library, using static state
 * only. init must run first: it picks the region, stores the activity, and registers the handler
 * for incoming messages. After login, enterPublicChat finds, caches, joins and loads the history
 * of a chat room, and private chats are created by target client id. Library callbacks arrive
 * asynchronously and are turned into JSON. They are posted to the GL thread and handed to the
 * native callbacks by enum ordinal. Conversations are cached by id in a map shared by sendMsg,
 * getConvrTarget and isPublic.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressWarnings("unused")
public class ChatHelper {
    /**
     * Conversations keyed by id. cacheConvr fills it from entered rooms, created private chats and
     * incoming messages; leaving the room removes its entry and logout clears it, so sendMsg only
     * reaches ids seen since login.
     */
    private static HashMap<String, AVIMConversation> sConvrMap = new HashMap<>();
    /**
     * Every native callback is posted through this activity's runOnGLThread, so init must run
     * before any callback can fire.
     */
    private static WeakReference<Cocos2dxActivity> sActivity;
    /**
     * Assigned only after open succeeds and reset to null by logout; while null, login-dependent
     * calls such as enterPublicChat and createPrivateChat do nothing.
     */
    private static AVIMClient sClient;
    private static AVIMConversation sPublicChatConvr;
    /**
     * How many recent messages queryPublicMsgLst asks for.
     */
    private static int sMaxLogNum = 10;
    /**
     * While true, executeCallback drops events instead of queuing them; errorCallback ignores this
     * flag.
     */
    private static boolean sIsOnPause = false;

    /**
     * Takes effect on the next history query; the value is not range-checked.
     */
    public static void setMaxLogNum(int _num) {
        sMaxLogNum = _num;
    }

    public static native String getAppKey();

    public static native String getAppId();

    public static native boolean isOverseas();

    /**
     * type is an EventType ordinal and convrId may be null, so the native side must decode
     * ordinals in the same enum order.
     */
    public static native void nativeExecuteCallback(int type, String jsonData, String convrId);

    /**
     * opType is an OpType ordinal; convrId carries the id relevant to the failed operation, which
     * for createPrivateChat is the target client id.
     */
    public static native void nativeErrorCallback(int opType, String errMsg, String convrId);

    private static boolean filterException(OpType opType, Exception e) {
        return filterException(opType, e, null);
    }

    /**
     * Returns true when e is non-null after reporting it, so callers go on only when this returns
     * false; a null e reports nothing.
     */
    private static boolean filterException(OpType opType, Exception e, String convrId) {
        if (e != null) {
            errorCallback(opType, e.getMessage(), convrId);
            e.printStackTrace();
        }

        return e != null;
    }

    /**
     * The region comes from the native isOverseas answer and must be chosen before other library
     * calls.
     */
    public static void init(Cocos2dxActivity activity) {
        if (isOverseas()) {
            AVOSCloud.useAVCloudUS();
        } else {
            AVOSCloud.useAVCloudCN();
        }

        sActivity = new WeakReference<>(activity);
        AVOSCloud.setLogLevel(32);
        AVOSCloud.setDebugLogEnabled(true);
        AVOSCloud.showInternalDebugLog();

        AVIMMessageManager.registerDefaultMessageHandler(new ChatDelegate());
    }

    /**
     * sClient is replaced only on a successful open, so a failed login leaves any earlier client
     * in place and sends an error instead of LOGIN.
     */
    public static void login(final String _clientId) {
        final AVIMClient client = AVIMClient.getInstance(_clientId);
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (!filterException(OpType.Login, e)) {
                    sClient = client;
                    executeCallback(EventType.LOGIN);
                }
            }
        });
    }

    /**
     * State is cleared inside the close callback whatever its error, and no event goes to native
     * code.
     */
    public static void logout() {
        if (sClient != null) {
            final AVIMClient cli = sClient;
            cli.close(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    sClient = null;
                    sPublicChatConvr = null;
                    sConvrMap.clear();
                }
            });
        }
    }

    /**
     * Filters on the "tr" field and the given id; the first match becomes the current room and is
     * cached and joined. An empty result only logs, so native code gets neither an event nor an
     * error.
     */
    public static void enterPublicChat(final String convrId) {
        if (sClient != null) {
            AVIMConversationQuery query = sClient.getQuery();
            query.whereEqualTo("tr", true);  //查询了聊天室
            query.whereEqualTo("objectId", convrId);
            query.findInBackground(new AVIMConversationQueryCallback() {
                @Override
                public void done(List<AVIMConversation> list, AVIMException e) {
                    if (!filterException(OpType.EnterRoom, e, convrId)) {
                        if (list != null && !list.isEmpty()) {
                            sPublicChatConvr = list.get(0);
                            cacheConvr(sPublicChatConvr);
                            joinPublicChat();
                        } else {
                            Log.d("ChatHelper", "world chat missing");
                        }
                    }
                }
            });
        }
    }

    /**
     * A conversation with an id already in the map replaces the old entry.
     */
    private static void cacheConvr(AVIMConversation convr) {
        sConvrMap.put(convr.getConversationId(), convr);
    }

    /**
     * Passing true to queryPublicMsgLst after a successful join makes native code get
     * ENTER_PUBLIC_CHAT rather than REFRESH_MSG_LST.
     */
    private static void joinPublicChat() {
        if (sPublicChatConvr != null) {
            final AVIMConversation convr = sPublicChatConvr;
            convr.join(new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (!filterException(OpType.EnterRoom, e, convr.getConversationId())) {
                        queryPublicMsgLst(true);
                    }
                }
            });
        }
    }

    public static void queryPublicMsgLst() {
        queryPublicMsgLst(false);
    }

    /**
     * isEntering picks both the error type (EnterRoom or QueryLatestMsg) and the event type, so
     * one query path serves both joining and refreshing.
     */
    public static void queryPublicMsgLst(final boolean isEntering) {
        if (sPublicChatConvr != null) {
            // The room is kept here, as exitPublicChat or logout may clear sPublicChatConvr first.
            final AVIMConversation convr = sPublicChatConvr;
            convr.queryMessages(sMaxLogNum, new AVIMMessagesQueryCallback() {
                @Override
                public void done(List<AVIMMessage> list, AVIMException e) {
                    if (!filterException(isEntering?OpType.EnterRoom:OpType.QueryLatestMsg, e, convr.getConversationId())) {
                        sActivity.get().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                executeCallback(isEntering?EventType.ENTER_PUBLIC_CHAT:EventType.REFRESH_MSG_LST, translateMsgLst(list), convr);
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * The room and its cache entry are cleared only when quit succeeds; after a failure it stays
     * current.
     */
    public static void exitPublicChat() {
        if (sPublicChatConvr != null) {
            final AVIMConversation convr = sPublicChatConvr;
            convr.quit(new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (!filterException(OpType.ExitRoom, e, convr.getConversationId())) {
                        sConvrMap.remove(convr.getConversationId());
                        sPublicChatConvr = null;
                    }
                }
            });
        }
    }

    /**
     * The single member is the target client; on success the conversation is cached and native
     * code gets {"convrId": id, "clientId": target}.
     */
    public static void createPrivateChat(final String tarClientId) {
        if (sClient != null) {
            sClient.createConversation(Collections.singletonList(tarClientId), null, null, false, true, new AVIMConversationCreatedCallback() {
                @Override
                public void done(AVIMConversation avimConversation, AVIMException e) {
                    if (!filterException(OpType.CheckWhisper, e, tarClientId)) {
                        cacheConvr(avimConversation);
                        HashMap<String, Object> ret = new HashMap<>();
                        ret.put("convrId", avimConversation.getConversationId());
                        ret.put("clientId", tarClientId);
                        executeCallback(EventType.CHECK_PRIVATE_CONVR, ret);
                    }
                }
            });
        }
    }

    /**
     * Only cached conversations can be sent to; an unknown id returns without any callback. On
     * success SEND_SUCCESS carries null data, which serializes as "null".
     */
    public static void sendMsg(final String convrId, int msgType, String content, String extData) {
        final AVIMConversation convr = sConvrMap.get(convrId);
        if(convr != null){
            JSONObject attrs = JSON.parseObject(extData);
            // When extData yields no object, the text is sent with empty attrs.
            if(attrs == null) {
                attrs = new JSONObject();
            }
            AVIMTextMessage msg = new AVIMTextMessage();
            msg.setText(content);
            msg.setAttrs(attrs);
            convr.sendMessage(msg, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (!filterException(OpType.SendMsg, e, convrId)) {
                        executeCallback(EventType.SEND_SUCCESS, null, convr);
                    }
                }
            });
        }
    }

    /**
     * The message's custom attrs are copied first, so the fixed keys type, isMe, content and
     * clientId overwrite attrs of the same name. Example: text "hi" with attrs {"lv":3} sent by
     * the logged-in client gives {lv:3, type:1, isMe:true, content:"hi", clientId:sender}. A text
     * message without attrs yields null. A message that is not typed keeps its raw content and
     * type TEXT.
     */
    private static Map<String, Object> translateMsg(AVIMMessage rawMsg) {
        Map<String, Object> ret = new HashMap<>();
        MsgType type = MsgType.TEXT;
        String content = rawMsg.getContent();

        if(rawMsg instanceof AVIMTypedMessage) {
            AVIMTypedMessage msg = (AVIMTypedMessage) rawMsg;
            switch (msg.getMessageType()) {
                case -1: { // text message
                    type = MsgType.TEXT;
                    AVIMTextMessage realMsg = (AVIMTextMessage) msg;
                    content = realMsg.getText();
                    Map<String, Object> attrs = realMsg.getAttrs();
                    if(attrs == null){
                        return null;
                    }

                    ret.putAll(attrs);
                    break;
                }

                default:{
                    type = MsgType.UN_SUPPORT_YET;
                    break;
                }
            }
        }

        ret.put("type", type.ordinal());
        // False whenever no client is logged in.
        ret.put("isMe", sClient != null && rawMsg.getFrom().equals(sClient.getClientId()));
        ret.put("content", content);
        ret.put("clientId", rawMsg.getFrom());

        return ret;
    }

    /**
     * Keeps the order of the library list and adds one entry per message, including null results
     * from translateMsg.
     */
    private static Vector<Object> translateMsgLst(List<AVIMMessage> msgLst) {
        Vector<Object> ret = new Vector<>();
        for(AVIMMessage msg : msgLst){
            ret.add(translateMsg(msg));
        }

        return ret;
    }

    private static void executeCallback(EventType type) {
        executeCallback(type, null, null);
    }

    private static void executeCallback(final EventType type, final Object data) {
        executeCallback(type, data, null);
    }

    /**
     * Serialization happens on the GL thread; a null conversation sends a null id. While paused
     * the event is lost, not delayed.
     */
    private static void executeCallback(final EventType type, final Object data, final AVIMConversation convr) {
        if(!sIsOnPause)
        sActivity.get().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String jsonData = JSON.toJSONString(data);
                nativeExecuteCallback(type.ordinal(), jsonData, convr != null ? convr.getConversationId() : null);
            }
        });
    }

    private static void errorCallback(final OpType opType, final String errMsg, final String convrId) {
        sActivity.get().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeErrorCallback(opType.ordinal(), errMsg, convrId);
            }
        });
    }

    /**
     * Returns "" for an unknown or transient conversation. Otherwise it returns a JSON array of
     * member ids without the current client, for example members [a, b] with self a give ["b"].
     * When members are not loaded yet it returns null and later sends GET_MEMS.
     */
    public static String getConvrTarget(final String convrId) {
        final AVIMConversation convr = sConvrMap.get(convrId);
        String ret = "";

        if(convr != null && !convr.isTransient()) {
            if (convr.getMembers().isEmpty()) {
                // members not loaded yet: fetch them and report asynchronously
                convr.fetchInfoInBackground(new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        if (!filterException(OpType.GetTarget, e, convrId)) {
                            // By now the members are loaded, so the recursive call returns the
                            // JSON string; it is parsed back so native code gets an array rather
                            // than a quoted string.
                            executeCallback(EventType.GET_MEMS, JSON.parseArray(getConvrTarget(convrId)), convr);
                        }
                    }
                });
                ret = null;
            } else {
                Vector<Object> mems = new Vector<>();
                for(String memId : convr.getMembers()) {
                    if(!memId.equals(sClient.getClientId()))
                    mems.add(memId);
                }

                ret = JSON.toJSONString(mems);
            }
        }

        return ret;
    }

    public static void onPause() {
        sIsOnPause = true;
    }

    public static void onResume() {
        sIsOnPause = false;
    }

    /**
     * True only for a cached conversation that is transient, which is how the public room is
     * found.
     */
    public static boolean isPublic(String _convrId){
        AVIMConversation convr = sConvrMap.get(_convrId);
        return convr != null && convr.isTransient();
    }

    /**
     * Forwards only messages addressed to the logged-in client and caches their conversation so
     * that sendMsg can reply to it.
     */
    private static class ChatDelegate extends AVIMMessageHandler{
        @Override
        public void onMessage(final AVIMMessage _msg, final AVIMConversation _convr, AVIMClient _client) {
            super.onMessage(_msg, _convr, _client);
            if (sClient != null && _client.getClientId().equals(sClient.getClientId())) {
                cacheConvr(_convr);
                executeCallback(EventType.NEW_MSG, translateMsg(_msg), _convr);
            }
        }

        @Override
        public void onMessageReceipt(AVIMMessage _msg, AVIMConversation _convr, AVIMClient _client) {
            // Receipts go only to the base handler; native code is not told.
            super.onMessageReceipt(_msg, _convr, _client);
        }
    }

    /**
     * The ordinal is sent as the "type" field, so TEXT is 1 and UN_SUPPORT_YET is 3.
     */
    private enum MsgType{
        NONE,
        TEXT,
        VOICE,
        UN_SUPPORT_YET
    }

    /**
     * The ordinal is the first argument of nativeExecuteCallback, so adding or reordering values
     * shifts what native code receives.
     */
    private enum EventType {
        LOGIN,
        ENTER_PUBLIC_CHAT,
        START_WHISPER,
        NEW_MSG,
        SEND_SUCCESS,
        REFRESH_MSG_LST,
        CHECK_PRIVATE_CONVR,
        GET_MEMS,
    }

    /**
     * The ordinal is sent to nativeErrorCallback, so the order must stay aligned with native code.
     */
    private enum OpType {
        Login,
        Logout,
        QueryLatestMsg,
        EnterRoom,
        ExitRoom,
        CheckWhisper,
        SendMsg,
        GetTarget
    }
}
