// Stand-in for Facebook's graph server (sign-in service, not rebuilt): an in-memory graph that a
// run fills (the user, friends, invitable friends, whether logins are accepted, a refusal for
// every request). Posts to feed, photos and tags are stored and given ids.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Graph {
    public static JSONObject me = new JSONObject();
    public static JSONArray friends = new JSONArray();
    public static JSONArray invitableFriends = new JSONArray();
    public static boolean loginAccepted = true;
    public static String refusal;
    public static final Map<String, JSONObject> posts = new LinkedHashMap<>();
    private static int nextId = 1000;

    public static void reset() {
        me = new JSONObject();
        friends = new JSONArray();
        invitableFriends = new JSONArray();
        loginAccepted = true;
        refusal = null;
        posts.clear();
    }

    public static synchronized Response answer(String path, android.os.Bundle parameters, HttpMethod method) {
        if (refusal != null) {
            return new Response(null, new FacebookRequestError(refusal));
        }
        String p = path.startsWith("/") ? path.substring(1) : path;
        try {
            if (method == HttpMethod.GET) {
                if (p.equals("me")) {
                    return new Response(new com.facebook.model.GraphUser(me), null);
                }
                if (p.equals("me/friends") || p.equals("me/invitable_friends")) {
                    JSONArray list = p.equals("me/friends") ? friends : invitableFriends;
                    int limit = parameters != null && parameters.getString("limit") != null ? Integer.parseInt(parameters.getString("limit")) : list.length();
                    JSONArray data = new JSONArray();
                    for (int i = 0; i < Math.min(limit, list.length()); i++) {
                        data.put(list.get(i));
                    }
                    return new Response(new com.facebook.model.GraphObject(new JSONObject().put("data", data)), null);
                }
            } else if (method == HttpMethod.POST) {
                String[] parts = p.split("/");
                boolean known = p.equals("me/feed") || p.equals("me/photos")
                        || (parts.length == 2 && parts[1].equals("tags") && posts.containsKey(parts[0]));
                if (known) {
                    JSONObject post = new JSONObject().put("path", p);
                    if (parameters != null) {
                        for (String key : parameters.keySet()) {
                            post.put(key, String.valueOf(parameters.get(key)));
                        }
                    }
                    String id = String.valueOf(nextId++);
                    posts.put(id, post);
                    return new Response(new com.facebook.model.GraphObject(new JSONObject().put("id", id).put("success", true)), null);
                }
            }
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(e.getMessage()));
        }
        return new Response(null, new FacebookRequestError("Unknown path components: /" + p));
    }
}
