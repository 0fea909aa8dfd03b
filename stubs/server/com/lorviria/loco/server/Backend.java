/*
 * The in-memory state and the endpoints of the replacement Loco backend (see LocoServer): the
 * backend itself cannot be had. Every endpoint the app's jobs call, and no other; every reply is
 * the app's LocoResponse envelope {status, errorCode, message} plus the keys its classes read.
 */
package com.lorviria.loco.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Backend {

    static final Path DATA = Paths.get("stubs", "server", "data");
    static final long DAY = 24L * 60 * 60 * 1000;

    // error codes of this server (the app only shows the message)
    static final int BAD_TOKEN = 1001, BAD_INPUT = 1002, NOT_FOUND = 1003, DECLINED = 1004;

    // EUserStatus and ENotificationType codes
    static final int NOT_REGISTERED = 1, REGISTERED = 3, SENT_FOLLOW_REQUEST = 5, FOLLOWING = 6;
    static final int N_CANCEL_FOLLOW = 2, N_REJECT_FOLLOW = 3, N_ACCEPT_REQUEST = 7;

    /** The POST endpoints that take a token: those the app's jobs call. */
    static final List<String> ENDPOINTS = Arrays.asList("/user/myProfile", "/user/changeName", "/user/avatar",
            "/user/delete", "/user/notification", "/user/contact_permission", "/user/premium", "/user/pushHistory",
            "/settings", "/followers", "/followers/accept", "/followers/reject", "/followers/remove", "/following",
            "/following/request", "/following/cancel", "/following/remove", "/check/numbers", "/notification",
            "/notification/read", "/location/save", "/location/preview", "/location/lists", "/location/myLocation",
            "/location/whereAmI", "/alert/locationOn", "/alert/locationOff", "/zone/myZone", "/zone/save",
            "/zone/delete", "/product/discount", "/purchase/getUserStatus", "/purchase/androidSubscription",
            "/purchase/cancel");

    static final class Reply {
        Map<String, Object> json;
        byte[] bytes;
        String type;
    }

    static final class User {
        long id;
        String token, number, name, avatar = "", createdAt, playerId, deviceToken, planId, premiumEnd;
        int contactStatus, locationPermission, locationStatus, premium;
        Loc last;
    }

    static final class Loc {
        long id, userId, time;
        double lat, lng, kmh;
        int battery;
    }

    static final class Zone {
        long id, userId, radius;
        String name;
        double lat, lng;
    }

    static final class Follow {
        long from, to;
        boolean accepted;
    }

    static final class Note {
        long id, to, from;
        int type;
    }

    static final class History {
        long id, userId, zoneId;
        int type, state, speed;
        String name, createdAt;
    }

    private final LocoServer server;
    private final Gson gson = new Gson();
    private long nextId = 1;
    private boolean purchaseApproval;
    private final List<User> users = new ArrayList<>();
    private final List<Follow> follows = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<Loc> locs = new ArrayList<>();
    private final List<Zone> zones = new ArrayList<>();
    private final List<History> history = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final JsonObject settingChanges = new JsonObject();

    Backend(LocoServer server) {
        this.server = server;
    }

    // ---------------------------------------------------------------- for tests (via LocoServer)

    synchronized void setPurchaseApproval(boolean approve) {
        purchaseApproval = approve;
    }

    synchronized void setSetting(String key, Object value) {
        if (value == null) {
            settingChanges.remove(key);
        } else {
            settingChanges.add(key, gson.toJsonTree(value));
        }
    }

    synchronized String createUser(String number, String name) {
        User u = userOfNumber(number);
        u.name = name;
        return u.token;
    }

    synchronized Long userIdOfToken(String token) {
        User u = byToken(token);
        return u == null ? null : u.id;
    }

    synchronized Map<String, Object> record(String token) {
        User u = byToken(token);
        if (u == null) {
            return null;
        }
        Map<String, Object> m = userJson(u, u);
        m.put("token", u.token);
        m.put("contact_status", u.contactStatus);
        m.put("location_permission", u.locationPermission);
        m.put("player_id", u.playerId);
        m.put("device_token", u.deviceToken);
        m.put("plan_id", u.planId);
        return m;
    }

    // ---------------------------------------------------------------- requests

    synchronized Reply get(String path) throws IOException {
        if (path.equals("/terms") || path.equals("/privacy")) {
            return bytes(Files.readAllBytes(DATA.resolve(path.substring(1) + ".txt")), "text/plain; charset=utf-8");
        }
        if (path.startsWith("/photo/") && photos.containsKey(path.substring(7))) {
            return bytes(photos.get(path.substring(7)), path.endsWith(".png") ? "image/png" : "image/jpeg");
        }
        return null;
    }

    synchronized Reply post(String path, Map<String, String> f, Map<String, byte[]> files) throws IOException {
        if (path.equals("/user/create")) {
            String number = f.get("mobile_number");
            if (number == null || number.trim().isEmpty()) {
                return fail(BAD_INPUT, "mobile_number is required");
            }
            Map<String, Object> r = ok();
            r.put("token", userOfNumber(number.trim()).token);
            return reply(r);
        }
        if (!ENDPOINTS.contains(path)) {
            return null;
        }
        User me = byToken(f.get("token"));
        if (me == null) {
            return fail(BAD_TOKEN, "Unknown token");
        }
        Map<String, Object> r = ok();
        switch (path) {
            case "/user/myProfile":
                r.put("profile", userJson(me, me));
                break;
            case "/user/changeName": {
                String name = f.get("fullname");
                if (name == null || name.trim().isEmpty()) {
                    return fail(BAD_INPUT, "fullname is required");
                }
                me.name = name.trim();
                break;
            }
            case "/user/avatar": {
                byte[] photo = files.get("file");
                if (photo != null && photo.length > 0) {
                    String name = f.get("file.filename");
                    String key = me.id + "-" + UUID.randomUUID() + (name != null && name.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg");
                    photos.keySet().removeIf(k -> k.startsWith(me.id + "-"));
                    photos.put(key, photo);
                    me.avatar = server.apiUrl() + "photo/" + key;
                }
                r.put("avatarUrl", me.avatar);
                r.put("avatar", !me.avatar.isEmpty());
                r.put("fullname", me.name);
                break;
            }
            case "/user/delete":
                delete(me);
                break;
            case "/user/notification":
                me.playerId = f.get("player_id");
                me.deviceToken = f.get("device_token");
                break;
            case "/user/contact_permission":
                me.contactStatus = parseInt(f.get("contact_status"));
                me.locationPermission = parseInt(f.get("location_status"));
                break;
            case "/user/premium":
            case "/purchase/getUserStatus":
                putPremium(r, me);
                break;
            case "/user/pushHistory": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = history.size() - 1; i >= 0; i--) {
                    History h = history.get(i);
                    if (h.userId == me.id) {
                        list.add(historyJson(h));
                    }
                }
                r.put("history", list);
                break;
            }
            case "/settings":
                r.put("settings", settings());
                break;
            case "/followers":
            case "/following": {
                boolean followers = path.equals("/followers");
                List<Map<String, Object>> accepted = new ArrayList<>(), requested = new ArrayList<>();
                for (Follow fo : follows) {
                    if ((followers ? fo.to : fo.from) == me.id) {
                        User other = byId(followers ? fo.from : fo.to);
                        (fo.accepted ? accepted : requested).add(userJson(other, me));
                    }
                }
                r.put(followers ? "followers" : "following", accepted);
                r.put("requested", requested);
                break;
            }
            case "/following/request": {
                User other = byId(parseLong(f.get("user_id")));
                if (other == null || other == me) {
                    return fail(NOT_FOUND, "No such user");
                }
                if (follow(me.id, other.id) == null) {
                    Follow fo = new Follow();
                    fo.from = me.id;
                    fo.to = other.id;
                    follows.add(fo);
                }
                break;
            }
            case "/following/cancel":
            case "/following/remove":
            case "/followers/accept":
            case "/followers/reject":
            case "/followers/remove": {
                boolean mine = path.startsWith("/following");
                long other = parseLong(f.get("user_id"));
                Follow fo = mine ? follow(me.id, other) : follow(other, me.id);
                boolean pending = path.endsWith("cancel") || path.endsWith("accept") || path.endsWith("reject");
                if (fo == null || fo.accepted == pending) {
                    return fail(NOT_FOUND, pending ? "No such request" : "No such follow");
                }
                if (path.endsWith("accept")) {
                    fo.accepted = true;
                    note(other, me.id, N_ACCEPT_REQUEST);
                } else {
                    follows.remove(fo);
                    if (path.endsWith("cancel")) {
                        note(other, me.id, N_CANCEL_FOLLOW);
                    } else if (path.endsWith("reject")) {
                        note(other, me.id, N_REJECT_FOLLOW);
                    }
                }
                break;
            }
            case "/check/numbers": {
                List<Map<String, String>> items = gson.fromJson(f.get("items"), new TypeToken<List<Map<String, String>>>() {}.getType());
                List<Map<String, Object>> result = new ArrayList<>();
                for (Map<String, String> item : items == null ? Collections.<Map<String, String>>emptyList() : items) {
                    String number = item.get("fullTelephoneNumber");
                    User other = number == null ? null : byNumber(number);
                    Follow fo = other == null ? null : follow(me.id, other.id);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("fullTelephoneNumber", number);
                    m.put("userStatus", other == null ? NOT_REGISTERED : fo == null ? REGISTERED : fo.accepted ? FOLLOWING : SENT_FOLLOW_REQUEST);
                    if (other != null) {
                        m.put("user_id", String.valueOf(other.id));
                    }
                    result.add(m);
                }
                r.put("result", result);
                break;
            }
            case "/notification/read":
                if (!notes.removeIf(n -> n.to == me.id && String.valueOf(n.id).equals(f.get("n_id")))) {
                    return fail(NOT_FOUND, "No such notification");
                }
                // falls through: the reply is the remaining list
            case "/notification": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Note n : notes) {
                    if (n.to == me.id) {
                        User from = byId(n.from);
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", String.valueOf(n.id));
                        m.put("type", n.type);
                        m.put("from_user_id", String.valueOf(n.from));
                        m.put("fullname", from.name);
                        m.put("avatar", from.avatar);
                        m.put("mobile_number", plain(from.number));
                        list.add(m);
                    }
                }
                r.put("notification", list);
                r.put("notificationCount", list.size());
                break;
            }
            case "/location/save":
                if (!f.containsKey("latitude") || !f.containsKey("longitude")) {
                    return fail(BAD_INPUT, "latitude and longitude are required");
                }
                saveLocation(me, parseDouble(f.get("latitude")), parseDouble(f.get("longitude")),
                        parseDouble(f.get("speed")) * 3.6, parseInt(f.get("battery")));
                break;
            case "/location/preview": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Follow fo : follows) {
                    if (fo.from == me.id) {
                        Map<String, Object> m = userJson(byId(fo.to), me);
                        Loc l = byId(fo.to).last;
                        if (fo.accepted && l != null && f.containsKey("latitude")) {
                            m.put("distance", meters(parseDouble(f.get("latitude")), parseDouble(f.get("longitude")), l.lat, l.lng));
                        }
                        list.add(m);
                    }
                }
                r.put("locationPreview", list);
                r.put("visible", 1);
                break;
            }
            case "/location/myLocation":
            case "/location/lists": {
                User owner = path.endsWith("lists") ? byId(parseLong(f.get("user_id"))) : me;
                Follow fo = owner == null ? null : follow(me.id, owner.id);
                if (owner != me && (fo == null || !fo.accepted)) {
                    return fail(NOT_FOUND, "No such user");
                }
                // the last 24 hours, newest first, for a premium viewer (show_24_hours)
                boolean visible = isPremium(me);
                List<Map<String, Object>> list = new ArrayList<>();
                long now = System.currentTimeMillis(), after = now;
                for (int i = locs.size() - 1; visible && i >= 0; i--) {
                    Loc l = locs.get(i);
                    if (l.userId == owner.id && l.time >= now - DAY) {
                        list.add(locationJson(l, owner, after - l.time));
                        after = l.time;
                    }
                }
                r.put("locations", list);
                r.put("visible", visible ? 1 : 0);
                break;
            }
            case "/location/whereAmI": {
                Loc l = null;
                for (Loc x : locs) {
                    if (String.valueOf(x.id).equals(f.get("location_id"))) {
                        l = x;
                    }
                }
                Follow fo = l == null ? null : follow(me.id, l.userId);
                if (l == null || (l.userId != me.id && (fo == null || !fo.accepted))) {
                    return fail(NOT_FOUND, "No such location");
                }
                String address = String.format(Locale.US, "%.5f, %.5f", l.lat, l.lng);
                for (Zone z : zones) {
                    if (z.userId == me.id && inside(l, z)) {
                        address = z.name;
                    }
                }
                r.put("address", address);
                break;
            }
            case "/alert/locationOn":
            case "/alert/locationOff":
                me.locationStatus = path.endsWith("On") ? 1 : 2;
                break;
            case "/zone/myZone": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Zone z : zones) {
                    if (z.userId == me.id) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", z.id);
                        m.put("name", z.name);
                        m.put("lat", z.lat);
                        m.put("long", z.lng);
                        m.put("radius", z.radius);
                        list.add(m);
                    }
                }
                r.put("zones", list);
                break;
            }
            case "/zone/save": {
                Zone z = new Zone();
                z.name = f.get("name");
                z.radius = parseLong(f.get("radius"));
                if (z.name == null || z.name.trim().isEmpty() || z.radius <= 0 || !f.containsKey("lat") || !f.containsKey("long")) {
                    return fail(BAD_INPUT, "name, lat, long and a radius are required");
                }
                z.id = nextId++;
                z.userId = me.id;
                z.lat = parseDouble(f.get("lat"));
                z.lng = parseDouble(f.get("long"));
                zones.add(z);
                break;
            }
            case "/zone/delete":
                if (!zones.removeIf(z -> z.userId == me.id && String.valueOf(z.id).equals(f.get("id")))) {
                    return fail(NOT_FOUND, "No such zone");
                }
                break;
            case "/product/discount":
                r.put("product", products());
                r.put("discountedProduct", new ArrayList<>());
                r.put("discount", 0);
                break;
            case "/purchase/androidSubscription": {
                Map<String, Object> product = null;
                for (Map<String, Object> p : products()) {
                    if (p.get("productId").equals(f.get("plan_id"))) {
                        product = p;
                    }
                }
                if (product == null) {
                    return fail(NOT_FOUND, "No such plan");
                }
                if (!purchaseApproval) {
                    // the billing stand-in: unpaid, a declined card in SecurionPay's error shape
                    Reply declined = fail(DECLINED, "Your card was declined.");
                    Map<String, Object> error = new LinkedHashMap<>();
                    error.put("message", "Your card was declined.");
                    error.put("type", "card_error");
                    error.put("code", "card_declined");
                    declined.json.put("error", error);
                    putPremium(declined.json, me);
                    return declined;
                }
                me.premium = 1;
                me.planId = (String) product.get("productId");
                me.premiumEnd = date(System.currentTimeMillis() + Long.parseLong((String) product.get("day")) * DAY);
                putPremium(r, me);
                break;
            }
            case "/purchase/cancel":
                if (!isPremium(me) || !me.planId.equals(f.get("id"))) {
                    return fail(NOT_FOUND, "No such subscription");
                }
                me.premium = 0;
                me.planId = null;
                me.premiumEnd = null;
                break;
            default:
                return null;
        }
        return reply(r);
    }

    // ---------------------------------------------------------------- behaviour

    private User userOfNumber(String number) {
        User u = byNumber(number);
        if (u == null) {
            u = new User();
            u.id = nextId++;
            u.token = UUID.randomUUID().toString();
            u.number = number;
            u.createdAt = date(System.currentTimeMillis());
            users.add(u);
        }
        return u;
    }

    private void delete(User u) {
        users.remove(u);
        follows.removeIf(fo -> fo.from == u.id || fo.to == u.id);
        notes.removeIf(n -> n.from == u.id || n.to == u.id);
        locs.removeIf(l -> l.userId == u.id);
        zones.removeIf(z -> z.userId == u.id);
        history.removeIf(h -> h.userId == u.id);
        photos.keySet().removeIf(k -> k.startsWith(u.id + "-"));
    }

    private void note(long to, long from, int type) {
        Note n = new Note();
        n.id = nextId++;
        n.to = to;
        n.from = from;
        n.type = type;
        notes.add(n);
    }

    /**
     * Stores the point, sends it live to the saver's followers and writes their history: each
     * zone of a follower that the point enters or leaves, and the speed passing movementSpeed.
     */
    private void saveLocation(User me, double lat, double lng, double kmh, int battery) throws IOException {
        Loc prev = me.last, l = new Loc();
        l.id = nextId++;
        l.userId = me.id;
        l.time = System.currentTimeMillis();
        l.lat = lat;
        l.lng = lng;
        l.kmh = kmh;
        l.battery = battery;
        locs.add(l);
        me.last = l;
        me.locationStatus = 1;

        double limit = settings().get("movementSpeed").getAsDouble();
        Map<String, Object> live = new LinkedHashMap<>();
        live.put("user_id", me.id);
        live.put("latitude", lat);
        live.put("longitude", lng);
        live.put("moving", kmh > 0 || (prev != null && meters(prev.lat, prev.lng, lat, lng) > 0));
        live.put("battery", battery);
        live.put("speed", kmh);
        for (Follow fo : follows) {
            if (fo.to != me.id || !fo.accepted) {
                continue;
            }
            server.emit(fo.from, "changeMap", live);
            for (Zone z : zones) {
                boolean was = prev != null && inside(prev, z), is = inside(l, z);
                if (z.userId == fo.from && was != is) {
                    History h = history(fo.from, 1);
                    h.zoneId = z.id;
                    h.name = z.name;
                    h.state = is ? 1 : 2;
                }
            }
            if (kmh > limit && (prev == null || prev.kmh <= limit)) {
                history(fo.from, 2).speed = (int) Math.round(kmh);
            }
        }
    }

    private History history(long userId, int type) {
        History h = new History();
        h.id = nextId++;
        h.userId = userId;
        h.type = type;
        h.createdAt = date(System.currentTimeMillis());
        history.add(h);
        return h;
    }

    private void putPremium(Map<String, Object> r, User u) {
        boolean premium = isPremium(u);
        r.put("premium", premium ? u.premium : 0);
        r.put("id", premium ? u.planId : null);
        r.put("premium_end_date", premium ? u.premiumEnd : null);
        r.put("is_customer", premium);
        r.put("serverDate", date(System.currentTimeMillis()));
    }

    private boolean isPremium(User u) {
        try {
            return u.premium > 0 && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).parse(u.premiumEnd).after(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- JSON shapes

    /** A user as the viewer may see it: location and show_* flags only through an accepted follow. */
    private Map<String, Object> userJson(User u, User viewer) {
        Follow fo = follow(viewer.id, u.id);
        boolean sees = u == viewer || (fo != null && fo.accepted);
        boolean premiumViewer = isPremium(viewer);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", String.valueOf(u.id));
        m.put("fullname", u.name);
        m.put("mobile_number", u == viewer ? u.number : plain(u.number));
        m.put("avatar", u.avatar);
        m.put("created_at", u.createdAt);
        m.put("premium", isPremium(u) ? u.premium : 0);
        m.put("premium_end_date", isPremium(u) ? u.premiumEnd : null);
        m.put("is_premium", isPremium(u) ? 1 : 0);
        m.put("show_pin", sees ? 1 : 0);
        m.put("show_infowindow", sees ? 1 : 0);
        m.put("show_history", sees && premiumViewer ? 1 : 0);
        m.put("show_24_hours", sees && premiumViewer ? 1 : 0);
        m.put("visible", sees ? 1 : 0);
        if (sees) {
            m.put("location_status", u.locationStatus);
        }
        if (sees && u.last != null) {
            m.put("latitude", String.valueOf(u.last.lat));
            m.put("longitude", String.valueOf(u.last.lng));
            m.put("location_id", u.last.id);
            m.put("battery", u.last.battery);
            m.put("updated_at", date(u.last.time));
            m.put("formatted_at", new SimpleDateFormat("HH:mm", Locale.UK).format(new Date(u.last.time)));
            long since = System.currentTimeMillis() - u.last.time;
            m.put("duration", duration(since));
            m.put("durationForSecond", since / 1000);
        }
        return m;
    }

    private Map<String, Object> locationJson(Loc l, User owner, long stayed) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("location_id", l.id);
        m.put("showPin", true);
        m.put("latitude", String.valueOf(l.lat));
        m.put("longitude", String.valueOf(l.lng));
        m.put("created_at", date(l.time));
        m.put("updated_at", date(l.time));
        m.put("formatted_at", new SimpleDateFormat("HH:mm", Locale.UK).format(new Date(l.time)));
        m.put("duration", duration(stayed));
        m.put("durationForSecond", stayed / 1000);
        m.put("avatar", owner.avatar);
        m.put("location_status", owner.locationStatus);
        return m;
    }

    private static Map<String, Object> historyJson(History h) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", h.id);
        m.put("history_type", h.type);
        m.put("zone_id", h.zoneId);
        m.put("name", h.name);
        m.put("state", h.state);
        m.put("speed", h.speed);
        m.put("created_at", h.createdAt);
        return m;
    }

    private JsonObject settings() throws IOException {
        JsonObject settings = gson.fromJson(Files.readString(DATA.resolve("settings.json")), JsonObject.class);
        settingChanges.entrySet().forEach(e -> settings.add(e.getKey(), e.getValue()));
        return settings;
    }

    private List<Map<String, Object>> products() throws IOException {
        return gson.fromJson(Files.readString(DATA.resolve("products.json")), new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    // ---------------------------------------------------------------- small helpers

    private User byToken(String token) {
        for (User u : users) {
            if (u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    private User byId(long id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /** Numbers match whatever their spaces, dashes and leading "+" or "00". */
    private User byNumber(String number) {
        for (User u : users) {
            if (digits(u.number).equals(digits(number))) {
                return u;
            }
        }
        return null;
    }

    /**
     * Another user's number as the app reads it in lists and notifications: without the leading
     * "+", which LocoUserManager.getFollowingUserByNumber drops from the contact's number only.
     */
    private static String plain(String number) {
        return number.startsWith("+") ? number.substring(1) : number;
    }

    private static String digits(String number) {
        String d = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("00") ? d.substring(2) : d;
    }

    private Follow follow(long from, long to) {
        for (Follow fo : follows) {
            if (fo.from == from && fo.to == to) {
                return fo;
            }
        }
        return null;
    }

    private static boolean inside(Loc l, Zone z) {
        return meters(l.lat, l.lng, z.lat, z.lng) <= z.radius;
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String duration(long ms) {
        long min = ms / 60000;
        return min < 1 ? (ms / 1000) + " sec" : min < 60 ? min + " min" : (min / 60) + " h " + (min % 60) + " min";
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(new Date(time));
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static int parseInt(String s) {
        return (int) parseLong(s);
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", true);
        r.put("errorCode", 0);
        r.put("message", "OK");
        return r;
    }

    private static Reply fail(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", false);
        r.put("errorCode", code);
        r.put("message", message);
        return reply(r);
    }

    private static Reply reply(Map<String, Object> json) {
        Reply r = new Reply();
        r.json = json;
        return r;
    }

    private static Reply bytes(byte[] data, String type) {
        Reply r = new Reply();
        r.bytes = data;
        r.type = type;
        return r;
    }
}
