/*
 * Stand-in for the festival portal's REST API, which can't be reached here: an in-process HTTP
 * server on a free loopback port with the contract that the app's OneSparkService calls, under
 * /{region}/api/v1. Users with their token, registration status and votes live in memory;
 * creators and the schedule come from creators.json and schedule.json beside this file; which
 * features are on, whether it is available at all, and the festival area are its settings.
 * Point the app at it with the system property onespark.portal = origin().
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public class FestivalPortal implements HttpHandler {

    private static final String API = "/api/v1";

    private static class User {
        String password;
        String token;
        String status;
        boolean readyToContribute;
        final Set<String> votes = new LinkedHashSet<String>();
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonArray creators = load("creators.json");
    private final JsonArray schedule = load("schedule.json");
    private final Map<String, User> users = new HashMap<String, User>();
    private final List<String> bookmarks = new ArrayList<String>();
    private final List<String> requests = new ArrayList<String>();
    private final Map<String, Boolean> features = new HashMap<String, Boolean>();
    /** The festival area, where check-in is allowed: south, west, north, east. */
    private static final double[] AREA = {52.50, 13.35, 52.54, 13.42};
    private boolean available;

    public FestivalPortal() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        reset();
    }

    public FestivalPortal start() {
        server.start();
        return this;
    }

    /** Scheme, host and port of this server. */
    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Forgets users, votes, bookmarks and requests, and turns the settings back to their defaults. */
    public synchronized void reset() {
        users.clear();
        bookmarks.clear();
        requests.clear();
        available = true;
        features.put("voting", true);
        features.put("check_in", true);
    }

    public synchronized void setFeature(String name, boolean deployed) {
        features.put(name, deployed);
    }

    /** While the portal is unavailable, every call is answered with 503. */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    /** Adds an account as registering would, with the given status; returns its token. */
    public synchronized String addUser(String email, String password, String status, boolean readyToContribute) {
        User user = new User();
        user.password = password;
        user.token = UUID.randomUUID().toString();
        user.status = status;
        user.readyToContribute = readyToContribute;
        users.put(email, user);
        return user.token;
    }

    /** The entry numbers that the user with this email voted for, or null for an unknown email. */
    public synchronized Set<String> votesOf(String email) {
        User user = users.get(email);
        return user == null ? null : new LinkedHashSet<String>(user.votes);
    }

    public synchronized String statusOf(String email) {
        User user = users.get(email);
        return user == null ? null : user.status;
    }

    /** Method and path, such as "GET /creator_projects", of each call so far. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(method)) {
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            params.putAll(parse(body.hasNext() ? body.next() : null));
        }
        int api = path.indexOf(API);
        if (api < 1 || path.lastIndexOf('/', api - 1) != 0) {
            send(exchange, 404, error("unknown path"));
            return;
        }
        String call = path.substring(api + API.length());
        requests.add(method + " " + call);
        if (!available) {
            send(exchange, 503, error("unavailable"));
            return;
        }
        if (params.get("language") == null) {
            send(exchange, 400, error("language is missing"));
            return;
        }
        String route = method + " " + (call.startsWith("/creator_projects/") ? "/creator_projects/{id}" : call);
        User user = byToken(params.get("token"));
        if ("GET /features".equals(route)) {
            JsonArray list = new JsonArray();
            for (String name : Arrays.asList("voting", "check_in")) {
                JsonObject feature = new JsonObject();
                feature.addProperty("name", name);
                feature.addProperty("deployed", features.get(name));
                list.add(feature);
            }
            send(exchange, 200, list);
        } else if ("GET /creator_projects".equals(route)) {
            JsonArray list = new JsonArray();
            for (JsonElement creator : creators) {
                JsonObject copy = copy(creator);
                copy.getAsJsonObject("avatar").getAsJsonObject("avatar").addProperty("url", avatarUrl(copy));
                list.add(copy);
            }
            send(exchange, 200, list);
        } else if ("GET /creator_projects/{id}".equals(route)) {
            JsonObject creator = creator(call.substring("/creator_projects/".length()));
            if (creator == null) {
                send(exchange, 404, error("no such creator"));
            } else {
                JsonObject copy = copy(creator);
                copy.addProperty("avatar", avatarUrl(copy));
                send(exchange, 200, copy);
            }
        } else if ("GET /my-votes".equals(route)) {
            send(exchange, user == null ? 401 : 200, user == null ? error("unknown token") : gson.toJsonTree(user.votes));
        } else if ("POST /sessions".equals(route)) {
            User known = users.get(params.get("email"));
            if (known == null || !known.password.equals(params.get("password"))) {
                send(exchange, 401, error("invalid email or password"));
            } else {
                send(exchange, 200, session(known));
            }
        } else if ("POST /registrations".equals(route)) {
            register(exchange, params);
        } else if ("POST /verifications".equals(route)) {
            String deviceToken = params.get("device_token");
            if (user == null || deviceToken == null || deviceToken.isEmpty()) {
                send(exchange, 200, message("This device could not be verified"));
            } else {
                if (!"checked_in".equals(user.status)) {
                    user.status = "verified";
                }
                send(exchange, 200, message("Device verified successfully"));
            }
        } else if ("POST /check_in".equals(route)) {
            send(exchange, 200, message(checkIn(user, params.get("lat"), params.get("lng"))));
        } else if ("POST /voting".equals(route)) {
            send(exchange, 200, message(vote(user, params.get("id"))));
        } else if ("GET /schedule/general".equals(route)) {
            send(exchange, 200, schedule);
        } else if ("POST /bookmarks".equals(route)) {
            bookmarks.add(params.get("email") + " " + params.get("id"));
            send(exchange, 200, gson.toJsonTree("Bookmarked " + params.get("id")));
        } else {
            send(exchange, 404, error("unknown path"));
        }
    }

    private void register(HttpExchange exchange, Map<String, String> params) throws IOException {
        String email = params.get("email");
        String password = params.get("password");
        JsonObject errors = new JsonObject();
        if (email == null || !email.contains("@")) {
            errors.add("email", gson.toJsonTree(new String[] {"is invalid"}));
        } else if (users.containsKey(email)) {
            errors.add("email", gson.toJsonTree(new String[] {"has already been taken"}));
        }
        if (password == null || password.length() < 6) {
            errors.add("password", gson.toJsonTree(new String[] {"is too short (minimum is 6 characters)"}));
        } else if (!password.equals(params.get("password_confirmation"))) {
            errors.add("password", gson.toJsonTree(new String[] {"doesn't match confirmation"}));
        }
        if (errors.entrySet().isEmpty()) {
            addUser(email, password, "registered", false);
            send(exchange, 200, session(users.get(email)));
        } else {
            send(exchange, 200, errors);
        }
    }

    private String checkIn(User user, String lat, String lng) {
        if (!features.get("check_in")) {
            return "Check-in is unavailable right now";
        }
        if (user == null) {
            return "Unknown user";
        }
        if ("checked_in".equals(user.status)) {
            return "You are already checked in";
        }
        try {
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lng);
            if (latitude < AREA[0] || longitude < AREA[1] || latitude > AREA[2] || longitude > AREA[3]) {
                return "Your location is out of the festival's bounds";
            }
        } catch (RuntimeException e) {
            return "Your location is out of the festival's bounds";
        }
        user.status = "checked_in";
        return "Checked in successfully";
    }

    private String vote(User user, String entryNumber) {
        if (!features.get("voting")) {
            return "Voting is unavailable right now";
        }
        if (user == null || !"checked_in".equals(user.status)) {
            return "Check in at the festival to vote";
        }
        if (creator(entryNumber) == null) {
            return "No such creator";
        }
        user.votes.add(entryNumber);
        return "Voted successfully";
    }

    private User byToken(String token) {
        for (User user : users.values()) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject creator(String entryNumber) {
        for (JsonElement creator : creators) {
            if (creator.getAsJsonObject().get("entry_number").getAsString().equals(entryNumber)) {
                return creator.getAsJsonObject();
            }
        }
        return null;
    }

    /** The creator's avatar URL, which the data file gives as a path on this server. */
    private String avatarUrl(JsonObject creator) {
        return origin() + creator.getAsJsonObject("avatar").getAsJsonObject("avatar").get("url").getAsString();
    }

    private JsonObject session(User user) {
        JsonObject session = new JsonObject();
        session.addProperty("token", user.token);
        session.addProperty("registration_status", user.status);
        session.addProperty("ready_to_contribute", user.readyToContribute);
        return session;
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("response", text);
        return message;
    }

    private static JsonObject error(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("error", text);
        return error;
    }

    private JsonObject copy(JsonElement element) {
        return gson.fromJson(gson.toJson(element), JsonObject.class);
    }

    private void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static JsonArray load(String name) {
        return new JsonParser().parse(new InputStreamReader(FestivalPortal.class.getResourceAsStream(name))).getAsJsonArray();
    }
}
