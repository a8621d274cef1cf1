/* Stand-in for the app's server, which can't be reached here: HTTP and WebSocket on 127.0.0.1 over
 * in-memory data that the calls change. It also answers the geocoding and places calls, the Vimeo
 * call and the image CDN. Seed data: seed.json beside this file. */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pellefen.util.Hosts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class StandInServer extends Dispatcher {

    public static final int PAGE = 20;
    private static StandInServer shared;

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Object lock = new Object();
    private final byte[] image = png();

    private JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> authTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Set<String>> connections = new HashMap<>();
    private final Map<String, JsonObject> locations = new HashMap<>();
    private final List<JsonObject> postedLocations = new ArrayList<>();
    private final Map<String, JsonObject> requests = new LinkedHashMap<>();
    private final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, Set<String>> unread = new HashMap<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private final Map<String, JsonObject> briefs = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> notices = new HashMap<>();
    private final Map<String, JsonObject> plans = new HashMap<>();
    private final Map<String, Map<String, Integer>> usage = new HashMap<>();
    private final List<String> invited = new ArrayList<>();
    private final Map<String, WebSocket> sockets = new HashMap<>();
    private final Map<String, String> openConversation = new HashMap<>();
    private final Map<String, Long> delays = new HashMap<>();
    private final Set<String> refused = new HashSet<>();
    private int nextId;

    /** The server of this process, started once; the setting points the app at it. */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            shared = new StandInServer();
            shared.start();
            System.setProperty(Hosts.SETTING, shared.url());
        }
        return shared;
    }

    public void start() {
        reset();
        server.setDispatcher(this);
        try {
            server.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Back to the seed data; sessions and sockets are dropped. */
    public void reset() {
        synchronized (lock) {
            seed = new JsonParser().parse(new InputStreamReader(StandInServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            users.clear(); authTokens.clear(); refreshTokens.clear(); devices.clear(); connections.clear(); locations.clear();
            postedLocations.clear(); calls.clear(); requests.clear(); conversations.clear(); messages.clear(); unread.clear(); briefs.clear();
            plans.clear(); usage.clear(); invited.clear(); openConversation.clear(); notices.clear(); delays.clear(); refused.clear();
            for (WebSocket ws : sockets.values()) ws.close(1000, null);
            sockets.clear();
            long now = System.currentTimeMillis();
            for (JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                users.put(str(u, "id"), u);
                connections.put(str(u, "id"), new HashSet<String>());
                plans.put(str(u, "id"), seed.getAsJsonObject("plans").getAsJsonObject(str(u, "plan")).deepCopy());
            }
            for (JsonElement e : seed.getAsJsonArray("connections")) {
                connect(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString());
            }
            for (JsonElement e : seed.getAsJsonArray("locations")) {
                JsonObject l = e.getAsJsonObject();
                l.addProperty("ts", now - 3600_000L);
                locations.put(str(l, "usr"), l);
            }
            for (JsonElement e : seed.getAsJsonArray("requests")) {
                JsonObject r = e.getAsJsonObject();
                r.addProperty("ts", now - 600_000L);
                requests.put(str(r, "id"), r);
            }
            for (JsonElement e : seed.getAsJsonArray("conversations")) {
                JsonObject c = e.getAsJsonObject();
                conversations.put(str(c, "id"), c);
            }
            JsonArray seedMessages = seed.getAsJsonArray("messages");
            for (int i = 0; i < seedMessages.size(); i++) {
                JsonObject m = seedMessages.get(i).getAsJsonObject();
                m.addProperty("ts", now - (seedMessages.size() - i) * 60_000L);
                addMessage(m);
            }
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("unread").entrySet()) {
                for (JsonElement id : e.getValue().getAsJsonArray()) unreadOf(e.getKey()).add(id.getAsString());
            }
            for (JsonElement e : seed.getAsJsonArray("briefs")) {
                JsonObject b = e.getAsJsonObject();
                briefs.put(str(b, "id"), b);
            }
            for (JsonElement e : seed.getAsJsonArray("notifications")) {
                JsonObject n = e.getAsJsonObject();
                n.addProperty("evt", timeUuid(now - 7200_000L).toString());
                n.addProperty("dt", (now - 7200_000L) / 1000);
                noticesOf(str(n, "usr")).add(n);
            }
            nextId = 100;
        }
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    // ---- controls for a run: what a server-side event or another user would do ----

    /** Makes every issued auth token expire, as the server's clock would. */
    public void expireTokens() {
        synchronized (lock) {
            authTokens.clear();
        }
    }

    /** A message from one user into a conversation, with the events it causes. */
    public JsonObject sendMessage(String from, String convId, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("conv", convId);
        m.addProperty("content", content);
        m.addProperty("sender", from);
        m.addProperty("type", 0);
        m.addProperty("ts", System.currentTimeMillis());
        synchronized (lock) {
            return postMessage(from, m);
        }
    }

    /** A user typing (or stopping) in a conversation. */
    public void typing(String from, String convId, boolean typing) {
        synchronized (lock) {
            JsonObject c = conversations.get(convId);
            for (JsonElement s : c.getAsJsonArray("subscribers")) {
                if (!s.getAsString().equals(from)) push(s.getAsString(), typingEvent(from, typing));
            }
        }
    }

    /** A connection request from one user to another. */
    public JsonObject sendRequest(String from, String to, String reason) {
        JsonObject r = new JsonObject();
        r.addProperty("usr", to);
        r.addProperty("sta", 0);
        r.addProperty("rsn", reason);
        r.addProperty("ic", false);
        synchronized (lock) {
            return createRequest(from, r);
        }
    }

    /** A user asks another for an instant connection. */
    public JsonObject instantConnect(String from, String to) {
        JsonObject r = obj("usr", to);
        r.addProperty("sta", 1);
        synchronized (lock) {
            return createRequest(from, r);
        }
    }

    /** A user removes a contact. */
    public void removeContact(String from, String removed) {
        synchronized (lock) {
            disconnect(from, removed);
        }
    }

    /** Answers to a call (method and path, as count takes it) come the given time late, as over a slow network. */
    public void slow(String call, long millis) {
        synchronized (lock) {
            delays.put(call, millis);
        }
    }

    /** The next call (method and path, as count takes it) fails with a server error. */
    public void refuseNext(String call) {
        synchronized (lock) {
            refused.add(call);
        }
    }

    /** The server ends a user's socket with a normal close, as when it restarts. */
    public void closeSocket(String uid) {
        synchronized (lock) {
            WebSocket ws = sockets.remove(uid);
            if (ws != null) ws.close(1000, null);
        }
    }

    /** A user answers a request that another sent. */
    public void answerRequest(String requestId, boolean accept) {
        synchronized (lock) {
            answer(requests.get(requestId), accept);
        }
    }

    /** An information notice of the given type (0, 5 or 6) to a user; it is kept among the user's notices. */
    public void notice(String to, int type, String title, String link) {
        JsonObject info = new JsonObject();
        info.addProperty("title", title);
        info.addProperty("link", link);
        synchronized (lock) {
            JsonObject pushed = keepNotice(to, type == 5 ? "brief_was_shared" : type == 6 ? "brief_was_approved_denied" : "blink_notification", info).deepCopy();
            // String values inside a WebSocket notice's info are JSON-encoded, as the app reads them.
            pushed.getAsJsonObject("info").addProperty("title", gson.toJson(title));
            pushed.getAsJsonObject("info").addProperty("link", gson.toJson(link));
            JsonObject data = new JsonObject();
            data.addProperty("type", type);
            data.add("notif", pushed);
            push(to, event("ninfo", data));
        }
    }

    /** Keeps a notice of the given kind among a user's notices, and returns it. */
    private JsonObject keepNotice(String to, String type, JsonObject info) {
        JsonObject notif = new JsonObject();
        notif.addProperty("evt", timeUuid(System.currentTimeMillis()).toString());
        notif.addProperty("type", type);
        notif.add("info", info);
        notif.addProperty("dt", System.currentTimeMillis() / 1000);
        noticesOf(to).add(notif);
        return notif;
    }

    private List<JsonObject> noticesOf(String uid) {
        if (!notices.containsKey(uid)) notices.put(uid, new ArrayList<JsonObject>());
        return notices.get(uid);
    }

    /** The user's plan becomes another one (free or pro). */
    public void changePlan(String uid, String planName) {
        synchronized (lock) {
            plans.put(uid, seed.getAsJsonObject("plans").getAsJsonObject(planName).deepCopy());
            JsonObject data = new JsonObject();
            data.addProperty("type", 8);
            data.add("plan", planJson(uid));
            push(uid, event("ninfo", data));
        }
    }

    /** n more photographers in Madrid, each a contact of the given user. */
    public void addContacts(String of, int n) {
        synchronized (lock) {
            for (int i = 0; i < n; i++) {
                String id = UUID.randomUUID().toString();
                JsonObject u = obj("id", id);
                u.addProperty("fname", "Person");
                u.addProperty("lname", String.valueOf(i + 1));
                u.addProperty("email", "person" + (i + 1) + "@example.com");
                u.addProperty("plan", "free");
                u.add("tags", single(new JsonPrimitive("r:photographer")));
                users.put(id, u);
                connections.put(id, new HashSet<String>());
                plans.put(id, seed.getAsJsonObject("plans").getAsJsonObject("free").deepCopy());
                connect(of, id);
                JsonObject l = obj("usr", id);
                l.addProperty("lat", 40.41 + i * 0.001);
                l.addProperty("lng", -3.70);
                l.addProperty("ci", "Madrid");
                l.addProperty("co", "ES");
                l.addProperty("ts", System.currentTimeMillis());
                locations.put(id, l);
            }
        }
    }

    /** n more group conversations of the given users, each with one message from the first. */
    public void addConversations(int n, String... members) {
        synchronized (lock) {
            for (int i = 0; i < n; i++) {
                JsonObject wanted = new JsonObject();
                wanted.add("subscribers", gson.toJsonTree(members));
                wanted.addProperty("topic", "Group " + (i + 1));
                JsonObject c = createConversation(members[0], wanted);
                JsonObject m = obj("conv", str(c, "id"));
                m.addProperty("sender", members[0]);
                m.addProperty("content", "Hello group " + (i + 1));
                m.addProperty("type", 0);
                m.addProperty("ts", System.currentTimeMillis() - (n - i) * 1000L);
                addMessage(m);
            }
        }
    }

    /** How much of a plan's feature a user has used. */
    public void setUsage(String uid, String feature, int count) {
        synchronized (lock) {
            usageOf(uid).put(feature, count);
        }
    }

    public String deviceOf(String uid) {
        synchronized (lock) {
            return devices.get(uid);
        }
    }

    public List<JsonObject> postedLocations() {
        synchronized (lock) {
            return new ArrayList<>(postedLocations);
        }
    }

    public boolean connected(String a, String b) {
        synchronized (lock) {
            return connections.get(a).contains(b);
        }
    }

    public JsonObject request(String id) {
        synchronized (lock) {
            return requests.get(id);
        }
    }

    public List<JsonObject> messagesOf(String convId) {
        synchronized (lock) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : messages) if (str(m, "conv").equals(convId)) list.add(m);
            return list;
        }
    }

    /** The one-to-one conversation of two users, or null. */
    public String conversationWith(String a, String b) {
        synchronized (lock) {
            for (JsonObject c : conversations.values()) {
                JsonArray s = c.getAsJsonArray("subscribers");
                if (s.size() == 2 && s.contains(new JsonPrimitive(a)) && s.contains(new JsonPrimitive(b))) return str(c, "id");
            }
            return null;
        }
    }

    public JsonObject brief(String id) {
        synchronized (lock) {
            return briefs.get(id);
        }
    }

    public List<String> invited() {
        synchronized (lock) {
            return new ArrayList<>(invited);
        }
    }

    public String openConversationOf(String uid) {
        synchronized (lock) {
            return openConversation.get(uid);
        }
    }

    // ---- HTTP ----

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = HttpUrl.parse("http://127.0.0.1" + request.getPath());
        String path = url.encodedPath();
        String method = request.getMethod();
        Long delay;
        synchronized (lock) {
            calls.put(method + " " + path, count(method + " " + path) + 1);
            delay = delays.get(method + " " + path);
        }
        if (delay != null) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (lock) {
            try {
                if (refused.remove(method + " " + path)) return error(500, "Server error");
                if (path.equals("/") && url.queryParameter("session") != null) return webSocket(url.queryParameter("session"));
                if (path.startsWith("/maps/api/")) return maps(path, url);
                if (path.startsWith("/api/v2/video/")) return vimeo(path);
                // Any image path, whatever its extension, gets the same PNG, unlike a real image
                // host, which serves the picture asked for.
                if (path.matches(".*\\.(jpe?g|png|gif)$")) return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image));
                if (path.equals("/users/help_access") && method.equals("POST")) return forgotPassword(form(request));
                if (path.equals("/api/v1/tokens") && method.equals("POST")) return login(body(request));
                if (path.equals("/api/v1/tokens") && method.equals("PUT")) return refresh(body(request));
                String me = me(request);
                if (me == null) return error(401, "Your session has expired");
                return api(me, method, path, url, request);
            } catch (RuntimeException e) {
                return error(500, "Server error: " + e);
            }
        }
    }

    private MockResponse api(String me, String method, String path, HttpUrl url, RecordedRequest request) {
        Matcher m;
        if (path.equals("/api/v1/tokens") && method.equals("DELETE")) {
            authTokens.values().removeAll(Collections.singleton(me));
            refreshTokens.values().removeAll(Collections.singleton(me));
            return new MockResponse().setResponseCode(204);
        }
        if (path.equals("/api/v1/tokens/web")) return ok(obj("tkn", UUID.randomUUID().toString()));
        if (path.equals("/api/v1/users/me")) {
            JsonObject r = new JsonObject();
            r.add("user", user(me, me));
            r.add("location", location(me));
            return counted(me, withPlan(me, r));
        }
        if ((m = match("/api/v1/users/slug/([^/]+)", path)) != null) {
            for (JsonObject u : users.values()) if (m.group(1).equals(str(u, "slug"))) return userResponse(me, str(u, "id"));
            return error(404, "No such user");
        }
        if ((m = match("/api/v1/users/search/(\\w+)/text/([^/]*)/sort/ql", path)) != null) return search(me, m.group(1), decode(m.group(2)), null, null, null, url);
        if ((m = match("/api/v1/users/search/(\\w+)/general/([^/]*)/([^/]*)/([^/]*)/sort/ql", path)) != null)
            return search(me, m.group(1), null, decode(m.group(2)), decode(m.group(3)), decode(m.group(4)), url);
        if ((m = match("/api/v1/users/([^/]+)/connections", path)) != null) return ok(gson.toJsonTree(new ArrayList<>(connections.get(m.group(1)))));
        if (path.equals("/api/v1/users")) {
            JsonArray list = new JsonArray(), found = new JsonArray();
            for (String id : url.queryParameterValues("ids[]")) {
                if (!users.containsKey(id)) continue;
                list.add(user(me, id));
                if (locations.containsKey(id)) found.add(locations.get(id));
            }
            JsonObject r = obj("users", list);
            r.add("locations", found);
            return ok(r);
        }
        if ((m = match("/api/v1/users/([^/]+)", path)) != null) {
            if (method.equals("DELETE")) {
                disconnect(me, m.group(1));
                return new MockResponse().setResponseCode(204);
            }
            return users.containsKey(m.group(1)) ? userResponse(me, m.group(1)) : error(404, "No such user");
        }
        if ((m = match("/api/v1/recommendations/([^/]+)", path)) != null) {
            JsonArray list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("recommendations")) if (str(e.getAsJsonObject(), "usr").equals(m.group(1))) list.add(e);
            return ok(obj("recommendations", list));
        }
        if (path.equals("/api/v1/locations") && method.equals("POST")) {
            JsonObject l = body(request).getAsJsonObject("location");
            l.addProperty("usr", me);
            locations.put(me, l);
            postedLocations.add(l);
            return new MockResponse().setResponseCode(201);
        }
        if (path.equals("/api/v1/notifications/recent")) {
            JsonArray list = new JsonArray();
            // Newest first.
            for (int i = noticesOf(me).size() - 1; i >= 0; i--) list.add(noticesOf(me).get(i));
            JsonObject r = obj("notifications", list);
            r.addProperty("new-notifications", list.size());
            r.addProperty("lastrcvd", "");
            return ok(r);
        }
        // requests
        if (path.equals("/api/v1/requests/recent") || path.equals("/api/v1/requests")) {
            if (method.equals("POST")) return createRequestResponse(me, body(request).getAsJsonObject("request"));
            return requestsResponse(me, null);
        }
        if (path.equals("/api/v1/requests/accept_all")) {
            JsonArray accepted = new JsonArray();
            for (JsonElement id : body(request).getAsJsonArray("ids")) {
                JsonObject r = requests.get(id.getAsString());
                if (r != null && str(r, "to").equals(me) && r.get("sta").getAsInt() == 0) {
                    answer(r, true);
                    accepted.add(id.getAsString());
                }
            }
            return ok(accepted);
        }
        if ((m = match("/api/v1/requests/([^/]+)", path)) != null) {
            JsonObject r = requests.get(m.group(1));
            if (r == null || !str(r, "to").equals(me) && !str(r, "from").equals(me)) return error(404, "No such request");
            if (method.equals("PUT")) {
                if (r.get("sta").getAsInt() != 0) return error(409, "This request was already answered");
                answer(r, body(request).getAsJsonObject("request").get("sta").getAsInt() == 1);
                return new MockResponse().setResponseCode(204);
            }
            return requestsResponse(me, m.group(1));
        }
        if (path.equals("/api/v1/invites")) return invite(body(request).getAsJsonObject("invite"));
        // conversations
        if (path.equals("/api/v1/conversations/list")) {
            int after = url.queryParameter("after") == null ? 0 : Integer.parseInt(url.queryParameter("after"));
            List<JsonObject> mine = conversationsOf(me);
            return conversationsResponse(me, mine.subList(Math.min(after, mine.size()), Math.min(after + PAGE, mine.size())), null);
        }
        if (path.equals("/api/v1/conversations/recent")) {
            List<JsonObject> mine = conversationsOf(me);
            return conversationsResponse(me, mine.subList(0, Math.min(3, mine.size())), null);
        }
        if (path.equals("/api/v1/conversations/search")) {
            String other = url.queryParameter("usr");
            for (JsonObject c : conversationsOf(me)) {
                JsonArray s = c.getAsJsonArray("subscribers");
                if (!c.get("multi").getAsBoolean() && s.contains(new JsonPrimitive(other))) return conversationsResponse(me, Collections.singletonList(c), lastPage(str(c, "id")));
            }
            return conversationsResponse(me, new ArrayList<JsonObject>(), new ArrayList<JsonObject>());
        }
        if (path.equals("/api/v1/conversations") && method.equals("POST")) {
            JsonObject c = body(request).getAsJsonObject("conversation");
            return conversationsResponse(me, Collections.singletonList(createConversation(me, c)), new ArrayList<JsonObject>());
        }
        if (path.equals("/api/v1/conversations/messages") && method.equals("POST")) {
            JsonObject msg = body(request).getAsJsonObject("message");
            if (!str(msg, "conv").equals("new") && !conversations.containsKey(str(msg, "conv"))) return error(404, "No such conversation");
            JsonObject posted = postMessage(me, msg);
            if (posted == null) return error(400, "A message needs some text");
            JsonObject r = new JsonObject();
            r.add("messages", single(posted));
            r.add("conversations", single(conversationJson(me, conversations.get(str(posted, "conv")))));
            r.add("users", new JsonArray());
            return ok(r);
        }
        if ((m = match("/api/v1/conversations/messages/([^/]+)", path)) != null) {
            String conv = m.group(1);
            List<JsonObject> all = messagesOf(conv);
            List<JsonObject> page = new ArrayList<>();
            if (url.queryParameter("before") != null) {
                int i = indexOf(all, url.queryParameter("before"));
                // Newest first: the app puts each one in front of what it has.
                for (int j = i - 1; j >= 0 && page.size() < PAGE; j--) page.add(all.get(j));
            } else {
                int i = indexOf(all, url.queryParameter("after"));
                page.addAll(all.subList(i + 1, all.size()));
            }
            return conversationsResponse(me, Collections.singletonList(conversations.get(conv)), page);
        }
        if ((m = match("/api/v1/conversations/mark_as_read/([^/]+)", path)) != null) {
            for (JsonObject msg : messagesOf(m.group(1))) unreadOf(me).remove(str(msg, "id"));
            return new MockResponse().setResponseCode(204);
        }
        if ((m = match("/api/v1/conversations/([^/]+)", path)) != null) {
            JsonObject c = conversations.get(m.group(1));
            if (c == null) return error(404, "No such conversation");
            return conversationsResponse(me, Collections.singletonList(c), lastPage(m.group(1)));
        }
        // briefs
        if (path.equals("/api/v1/briefs")) {
            int rs = url.queryParameter("rs") == null ? 3 : Integer.parseInt(url.queryParameter("rs"));
            JsonArray list = new JsonArray();
            Set<String> people = new HashSet<>();
            for (JsonObject b : briefs.values()) {
                boolean sent = str(b, "owner").equals(me);
                boolean received = b.getAsJsonObject("receivers").has(me);
                if ((rs & 1) != 0 && received || (rs & 2) != 0 && sent) {
                    JsonObject copy = b.deepCopy();
                    copy.addProperty("sent", sent);
                    list.add(copy);
                    people.add(str(b, "owner"));
                }
            }
            JsonObject r = obj("briefs", list);
            r.add("users", usersJson(me, people));
            return ok(r);
        }
        if ((m = match("/api/v1/briefs/([^/]+)/receivers", path)) != null) {
            JsonObject b = briefs.get(m.group(1));
            JsonObject mine = body(request).getAsJsonObject("brief").getAsJsonObject("receivers").getAsJsonObject(me);
            if (b == null || mine == null) return error(404, "No such brief");
            b.getAsJsonObject("receivers").getAsJsonObject(me).add("sta", mine.get("sta"));
            if (mine.has("ts")) b.getAsJsonObject("receivers").getAsJsonObject(me).add("ts", mine.get("ts"));
            return new MockResponse().setResponseCode(204);
        }
        if ((m = match("/api/v1/briefs/([^/]+)", path)) != null) {
            JsonObject b = briefs.get(m.group(1));
            if (b == null) return error(404, "No such brief");
            JsonObject copy = b.deepCopy();
            copy.addProperty("sent", str(b, "owner").equals(me));
            Set<String> people = new HashSet<>(Collections.singleton(str(b, "owner")));
            people.addAll(b.getAsJsonObject("receivers").keySet());
            JsonObject r = obj("brief", copy);
            r.add("users", usersJson(me, people));
            return ok(r);
        }
        // lists
        if (path.equals("/api/v1/languages")) return ok(obj("languages", seed.get("languages")));
        if (path.equals("/api/v1/countries")) return ok(obj("countries", seed.get("countries")));
        if (path.equals("/api/v1/tags")) return ok(obj("tags", seed.get("tags")));
        if (path.equals("/api/v1/datamaps/colors")) return ok(obj("labels", seed.get("colors")));
        if (path.equals("/api/v1/plans")) return ok(obj("plan", planJson(me)));
        if (path.equals("/api/v1/organizations")) return ok(obj("organizations", seed.get("organizations")));
        if ((m = match("/api/v1/organizations/([^/]+)", path)) != null) {
            JsonArray list = new JsonArray();
            for (JsonElement o : seed.getAsJsonArray("organizations")) if (str(o.getAsJsonObject(), "id").equals(m.group(1))) list.add(o);
            return ok(obj("organizations", list));
        }
        return error(404, "Not found: " + method + " " + path);
    }

    // ---- auth ----

    private MockResponse login(JsonObject body) {
        JsonObject login = body.getAsJsonObject("login");
        for (JsonObject u : users.values()) {
            if (str(u, "email").equalsIgnoreCase(str(login, "user")) && str(u, "password").equals(str(login, "pass"))) {
                if (login.has("dvcid") && !login.get("dvcid").isJsonNull()) devices.put(str(u, "id"), str(login, "dvcid"));
                return ok(tokens(str(u, "id"), str(login, "cli")));
            }
        }
        return error(400, "Wrong e-mail or password");
    }

    private MockResponse refresh(JsonObject body) {
        JsonObject token = body.getAsJsonObject("token");
        String uid = refreshTokens.remove(str(token, "tok"));
        if (uid == null || !uid.equals(str(token, "usr"))) return error(401, "Your session has expired");
        return ok(tokens(uid, str(token, "cli")));
    }

    private JsonObject tokens(String uid, String cli) {
        String auth = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        authTokens.put(auth, uid);
        refreshTokens.put(refresh, uid);
        JsonArray list = new JsonArray();
        for (String t : new String[]{auth, refresh}) {
            JsonObject o = obj("tok", t);
            o.addProperty("usr", uid);
            o.addProperty("cli", cli);
            o.addProperty("ts", System.currentTimeMillis() / 1000);
            o.addProperty("expi", 0);
            list.add(o);
        }
        return obj("tokens", list);
    }

    private String me(RecordedRequest request) {
        String header = request.getHeader("X-Authorization");
        if (header == null || header.indexOf(' ') < 0) return null;
        return authTokens.get(header.substring(header.indexOf(' ') + 1));
    }

    private MockResponse forgotPassword(Map<String, String> form) {
        for (JsonObject u : users.values()) {
            if (str(u, "email").equalsIgnoreCase(form.get("email"))) return ok(obj("_success", "We sent the instructions to " + form.get("email")));
        }
        return error(404, "No account uses " + form.get("email"));
    }

    // ---- users ----

    private JsonObject user(String me, String id) {
        JsonObject u = users.get(id).deepCopy();
        u.remove("password");
        u.remove("plan");
        if (!id.equals(me)) {
            u.add("groups", new JsonObject());
            if (!connections.get(me).contains(id)) {
                // Contact details are for contacts only.
                u.remove("email");
                u.remove("phone");
            }
        } else {
            JsonObject trackees = new JsonObject();
            for (String c : connections.get(me)) {
                JsonObject t = obj("id", c);
                t.add("fname", users.get(c).get("fname"));
                t.add("lname", users.get(c).get("lname"));
                t.add("email", users.get(c).get("email"));
                trackees.add(c, t);
            }
            u.add("trackees", trackees);
            JsonObject pending = new JsonObject();
            for (JsonObject r : requests.values()) {
                if (r.get("sta").getAsInt() != 0) continue;
                boolean fromThem = str(r, "to").equals(me);
                if (!fromThem && !str(r, "from").equals(me)) continue;
                JsonObject p = new JsonObject();
                p.addProperty("frm", fromThem);
                p.add("ts", r.get("ts"));
                pending.add(fromThem ? str(r, "from") : str(r, "to"), p);
            }
            u.add("pendingTrackees", pending);
        }
        for (String list : new String[]{"tags", "portfolio", "education", "experience", "awards"}) {
            if (!u.has(list)) u.add(list, new JsonArray());
        }
        if (!u.has("profile")) u.add("profile", new JsonObject());
        for (String flag : new String[]{"show_badge", "show_instant_connect", "verified", "pro"}) {
            if (!u.has(flag)) u.addProperty(flag, false);
        }
        return u;
    }

    private JsonArray usersJson(String me, Iterable<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) if (users.containsKey(id)) list.add(user(me, id));
        return list;
    }

    private JsonElement location(String id) {
        return locations.containsKey(id) ? locations.get(id) : JsonNull.INSTANCE;
    }

    private MockResponse userResponse(String me, String id) {
        JsonObject r = obj("user", user(me, id));
        r.add("location", location(id));
        return ok(r);
    }

    private JsonObject planJson(String uid) {
        JsonObject p = plans.get(uid).deepCopy();
        p.addProperty("end_ts", System.currentTimeMillis() / 1000 + 30 * 24 * 3600);
        JsonObject used = new JsonObject();
        for (Map.Entry<String, JsonElement> limit : p.getAsJsonObject("limits").entrySet()) {
            Integer n = usageOf(uid).get(limit.getKey());
            used.addProperty(limit.getKey(), n == null ? 0 : n);
        }
        p.add("usage", used);
        return p;
    }

    /** The user's plan as answers carry it, with its usage. */
    private JsonObject withPlan(String uid, JsonObject answer) {
        answer.add("plans", single(planJson(uid)));
        return answer;
    }

    private Map<String, Integer> usageOf(String uid) {
        if (!usage.containsKey(uid)) usage.put(uid, new HashMap<String, Integer>());
        return usage.get(uid);
    }

    private void use(String uid, String feature) {
        Integer n = usageOf(uid).get(feature);
        usageOf(uid).put(feature, n == null ? 1 : n + 1);
    }

    /** Users of the network (global), of my organization (members) or my contacts, by name or by role, place and bounds. */
    private MockResponse search(String me, String mode, String name, String role, String place, String bounds, HttpUrl url) {
        if (mode.equals("global")) use(me, "num_of_searches");
        List<String> skills = url.queryParameterValues("skills[]");
        List<String> groups = url.queryParameterValues("groups[]").isEmpty() ? url.queryParameterValues("labels[]") : url.queryParameterValues("groups[]");
        List<String> langs = url.queryParameterValues("langs[]");
        double[] box = null;
        if (bounds != null && !bounds.isEmpty()) {
            String[] p = bounds.split("[;,]");
            box = new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3])};
        }
        JsonArray found = new JsonArray(), foundLocations = new JsonArray();
        for (JsonObject u : users.values()) {
            String id = str(u, "id");
            if (id.equals(me) && !mode.equals("members")) continue;
            if (mode.equals("contacts") && !connections.get(me).contains(id)) continue;
            if (mode.equals("members") && (u.get("org") == null || users.get(me).get("org") == null || !str(u, "org").equals(str(users.get(me), "org")))) continue;
            if (name != null && !(str(u, "fname") + " " + str(u, "lname")).toLowerCase().contains(name.toLowerCase())) continue;
            List<String> tags = new ArrayList<>();
            for (JsonElement t : u.getAsJsonArray("tags")) tags.add(t.getAsString().substring(2).toLowerCase());
            if (role != null && !role.isEmpty() && !tags.contains(role.toLowerCase())) continue;
            boolean skillsOk = true;
            for (String s : skills) skillsOk &= tags.contains(s.replaceFirst("^s:", "").toLowerCase());
            if (!skillsOk) continue;
            if (!langs.isEmpty()) {
                String spoken = u.getAsJsonObject("profile") == null ? "" : str(u.getAsJsonObject("profile"), "languages");
                boolean any = false;
                for (String l : langs) any |= spoken.contains(l.toLowerCase());
                if (!any) continue;
            }
            if (!groups.isEmpty()) {
                boolean any = false;
                JsonObject myGroups = users.get(me).getAsJsonObject("groups");
                for (String g : groups) {
                    for (Map.Entry<String, JsonElement> e : myGroups.entrySet()) {
                        JsonObject group = e.getValue().getAsJsonObject();
                        if ((e.getKey().equals(g) || str(group, "label").equalsIgnoreCase(g)) && group.getAsJsonArray("members").contains(new JsonPrimitive(id))) any = true;
                    }
                }
                if (!any) continue;
            }
            JsonObject loc = locations.get(id);
            if (place != null && !place.isEmpty() && box == null && (loc == null || !place.startsWith(str(loc, "ci").toLowerCase()))) continue;
            if (box != null && (loc == null || loc.get("lat").getAsDouble() < box[0] || loc.get("lat").getAsDouble() > box[2]
                    || loc.get("lng").getAsDouble() < box[1] || loc.get("lng").getAsDouble() > box[3])) continue;
            if (found.size() < 9) found.add(user(me, id));
            if (loc != null) foundLocations.add(loc);
        }
        JsonObject r = withPlan(me, obj("users", found));
        r.add("locations", foundLocations);
        return ok(r);
    }

    private void connect(String a, String b) {
        connections.get(a).add(b);
        connections.get(b).add(a);
    }

    /** Drops a connection on both sides, and tells the removed user who removed them. */
    private void disconnect(String from, String removed) {
        connections.get(from).remove(removed);
        connections.get(removed).remove(from);
        JsonObject data = new JsonObject();
        data.addProperty("type", 3);
        data.add("user", user(removed, from));
        push(removed, event("ninfo", data));
    }

    // ---- requests ----

    private MockResponse createRequestResponse(String me, JsonObject r) {
        String to = str(r, "usr");
        if (!users.containsKey(to)) return error(404, "No such user");
        boolean instant = r.has("sta") && r.get("sta").getAsInt() == 1;
        if (!instant && connections.get(me).contains(to)) return error(409, "You are already connected");
        JsonObject created = createRequest(me, r);
        JsonObject response = withPlan(me, new JsonObject());
        response.add("requests", single(requestJson(me, created)));
        response.add("users", single(user(me, to)));
        return ok(response);
    }

    private JsonObject createRequest(String from, JsonObject r) {
        JsonObject created = new JsonObject();
        created.addProperty("id", UUID.randomUUID().toString());
        created.addProperty("from", from);
        created.addProperty("to", str(r, "usr"));
        created.addProperty("sta", 0);
        // sta 1 asks for an instant connection (with an urgent message, or none); a recipient who
        // takes none gets it as a pending urgent request.
        created.addProperty("ic", r.has("sta") && r.get("sta").getAsInt() == 1);
        JsonElement takesInstant = users.get(str(r, "usr")).get("show_instant_connect");
        created.addProperty("rsn", str(r, "rsn"));
        created.addProperty("ts", System.currentTimeMillis());
        requests.put(str(created, "id"), created);
        use(from, "num_of_connection_requests");
        if (created.get("ic").getAsBoolean() && takesInstant != null && takesInstant.getAsBoolean()) {
            created.addProperty("sta", 4);
            connect(from, str(created, "to"));
            // The recipient hears of it as a notice, which the feed shows as a new contact.
            JsonObject data = new JsonObject();
            data.addProperty("type", 0);
            data.add("notif", keepNotice(str(created, "to"), "user_instant_connected", obj("other", user(str(created, "to"), from))));
            push(str(created, "to"), event("ninfo", data));
        } else {
            JsonObject data = new JsonObject();
            data.add("user", user(str(created, "to"), from));
            data.add("request", requestJson(str(created, "to"), created));
            push(str(created, "to"), event("nrqt", obj("data", data)));
        }
        return created;
    }

    private JsonObject requestJson(String viewer, JsonObject r) {
        JsonObject o = obj("id", str(r, "id"));
        o.add("ts", r.get("ts"));
        o.addProperty("usr", str(r, "to").equals(viewer) ? str(r, "from") : str(r, "to"));
        o.add("sta", r.get("sta"));
        o.add("ic", r.get("ic"));
        o.add("rsn", r.get("rsn"));
        return o;
    }

    private void answer(JsonObject r, boolean accept) {
        r.addProperty("sta", accept ? 1 : 2);
        if (accept) {
            connect(str(r, "from"), str(r, "to"));
            keepNotice(str(r, "from"), "request_accepted", obj("other", user(str(r, "from"), str(r, "to"))));
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", 1);
        data.add("user", user(str(r, "from"), str(r, "to")));
        data.addProperty("accepted", accept);
        push(str(r, "from"), event("ninfo", data));
    }

    private MockResponse requestsResponse(String me, String id) {
        JsonArray list = new JsonArray();
        Set<String> people = new HashSet<>();
        for (JsonObject r : requests.values()) {
            if (id != null ? !str(r, "id").equals(id) : !(str(r, "to").equals(me) && r.get("sta").getAsInt() == 0)) continue;
            list.add(requestJson(me, r));
            people.add(str(r, "to").equals(me) ? str(r, "from") : str(r, "to"));
        }
        JsonObject o = obj("requests", list);
        o.add("users", usersJson(me, people));
        return counted(me, o);
    }

    private MockResponse invite(JsonObject invite) {
        JsonObject r = new JsonObject();
        JsonArray existing = new JsonArray();
        int sent = 0;
        for (String email : str(invite, "existingrcp").split("[\\s,;]+")) {
            if (email.isEmpty()) continue;
            boolean member = false;
            for (JsonObject u : users.values()) member |= str(u, "email").equalsIgnoreCase(email);
            if (member) {
                existing.add(email);
            } else {
                invited.add(email);
                sent++;
            }
        }
        r.addProperty("invites", sent);
        r.add("existing", existing);
        r.addProperty("successmsg", sent + (sent == 1 ? " invite sent" : " invites sent"));
        return ok(obj("invite", r));
    }

    // ---- conversations ----

    private Set<String> unreadOf(String uid) {
        if (!unread.containsKey(uid)) unread.put(uid, new HashSet<String>());
        return unread.get(uid);
    }

    private void addMessage(JsonObject m) {
        if (!m.has("id") || str(m, "id").startsWith("NEW_MSG_ID")) m.addProperty("id", "m" + nextId++);
        messages.add(m);
        JsonObject c = conversations.get(str(m, "conv"));
        c.addProperty("updated", str(m, "id"));
        c.addProperty("ts", m.get("ts").getAsLong());
    }

    private List<JsonObject> conversationsOf(String me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : conversations.values()) if (c.getAsJsonArray("subscribers").contains(new JsonPrimitive(me)) && c.has("updated")) list.add(c);
        Collections.sort(list, (a, b) -> Long.compare(b.get("ts").getAsLong(), a.get("ts").getAsLong()));
        return list;
    }

    private JsonObject createConversation(String me, JsonObject c) {
        JsonArray subscribers = new JsonArray();
        subscribers.add(me);
        for (JsonElement s : c.getAsJsonArray("subscribers")) if (!subscribers.contains(s)) subscribers.add(s);
        boolean multi = subscribers.size() > 2;
        if (!multi) {
            for (JsonObject existing : conversations.values()) {
                if (!existing.get("multi").getAsBoolean() && existing.getAsJsonArray("subscribers").equals(subscribers)) return existing;
            }
        }
        JsonObject created = obj("id", UUID.randomUUID().toString());
        created.addProperty("topic", c.has("topic") && !c.get("topic").isJsonNull() ? str(c, "topic") : "");
        created.addProperty("multi", multi);
        created.addProperty("owner", me);
        created.add("subscribers", subscribers);
        created.addProperty("ts", System.currentTimeMillis());
        conversations.put(str(created, "id"), created);
        return created;
    }

    /** Stores a message (into a new conversation when conv is "new") and tells the others. */
    private JsonObject postMessage(String me, JsonObject m) {
        if (!m.has("content") || str(m, "content").trim().isEmpty()) return null;
        JsonObject c;
        if (str(m, "conv").equals("new")) {
            JsonObject wanted = new JsonObject();
            JsonArray to = new JsonArray();
            to.add(str(m, "user"));
            wanted.add("subscribers", to);
            c = createConversation(me, wanted);
        } else {
            c = conversations.get(str(m, "conv"));
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("id", m.has("id") ? str(m, "id") : "NEW_MSG_ID");
        stored.addProperty("conv", str(c, "id"));
        stored.addProperty("sender", me);
        stored.addProperty("content", str(m, "content"));
        stored.addProperty("type", 0);
        stored.addProperty("ts", m.has("ts") ? m.get("ts").getAsLong() : System.currentTimeMillis());
        addMessage(stored);
        for (JsonElement s : c.getAsJsonArray("subscribers")) {
            String other = s.getAsString();
            if (other.equals(me)) continue;
            unreadOf(other).add(str(stored, "id"));
            JsonObject data = new JsonObject();
            data.add("message", stored);
            data.add("conv", conversationJson(other, c));
            push(other, event("ncnv", obj("data", data)));
        }
        return stored;
    }

    /** A conversation as the viewer gets it: the viewer is left out of its subscribers. */
    private JsonObject conversationJson(String viewer, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.getAsJsonArray("subscribers").remove(new JsonPrimitive(viewer));
        JsonArray unreadIds = new JsonArray();
        for (JsonObject m : messagesOf(str(c, "id"))) if (unreadOf(viewer).contains(str(m, "id"))) unreadIds.add(str(m, "id"));
        o.add("new_messages", unreadIds);
        o.addProperty("active", true);
        return o;
    }

    private List<JsonObject> lastPage(String convId) {
        List<JsonObject> all = messagesOf(convId);
        return new ArrayList<>(all.subList(Math.max(0, all.size() - PAGE), all.size()));
    }

    private int indexOf(List<JsonObject> list, String id) {
        for (int i = 0; i < list.size(); i++) if (str(list.get(i), "id").equals(id)) return i;
        return list.size();
    }

    /** Conversations with, when no page is given, each one's latest message. */
    private MockResponse conversationsResponse(String me, List<JsonObject> list, List<JsonObject> page) {
        JsonArray convs = new JsonArray(), msgs = new JsonArray();
        Set<String> people = new HashSet<>();
        for (JsonObject c : list) {
            convs.add(conversationJson(me, c));
            for (JsonElement s : c.getAsJsonArray("subscribers")) people.add(s.getAsString());
            if (page == null) {
                for (JsonObject m : messagesOf(str(c, "id"))) if (str(m, "id").equals(str(c, "updated"))) msgs.add(m);
            }
        }
        if (page != null) for (JsonObject m : page) msgs.add(m);
        people.remove(me);
        JsonObject r = obj("conversations", convs);
        r.add("messages", msgs);
        r.add("users", usersJson(me, people));
        return counted(me, r);
    }

    /** The unread counters that every answer may carry. */
    private MockResponse counted(String me, JsonObject r) {
        int newMessages = unreadOf(me).size();
        Set<String> convs = new HashSet<>();
        for (JsonObject m : messages) if (unreadOf(me).contains(str(m, "id"))) convs.add(str(m, "conv"));
        int newRequests = 0;
        for (JsonObject q : requests.values()) if (str(q, "to").equals(me) && q.get("sta").getAsInt() == 0) newRequests++;
        r.addProperty("new-messages", newMessages);
        r.addProperty("new-conversations", convs.size());
        r.addProperty("new-requests", newRequests);
        return ok(r);
    }

    // ---- WebSocket ----

    private MockResponse webSocket(String session) {
        final String uid = authTokens.get(session);
        if (uid == null) return error(401, "Your session has expired");
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (lock) {
                    sockets.put(uid, webSocket);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
                String action = str(frame, "action");
                synchronized (lock) {
                    if (action.equals("newconv")) {
                        openConversation.put(uid, str(frame, "data"));
                    } else if (action.equals("typing") && conversations.containsKey(str(frame, "id"))) {
                        for (JsonElement s : conversations.get(str(frame, "id")).getAsJsonArray("subscribers")) {
                            if (!s.getAsString().equals(uid)) push(s.getAsString(), typingEvent(uid, "1".equals(str(frame, "data"))));
                        }
                    }
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (lock) {
                    sockets.values().remove(webSocket);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (lock) {
                    sockets.values().remove(webSocket);
                }
            }
        });
    }

    /** How many requests were made to a path (method and path, e.g. "POST /api/v1/invites") since the reset. */
    public int count(String call) {
        synchronized (lock) {
            Integer n = calls.get(call);
            return n == null ? 0 : n;
        }
    }

    public boolean hasSocket(String uid) {
        synchronized (lock) {
            return sockets.containsKey(uid);
        }
    }

    private void push(String uid, JsonObject event) {
        WebSocket ws = sockets.get(uid);
        if (ws != null) ws.send(event.toString());
    }

    private JsonObject event(String action, JsonObject data) {
        JsonObject o = obj("action", action);
        o.add("data", data);
        return o;
    }

    private JsonObject typingEvent(String from, boolean typing) {
        JsonObject o = obj("action", "typing");
        o.addProperty("usr", from);
        o.addProperty("data", typing ? "1" : "0");
        return o;
    }

    // ---- geocoding, places, Vimeo ----

    private MockResponse maps(String path, HttpUrl url) {
        JsonArray places = seed.getAsJsonArray("places");
        if (path.endsWith("/geocode/json")) {
            JsonObject best = null;
            if (url.queryParameter("latlng") != null) {
                // Reverse geocoding gives only the nearest place from the seed data that has a
                // locality, by plain distance in degrees; the Geocoding API can return several
                // results for one point.
                String[] p = url.queryParameter("latlng").split(",");
                double lat = Double.parseDouble(p[0]), lng = Double.parseDouble(p[1]), bestD = Double.MAX_VALUE;
                for (JsonElement e : places) {
                    JsonObject pl = e.getAsJsonObject();
                    double d = Math.hypot(pl.get("lat").getAsDouble() - lat, pl.get("lng").getAsDouble() - lng);
                    if (!str(pl, "locality").isEmpty() && d < bestD) { bestD = d; best = pl; }
                }
            } else {
                // Forward geocoding is a case-insensitive prefix match on the description, and the
                // last match wins; the Geocoding API can return several candidates.
                for (JsonElement e : places) if (str(e.getAsJsonObject(), "description").toLowerCase().startsWith(String.valueOf(url.queryParameter("address")).toLowerCase())) best = e.getAsJsonObject();
            }
            if (best == null) return ok(obj("status", "ZERO_RESULTS"));
            JsonArray results = new JsonArray();
            results.add(geocodeResult(best));
            JsonObject r = obj("status", "OK");
            r.add("results", results);
            return ok(r);
        }
        if (path.endsWith("/place/autocomplete/json")) {
            JsonArray predictions = new JsonArray();
            String input = String.valueOf(url.queryParameter("input")).toLowerCase();
            for (JsonElement e : places) {
                JsonObject pl = e.getAsJsonObject();
                // Every place whose description contains the input is predicted, with no cap; the
                // Places autocomplete service returns at most five predictions.
                if (!str(pl, "description").toLowerCase().contains(input)) continue;
                JsonObject p = obj("description", str(pl, "description"));
                p.addProperty("place_id", str(pl, "place_id"));
                p.add("types", pl.get("types"));
                predictions.add(p);
            }
            JsonObject r = obj("status", "OK");
            r.add("predictions", predictions);
            return ok(r);
        }
        if (path.endsWith("/place/details/json")) {
            for (JsonElement e : places) {
                JsonObject pl = e.getAsJsonObject();
                if (!str(pl, "place_id").equals(url.queryParameter("placeid"))) continue;
                JsonObject result = geocodeResult(pl);
                JsonObject viewport = new JsonObject();
                viewport.add("southwest", latLng(pl.getAsJsonArray("sw").get(0).getAsDouble(), pl.getAsJsonArray("sw").get(1).getAsDouble()));
                viewport.add("northeast", latLng(pl.getAsJsonArray("ne").get(0).getAsDouble(), pl.getAsJsonArray("ne").get(1).getAsDouble()));
                result.getAsJsonObject("geometry").add("viewport", viewport);
                JsonObject r = obj("status", "OK");
                r.add("result", result);
                return ok(r);
            }
            return ok(obj("status", "INVALID_REQUEST"));
        }
        return error(404, "Not found");
    }

    private JsonObject geocodeResult(JsonObject place) {
        JsonArray components = new JsonArray();
        String[][] parts = {{"locality", str(place, "locality")}, {"administrative_area_level_1", str(place, "admin")}, {"country", str(place, "country")}};
        for (String[] p : parts) {
            if (p[1].isEmpty()) continue;
            JsonObject c = obj("long_name", p[1]);
            c.addProperty("short_name", p[1]);
            JsonArray types = new JsonArray();
            types.add(p[0]);
            c.add("types", types);
            components.add(c);
        }
        JsonObject geometry = new JsonObject();
        geometry.add("location", latLng(place.get("lat").getAsDouble(), place.get("lng").getAsDouble()));
        JsonObject r = obj("formatted_address", str(place, "description"));
        r.add("address_components", components);
        r.add("geometry", geometry);
        r.add("types", place.get("types"));
        return r;
    }

    private JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    private MockResponse vimeo(String path) {
        String id = path.substring("/api/v2/video/".length()).replace(".json", "");
        if (!id.matches("\\d+")) return error(404, "No such video");
        JsonObject v = new JsonObject();
        // Only the three thumbnail fields are given; Vimeo's answer also carries the video's
        // title, description and other details.
        for (String size : new String[]{"small", "medium", "large"}) v.addProperty("thumbnail_" + size, url() + "/vimeo/" + id + "_" + size + ".jpg");
        return ok(single(v));
    }

    // ---- helpers ----

    /** A time-based (version 1) UUID for the given time, as event ids are. */
    static UUID timeUuid(long millis) {
        long t = millis * 10000 + 0x01B21DD213814000L;
        long msb = (t & 0xFFFFFFFFL) << 32 | (t >>> 32 & 0xFFFF) << 16 | 0x1000 | (t >>> 48 & 0x0FFF);
        return new UUID(msb, 0x8000000000000000L | (nextNode++ & 0xFFFFFFFFFFFFL));
    }

    private static long nextNode = 1;

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String decode(String s) {
        return HttpUrl.parse("http://x/" + s).pathSegments().get(0);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private JsonObject body(RecordedRequest request) {
        return new JsonParser().parse(request.getBody().clone().readUtf8()).getAsJsonObject();
    }

    private static Map<String, String> form(RecordedRequest request) {
        Map<String, String> map = new HashMap<>();
        HttpUrl parsed = HttpUrl.parse("http://x/?" + request.getBody().clone().readUtf8());
        for (String name : parsed.queryParameterNames()) map.put(name, parsed.queryParameter(name));
        return map;
    }

    private MockResponse ok(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private MockResponse error(int code, String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(obj("errors", errors).toString());
    }

    /** The CDN's one picture: a 64x64 grey PNG. */
    private static byte[] png() {
        int size = 64;
        byte[] raw = new byte[size * (size * 3 + 1)];
        for (int i = 0; i < raw.length; i++) raw[i] = (byte) (i % (size * 3 + 1) == 0 ? 0 : 0x99);
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length];
        int len = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        byte[] idat = new byte[len];
        System.arraycopy(buf, 0, idat, 0, len);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
