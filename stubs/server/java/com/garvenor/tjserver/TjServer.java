// Replacement for the app's backend server (not served): see the class comment below.
package com.garvenor.tjserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's backend server (not the original): a small working HTTP server on the JDK's
 * com.sun.net.httpserver that answers every Constants.UrlXxx route from its own state.
 *
 * How it is laid out (later areas add their routes the same way):
 * - A route is the path after the server address: Constants.UrlXxx = UrlServer + "Xxx" is route "Xxx".
 *   Requests are POST forms as Volley sends them (application/x-www-form-urlencoded, UTF-8); a route gets
 *   a {@link Req} (r.get("topicID"), r.text("userName") for a Base64 text, r.user() = the signed-in user
 *   by userID + token) and returns the reply: a Map / Gson JsonElement / any object Gson writes, or a
 *   String. {@link #reply(String)} starts a reply map {"status": s}. authorityKey is never checked.
 * - Each area keeps its routes in a class of its own in this package that implements {@link Routes}, e.g.
 *       class CommunityRoutes implements TjServer.Routes {
 *           public void register(TjServer s) {
 *               s.route("Topic", r -> { Map<String, Object> m = reply("1"); ...; return m; });
 *           }
 *       }
 *   and registers it with ONE line in {@link #registerAreas()}, in the slot of its branch (the blank
 *   lines between the slots keep git merges of different branches apart).
 * - State ({@link State}): users with ids, tokens and profiles; s.state.list("topics") = a mutable list
 *   of JsonObjects, first filled from the seed list of that name (stubs/server/seed.json: lists no screen
 *   creates: banners, recommends, sectors, topics, themes, materials, appRecommends, faceTemplates,
 *   sensitiveWords); s.state.area(MyState.class) = one object of an area's own class per state. Texts
 *   are kept plain in state and seed; replies Base64 them with {@link #b64(String)} where the models do.
 *   Every route runs holding the server's lock; read s.state inside the route (reset() replaces it).
 * - Files ({@link FileStore}): served under "files/" (GET or POST); {@link #filesUrl()} is the URLHeader /
 *   avatURLHeader; s.files.put(name, bytes) stores an upload (avatars are av&lt;userID&gt;.jpg); seed
 *   pictures lie in stubs/server/files. Record routes (logs the app only prints): {@link #record(String)}.
 * - Start: {@link #start(int)} (0 = a free port), {@link #reset()} brings state and uploads back to the
 *   seed; alone: java -cp ... com.garvenor.tjserver.TjServer PORT [SEED_DIR] (seed dir default
 *   stubs/server, or the system property tj.seed).
 */
public class TjServer {

    /** An area's routes: registered once per server. */
    public interface Routes {
        void register(TjServer s);
    }

    /** A route: computes the reply from the state and the request. */
    public interface Route {
        Object handle(Req r) throws Exception;
    }

    private void registerAreas() {
        new AccountRoutes().register(this); // login, profile, records, own-topic sync
        new PayRoutes().register(this); // the membership order
        new AlbumRoutes().register(this); // materials, topics by pages, publishing themes and posts
        new LayerRoutes().register(this); // the expression template list, the tool record
        new CommunityRoutes().register(this); // topics, themes, posts, replies, likes, reports, notices
        new MineRoutes().register(this); // collections, binds, app recommends, messages, own works
        new FindRoutes().register(this); // the Find tab - banners, recommends, the feed, sectors, hot topics, search, a theme
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public final File seedDir;
    public final FileStore files;
    public State state;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;

    public TjServer(File seedDir) throws IOException {
        this.seedDir = seedDir;
        this.files = new FileStore(new File(seedDir, "files"));
        this.state = new State(new File(seedDir, "seed.json"));
        registerAreas();
    }

    public static TjServer start(int port) throws IOException {
        TjServer s = new TjServer(new File(System.getProperty("tj.seed", "stubs/server")));
        s.listen(port);
        return s;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length > 1) {
            System.setProperty("tj.seed", args[1]);
        }
        TjServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("tj server at " + s.address());
        Thread.currentThread().join(); // its threads are daemons: keep the process up
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tj-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Brings the state back to the seed and drops the uploads. */
    public void reset() throws IOException {
        synchronized (this) {
            state = new State(new File(seedDir, "seed.json"));
            files.clearUploads();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The server address as the app's setting "tj.server" takes it. */
    public String address() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** URLHeader / avatURLHeader: files are served at filesUrl() + name. */
    public String filesUrl() {
        return address() + "files/";
    }

    public void route(String name, Route r) {
        routes.put(name, r);
    }

    /** A record route: keeps the sent form in state.records and answers status "1". */
    public void record(String name) {
        route(name, r -> {
            Map<String, String> rec = new LinkedHashMap<>(r.form);
            rec.put("route", name);
            state.records.add(rec);
            return reply("1");
        });
    }

    public static Map<String, Object> reply(String status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        return m;
    }

    public static String b64(String text) {
        return text == null ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String unb64(String text) {
        return text == null ? null : new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("files/")) {
                byte[] data = files.get(path.substring(6));
                if (data == null) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, FileStore.type(path, data), data);
                }
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(this, path, parseForm(ex.getRequestURI().getRawQuery(), body));
            Object out;
            synchronized (this) {
                out = route.handle(req);
            }
            String text = out instanceof String ? (String) out : GSON.toJson(out);
            send(ex, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> parseForm(String query, byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        String all = (query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8);
        for (String pair : all.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    /** One request: its route name and form fields. */
    public static final class Req {
        public final TjServer server;
        public final String path;
        public final Map<String, String> form;

        Req(TjServer server, String path, Map<String, String> form) {
            this.server = server;
            this.path = path;
            this.form = form;
        }

        public String get(String name) {
            return form.get(name);
        }

        /** A Base64 field decoded (null when absent). */
        public String text(String name) {
            return unb64(form.get(name));
        }

        /** The user named by userID whose token matches, else null. */
        public State.User user() {
            State.User u = server.state.users.get(get("userID"));
            return u != null && u.token != null && u.token.equals(get("token")) ? u : null;
        }
    }
}
