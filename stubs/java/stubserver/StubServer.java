/*
 * Stands in for the app's backend server, which can't be had: a small HTTP server (JDK
 * com.sun.net.httpserver + Gson) answering the app's calls at /cl_api/<name> (form POST or GET query,
 * UTF-8), the avatar upload, the static map image, and the picture / QR URLs it hands out
 * (/images/..., generated PNGs, absolute URLs built from the request's Host header).
 * Data comes from the classpath resource /stubserver/seed.json, loaded fresh at every start, and
 * changes as the app calls, for the server's life. SMS can't be had: identify codes are written to
 * System.out and can be read with lastCode(phone).
 * Seed log-ins: member iMID 1, phone 13800138000, email parent@example.com, password parent123;
 * merchants iMID 2 (13900139001 / studio@example.com / studio123) and iMID 3 (13900139002 /
 * sports@example.com / sports123); stopped member iMID 4 (13700137000 / stopped123).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class StubServer {

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int DEFAULT_ROWS = 20;
    private static final double STATION_RADIUS_KM = 200;
    private static final Set<String> MEMBER_ONLY = new HashSet<>(Arrays.asList("api_add_favourite",
            "api_remove_favourite", "api_load_member_favourite_list", "api_add_review", "api_load_order_detail",
            "api_load_member_order_list", "api_add_order", "api_load_talk_list", "api_load_talk_detail",
            "api_send_letter", "api_update_member_profile", "api_upload_member_profile_picture"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    private final List<JsonObject> cities = new ArrayList<>(), districts = new ArrayList<>(), bigTags = new ArrayList<>();
    private final Map<String, JsonObject> tags = new HashMap<>(), malls = new HashMap<>(), districtById = new HashMap<>();
    private final Map<String, JsonObject> members = new LinkedHashMap<>(), courses = new LinkedHashMap<>(),
            slots = new LinkedHashMap<>(), events = new LinkedHashMap<>(), themes = new LinkedHashMap<>(),
            orders = new LinkedHashMap<>();
    private final List<JsonObject> shortcuts = new ArrayList<>(), favourites = new ArrayList<>(),
            reviews = new ArrayList<>(), letters = new ArrayList<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Set<String> validatedPhones = new HashSet<>();
    private final Map<String, byte[]> avatars = new HashMap<>(), pictures = new HashMap<>();
    private String about, privacy;
    private int nextMember, nextReview, nextOrder, nextLine, nextLetter, nextAvatar;

    private StubServer(int port) throws IOException {
        loadSeed();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0 = any free port), seeded fresh. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last identify code sent to the phone (SMS can't be had), or null. */
    public synchronized String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("[stubserver] listening on port " + s.port());
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("/stubserver/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        String now = now();
        for (JsonElement e : seed.getAsJsonArray("cities")) cities.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("districts")) {
            JsonObject d = e.getAsJsonObject();
            districts.add(d);
            districtById.put(s(d, "iMID"), d);
            for (JsonElement m : d.getAsJsonArray("malls")) {
                m.getAsJsonObject().addProperty("iParentID", s(d, "iMID"));
                malls.put(s(m.getAsJsonObject(), "iMID"), m.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject();
            t.addProperty("iFatherID", "0");
            bigTags.add(t);
            tags.put(s(t, "iID"), t);
            for (JsonElement son : t.getAsJsonArray("sons")) {
                son.getAsJsonObject().addProperty("iFatherID", s(t, "iID"));
                tags.put(s(son.getAsJsonObject(), "iID"), son.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("hash", hash(s(m, "sPassword")));
            m.remove("sPassword");
            m.addProperty("dtCreate", now);
            members.put(s(m, "iMID"), m);
            nextMember = Math.max(nextMember, num(s(m, "iMID")));
        }
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("iStatus", "2");
            c.addProperty("dtCreate", now);
            courses.put(s(c, "iCID"), c);
            for (JsonElement se : c.getAsJsonArray("slots")) {
                JsonObject sl = se.getAsJsonObject();
                LocalDate day = day(sl.get("day"));
                sl.addProperty("iCOID", s(c, "iCID"));
                sl.addProperty("dtDate", day.toString());
                sl.addProperty("sTimeStart", DT.format(day.atTime(LocalTime.parse(s(sl, "start")))));
                sl.addProperty("sTimeEnd", DT.format(day.atTime(LocalTime.parse(s(sl, "end")))));
                sl.addProperty("dtCreate", now);
                slots.put(s(sl, "iCLID"), sl);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            JsonArray times = new JsonArray();
            for (JsonElement se : ev.getAsJsonArray("schedule")) {
                JsonObject sc = se.getAsJsonObject();
                LocalDate day = day(sc.get("day"));
                times.add(obj("dtDateTimeStart", DT.format(day.atTime(LocalTime.parse(s(sc, "start")))),
                        "dtDateTimeEnd", DT.format(day.atTime(LocalTime.parse(s(sc, "end"))))));
            }
            ev.add("schedule", times);
            events.put(s(ev, "iEID"), ev);
        }
        for (JsonElement e : seed.getAsJsonArray("themes")) themes.put(s(e.getAsJsonObject(), "iTID"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("shortcuts")) shortcuts.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            String created = DT.format(LocalDateTime.now().minusDays(o.get("daysAgo").getAsLong()));
            JsonObject course = courses.get(s(o, "iCourseId"));
            o.addProperty("iSellerMID", s(course, "iMemberId"));
            o.addProperty("iStatus", "1");
            o.addProperty("dtCreate", created);
            o.addProperty("dtModify", created);
            o.addProperty("dtPayTime", "1".equals(s(o, "iPayStatus")) ? created : "");
            double amount = 0;
            for (JsonElement le : o.getAsJsonArray("lines")) {
                JsonObject l = le.getAsJsonObject();
                amount += fillLine(l, o, course, num(s(l, "iQuantity")));
            }
            o.addProperty("dAmount", money(amount));
            orders.put(s(o, "iOID"), o);
            nextOrder = Math.max(nextOrder, num(s(o, "iOID")));
        }
        for (JsonElement e : seed.getAsJsonArray("reviews")) {
            JsonObject rv = e.getAsJsonObject();
            rv.addProperty("dtCreate", DT.format(LocalDateTime.now().minusDays(rv.get("daysAgo").getAsLong())));
            reviews.add(rv);
            nextReview = Math.max(nextReview, num(s(rv, "iRID")));
        }
        for (JsonElement e : seed.getAsJsonArray("letters")) {
            JsonObject l = e.getAsJsonObject();
            l.addProperty("dtCreate", DT.format(LocalDateTime.now().minusMinutes(l.get("minutesAgo").getAsLong())));
            letters.add(l);
            nextLetter = Math.max(nextLetter, num(s(l, "iLID")));
        }
        about = seed.get("about").getAsString();
        privacy = seed.get("privacy").getAsString();
    }

    /** A day from the seed: days from today, or "sat" / "sun" of the coming weekend. */
    private static LocalDate day(JsonElement d) {
        if (d.getAsJsonPrimitive().isNumber()) return LocalDate.now().plusDays(d.getAsLong());
        LocalDate sat = weekendStart();
        return "sun".equals(d.getAsString()) ? sat.plusDays(1) : sat;
    }

    /** The Saturday of the coming weekend: today if Saturday, else the next one. */
    private static LocalDate weekendStart() {
        LocalDate today = LocalDate.now();
        return today.plusDays((DayOfWeek.SATURDAY.getValue() - today.getDayOfWeek().getValue() + 7) % 7);
    }

    private double fillLine(JsonObject l, JsonObject order, JsonObject course, int qty) {
        JsonObject slot = slots.get(s(l, "iClassId"));
        double unit = dbl(s(course, "dPrice"));
        l.addProperty("iODID", String.valueOf(++nextLine));
        l.addProperty("iOID", s(order, "iOID"));
        l.addProperty("iMID", s(order, "iMID"));
        l.addProperty("iQuantity", String.valueOf(qty));
        l.addProperty("dtCurricula_date", s(slot, "sTimeStart").substring(0, 16));
        l.addProperty("dUnitPrice", money(unit));
        l.addProperty("dTotalPrice", money(unit * qty));
        l.addProperty("dtCreate", s(order, "dtCreate"));
        return unit * qty;
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Req {
        final Map<String, String> p;
        final String base;
        JsonObject me;

        Req(Map<String, String> p, String base) {
            this.p = p;
            this.base = base;
        }

        /** The parameter, with "" treated like an absent key. */
        String get(String k) {
            String v = p.get(k);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        /** The number, 0 when absent or not a number. */
        double dbl(String k) {
            double v = StubServer.dbl(get(k));
            return Double.isNaN(v) ? 0 : v;
        }

        int num(String k, int def) {
            try {
                return get(k) == null ? def : (int) Double.parseDouble(get(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(p, "http://" + (host == null || host.isEmpty() ? "localhost:" + port() : host));
            if (path.startsWith("/images/")) {
                byte[] img;
                synchronized (this) {
                    img = image(path.substring("/images/".length()));
                }
                send(ex, img == null ? 404 : 200, "image/png", img == null ? new byte[0] : img);
            } else if (path.equals("/cl_api/api_baidu_static_image")) {
                double lat = r.get("lat") == null ? 22.5555518 : dbl(r.get("lat"));
                double lng = r.get("lng") == null ? 113.7736826 : dbl(r.get("lng"));
                send(ex, 200, "image/png", Png.map(lat, lng));
            } else if (path.startsWith("/cl_api/")) {
                String name = path.substring("/cl_api/".length());
                JsonObject answer;
                synchronized (this) {
                    answer = api(name, r);
                }
                System.out.println("[stubserver] " + name + " -> " + (answer == null ? "404" : s(answer, "status")));
                if (answer == null) send(ex, 404, "text/plain", "unknown api".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private byte[] image(String path) {
        if (!path.endsWith(".png")) return null;
        String name = path.substring(0, path.length() - 4);
        if (name.startsWith("pic/") && name.substring(4).matches("[A-Za-z0-9_-]+")) {
            return pictures.computeIfAbsent(name, k -> Png.placeholder(k.substring(4)));
        }
        if (name.startsWith("avatar/")) return avatars.get(name.substring(7));
        if (name.startsWith("qr/order-")) {
            JsonObject o = orders.get(name.substring(9));
            return o == null ? null : Png.qr(qrText(o));
        }
        return null;
    }

    private static String qrText(JsonObject o) {
        return "ORDER:" + s(o, "iOID") + ";MEMBER:" + s(o, "iMID") + ";COURSE:" + s(o, "iCourseId")
                + ";AMOUNT:" + s(o, "dAmount") + ";PAID:" + s(o, "iPayStatus");
    }

    // ---------------------------------------------------------------- API

    private JsonObject api(String name, Req r) {
        r.me = auth(r);
        if (MEMBER_ONLY.contains(name) && r.me == null) return fail("invalid_token", "请先登录", null);
        switch (name) {
            case "about": return ok(new JsonPrimitive(about), 1);
            case "privacy": return ok(new JsonPrimitive(privacy), 1);
            case "api_load_tag_list": return tagList(r);
            case "api_load_district_mall_list": return districtList(r);
            case "api_load_course_list": return courseList(r);
            case "api_load_course_detail": return courseDetail(r);
            case "api_add_favourite": return addFavourite(r);
            case "api_remove_favourite": return removeFavourite(r);
            case "api_load_member_favourite_list": return favouriteList(r);
            case "api_load_review_list": return reviewList(r);
            case "api_add_review": return addReview(r);
            case "api_load_event_detail": return eventDetail(r);
            case "api_load_jingxuan_course_list": return jingxuan(r);
            case "api_load_recommend_course_list": return recommend(r);
            case "api_load_app_main_list": return mainList(r);
            case "api_load_index_naer_list": return topics(r);
            case "api_load_theme_detail": return themeDetail(r);
            case "api_load_weekend_list": return weekend(r);
            case "api_load_ditu_workshop_list": return stations(r);
            case "api_load_member_all_profile": return workshop(r);
            case "api_load_member_course_list": return memberCourses(r);
            case "api_load_member_order_list": return orderList(r);
            case "api_load_order_detail": return orderDetail(r);
            case "api_add_order": return addOrder(r);
            case "api_order_alipay_parameter": return alipay(r);
            case "api_order_weixin_parameter": return weixin(r);
            case "api_load_talk_list": return talkList(r);
            case "api_load_talk_detail": return talkDetail(r);
            case "api_send_letter": return sendLetter(r);
            case "api_login": return login(r);
            case "api_create_other_system_user": return otherUser(r);
            case "api_send_identify_code": return sendCode(r);
            case "api_validate_identify_code": return validateCode(r);
            case "api_register_member": return register(r);
            case "api_update_member_profile": return updateProfile(r);
            case "api_upload_member_profile_picture": return uploadAvatar(r);
            default: return null;
        }
    }

    /** The member whose iMID and sToken match and who is not stopped, or null. */
    private JsonObject auth(Req r) {
        JsonObject m = r.get("iMID") == null ? null : members.get(r.get("iMID"));
        String token = r.get("sToken");
        return m != null && token != null && token.equals(s(m, "sToken")) && "1".equals(s(m, "iStatus")) ? m : null;
    }

    private JsonObject tagList(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject big : bigTags) {
            JsonObject b = tag(r, big);
            JsonArray sons = new JsonArray();
            for (JsonElement son : big.getAsJsonArray("sons")) sons.add(tag(r, son.getAsJsonObject()));
            b.add("sonTag", sons);
            list.add(b);
        }
        JsonObject p = new JsonObject();
        p.add("taglist", list);
        return ok(p, list.size());
    }

    private JsonObject tag(Req r, JsonObject t) {
        JsonObject o = copy(t, "iID", "iFatherID", "sTag", "sTagEn", "sDesc", "sColor", "iRecommend");
        o.addProperty("sLogo", pic(r, "tag-" + s(t, "iID")));
        o.addProperty("iStatus", "1");
        o.addProperty("dtCreate", "");
        o.addProperty("dtModify", "");
        return o;
    }

    private JsonObject districtList(Req r) {
        String city = r.get("iCityId") == null ? "1001" : r.get("iCityId");
        JsonArray list = new JsonArray();
        districts.stream().filter(d -> city.equals(s(d, "iParentID")))
                .sorted(Comparator.comparingInt(d -> num(s(d, "iOrder")))).forEach(d -> {
                    JsonObject z = zone(d);
                    JsonArray ms = new JsonArray();
                    for (JsonElement m : d.getAsJsonArray("malls")) ms.add(zone(m.getAsJsonObject()));
                    z.add("mallList", ms);
                    list.add(z);
                });
        return ok(list, list.size());
    }

    private static JsonObject zone(JsonObject z) {
        JsonObject o = copy(z, "iMID", "iParentID", "sName", "sNameEn", "iOrder");
        o.addProperty("iStatus", "1");
        o.addProperty("dtCreate", "");
        o.addProperty("dtModify", "");
        return o;
    }

    private JsonObject courseList(Req r) {
        double min = r.dbl("iMinPrice"), max = r.dbl("iMaxPrice"), score = r.dbl("iScore");
        int minSeat = r.num("iMinSeat", 0), maxSeat = r.num("iMaxSeat", Integer.MAX_VALUE);
        boolean seatFilter = r.get("iMinSeat") != null || r.get("iMaxSeat") != null;
        List<JsonObject> all = courses.values().stream()
                .filter(c -> matches(r.get("iCCFID"), c, "iCCFID") && matches(r.get("iCCID"), c, "iCCID")
                        && matches(r.get("iDistrictID"), c, "iDistrictID"))
                .filter(c -> dbl(s(c, "dPrice")) >= min && (r.get("iMaxPrice") == null || dbl(s(c, "dPrice")) <= max))
                .filter(c -> dbl(score(c)) >= score)
                .filter(c -> !seatFilter || futureSlots(c).stream().anyMatch(sl -> seatsLeft(sl) >= minSeat && seatsLeft(sl) <= maxSeat))
                .sorted(byNum("iCategoryPageOrder")).collect(Collectors.toList());
        return okList(page(r, all).stream().map(c -> category(r, c)).collect(Collectors.toList()), all.size());
    }

    private JsonObject courseDetail(Req r) {
        JsonObject c = r.get("iCID") == null ? null : courses.get(r.get("iCID"));
        if (c == null) return fail("not_found", "课程不存在", null);
        JsonObject m = members.get(s(c, "iMemberId")), d = districtById.get(s(c, "iDistrictID")), mall = malls.get(s(c, "iMallID"));
        JsonObject o = category(r, c);
        o.remove("favouriteDatetime");
        o.addProperty("sServiceTime", String.join(";", strings(c.getAsJsonArray("sServiceTime"))));
        o.addProperty("favourite", isFavourite(r.me, "1", s(c, "iCID")) ? "yes" : "no");
        o.addProperty("tIntroduce", s(m, "tIntroduce"));
        o.addProperty("sShopName", s(m, "sShopName"));
        o.addProperty("sShopAddress", s(m, "sShopAddress"));
        o.addProperty("sShopPicture", pic(r, s(m, "sShopPicture")));
        o.addProperty("sTelphone", s(m, "sTelphone"));
        o.addProperty("sMallEn", s(mall, "sNameEn"));
        o.addProperty("sDistrictEn", s(d, "sNameEn"));
        JsonArray schedule = new JsonArray();
        for (JsonObject sl : futureSlots(c)) schedule.add(slot(sl));
        o.add("ClassSchedule", schedule);
        return ok(o, 1);
    }

    private JsonObject slot(JsonObject sl) {
        JsonObject o = copy(sl, "iCLID", "iCOID", "dtDate", "sTimeStart", "sTimeEnd", "dtCreate");
        String left = String.valueOf(seatsLeft(sl));
        o.addProperty("sCode", "C" + s(sl, "iCOID") + "-" + s(sl, "iCLID"));
        o.addProperty("sBatchCode", "B" + s(sl, "dtDate").replace("-", ""));
        o.addProperty("iSeat", left);
        o.addProperty("remainSeat", left);
        o.addProperty("iSeatMin", "1");
        o.addProperty("iStatus", "1");
        o.addProperty("dtModify", s(sl, "dtCreate"));
        return o;
    }

    /** A course as a list item (Category / Choice). */
    private JsonObject category(Req r, JsonObject c) {
        JsonObject m = members.get(s(c, "iMemberId")), t = tags.get(s(c, "iCCID")), d = districtById.get(s(c, "iDistrictID"));
        JsonObject o = copy(c, "iCID", "iCCID", "iCCFID", "iMemberId", "sName", "sShortName", "tDesc", "tRemark", "dPrice",
                "sAddress", "iDistrictID", "iMallID", "sLat", "sLng", "iWeight", "iHot", "iHomePageOrder",
                "iCategoryPageOrder", "iStatus", "dtCreate");
        o.add("sPics", pics(r, c.getAsJsonArray("sPics")));
        o.add("sServiceTime", c.get("sServiceTime").deepCopy());
        o.addProperty("iCity", s(d, "iParentID"));
        o.addProperty("iOrder", s(c, "iCategoryPageOrder"));
        o.addProperty("dScore", score(c));
        o.addProperty("dtModify", s(c, "dtCreate"));
        o.addProperty("sEmail", s(m, "sEmail"));
        o.addProperty("sFirstName", s(m, "sFirstName"));
        o.addProperty("sLastName", s(m, "sLastName"));
        o.addProperty("sProfilePicture", pic(r, s(m, "sProfilePicture")));
        o.addProperty("sTag", s(t, "sTag"));
        o.addProperty("sTagEn", s(t, "sTagEn"));
        o.addProperty("sColor", s(t, "sColor"));
        o.addProperty("sMall", s(malls.get(s(c, "iMallID")), "sName"));
        o.addProperty("sDistrict", s(d, "sName"));
        JsonObject fav = favourite(r.me, "1", s(c, "iCID"));
        o.addProperty("favourite", fav == null ? "0" : "1");
        o.addProperty("favouriteDatetime", fav == null ? "" : s(fav, "dtCreate"));
        return o;
    }

    private JsonObject eventDetail(Req r) {
        JsonObject e = r.get("iEID") == null ? null : events.get(r.get("iEID"));
        return e == null ? fail("not_found", "活动不存在", null) : ok(event(r, e), 1);
    }

    /** An event (Activitys). */
    private JsonObject event(Req r, JsonObject e) {
        JsonObject o = copy(e, "iEID", "sName", "sECName", "dPrice", "iDistrictID", "sAddress", "sLat", "sLng", "tDesc",
                "iHomePageOrder", "iFeatureWeight");
        List<JsonObject> times = objects(e.getAsJsonArray("schedule"));
        boolean fav = isFavourite(r.me, "2", s(e, "iEID"));
        o.addProperty("iEGID", "");
        o.addProperty("iECID", "");
        o.addProperty("iOrder", s(e, "iFeatureWeight"));
        o.addProperty("iCategoryPageOrder", "");
        o.addProperty("sDistrict", s(districtById.get(s(e, "iDistrictID")), "sName"));
        o.addProperty("sMallName", s(malls.get(s(e, "iMallID")), "sName"));
        o.addProperty("isFollowing", fav ? "1" : "0");
        o.addProperty("registerMemberIds", "");
        o.addProperty("minDateTimeStart", times.stream().map(t -> s(t, "dtDateTimeStart")).min(String::compareTo).orElse(""));
        o.addProperty("minDateTimeEnd", times.stream().map(t -> s(t, "dtDateTimeEnd")).min(String::compareTo).orElse(""));
        o.addProperty("maxDateTimeStart", times.stream().map(t -> s(t, "dtDateTimeStart")).max(String::compareTo).orElse(""));
        o.addProperty("maxDateTimeEnd", times.stream().map(t -> s(t, "dtDateTimeEnd")).max(String::compareTo).orElse(""));
        o.addProperty("sLink4Self", "");
        o.add("sFiles", pics(r, e.getAsJsonArray("sFiles")));
        o.addProperty("favourite", fav ? "yes" : "no");
        o.add("schedule", e.get("schedule").deepCopy());
        o.add("tag", e.get("tag").deepCopy());
        o.add("filter", e.get("filter").deepCopy());
        return o;
    }

    // favourites

    private JsonObject favourite(JsonObject me, String type, String id) {
        if (me == null) return null;
        for (JsonObject f : favourites) {
            if (s(me, "iMID").equals(s(f, "iMID")) && type.equals(s(f, "iType")) && id.equals(s(f, "iOID"))) return f;
        }
        return null;
    }

    private boolean isFavourite(JsonObject me, String type, String id) {
        return favourite(me, type, id) != null;
    }

    private JsonObject addFavourite(Req r) {
        String type = r.get("iType"), id = r.get("iOID");
        if (!("1".equals(type) && courses.containsKey(id)) && !("2".equals(type) && events.containsKey(id))) {
            return fail("not_found", "收藏对象不存在", null);
        }
        if (isFavourite(r.me, type, id)) return fail("exists", "已收藏", null);
        favourites.add(obj("iMID", s(r.me, "iMID"), "iType", type, "iOID", id, "dtCreate", now()));
        return ok(obj("iOID", id, "iType", type), 1);
    }

    private JsonObject removeFavourite(Req r) {
        JsonObject f = r.get("iType") == null || r.get("iOID") == null ? null : favourite(r.me, r.get("iType"), r.get("iOID"));
        if (f == null) return fail("not_found", "未收藏", null);
        favourites.remove(f);
        return ok(obj("iOID", s(f, "iOID"), "iType", s(f, "iType")), 1);
    }

    private JsonObject favouriteList(Req r) {
        String type = "2".equals(r.get("iType")) ? "2" : "1";
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject f : favourites) {
            if (s(r.me, "iMID").equals(s(f, "iMID")) && type.equals(s(f, "iType"))) mine.add(0, f);
        }
        mine.sort(Comparator.comparing((JsonObject f) -> s(f, "dtCreate")).reversed());
        List<JsonObject> items = page(r, mine).stream().map(f -> "1".equals(type)
                ? category(r, courses.get(s(f, "iOID"))) : event(r, events.get(s(f, "iOID")))).collect(Collectors.toList());
        return okList(items, mine.size());
    }

    // reviews

    private JsonObject reviewList(Req r) {
        String cid = r.get("iCID");
        List<JsonObject> top = reviews.stream().filter(v -> s(v, "iCID").equals(cid) && "0".equals(s(v, "iFID")))
                .sorted(Comparator.comparing((JsonObject v) -> s(v, "dtCreate")).thenComparing(v -> num(s(v, "iRID"))).reversed())
                .collect(Collectors.toList());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject v : page(r, top)) {
            JsonObject o = review(r, v);
            reviews.stream().filter(x -> s(v, "iRID").equals(s(x, "iFID"))).findFirst().ifPresent(x -> o.add("reply", review(r, x)));
            items.add(o);
        }
        return okList(items, top.size());
    }

    private JsonObject review(Req r, JsonObject v) {
        JsonObject m = members.get(s(v, "iMemberId"));
        JsonObject o = copy(v, "iRID", "iFID", "iCID", "iMemberId", "iScore", "sContent", "dtCreate");
        o.addProperty("sEmail", s(m, "sEmail"));
        o.addProperty("sFirstName", s(m, "sFirstName"));
        o.addProperty("sLastName", s(m, "sLastName"));
        o.addProperty("sProfilePicture", pic(r, s(m, "sProfilePicture")));
        return o;
    }

    private JsonObject addReview(Req r) {
        String cid = r.get("iCID"), content = r.get("sContent");
        double score = r.get("iScore") == null ? -1 : dbl(r.get("iScore"));
        if (cid == null || !courses.containsKey(cid)) return fail("not_found", "课程不存在", null);
        if (content == null) return fail("empty_content", "评论内容不能为空", null);
        if (score < 0 || score > 5) return fail("bad_score", "评分无效", null);
        String id = String.valueOf(++nextReview);
        reviews.add(obj("iRID", id, "iFID", "0", "iCID", cid, "iMemberId", s(r.me, "iMID"),
                "iScore", score == Math.floor(score) ? String.valueOf((int) score) : String.valueOf(score),
                "sContent", content, "dtCreate", now()));
        return ok(obj("iRID", id, "dScore", score(courses.get(cid))), 1);
    }

    /** Average score of the course's top-level reviews, one decimal ("0.0" when none). */
    private String score(JsonObject c) {
        double[] sc = reviews.stream().filter(v -> s(v, "iCID").equals(s(c, "iCID")) && "0".equals(s(v, "iFID")))
                .mapToDouble(v -> dbl(s(v, "iScore"))).toArray();
        return String.format(java.util.Locale.ROOT, "%.1f", Arrays.stream(sc).average().orElse(0));
    }

    // home, themes, topics

    private JsonObject jingxuan(Req r) {
        List<JsonObject> all = courses.values().stream().filter(c -> num(s(c, "iWeight")) > 0)
                .sorted(byNum("iWeight").reversed()).collect(Collectors.toList());
        return okList(page(r, all).stream().map(c -> category(r, c)).collect(Collectors.toList()), all.size());
    }

    private JsonObject recommend(Req r) {
        List<JsonObject[]> all = new ArrayList<>();
        for (JsonObject c : courses.values()) if (num(s(c, "iRecommend")) > 0) all.add(new JsonObject[]{c, obj("t", "course")});
        for (JsonObject e : events.values()) if (num(s(e, "iRecommend")) > 0) all.add(new JsonObject[]{e, obj("t", "event")});
        all.sort(Comparator.comparingInt(x -> num(s(x[0], "iRecommend"))));
        List<JsonObject> items = page(r, all).stream().map(x -> {
            boolean course = "course".equals(s(x[1], "t"));
            return obj("id", s(x[0], course ? "iCID" : "iEID"), "sName", s(x[0], "sName"), "dataType", s(x[1], "t"),
                    "sPics", pics(r, x[0].getAsJsonArray(course ? "sPics" : "sFiles")));
        }).collect(Collectors.toList());
        return okList(items, all.size());
    }

    private JsonObject mainList(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : courses.values()) if (num(s(c, "iHomePageOrder")) > 0) all.add(withOrder(item(r, "course", c), c));
        for (JsonObject e : events.values()) if (num(s(e, "iHomePageOrder")) > 0) all.add(withOrder(item(r, "event", e), e));
        for (JsonObject t : themes.values()) {
            if (num(s(t, "iHomePageOrder")) > 0) {
                all.add(withOrder(obj("id", s(t, "iTID"), "dataType", "theme", "sName", s(t, "sName"), "dPrice", "",
                        "sMallName", "", "sDistrict", "", "dtDateTimeStart", "", "tDesc", s(t, "tDesc"),
                        "sPics", pics(r, t.getAsJsonArray("sPics"))), t));
            }
        }
        all.sort(byNum("order"));
        all.forEach(o -> o.remove("order"));
        return okList(page(r, all), all.size());
    }

    private static JsonObject withOrder(JsonObject item, JsonObject from) {
        item.addProperty("order", s(from, "iHomePageOrder"));
        return item;
    }

    /** A course or event as a card (ThemeContent / MainContent). */
    private JsonObject item(Req r, String type, JsonObject x) {
        boolean course = "course".equals(type);
        String start = course ? futureSlots(x).stream().map(sl -> s(sl, "sTimeStart")).findFirst().orElse("")
                : objects(x.getAsJsonArray("schedule")).stream().map(t -> s(t, "dtDateTimeStart"))
                .filter(t -> t.compareTo(now()) >= 0).min(String::compareTo).orElse("");
        return obj("id", s(x, course ? "iCID" : "iEID"), "dataType", type, "sName", s(x, "sName"), "dPrice", s(x, "dPrice"),
                "sMallName", s(malls.get(s(x, "iMallID")), "sName"), "sDistrict", s(districtById.get(s(x, "iDistrictID")), "sName"),
                "dtDateTimeStart", start, "tDesc", s(x, "tDesc"), "sPics", pics(r, x.getAsJsonArray(course ? "sPics" : "sFiles")));
    }

    private JsonObject topics(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject t : shortcuts) list.add(obj("iID", s(t, "iID"), "sTitle", s(t, "sTitle"), "sPic", pic(r, s(t, "sPic"))));
        return ok(list, list.size());
    }

    private JsonObject themeDetail(Req r) {
        JsonObject t = r.get("iTID") == null ? null : themes.get(r.get("iTID"));
        JsonObject p = new JsonObject();
        if (t == null) {
            p.add("list", new JsonArray());
            return fail("not_found", "专题不存在", p);
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject it : objects(t.getAsJsonArray("items"))) {
            JsonObject x = ("course".equals(s(it, "type")) ? courses : events).get(s(it, "id"));
            if (x != null) all.add(item(r, s(it, "type"), x));
        }
        p.add("list", toArray(page(r, all)));
        return ok(p, all.size());
    }

    /** Courses with a class and events with a time in the coming Saturday-Sunday, by start time. */
    private JsonObject weekend(Req r) {
        String from = DT.format(weekendStart().atStartOfDay()), to = DT.format(weekendStart().plusDays(2).atStartOfDay());
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : courses.values()) {
            slots.values().stream().filter(sl -> s(sl, "iCOID").equals(s(c, "iCID")))
                    .map(sl -> s(sl, "sTimeStart")).filter(t -> t.compareTo(from) >= 0 && t.compareTo(to) < 0)
                    .min(String::compareTo).ifPresent(t -> {
                        JsonObject o = item(r, "course", c);
                        o.addProperty("dtDateTimeStart", t);
                        all.add(o);
                    });
        }
        for (JsonObject e : events.values()) {
            objects(e.getAsJsonArray("schedule")).stream().map(t -> s(t, "dtDateTimeStart"))
                    .filter(t -> t.compareTo(from) >= 0 && t.compareTo(to) < 0).min(String::compareTo).ifPresent(t -> {
                        JsonObject o = item(r, "event", e);
                        o.addProperty("dtDateTimeStart", t);
                        all.add(o);
                    });
        }
        all.sort(Comparator.comparing(o -> s(o, "dtDateTimeStart")));
        all.forEach(o -> o.remove("tDesc"));
        return okList(all, all.size());
    }

    // merchants

    private JsonObject stations(Req r) {
        Double lat = r.get("sLat") == null ? null : dbl(r.get("sLat")), lng = r.get("sLng") == null ? null : dbl(r.get("sLng"));
        List<JsonObject> shops = members.values().stream().filter(m -> "2".equals(s(m, "iType")) && "1".equals(s(m, "iStatus"))
                && isNumber(s(m, "sShopAddressLat")) && isNumber(s(m, "sShopAddressLng"))).collect(Collectors.toList());
        if (lat != null && lng != null && !lat.isNaN() && !lng.isNaN()) {
            shops = shops.stream().filter(m -> km(lat, lng, m) <= STATION_RADIUS_KM)
                    .sorted(Comparator.comparingDouble(m -> km(lat, lng, m))).collect(Collectors.toList());
        }
        List<JsonObject> items = shops.stream().map(m -> copy(m, "iMID", "sShopName", "sShopAddress", "sShopAddressLng",
                "sShopAddressLat")).collect(Collectors.toList());
        return okList(items, items.size());
    }

    private static double km(double lat, double lng, JsonObject m) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(dbl(s(m, "sShopAddressLat")));
        double dLa = la2 - la1, dLo = Math.toRadians(dbl(s(m, "sShopAddressLng")) - lng);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private JsonObject workshop(Req r) {
        JsonObject m = r.get("iMID") == null ? null : members.get(r.get("iMID"));
        if (m == null) return fail("not_found", "商家不存在", null);
        JsonObject t = copy(m, "sPhone", "sEmail", "sShopIntroduce", "sFirstName", "iServiceDistrictID", "sShopAddress",
                "sShopName", "sShopAddressLng", "sShopAddressLat", "sLastName", "tIntroduce", "sSex", "sTelphone",
                "sProvince", "sCity", "sAddress", "sProfession", "dtCreate", "dtLoginTime");
        List<JsonObject> own = courses.values().stream().filter(c -> s(c, "iMemberId").equals(s(m, "iMID"))).collect(Collectors.toList());
        JsonArray tagList = new JsonArray(), area = new JsonArray();
        own.stream().map(c -> s(c, "iCCID")).distinct().map(tags::get).forEach(x -> tagList.add(tag(r, x)));
        own.stream().map(c -> s(c, "iMallID")).distinct().map(malls::get).forEach(x -> area.add(zone(x)));
        t.addProperty("iUserType", s(m, "iType"));
        t.addProperty("iType", "2".equals(s(m, "iType")) ? "1" : "");
        t.addProperty("sOtherUserId", s(m, "sOtherUserId"));
        t.addProperty("sProfilePicture", pic(r, s(m, "sProfilePicture")));
        t.addProperty("sShopPicture", pic(r, s(m, "sShopPicture")));
        t.addProperty("sServiceMallID", own.stream().map(c -> s(c, "iMallID")).distinct().collect(Collectors.joining(",")));
        t.addProperty("iBirthday", "");
        t.add("tag", tagList);
        t.add("area", area);
        JsonObject p = new JsonObject();
        p.add("user", t);
        return ok(p, 1);
    }

    private JsonObject memberCourses(Req r) {
        String owner = r.get("iMemberId"), type = r.get("iType");
        List<JsonObject> all = courses.values().stream().filter(c -> s(c, "iMemberId").equals(owner)
                && (type == null || type.equals(s(c, "iCCFID")) || type.equals(s(c, "iCCID"))))
                .sorted(byNum("iCategoryPageOrder")).collect(Collectors.toList());
        return okList(page(r, all).stream().map(c -> category(r, c)).collect(Collectors.toList()), all.size());
    }

    // orders and payment

    private List<JsonObject> futureSlots(JsonObject c) {
        String now = now();
        return slots.values().stream().filter(sl -> s(sl, "iCOID").equals(s(c, "iCID")) && s(sl, "sTimeStart").compareTo(now) > 0)
                .sorted(Comparator.comparing(sl -> s(sl, "sTimeStart"))).collect(Collectors.toList());
    }

    /** Seats of the class less those taken by orders. */
    private int seatsLeft(JsonObject slot) {
        int taken = 0;
        for (JsonObject o : orders.values()) {
            for (JsonObject l : objects(o.getAsJsonArray("lines"))) {
                if (s(l, "iClassId").equals(s(slot, "iCLID"))) taken += num(s(l, "iQuantity"));
            }
        }
        return slot.get("seats").getAsInt() - taken;
    }

    private JsonObject addOrder(Req r) {
        JsonObject c = r.get("iCourseId") == null ? null : courses.get(r.get("iCourseId"));
        if (c == null) return fail("not_found", "课程不存在", new JsonPrimitive(0));
        String[] ids = r.get("sClassId") == null ? new String[0] : r.get("sClassId").split(",");
        String[] qs = r.get("sQuantity") == null ? new String[0] : r.get("sQuantity").split(",");
        if (ids.length == 0 || ids.length != qs.length) return fail("bad_request", "参数错误", new JsonPrimitive(0));
        Map<String, Integer> wanted = new LinkedHashMap<>();
        String now = now();
        for (int i = 0; i < ids.length; i++) {
            JsonObject sl = slots.get(ids[i].trim());
            int q = num(qs[i].trim());
            if (sl == null || !s(sl, "iCOID").equals(s(c, "iCID")) || q <= 0) return fail("bad_request", "参数错误", new JsonPrimitive(0));
            if (s(sl, "sTimeStart").compareTo(now) <= 0) return fail("class_started", "课程已开始", new JsonPrimitive(0));
            wanted.merge(s(sl, "iCLID"), q, Integer::sum);
        }
        for (Map.Entry<String, Integer> w : wanted.entrySet()) {
            if (seatsLeft(slots.get(w.getKey())) < w.getValue()) return fail("no_seat", "名额不足", new JsonPrimitive(0));
        }
        String id = String.valueOf(++nextOrder);
        JsonObject o = obj("iOID", id, "iMID", s(r.me, "iMID"), "iSellerMID", s(c, "iMemberId"), "iCourseId", s(c, "iCID"),
                "iPayStatus", "0", "iPayWay", "", "sPayPlatformId", "", "dtPayTime", "", "iStatus", "1",
                "dtCreate", now, "dtModify", now);
        JsonArray lines = new JsonArray();
        double amount = 0;
        for (Map.Entry<String, Integer> w : wanted.entrySet()) {
            JsonObject l = obj("iClassId", w.getKey());
            amount += fillLine(l, o, c, w.getValue());
            lines.add(l);
        }
        o.add("lines", lines);
        o.addProperty("dAmount", money(amount));
        orders.put(id, o);
        return ok(new JsonPrimitive(Integer.parseInt(id)), 1);
    }

    private JsonObject ticket(Req r, JsonObject o) {
        JsonObject c = courses.get(s(o, "iCourseId"));
        JsonObject t = copy(o, "iOID", "iSellerMID", "iMID", "iCourseId", "dAmount", "iPayStatus", "iPayWay",
                "sPayPlatformId", "dtPayTime", "iStatus", "dtCreate", "dtModify");
        t.addProperty("sName", s(c, "sName"));
        t.add("sPics", pics(r, c.getAsJsonArray("sPics")));
        t.addProperty("sAddress", s(c, "sAddress"));
        JsonArray detail = new JsonArray();
        for (JsonObject l : objects(o.getAsJsonArray("lines"))) {
            JsonObject sl = slots.get(s(l, "iClassId"));
            JsonObject d = copy(l, "iODID", "iOID", "iMID", "iClassId", "dtCurricula_date", "iQuantity", "dUnitPrice",
                    "dTotalPrice", "dtCreate");
            d.addProperty("sTimeStart", s(sl, "sTimeStart"));
            d.addProperty("sTimeEnd", s(sl, "sTimeEnd"));
            d.addProperty("dtDate", s(sl, "dtDate"));
            d.addProperty("iSeat", String.valueOf(seatsLeft(sl)));
            d.addProperty("iSeatMin", "1");
            detail.add(d);
        }
        t.add("detail", detail);
        return t;
    }

    private JsonObject orderList(Req r) {
        List<JsonObject> mine = orders.values().stream().filter(o -> s(o, "iMID").equals(s(r.me, "iMID")))
                .sorted(Comparator.comparing((JsonObject o) -> s(o, "dtCreate")).thenComparing(o -> num(s(o, "iOID"))).reversed())
                .collect(Collectors.toList());
        return okList(page(r, mine).stream().map(o -> ticket(r, o)).collect(Collectors.toList()), mine.size());
    }

    private JsonObject orderDetail(Req r) {
        JsonObject o = r.get("iOID") == null ? null : orders.get(r.get("iOID"));
        if (o == null || !s(o, "iMID").equals(s(r.me, "iMID"))) return fail("not_found", "订单不存在", null);
        JsonObject d = ticket(r, o);
        d.addProperty("qr_code", r.base + "/images/qr/order-" + s(o, "iOID") + ".png");
        d.addProperty("order_status", "1".equals(s(o, "iPayStatus")) ? "1" : "3");
        return ok(d, 1);
    }

    private JsonObject payable(Req r) {
        JsonObject o = r.get("order_id") == null ? null : orders.get(r.get("order_id"));
        return o == null || "1".equals(s(o, "iPayStatus")) ? null : o;
    }

    private JsonObject alipay(Req r) {
        JsonObject o = payable(r);
        if (o == null) return fail("not_payable", "订单不存在或已支付", new JsonPrimitive(""));
        o.addProperty("iPayWay", "1");
        JsonObject c = courses.get(s(o, "iCourseId"));
        String info = "partner=\"2088000000000000\"&seller_id=\"pay@example.com\"&out_trade_no=\"" + s(o, "iOID")
                + "\"&subject=\"" + s(c, "sName") + "\"&body=\"" + s(c, "sName") + "\"&total_fee=\"" + s(o, "dAmount")
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        // The sign is a SHA-256 hex digest of the order string, not an RSA signature as sign_type
        // says, and the partner and seller are fixed values, so Alipay's own mobile pay check
        // would reject this string, unlike a real signed order.
        return ok(new JsonPrimitive(info + "&sign=\"" + digest("SHA-256", info) + "\"&sign_type=\"RSA\""), 1);
    }

    private JsonObject weixin(Req r) {
        JsonObject o = payable(r);
        if (o == null) return fail("not_payable", "订单不存在或已支付", null);
        o.addProperty("iPayWay", "2");
        String appid = "wx0000000000000000", partner = "1900000000", nonce = token().substring(0, 32);
        // The prepay id is built here from the current time and the order id rather than got from
        // WeChat Pay's unified order call, so WeChat would not know it, even though the paySign
        // below follows WeChat's MD5 rule over the sorted fields.
        String prepay = "wx" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + s(o, "iOID");
        int ts = (int) java.time.Instant.now().getEpochSecond();
        String sign = digest("MD5", "appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=stubserver").toUpperCase();
        JsonObject p = obj("appid", appid, "partnerid", partner, "prepayid", prepay, "noncestr", nonce, "paySign", sign);
        p.addProperty("timestamp", ts);
        return ok(p, 1);
    }

    // letters

    private JsonObject talkList(Req r) {
        String me = s(r.me, "iMID");
        Map<String, JsonObject> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (JsonObject l : sortedLetters()) {
            boolean sent = me.equals(s(l, "iMID"));
            if (!sent && !me.equals(s(l, "iGoalID"))) continue;
            String other = sent ? s(l, "iGoalID") : s(l, "iMID");
            last.put(other, l);
            if (!sent && "0".equals(s(l, "iGoalRead"))) unread.merge(other, 1, Integer::sum);
        }
        List<String> others = new ArrayList<>(last.keySet());
        others.sort(Comparator.comparing((String k) -> s(last.get(k), "dtCreate")).thenComparing(k -> num(s(last.get(k), "iLID"))).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (String other : page(r, others)) {
            JsonObject l = last.get(other), m = members.get(other);
            items.add(obj("type", me.equals(s(l, "iMID")) ? "fa" : "shou", "iOtherMID", other, "sEmail", s(m, "sEmail"),
                    "sFirstName", s(m, "sFirstName"), "sLastName", s(m, "sLastName"), "sMessage", s(l, "sMessage"),
                    "dtCreate", s(l, "dtCreate"), "unread_cnt", String.valueOf(unread.getOrDefault(other, 0)),
                    "sShopName", s(m, "sShopName"), "sProfilePicture", pic(r, s(m, "sProfilePicture"))));
        }
        return okList(items, others.size());
    }

    private List<JsonObject> sortedLetters() {
        List<JsonObject> all = new ArrayList<>(letters);
        all.sort(Comparator.comparing((JsonObject l) -> s(l, "dtCreate")).thenComparing(l -> num(s(l, "iLID"))));
        return all;
    }

    private JsonObject talkDetail(Req r) {
        String me = s(r.me, "iMID"), other = r.get("iOtherMID");
        List<JsonObject> between = sortedLetters().stream().filter(l -> (me.equals(s(l, "iMID")) && s(l, "iGoalID").equals(other))
                || (me.equals(s(l, "iGoalID")) && s(l, "iMID").equals(other))).collect(Collectors.toList());
        Collections.reverse(between);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject l : page(r, between)) {
            boolean received = me.equals(s(l, "iGoalID"));
            JsonObject from = members.get(s(l, "iMID"));
            items.add(0, obj("type", received ? "shou" : "fa", "iLID", s(l, "iLID"), "iOtherMID", other,
                    "sMessage", s(l, "sMessage"), "iStatus", "1", "dtCreate", s(l, "dtCreate"), "iGoalRead", s(l, "iGoalRead"),
                    "sFirstName", s(from, "sFirstName"), "sLastName", s(from, "sLastName"), "sEmail", s(from, "sEmail"),
                    "sProfilePicture", pic(r, s(from, "sProfilePicture"))));
            if (received) l.addProperty("iGoalRead", "1");
        }
        return okList(items, between.size());
    }

    private JsonObject sendLetter(Req r) {
        String goal = r.get("iGoalID"), msg = r.get("sMessage");
        if (goal == null || !members.containsKey(goal) || goal.equals(s(r.me, "iMID"))) return fail("not_found", "收信人不存在", null);
        if (msg == null) return fail("empty_message", "消息不能为空", null);
        String id = String.valueOf(++nextLetter);
        letters.add(obj("iLID", id, "iMID", s(r.me, "iMID"), "iGoalID", goal, "sMessage", msg, "dtCreate", now(), "iGoalRead", "0"));
        return ok(obj("iLID", id), 1);
    }

    // members

    private JsonObject user(Req r, JsonObject m) {
        JsonObject o = copy(m, "sEmail", "sPhone", "sToken", "iMID", "iStatus", "dtLoginTime", "sSex", "sLastName",
                "sFirstName", "iType");
        o.addProperty("sProfilePicture", pic(r, s(m, "sProfilePicture")));
        return o;
    }

    private JsonObject login(Req r) {
        String phone = r.get("sPhone"), email = r.get("sEmail"), pw = r.get("sPassword");
        JsonObject m = members.values().stream().filter(x -> (phone != null && phone.equals(s(x, "sPhone")))
                || (email != null && email.equalsIgnoreCase(s(x, "sEmail")))).findFirst().orElse(null);
        if (m == null || pw == null || !hash(pw).equals(s(m, "hash"))) return fail("not-match", "账号或密码错误", null);
        if (!"1".equals(s(m, "iStatus"))) return fail("stopped", "账号已停用", null);
        return ok(user(r, signIn(m)), 1);
    }

    private JsonObject signIn(JsonObject m) {
        m.addProperty("sToken", token());
        m.addProperty("dtLoginTime", now());
        return m;
    }

    private JsonObject otherUser(Req r) {
        String type = r.get("type"), uid = r.get("userid");
        if (uid == null || !Arrays.asList("2", "3", "4").contains(type)) return fail("bad_request", "参数错误", null);
        JsonObject m = members.values().stream().filter(x -> type.equals(s(x, "iOtherType")) && uid.equals(s(x, "sOtherUserId")))
                .findFirst().orElse(null);
        if (m == null) {
            m = newMember("", "");
            m.addProperty("iOtherType", type);
            m.addProperty("sOtherUserId", uid);
        }
        if (!"1".equals(s(m, "iStatus"))) return fail("stopped", "账号已停用", null);
        m.addProperty("sAccessToken", r.get("access_token") == null ? "" : r.get("access_token"));
        return ok(user(r, signIn(m)), 1);
    }

    private JsonObject newMember(String phone, String hash) {
        String id = String.valueOf(++nextMember);
        JsonObject m = obj("iMID", id, "iType", "1", "sPhone", phone, "sEmail", "", "hash", hash, "sFirstName", "",
                "sLastName", "", "sSex", "", "iStatus", "1", "dtCreate", now());
        members.put(id, m);
        return m;
    }

    private JsonObject sendCode(Req r) {
        String phone = r.get("phone_number");
        if (phone == null || !phone.matches("\\+?\\d{6,15}")) return fail("bad_phone", "手机号无效", null);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, now()});
        System.out.println("[stubserver] identify code for " + phone + ": " + code);
        return ok(obj("phone_number", phone), 1);
    }

    private JsonObject validateCode(Req r) {
        String phone = r.get("phone_number"), code = r.get("code");
        String[] sent = phone == null ? null : codes.get(phone);
        if (sent == null || code == null || !sent[0].equals(code)) return env("error", "code_error", "验证码错误", null, 0);
        if (LocalDateTime.parse(sent[1], DT).plusMinutes(10).isBefore(LocalDateTime.now())) {
            return env("error", "code_expired", "验证码已过期", null, 0);
        }
        validatedPhones.add(phone);
        return ok(obj("phone_number", phone), 1);
    }

    private JsonObject register(Req r) {
        String phone = r.get("sPhone"), pw = r.get("sPassword");
        if (phone == null || pw == null || pw.length() < 6) return fail("bad_request", "手机号或密码无效", null);
        if (phoneOwner(phone) != null) return fail("same_phone", "手机号已注册", null);
        if (!validatedPhones.remove(phone)) return fail("code_not_validated", "请先验证手机号", null);
        return ok(user(r, newMember(phone, hash(pw))), 1);
    }

    private JsonObject phoneOwner(String phone) {
        return members.values().stream().filter(x -> phone.equals(s(x, "sPhone"))).findFirst().orElse(null);
    }

    private JsonObject updateProfile(Req r) {
        if (r.get("sPhone") != null) {
            String phone = r.get("sPhone");
            JsonObject owner = phoneOwner(phone);
            if (owner != null && owner != r.me) return fail("same_phone", "手机号已被使用", new JsonArray());
            if (owner == null && !validatedPhones.remove(phone)) return fail("code_not_validated", "请先验证手机号", new JsonArray());
            r.me.addProperty("sPhone", phone);
        } else if (r.get("sFirstName") != null) {
            r.me.addProperty("sFirstName", r.get("sFirstName"));
        } else if (r.get("sSex") != null) {
            r.me.addProperty("sSex", r.get("sSex"));
        } else {
            return fail("bad_request", "没有可更新的资料", new JsonArray());
        }
        return ok(new JsonArray(), 0);
    }

    private JsonObject uploadAvatar(Req r) {
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(r.get("sProfilePicture") == null ? "" : r.get("sProfilePicture"));
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        boolean png = img.length > 8 && (img[0] & 0xFF) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
        boolean jpeg = img.length > 3 && (img[0] & 0xFF) == 0xFF && (img[1] & 0xFF) == 0xD8;
        if (!png && !jpeg) return fail("bad_image", "图片无效", null);
        String name = s(r.me, "iMID") + "-" + (++nextAvatar);
        avatars.put(name, img);
        r.me.addProperty("sProfilePicture", "avatar/" + name);
        return ok(obj("sProfilePicture", pic(r, "avatar/" + name)), 1);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject env(String status, String statusId, String msg, JsonElement param, int total) {
        JsonObject o = new JsonObject();
        boolean ok = "success".equals(status);
        o.addProperty("status", status);
        o.addProperty("status_message", msg);
        o.addProperty("error_id", ok ? "0" : statusId);
        o.addProperty("error_message", ok ? "" : msg);
        o.addProperty("status_id", statusId);
        o.addProperty("parameter_total", total);
        if (param != null) o.add("parameter", param);
        return o;
    }

    private static JsonObject ok(JsonElement param, int total) {
        return env("success", "ok", "ok", param, total);
    }

    private static JsonObject okList(List<JsonObject> items, int total) {
        return ok(toArray(items), total);
    }

    private static JsonObject fail(String statusId, String msg, JsonElement param) {
        return env("fail", statusId, msg, param, 0);
    }

    private static <T> List<T> page(Req r, List<T> all) {
        int page = Math.max(1, r.num("iPage", 1)), rows = r.num("iMaxRow", DEFAULT_ROWS);
        if (rows < 1) rows = DEFAULT_ROWS;
        int from = (int) Math.min((long) (page - 1) * rows, all.size());
        return all.subList(from, Math.min(from + rows, all.size()));
    }

    private static boolean matches(String wanted, JsonObject o, String key) {
        return wanted == null || wanted.equals(s(o, key));
    }

    private static Comparator<JsonObject> byNum(String key) {
        return Comparator.comparingInt(o -> num(s(o, key)));
    }

    private String pic(Req r, String name) {
        return name == null || name.isEmpty() ? "" : r.base + (name.startsWith("avatar/") ? "/images/" : "/images/pic/") + name + ".png";
    }

    private JsonArray pics(Req r, JsonArray names) {
        JsonArray a = new JsonArray();
        if (names != null) for (String n : strings(names)) a.add(pic(r, n));
        return a;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, s(from, k));
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof JsonElement) o.add((String) kv[i], (JsonElement) kv[i + 1]);
            else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return o;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsString());
        return l;
    }

    private static int num(String v) {
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dbl(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    private static boolean isNumber(String v) {
        return !Double.isNaN(dbl(v));
    }

    private static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    private static String now() {
        return DT.format(LocalDateTime.now());
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String hash(String password) {
        return digest("SHA-256", "stubserver:" + password);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
