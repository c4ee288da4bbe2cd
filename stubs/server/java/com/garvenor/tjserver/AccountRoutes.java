// Part of the replacement for the app's backend server (stubs/server, see TjServer).
package com.garvenor.tjserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.garvenor.tjserver.TjServer.b64;
import static com.garvenor.tjserver.TjServer.reply;

/**
 * Routes of the account area (part of the server replacement in stubs/server): sign-in, the profile
 * (name, signature, avatar), the start and daily records, and the own-topic sync.
 */
class AccountRoutes implements TjServer.Routes {

    @Override
    public void register(TjServer s) {
        // typeAccount ("1" QQ, "2" WeChat, "3" Weibo, as BindAccount) and the platform's accountID:
        // a known account signs in with a new token, an unknown one becomes a new user named after its id.
        s.route("Login", r -> {
            String type = r.get("typeAccount");
            String account = r.get("accountID");
            if (type == null || account == null || account.isEmpty()) {
                return reply("0");
            }
            State.User u = s.state.userByAccount(type, account);
            boolean isNew = u == null;
            if (isNew) {
                u = s.state.addUser();
                u.binds.put(type, account);
            }
            u.token = State.newToken();
            Map<String, Object> m = reply("1");
            m.put("data", isNew ? "register" : "login");
            m.put("userID", u.id);
            m.put("nickName", b64(u.nickName));
            m.put("signature", b64(u.signature));
            m.put("avatar", u.avatar == null ? "" : s.filesUrl() + u.avatar);
            m.put("token", u.token);
            m.put("VIP", "0"); // nothing here makes an account a member
            m.put("vipDedline", "0");
            return m;
        });
        // "3": another user has the name; "4": it holds a word of the seed's sensitiveWords.
        s.route("ModifyName", r -> {
            State.User u = r.user();
            String name = r.text("userName");
            if (u == null || name == null) {
                return reply("0");
            }
            State.User other = s.state.userByName(name);
            if (other != null && other != u) {
                return reply("3");
            }
            for (JsonElement w : s.state.seed("sensitiveWords").getAsJsonArray()) {
                if (name.contains(w.getAsString())) {
                    return reply("4");
                }
            }
            u.nickName = name;
            return reply("1");
        });
        s.route("ModifySignature", r -> {
            State.User u = r.user();
            if (u == null || r.get("signatureText") == null) {
                return reply("0");
            }
            u.signature = r.text("signatureText");
            return reply("1");
        });
        // The picture is stored as av<userID>.jpg and served back at avatURL.
        s.route("ModifyAvatar", r -> {
            State.User u = r.user();
            if (u == null || r.get("avatarData") == null) {
                return reply("0");
            }
            u.avatar = "av" + u.id + ".jpg";
            s.files.put(u.avatar, Base64.getMimeDecoder().decode(r.get("avatarData")));
            Map<String, Object> m = reply("1");
            m.put("avatURL", s.filesUrl() + u.avatar);
            return m;
        });
        s.record("LoginRecord");
        s.record("NotLoginRecord");
        s.record("LoginDay");
        // The app's unsynced own-topic rows are kept; the reply lists every own topic of the user with
        // isma "1" where the user owns the topic (its usid).
        s.route("TopicInter", r -> {
            State.User u = r.user();
            if (u == null || r.get("clientOwnTopicData") == null) {
                return reply("0");
            }
            for (JsonElement e : JsonParser.parseString(r.get("clientOwnTopicData")).getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject();
                u.topics.put(row.get("socialID").getAsString(), row);
            }
            List<Map<String, String>> data = new ArrayList<>();
            for (String tpid : u.topics.keySet()) {
                JsonObject topic = s.state.find("topics", "tpid", tpid);
                Map<String, String> d = new LinkedHashMap<>();
                d.put("tpid", tpid);
                d.put("isma", topic != null && u.id.equals(topic.get("usid").getAsString()) ? "1" : "0");
                data.add(d);
            }
            Map<String, Object> m = reply("1");
            m.put("uploadComleted", "1");
            m.put("data", data);
            return m;
        });
        // The app applied the owner flags: they are kept on the user's rows.
        s.route("TopicComplete", r -> {
            State.User u = r.user();
            if (u == null || r.get("serverOwnTopicData") == null) {
                return reply("0");
            }
            for (JsonElement e : JsonParser.parseString(r.get("serverOwnTopicData")).getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject();
                JsonObject row = u.topics.get(d.get("tpid").getAsString());
                if (row != null) {
                    row.addProperty("properieter", Integer.parseInt(d.get("isma").getAsString()));
                }
            }
            return reply("1");
        });
    }
}
