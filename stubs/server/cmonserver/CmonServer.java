/*
 * Stand-in for the CMON app's server (CMONServer) and for the public place text search: a small
 * working replacement for tests and the start; in memory, seeded from stubs/seed.json.
 * Only the JDK's HttpServer and org.json (the API that Android's org.json also has).
 */
package cmonserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CmonServer {

    private static final int PAGE_SIZE = 10;
    private static final double MAP_RADIUS_KM = 5.0;
    private static final String PLACE_PATH = "/maps/api/place/textsearch/json";

    // ---- stored data ----

    static class Account {
        String id, pw, token;
        String name = "", tel = "", intro = "";
        int sex;
        final List<Integer> favorites = new ArrayList<Integer>();
    }

    static class Item {
        int id, category, subcategory, pricetype, status;
        String title = "", desc = "", mapdesc = "", name = "", phone = "";
        int[] filters = new int[0];
        long price, date;
        double lat, lng;
        final String[] images = new String[6];
        Integer coupon;  // item coupon id, null when none
        String owner;    // account id, null when none
    }

    static class Coupon {
        int id, item, coupontype, capacity, issuecount;
        String title = "", image;
    }

    static class CustomerCoupon {
        int id, coupon;
        String owner;
        boolean used, expired;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
    private final Map<Integer, Coupon> coupons = new LinkedHashMap<Integer, Coupon>();
    private final Map<Integer, CustomerCoupon> customerCoupons = new LinkedHashMap<Integer, CustomerCoupon>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final List<JSONObject> ads = new ArrayList<JSONObject>();
    private final List<JSONObject> places = new ArrayList<JSONObject>();
    private final Map<String, String> sessions = new HashMap<String, String>();  // session -> account id
    private final SecureRandom random = new SecureRandom();
    private int nextItemId = 1, nextCouponId = 1, nextCustomerCouponId = 1, nextImageId = 1, nextGuest = 1;
    private HttpServer http;

    // ---- public API ----

    public static CmonServer start(File seedFile) throws IOException {
        CmonServer server = new CmonServer();
        server.loadSeed(seedFile);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/CMONServer/", ex -> server.handle(ex, false));
        server.http.createContext(PLACE_PATH, ex -> server.handle(ex, true));
        server.http.start();
        return server;
    }

    public String getAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/CMONServer/";
    }

    public String getPlaceSearchAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PLACE_PATH
                + "?sensor=true&key=YOUR_API_KEY&language=en&query=";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- HTTP plumbing ----

    /** A parsed request: query and form values, uploaded files, cookies. */
    static class Request {
        String method;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final List<String> cookies = new ArrayList<String>();

        String param(String name) {
            return params.get(name);
        }
    }

    /** A reply: status, content type, body and extra headers. */
    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        static Reply json(Object json) {
            Reply r = new Reply();
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply status(int status) {
            Reply r = new Reply();
            r.status = status;
            r.type = null;
            return r;
        }
    }

    static class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private void handle(HttpExchange ex, boolean placeSearch) throws IOException {
        try {
            Reply reply;
            try {
                Request req = readRequest(ex);
                synchronized (this) {
                    reply = placeSearch ? placeSearch(req) : dispatch(endpoint(ex.getRequestURI().getRawPath()), req);
                }
            } catch (BadRequest | JSONException e) {
                reply = Reply.status(400);
            }
            for (Map.Entry<String, String> h : reply.headers.entrySet())
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            if (reply.type != null)
                ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.body.length == 0) {
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                ex.sendResponseHeaders(reply.status, reply.body.length);
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    /** The last non-empty path segment, e.g. "/CMONServer//GetImage" gives "GetImage". */
    static String endpoint(String rawPath) {
        String[] parts = rawPath.split("/");
        for (int i = parts.length - 1; i >= 0; i--)
            if (!parts[i].isEmpty())
                return decode(parts[i]);
        return "";
    }

    private static Request readRequest(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null)
            for (String header : cookieHeaders)
                for (String c : header.split(";"))
                    if (!c.trim().isEmpty())
                        req.cookies.add(c.trim());
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = headerParam(type, "boundary");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/") && boundary != null)
                parseMultipart(body, boundary, req);
            else
                parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            throw new BadRequest("bad escape in " + s);
        }
    }

    /** application/x-www-form-urlencoded: a=1&b=x+y; the first value of a name wins. */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!into.containsKey(name))
                into.put(name, value);
        }
    }

    /** A parameter of a header value, e.g. boundary of "multipart/form-data;charset=utf-8;boundary=xyz". */
    private static String headerParam(String header, String name) {
        if (header == null)
            return null;
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
                    v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    /** multipart/form-data: parts with a filename are files, the others text values. */
    private static void parseMultipart(byte[] body, String boundary, Request req) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0)
            return;
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            if (body[pos] == '\r' && body[pos + 1] == '\n')
                pos += 2;
            int next = indexOf(body, delim, pos);
            if (next < 0)
                break;
            int split = indexOf(body, headEnd, pos);
            if (split >= 0 && split < next) {
                String headers = new String(body, pos, split - pos, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, split + headEnd.length, next);
                String disposition = null;
                for (String line : headers.split("\r\n"))
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:"))
                        disposition = line.substring(line.indexOf(':') + 1);
                String name = headerParam(disposition, "name");
                String filename = headerParam(disposition, "filename");
                if (name != null) {
                    if (filename == null)
                        req.params.put(name, new String(content, StandardCharsets.UTF_8));
                    else if (!filename.isEmpty() || content.length > 0)
                        req.files.put(name, content);
                }
            }
            pos = next + delim.length;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static int intParam(Request req, String name, int fallback) {
        String v = req.param(name);
        if (v == null || v.trim().isEmpty())
            return fallback;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new BadRequest(name + " is not a number");
        }
    }

    private static Double doubleParam(Request req, String name) {
        String v = req.param(name);
        if (v == null || v.trim().isEmpty())
            return null;
        try {
            return Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new BadRequest(name + " is not a number");
        }
    }

    /** The account of the request's JSESSIONID cookie, or null. */
    private Account currentUser(Request req) {
        for (String c : req.cookies) {
            if (!c.startsWith("JSESSIONID="))
                continue;
            String accountId = sessions.get(c.substring("JSESSIONID=".length()).replace("\"", ""));
            if (accountId != null && accounts.containsKey(accountId))
                return accounts.get(accountId);
        }
        return null;
    }

    private String newSession(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02X", b & 0xff));
        sessions.put(sb.toString(), account.id);
        return sb.toString();
    }

    private static Reply withSession(Reply reply, String session) {
        reply.headers.put("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        return reply;
    }

    private static Reply error(String reason) throws JSONException {
        return Reply.json(new JSONObject().put("error", 1).put("reason", reason));
    }

    private static Reply ok() throws JSONException {
        return Reply.json(new JSONObject().put("error", 0));
    }

    // ---- endpoints ----

    private static final List<String> USER_ENDPOINTS = Arrays.asList("RegisterDevice", "Favorite", "GetCoupon",
            "ListMyCoupon", "Profile", "ListMyItem", "PostItem", "RegisterCoupon");

    private Reply dispatch(String endpoint, Request req) throws JSONException {
        switch (endpoint) {
            case "Signin": return signin(req);
            case "Signup": return signup(req);
            case "facebooksignin.jsp": return facebookSignin();
            case "ListItem": return listItem(req);
            case "SearchItem": return searchItem(req);
            case "MainRecommendation": return mainRecommendation(req);
            case "GetItem": return getItem(req);
            case "GetImage": return getImage(req);
            default: break;
        }
        if (!USER_ENDPOINTS.contains(endpoint))
            return Reply.status(404);
        Account user = currentUser(req);
        if (user == null)
            return Reply.status(401);
        boolean post = "POST".equals(req.method);
        switch (endpoint) {
            case "RegisterDevice": return registerDevice(req, user);
            case "Favorite": return post ? setFavorite(req, user) : listFavorites(user);
            case "GetCoupon": return post ? useCustomerCoupon(req, user) : takeCoupon(req, user);
            case "ListMyCoupon": return listMyCoupons(user);
            case "Profile": return post ? saveProfile(req, user) : profile(user);
            case "ListMyItem": return listMyItems(user);
            case "PostItem": return postItem(req, user);
            default: return registerCoupon(req, user);
        }
    }

    private Reply signin(Request req) throws JSONException {
        Account a = accounts.get(req.param("id"));
        String pw = req.param("pw");
        if (a == null || a.pw == null || pw == null || !a.pw.equals(pw))
            return Reply.json(new JSONObject().put("error", 0).put("result", 0));
        return withSession(Reply.json(new JSONObject().put("error", 0).put("result", 1)), newSession(a));
    }

    private Reply signup(Request req) throws JSONException {
        String id = req.param("id") == null ? "" : req.param("id").trim();
        String pw = req.param("pw") == null ? "" : req.param("pw");
        if (id.isEmpty() || pw.isEmpty())
            return error("id and pw are required");
        if (accounts.containsKey(id))
            return error("this id is already in use");
        Account a = new Account();
        a.id = id;
        a.pw = pw;
        accounts.put(id, a);
        return withSession(ok(), newSession(a));
    }

    /** Sign-in stand-in for Facebook: a new guest account and a page leading back to the app. */
    private Reply facebookSignin() {
        Account guest = new Account();
        guest.id = "guest" + (nextGuest++) + "@facebook";
        while (accounts.containsKey(guest.id))
            guest.id = "guest" + (nextGuest++) + "@facebook";
        guest.name = "Guest";
        accounts.put(guest.id, guest);
        String session = newSession(guest);
        String target = "cmon://facebook?result=1&session=" + session;
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Sign in</title></head>\n<body>\n"
                + "<p>Signed in as a guest.</p>\n<p><a id=\"continue\" href=\"cmon://facebook?result=1&amp;session=" + session + "\">Continue to CMON</a></p>\n"
                + "<script>window.location.href = \"" + target + "\";</script>\n</body></html>\n";
        Reply r = new Reply();
        r.type = "text/html; charset=utf-8";
        r.body = html.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private Reply registerDevice(Request req, Account user) throws JSONException {
        String token = req.param("token");
        if (token == null || token.isEmpty())
            return error("token is required");
        user.token = token;
        return ok();
    }

    private Reply listItem(Request req) throws JSONException {
        int category = intParam(req, "category", -1);
        int subcategory = intParam(req, "subcategory", -1);
        int[] filters = parseFilters(req.param("filters"));
        String sort = req.param("sort") == null ? "" : req.param("sort");
        Double lat = doubleParam(req, "lat"), lng = doubleParam(req, "lng");
        boolean located = lat != null && lng != null;
        int page = Math.max(0, intParam(req, "page", 0));

        List<Item> list = new ArrayList<Item>();
        for (Item it : items.values()) {
            if (it.status != 1 || (category >= 0 && it.category != category)
                    || (subcategory >= 0 && it.subcategory != subcategory) || !holdsAll(it, filters))
                continue;
            if (sort.equals("onlycoupondate") && it.coupon == null)
                continue;
            if (sort.equals("map") && located && distanceKm(it, lat, lng) > MAP_RADIUS_KM)
                continue;
            list.add(it);
        }
        Comparator<Item> order = newest();
        if (sort.equals("abc"))
            order = byTitle();
        else if ((sort.equals("distance") || sort.equals("map")) && located)
            order = nearest(lat, lng);
        else if (sort.equals("distancecoupon"))
            order = couponFirst(located ? nearest(lat, lng) : newest());
        Collections.sort(list, order);

        // the map asks for every item around its point at once, so it gets them unpaged
        int pageSize = sort.equals("map") ? list.size() : PAGE_SIZE;
        int from = Math.min(list.size(), page * pageSize);
        int to = Math.min(list.size(), from + pageSize);
        return Reply.json(new JSONObject().put("items", itemsJson(list.subList(from, to), currentUser(req)))
                .put("ad", adsJson()));
    }

    private Reply searchItem(Request req) throws JSONException {
        String query = req.param("query") == null ? "" : req.param("query").toLowerCase(Locale.ROOT);
        List<Item> list = new ArrayList<Item>();
        for (Item it : items.values())
            if (it.status == 1 && (it.title.toLowerCase(Locale.ROOT).contains(query)
                    || it.desc.toLowerCase(Locale.ROOT).contains(query)))
                list.add(it);
        Collections.sort(list, newest());
        return Reply.json(itemsJson(list, currentUser(req)));
    }

    private Reply mainRecommendation(Request req) throws JSONException {
        Account user = currentUser(req);
        JSONArray recomm = new JSONArray();
        for (int category = 0; category <= 8; category++) {
            List<Item> list = accepted(category);
            if (list.isEmpty())
                continue;
            Collections.sort(list, newest());
            recomm.put(new JSONObject().put("category", category).put("subcategory", -1)
                    .put("item", itemsJson(list.subList(0, Math.min(4, list.size())), user)));
        }
        return Reply.json(new JSONObject().put("recomm", recomm).put("ad", adsJson()));
    }

    private Reply getItem(Request req) throws JSONException {
        Item it = items.get(parseId(req.param("id")));
        if (it == null)
            return Reply.status(404);
        Account user = currentUser(req);
        List<Item> others = accepted(it.category);
        others.remove(it);
        Collections.sort(others, newest());
        JSONObject json = itemJson(it, user);
        json.put("recommendation", itemsJson(others.subList(0, Math.min(6, others.size())), user));
        return Reply.json(json);
    }

    private Reply getImage(Request req) {
        byte[] data = req.param("id") == null ? null : images.get(req.param("id"));
        if (data == null)
            return Reply.status(404);
        Reply r = new Reply();
        r.body = data;
        if (data.length >= 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G')
            r.type = "image/png";
        else if (data.length >= 3 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8 && (data[2] & 0xff) == 0xFF)
            r.type = "image/jpeg";
        else
            r.type = "application/octet-stream";
        return r;
    }

    private Reply setFavorite(Request req, Account user) throws JSONException {
        Integer id = parseId(req.param("id"));
        if (!items.containsKey(id))
            return error("no such item");
        if ("1".equals(req.param("fav"))) {
            if (!user.favorites.contains(id))
                user.favorites.add(id);
        } else {
            user.favorites.remove(id);
        }
        return ok();
    }

    private Reply listFavorites(Account user) throws JSONException {
        List<Item> list = new ArrayList<Item>();
        for (Integer id : user.favorites)
            if (items.containsKey(id))
                list.add(items.get(id));
        return Reply.json(itemsJson(list, user));
    }

    /** GetCoupon GET: the user takes one of an item coupon. */
    private Reply takeCoupon(Request req, Account user) throws JSONException {
        Coupon c = coupons.get(parseId(req.param("id")));
        if (c == null)
            return Reply.json(new JSONObject().put("error", 1).put("code", 2).put("reason", "no such coupon"));
        if (holder(user, c.id) != null)
            return Reply.json(new JSONObject().put("error", 1).put("code", 0).put("reason", "you already have this coupon"));
        if (c.issuecount >= c.capacity)
            return Reply.json(new JSONObject().put("error", 1).put("code", 1).put("reason", "no coupons left"));
        CustomerCoupon cc = new CustomerCoupon();
        cc.id = nextCustomerCouponId++;
        cc.coupon = c.id;
        cc.owner = user.id;
        customerCoupons.put(cc.id, cc);
        c.issuecount++;
        return ok();
    }

    /** GetCoupon POST: delete or redeem one of the user's coupons. */
    private Reply useCustomerCoupon(Request req, Account user) throws JSONException {
        CustomerCoupon cc = customerCoupons.get(parseId(req.param("id")));
        if (cc == null || !user.id.equals(cc.owner))
            return error("no such coupon");
        if ("1".equals(req.param("delete"))) {
            customerCoupons.remove(cc.id);
            return ok();
        }
        if (cc.used)
            return error("this coupon is already used");
        if (cc.expired)
            return error("this coupon has expired");
        cc.used = true;
        return ok();
    }

    private Reply listMyCoupons(Account user) throws JSONException {
        JSONArray arr = new JSONArray();
        for (CustomerCoupon cc : customerCoupons.values()) {
            if (!user.id.equals(cc.owner))
                continue;
            Coupon c = coupons.get(cc.coupon);
            Item it = c == null ? null : items.get(c.item);
            JSONObject o = new JSONObject().put("id", cc.id)
                    .put("title", c == null ? "" : c.title)
                    .put("itemtitle", it == null ? "" : it.title)
                    .put("coupontype", c == null ? 0 : c.coupontype)
                    .put("used", cc.used).put("expired", cc.expired);
            if (c != null && c.image != null)
                o.put("image", c.image);
            arr.put(o);
        }
        return Reply.json(arr);
    }

    private Reply profile(Account user) throws JSONException {
        JSONObject p = new JSONObject().put("name", user.name).put("tel", user.tel)
                .put("intro", user.intro).put("sex", user.sex);
        return Reply.json(new JSONObject().put("error", 0).put("result", p));
    }

    private Reply saveProfile(Request req, Account user) throws JSONException {
        if (req.param("name") != null)
            user.name = req.param("name");
        if (req.param("tel") != null)
            user.tel = req.param("tel");
        if (req.param("intro") != null)
            user.intro = req.param("intro");
        user.sex = intParam(req, "sex", user.sex);
        return ok();
    }

    private Reply listMyItems(Account user) throws JSONException {
        List<Item> list = new ArrayList<Item>();
        for (Item it : items.values())
            if (user.id.equals(it.owner))
                list.add(it);
        Collections.sort(list, newest());
        return Reply.json(itemsJson(list, user));
    }

    private Reply postItem(Request req, Account user) throws JSONException {
        JSONObject jobj = parseObject(req.param("jobj"));
        String idText = req.param("id");
        if (idText != null && !idText.trim().isEmpty()) {
            Item it = items.get(parseId(idText));
            if (it == null || !user.id.equals(it.owner))
                return error("not your item");
            if ("1".equals(req.param("delete"))) {
                items.remove(it.id);
                return Reply.json(new JSONObject().put("error", 0).put("id", it.id));
            }
            if (jobj != null)
                applyFields(it, jobj);
            applyImages(it, req);
            return Reply.json(new JSONObject().put("error", 0).put("id", it.id));
        }
        if (jobj == null || jobj.optString("title", "").trim().isEmpty())
            return error("a title is required");
        int category = jobj.optInt("category", -1);
        if (category < 0 || category > 8)
            return error("a category is required");
        Item it = new Item();
        it.id = nextItemId++;
        it.owner = user.id;
        it.category = category;
        it.subcategory = Math.max(0, jobj.optInt("subcategory", 0));
        it.status = 1;
        it.date = System.currentTimeMillis();
        applyFields(it, jobj);
        applyImages(it, req);
        items.put(it.id, it);
        return Reply.json(new JSONObject().put("error", 0).put("id", it.id));
    }

    private Reply registerCoupon(Request req, Account user) throws JSONException {
        Item it = items.get(parseId(req.param("item")));
        if (it == null || !user.id.equals(it.owner))
            return error("not your item");
        JSONObject jobj = parseObject(req.param("jobj"));
        if (jobj == null || jobj.optString("title", "").trim().isEmpty())
            return error("a coupon title is required");
        Coupon c = new Coupon();
        c.id = nextCouponId++;
        c.item = it.id;
        c.title = jobj.optString("title", "");
        c.coupontype = jobj.optInt("coupontype", 0);
        c.capacity = Math.max(0, jobj.optInt("capacity", 0));
        if (req.files.containsKey("img"))
            c.image = storeImage(req.files.get("img"));
        coupons.put(c.id, c);
        it.coupon = c.id;
        return Reply.json(new JSONObject().put("error", 0).put("count", c.capacity));
    }

    /**
     * In this stub the key, sensor and language parameters are ignored. A place matches when the
     * query is a case-insensitive substring of its name or address, and all matches come in one
     * reply. The public text search needs a valid key, ranks results by relevance and pages them
     * with a next_page_token.
     */
    private Reply placeSearch(Request req) throws JSONException {
        String query = req.param("query") == null ? "" : req.param("query").trim().toLowerCase(Locale.ROOT);
        JSONArray results = new JSONArray();
        for (JSONObject p : places) {
            String name = p.optString("name", ""), address = p.optString("formatted_address", "");
            if (!name.toLowerCase(Locale.ROOT).contains(query) && !address.toLowerCase(Locale.ROOT).contains(query))
                continue;
            JSONObject location = new JSONObject().put("lat", p.optDouble("lat")).put("lng", p.optDouble("lng"));
            results.put(new JSONObject().put("name", name).put("formatted_address", address)
                    .put("geometry", new JSONObject().put("location", location)));
        }
        return Reply.json(new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS")
                .put("results", results));
    }

    // ---- helpers on the data ----

    private List<Item> accepted(int category) {
        List<Item> list = new ArrayList<Item>();
        for (Item it : items.values())
            if (it.status == 1 && it.category == category)
                list.add(it);
        return list;
    }

    private CustomerCoupon holder(Account user, int couponId) {
        for (CustomerCoupon cc : customerCoupons.values())
            if (cc.coupon == couponId && user.id.equals(cc.owner))
                return cc;
        return null;
    }

    private static boolean holdsAll(Item it, int[] filters) {
        for (int f : filters) {
            boolean found = false;
            for (int g : it.filters)
                found |= (f == g);
            if (!found)
                return false;
        }
        return true;
    }

    static double distanceKm(Item it, double lat, double lng) {
        double dLat = Math.toRadians(it.lat - lat), dLng = Math.toRadians(it.lng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(it.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Comparator<Item> newest() {
        return (a, b) -> a.date != b.date ? Long.compare(b.date, a.date) : Integer.compare(b.id, a.id);
    }

    private static Comparator<Item> byTitle() {
        return (a, b) -> {
            int c = a.title.compareToIgnoreCase(b.title);
            return c != 0 ? c : Integer.compare(a.id, b.id);
        };
    }

    private static Comparator<Item> nearest(final double lat, final double lng) {
        return (a, b) -> {
            int c = Double.compare(distanceKm(a, lat, lng), distanceKm(b, lat, lng));
            return c != 0 ? c : newest().compare(a, b);
        };
    }

    private static Comparator<Item> couponFirst(final Comparator<Item> then) {
        return (a, b) -> {
            boolean ca = a.coupon != null, cb = b.coupon != null;
            return ca != cb ? (ca ? -1 : 1) : then.compare(a, b);
        };
    }

    private static Integer parseId(String text) {
        if (text == null)
            return -1;
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject parseObject(String text) {
        if (text == null || text.trim().isEmpty())
            return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A filters value: a JSON int array, or its text such as "[0,2]"; absent or empty gives none. */
    private static int[] parseFilters(Object value) throws JSONException {
        JSONArray arr = null;
        if (value instanceof JSONArray)
            arr = (JSONArray) value;
        else if (value instanceof String && !((String) value).trim().isEmpty())
            arr = new JSONArray((String) value);
        if (arr == null)
            return new int[0];
        int[] out = new int[arr.length()];
        for (int i = 0; i < out.length; i++)
            out[i] = arr.getInt(i);
        return out;
    }

    /** Copies the editable item fields that the JSON holds. */
    private static void applyFields(Item it, JSONObject j) throws JSONException {
        if (has(j, "title")) it.title = j.optString("title", it.title);
        if (has(j, "desc")) it.desc = j.optString("desc", it.desc);
        if (has(j, "mapdesc")) it.mapdesc = j.optString("mapdesc", it.mapdesc);
        if (has(j, "name")) it.name = j.optString("name", it.name);
        if (has(j, "phone")) it.phone = j.optString("phone", it.phone);
        if (has(j, "price")) it.price = j.optLong("price", it.price);
        if (has(j, "pricetype")) it.pricetype = j.optInt("pricetype", it.pricetype);
        if (has(j, "filters")) it.filters = parseFilters(j.opt("filters"));
        if (has(j, "lat")) it.lat = j.optDouble("lat", it.lat);
        if (has(j, "lng")) it.lng = j.optDouble("lng", it.lng);
    }

    private static boolean has(JSONObject j, String key) {
        return j.has(key) && !j.isNull(key);
    }

    /** img1..img6: a file is stored and set, the text "null" clears the slot, absent keeps it. */
    private void applyImages(Item it, Request req) {
        for (int n = 1; n <= 6; n++) {
            String key = "img" + n;
            if (req.files.containsKey(key))
                it.images[n - 1] = storeImage(req.files.get(key));
            else if ("null".equals(req.param(key)))
                it.images[n - 1] = null;
        }
    }

    private String storeImage(byte[] data) {
        String id = String.valueOf(nextImageId++);
        images.put(id, data);
        return id;
    }

    // ---- JSON out ----

    private JSONObject itemJson(Item it, Account viewer) throws JSONException {
        JSONArray filters = new JSONArray();
        for (int f : it.filters)
            filters.put(f);
        JSONObject o = new JSONObject().put("id", it.id).put("title", it.title).put("desc", it.desc)
                .put("mapdesc", it.mapdesc).put("name", it.name).put("phone", it.phone)
                .put("category", it.category).put("subcategory", it.subcategory).put("filters", filters)
                .put("price", it.price).put("pricetype", it.pricetype).put("lat", it.lat).put("lng", it.lng)
                .put("date", it.date).put("status", it.status);
        for (int n = 0; n < 6; n++)
            if (it.images[n] != null)
                o.put("image" + (n + 1), it.images[n]);
        Coupon c = it.coupon == null ? null : coupons.get(it.coupon);
        if (c != null)
            o.put("coupon", couponJson(c));
        o.put("favorite", viewer != null && viewer.favorites.contains(it.id));
        o.put("gotcoupon", viewer != null && c != null && holder(viewer, c.id) != null);
        return o;
    }

    private JSONArray itemsJson(List<Item> list, Account viewer) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Item it : list)
            arr.put(itemJson(it, viewer));
        return arr;
    }

    private static JSONObject couponJson(Coupon c) throws JSONException {
        JSONObject o = new JSONObject().put("id", c.id).put("title", c.title).put("coupontype", c.coupontype)
                .put("capacity", c.capacity).put("issuecount", c.issuecount);
        if (c.image != null)
            o.put("image", c.image);
        return o;
    }

    private JSONArray adsJson() throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject ad : ads)
            arr.put(new JSONObject().put("type", ad.optInt("type")).put("image", ad.optString("image")));
        return arr;
    }

    // ---- seed ----

    private void loadSeed(File seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        File imageDir = new File(seedFile.getAbsoluteFile().getParentFile(), "images");
        try {
            JSONObject seed = new JSONObject(text);
            JSONArray arr = array(seed, "images");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                String id = o.getString("id");
                images.put(id, Files.readAllBytes(new File(imageDir, o.getString("file")).toPath()));
                nextImageId = Math.max(nextImageId, parseId(id) + 1);
            }
            arr = array(seed, "ads");
            for (int i = 0; i < arr.length(); i++)
                ads.add(arr.getJSONObject(i));
            arr = array(seed, "places");
            for (int i = 0; i < arr.length(); i++)
                places.add(arr.getJSONObject(i));
            arr = array(seed, "accounts");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                Account a = new Account();
                a.id = o.getString("id");
                a.pw = o.optString("pw", null);
                a.token = o.optString("token", "");
                JSONObject p = o.optJSONObject("profile");
                if (p != null) {
                    a.name = p.optString("name", "");
                    a.tel = p.optString("tel", "");
                    a.intro = p.optString("intro", "");
                    a.sex = p.optInt("sex", 0);
                }
                JSONArray fav = o.optJSONArray("favorites");
                for (int k = 0; fav != null && k < fav.length(); k++)
                    a.favorites.add(fav.getInt(k));
                accounts.put(a.id, a);
            }
            arr = array(seed, "coupons");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                Coupon c = new Coupon();
                c.id = o.getInt("id");
                c.title = o.optString("title", "");
                c.coupontype = o.optInt("coupontype", 0);
                c.capacity = o.optInt("capacity", 0);
                c.issuecount = o.optInt("issuecount", 0);
                c.image = has(o, "image") ? o.getString("image") : null;
                coupons.put(c.id, c);
                nextCouponId = Math.max(nextCouponId, c.id + 1);
            }
            arr = array(seed, "items");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                Item it = new Item();
                it.id = o.getInt("id");
                it.category = o.getInt("category");
                it.subcategory = o.optInt("subcategory", 0);
                it.status = o.optInt("status", 1);
                it.date = o.getLong("date");
                it.owner = has(o, "owner") ? o.getString("owner") : null;
                applyFields(it, o);
                for (int n = 1; n <= 6; n++)
                    if (has(o, "image" + n))
                        it.images[n - 1] = o.getString("image" + n);
                if (has(o, "coupon")) {
                    it.coupon = o.getInt("coupon");
                    coupons.get(it.coupon).item = it.id;
                }
                items.put(it.id, it);
                nextItemId = Math.max(nextItemId, it.id + 1);
            }
            arr = array(seed, "customercoupons");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                CustomerCoupon cc = new CustomerCoupon();
                cc.id = o.getInt("id");
                cc.coupon = o.getInt("coupon");
                cc.owner = o.getString("owner");
                cc.used = o.optBoolean("used", false);
                cc.expired = o.optBoolean("expired", false);
                customerCoupons.put(cc.id, cc);
                nextCustomerCouponId = Math.max(nextCustomerCouponId, cc.id + 1);
            }
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seedFile + ": " + e.getMessage(), e);
        }
    }

    private static JSONArray array(JSONObject seed, String key) {
        JSONArray arr = seed.optJSONArray(key);
        return arr == null ? new JSONArray() : arr;
    }
}
