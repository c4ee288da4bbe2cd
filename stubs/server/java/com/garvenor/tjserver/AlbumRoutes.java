// Part of the replacement for the app's backend server (stubs/server, see TjServer).
package com.garvenor.tjserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static com.garvenor.tjserver.TjServer.reply;

/**
 * Routes of the picking and publishing area (part of the server replacement in stubs/server): the
 * online materials and the topic list, each by pages after a cursor, and publishing a theme into a
 * topic or a post under a theme. A published picture is kept as &lt;dir&gt;/&lt;id&gt;sh.ext (shown) and
 * &lt;id&gt;or.ext (full), its layer XML as &lt;id&gt;.xml and its layer pictures under their own names,
 * all at the files address, which is where copying a theme fetches them from. A collage's XML and
 * layer pictures sent alone (UploadCollage) are kept there under their own names.
 */
class AlbumRoutes implements TjServer.Routes {

    static final int MATERIAL_PAGE = 9;
    static final int TOPIC_PAGE = 10;

    @Override
    public void register(TjServer s) {
        s.route("ShowList", r -> materials(s, null));
        s.route("ShowNextLIst", r -> materials(s, r.get("imageID")));
        s.route("GetTopic", r -> topics(s, null));
        s.route("GetTopicNext", r -> topics(s, r.get("topicID")));
        s.route("ReleaseTheme", r -> {
            State.User u = r.user();
            String tpid = r.get("topicID");
            if (u == null || tpid == null || (!"0".equals(tpid) && s.state.find("topics", "tpid", tpid) == null)) {
                return reply("0");
            }
            JsonObject theme = publish(s, r, u, "themes", "thid", "th");
            theme.addProperty("tpid", tpid);
            Map<String, Object> m = reply("1");
            m.put("thid", theme.get("thid").getAsString());
            return m;
        });
        s.route("ReleasePost", r -> {
            State.User u = r.user();
            JsonObject theme = s.state.find("themes", "thid", String.valueOf(r.get("themeID")));
            if (u == null || theme == null) {
                return reply("0");
            }
            JsonObject post = publish(s, r, u, "posts", "ptid", "pt");
            post.addProperty("thid", theme.get("thid").getAsString());
            post.addProperty("tpid", theme.get("tpid").getAsString());
            Map<String, Object> m = reply("1");
            m.put("ptid", post.get("ptid").getAsString());
            return m;
        });
        s.route("UploadCollage", r -> {
            String name = r.get("xmlName");
            if (name == null || r.get("xmlData") == null) {
                return reply("0");
            }
            s.files.put(name, Base64.getMimeDecoder().decode(r.get("xmlData")));
            putLayers(s, r);
            return reply("1");
        });
    }

    /** Stores the sent picture, XML and layer pictures and adds the new item to the list. */
    private static JsonObject publish(TjServer s, TjServer.Req r, State.User u, String list, String idKey, String prefix)
            throws Exception {
        int last = 0;
        for (JsonObject o : s.state.list(list)) {
            last = Math.max(last, o.get(idKey).getAsInt());
        }
        String id = String.valueOf(last + 1);
        String name = String.valueOf(r.get("imageName"));
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        byte[] picture = Base64.getMimeDecoder().decode(String.valueOf(r.get("imageData")));
        String file = prefix + "/" + prefix + id + "sh" + ext;
        s.files.put(file, picture);
        s.files.put(prefix + "/" + prefix + id + "or" + ext, picture);
        if (r.get("xmlData") != null) {
            s.files.put(prefix + id + ".xml", Base64.getMimeDecoder().decode(r.get("xmlData")));
        }
        putLayers(s, r);
        JsonObject o = new JsonObject();
        o.addProperty(idKey, id);
        o.addProperty("usid", u.id);
        o.addProperty("file", file);
        o.addProperty("text", r.text("text") == null ? "" : r.text("text"));
        o.addProperty("tmcl", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("stsh", r.get("stsh") == null ? "0" : r.get("stsh"));
        o.addProperty("share", r.get("share") == null ? "1" : r.get("share"));
        s.state.list(list).add(o);
        return o;
    }

    /** Stores each sent layer picture (form field layer_&lt;name&gt;) under its name. */
    private static void putLayers(TjServer s, TjServer.Req r) throws Exception {
        for (Map.Entry<String, String> e : r.form.entrySet()) {
            if (e.getKey().startsWith("layer_")) {
                s.files.put(e.getKey().substring(6), Base64.getMimeDecoder().decode(e.getValue()));
            }
        }
    }

    /** The materials after the one with pkid `after` (from the first when null), one page. */
    private static Map<String, Object> materials(TjServer s, String after) {
        List<Map<String, String>> data = new ArrayList<>();
        for (JsonObject o : page(s.state.list("materials"), "pkid", after, MATERIAL_PAGE)) {
            data.add(Map.of("pkid", o.get("pkid").getAsString(), "file", o.get("file").getAsString()));
        }
        Map<String, Object> m = reply("1");
        m.put("showUrl", s.filesUrl());
        m.put("imageUrl", s.filesUrl());
        m.put("data", data);
        return m;
    }

    /** The topics after the one with tpid `after`, one page; names Base64 as the app decodes them. */
    private static Map<String, Object> topics(TjServer s, String after) {
        List<Map<String, String>> result = new ArrayList<>();
        for (JsonObject o : page(s.state.list("topics"), "tpid", after, TOPIC_PAGE)) {
            result.add(Map.of("tpid", o.get("tpid").getAsString(), "name", TjServer.b64(o.get("name").getAsString()),
                    "file", o.get("file").getAsString()));
        }
        Map<String, Object> m = reply("1");
        m.put("URLHeader", s.filesUrl());
        m.put("result", result);
        return m;
    }

    private static List<JsonObject> page(List<JsonObject> all, String key, String after, int size) {
        int from = 0;
        if (after != null) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).get(key).getAsString().equals(after)) {
                    from = i + 1;
                }
            }
        }
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }
}
