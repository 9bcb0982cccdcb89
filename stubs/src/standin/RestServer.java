/*
 * Stand-in for the app's REST server (the InfoTEMP web API behind Constants.SERVER_URL): a small
 * working replacement on com.sun.net.httpserver, bound to 127.0.0.1. It keeps users, projects,
 * reports and stopwatch state in memory, seeded from a JSON data file (default: the class path
 * resource /server-data.json), and computes every reply from what it holds and what it is sent.
 * Transport: POST /Rest/<part>, body = Base64 of the UTF-8 request JSON; reply 200 with Base64 of
 * the UTF-8 reply JSON. Start: java standin.RestServer <port> [data file]. Reports live in Reports.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestServer {

    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    private static final List<String> PARTS = Arrays.asList("login", "projects", "projectcreate", "storereports",
            "calendarmonth", "calendarday", "startstopwatch", "pausestopwatch", "clearstopwatch", "getstopwatch");
    private static final String[] PROJECT_KEYS = {"name", "description", "address", "postal_code", "city", "country",
            "latitude", "longtitude", "radius", "only_location", "type", "supervisors"};

    private final HttpServer server;
    private final JSONObject clients;
    private final JSONObject projects;
    private final Reports reports;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> stopwatches = new HashMap<>();
    private int nextProjectId = 1;

    /**
     * Starts the server on 127.0.0.1:port with the data of the given file, or of the class path
     * resource /server-data.json when the file is null.
     */
    public static RestServer start(int port, String dataFileOrNull) throws IOException {
        String text;
        if (dataFileOrNull == null) {
            try (InputStream in = RestServer.class.getResourceAsStream("/server-data.json")) {
                if (in == null) {
                    throw new FileNotFoundException("class path resource /server-data.json");
                }
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else {
            text = new String(Files.readAllBytes(Paths.get(dataFileOrNull)), StandardCharsets.UTF_8);
        }
        try {
            return new RestServer(port, new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("Bad data file: " + e.getMessage(), e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        RestServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("REST stand-in listening on http://127.0.0.1:" + server.getPort() + "/Rest/");
        Thread.currentThread().join();
    }

    private RestServer(int port, JSONObject data) throws IOException, JSONException {
        clients = data.getJSONObject("clients");
        projects = data.getJSONObject("projects");
        reports = new Reports(data, projects);
        JSONArray userArray = data.getJSONArray("users");
        for (int i = 0; i < userArray.length(); i++) {
            JSONObject user = userArray.getJSONObject(i);
            if (user.optJSONArray("projects") == null) {
                user.put("projects", new JSONArray());
            }
            users.put(user.getString("id"), user);
        }
        for (Iterator<String> it = projects.keys(); it.hasNext(); ) {
            nextProjectId = Math.max(nextProjectId, Reports.toInt(it.next()) + 1);
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Rest/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String part = exchange.getRequestURI().getPath().substring("/Rest/".length());
            if (!PARTS.contains(part)) {
                send(exchange, 404, "");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "");
                return;
            }
            JSONObject request;
            try {
                byte[] body = exchange.getRequestBody().readAllBytes();
                request = new JSONObject(new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException | JSONException e) {
                send(exchange, 400, "");
                return;
            }
            String reply;
            synchronized (this) {
                reply = answer(part, request).toString();
            }
            send(exchange, 200, Base64.getEncoder().encodeToString(reply.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String part, JSONObject request) throws JSONException {
        if (part.equals("login")) {
            return login(request);
        }
        JSONObject user = users.get(request.optString("user_id"));
        if (user == null) {
            return error("1");
        }
        switch (part) {
            case "projects":
                return projects(user);
            case "projectcreate":
                return createProject(user, request);
            case "storereports":
                return reports.storeReports(user, request);
            case "calendarmonth":
                return reports.calendarMonth(user, request);
            case "calendarday":
                return reports.calendarDay(user, request);
            default:
                return stopwatch(user, part, request);
        }
    }

    static JSONObject error(String code) throws JSONException {
        return new JSONObject().put("error", code);
    }

    /*============================== login, projects ==============================*/

    private JSONObject login(JSONObject request) throws JSONException {
        String username = request.optString("username").trim();
        String password = request.optString("password");
        String facebookId = request.optString("fb_id");
        String googleId = request.optString("gp_id");
        JSONObject user = null;
        for (JSONObject candidate : users.values()) {
            boolean match;
            if (!username.isEmpty()) {
                match = username.equalsIgnoreCase(candidate.optString("email")) && password.equals(candidate.optString("password"));
            } else if (!facebookId.isEmpty()) {
                match = facebookId.equals(candidate.optString("fb_id"));
            } else {
                match = !googleId.isEmpty() && googleId.equals(candidate.optString("gp_id"));
            }
            if (match) {
                user = candidate;
                break;
            }
        }
        if (user == null) {
            return error("1");
        }
        if (!"1".equals(user.optString("active"))) {
            return error("2");
        }
        JSONObject client = clients.optJSONObject(user.optString("client_id"));
        if (client == null || "1".equals(client.optString("locked"))) {
            return error("3");
        }
        JSONObject reply = new JSONObject();
        for (String key : new String[]{"id", "first_name", "last_name", "email", "phone_number"}) {
            reply.put(key, user.optString(key));
        }
        reply.put("client_name", client.optString("name"));
        reply.put("flags", new JSONObject(user.getJSONObject("flags").toString()));
        JSONObject administrator = client.optJSONObject("administrator");
        reply.put("administrator", new JSONObject(administrator != null ? administrator.toString() : "{}"));
        return reply;
    }

    private JSONObject projects(JSONObject user) throws JSONException {
        JSONObject reply = new JSONObject();
        JSONArray ids = user.getJSONArray("projects");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject project = projects.optJSONObject(ids.getString(i));
            if (project != null) {
                reply.put(ids.getString(i), projectReply(project));
            }
        }
        return reply;
    }

    private static JSONObject projectReply(JSONObject project) throws JSONException {
        JSONObject reply = new JSONObject();
        for (String key : PROJECT_KEYS) {
            reply.put(key, project.optString(key));
        }
        return reply;
    }

    /** Error 1: the user may not create projects; 2: name missing; 3: the user has a project of that name. */
    private JSONObject createProject(JSONObject user, JSONObject request) throws JSONException {
        if (!"1".equals(user.getJSONObject("flags").optString("flag_new_projects"))) {
            return error("1");
        }
        String name = request.optString("project_name").trim();
        if (name.isEmpty()) {
            return error("2");
        }
        JSONArray ids = user.getJSONArray("projects");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject existing = projects.optJSONObject(ids.getString(i));
            if (existing != null && existing.optString("name").trim().equalsIgnoreCase(name)) {
                return error("3");
            }
        }
        JSONObject project = new JSONObject();
        for (String key : PROJECT_KEYS) {
            project.put(key, request.optString(key));
        }
        project.put("name", name);
        project.put("only_location", "1".equals(request.optString("only_location")) ? "1" : "0");
        project.put("type", "1");
        project.put("supervisors", user.optString("first_name") + " " + user.optString("last_name"));
        String id = String.valueOf(nextProjectId++);
        projects.put(id, project);
        ids.put(id);
        return new JSONObject().put(id, projectReply(project));
    }

    /*============================== stopwatch ==============================*/

    /**
     * start: starts the stopwatch, or resumes it when paused (the pause is added up and listed);
     * pause: pauses a running stopwatch; clear: resets it; get: changes nothing. Replies the state.
     */
    private JSONObject stopwatch(JSONObject user, String part, JSONObject request) throws JSONException {
        JSONObject state = stopwatches.get(user.getString("id"));
        if (state == null || part.equals("clearstopwatch")) {
            state = new JSONObject().put("status", "stopped").put("date", "").put("start", "")
                    .put("pause_start", "").put("pause_seconds", 0).put("pause_metadata", new JSONArray());
            stopwatches.put(user.getString("id"), state);
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        String status = state.getString("status");
        if (part.equals("startstopwatch") && status.equals("paused")) {
            LocalDateTime pauseStart = LocalDateTime.parse(state.getString("pause_start"));
            state.put("pause_seconds", state.getLong("pause_seconds") + Duration.between(pauseStart, now).getSeconds());
            state.getJSONArray("pause_metadata").put(new JSONArray().put(CLOCK.format(pauseStart)).put(CLOCK.format(now)));
            state.put("status", "running").put("pause_start", "");
        } else if (part.equals("startstopwatch") && status.equals("stopped")) {
            String date = request.optString("date");
            state.put("status", "running").put("date", date.isEmpty() ? Reports.API_DATE.format(now) : date).put("start", now.toString());
        } else if (part.equals("pausestopwatch") && status.equals("running")) {
            state.put("status", "paused").put("pause_start", now.toString());
        }
        JSONObject reply = new JSONObject(state.toString());
        reply.put("pause", Reports.hoursMinutes((int) (state.getLong("pause_seconds") / 60)));
        return reply;
    }
}
