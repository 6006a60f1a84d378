// Stand-in of the app's server for development and tests, doing the real work on its own data
// (stubs/server/data): search, count, regions, exposes, imprints, contact requests, sign-in,
// Merkzettel per user and generated pictures, in the formats the app reads.
package de.quamenia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class StandInServer implements HttpHandler {

    private static final String API_KEY = "wgapp-android-key";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String OK = "{\"status\":\"ok\"}";

    private static StandInServer forTests;

    private final HttpServer http;
    private final Listings data;
    private final Gson gson = new Gson();
    /** sessionKey -> user */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** user -> guids on the Merkzettel */
    private final Map<String, LinkedHashSet<String>> merkzettel = new HashMap<String, LinkedHashSet<String>>();
    /** onlineId -> received contact requests (JSON bodies) */
    private final Map<String, List<String>> contacts = new HashMap<String, List<String>>();

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply(int code, String json) {
            this(code, JSON, json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private StandInServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        data = new Listings(System.getProperty("wgapp.stub.data", "stubs/server/data"), System.currentTimeMillis());
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        }));
        http.start();
    }

    private static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in server could not start", e);
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server at " + server.address());
    }

    /**
     * One server per JVM for the tests, its address set as "wgapp.server" before the app reads it.
     * An address already set is kept and no server is started.
     */
    public static synchronized String startForTests() {
        String set = System.getProperty("wgapp.server");
        if (set != null) {
            return set;
        }
        forTests = start(0);
        System.setProperty("wgapp.server", forTests.address());
        return forTests.address();
    }

    /** The server startForTests started, null if it started none. */
    public static StandInServer forTests() {
        return forTests;
    }

    public String address() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** Contact requests received for a listing, as the JSON the app sent. */
    public synchronized List<String> contactsFor(String onlineId) {
        List<String> list = contacts.get(onlineId);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** Guids on the user's Merkzettel, in the order they were added. */
    public synchronized List<String> merkzettelOf(String user) {
        LinkedHashSet<String> guids = merkzettel.get(user);
        return guids == null ? new ArrayList<String>() : new ArrayList<String>(guids);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = answer(ex);
        } catch (RuntimeException e) {
            reply = new Reply(500, "{\"error\":\"" + e + "\"}");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private synchronized Reply answer(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host != null ? "http://" + host + "/" : address();
        String[] path = ex.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();

        if (path[0].equals("search") || path[0].equals("count")) {
            List<JsonObject> hits = data.search(value(q, "region", ""), number(q, "minprice", 0), number(q, "maxprice", 0),
                    number(q, "minsize", 0), number(q, "maxsize", 0), value(q, "sortby", "createdate desc"));
            if (path[0].equals("count")) {
                return new Reply(200, "text/plain; charset=utf-8", String.valueOf(hits.size()).getBytes(StandardCharsets.UTF_8));
            }
            return new Reply(200, result(hits, number(q, "cp", 1), number(q, "ps", 500), base));
        }
        if (path[0].equals("region")) {
            return new Reply(200, gson.toJson(data.regions(value(q, "q", ""), false, Integer.MAX_VALUE)));
        }
        if (path[0].equals("autocomplete")) {
            if (!API_KEY.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                return new Reply(401, "{\"error\":\"unauthorized\"}");
            }
            return new Reply(200, gson.toJson(data.regions(value(q, "q", ""), true, 10)));
        }
        if (path[0].equals("expose") && path.length == 2) {
            // by online id, as the app asks, or by guid, as the app's shared link names the room
            JsonObject l = path[1].startsWith("g-") ? data.byGuid(path[1]) : data.byOnlineId(path[1]);
            return l == null ? new Reply(404, "{\"error\":\"not found\"}") : new Reply(200, gson.toJson(data.expose(l, base)));
        }
        if (path[0].equals("imprint") && path.length == 2) {
            return new Reply(200, gson.toJson(data.imprint(path[1])));
        }
        if (path[0].equals("contact") && path.length == 2 && method.equals("POST")) {
            return contact(path[1], body(ex));
        }
        if (path[0].equals("login") && method.equals("POST")) {
            return login(params(body(ex)));
        }
        if (path[0].equals("merkzettel") && path.length == 3 && path[2].equals("merkerlist")) {
            return merkzettel(path[1], method, q, base);
        }
        if (path[0].equals("pictures") && path.length == 3 && path[1].matches("thumb|medium|xxl")) {
            return new Reply(200, "image/png", picture(path[1], path[2]));
        }
        return new Reply(404, "{\"error\":\"unknown path\"}");
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String value(Map<String, String> q, String key, String fallback) {
        return q.containsKey(key) ? q.get(key) : fallback;
    }

    private static int number(Map<String, String> q, String key, int fallback) {
        return q.containsKey(key) ? Integer.parseInt(q.get(key)) : fallback;
    }

    /** Page cp (from 1) of size ps of the hits, with the paging of all of them. */
    private String result(List<JsonObject> hits, int cp, int ps, String base) {
        JsonArray items = new JsonArray();
        for (int i = (cp - 1) * ps; i < hits.size() && i < cp * ps; i++) {
            items.add(data.item(hits.get(i), base));
        }
        JsonObject r = new JsonObject();
        r.add("items", items);
        r.addProperty("currentPage", cp);
        r.addProperty("lastPage", Math.max(1, (hits.size() + ps - 1) / ps));
        r.addProperty("totalCount", hits.size());
        return gson.toJson(r);
    }

    private Reply contact(String onlineId, String body) {
        if (data.byOnlineId(onlineId) == null) {
            return new Reply(404, "{\"error\":\"not found\"}");
        }
        JsonObject c;
        try {
            c = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new Reply(400, "{\"error\":\"no contact\"}");
        }
        JsonElement name = c.get("name");
        JsonElement email = c.get("email");
        if (name == null || name.getAsString().trim().isEmpty() || email == null || !email.getAsString().contains("@")) {
            return new Reply(400, "{\"error\":\"name and email needed\"}");
        }
        if (!contacts.containsKey(onlineId)) {
            contacts.put(onlineId, new ArrayList<String>());
        }
        contacts.get(onlineId).add(body);
        return new Reply(200, OK);
    }

    private Reply login(Map<String, String> form) {
        String user = value(form, "user", "");
        JsonElement password = data.users.get(user);
        if (password == null || !password.getAsString().equals(form.get("password"))) {
            return new Reply(401, "{\"error\":\"wrong user or password\"}");
        }
        String sessionKey = "s-" + UUID.randomUUID();
        sessions.put(sessionKey, user);
        JsonObject r = new JsonObject();
        r.addProperty("authToken", "t-" + UUID.randomUUID());
        r.addProperty("sessionKey", sessionKey);
        return new Reply(200, gson.toJson(r));
    }

    private Reply merkzettel(String sessionKey, String method, Map<String, String> q, String base) {
        String user = sessions.get(sessionKey);
        if (user == null) {
            return new Reply(400, "{\"error\":\"unknown session\"}");
        }
        if (!merkzettel.containsKey(user)) {
            merkzettel.put(user, new LinkedHashSet<String>());
        }
        LinkedHashSet<String> guids = merkzettel.get(user);
        if (method.equals("PUT") || method.equals("DELETE")) {
            for (String guid : value(q, "id", "").split(",")) {
                if (guid.isEmpty()) {
                    continue;
                }
                if (method.equals("PUT")) {
                    guids.add(guid);
                } else {
                    guids.remove(guid);
                }
            }
            return new Reply(200, OK);
        }
        List<JsonObject> listed = new ArrayList<JsonObject>();
        for (String guid : guids) {
            JsonObject l = data.byGuid(guid);
            if (l != null) {
                listed.add(l);
            }
        }
        return new Reply(200, result(listed, number(q, "cp", 1), number(q, "ps", 100), base));
    }

    /** A small PNG in a colour taken from the file name; larger for the larger sizes. */
    private static byte[] picture(String size, String file) throws IOException {
        int scale = size.equals("thumb") ? 1 : size.equals("medium") ? 2 : 4;
        BufferedImage img = new BufferedImage(64 * scale, 48 * scale, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = file.contains("nopicthumb") ? Color.LIGHT_GRAY
                : Color.getHSBColor((file.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        g.setColor(c);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(c.darker());
        g.fillRect(img.getWidth() / 4, img.getHeight() / 3, img.getWidth() / 2, img.getHeight() / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
