// Backend replacement (stands in for the app's server): orders (home service, wash and car service),
// their money, payment, state flow, refunds and ratings.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ShopOrders {
    // InterFace.ORDER_STATE codes
    static final int NO_PAY = 100;
    static final int PAY_SUCCESS = 101;
    static final int SERVICE_CONFIRMATION = 102;
    static final int PERSON_CONFIRMATION = 103;
    static final int SERVICE_ACTION = 104;
    static final int START_SERVICE = 105;
    static final int COMPLETE = 106;
    static final int MEMBER_CONFIRMATION = 200;
    static final int SERVICE_AUTOMATIC_CONFIRMATION = 201;
    static final int MEMBER_CANCEL = 300;
    static final int PAY_OVER_TIME = 301;
    static final int SERVICE_CANCEL = 302;
    static final int PERSON_CANCEL = 303;
    static final int REFUND_AUDIT = 400;
    static final int NO_REFUND = 401;
    static final int REFUNDING = 402;
    static final int REFUND_FAILURE = 403;
    static final int REFUND = 404;
    static final int MEMBER_DELETE = 500;
    static final int SERVICE_DELETE = 501;
    private static final Map<Integer, String> STATE_TEXT = new LinkedHashMap<>();

    static {
        STATE_TEXT.put(NO_PAY, "等待支付");
        STATE_TEXT.put(PAY_SUCCESS, "付款成功");
        STATE_TEXT.put(SERVICE_CONFIRMATION, "服务机构确认");
        STATE_TEXT.put(PERSON_CONFIRMATION, "服务人员确认");
        STATE_TEXT.put(SERVICE_ACTION, "服务人员已出发");
        STATE_TEXT.put(START_SERVICE, "开始服务");
        STATE_TEXT.put(COMPLETE, "服务完成");
        STATE_TEXT.put(MEMBER_CONFIRMATION, "会员确认完成");
        STATE_TEXT.put(SERVICE_AUTOMATIC_CONFIRMATION, "系统自动确认完成");
        STATE_TEXT.put(MEMBER_CANCEL, "会员取消订单");
        STATE_TEXT.put(PAY_OVER_TIME, "支付超时取消订单");
        STATE_TEXT.put(SERVICE_CANCEL, "服务机构拒绝");
        STATE_TEXT.put(PERSON_CANCEL, "服务人员拒绝");
        STATE_TEXT.put(REFUND_AUDIT, "退款审核中");
        STATE_TEXT.put(NO_REFUND, "退款未通过");
        STATE_TEXT.put(REFUNDING, "退款处理中");
        STATE_TEXT.put(REFUND_FAILURE, "退款失败");
        STATE_TEXT.put(REFUND, "退款成功");
        STATE_TEXT.put(MEMBER_DELETE, "会员删除订单");
        STATE_TEXT.put(SERVICE_DELETE, "服务机构删除订单");
    }

    /** Minutes to pay before an unpaid order is cancelled, and for the staff to take a paid one. */
    static final long PAY_SECONDS = 30 * 60;
    static final long TAKE_SECONDS = 15 * 60;

    static class Order {
        int id;
        String sn;
        int userId;
        int goodsId;
        int sellerId;
        int staffId;
        String districtId;
        JsonObject car;
        long createTime;
        long appointTime;
        long serviceEndTime;
        long busyEnd;
        long payEndTime;
        long payTime;
        long sellerConfirmEndTime;
        long confirmEndTime;
        int goodsDuration;
        String userName = "";
        String mobile = "";
        String address = "";
        double[] point;
        String remark = "";
        String extras;
        JsonArray serviceExpand = new JsonArray();
        double totalFee;
        double discountFee;
        double payFee;
        int voucherId;
        String promotionName = "";
        boolean paid;
        boolean refunded;
        String payment = "";
        int status = NO_PAY;
        boolean rated;
        JsonObject rate;
        String refundContent = "";
        JsonArray refundImages = new JsonArray();
    }

    /** What an order costs before the voucher. */
    static class Quote {
        double total;
        int duration;
        long returnTime;
        JsonArray items = new JsonArray();
    }

    final ShopApi shop;
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private int nextId = 1;

    ShopOrders(ShopApi shop) {
        this.shop = shop;
        shop.on("order.moneycompute", this::moneyCompute);
        shop.on("order.create", this::create);
        shop.on("order.createcar", this::createCar);
        shop.on("order.pay", this::pay);
        shop.on("order.detail", call -> json(own(call.user(), call.integer("orderId", 0))));
        shop.on("order.lists", this::lists);
        shop.on("order.cancel", call -> act(call, "取消", "订单已取消", MEMBER_CANCEL,
                NO_PAY, PAY_SUCCESS, SERVICE_CONFIRMATION, PERSON_CONFIRMATION));
        shop.on("order.confirm", call -> act(call, "确认完成", "订单已完成", MEMBER_CONFIRMATION, START_SERVICE, COMPLETE));
        shop.on("order.delete", call -> act(call, "删除", "订单已删除", MEMBER_DELETE,
                MEMBER_CONFIRMATION, SERVICE_AUTOMATIC_CONFIRMATION, MEMBER_CANCEL, PAY_OVER_TIME, SERVICE_CANCEL, PERSON_CANCEL, REFUND));
        shop.on("order.refund", this::refund);
        shop.on("rate.order.create", this::rate);
    }

    // ---------------------------------------------------------------- money

    /**
     * The order's price before the voucher: wash goods (priceType 0) sum the posted items
     * (expandGoods.items: id, num) at the shop's prices plus the delivery shortfall; hourly goods
     * (priceType 2) charge per hour of duration; per-visit goods (1) per goods duration in duration.
     */
    Quote quote(JsonObject g, Call call) throws ApiError {
        Quote q = new Quote();
        double price = ShopWallet.parseMoney(ShopApi.strOf(g, "price"));
        int base = ShopApi.intOf(g, "duration");
        int priceType = ShopApi.intOf(g, "priceType");
        if (priceType == 0) {
            JsonObject expandGoods = object(call.data.get("expandGoods"));
            JsonArray posted = expandGoods != null && expandGoods.has("items") && expandGoods.get("items").isJsonArray()
                    ? expandGoods.getAsJsonArray("items") : new JsonArray();
            double sum = 0;
            int days = 0;
            for (JsonElement e : posted) {
                JsonObject item = e.getAsJsonObject();
                JsonObject expand = shop.expands.get(ShopApi.intOf(item, "id"));
                if (expand == null || ShopApi.intOf(expand, "goodsId") != ShopApi.intOf(g, "id")) {
                    throw new ApiError("洗护项目不存在");
                }
                int num = item.has("num") ? ShopApi.intOf(item, "num") : ShopApi.intOf(item, "count");
                if (num <= 0) {
                    continue;
                }
                sum += ShopApi.doubleOf(expand, "price") * num;
                days = Math.max(days, ShopApi.intOf(expand, "day"));
                JsonObject line = new JsonObject();
                line.addProperty("id", q.items.size() + 1);
                line.addProperty("amount", num);
                line.addProperty("price", (int) Math.round(ShopApi.doubleOf(expand, "price")));
                line.addProperty("status", 0);
                line.addProperty("serviceExpandId", ShopApi.intOf(expand, "id"));
                line.add("expandGoods", ShopApi.copy(expand));
                q.items.add(line);
            }
            if (q.items.size() == 0) {
                throw new ApiError("请选择洗护项目");
            }
            days = Math.max(days, ShopApi.intOf(expandGoods, "serviceDuration"));
            q.total = ShopApi.round2(sum + Math.max(0, shop.deliveryPrice() - sum));
            q.duration = days * 86400;
            q.returnTime = ShopApi.parseTime(ShopApi.strOf(expandGoods, "serviceReturnTime"));
        } else {
            int duration = call.integer("duration", 0);
            if (duration <= 0) {
                duration = base;
            }
            double units = priceType == 2 ? duration / 3600.0 : base > 0 ? Math.ceil((double) duration / base) : 1;
            q.total = ShopApi.round2(price * Math.max(1, units));
            q.duration = duration;
        }
        return q;
    }

    private Object moneyCompute(Call call) throws ApiError {
        Users.User user = call.user();
        JsonObject g = shop.goodsOrError(call.integer("goodsId", 0));
        Quote q = quote(g, call);
        ShopWallet.Voucher v = shop.wallet.voucherFor(user.id, call.str("promotionSn"), q.total, ShopApi.intOf(g, "sellerId"));
        double discount = shop.wallet.discount(v, q.total);
        JsonObject amount = new JsonObject();
        amount.addProperty("totalMoeny", q.total);
        amount.addProperty("payMoney", ShopApi.round2(q.total - discount));
        amount.addProperty("promotionMoney", discount);
        return amount;
    }

    // ---------------------------------------------------------------- creating

    /** order.create: home service or wash; the staff is the asked one (who must be free) or the nearest free one. */
    private Object create(Call call) throws ApiError {
        Users.User user = call.user();
        JsonObject g = shop.goodsOrError(call.integer("goodsId", 0));
        Order o = new Order();
        o.userName = required(call, "userName", "请填写联系人");
        o.mobile = required(call, "mobile", "请填写联系电话");
        o.address = required(call, "address", "请选择服务地址");
        o.appointTime = ShopApi.parseTime(required(call, "appointTime", "请选择服务时间"));
        if (o.appointTime == 0) {
            throw new ApiError("服务时间格式不正确");
        }
        o.point = ShopApi.parsePoint(call.str("mapPoint"));
        o.remark = call.str("remark");
        String extras = call.str("extras");
        o.extras = extras.isEmpty() ? null : extras;
        Quote q = quote(g, call);
        o.busyEnd = o.appointTime + (ShopApi.intOf(g, "priceType") == 0 ? 3600 : q.duration);
        JsonObject s;
        int staffId = call.integer("staffId", 0);
        if (staffId > 0) {
            s = shop.staffOrError(staffId);
            if (!ShopApi.serves(s, ShopApi.intOf(g, "id"))) {
                throw new ApiError("该服务人员不提供此服务");
            }
            if (!ShopApi.bool(s, "working") || !staffFree(staffId, o.appointTime, o.busyEnd)) {
                throw new ApiError("该服务人员在此时段不能服务，请选择其他时间或人员");
            }
        } else {
            s = shop.pickStaff(ShopApi.intOf(g, "id"), o.point, o.appointTime, o.busyEnd);
            if (s == null) {
                throw new ApiError("该时段暂无可预约的服务人员");
            }
        }
        return store(user, o, g, s, q, call.str("promotionSn"));
    }

    /** order.createcar: a car service by a district's staff for one of the user's cars. */
    private Object createCar(Call call) throws ApiError {
        Users.User user = call.user();
        JsonObject s = shop.staffOrError(call.integer("staffId", 0));
        int goodsId = call.integer("goodsId", 0);
        if (goodsId == 0) {
            goodsId = ShopApi.firstGoods(s);
        }
        JsonObject g = shop.goodsOrError(goodsId);
        if (!ShopApi.serves(s, goodsId) || !ShopApi.bool(s, "carService")) {
            throw new ApiError("该服务人员不提供此服务");
        }
        AccountApi.Car car = shop.server.accounts.car(user.id, call.integer("carId", 0));
        if (car == null) {
            throw new ApiError("请选择车辆");
        }
        int districtId = call.integer("districtId", 0);
        JsonObject district = shop.districts.get(districtId);
        if (district == null || !ShopApi.ids(s.getAsJsonArray("districtIds")).contains(districtId)) {
            throw new ApiError("该服务人员不在此商圈服务");
        }
        Order o = new Order();
        o.car = BackendServer.GSON.toJsonTree(car).getAsJsonObject();
        o.districtId = String.valueOf(districtId);
        o.userName = car.appellation != null && !car.appellation.isEmpty() ? car.appellation : user.name;
        o.mobile = user.mobile;
        o.address = required(call, "address", "请填写服务地址");
        o.appointTime = ShopApi.parseTime(required(call, "appointTime", "请选择服务时间"));
        if (o.appointTime == 0) {
            throw new ApiError("服务时间格式不正确");
        }
        o.point = ShopApi.point(district.getAsJsonObject("mapPoint"));
        o.remark = call.str("remark");
        Quote q = quote(g, call);
        o.busyEnd = o.appointTime + q.duration;
        if (!ShopApi.bool(s, "working") || !staffFree(ShopApi.intOf(s, "id"), o.appointTime, o.busyEnd)) {
            throw new ApiError("该服务人员在此时段不能服务，请选择其他时间或人员");
        }
        return store(user, o, g, s, q, call.str("promotionSn"));
    }

    private JsonObject store(Users.User user, Order o, JsonObject g, JsonObject s, Quote q, String promotionSn) throws ApiError {
        int sellerId = ShopApi.intOf(g, "sellerId");
        ShopWallet.Voucher v = shop.wallet.voucherFor(user.id, promotionSn, q.total, sellerId);
        o.id = nextId++;
        o.createTime = ShopApi.now();
        o.sn = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(Instant.ofEpochSecond(o.createTime).atZone(ShopApi.ZONE))
                + String.format(Locale.ROOT, "%04d", o.id);
        o.userId = user.id;
        o.goodsId = ShopApi.intOf(g, "id");
        o.sellerId = sellerId;
        o.staffId = ShopApi.intOf(s, "id");
        o.goodsDuration = q.duration;
        o.serviceEndTime = q.returnTime > o.appointTime ? q.returnTime : o.appointTime + q.duration;
        o.payEndTime = o.createTime + PAY_SECONDS;
        o.totalFee = q.total;
        for (JsonElement line : q.items) {
            line.getAsJsonObject().addProperty("orderId", o.id);
        }
        o.serviceExpand = q.items;
        if (v != null) {
            o.discountFee = shop.wallet.discount(v, q.total);
            o.voucherId = v.id;
            o.promotionName = shop.wallet.promotionName(v);
            v.used = true;
            v.useTime = o.createTime;
            v.orderId = o.id;
        }
        o.payFee = ShopApi.round2(q.total - o.discountFee);
        orders.put(o.id, o);
        if (o.payFee <= 0) {
            markPaid(o, "promotion");
        }
        return json(o);
    }

    // ---------------------------------------------------------------- paying

    /** order.pay: balancePay takes the money from the balance now; weixin / alipay answer an unpaid pay request. */
    private Object pay(Call call) throws ApiError {
        Users.User user = call.user();
        Order o = own(user, call.integer("orderId", 0));
        refresh(o);
        if (o.status != NO_PAY) {
            throw new ApiError(o.status == PAY_OVER_TIME ? "订单已超时取消" : "订单当前状态不能支付");
        }
        String payment = call.str("payment");
        if ("balancePay".equals(payment)) {
            if (user.balance + 1e-9 < o.payFee) {
                throw new ApiError("对不起，您的余额不足，请选择其他支付方式。");
            }
            user.balance = ShopApi.round2(user.balance - o.payFee);
            markPaid(o, payment);
            call.msg = "支付成功";
            return shop.wallet.balancePayLog(o.id, o.sn, o.payFee);
        }
        ShopWallet.PayLog log = shop.wallet.online(user.id, "order", o.id, o.payFee, payment);
        return shop.wallet.payLogJson(log, ShopApi.strOf(shop.goods.get(o.goodsId), "name"));
    }

    /** The gateway's paid notice for an order: paid if still waiting, else the money goes back to the balance. */
    void paidOnline(int orderId, String payment, double money) {
        Order o = orders.get(orderId);
        if (o == null) {
            return;
        }
        refresh(o);
        if (o.status == NO_PAY) {
            markPaid(o, payment);
        } else {
            Users.User user = shop.server.users.byId(o.userId);
            user.balance = ShopApi.round2(user.balance + money);
            shop.server.accounts.addOrderMessage(o.userId, o.id, "款项已退回余额", "订单" + o.sn + "已关闭，支付的" + money + "元已退回您的余额。");
        }
    }

    private void markPaid(Order o, String payment) {
        o.paid = true;
        o.payment = payment;
        o.payTime = ShopApi.now();
        o.sellerConfirmEndTime = o.payTime + TAKE_SECONDS;
        o.status = PAY_SUCCESS;
        shop.server.accounts.addOrderMessage(o.userId, o.id, "订单支付成功",
                "您的订单" + o.sn + "（" + ShopApi.strOf(shop.goods.get(o.goodsId), "name") + "）已支付成功，等待服务人员接单。");
    }

    // ---------------------------------------------------------------- state flow

    /** An unpaid order past its pay deadline is cancelled. */
    private void refresh(Order o) {
        if (o.status == NO_PAY && ShopApi.now() > o.payEndTime) {
            setStatus(o, PAY_OVER_TIME);
        }
    }

    /** Moves the order; a cancelled, refused or refunded order gives back its voucher and any money paid. */
    private void setStatus(Order o, int status) {
        o.status = status;
        boolean closed = status == MEMBER_CANCEL || status == PAY_OVER_TIME || status == SERVICE_CANCEL
                || status == PERSON_CANCEL || status == REFUND;
        if (closed) {
            ShopWallet.Voucher v = shop.wallet.voucher(o.voucherId);
            if (v != null && v.orderId == o.id) {
                v.used = false;
                v.useTime = 0;
                v.orderId = 0;
            }
            if (o.paid && !o.refunded && o.payFee > 0) {
                o.refunded = true;
                Users.User user = shop.server.users.byId(o.userId);
                user.balance = ShopApi.round2(user.balance + o.payFee);
                shop.server.accounts.addOrderMessage(o.userId, o.id, "退款到账", "订单" + o.sn + "的" + o.payFee + "元已退回您的余额。");
            }
        }
        if (status == COMPLETE) {
            o.confirmEndTime = ShopApi.now() + 86400;
        }
    }

    void advance(int orderId, int state) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (!STATE_TEXT.containsKey(state)) {
            throw new IllegalArgumentException("no order state " + state);
        }
        if (!o.paid && state != NO_PAY && state < MEMBER_CANCEL) {
            markPaid(o, "platform"); // the platform took the payment
        }
        setStatus(o, state);
    }

    private Object act(Call call, String action, String done, int to, int... allowed) throws ApiError {
        Order o = own(call.user(), call.integer("orderId", 0));
        refresh(o);
        for (int from : allowed) {
            if (o.status == from) {
                setStatus(o, to);
                call.msg = done;
                return null;
            }
        }
        throw new ApiError("订单当前状态（" + STATE_TEXT.get(o.status) + "）不能" + action);
    }

    private Object refund(Call call) throws ApiError {
        Order o = own(call.user(), call.integer("orderId", 0));
        refresh(o);
        if (!flags(o).get("isCanRefund")) {
            throw new ApiError("订单当前状态（" + STATE_TEXT.get(o.status) + "）不能退款");
        }
        String reason = call.str("refundContent").trim();
        if (reason.isEmpty()) {
            throw new ApiError("请填写退款原因");
        }
        o.refundContent = reason;
        o.refundImages = shop.imageUrls(call.data.get("refundImages"));
        setStatus(o, REFUND_AUDIT);
        shop.server.accounts.addOrderMessage(o.userId, o.id, "退款申请已提交", "订单" + o.sn + "的退款申请已提交，我们会尽快审核。");
        call.msg = "退款申请已提交，请等待审核";
        return null;
    }

    private Object rate(Call call) throws ApiError {
        Users.User user = call.user();
        Order o = own(user, call.integer("orderId", 0));
        if (o.rated) {
            throw new ApiError("该订单已评价");
        }
        if (o.status != MEMBER_CONFIRMATION && o.status != SERVICE_AUTOMATIC_CONFIRMATION) {
            throw new ApiError("订单完成后才能评价");
        }
        String result = call.str("result");
        if (!"good".equals(result) && !"neutral".equals(result) && !"bad".equals(result)) {
            throw new ApiError("请选择评价等级");
        }
        String content = call.str("content").trim();
        if (content.isEmpty()) {
            throw new ApiError("请填写评价内容");
        }
        o.rate = shop.addRate(o.id, o.staffId, o.goodsId, user, result, content, shop.imageUrls(call.data.get("images")));
        o.rated = true;
        call.msg = "评价成功";
        return o.rate.deepCopy();
    }

    // ---------------------------------------------------------------- reading

    private Order own(Users.User user, int orderId) throws ApiError {
        Order o = orders.get(orderId);
        if (o == null || o.userId != user.id || o.status == MEMBER_DELETE || o.status == SERVICE_DELETE) {
            throw new ApiError("订单不存在");
        }
        return o;
    }

    /** order.lists: status 1 all, 2 in progress, 3 to evaluate; newest first, 20 a page. */
    private Object lists(Call call) throws ApiError {
        Users.User user = call.user();
        int status = call.integer("status", 1);
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId != user.id) {
                continue;
            }
            refresh(o);
            boolean shown = o.status != MEMBER_DELETE && o.status != SERVICE_DELETE;
            if (status == 2) {
                shown = o.status >= NO_PAY && o.status <= COMPLETE || o.status >= REFUND_AUDIT && o.status <= REFUND_FAILURE;
            } else if (status == 3) {
                shown = !o.rated && (o.status == MEMBER_CONFIRMATION || o.status == SERVICE_AUTOMATIC_CONFIRMATION);
            }
            if (shown) {
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparingLong((Order o) -> -o.createTime).thenComparingInt(o -> -o.id));
        List<JsonObject> list = new ArrayList<>();
        for (Order o : ShopApi.page(mine, call.integer("page", 1))) {
            list.add(json(o));
        }
        return list;
    }

    /** What the user may do with the order in its state. */
    private Map<String, Boolean> flags(Order o) {
        int s = o.status;
        boolean done = s == MEMBER_CONFIRMATION || s == SERVICE_AUTOMATIC_CONFIRMATION;
        Map<String, Boolean> f = new LinkedHashMap<>();
        f.put("isCanPay", s == NO_PAY);
        f.put("isCanCancel", s >= NO_PAY && s <= PERSON_CONFIRMATION);
        f.put("isCanContact", s >= SERVICE_CONFIRMATION && s <= SERVICE_ACTION);
        f.put("isCanConfirm", s == START_SERVICE || s == COMPLETE);
        f.put("isCanRate", done && !o.rated);
        f.put("isCanRefund", o.paid && !o.refunded && s >= PAY_SUCCESS && s <= SERVICE_ACTION);
        f.put("isCanComplain", o.paid && (s >= PAY_SUCCESS && s <= COMPLETE || done));
        f.put("isCanDelete", done || s >= MEMBER_CANCEL && s <= PERSON_CANCEL || s == REFUND);
        return f;
    }

    private static String flowImage(Order o) {
        int s = o.status;
        if (s == NO_PAY) {
            return "statusflow_1";
        } else if (s == PAY_SUCCESS) {
            return "statusflow_2";
        } else if (s == SERVICE_CONFIRMATION) {
            return "statusflow_3";
        } else if (s == PERSON_CONFIRMATION) {
            return "statusflow_3_1";
        } else if (s == SERVICE_ACTION) {
            return "statusflow_3_2";
        } else if (s == START_SERVICE) {
            return "statusflow_3_3";
        } else if (s == COMPLETE) {
            return "statusflow_3_4";
        } else if (s == MEMBER_CONFIRMATION || s == SERVICE_AUTOMATIC_CONFIRMATION) {
            return o.rated ? "statusflow_5" : "statusflow_4";
        } else if (s >= MEMBER_CANCEL && s <= PERSON_CANCEL) {
            return "statusflow_5_1";
        }
        return "statusflow_6";
    }

    /** The order as the app's OrderInfo. */
    JsonObject json(Order o) {
        refresh(o);
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("sn", o.sn);
        JsonObject seller = shop.sellers.get(o.sellerId);
        if (seller != null) {
            j.add("seller", shop.sellerJson(seller));
        }
        j.add("goods", shop.goodsJson(shop.goods.get(o.goodsId), null, false));
        Users.User user = shop.server.users.byId(o.userId);
        if (user != null) {
            j.add("user", shop.userJson(user));
        }
        j.addProperty("appointTime", o.appointTime);
        j.addProperty("serviceEndTime", o.serviceEndTime);
        if (o.voucherId > 0) {
            JsonObject promotion = new JsonObject();
            promotion.addProperty("id", o.voucherId);
            promotion.addProperty("promotionName", o.promotionName);
            promotion.addProperty("discountFee", o.discountFee);
            j.add("promotion", promotion);
        }
        j.addProperty("userName", o.userName);
        j.addProperty("mobile", o.mobile);
        j.addProperty("address", o.address);
        if (o.point != null) {
            JsonObject point = new JsonObject();
            point.addProperty("x", o.point[0]);
            point.addProperty("y", o.point[1]);
            point.addProperty("address", o.address);
            j.add("mapPoint", point);
        }
        j.addProperty("payFee", o.payFee);
        j.addProperty("discountFee", o.discountFee);
        j.addProperty("totalFee", o.totalFee);
        j.addProperty("buyRemark", o.remark);
        j.addProperty("isRate", o.rated);
        j.addProperty("payStatus", o.paid ? 1 : 0);
        j.addProperty("createTime", o.createTime);
        JsonObject s = shop.staff.get(o.staffId);
        if (s != null) {
            j.add("staff", shop.staffJson(s, null, false));
        }
        j.addProperty("goodsDuration", o.goodsDuration);
        j.addProperty("payEndTime", o.payEndTime);
        j.addProperty("confirmEndTime", o.confirmEndTime);
        j.addProperty("sellerConfirmEndTime", o.sellerConfirmEndTime);
        j.addProperty("payTime", o.payTime);
        j.addProperty("status", o.status);
        j.addProperty("orderStatusStr", STATE_TEXT.get(o.status));
        JsonObject extras = object(o.extras == null ? null : new JsonPrimitive(o.extras));
        if (extras != null) {
            JsonObject cleaning = new JsonObject();
            cleaning.addProperty("cleaning", ShopApi.strOf(extras, "cleaning"));
            cleaning.addProperty("consumables", ShopApi.strOf(extras, "consumables"));
            j.add("JzCleaning", cleaning);
        }
        j.add("beginImg", new JsonArray());
        j.add("endImg", new JsonArray());
        j.addProperty("serviceScope", "");
        if (o.districtId != null && shop.districts.containsKey(Integer.parseInt(o.districtId))) {
            j.add("district", shop.districtJson(shop.districts.get(Integer.parseInt(o.districtId))));
        }
        if (o.car != null) {
            j.add("car", o.car.deepCopy());
        }
        if (o.rate != null) {
            j.add("orderRate", o.rate.deepCopy());
        }
        for (Map.Entry<String, Boolean> flag : flags(o).entrySet()) {
            j.addProperty(flag.getKey(), flag.getValue());
        }
        j.addProperty("statusFlowImage", flowImage(o));
        j.addProperty("pathUrl", o.status >= REFUND_AUDIT && o.status <= REFUND
                ? "http://wap.o2o.example/Order/refund/" + o.id : "");
        j.add("orderServiceExpand", o.serviceExpand.deepCopy());
        j.addProperty("extras", o.extras);
        return j;
    }

    /** Whether the staff has no active order overlapping [start, end). */
    boolean staffFree(int staffId, long start, long end) {
        for (Order o : orders.values()) {
            refresh(o);
            boolean active = o.status >= NO_PAY && o.status <= COMPLETE;
            if (active && o.staffId == staffId && o.appointTime < end && start < o.busyEnd) {
                return false;
            }
        }
        return true;
    }

    int completedForStaff(int staffId) {
        int count = 0;
        for (Order o : orders.values()) {
            if (o.staffId == staffId && (o.status == MEMBER_CONFIRMATION || o.status == SERVICE_AUTOMATIC_CONFIRMATION)) {
                count++;
            }
        }
        return count;
    }

    int countForGoods(int goodsId) {
        int count = 0;
        for (Order o : orders.values()) {
            if (o.goodsId == goodsId && o.paid) {
                count++;
            }
        }
        return count;
    }

    boolean canComplain(int userId, int orderId) {
        Order o = orders.get(orderId);
        return o != null && o.userId == userId && o.status != MEMBER_DELETE && flags(o).get("isCanComplain");
    }

    private static String required(Call call, String field, String message) throws ApiError {
        String value = call.str(field).trim();
        if (value.isEmpty()) {
            throw new ApiError(message);
        }
        return value;
    }

    /** A JSON object, also when it was posted as a JSON string; null otherwise. */
    private static JsonObject object(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            return e.getAsJsonObject();
        }
        if (e.isJsonPrimitive()) {
            try {
                JsonElement parsed = JsonParser.parseString(e.getAsString());
                return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (JsonSyntaxException ex) {
                return null;
            }
        }
        return null;
    }
}
