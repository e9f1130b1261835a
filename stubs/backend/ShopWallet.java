// Backend replacement (stands in for the app's server): vouchers (user promotions and exchange codes),
// recharge options, activities and online pay requests.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps vouchers, exchange codes, recharge options, activities and online pay requests in memory;
 * the constructor loads the option, activity and code maps from the shop's seed JSON, with codes
 * upper-cased, and registers the API handlers on the ShopApi. A user's first call through welcome
 * gives the seed's new-user vouchers once, and give sets a voucher's expiry from the promotion's
 * endTime, else sendTime plus validDays days, else 0 for never. voucherFor checks a voucher
 * against an order, and discount caps the voucher's money at the order total. Recharge, activity
 * and order payments only create an unpaid PayLog whose pay request carries a SHA-256 hex
 * signature. Balance, vouchers or order state change only when notifyPaid gets that log's sn; a
 * second notice for the same sn returns false and changes nothing.
 */
class ShopWallet {
    /** A voucher a user holds; its JSON is the app's UserPromotion. */
    static class Voucher {
        int id;
        String sn;
        int userId;
        int promotionId;
        long sendTime;
        long useTime;
        long expireTime;
        boolean used;
        int orderId;
    }

    /** An online pay request (order, recharge or activity); paid once the gateway's notice arrives. */
    static class PayLog {
        int id;
        String sn;
        int userId;
        String kind;
        int refId;
        double money;
        String payment;
        String inviteMobile = "";
        long createTime;
        boolean paid;
    }

    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    final ShopApi shop;
    final Map<Integer, JsonObject> promotions = new LinkedHashMap<>();
    final Map<Integer, JsonObject> rechargeOptions = new LinkedHashMap<>();
    final Map<Integer, JsonObject> activities = new LinkedHashMap<>();
    private final Map<String, Integer> exchangeCodes = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final List<Voucher> vouchers = new ArrayList<>();
    private final Set<Integer> welcomed = new HashSet<>();
    private final List<PayLog> payLogs = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextVoucherId = 1;
    private int nextPayLogId = 1;

    ShopWallet(ShopApi shop) {
        this.shop = shop;
        for (JsonObject p : ShopApi.objects(shop.shop.getAsJsonArray("promotions"))) {
            promotions.put(ShopApi.intOf(p, "id"), p);
        }
        for (JsonObject p : ShopApi.objects(shop.shop.getAsJsonArray("rechargeOptions"))) {
            rechargeOptions.put(ShopApi.intOf(p, "id"), p);
        }
        for (JsonObject a : ShopApi.objects(shop.shop.getAsJsonArray("activities"))) {
            activities.put(ShopApi.intOf(a, "id"), a);
        }
        for (JsonObject code : ShopApi.objects(shop.shop.getAsJsonArray("exchangeCodes"))) {
            exchangeCodes.put(ShopApi.strOf(code, "sn").toUpperCase(Locale.ROOT), ShopApi.intOf(code, "promotionId"));
        }

        shop.on("user.promotion.lists", this::userPromotionLists);
        shop.on("user.promotion.exchange", this::exchange);
        shop.on("promotion.rechargelists", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject option : ShopApi.page(new ArrayList<>(rechargeOptions.values()), call.integer("page", 1))) {
                list.add(ShopApi.copy(option, "promotionId"));
            }
            return list;
        });
        shop.on("user.pay", this::recharge);
        shop.on("activity.lists", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject activity : activities.values()) {
                list.add(ShopApi.copy(activity, "promotionId", "count"));
            }
            return list;
        });
        shop.on("activity.pay", this::activityPay);
    }

    // ---------------------------------------------------------------- vouchers

    /** A user's first contact with the shop gives the new-user vouchers of the seed, once. */
    void welcome(int userId) {
        if (welcomed.add(userId)) {
            for (JsonElement id : shop.shop.getAsJsonArray("newUserPromotions")) {
                give(userId, id.getAsInt());
            }
        }
    }

    Voucher give(int userId, int promotionId) {
        JsonObject p = promotions.get(promotionId);
        Voucher v = new Voucher();
        v.id = nextVoucherId++;
        v.sn = newSn(10);
        v.userId = userId;
        v.promotionId = promotionId;
        v.sendTime = ShopApi.now();
        long endTime = ShopApi.longOf(p, "endTime");
        int validDays = ShopApi.intOf(p, "validDays");
        v.expireTime = endTime > 0 ? endTime : validDays > 0 ? v.sendTime + validDays * 86400L : 0;
        vouchers.add(v);
        return v;
    }

    static boolean usable(Voucher v) {
        return !v.used && (v.expireTime == 0 || v.expireTime > ShopApi.now());
    }

    boolean fitsSeller(Voucher v, int sellerId) {
        int only = ShopApi.intOf(promotions.get(v.promotionId), "sellerId");
        return only == 0 || sellerId == 0 || only == sellerId;
    }

    JsonObject promotionJson(int promotionId) {
        return ShopApi.copy(promotions.get(promotionId), "sellerId", "validDays");
    }

    JsonObject voucherJson(Voucher v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("sn", v.sn);
        o.addProperty("sendTime", v.sendTime);
        o.addProperty("useTime", v.useTime);
        o.addProperty("expireTime", v.expireTime);
        o.addProperty("status", v.used);
        o.add("promotion", promotionJson(v.promotionId));
        return o;
    }

    Voucher voucher(int id) {
        for (Voucher v : vouchers) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    /**
     * The voucher the order names by sn ("" or "0": none), checked against the order: the user's own,
     * unused, unexpired, for this seller, and the order total meets its limit. Refusals are business errors.
     */
    Voucher voucherFor(int userId, String sn, double total, int sellerId) throws ApiError {
        if (sn == null || sn.trim().isEmpty() || "0".equals(sn.trim())) {
            return null;
        }
        welcome(userId);
        Voucher found = null;
        for (Voucher v : vouchers) {
            if (v.userId == userId && v.sn.equalsIgnoreCase(sn.trim())) {
                found = v;
            }
        }
        if (found == null) {
            throw new ApiError("代金券不存在");
        }
        if (found.used) {
            throw new ApiError("代金券已使用");
        }
        if (!usable(found)) {
            throw new ApiError("代金券已过期");
        }
        if (!fitsSeller(found, sellerId)) {
            throw new ApiError("该代金券不适用于此服务");
        }
        double limit = parseMoney(ShopApi.strOf(promotions.get(found.promotionId), "conditionLimit"));
        if (limit > 0 && total < limit) {
            throw new ApiError("订单满" + ShopApi.strOf(promotions.get(found.promotionId), "conditionLimit") + "元才可使用此代金券");
        }
        return found;
    }

    double discount(Voucher v, double total) {
        return v == null ? 0 : Math.min(total, parseMoney(ShopApi.strOf(promotions.get(v.promotionId), "money")));
    }

    String promotionName(Voucher v) {
        return ShopApi.strOf(promotions.get(v.promotionId), "name");
    }

    /** user.promotion.lists: status 0 usable (for sellerId when sent), 1 expired or used; paged. */
    private Object userPromotionLists(Call call) throws ApiError {
        Users.User user = call.user();
        welcome(user.id);
        boolean wantUsable = call.integer("status", 0) == 0;
        int sellerId = call.integer("sellerId", 0);
        List<Voucher> mine = new ArrayList<>();
        for (Voucher v : vouchers) {
            if (v.userId == user.id && usable(v) == wantUsable && (!wantUsable || fitsSeller(v, sellerId))) {
                mine.add(v);
            }
        }
        if (wantUsable) {
            // soonest to expire first; vouchers that never expire last
            mine.sort(Comparator.comparingLong((Voucher v) -> v.expireTime == 0 ? Long.MAX_VALUE : v.expireTime).thenComparingInt(v -> v.id));
        } else {
            mine.sort(Comparator.comparingLong((Voucher v) -> -Math.max(v.expireTime, v.useTime)).thenComparingInt(v -> v.id));
        }
        List<JsonObject> list = new ArrayList<>();
        for (Voucher v : ShopApi.page(mine, call.integer("page", 1))) {
            list.add(voucherJson(v));
        }
        return list;
    }

    /** user.promotion.exchange: a known code not yet used gives the user its voucher. */
    private Object exchange(Call call) throws ApiError {
        Users.User user = call.user();
        welcome(user.id);
        String sn = call.str("sn").trim().toUpperCase(Locale.ROOT);
        Integer promotionId = exchangeCodes.get(sn);
        if (promotionId == null || !promotions.containsKey(promotionId)) {
            throw new ApiError("兑换码不存在");
        }
        if (usedCodes.contains(sn)) {
            throw new ApiError("兑换码已被使用");
        }
        long endTime = ShopApi.longOf(promotions.get(promotionId), "endTime");
        if (endTime > 0 && endTime <= ShopApi.now()) {
            throw new ApiError("兑换码已过期");
        }
        usedCodes.add(sn);
        Voucher v = give(user.id, promotionId);
        call.msg = "兑换成功";
        List<JsonObject> list = new ArrayList<>();
        list.add(voucherJson(v));
        return list;
    }

    // ---------------------------------------------------------------- recharge and activities

    /** user.pay: a recharge option bought online; balance and vouchers come with the gateway's paid notice. */
    private Object recharge(Call call) throws ApiError {
        Users.User user = call.user();
        JsonObject option = rechargeOptions.get(call.integer("promotionId", 0));
        if (option == null) {
            throw new ApiError("充值项目不存在");
        }
        double amount = parseMoney(ShopApi.strOf(option, "conditionLimit"));
        if (Math.abs(call.number("money", -1) - amount) > 0.005) {
            throw new ApiError("充值金额有误");
        }
        String invite = call.str("inviteMobile").trim();
        if (!invite.isEmpty() && invite.equals(user.mobile)) {
            throw new ApiError("推荐人不能是自己");
        }
        PayLog log = online(user.id, "recharge", ShopApi.intOf(option, "id"), amount, call.str("payment"));
        log.inviteMobile = invite;
        return payLogJson(log, "账户充值" + ShopApi.strOf(option, "conditionLimit") + "元");
    }

    /** activity.pay: an activity's voucher pack bought online; the vouchers come with the paid notice. */
    private Object activityPay(Call call) throws ApiError {
        Users.User user = call.user();
        JsonObject activity = activities.get(call.integer("activityId", 0));
        if (activity == null) {
            throw new ApiError("活动不存在");
        }
        PayLog log = online(user.id, "activity", ShopApi.intOf(activity, "id"), parseMoney(ShopApi.strOf(activity, "price")),
                call.str("payment"));
        return payLogJson(log, ShopApi.strOf(activity, "name"));
    }

    // ---------------------------------------------------------------- online payments

    /** A new unpaid online pay request; only "weixin" and "alipay" pay online. */
    PayLog online(int userId, String kind, int refId, double money, String payment) throws ApiError {
        if (!"weixin".equals(payment) && !"alipay".equals(payment)) {
            throw new ApiError("请选择支付方式");
        }
        PayLog log = new PayLog();
        log.id = nextPayLogId++;
        log.sn = "P" + System.currentTimeMillis() + String.format(Locale.ROOT, "%04d", log.id);
        log.userId = userId;
        log.kind = kind;
        log.refId = refId;
        log.money = ShopApi.round2(money);
        log.payment = payment;
        log.createTime = ShopApi.now();
        payLogs.add(log);
        shop.server.log("pay request " + log.sn + " " + kind + " " + refId + " " + log.money + " " + payment);
        return log;
    }

    /** The app's PayLog; payRequest carries what the app hands to the WeChat or Alipay stand-in. */
    JsonObject payLogJson(PayLog log, String subject) {
        JsonObject o = new JsonObject();
        o.addProperty("id", log.id);
        o.addProperty("money", log.money);
        o.addProperty("sn", log.sn);
        o.addProperty("paymentType", log.payment);
        JsonObject request = new JsonObject();
        String money = String.format(Locale.ROOT, "%.2f", log.money);
        if ("weixin".equals(log.payment)) {
            String nonce = newSn(16);
            String timestamp = String.valueOf(ShopApi.now());
            String prepay = "wx" + log.sn;
            request.addProperty("partnerid", "o2o-backend");
            request.addProperty("prepayid", prepay);
            request.addProperty("packages", "Sign=WXPay");
            request.addProperty("noncestr", nonce);
            request.addProperty("timestamp", timestamp);
            request.addProperty("sign", sign("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=o2o-backend&prepayid=" + prepay
                    + "&timestamp=" + timestamp));
        } else {
            String order = "out_trade_no=\"" + log.sn + "\"&subject=\"" + subject + "\"&total_fee=\"" + money + "\"";
            request.addProperty("packages", order + "&sign=\"" + sign(order) + "\"");
        }
        o.add("payRequest", request);
        return o;
    }

    /** A balance payment's log (no pay request). */
    JsonObject balancePayLog(int orderId, String sn, double money) {
        JsonObject o = new JsonObject();
        o.addProperty("id", orderId);
        o.addProperty("money", money);
        o.addProperty("sn", sn);
        o.addProperty("paymentType", "balancePay");
        return o;
    }

    String latestSn() {
        return payLogs.isEmpty() ? null : payLogs.get(payLogs.size() - 1).sn;
    }

    boolean notifyPaid(String sn) {
        PayLog log = null;
        for (PayLog p : payLogs) {
            if (p.sn.equals(sn)) {
                log = p;
            }
        }
        if (log == null || log.paid) {
            return false;
        }
        log.paid = true;
        Users.User user = shop.server.users.byId(log.userId);
        if ("order".equals(log.kind)) {
            shop.orders.paidOnline(log.refId, log.payment, log.money);
        } else if ("recharge".equals(log.kind)) {
            JsonObject option = rechargeOptions.get(log.refId);
            user.balance = ShopApi.round2(user.balance + log.money);
            for (int i = 0; i < ShopApi.intOf(option, "conditionCount"); i++) {
                give(log.userId, ShopApi.intOf(option, "promotionId"));
            }
            shop.server.accounts.addMessage(log.userId, "充值成功",
                    "您已成功充值" + String.format(Locale.ROOT, "%.2f", log.money) + "元，赠送的代金券已放入您的账户。");
        } else if ("activity".equals(log.kind)) {
            JsonObject activity = activities.get(log.refId);
            for (int i = 0; i < ShopApi.intOf(activity, "count"); i++) {
                give(log.userId, ShopApi.intOf(activity, "promotionId"));
            }
            shop.server.accounts.addMessage(log.userId, "购买成功", "您购买的" + ShopApi.strOf(activity, "name") + "已放入您的账户。");
        }
        return true;
    }

    // ---------------------------------------------------------------- helpers

    static double parseMoney(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String newSn(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    /** The backend's signature over a pay request (SHA-256 hex; the stand-ins do not check it). */
    private static String sign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
