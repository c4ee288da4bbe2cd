// Part of the replacement for the app's backend server (stubs/server, see TjServer).
package com.garvenor.tjserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.garvenor.tjserver.CommunityRoutes.newestFirst;
import static com.garvenor.tjserver.CommunityRoutes.result;
import static com.garvenor.tjserver.CommunityRoutes.str;
import static com.garvenor.tjserver.TjServer.b64;
import static com.garvenor.tjserver.TjServer.reply;

/**
 * Routes of the user's own screens (part of the server replacement in stubs/server): collections by
 * pages and cancelling one, the bind state of the sign-in accounts, binding and
 * unbinding one, the app recommends (seed) and their record, the messages about the user's themes
 * and posts, and the user's own themes and posts.
 */
class MineRoutes implements TjServer.Routes {

    static final int COLLECT_PAGE = 10;
    static final String[] PLATFORMS = {"1", "2", "3"};

    /** The messages each user has been sent (each goes out once). */
    static class Sent {
        final Map<String, Set<String>> keys = new LinkedHashMap<>();
    }

    @Override
    public void register(TjServer s) {
        // The collections at or before timeCollect (secs), newest first, one page; "2" when none.
        // The text is sent plain: the collection list shows it as it comes.
        s.route("CollecedList", r -> {
            State.User u = r.user();
            if (u == null) {
                return reply("0");
            }
            long before = Long.parseLong(String.valueOf(r.get("timeCollect")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject c : newestFirst(s.state.list("collections"), "thid")) {
                JsonObject theme = s.state.find("themes", "thid", str(c, "thid"));
                if (out.size() == COLLECT_PAGE || !u.id.equals(str(c, "userID")) || theme == null
                        || Long.parseLong(str(c, "tmcl")) > before) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("geid", str(theme, "usid"));
                m.put("genm", CommunityRoutes.name(s, str(theme, "usid")));
                m.put("tpid", str(theme, "tpid"));
                m.put("tpnm", topicName(s, str(theme, "tpid")));
                m.put("thid", str(theme, "thid"));
                m.put("file", str(theme, "file"));
                m.put("text", str(theme, "text") == null ? "" : str(theme, "text"));
                m.put("tmcl", str(c, "tmcl"));
                out.add(m);
            }
            return result(s, out, out.isEmpty() ? "2" : "1");
        });
        s.route("CancelCollect", r -> {
            State.User u = r.user();
            String thid = String.valueOf(r.get("themeID"));
            return reply(u != null && s.state.list("collections")
                    .removeIf(c -> u.id.equals(str(c, "userID")) && thid.equals(str(c, "thid"))) ? "1" : "0");
        });
        // These three get the user id Base64 (BindActivity sends it so).
        s.route("BindStatus", r -> {
            State.User u = bindUser(s, r);
            if (u == null) {
                return reply("0");
            }
            Map<String, String> list = new LinkedHashMap<>();
            list.put("qqidBind", u.binds.containsKey("1") ? "1" : "0");
            list.put("wcidBind", u.binds.containsKey("2") ? "1" : "0");
            list.put("wbidBind", u.binds.containsKey("3") ? "1" : "0");
            list.put("fbidBind", "0");
            Map<String, Object> m = reply("1");
            m.put("bindStaList", list);
            return m;
        });
        // "2": the account signs in another user already.
        s.route("BindAccount", r -> {
            State.User u = bindUser(s, r);
            String type = r.get("typeAccount");
            String id = r.get("bindID");
            if (u == null || !List.of(PLATFORMS).contains(type) || id == null || id.isEmpty()) {
                return reply("0");
            }
            State.User other = s.state.userByAccount(type, id);
            if (other != null && other != u) {
                return reply("2");
            }
            u.binds.put(type, id);
            return reply("1");
        });
        s.route("unBindAccount", r -> {
            State.User u = bindUser(s, r);
            return reply(u != null && u.binds.remove(String.valueOf(r.get("typeAccount"))) != null ? "1" : "0");
        });
        s.route("AppRecommend", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (JsonObject o : s.state.list("appRecommends")) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("pkid", str(o, "pkid"));
                m.put("name", b64(str(o, "name")));
                m.put("intr", b64(str(o, "intr")));
                m.put("logo", str(o, "logo"));
                m.put("url", str(o, "url"));
                out.add(m);
            }
            Map<String, Object> m = reply("1");
            m.put("appLogoHearder", s.filesUrl());
            m.put("result", out);
            return m;
        });
        s.record("appRecmdRecordAndroid");
        s.route("MyComment", r -> {
            State.User u = r.user();
            return u == null ? reply("0") : result(s, messages(s, u), "1");
        });
        // The user's themes and posts, newest first; ispv "1" (locked) when not shared with everyone.
        s.route("MyAnnounce", r -> {
            State.User u = r.user();
            if (u == null) {
                return reply("0");
            }
            List<JsonObject> all = new ArrayList<>(s.state.list("themes"));
            all.addAll(s.state.list("posts"));
            all.removeIf(o -> !u.id.equals(str(o, "usid")));
            all.sort((a, b) -> Long.compare(Long.parseLong(str(b, "tmcl")), Long.parseLong(str(a, "tmcl"))));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject o : all) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("tmrs", str(o, "tmcl"));
                m.put("tpid", str(o, "tpid"));
                m.put("tpnm", topicName(s, str(o, "tpid")));
                m.put("ispv", str(o, "share") == null || "1".equals(str(o, "share")) ? "0" : "1");
                m.put("thid", str(o, "thid"));
                m.put("ptid", str(o, "ptid") == null ? "0" : str(o, "ptid"));
                m.put("usid", u.id);
                m.put("stsh", str(o, "stsh") == null ? "0" : str(o, "stsh"));
                m.put("file", str(o, "file"));
                m.put("text", b64(str(o, "text") == null ? "" : str(o, "text")));
                out.add(m);
            }
            return result(s, out, "1");
        });
    }

    private static State.User bindUser(TjServer s, TjServer.Req r) {
        if (r.get("userID") == null) {
            return null;
        }
        State.User u = s.state.users.get(r.text("userID"));
        return u != null && u.token != null && u.token.equals(r.get("token")) ? u : null;
    }

    private static String topicName(TjServer s, String tpid) {
        JsonObject t = s.state.find("topics", "tpid", String.valueOf(tpid));
        return t == null ? null : b64(str(t, "name"));
    }

    /**
     * The messages not yet sent to the user, from what others did to the user's works: likes of a
     * theme or a post (type 1), replies to a post (type 2), posts under a theme - copies (type 3).
     */
    private static List<Map<String, Object>> messages(TjServer s, State.User u) {
        Set<String> sent = s.state.area(Sent.class).keys.computeIfAbsent(u.id, k -> new HashSet<>());
        List<Map<String, Object>> out = new ArrayList<>();
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        for (JsonObject theme : s.state.list("themes")) {
            if (!u.id.equals(str(theme, "usid"))) {
                continue;
            }
            for (JsonObject p : s.state.list("themePraises")) {
                if (str(theme, "thid").equals(str(p, "thid"))) {
                    add(s, u, sent, out, "1", "t" + str(p, "thid") + "_" + str(p, "usid"), str(p, "usid"), theme, "0", "0", "", "", now);
                }
            }
            for (JsonObject post : s.state.list("posts")) {
                if (str(theme, "thid").equals(str(post, "thid"))) {
                    add(s, u, sent, out, "3", "c" + str(post, "ptid"), str(post, "usid"), theme, str(post, "ptid"), "0",
                            str(post, "file"), str(post, "text"), str(post, "tmcl"));
                }
            }
        }
        for (JsonObject post : s.state.list("posts")) {
            if (!u.id.equals(str(post, "usid"))) {
                continue;
            }
            for (JsonObject p : s.state.list("postPraises")) {
                if (str(post, "ptid").equals(str(p, "ptid"))) {
                    add(s, u, sent, out, "1", "p" + str(p, "prid"), str(p, "usid"), post, str(post, "ptid"), str(p, "prid"), "", "", str(p, "tmrs"));
                }
            }
            for (JsonObject p : s.state.list("replies")) {
                if (str(post, "ptid").equals(str(p, "ptid"))) {
                    add(s, u, sent, out, "2", "r" + str(p, "prid"), str(p, "usid"), post, str(post, "ptid"), str(p, "prid"), "", str(p, "text"), str(p, "tmrs"));
                }
            }
        }
        return out;
    }

    private static void add(TjServer s, State.User u, Set<String> sent, List<Map<String, Object>> out, String type, String key,
                            String from, JsonObject target, String ptid, String prid, String file, String text, String time) {
        if (u.id.equals(from) || !sent.add(type + key)) {
            return;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("usid", from);
        m.put("usnm", CommunityRoutes.name(s, from));
        m.put("avatPath", "av" + from + ".jpg");
        m.put("tpid", str(target, "tpid"));
        m.put("tpnm", topicName(s, str(target, "tpid")));
        m.put("thid", str(target, "thid"));
        m.put("ptid", ptid);
        m.put("prid", prid);
        m.put("file", file == null ? "" : file);
        m.put("text", b64(text == null ? "" : text));
        m.put("tgfl", str(target, "file") == null ? "" : str(target, "file"));
        m.put("tgtx", b64(str(target, "text") == null ? "" : str(target, "text")));
        m.put("tmrs", time);
        out.add(m);
    }
}
