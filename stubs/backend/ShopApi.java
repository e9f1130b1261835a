// Backend replacement (stands in for the app's server): goods, staff, districts, ratings, collections
// and complaints; orders live in ShopOrders, vouchers and payments in ShopWallet.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shop side of the backend, seeded from /backend/shop.json. Tests use:
 * <ul>
 * <li>{@link #advanceOrder(int, int)}: moves an order to a state as the staff or platform side would;</li>
 * <li>{@link #payNotify(String)}: the payment gateway's "paid" notice for an online pay request;</li>
 * <li>{@link #latestPaySn()}: the sn of the newest online pay request;</li>
 * <li>{@link #complaints}: the stored complaints.</li>
 * </ul>
 */
public class ShopApi {
    static final int PAGE_SIZE = 20;
    static final ZoneId ZONE = ZoneId.systemDefault();
    /** Appointment slots: first start hour, hour by which a service must end, and the lead time. */
    static final int OPEN_HOUR = 8;
    static final int CLOSE_HOUR = 20;
    static final long LEAD_SECONDS = 3600;

    final BackendServer server;
    final JsonObject shop;
    final Map<Integer, JsonObject> sellers = new LinkedHashMap<>();
    final Map<Integer, JsonObject> cates = new LinkedHashMap<>();
    final Map<Integer, JsonObject> goods = new LinkedHashMap<>();
    /** Wash items (ServiceExpand) by id, across all goods. */
    final Map<Integer, JsonObject> expands = new HashMap<>();
    final Map<Integer, JsonObject> staff = new LinkedHashMap<>();
    final Map<Integer, JsonObject> districts = new LinkedHashMap<>();
    /** Ratings (OrderRate JSON plus staffId, goodsId, orderId), seeded and new. */
    final List<JsonObject> rates = new ArrayList<>();
    /** Stored complaints: type (order, staff, goods), userId, targetId, content, images, createTime. */
    public final List<JsonObject> complaints = new ArrayList<>();
    private final Map<Integer, Map<Integer, JsonObject>> staffCollects = new HashMap<>();
    private final Map<Integer, Map<Integer, JsonObject>> goodsCollects = new HashMap<>();
    private int nextRateId = 1;
    private int nextCollectId = 1;
    private int nextComplaintId = 1;
    final ShopWallet wallet;
    final ShopOrders orders;

    ShopApi(BackendServer server) {
        this.server = server;
        try (InputStream in = ShopApi.class.getResourceAsStream("/backend/shop.json")) {
            shop = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("shop.json unreadable", e);
        }
        index("sellers", sellers);
        index("goodsCates", cates);
        index("goods", goods);
        index("staff", staff);
        index("districts", districts);
        for (JsonObject g : goods.values()) {
            for (JsonObject cate : objects(g.getAsJsonArray("expandCates"))) {
                cate.addProperty("goods_id", intOf(g, "id"));
                for (JsonObject expand : objects(cate.getAsJsonArray("expands"))) {
                    expand.addProperty("goodsId", intOf(g, "id"));
                    expand.addProperty("cateId", intOf(cate, "id"));
                    expands.put(intOf(expand, "id"), expand);
                }
            }
        }
        for (JsonObject rate : objects(shop.getAsJsonArray("rates"))) {
            rates.add(rate.deepCopy());
            nextRateId = Math.max(nextRateId, intOf(rate, "id") + 1);
        }
        wallet = new ShopWallet(this);
        orders = new ShopOrders(this);

        on("config.banners", this::banners);
        on("config.categorys", this::categorys);
        on("goods.servicelist", this::serviceList);
        on("goods.detail", call -> goodsJson(goodsOrError(call.integer("goodsId", 0)), viewer(call), true));
        on("goods.appointday", this::appointDay);
        on("staff.lists", this::staffLists);
        on("staff.carlists", this::staffCarLists);
        on("staff.staffgoods", this::staffGoods);
        on("staff.detail", this::staffDetail);
        on("district.lists", this::districtLists);
        on("rate.staff.lists", this::rateStaffLists);
        on("collect.staff.create", call -> collect(call, staffCollects, "staffId", true));
        on("collect.staff.delete", call -> collect(call, staffCollects, "staffId", false));
        on("collect.goods.create", call -> collect(call, goodsCollects, "goodsId", true));
        on("collect.goods.delete", call -> collect(call, goodsCollects, "goodsId", false));
        on("ordercomplain.create", call -> complain(call, "order"));
        on("staffcomplain.create", call -> complain(call, "staff"));
        on("goodscomplain.create", call -> complain(call, "goods"));
    }

    /** Tests only: moves the order to the state (an InterFace.ORDER_STATE code) as staff or platform would. */
    public synchronized void advanceOrder(int orderId, int state) {
        orders.advance(orderId, state);
    }

    /** Tests only: the gateway's paid notice for an online pay request; false when unknown or already paid. */
    public synchronized boolean payNotify(String sn) {
        return wallet.notifyPaid(sn);
    }

    /** Tests only: the sn of the newest online pay request, or null. */
    public synchronized String latestPaySn() {
        return wallet.latestSn();
    }

    /** Tests only: the user gets count more vouchers of the promotion (after the new-user ones), as a campaign would. */
    public synchronized void giveVouchers(int userId, int promotionId, int count) {
        wallet.welcome(userId);
        for (int i = 0; i < count; i++) {
            wallet.give(userId, promotionId);
        }
    }

    /** Tests only: the platform offers count more recharge options, copies of the first one under new ids. */
    public synchronized void addRechargeOptions(int count) {
        JsonObject first = wallet.rechargeOptions.values().iterator().next();
        for (int i = 0; i < count; i++) {
            JsonObject option = first.deepCopy();
            int id = java.util.Collections.max(wallet.rechargeOptions.keySet()) + 1;
            option.addProperty("id", id);
            wallet.rechargeOptions.put(id, option);
        }
    }

    /** Every shop method runs under this object's lock: the state is plain collections. */
    void on(String name, BackendServer.Method handler) {
        server.register(name, call -> {
            synchronized (ShopApi.this) {
                return handler.handle(call);
            }
        });
    }

    private void index(String key, Map<Integer, JsonObject> into) {
        for (JsonObject o : objects(shop.getAsJsonArray(key))) {
            into.put(intOf(o, "id"), o);
        }
    }

    /** The logged-in user when the call carries a known logintoken, else null (for public lists). */
    Users.User viewer(Call call) {
        return server.users.bySession(call.form.get("logintoken"));
    }

    double deliveryPrice() {
        JsonElement price = server.seed.get("deliveryPrice");
        return price == null || price.isJsonNull() ? 0 : price.getAsDouble();
    }

    // ---------------------------------------------------------------- home screen and goods

    private Object banners(Call call) {
        int cityId = call.integer("cityId", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject banner : sorted(objects(shop.getAsJsonArray("banners")))) {
            if (inCity(banner, cityId)) {
                list.add(copy(banner, "cityIds", "sort"));
            }
        }
        return list;
    }

    private Object categorys(Call call) {
        int cityId = call.integer("cityId", 0);
        String trade = call.str("trade");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject category : sorted(objects(shop.getAsJsonArray("categories")))) {
            if (inCity(category, cityId) && (trade.isEmpty() || trade.equals(strOf(category, "trade")))) {
                list.add(copy(category, "cityIds", "sort", "trade"));
            }
        }
        return list;
    }

    private Object serviceList(Call call) {
        int cityId = call.integer("cityId", 0);
        String trade = call.str("trade");
        Users.User viewer = viewer(call);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject cate : sorted(new ArrayList<>(cates.values()))) {
            if (!trade.isEmpty() && !trade.equals(strOf(cate, "trade"))) {
                continue;
            }
            JsonArray cateGoods = new JsonArray();
            for (JsonObject g : goods.values()) {
                if (intOf(g, "cateId") == intOf(cate, "id") && inCity(g, cityId)) {
                    cateGoods.add(goodsJson(g, viewer, false));
                }
            }
            if (cateGoods.size() > 0) {
                JsonObject item = cate.deepCopy();
                item.add("goods", cateGoods);
                list.add(item);
            }
        }
        return list;
    }

    JsonObject goodsOrError(int goodsId) throws ApiError {
        JsonObject g = goods.get(goodsId);
        if (g == null) {
            throw new ApiError("服务不存在");
        }
        return g;
    }

    /** Goods as the app's Goods; full adds the wash items (expandCates). */
    JsonObject goodsJson(JsonObject g, Users.User viewer, boolean full) {
        int id = intOf(g, "id");
        JsonObject o = copy(g, "cityIds", "cateId", "expandCates", "salesVolume");
        o.addProperty("salesVolume", intOf(g, "salesVolume") + orders.countForGoods(id));
        JsonObject cate = cates.get(intOf(g, "cateId"));
        if (cate != null) {
            o.add("cate", cate.deepCopy());
        }
        if (full && g.has("expandCates")) {
            o.add("expandCates", g.get("expandCates").deepCopy());
        }
        JsonObject collect = viewer == null ? null : collectsOf(goodsCollects, viewer.id).get(id);
        o.addProperty("iscollect", collect == null ? 0 : 1);
        if (collect != null) {
            o.add("collect", collect.deepCopy());
        }
        return o;
    }

    JsonObject sellerJson(JsonObject seller) {
        JsonObject o = seller.deepCopy();
        double sum = 0;
        int count = 0;
        for (JsonObject g : goods.values()) {
            if (intOf(g, "sellerId") == intOf(seller, "id")) {
                sum += Double.parseDouble(strOf(g, "price"));
                count++;
            }
        }
        int orderCount = 0;
        for (JsonObject s : staff.values()) {
            if (intOf(s, "sellerId") == intOf(seller, "id")) {
                orderCount += orderCount(s);
            }
        }
        JsonObject extend = new JsonObject();
        extend.addProperty("goodsAvgPrice", count == 0 ? 0 : round2(sum / count));
        extend.addProperty("orderCount", orderCount);
        extend.add("creditRank", creditRank(orderCount));
        o.add("extend", extend);
        return o;
    }

    // ---------------------------------------------------------------- appointment days

    private Object appointDay(Call call) throws ApiError {
        int staffId = call.integer("staffId", 0);
        JsonObject s = staffId > 0 ? staffOrError(staffId) : null;
        int goodsId = call.integer("goodsId", 0);
        if (goodsId == 0 && s != null) {
            goodsId = firstGoods(s);
        }
        JsonObject g = goodsOrError(goodsId);
        long duration = call.integer("duration", 0);
        if (intOf(g, "priceType") == 0) {
            duration = 3600; // wash: the slot is the pick-up visit
        } else if (duration <= 0) {
            duration = intOf(g, "duration");
        }
        int hoursNeeded = (int) Math.max(1, (duration + 3599) / 3600);
        long now = now();
        LocalDate today = LocalDate.now(ZONE);
        List<JsonObject> days = new ArrayList<>();
        for (int d = 0; d < 4; d++) {
            LocalDate date = today.plusDays(d);
            JsonArray hours = new JsonArray();
            int open = 0;
            for (int h = OPEN_HOUR; h + hoursNeeded <= CLOSE_HOUR; h++) {
                long start = date.atTime(h, 0).atZone(ZONE).toEpochSecond();
                long end = start + duration;
                boolean ok = start >= now + LEAD_SECONDS
                        && (s != null ? serves(s, goodsId) && bool(s, "working") && orders.staffFree(staffId, start, end)
                                : anyStaffFree(goodsId, start, end));
                JsonObject hour = new JsonObject();
                hour.addProperty("hour", clock(start));
                hour.addProperty("endHour", clock(end));
                hour.addProperty("appointStatus", ok ? 1 : 0);
                hour.addProperty("isOk", false);
                hour.addProperty("time", start);
                hour.addProperty("endTime", end);
                hours.add(hour);
                if (ok) {
                    open++;
                }
            }
            JsonObject day = new JsonObject();
            day.addProperty("day", date.format(DateTimeFormatter.ofPattern("MM-dd")));
            // Busy when fewer than half of the day's slots are still open.
            day.addProperty("isDusy", open * 2 < hours.size());
            day.add("hours", hours);
            days.add(day);
        }
        return days;
    }

    private boolean anyStaffFree(int goodsId, long start, long end) {
        for (JsonObject s : staff.values()) {
            if (serves(s, goodsId) && bool(s, "working") && orders.staffFree(intOf(s, "id"), start, end)) {
                return true;
            }
        }
        return false;
    }

    /** The nearest working staff who serves the goods and is free then (platform dispatch), or null. */
    JsonObject pickStaff(int goodsId, double[] point, long start, long end) {
        List<JsonObject> free = new ArrayList<>();
        for (JsonObject s : staff.values()) {
            if (serves(s, goodsId) && bool(s, "working") && orders.staffFree(intOf(s, "id"), start, end)) {
                free.add(s);
            }
        }
        free.sort(byDistance(point));
        return free.isEmpty() ? null : free.get(0);
    }

    // ---------------------------------------------------------------- staff

    JsonObject staffOrError(int staffId) throws ApiError {
        JsonObject s = staff.get(staffId);
        if (s == null) {
            throw new ApiError("服务人员不存在");
        }
        return s;
    }

    static boolean serves(JsonObject s, int goodsId) {
        return ids(s.getAsJsonArray("goodsIds")).contains(goodsId);
    }

    static int firstGoods(JsonObject s) {
        List<Integer> ids = ids(s.getAsJsonArray("goodsIds"));
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    int orderCount(JsonObject s) {
        return intOf(s, "orderCount") + orders.completedForStaff(intOf(s, "id"));
    }

    /** Staff as the app's SellerStaffInfo; full adds the goods the staff serves. */
    JsonObject staffJson(JsonObject s, Users.User viewer, boolean full) {
        int id = intOf(s, "id");
        JsonObject o = copy(s, "sellerId", "goodsIds", "districtIds", "mapPoint", "carService", "working", "orderCount");
        JsonObject seller = sellers.get(intOf(s, "sellerId"));
        if (seller != null) {
            o.add("seller", sellerJson(seller));
        }
        int good = 0;
        int neutral = 0;
        int bad = 0;
        for (JsonObject rate : rates) {
            if (intOf(rate, "staffId") == id) {
                String result = strOf(rate, "result");
                good += "good".equals(result) ? 1 : 0;
                neutral += "neutral".equals(result) ? 1 : 0;
                bad += "bad".equals(result) ? 1 : 0;
            }
        }
        JsonObject extend = new JsonObject();
        extend.addProperty("orderCount", orderCount(s));
        extend.addProperty("commentTotalCount", good + neutral + bad);
        extend.addProperty("commentGoodCount", good);
        extend.addProperty("commentNeutralCount", neutral);
        extend.addProperty("commentBadCount", bad);
        extend.add("creditRank", creditRank(orderCount(s)));
        o.add("extend", extend);
        o.addProperty("isCanService", bool(s, "working") ? 1 : 0);
        JsonArray district = new JsonArray();
        for (int districtId : ids(s.getAsJsonArray("districtIds"))) {
            JsonObject d = districts.get(districtId);
            if (d != null) {
                JsonObject area = new JsonObject();
                area.addProperty("name", strOf(d, "name"));
                area.add("mapPos", d.get("mapPos").deepCopy());
                district.add(area);
            }
        }
        o.add("district", district);
        if (full) {
            JsonArray served = new JsonArray();
            for (int goodsId : ids(s.getAsJsonArray("goodsIds"))) {
                JsonObject g = goods.get(goodsId);
                if (g != null) {
                    served.add(goodsJson(g, viewer, false));
                }
            }
            o.add("goods", served);
        }
        JsonObject collect = viewer == null ? null : collectsOf(staffCollects, viewer.id).get(id);
        if (collect != null) {
            o.add("collect", collect.deepCopy());
        }
        return o;
    }

    /**
     * staff.lists. The staff-choice screen sends status (0 distance, 1 popularity) and isCollect (1 asks
     * for only the user's collected staff); the collected-staff screen sends order (1 distance, 3
     * popularity) and gets only the user's collected staff. goodsId
     * keeps the staff who serve it; appointTime marks who is free then (isCanService); appointMapPoint
     * or mapPoint ("x,y") is the point distances are measured from.
     */
    private Object staffLists(Call call) throws ApiError {
        boolean collected = call.data.has("order") || call.integer("isCollect", 0) == 1;
        Users.User viewer = collected ? call.user() : viewer(call);
        boolean popularity = collected ? call.integer("order", 1) == 3 : call.integer("status", 0) == 1;
        int goodsId = call.integer("goodsId", 0);
        double[] point = parsePoint(call.str("appointMapPoint"));
        if (point == null) {
            point = parsePoint(call.str("mapPoint"));
        }
        long appoint = parseTime(call.str("appointTime"));
        long duration = goods.containsKey(goodsId) && intOf(goods.get(goodsId), "priceType") != 0
                ? Math.max(3600, intOf(goods.get(goodsId), "duration")) : 3600;
        List<JsonObject> candidates = new ArrayList<>();
        for (JsonObject s : staff.values()) {
            if ((goodsId == 0 || serves(s, goodsId))
                    && (!collected || collectsOf(staffCollects, viewer.id).containsKey(intOf(s, "id")))) {
                candidates.add(s);
            }
        }
        if (popularity) {
            candidates.sort(Comparator.comparingInt((JsonObject s) -> -orderCount(s)).thenComparingInt(s -> intOf(s, "id")));
        } else {
            candidates.sort(byDistance(point));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : page(candidates, call.integer("page", 1))) {
            JsonObject o = staffJson(s, viewer, false);
            boolean free = appoint == 0 || orders.staffFree(intOf(s, "id"), appoint, appoint + duration);
            o.addProperty("isCanService", bool(s, "working") && free ? 1 : 0);
            list.add(o);
        }
        return list;
    }

    /** staff.carlists: the car-service staff working in the district. */
    private Object staffCarLists(Call call) throws ApiError {
        int districtId = Integer.parseInt(digits(call.need("districtId")));
        if (!districts.containsKey(districtId)) {
            throw new ApiError("商圈不存在");
        }
        Users.User viewer = viewer(call);
        List<JsonObject> candidates = new ArrayList<>();
        for (JsonObject s : staff.values()) {
            if (bool(s, "carService") && ids(s.getAsJsonArray("districtIds")).contains(districtId)) {
                candidates.add(s);
            }
        }
        candidates.sort(byDistance(point(districts.get(districtId).getAsJsonObject("mapPoint"))));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : page(candidates, call.integer("page", 1))) {
            list.add(staffJson(s, viewer, false));
        }
        return list;
    }

    /** staff.staffgoods: the staff with one goods they serve (the asked one, else their first). */
    private Object staffGoods(Call call) throws ApiError {
        JsonObject s = staffOrError(call.integer("staffId", 0));
        int goodsId = call.integer("goodsId", 0);
        if (goodsId == 0) {
            goodsId = firstGoods(s);
        }
        JsonObject g = goodsOrError(goodsId);
        if (!serves(s, goodsId)) {
            throw new ApiError("该服务人员不提供此服务");
        }
        Users.User viewer = viewer(call);
        JsonObject info = new JsonObject();
        info.add("staff", staffJson(s, viewer, false));
        info.add("goods", goodsJson(g, viewer, false));
        return info;
    }

    private Object staffDetail(Call call) throws ApiError {
        JsonObject s = staffOrError(call.integer("staffId", 0));
        int goodsId = call.integer("goodsId", 0);
        JsonObject o = staffJson(s, viewer(call), true);
        o.addProperty("isCanService", bool(s, "working") && (goodsId == 0 || serves(s, goodsId)) ? 1 : 0);
        return o;
    }

    // ---------------------------------------------------------------- districts

    JsonObject districtJson(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(intOf(d, "id")));
        o.addProperty("row", String.valueOf(intOf(d, "id")));
        o.addProperty("name", strOf(d, "name"));
        o.addProperty("address", strOf(d, "address"));
        double[] p = point(d.getAsJsonObject("mapPoint"));
        o.addProperty("mapPointStr", p == null ? "" : p[0] + "," + p[1]);
        return o;
    }

    /** district.lists: districts whose name or address holds the keywords (all when empty). */
    private Object districtLists(Call call) {
        String keywords = call.str("keywords").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : districts.values()) {
            if (keywords.isEmpty() || strOf(d, "name").toLowerCase(Locale.ROOT).contains(keywords)
                    || strOf(d, "address").toLowerCase(Locale.ROOT).contains(keywords)
                    || keywords.contains(strOf(d, "name").toLowerCase(Locale.ROOT))) {
                list.add(districtJson(d));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- ratings

    /** rate.staff.lists: type 0 all, 1 good, 2 neutral, 3 bad; of the staff (else of the goods); newest first. */
    private Object rateStaffLists(Call call) {
        String[] results = {"", "good", "neutral", "bad"};
        int type = call.integer("type", 0);
        String result = type > 0 && type < results.length ? results[type] : "";
        int staffId = call.integer("staffId", 0);
        int goodsId = call.integer("goodsId", 0);
        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject rate : rates) {
            if ((result.isEmpty() || result.equals(strOf(rate, "result")))
                    && (staffId > 0 ? intOf(rate, "staffId") == staffId : goodsId == 0 || intOf(rate, "goodsId") == goodsId)) {
                matched.add(rate);
            }
        }
        matched.sort(Comparator.comparingLong((JsonObject rate) -> -longOf(rate, "createTime")).thenComparingInt(rate -> -intOf(rate, "id")));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rate : page(matched, call.integer("page", 1))) {
            list.add(rate.deepCopy());
        }
        return list;
    }

    JsonObject addRate(int orderId, int staffId, int goodsId, Users.User user, String result, String content, JsonArray images) {
        JsonObject rate = new JsonObject();
        rate.addProperty("id", nextRateId++);
        rate.addProperty("orderId", orderId);
        rate.addProperty("staffId", staffId);
        rate.addProperty("goodsId", goodsId);
        rate.add("user", userJson(user));
        rate.addProperty("result", result);
        rate.addProperty("content", content);
        rate.add("images", images);
        rate.addProperty("createTime", now());
        rate.addProperty("reply", "");
        rate.addProperty("replyTime", 0);
        rates.add(rate);
        return rate;
    }

    /** Uploaded image keys ("/temp/...") become URLs under the OSS url of the config. */
    JsonArray imageUrls(JsonElement posted) {
        JsonArray urls = new JsonArray();
        if (posted != null && posted.isJsonArray()) {
            JsonObject oss = server.seed.getAsJsonObject("oss");
            String base = oss != null && oss.has("url") ? oss.get("url").getAsString() : "";
            for (JsonElement e : posted.getAsJsonArray()) {
                String key = e.isJsonNull() ? "" : e.getAsString();
                if (!key.isEmpty()) {
                    urls.add(key.startsWith("http") ? key : base + (key.startsWith("/") ? "" : "/") + key);
                }
            }
        }
        return urls;
    }

    // ---------------------------------------------------------------- collections and complaints

    private Map<Integer, JsonObject> collectsOf(Map<Integer, Map<Integer, JsonObject>> all, int userId) {
        return all.computeIfAbsent(userId, id -> new LinkedHashMap<>());
    }

    private Object collect(Call call, Map<Integer, Map<Integer, JsonObject>> all, String field, boolean create) throws ApiError {
        Users.User user = call.user();
        int id = call.integer(field, 0);
        if ("staffId".equals(field)) {
            staffOrError(id);
        } else {
            goodsOrError(id);
        }
        Map<Integer, JsonObject> mine = collectsOf(all, user.id);
        if (create) {
            if (mine.containsKey(id)) {
                throw new ApiError("已经收藏过了");
            }
            JsonObject collect = new JsonObject();
            collect.addProperty("id", nextCollectId++);
            collect.addProperty(field, id);
            collect.addProperty("createTime", now());
            mine.put(id, collect);
            call.msg = "收藏成功";
        } else {
            if (mine.remove(id) == null) {
                throw new ApiError("尚未收藏");
            }
            call.msg = "已取消收藏";
        }
        return null;
    }

    private Object complain(Call call, String type) throws ApiError {
        Users.User user = call.user();
        String content = call.str("content").trim();
        if (content.isEmpty()) {
            throw new ApiError("请填写投诉内容");
        }
        int targetId;
        if ("order".equals(type)) {
            targetId = call.integer("orderId", 0);
            if (!orders.canComplain(user.id, targetId)) {
                throw new ApiError("该订单不能投诉");
            }
        } else if ("staff".equals(type)) {
            targetId = intOf(staffOrError(call.integer("staffId", 0)), "id");
        } else {
            targetId = intOf(goodsOrError(call.integer("goodsId", 0)), "id");
        }
        JsonObject complaint = new JsonObject();
        complaint.addProperty("id", nextComplaintId++);
        complaint.addProperty("type", type);
        complaint.addProperty("userId", user.id);
        complaint.addProperty("targetId", targetId);
        complaint.addProperty("content", content);
        complaint.add("images", imageUrls(call.data.get("images")));
        complaint.addProperty("createTime", now());
        complaints.add(complaint);
        call.msg = "投诉已提交，我们会尽快处理";
        return null;
    }

    // ---------------------------------------------------------------- helpers

    JsonObject userJson(Users.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("name", user.name);
        o.addProperty("avatar", user.avatar);
        o.addProperty("mobile", user.mobile);
        o.addProperty("balance", String.format(Locale.ROOT, "%.2f", user.balance));
        return o;
    }

    private JsonObject creditRank(int score) {
        JsonObject found = null;
        for (JsonObject rank : objects(shop.getAsJsonArray("creditRanks"))) {
            if (score >= intOf(rank, "minScore")) {
                found = rank;
            }
        }
        return found == null ? null : found.deepCopy();
    }

    private Comparator<JsonObject> byDistance(double[] point) {
        return Comparator.comparingDouble((JsonObject s) -> point == null ? 0 : distance(point, point(s.getAsJsonObject("mapPoint"))))
                .thenComparingInt(s -> intOf(s, "id"));
    }

    private static List<JsonObject> sorted(List<JsonObject> list) {
        list.sort(Comparator.comparingInt((JsonObject o) -> intOf(o, "sort")).thenComparingInt(o -> intOf(o, "id")));
        return list;
    }

    private static boolean inCity(JsonObject o, int cityId) {
        List<Integer> cities = ids(o.getAsJsonArray("cityIds"));
        return cityId == 0 || cities.isEmpty() || cities.contains(cityId);
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * PAGE_SIZE);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static List<Integer> ids(JsonArray array) {
        List<Integer> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsInt());
            }
        }
        return list;
    }

    static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String key : drop) {
            c.remove(key);
        }
        return c;
    }

    static int intOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static long longOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static double doubleOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static String strOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String digits(String text) {
        String d = text.replaceAll("[^0-9]", "");
        return d.isEmpty() ? "0" : d;
    }

    private static String clock(long epochSecond) {
        return DateTimeFormatter.ofPattern("HH:mm").format(java.time.Instant.ofEpochSecond(epochSecond).atZone(ZONE));
    }

    /** A time the app sends: epoch seconds, or "yyyy-MM-dd HH:mm[:ss]" / "yyyy-MM-dd" in local time; 0 when none. */
    static long parseTime(String text) {
        text = text == null ? "" : text.trim();
        if (text.isEmpty()) {
            return 0;
        }
        if (text.matches("\\d{9,}")) {
            long value = Long.parseLong(text);
            return value > 100_000_000_000L ? value / 1000 : value;
        }
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return LocalDateTime.parse(text, DateTimeFormatter.ofPattern(pattern)).atZone(ZONE).toEpochSecond();
            } catch (DateTimeParseException e) {
                // next pattern
            }
        }
        try {
            return LocalDate.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd")).atStartOfDay(ZONE).toEpochSecond();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    /** "x,y" (latitude, longitude) as the app's PointInfo writes it; null when not a point. */
    static double[] parsePoint(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double[] point(JsonObject p) {
        return p == null || !p.has("x") ? null : new double[] {doubleOf(p, "x"), doubleOf(p, "y")};
    }

    /** Great-circle distance in metres between two (latitude, longitude) points; far away when one is missing. */
    static double distance(double[] a, double[] b) {
        if (a == null || b == null) {
            return Double.MAX_VALUE;
        }
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
