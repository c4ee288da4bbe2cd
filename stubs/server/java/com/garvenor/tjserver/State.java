// Part of the replacement for the app's backend server (stubs/server, see TjServer).
package com.garvenor.tjserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The replacement server's state (part of the server replacement in stubs/server): users, the seed's
 * lists as mutable copies, record logs, and one state object per area.
 */
public class State {

    /** A user: texts plain (replies Base64 them). */
    public static class User {
        public final String id;
        public String nickName;
        public String signature = "";
        public String token;
        /** Avatar file name in the file store, null until one is uploaded. */
        public String avatar;
        /** Sign-in accounts: typeAccount ("1" QQ, "2" WeChat, "3" Weibo) -> the platform's id. */
        public final Map<String, String> binds = new LinkedHashMap<>();
        /** Own topics as the app last synced them: tpid -> its tbl_owntopic row (MyTopic JSON). */
        public final Map<String, JsonObject> topics = new LinkedHashMap<>();

        public User(String id) {
            this.id = id;
            this.nickName = id;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Map<String, String>> records = new ArrayList<>();
    private final JsonObject seed;
    private final Map<String, List<JsonObject>> lists = new HashMap<>();
    private final Map<Class<?>, Object> areas = new HashMap<>();
    private int lastUserId;

    public State(File seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonObject o : list("users")) {
            User u = addUser(o.get("id").getAsString());
            u.nickName = o.get("nickName").getAsString();
            if (o.has("signature")) {
                u.signature = o.get("signature").getAsString();
            }
        }
    }

    /** The mutable list of that name, first filled with copies of the seed's list (empty if none). */
    public List<JsonObject> list(String name) {
        return lists.computeIfAbsent(name, n -> {
            List<JsonObject> l = new ArrayList<>();
            if (seed.has(n)) {
                for (JsonElement e : seed.getAsJsonArray(n)) {
                    l.add(e.getAsJsonObject().deepCopy());
                }
            }
            return l;
        });
    }

    /** A seed value that is not a list of objects (e.g. sensitiveWords). */
    public JsonElement seed(String name) {
        return seed.get(name);
    }

    /** The first object of list whose field key equals value, else null. */
    public JsonObject find(String list, String key, String value) {
        for (JsonObject o : list(list)) {
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** One object of an area's own class per state (made with its no-argument constructor). */
    @SuppressWarnings("unchecked")
    public synchronized <T> T area(Class<T> type) {
        return (T) areas.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A new user with the next numeric id (ids are numeric: the app parses them). */
    public User addUser() {
        return addUser(String.valueOf(lastUserId + 1));
    }

    private User addUser(String id) {
        lastUserId = Math.max(lastUserId, Integer.parseInt(id));
        User u = new User(id);
        users.put(id, u);
        return u;
    }

    public User userByAccount(String typeAccount, String accountID) {
        for (User u : users.values()) {
            if (accountID != null && accountID.equals(u.binds.get(typeAccount))) {
                return u;
            }
        }
        return null;
    }

    public User userByName(String nickName) {
        for (User u : users.values()) {
            if (u.nickName.equals(nickName)) {
                return u;
            }
        }
        return null;
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static JsonArray array(List<?> items) {
        return TjServer.GSON.toJsonTree(items).getAsJsonArray();
    }
}
