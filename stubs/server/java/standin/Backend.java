// Stand-in for the app's backend (everything under /app), part of the stand-in server for tests and
// local runs: in-memory state seeded from /standin/seed.json, changed by the requests it answers.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

final class Backend {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter TERM = DateTimeFormatter.ofPattern("yyyy.M");
    static final List<String> STATUSES = List.of("TO_APPROVED", "INNER_APPROVED", "INNER_FALED");

    // The shapes the app's DTOs read (field names and types as Gson maps them).
    static class Agency {
        String logo, agencyName, linkman, agencyAddr, phoneNumber;
        float grade;
        int commentTotal;
    }

    static class Asset {
        long id;
        String picUrl, commandType;
    }

    static class Comment {
        String userName = "", comment = "", createDt = "";
        float score;
    }

    static class Order {
        long id, serviceId;
        String createDt, price, thumbnailUrl = "", plateNumber = "", serviceName = "", verificationCode = "";
        String approvedDt = "", approvedComment = "", paymentTerm = "", status;
        List<Asset> assets = new ArrayList<>();
        Comment comment = new Comment();
    }

    static class Cyy {
        long id;
        String name, summary, type, remark, status, verificationCode, plateNumber;
    }

    static class Gift {
        String name;
        int count;
        String selected, giftCode;
        double settlementPrice;
        String couponOrderId, couponProdGroupId, productId, orderItemId, packageName;
    }

    static class Pahcz {
        String verificationCode, cellphone, plateNumber, type;
        int totalCount;
        String duplicate;
        List<Gift> gifts = new ArrayList<>();

        boolean countMode() {
            return "V_3".equals(type) && "T".equals(duplicate);
        }
    }

    /** A coupon as kept here: what the app sees (source and one payload) plus its own state. */
    static class Coupon {
        String source;
        long serviceId;
        String price;
        boolean used;
        Cyy vasCYY;
        Pahcz vasPAHCZ;

        String code() {
            return vasCYY != null ? vasCYY.verificationCode : vasPAHCZ.verificationCode;
        }
    }

    /** A request the backend refuses: the reply carries this code and message. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final Qiniu qiniu;
    private final Agency agency;
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, String> settlement = new HashMap<>();   // payment term -> status
    private final Map<String, String> sentCodes = new HashMap<>();    // phone -> last code sent
    private final Set<String> openCodes = new HashSet<>();            // "phone:code" not yet used
    private final Set<String> tokens = new HashSet<>();
    private long nextOrderId;
    private long nextAssetId;

    Backend(JsonObject seed) {
        this.seed = seed;
        JsonObject keys = seed.getAsJsonObject("qiniu");
        qiniu = new Qiniu(keys.get("accessKey").getAsString(), keys.get("secretKey").getAsString(),
                keys.get("bucket").getAsString());
        agency = gson.fromJson(seed.get("agency"), Agency.class);
        placeholder(agency.logo);
        for (JsonElement e : seed.getAsJsonArray("settlement")) {
            JsonObject s = e.getAsJsonObject();
            settlement.put(term(s.get("monthsAgo").getAsInt()), s.get("status").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            Order o = seedOrder(e.getAsJsonObject());
            orders.put(o.id, o);
            nextOrderId = Math.max(nextOrderId, o.id);
            for (Asset a : o.assets) {
                nextAssetId = Math.max(nextAssetId, a.id);
                placeholder(a.picUrl);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            Coupon c = gson.fromJson(e, Coupon.class);
            coupons.put(c.code().toUpperCase(), c);
        }
    }

    static JsonObject loadSeed() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) {
                throw new IOException("/standin/seed.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    Qiniu qiniu() {
        return qiniu;
    }

    JsonObject version() {
        return seed.getAsJsonObject("version").deepCopy();
    }

    synchronized String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    /**
     * Answers a request under /app; {@code path} is what follows "/app/", {@code base} is
     * "http://host:port" as the client addressed this server. Null when no route matches.
     */
    synchronized JsonObject handle(String method, String path, Map<String, String> query, String body, String base) {
        String[] s = path.split("/", -1);
        try {
            if (get(method, s, "vercode", "*", "send")) {
                return sendCode(s[1]);
            } else if (post(method, s, "login")) {
                return login(json(body));
            } else if (get(method, s, "qiniu", "gentoken")) {
                JsonObject data = new JsonObject();
                data.addProperty("domain", base + "/files");
                data.addProperty("token", qiniu.uploadToken());
                return ok(data);
            } else if (get(method, s, "v2", "bills")) {
                return bills(query, base);
            } else if (get(method, s, "v2", "bills", "unapproved", "overviews")) {
                return unapprovedOverview(query);
            } else if (get(method, s, "v2", "bills", "paymentTerm", "overviews")) {
                return paymentTerms(query);
            } else if (post(method, s, "v2", "bills", "addimg")) {
                return addImage(json(body));
            } else if (get(method, s, "v2", "bills", "*")) {
                return orderDetail(s[2], query, base);
            } else if (get(method, s, "v2", "coupons", "*")) {
                return fetchCoupon(s[2], query);
            } else if (post(method, s, "v2", "coupons", "*", "verify")) {
                return verify(s[2], json(body));
            } else if (get(method, s, "*", "logout")) {
                auth(s[0]);
                tokens.remove(s[0]);
                return ok(null);
            } else if (get(method, s, "*", "agency", "info", "fetch")) {
                auth(s[0]);
                JsonObject data = gson.toJsonTree(agency).getAsJsonObject();
                data.addProperty("logo", absolute(agency.logo, base));
                return ok(data);
            } else if (get(method, s, "*", "account", "detail", "fetch")) {
                auth(s[0]);
                return accountDetail();
            } else if (get(method, s, "*", "account", "total", "fetch")) {
                auth(s[0]);
                JsonObject reply = ok(null);
                reply.addProperty("data", approvedIn("UN_SETTLED"));
                return reply;
            }
            return null;
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        } catch (IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            return error(400, "请求格式不正确：" + e.getMessage());   // a field of the wrong JSON type
        }
    }

    // ---- login ----

    private JsonObject sendCode(String phone) {
        if (!phone.equals(agency.phoneNumber)) {
            throw new Fail(1001, "该手机号未注册商户");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        openCodes.removeIf(k -> k.startsWith(phone + ":"));
        openCodes.add(phone + ":" + code);
        sentCodes.put(phone, code);
        // No SMS is actually sent here: the code only goes to standard output and into sentCodes,
        // where StandInServer.sentCode lets tests read it.
        System.out.println("[sms] " + phone + " -> " + code);
        return ok(null);
    }

    private JsonObject login(JsonObject req) {
        String phone = text(req, "phoneNumber");
        String code = text(req, "validCode");
        if (!phone.equals(agency.phoneNumber)) {
            throw new Fail(1001, "该手机号未注册商户");
        }
        if (!openCodes.remove(phone + ":" + code)) {
            throw new Fail(1002, "验证码错误或已失效");
        }
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) {
            token.append(String.format("%02x", b));
        }
        tokens.add(token.toString());
        JsonObject reply = ok(null);
        reply.addProperty("data", token.toString());
        return reply;
    }

    private void auth(String token) {
        if (token == null || !tokens.contains(token)) {
            throw new Fail(203, "登录已过期，请重新登录");
        }
    }

    // ---- orders ----

    private JsonObject bills(Map<String, String> q, String base) {
        auth(q.get("token"));
        LocalDate from = day(q.get("verifyStartDt"));
        LocalDate to = day(q.get("verifyEndDt"));
        String status = blankToNull(q.get("status"));
        if (status != null && !STATUSES.contains(status)) {
            throw new Fail(400, "无效的订单状态：" + status);
        }
        String term = blankToNull(q.get("paymentTerm"));
        Predicate<Order> match = o -> {
            LocalDate d = LocalDateTime.parse(o.createDt, TIME).toLocalDate();
            return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))
                    && (status == null || status.equals(o.status))
                    && (term == null || term.equals(o.paymentTerm));
        };
        List<JsonElement> items = new ArrayList<>();
        orders.values().stream().filter(match)
                .sorted(Comparator.comparing((Order o) -> o.createDt).thenComparing(o -> o.id).reversed())
                .forEach(o -> items.add(orderJson(o, base)));
        return page(items, q);
    }

    private JsonObject orderDetail(String id, Map<String, String> q, String base) {
        auth(q.get("token"));
        return ok(orderJson(order(id), base));
    }

    private JsonObject unapprovedOverview(Map<String, String> q) {
        auth(q.get("token"));
        JsonObject data = new JsonObject();
        data.add("toApprove", countAndAmount("TO_APPROVED"));
        data.add("approveFailed", countAndAmount("INNER_FALED"));
        return ok(data);
    }

    private JsonObject countAndAmount(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("count", orders.values().stream().filter(x -> x.status.equals(status)).count());
        o.addProperty("amount", money(sum(x -> x.status.equals(status))));
        return o;
    }

    private JsonObject paymentTerms(Map<String, String> q) {
        auth(q.get("token"));
        Map<YearMonth, List<Order>> byTerm = new TreeMap<>(Comparator.reverseOrder());
        for (Order o : orders.values()) {
            if (o.status.equals("INNER_APPROVED") && !o.paymentTerm.isEmpty()) {
                byTerm.computeIfAbsent(YearMonth.parse(o.paymentTerm, TERM), k -> new ArrayList<>()).add(o);
            }
        }
        List<JsonElement> items = new ArrayList<>();
        byTerm.forEach((month, list) -> {
            String term = month.format(TERM);
            JsonObject t = new JsonObject();
            t.addProperty("paymentTerm", term);
            t.addProperty("count", list.size());
            t.addProperty("amount", money(list.stream().map(o -> new BigDecimal(o.price))
                    .reduce(BigDecimal.ZERO, BigDecimal::add)));
            t.addProperty("status", settlement.getOrDefault(term, "UN_SETTLED"));
            items.add(t);
        });
        return page(items, q);
    }

    private JsonObject addImage(JsonObject req) {
        auth(optText(req, "token"));
        String url = text(req, "imgUrl");
        if (!req.has("orderIds") || !req.get("orderIds").isJsonArray() || req.getAsJsonArray("orderIds").isEmpty()) {
            throw new Fail(400, "缺少订单号");
        }
        List<Order> targets = new ArrayList<>();
        for (JsonElement id : req.getAsJsonArray("orderIds")) {
            Order o = order(id.getAsString());
            if (!o.status.equals("TO_APPROVED")) {
                throw new Fail(900, "订单已审核，无法继续上传凭证");
            }
            targets.add(o);
        }
        for (Order o : targets) {
            o.assets.add(asset(url));
            if (o.thumbnailUrl.isEmpty()) {
                o.thumbnailUrl = url;
            }
        }
        return ok(null);
    }

    private JsonObject accountDetail() {
        JsonObject data = new JsonObject();
        data.addProperty("unsettleAmount", approvedIn("UN_SETTLED"));
        data.addProperty("settleAmount", approvedIn("SETTLED"));
        data.addProperty("accumulationAmount", sum(o -> o.status.equals("INNER_APPROVED")));
        data.addProperty("pendingOrderAmount", sum(o -> o.status.equals("TO_APPROVED")));
        data.addProperty("cancelledOrderAmount", sum(o -> o.status.equals("INNER_FALED")));
        return ok(data);
    }

    private BigDecimal approvedIn(String termStatus) {
        return sum(o -> o.status.equals("INNER_APPROVED")
                && settlement.getOrDefault(o.paymentTerm, "UN_SETTLED").equals(termStatus));
    }

    private BigDecimal sum(Predicate<Order> which) {
        return orders.values().stream().filter(which).map(o -> new BigDecimal(o.price))
                .reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2, RoundingMode.HALF_UP);
    }

    // ---- coupons ----

    private JsonObject fetchCoupon(String code, Map<String, String> q) {
        auth(q.get("token"));
        Coupon c = usableCoupon(code);
        JsonObject data = new JsonObject();
        data.addProperty("source", c.source);
        if (c.vasCYY != null) {
            data.add("vasCYY", gson.toJsonTree(c.vasCYY));
        } else {
            data.add("vasPAHCZ", gson.toJsonTree(c.vasPAHCZ));
        }
        return ok(data);
    }

    private Coupon usableCoupon(String code) {
        Coupon c = coupons.get(code.toUpperCase());
        if (c == null) {
            throw new Fail(2001, "券码不存在");
        }
        if (c.used) {
            throw new Fail(2002, "该券码已使用");
        }
        return c;
    }

    /** Confirms a coupon (ConfirmCouponReq): one order for a VAS_CYY coupon, one per chosen gift. */
    private JsonObject verify(String code, JsonObject req) {
        auth(optText(req, "token"));
        Coupon c = usableCoupon(code);
        JsonObject verifyData = object(req, "verifyData");
        if (verifyData == null) {
            throw new Fail(400, "缺少核销信息");
        }
        JsonObject submit = object(verifyData, "submitReq");
        List<String> images = new ArrayList<>();
        if (submit != null && submit.has("images") && submit.get("images").isJsonArray()) {
            submit.getAsJsonArray("images").forEach(i -> images.add(i.getAsString()));
        }
        String now = LocalDateTime.now().format(TIME);
        List<Order> created = new ArrayList<>();
        String name;
        if (c.vasCYY != null) {
            JsonElement id = submit == null ? null : submit.get("id");
            if (id != null && !id.isJsonNull() && id.getAsLong() != c.vasCYY.id) {
                throw new Fail(2003, "券信息不匹配");
            }
            created.add(newOrder(c, c.vasCYY.name, c.price, now, images));
            c.vasCYY.status = "USED";
            c.used = true;
            name = c.vasCYY.name;
        } else {
            Pahcz p = c.vasPAHCZ;
            JsonObject sent = object(verifyData, "vasPAHCZ");
            JsonArray chosen = sent == null || !sent.has("gifts") || !sent.get("gifts").isJsonArray()
                    ? new JsonArray() : sent.getAsJsonArray("gifts");
            if (chosen.isEmpty()) {
                throw new Fail(2004, "请先选择要兑换的项目");
            }
            Map<Gift, Integer> counts = new LinkedHashMap<>();
            for (JsonElement e : chosen) {
                JsonObject g = e.getAsJsonObject();
                String giftCode = optText(g, "giftCode");
                Gift gift = p.gifts.stream().filter(x -> x.giftCode.equals(giftCode)).findFirst()
                        .orElseThrow(() -> new Fail(2005, "礼包中没有该礼品：" + giftCode));
                int count = g.has("count") ? g.get("count").getAsInt() : 0;
                if (count < 1 || (!p.countMode() && count != 1) || counts.containsKey(gift)) {
                    throw new Fail(2004, "兑换数量不正确：" + gift.name);
                }
                if ("selected".equals(gift.selected)) {
                    throw new Fail(2006, "该礼品已兑换：" + gift.name);
                }
                counts.put(gift, count);
            }
            int total = counts.values().stream().mapToInt(Integer::intValue).sum();
            if (total > p.totalCount) {
                throw new Fail(2007, "剩余兑换次数不足");
            }
            List<String> names = new ArrayList<>();
            counts.forEach((gift, count) -> {
                BigDecimal price = BigDecimal.valueOf(gift.settlementPrice).multiply(BigDecimal.valueOf(count));
                created.add(newOrder(c, gift.name, money(price), now, images));
                names.add(count > 1 ? gift.name + "×" + count : gift.name);
                if (!p.countMode()) {
                    gift.selected = "selected";
                }
            });
            p.totalCount -= total;
            c.used = p.totalCount <= 0 || p.gifts.stream().noneMatch(g -> "select".equals(g.selected));
            name = String.join("、", names);
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", name);
        data.addProperty("plateNumber", created.get(0).plateNumber);
        data.addProperty("verificationTime", now);
        data.addProperty("verificationCode", c.code());
        data.add("assets", gson.toJsonTree(created.get(0).assets));
        JsonArray ids = new JsonArray();
        created.forEach(o -> ids.add(o.id));
        data.add("orderIds", ids);
        return ok(data);
    }

    private Order newOrder(Coupon c, String serviceName, String price, String now, List<String> images) {
        Order o = new Order();
        o.id = ++nextOrderId;
        o.serviceId = c.serviceId;
        o.createDt = now;
        o.price = price;
        o.plateNumber = c.vasCYY != null ? c.vasCYY.plateNumber : c.vasPAHCZ.plateNumber;
        o.serviceName = serviceName;
        o.verificationCode = c.code();
        o.status = "TO_APPROVED";
        images.forEach(url -> o.assets.add(asset(url)));
        o.thumbnailUrl = images.isEmpty() ? "" : images.get(0);
        orders.put(o.id, o);
        return o;
    }

    private Asset asset(String url) {
        Asset a = new Asset();
        a.id = ++nextAssetId;
        a.picUrl = url;
        a.commandType = "IMG";
        return a;
    }

    // ---- helpers ----

    private Order order(String id) {
        Order o = null;
        try {
            o = orders.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
            // falls through to "not found"
        }
        if (o == null) {
            throw new Fail(3001, "订单不存在：" + id);
        }
        return o;
    }

    /** An order as the app reads it; seed pictures kept as "/files/..." get this server's address. */
    private JsonObject orderJson(Order o, String base) {
        JsonObject j = gson.toJsonTree(o).getAsJsonObject();
        j.addProperty("thumbnailUrl", absolute(o.thumbnailUrl, base));
        for (JsonElement a : j.getAsJsonArray("assets")) {
            JsonObject asset = a.getAsJsonObject();
            asset.addProperty("picUrl", absolute(asset.get("picUrl").getAsString(), base));
        }
        return j;
    }

    private static String absolute(String url, String base) {
        return url != null && url.startsWith("/") ? base + url : url;
    }

    private JsonObject page(List<JsonElement> items, Map<String, String> q) {
        int pageNo = number(q.get("pageNo"), 1, "pageNo");
        int pageSize = number(q.get("pageSize"), 20, "pageSize");
        JsonObject reply = ok(null);
        reply.addProperty("pageNo", pageNo);
        reply.addProperty("pageSize", pageSize);
        reply.addProperty("totalCount", items.size());
        reply.addProperty("pageCount", (items.size() + pageSize - 1) / pageSize);
        JsonArray page = new JsonArray();
        long start = (long) (pageNo - 1) * pageSize;
        for (long i = start; i < Math.min(items.size(), start + pageSize); i++) {
            page.add(items.get((int) i));
        }
        reply.add("items", page);
        return reply;
    }

    private static int number(String value, int fallback, String name) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            int n = Integer.parseInt(value.trim());
            if (n >= 1) {
                return n;
            }
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new Fail(400, name + " 参数无效：" + value);
    }

    /** The calendar day of "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd"); null when absent. */
    private static LocalDate day(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            String v = value.trim();
            return v.length() > 10 ? LocalDateTime.parse(v, TIME).toLocalDate() : LocalDate.parse(v);
        } catch (DateTimeParseException e) {
            throw new Fail(400, "日期格式应为 yyyy-MM-dd HH:mm:ss：" + value);
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String term(int monthsAgo) {
        return YearMonth.now().minusMonths(monthsAgo).format(TERM);
    }

    private static String blankToNull(String s) {
        return s == null || s.isBlank() ? null : s.trim();
    }

    private static JsonObject json(String body) {
        try {
            JsonElement e = JsonParser.parseString(body == null ? "" : body);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw new Fail(400, "请求体不是 JSON 对象");
    }

    private static JsonObject object(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonObject() ? o.getAsJsonObject(name) : null;
    }

    private static String optText(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static String text(JsonObject o, String name) {
        String v = optText(o, name);
        if (v == null || v.isEmpty()) {
            throw new Fail(400, "缺少参数 " + name);
        }
        return v;
    }

    private static boolean get(String method, String[] s, String... pattern) {
        return "GET".equals(method) && matches(s, pattern);
    }

    private static boolean post(String method, String[] s, String... pattern) {
        return "POST".equals(method) && matches(s, pattern);
    }

    private static boolean matches(String[] s, String[] pattern) {
        if (s.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < s.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(s[i])) {
                return false;
            }
        }
        return true;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "success");
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    // ---- seed ----

    /** A seed order: relative days ("daysAgo", "at", "approvedDaysAgo") and "termMonthsAgo". */
    private Order seedOrder(JsonObject s) {
        Order o = gson.fromJson(s, Order.class);
        LocalDateTime now = LocalDateTime.now();
        LocalTime at = s.has("at") ? LocalTime.parse(s.get("at").getAsString()) : LocalTime.of(10, 0);
        LocalDateTime created = min(LocalDate.now().minusDays(s.get("daysAgo").getAsInt()).atTime(at), now);
        o.createDt = created.format(TIME);
        if (s.has("approvedDaysAgo")) {
            LocalDateTime approved = LocalDate.now().minusDays(s.get("approvedDaysAgo").getAsInt()).atTime(16, 30);
            o.approvedDt = min(approved.isBefore(created) ? created.plusHours(1) : approved, now).format(TIME);
        }
        if (s.has("termMonthsAgo")) {
            o.paymentTerm = term(s.get("termMonthsAgo").getAsInt());
        }
        JsonObject c = object(s, "comment");
        o.comment = new Comment();
        if (c != null) {
            o.comment.userName = c.has("userName") ? c.get("userName").getAsString() : "";
            o.comment.comment = c.has("comment") ? c.get("comment").getAsString() : "";
            o.comment.score = c.has("score") ? c.get("score").getAsFloat() : 0f;
            if (c.has("daysAgo")) {
                o.comment.createDt = min(LocalDate.now().minusDays(c.get("daysAgo").getAsInt())
                        .atTime(20, 15), now).format(TIME);
            }
        }
        if (o.assets == null) {
            o.assets = new ArrayList<>();
        }
        if ((o.thumbnailUrl == null || o.thumbnailUrl.isEmpty()) && !o.assets.isEmpty()) {
            o.thumbnailUrl = o.assets.get(0).picUrl;
        }
        return o;
    }

    private static LocalDateTime min(LocalDateTime a, LocalDateTime b) {
        return a.isAfter(b) ? b : a;
    }

    /** Seed pictures named "/files/<key>" get a generated PNG in the file store, so they load. */
    private void placeholder(String url) {
        if (url == null || !url.startsWith("/files/")) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((url.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
        g.fillRect(0, 0, 240, 180);
        g.setColor(Color.DARK_GRAY);
        g.drawString(url.substring(url.lastIndexOf('/') + 1), 12, 96);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            qiniu.put(url.substring("/files/".length()), out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
