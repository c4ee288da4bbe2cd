// Part of the replacement for the app's backend server (stubs/server, see TjServer).
package com.garvenor.tjserver;

import static com.garvenor.tjserver.TjServer.reply;

import java.util.Map;

/**
 * Layer editor routes (replacement server): the expression (face) template list that LayerXml asks for,
 * and the tool menu's usage record (TjToolActivity).
 * The templates are the seed's faceTemplates; their XML, preview (file + ".xml", ".jpg") and
 * layer pictures (rgba&lt;title&gt;.png) are served from the files path.
 */
public class LayerRoutes implements TjServer.Routes {
    public void register(TjServer s) {
        s.route("ExpressionTemplateList", r -> {
            Map<String, Object> m = reply("1");
            m.put("expressionTemplateURLHeader", s.filesUrl());
            m.put("result", s.state.list("faceTemplates"));
            return m;
        });
        s.record("AlbumToolRecord");
    }
}
