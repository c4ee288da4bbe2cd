// Part of the replacement for the app's backend server (stubs/server, see TjServer).
package com.garvenor.tjserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.garvenor.tjserver.CommunityRoutes.count;
import static com.garvenor.tjserver.CommunityRoutes.name;
import static com.garvenor.tjserver.CommunityRoutes.newestFirst;
import static com.garvenor.tjserver.CommunityRoutes.page;
import static com.garvenor.tjserver.CommunityRoutes.result;
import static com.garvenor.tjserver.CommunityRoutes.str;
import static com.garvenor.tjserver.TjServer.b64;
import static com.garvenor.tjserver.TjServer.reply;

/**
 * Routes of the Find tab (part of the server replacement in stubs/server): the banners (a relative
 * event url is served from the files address), the recommended sectors and topics, the feed of all
 * themes newest first by pages, a sector's topics, the hot topics (most themes and posts first), the
 * search for topics by name (each with its newest pictures), one theme with its author, and the
 * records of banner taps, searches and sector or topic taps.
 */
class FindRoutes implements TjServer.Routes {

    static final int FEED_PAGE = 6;
    static final int HOT_TOPICS = 5;
    static final int SEARCH_PICTURES = 3;

    @Override
    public void register(TjServer s) {
        s.route("Index", r -> {
            List<Map<String, String>> result = new ArrayList<>();
            for (JsonObject o : s.state.list("banners")) {
                Map<String, String> m = new LinkedHashMap<>();
                for (String k : new String[]{"pkid", "file", "type", "tytl", "tpid", "thid"}) {
                    m.put(k, str(o, k));
                }
                m.put("text", b64(str(o, "text")));
                String url = str(o, "url");
                m.put("url", url == null || url.isEmpty() || url.contains("://") ? url : s.filesUrl() + url);
                result.add(m);
            }
            return result(s, result, "1");
        });
        s.route("Recommend", r -> {
            List<Map<String, String>> result = new ArrayList<>();
            for (JsonObject o : s.state.list("recommends")) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("name", b64(str(o, "name")));
                for (String k : new String[]{"file", "type", "stid", "tpid"}) {
                    m.put(k, str(o, k));
                }
                result.add(m);
            }
            return result(s, result, "1");
        });
        s.route("DefaultTopicShow", r -> feed(s, null));
        s.route("DefaultTopicShowNext", r -> feed(s, r.get("themeID")));
        s.route("GetTopicListbySector", r -> {
            List<Map<String, String>> result = new ArrayList<>();
            for (JsonObject t : s.state.list("topics")) {
                if (String.valueOf(r.get("sectorID")).equals(str(t, "stid"))) {
                    result.add(topic(s, t));
                }
            }
            return result(s, result, "1");
        });
        s.route("SearchTopicHot", r -> {
            List<JsonObject> topics = new ArrayList<>(s.state.list("topics"));
            topics.sort(Comparator.comparingInt((JsonObject t) -> -activity(s, str(t, "tpid"))));
            List<Map<String, String>> result = new ArrayList<>();
            for (JsonObject t : topics.subList(0, Math.min(HOT_TOPICS, topics.size()))) {
                result.add(topic(s, t));
            }
            return result(s, result, "1");
        });
        s.route("SearchTopic", r -> {
            String words = r.text("searchName") == null ? "" : r.text("searchName").trim().toLowerCase();
            List<Map<String, Object>> result = new ArrayList<>();
            for (JsonObject t : s.state.list("topics")) {
                if (!words.isEmpty() && str(t, "name").toLowerCase().contains(words)) {
                    List<Map<String, String>> pictures = new ArrayList<>();
                    for (JsonObject o : newestFirst(s.state.list("themes"), "thid")) {
                        if (str(t, "tpid").equals(str(o, "tpid")) && pictures.size() < SEARCH_PICTURES) {
                            pictures.add(theme(s, o));
                        }
                    }
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("tpid", str(t, "tpid"));
                    m.put("name", b64(str(t, "name")));
                    m.put("nmpt", String.valueOf(count(s, "themes", "tpid", str(t, "tpid"))));
                    m.put("image", pictures);
                    result.add(m);
                }
            }
            Map<String, Object> m = result(s, result, result.isEmpty() ? "2" : "1");
            m.put("searchNumber", String.valueOf(result.size()));
            return m;
        });
        s.route("ThemePostInfo", r -> {
            JsonObject o = s.state.find("themes", "thid", String.valueOf(r.get("themeID")));
            if (o == null || !String.valueOf(r.get("topicID")).equals(str(o, "tpid"))) {
                return result(s, new ArrayList<>(), "0");
            }
            return result(s, List.of(theme(s, o)), "1");
        });
        s.record("ScrollImageRecord");
        s.record("SearchRecordAndroid");
        s.record("SectorandHotTopicRecordAndroid");
    }

    /** All themes newest first, the page after theme `after` (the first when null); an empty next page answers "2". */
    private static Map<String, Object> feed(TjServer s, String after) {
        List<Map<String, String>> result = new ArrayList<>();
        for (JsonObject o : page(newestFirst(s.state.list("themes"), "thid"), "thid", after, FEED_PAGE)) {
            result.add(theme(s, o));
        }
        return result(s, result, after != null && result.isEmpty() ? "2" : "1");
    }

    /** A theme as the feed, ThemeActivity and the template download read it; names and texts Base64. */
    static Map<String, String> theme(TjServer s, JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        String tpid = str(o, "tpid");
        JsonObject topic = s.state.find("topics", "tpid", String.valueOf(tpid));
        m.put("thid", str(o, "thid"));
        m.put("tpid", tpid);
        m.put("tpnm", topic == null ? null : b64(str(topic, "name")));
        m.put("usid", str(o, "usid"));
        m.put("usnm", name(s, str(o, "usid")));
        m.put("file", str(o, "file"));
        m.put("text", b64(str(o, "text") == null ? "" : str(o, "text")));
        m.put("tmcl", str(o, "tmcl"));
        m.put("tmrs", str(o, "tmcl"));
        m.put("stsh", str(o, "stsh") == null ? "0" : str(o, "stsh"));
        m.put("nmpr", String.valueOf(count(s, "themePraises", "thid", str(o, "thid"))));
        m.put("nmry", String.valueOf(count(s, "posts", "thid", str(o, "thid"))));
        return m;
    }

    private static Map<String, String> topic(TjServer s, JsonObject t) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("tpid", str(t, "tpid"));
        m.put("tpnm", b64(str(t, "name")));
        m.put("intr", b64(str(t, "intr")));
        m.put("file", str(t, "file"));
        m.put("nmpt", String.valueOf(count(s, "themes", "tpid", str(t, "tpid"))));
        return m;
    }

    private static int activity(TjServer s, String tpid) {
        return count(s, "themes", "tpid", tpid) + count(s, "posts", "tpid", tpid);
    }
}
