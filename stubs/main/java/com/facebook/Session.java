// Stand-in for the Facebook SDK 3.x Session (sign-in service, served only as an AAR): opening a
// session signs in to the in-memory Graph at once (accepted or refused as the run set it), and
// every state change reaches the session's callbacks on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static final String SAVE_KEY = "com.facebook.sdk.Session.saveSessionKey";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Session activeSession;

    private final String applicationId;
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<>();
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<>();

    /** The application id comes from the manifest's com.facebook.sdk.ApplicationId meta-data. */
    public Session(Context context) {
        this(metaDataApplicationId(context));
    }

    private static String metaDataApplicationId(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private Session(String applicationId) {
        this.applicationId = applicationId;
    }

    public static class Builder {
        private String applicationId;

        /**
         * The context is ignored, so a session built without setApplicationId gets a null
         * application id, whereas the SDK's builder falls back to the manifest's application id.
         */
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(applicationId);
        }
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private final List<String> permissions = new ArrayList<>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions.addAll(permissions);
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, new ArrayList<String>(), callback);
    }

    /**
     * A new active session: with an open one's token (the SDK's token cache) it opens at once,
     * otherwise it logs in. Only the new session calls the callback back.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, final StatusCallback callback) {
        final Session session = activeSession;
        if (session != null && session.isOpened()) {
            Session cached = new Session(session.applicationId);
            cached.accessToken = session.accessToken;
            cached.permissions.addAll(session.permissions);
            cached.permissions.addAll(permissions);
            cached.callbacks.add(callback);
            setActiveSession(cached);
            cached.setState(SessionState.OPENED, null);
            return cached;
        }
        if (!allowLoginUI) {
            return null;
        }
        Session fresh = session == null ? new Session(activity) : new Session(session.applicationId);
        setActiveSession(fresh);
        fresh.openForRead(new OpenRequest(activity).setCallback(callback).setPermissions(permissions));
        return fresh;
    }

    /**
     * The context and caching strategy are ignored, and only the application id and access token
     * come back, so the restored session starts with no permissions, whereas the SDK restores the
     * whole saved session.
     */
    public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
        Bundle saved = bundle.getBundle(SAVE_KEY);
        if (saved == null) {
            return null;
        }
        Session session = new Session(saved.getString("applicationId"));
        session.accessToken = saved.getString("accessToken");
        session.state = session.accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
        if (callback != null) {
            session.callbacks.add(callback);
        }
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null) {
            Bundle saved = new Bundle();
            saved.putString("applicationId", session.applicationId);
            saved.putString("accessToken", session.accessToken);
            bundle.putBundle(SAVE_KEY, saved);
        }
    }

    public void openForRead(OpenRequest request) {
        open(request);
    }

    public void openForPublish(OpenRequest request) {
        open(request);
    }

    private void open(OpenRequest request) {
        if (request.callback != null) {
            callbacks.add(request.callback);
        }
        permissions.addAll(request.permissions);
        // There is no login UI: the session passes OPENING unseen and callbacks hear the outcome.
        state = SessionState.OPENING;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                String id = Graph.me.optString("id", "");
                if (Graph.loginAccepted && !id.isEmpty()) {
                    accessToken = "fbtoken-" + id;
                    setState(SessionState.OPENED, null);
                } else {
                    setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt aborted."));
                }
            }
        });
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        for (final StatusCallback callback : callbacks) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, exception);
                }
            });
        }
    }

    /**
     * The user grants new permissions later; the token is then updated and callbacks hear it.
     * Permissions the session already has ask nothing.
     */
    public void requestNewPublishPermissions(final NewPermissionsRequest request) {
        if (isOpened() && !permissions.containsAll(request.permissions)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    permissions.addAll(request.permissions);
                    setState(SessionState.OPENED_TOKEN_UPDATED, null);
                }
            });
        }
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * This always returns false and ignores its arguments, since no login activity is ever started
     * here; the SDK returns true when the result belongs to this session's pending login.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        setState(SessionState.CLOSED, null);
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
