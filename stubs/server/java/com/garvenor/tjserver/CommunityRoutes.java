// Part of the replacement for the app's backend server (stubs/server, see TjServer).
package com.garvenor.tjserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static com.garvenor.tjserver.TjServer.b64;
import static com.garvenor.tjserver.TjServer.reply;

/**
 * Routes of the community (part of the server replacement in stubs/server): a topic's header, its
 * featured (themes marked "select": "1") and all themes by pages, a theme's likes, collections and
 * posts, a post's replies and likes, deleting posts and replies by role, reports (kept as records),
 * the topic's notice and a user's name card. Lists kept: themes and posts (shared with the
 * publishing routes), replies {prid, ptid, usid, text, tmrs}, postPraises {prid, ptid, usid, tmrs},
 * themePraises {thid, usid}, collections {userID, tpid, thid, tmcl}.
 */
class CommunityRoutes implements TjServer.Routes {

    static final int THEME_PAGE = 6;
    static final int REPLY_PAGE = 10;

    @Override
    public void register(TjServer s) {
        s.route("Topic", r -> {
            JsonObject t = s.state.find("topics", "tpid", String.valueOf(r.get("topicID")));
            if (t == null) {
                return reply("0");
            }
            Set<String> users = new HashSet<>();
            int themes = 0;
            for (JsonObject o : s.state.list("themes")) {
                if (t.get("tpid").getAsString().equals(str(o, "tpid"))) {
                    users.add(str(o, "usid"));
                    themes++;
                }
            }
            for (JsonObject o : s.state.list("posts")) {
                if (t.get("tpid").getAsString().equals(str(o, "tpid"))) {
                    users.add(str(o, "usid"));
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tpid", str(t, "tpid"));
            m.put("name", b64(str(t, "name")));
            m.put("bgim", str(t, "bgim"));
            m.put("file", str(t, "file"));
            m.put("intr", b64(str(t, "intr")));
            m.put("nmus", String.valueOf(users.size()));
            m.put("nmpt", String.valueOf(themes));
            m.put("usid", str(t, "usid"));
            m.put("usnm", name(s, str(t, "usid")));
            return result(s, List.of(m), "1");
        });
        s.route("Total", r -> themes(s, r, false, false));
        s.route("TotalNext", r -> themes(s, r, false, true));
        s.route("Select", r -> themes(s, r, true, false));
        s.route("SelectNext", r -> themes(s, r, true, true));
        s.route("PraiseTheme", r -> {
            State.User u = r.user();
            JsonObject theme = s.state.find("themes", "thid", String.valueOf(r.get("themeID")));
            if (u == null || theme == null) {
                return reply("0");
            }
            s.state.list("themePraises").removeIf(o -> u.id.equals(str(o, "usid")) && str(theme, "thid").equals(str(o, "thid")));
            if ("1".equals(r.get("flagPraise"))) {
                JsonObject o = new JsonObject();
                o.addProperty("thid", str(theme, "thid"));
                o.addProperty("usid", u.id);
                s.state.list("themePraises").add(o);
            }
            Map<String, Object> m = reply("1");
            m.put("nmpr", String.valueOf(count(s, "themePraises", "thid", str(theme, "thid"))));
            return m;
        });
        s.route("CollectTheme", r -> {
            State.User u = r.user();
            JsonObject theme = s.state.find("themes", "thid", String.valueOf(r.get("themeID")));
            if (u == null || theme == null) {
                return reply("0");
            }
            for (JsonObject o : s.state.list("collections")) {
                if (u.id.equals(str(o, "userID")) && str(theme, "thid").equals(str(o, "thid"))) {
                    return reply("2");
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("userID", u.id);
            o.addProperty("tpid", str(theme, "tpid"));
            o.addProperty("thid", str(theme, "thid"));
            o.addProperty("tmcl", String.valueOf(System.currentTimeMillis() / 1000));
            s.state.list("collections").add(o);
            return reply("1");
        });
        s.route("ThemePost", r -> {
            List<Map<String, Object>> result = new ArrayList<>();
            for (JsonObject p : newestFirst(s.state.list("posts"), "ptid")) {
                if (String.valueOf(r.get("themeID")).equals(str(p, "thid"))) {
                    Map<String, Object> m = post(s, p);
                    m.put("ptid", str(p, "ptid"));
                    m.put("stsh", str(p, "stsh") == null ? "0" : str(p, "stsh"));
                    result.add(m);
                }
            }
            return result(s, result, "1");
        });
        s.route("GetPostReplyHeader", r -> {
            JsonObject p = s.state.find("posts", "ptid", String.valueOf(r.get("postID")));
            return p == null ? reply("0") : result(s, List.of(post(s, p)), "1");
        });
        s.route("PostReplyInfo", r -> replies(s, r, "replies", false));
        s.route("PostReplyInfoNext", r -> replies(s, r, "replies", true));
        s.route("PostPraiseInfo", r -> replies(s, r, "postPraises", false));
        s.route("PostPraiseInfoNext", r -> replies(s, r, "postPraises", true));
        s.route("ReleaseReplyt", r -> {
            JsonObject p = s.state.find("posts", "ptid", String.valueOf(r.get("postID")));
            if (p == null || s.state.users.get(r.get("userID")) == null || r.get("text") == null) {
                return reply("0");
            }
            JsonObject o = new JsonObject();
            o.addProperty("prid", String.valueOf(nextId(s.state.list("replies"), "prid")));
            o.addProperty("ptid", str(p, "ptid"));
            o.addProperty("usid", r.get("userID"));
            o.addProperty("text", r.text("text"));
            o.addProperty("tmrs", String.valueOf(System.currentTimeMillis() / 1000));
            s.state.list("replies").add(o);
            return reply("1");
        });
        s.route("PraisePostGroup", r -> {
            String user = r.get("userID");
            if (s.state.users.get(user) == null || r.get("praisePostData") == null) {
                return reply("0");
            }
            for (JsonElement e : JsonParser.parseString(r.get("praisePostData")).getAsJsonArray()) {
                String ptid = e.getAsJsonObject().get("postID").getAsString();
                s.state.list("postPraises").removeIf(o -> user.equals(str(o, "usid")) && ptid.equals(str(o, "ptid")));
                if ("1".equals(e.getAsJsonObject().get("flagPraise").getAsString())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("prid", String.valueOf(nextId(s.state.list("postPraises"), "prid")));
                    o.addProperty("ptid", ptid);
                    o.addProperty("usid", user);
                    o.addProperty("tmrs", String.valueOf(System.currentTimeMillis() / 1000));
                    s.state.list("postPraises").add(o);
                }
            }
            return reply("1");
        });
        // userType "3": the theme's author or the topic's owner, "2": the post's author.
        s.route("DelPost", r -> {
            State.User u = r.user();
            JsonObject p = s.state.find("posts", "ptid", String.valueOf(r.get("postID")));
            if (u == null || p == null || !(mayDelete(s, u, p, r.get("userType")))) {
                return reply("0");
            }
            s.state.list("posts").remove(p);
            s.state.list("replies").removeIf(o -> str(p, "ptid").equals(str(o, "ptid")));
            s.state.list("postPraises").removeIf(o -> str(p, "ptid").equals(str(o, "ptid")));
            return reply("1");
        });
        // userType as DelPost, and "1": the reply's author.
        s.route("DelPostReply", r -> {
            State.User u = r.user();
            JsonObject p = s.state.find("posts", "ptid", String.valueOf(r.get("postID")));
            JsonObject reply = s.state.find("replies", "prid", String.valueOf(r.get("postReplyID")));
            if (u == null || p == null || reply == null || !str(p, "ptid").equals(str(reply, "ptid"))
                    || !("1".equals(r.get("userType")) ? u.id.equals(str(reply, "usid")) : mayDelete(s, u, p, r.get("userType")))) {
                return reply("0");
            }
            s.state.list("replies").remove(reply);
            return reply("1");
        });
        // Names are read from the users when lists are built: these only keep what the app sent.
        s.record("UpdatePostAuthor");
        s.record("UpdataPostPraiseAuthor");
        s.record("ThReport");
        s.record("PtReport");
        s.record("PrReport");
        s.route("TopicNotice", r -> {
            JsonObject t = s.state.find("topics", "tpid", String.valueOf(r.get("topicID")));
            if (t == null) {
                return reply("0");
            }
            Map<String, Object> m = reply("1");
            m.put("data", str(t, "notice") == null ? "" : str(t, "notice"));
            return m;
        });
        // The notice comes as plain text (NoticeChangeActivity sends it so); only the topic's owner changes it.
        s.route("ModifyNotice", r -> {
            State.User u = r.user();
            JsonObject t = s.state.find("topics", "tpid", String.valueOf(r.get("topicID")));
            if (u == null || t == null || !u.id.equals(str(t, "usid")) || r.get("noticeData") == null) {
                return reply("0");
            }
            t.addProperty("notice", r.get("noticeData"));
            return reply("1");
        });
        s.route("UserCard", r -> {
            State.User u = s.state.users.get(r.get("userID"));
            if (u == null) {
                return reply("0");
            }
            Map<String, Object> m = reply("1");
            m.put("userName", b64(u.nickName));
            m.put("signature", b64(u.signature));
            m.put("avatURL", s.filesUrl() + "av" + u.id + ".jpg");
            return m;
        });
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** The user's name, Base64 as the app decodes it. */
    static String name(TjServer s, String usid) {
        State.User u = s.state.users.get(usid);
        return b64(u == null ? String.valueOf(usid) : u.nickName);
    }

    static int count(TjServer s, String list, String key, String value) {
        int n = 0;
        for (JsonObject o : s.state.list(list)) {
            if (value.equals(str(o, key))) {
                n++;
            }
        }
        return n;
    }

    static int nextId(List<JsonObject> list, String key) {
        int last = 0;
        for (JsonObject o : list) {
            last = Math.max(last, Integer.parseInt(str(o, key)));
        }
        return last + 1;
    }

    /** Newest first: by time (tmcl), then by id. */
    static List<JsonObject> newestFirst(List<JsonObject> all, String idKey) {
        List<JsonObject> l = new ArrayList<>(all);
        l.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(str(o, "tmcl")))
                .thenComparingInt(o -> Integer.parseInt(str(o, idKey))).reversed());
        return l;
    }

    /** The items after the one whose key is `after` (all when null), at most size of them. */
    static List<JsonObject> page(List<JsonObject> all, String key, String after, int size) {
        int from = 0;
        if (after != null) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (after.equals(str(all.get(i), key))) {
                    from = i + 1;
                }
            }
        }
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    static Map<String, Object> result(TjServer s, List<?> result, String status) {
        Map<String, Object> m = reply(status);
        m.put("URLHeader", s.filesUrl());
        m.put("avatURLHeader", s.filesUrl());
        m.put("result", result);
        return m;
    }

    /** A topic's themes (featured: those marked "select" "1"), newest first, one page. */
    private static Map<String, Object> themes(TjServer s, TjServer.Req r, boolean featured, boolean next) {
        String tpid = String.valueOf(r.get("topicID"));
        Predicate<JsonObject> in = o -> tpid.equals(str(o, "tpid")) && (!featured || "1".equals(str(o, "select")));
        List<JsonObject> all = new ArrayList<>(newestFirst(s.state.list("themes"), "thid"));
        all.removeIf(in.negate());
        List<Map<String, String>> result = new ArrayList<>();
        for (JsonObject o : page(all, "thid", next ? r.get("themeID") : null, THEME_PAGE)) {
            result.add(FindRoutes.theme(s, o));
        }
        return result(s, result, next && result.isEmpty() ? "2" : "1");
    }

    /** A post as its header shows it. */
    private static Map<String, Object> post(TjServer s, JsonObject p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("usid", str(p, "usid"));
        m.put("usnm", name(s, str(p, "usid")));
        m.put("file", str(p, "file") == null ? "" : str(p, "file"));
        m.put("text", b64(str(p, "text") == null ? "" : str(p, "text")));
        m.put("nmry", String.valueOf(count(s, "replies", "ptid", str(p, "ptid"))));
        m.put("nmpr", String.valueOf(count(s, "postPraises", "ptid", str(p, "ptid"))));
        m.put("tmrs", str(p, "tmcl"));
        return m;
    }

    /** A post's replies or likes, oldest first, one page after prID; a next page that is empty answers "2". */
    private static Map<String, Object> replies(TjServer s, TjServer.Req r, String list, boolean next) {
        String ptid = String.valueOf(r.get("postID"));
        List<JsonObject> all = new ArrayList<>(s.state.list(list));
        all.removeIf(o -> !ptid.equals(str(o, "ptid")));
        List<Map<String, Object>> result = new ArrayList<>();
        for (JsonObject o : page(all, "prid", next ? r.get("prID") : null, REPLY_PAGE)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("prid", str(o, "prid"));
            m.put("usid", str(o, "usid"));
            m.put("usnm", name(s, str(o, "usid")));
            if (o.has("text")) {
                m.put("text", b64(str(o, "text")));
            }
            m.put("tmrs", str(o, "tmrs"));
            result.add(m);
        }
        return result(s, result, next && result.isEmpty() ? "2" : "1");
    }

    private static boolean mayDelete(TjServer s, State.User u, JsonObject post, String userType) {
        if ("2".equals(userType)) {
            return u.id.equals(str(post, "usid"));
        }
        if ("3".equals(userType)) {
            JsonObject theme = s.state.find("themes", "thid", str(post, "thid"));
            JsonObject topic = s.state.find("topics", "tpid", str(post, "tpid"));
            return theme != null && u.id.equals(str(theme, "usid")) || topic != null && u.id.equals(str(topic, "usid"));
        }
        return false;
    }
}
