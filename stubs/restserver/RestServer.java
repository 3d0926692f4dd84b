/*
 * Stand-in for the museum guide's REST server, which can't be had here. It answers every call of
 * the app's APIInterface at the paths of UrlList, on this machine at the address UrlList.baseUrl
 * names (system property morarka.baseUrl, http://localhost:8765/ by default). Guests, their
 * sessions and all they do are kept in memory; the museum's catalogue, with a demo guest, is read
 * from catalogue.json beside this file, and its pictures are served from images/. Run it alone with:
 *
 *     mvn -B -q compile exec:java -Dexec.mainClass=restserver.RestServer
 *
 * Every reply is a JSON object with "success": "1" done or data, "0" nothing found or refused,
 * "2" a known guest at a social sign-in, "3" an unknown guest or app token.
 */
package restserver;

import com.drabedex.morarka.UrlList;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class RestServer {
    private static final File HOME = new File("stubs/restserver");
    /** Where a scanned QR code points: ItemDetail/{item id}/{language}. */
    private static final String SCAN = "api/ItemDetail/";
    private static RestServer running;

    /** A guest of the museum, as signed up; is_login is 0 for e-mail, 1 Facebook, 2 Google. */
    static class Guest {
        String id, email, password, name, phone, gender, dob, country, state = "", city = "", postCode = "";
        String image = "", isLogin, languageCode, anonymous = "0", pushToken = "", deviceId = "";
        final Map<String, String> bookmarks = new LinkedHashMap<>();
        final Set<String> visited = new LinkedHashSet<>();
        final Map<String, String> answers = new HashMap<>();
    }

    private final HttpServer http;
    private final JsonObject catalogue;
    private final String clientId;
    private final Map<String, Guest> guests = new LinkedHashMap<>();
    private final Map<String, Guest> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    /** What guests send that no screen reads back: feedback, shares, issues, locations, resets. */
    public final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();

    public static synchronized RestServer start() throws IOException {
        if (running == null) {
            running = new RestServer(URI.create(UrlList.baseUrl).getPort());
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in server listening at " + UrlList.baseUrl);
    }

    private RestServer(int port) throws IOException {
        try (Reader in = Files.newBufferedReader(new File(HOME, "catalogue.json").toPath(), StandardCharsets.UTF_8)) {
            catalogue = new Gson().fromJson(in, JsonObject.class);
        }
        clientId = catalogue.get("client_id").getAsString();
        for (JsonElement guest : catalogue.getAsJsonArray("guests")) {
            newGuest(new Gson().<Map<String, String>>fromJson(guest, Map.class));
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::exchange);
        http.start();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = read(exchange.getRequestBody());
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), form, files);
        } else {
            formFields(new String(body, StandardCharsets.UTF_8), form);
        }
        byte[] reply;
        String replyType = "application/json; charset=utf-8";
        int status = 200;
        synchronized (this) {
            byte[] picture = picture(path);
            if (picture != null) {
                reply = picture;
                replyType = "image/png";
            } else {
                JsonObject json = route(path, form, files);
                if (json == null) {
                    status = 404;
                    json = answer("0");
                }
                reply = json.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", replyType);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JsonObject route(String path, Map<String, String> f, Map<String, byte[]> files) {
        if (path.equals(UrlList.selectLanguage)) return languages();
        if (path.startsWith(UrlList.getAllWordsList)) return words(path.substring(UrlList.getAllWordsList.length()));
        if (path.equals(UrlList.login)) return login(f);
        if (path.equals(UrlList.register)) return signUp(f);
        if (path.equals(UrlList.loginWithFb) || path.equals(UrlList.loginWithGoogle)) return socialSignIn(f);
        if (path.equals(UrlList.forgetPwd)) return forgotPassword(f);
        if (path.startsWith(UrlList.logout)) return logout(path.substring(UrlList.logout.length()));
        if (path.startsWith(UrlList.termConditions)) return terms(args(path, UrlList.termConditions));
        if (path.startsWith(UrlList.getcountry)) return countries();
        if (path.startsWith(UrlList.getState)) return states(args(path, UrlList.getState));
        if (path.startsWith(SCAN)) return item(args(path, SCAN)[0]);
        if (path.startsWith(UrlList.viewNotification)) return notifications(path.substring(UrlList.viewNotification.length()));

        Guest guest = session(f);
        if (guest == null) return answer("3");
        if (path.equals(UrlList.changePassword)) return changePassword(guest, f);
        if (path.equals(UrlList.updateGuest)) return updateGuest(guest, f);
        if (path.equals(UrlList.updateGuestLanguage)) return updateLanguage(guest, f);
        if (path.equals(UrlList.updateGuestProfile)) return photo(guest, f, files);
        if (path.equals(UrlList.setAnonymous)) return anonymous(guest, f);
        if (path.equals(UrlList.addGuestToken)) return pushToken(guest, f);
        if (path.equals(UrlList.addGuestVisitor)) return keep("feedback", guest, f);
        if (path.equals(UrlList.sharedItems)) return keep("shares", guest, f);
        if (path.equals(UrlList.getGuestCurrentLocation)) return keep("locations", guest, f);
        if (path.equals(UrlList.addGuestIssue)) return issue(guest, f, files);
        if (path.startsWith(UrlList.aboutDetails)) return about(args(path, UrlList.aboutDetails));
        if (path.startsWith(UrlList.museumList)) return museums(args(path, UrlList.museumList));
        if (path.equals(UrlList.visitedMuseum)) return visitedMuseums(guest);
        if (path.startsWith(UrlList.galleryItemlist)) return gallery(args(path, UrlList.galleryItemlist));
        if (path.startsWith(UrlList.eventList)) return events(guest, args(path, UrlList.eventList));
        if (path.equals(UrlList.eventIntrested)) return eventAnswer(guest, f);
        if (path.equals(UrlList.allBeaconsList)) return items(guest);
        if (path.equals(UrlList.getItemDetails)) return itemByBeacon(f);
        if (path.equals(UrlList.bookmarkItemlist)) return bookmarks(guest);
        if (path.equals(UrlList.addLikeItem)) return bookmark(guest, f);
        if (path.equals(UrlList.addVisitorBeacon)) return visit(guest, f);
        if (path.equals(UrlList.getUserComment)) return addComment(guest, f);
        if (path.equals(UrlList.commentList)) return commentList(f);
        return null;
    }

    // ---- languages, texts, places -------------------------------------------------------------

    private JsonObject languages() {
        return answer("1", "data", catalogue.get("languages"));
    }

    private JsonObject words(String lang) {
        JsonObject words = catalogue.getAsJsonObject("words");
        return answer("1", "data", words.has(lang) ? words.get(lang) : words.get("en"));
    }

    private JsonObject terms(String[] args) {
        JsonObject terms = catalogue.getAsJsonObject("terms");
        String lang = args[args.length - 1];
        JsonObject reply = answer("1");
        reply.add("message", terms.has(lang) ? terms.get(lang) : terms.get("en"));
        return reply;
    }

    private JsonObject countries() {
        JsonArray data = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("countries")) {
            data.add(pick(e.getAsJsonObject(), "id", "name"));
        }
        return answer("1", "data", data);
    }

    private JsonObject states(String[] args) {
        for (JsonElement e : catalogue.getAsJsonArray("countries")) {
            JsonArray states = e.getAsJsonObject().getAsJsonArray("states");
            if (e.getAsJsonObject().get("id").getAsString().equals(args[0]) && states.size() > 0) {
                return answer("1", "data", states);
            }
        }
        return answer("0");
    }

    // ---- guests --------------------------------------------------------------------------------

    private Guest byEmail(String email) {
        for (Guest g : guests.values()) {
            if (!isEmpty(email) && g.email.equalsIgnoreCase(email.trim())) return g;
        }
        return null;
    }

    private Guest session(Map<String, String> f) {
        Guest guest = sessions.get(f.get("guest_app_token"));
        return guest != null && guest.id.equals(f.get("guest_id")) ? guest : null;
    }

    /** The reply to a sign-in: the guest's profile, a new app token and the guest's counts. */
    private JsonObject signedIn(String success, Guest g, String lang) {
        if (!isEmpty(lang)) g.languageCode = lang;
        String token = UUID.randomUUID().toString();
        sessions.put(token, g);
        JsonObject data = new JsonObject();
        data.addProperty("id", g.id);
        data.addProperty("email", g.email);
        data.addProperty("name", g.name);
        data.addProperty("phone", g.phone);
        data.addProperty("gender", g.gender);
        data.addProperty("age-group", g.dob);
        data.addProperty("dob", g.dob);
        data.addProperty("country", g.country);
        data.addProperty("image", g.image);
        data.addProperty("guest_app_token", token);
        data.addProperty("language_code", g.languageCode);
        data.addProperty("language_name", languageName(g.languageCode));
        data.addProperty("anonymous", g.anonymous);
        JsonObject reply = answer(success, "data", data);
        reply.addProperty("Bookmark", String.valueOf(g.bookmarks.size()));
        reply.addProperty("VisitedItems", String.valueOf(g.visited.size()));
        reply.addProperty("logo", url(catalogue.get("logo").getAsString()));
        return reply;
    }

    private String languageName(String code) {
        for (JsonElement e : catalogue.getAsJsonArray("languages")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject().get("name").getAsString();
        }
        return "English";
    }

    private Guest newGuest(Map<String, String> f) {
        Guest g = new Guest();
        g.id = String.valueOf(guests.size() + 1);
        g.email = text(f, "email").trim();
        g.password = text(f, "password");
        g.isLogin = f.containsKey("is_login") ? f.get("is_login") : "0";
        g.languageCode = isEmpty(f.get("language_code")) ? "en" : f.get("language_code");
        profile(g, f);
        guests.put(g.id, g);
        return g;
    }

    private void profile(Guest g, Map<String, String> f) {
        g.name = text(f, "name");
        g.phone = text(f, "phone");
        g.gender = text(f, "gender");
        g.dob = text(f, "age-group");
        g.country = text(f, "country");
        if (f.containsKey("image")) g.image = f.get("image");
    }

    private JsonObject login(Map<String, String> f) {
        Guest g = byEmail(f.get("email"));
        if (g == null || !g.isLogin.equals("0") || !g.password.equals(f.get("password"))) return answer("0");
        return signedIn("1", g, f.get("language_code"));
    }

    private JsonObject signUp(Map<String, String> f) {
        if (byEmail(f.get("email")) != null || byPhone(f.get("phone")) != null) return answer("0");
        return signedIn("1", newGuest(f), f.get("language_code"));
    }

    private Guest byPhone(String phone) {
        for (Guest g : guests.values()) {
            if (!isEmpty(phone) && g.phone.equals(phone.trim())) return g;
        }
        return null;
    }

    /** A known e-mail signs in ("2"); a completed form (a real phone) signs up ("1"). */
    private JsonObject socialSignIn(Map<String, String> f) {
        Guest g = byEmail(f.get("email"));
        if (g != null) return signedIn("2", g, f.get("language_code"));
        String phone = f.get("phone");
        if (isEmpty(phone) || phone.equals("0")) return answer("0");
        return signedIn("1", newGuest(f), f.get("language_code"));
    }

    private JsonObject forgotPassword(Map<String, String> f) {
        Guest g = byEmail(f.get("email"));
        if (g == null) return answer("0");
        JsonObject mail = new JsonObject();
        mail.addProperty("to", g.email);
        mail.addProperty("date_time", now());
        add("password resets", mail);
        return answer("1");
    }

    private JsonObject logout(String guestId) {
        sessions.values().removeIf(g -> g.id.equals(guestId));
        return answer("1");
    }

    private JsonObject changePassword(Guest g, Map<String, String> f) {
        if (!g.password.equals(f.get("oldpassword")) || isEmpty(f.get("newpassword"))) return answer("0");
        g.password = f.get("newpassword");
        return answer("1");
    }

    private JsonObject updateGuest(Guest g, Map<String, String> f) {
        Guest other = byEmail(f.get("email"));
        if (other != null && other != g) return answer("0");
        g.email = text(f, "email").trim();
        profile(g, f);
        g.state = text(f, "state");
        g.city = text(f, "city");
        g.postCode = text(f, "post_code");
        return answer("1");
    }

    private JsonObject updateLanguage(Guest g, Map<String, String> f) {
        g.languageCode = text(f, "language_code");
        JsonObject reply = answer("1");
        reply.addProperty("msg", catalogue.getAsJsonObject("words").has(g.languageCode)
                ? catalogue.getAsJsonObject("words").getAsJsonObject(g.languageCode).get("profile_update_success").getAsString()
                : "Language changed");
        return reply;
    }

    private JsonObject photo(Guest g, Map<String, String> f, Map<String, byte[]> files) {
        if (files.isEmpty()) return answer("0");
        String path = "uploads/" + g.id + "/" + text(f, "myfilename");
        uploads.put(path, files.values().iterator().next());
        g.image = url(path);
        return answer("1");
    }

    private JsonObject anonymous(Guest g, Map<String, String> f) {
        g.anonymous = "1".equals(f.get("anonymous")) ? "1" : "0";
        return answer("1");
    }

    private JsonObject pushToken(Guest g, Map<String, String> f) {
        boolean known = text(f, "token").equals(g.pushToken);
        g.pushToken = text(f, "token");
        g.deviceId = text(f, "device_id");
        add("push tokens", record(g, f));
        return answer(known ? "2" : "1");
    }

    private JsonObject issue(Guest g, Map<String, String> f, Map<String, byte[]> files) {
        if (isEmpty(f.get("message"))) return answer("0");
        JsonObject issue = record(g, f);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String path = "uploads/" + g.id + "/issue-" + file.getKey();
            uploads.put(path, file.getValue());
            issue.addProperty("image", url(path));
        }
        add("issues", issue);
        return answer("1");
    }

    private JsonObject keep(String what, Guest g, Map<String, String> f) {
        add(what, record(g, f));
        return answer("1");
    }

    private JsonObject record(Guest g, Map<String, String> f) {
        JsonObject row = new Gson().toJsonTree(f).getAsJsonObject();
        row.remove("guest_app_token");
        row.addProperty("guest_id", g.id);
        row.addProperty("date_time", now());
        return row;
    }

    /** The row is in its list before another thread can see the list's key. */
    private void add(String what, JsonObject row) {
        received.compute(what, (k, rows) -> {
            List<JsonObject> all = rows == null ? new CopyOnWriteArrayList<>() : rows;
            all.add(row);
            return all;
        });
    }

    // ---- the museum's catalogue ----------------------------------------------------------------

    /** The about entries of one museum, kept by museum id in the catalogue. */
    private JsonObject about(String[] args) {
        JsonArray entries = catalogue.getAsJsonObject("about").getAsJsonArray(args[0]);
        if (entries == null) return answer("0");
        JsonArray data = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject about = e.getAsJsonObject().deepCopy();
            about.addProperty("client_id", args[0]);
            about.addProperty("icon", url(about.get("icon").getAsString()));
            about.addProperty("image", url(about.get("image").getAsString()));
            about.add("additional_image", urls(about.getAsJsonArray("additional_image")));
            data.add(about);
        }
        return answer("1", "data", data);
    }

    private JsonObject museum(JsonObject m, String... keys) {
        JsonObject museum = pick(m, keys);
        museum.addProperty("logo", url(m.get("logo").getAsString()));
        museum.addProperty("image", url(m.get("image").getAsString()));
        return museum;
    }

    /** All museums, or with start and end the rows from start to end, both included. */
    private JsonObject museums(String[] args) {
        JsonArray all = catalogue.getAsJsonArray("museums");
        JsonArray data = new JsonArray();
        for (JsonElement e : args.length >= 3 ? page(all, args[1], args[2]) : all) {
            data.add(museum(e.getAsJsonObject(), "id", "name", "organisation", "country_id", "open_time", "close_time"));
        }
        JsonObject reply = answer("1", "data", data);
        reply.addProperty("count", String.valueOf(all.size()));
        return reply;
    }

    private static JsonArray page(JsonArray all, String start, String end) {
        JsonArray page = new JsonArray();
        for (int i = Integer.parseInt(start); i <= Integer.parseInt(end) && i < all.size(); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private JsonObject museumOf(JsonObject item) {
        for (JsonElement e : catalogue.getAsJsonArray("museums")) {
            if (e.getAsJsonObject().get("id").equals(item.get("museum_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject visitedMuseums(Guest g) {
        Set<JsonObject> visited = new LinkedHashSet<>();
        for (String id : g.visited) {
            visited.add(museumOf(itemById(id)));
        }
        if (visited.isEmpty()) return answer("0");
        JsonArray data = new JsonArray();
        for (JsonObject m : visited) {
            data.add(museum(m, "id", "name", "organisation", "username", "location", "open_time", "close_time", "description"));
        }
        return answer("1", "data", data);
    }

    private JsonObject gallery(String[] args) {
        if (!args[0].equals(clientId)) return answer("0");
        JsonArray data = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("gallery")) {
            JsonObject photo = e.getAsJsonObject().deepCopy();
            photo.addProperty("client_id", clientId);
            photo.addProperty("image", url(photo.get("image").getAsString()));
            data.add(photo);
        }
        return answer("1", "data", data);
    }

    /** A page of events, each with this guest's answer: "1" yes, "2" no, "3" maybe. */
    private JsonObject events(Guest g, String[] args) {
        JsonArray all = catalogue.getAsJsonArray("events");
        if (!args[0].equals(clientId) || all.size() == 0) return answer("0");
        JsonArray data = new JsonArray();
        for (JsonElement e : page(all, args[2], args[3])) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            String answer = text(g.answers, event.get("id").getAsString());
            event.addProperty("client_id", clientId);
            event.addProperty("event_image", url(event.get("event_image").getAsString()));
            event.addProperty("intrested", answer.equals("1") ? "1" : "0");
            event.addProperty("not_intrested", answer.equals("2") ? "1" : "0");
            event.addProperty("maybe", answer.equals("3") ? "1" : "0");
            data.add(event);
        }
        JsonObject reply = answer("1", "data", data);
        reply.addProperty("Eventcount", String.valueOf(all.size()));
        reply.add("name", catalogue.get("events_name"));
        return reply;
    }

    private JsonObject eventAnswer(Guest g, Map<String, String> f) {
        String answer = "1".equals(f.get("intrested")) ? "1" : "1".equals(f.get("not_intrested")) ? "2" : "1".equals(f.get("may_be")) ? "3" : "";
        if (answer.isEmpty()) return answer("0");
        g.answers.put(text(f, "event_id"), answer);
        return answer("1");
    }

    private JsonObject notifications(String guestId) {
        if (!guests.containsKey(guestId)) return answer("3");
        JsonArray data = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("notifications")) {
            JsonObject notification = e.getAsJsonObject().deepCopy();
            notification.addProperty("image", url(notification.get("image").getAsString()));
            data.add(notification);
        }
        return answer("1", "data", data);
    }

    // ---- items, bookmarks, visits, comments ----------------------------------------------------

    private JsonObject itemById(String id) {
        for (JsonElement e : catalogue.getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject itemJson(JsonObject i) {
        JsonObject item = pick(i, "id", "name", "description", "historical_information", "audio", "video", "date");
        item.addProperty("client_id", clientId);
        item.add("MuseumName", museumOf(i).get("name"));
        item.addProperty("main_image", url(i.get("main_image").getAsString()));
        item.add("additional_images", urls(i.getAsJsonArray("additional_images")));
        return item;
    }

    private JsonObject items(Guest g) {
        JsonArray data = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            JsonObject item = itemJson(i);
            for (String key : new String[]{"Beacon_uuid", "Beacon_major", "Beacon_minor", "Beacon_name"}) {
                item.add(key, i.get(key));
            }
            item.addProperty("isViewed", g.visited.contains(i.get("id").getAsString()) ? 1 : 0);
            data.add(item);
        }
        return data.size() == 0 ? answer("0") : answer("1", "data", data);
    }

    private JsonObject item(String id) {
        JsonObject i = itemById(id);
        return i == null ? answer("0") : answer("1", "data", itemJson(i));
    }

    private JsonObject itemByBeacon(Map<String, String> f) {
        for (JsonElement e : catalogue.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            if (i.get("Beacon_major").getAsString().equals(f.get("major")) && i.get("Beacon_minor").getAsString().equals(f.get("minor"))) {
                return answer("1", "data", itemJson(i));
            }
        }
        return answer("0");
    }

    private JsonObject bookmarks(Guest g) {
        if (g.bookmarks.isEmpty()) return answer("0");
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> b : g.bookmarks.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", b.getKey());
            row.addProperty("date", b.getValue());
            row.add("location", museumOf(itemById(b.getKey())).get("location"));
            data.add(row);
        }
        return answer("1", "data", data);
    }

    /** Bookmarks the item, or takes the bookmark away when it is there already. */
    private JsonObject bookmark(Guest g, Map<String, String> f) {
        String id = text(f, "item_id");
        if (itemById(id) == null) return answer("0");
        boolean marked = g.bookmarks.remove(id) == null;
        if (marked) g.bookmarks.put(id, now().substring(0, 10));
        JsonObject reply = answer("1");
        reply.addProperty("bookmark_status", marked ? "1" : "0");
        reply.addProperty("Bookmark", String.valueOf(g.bookmarks.size()));
        return reply;
    }

    private JsonObject visit(Guest g, Map<String, String> f) {
        String id = text(f, "item_id");
        if (itemById(id) == null) return answer("0");
        g.visited.add(id);
        JsonObject reply = answer("1");
        reply.addProperty("VisitedItems", String.valueOf(g.visited.size()));
        return reply;
    }

    private JsonObject addComment(Guest g, Map<String, String> f) {
        if (itemById(text(f, "item_id")) == null || isEmpty(f.get("comment"))) return answer("0");
        boolean hidden = "1".equals(f.get("anonymous")) || "1".equals(g.anonymous);
        JsonObject comment = new JsonObject();
        comment.addProperty("item_id", f.get("item_id"));
        comment.addProperty("name", hidden ? "Anonymous" : g.name);
        comment.addProperty("image", hidden ? "" : g.image);
        comment.addProperty("comment", f.get("comment"));
        comment.addProperty("date_time", now());
        comments.add(0, comment);
        return answer("1");
    }

    /** The item's comments, newest first, from start to end, both included. */
    private JsonObject commentList(Map<String, String> f) {
        JsonArray all = new JsonArray();
        for (JsonObject c : comments) {
            if (c.get("item_id").getAsString().equals(f.get("item_id"))) all.add(c);
        }
        JsonArray data = page(all, text(f, "start"), text(f, "end"));
        if (data.size() == 0) return answer("0");
        JsonObject reply = answer("1", "data", data);
        reply.addProperty("count", String.valueOf(all.size()));
        return reply;
    }

    // ---- pictures ------------------------------------------------------------------------------

    private byte[] picture(String path) throws IOException {
        if (uploads.containsKey(path)) return uploads.get(path);
        File file = new File(HOME, path);
        if (path.startsWith("images/") && file.isFile()) return Files.readAllBytes(file.toPath());
        return null;
    }

    private static String url(String path) {
        return UrlList.baseUrl + path;
    }

    private static JsonArray urls(JsonArray paths) {
        JsonArray urls = new JsonArray();
        for (JsonElement p : paths) urls.add(url(p.getAsString()));
        return urls;
    }

    // ---- small helpers -------------------------------------------------------------------------

    private static JsonObject answer(String success) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        return reply;
    }

    private static JsonObject answer(String success, String key, JsonElement value) {
        JsonObject reply = answer(success);
        reply.add(key, value);
        return reply;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) to.add(key, from.get(key));
        return to;
    }

    private static String[] args(String path, String prefix) {
        return path.substring(prefix.length()).split("/", -1);
    }

    private static String text(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void formFields(String body, Map<String, String> form) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Splits a multipart/form-data body: parts with a filename are files, the others fields. */
    private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) files.put(filename, bytes);
            else form.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) return null;
        int start = at + key.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
