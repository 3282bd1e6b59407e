/*
 * Serves the payment routes from the Store's lists payments, orders and rechargeCards. The
 * repayment route records an unpaid payment, priced by the server, and returns what the chosen
 * channel's SDK needs. settle, called in place of the channel, marks that payment paid and sets
 * payStatus on the orders it covers. Balance, bills, payment records and debt are recomputed on
 * each request from those lists, with months and due dates in the Asia/Shanghai zone. settle
 * throws unless a matching payment already exists, such as one made by the repayment route.
 */
package standin;

import static standin.Store.text;
import static standin.Store.decimal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Stand-in API: payments, recharges, balance, bills and repayments (seed: stubs/seed/money.json).
 * "rechargeCards": {id (number), price (yuan credited), preferenceContent (the discount in tenths as text: "9.5" =
 * pay 95%), tips}.
 * "payments": {paymentId (text: also the WeChat prepayid, the Alipay out_trade_no and the UnionPay tn), owner,
 * transactionMode ("TrackPay" / "InCharge"), kind ("order": orderId = the order's scheduleId; "debt": orders = the
 * scheduleIds of the unpaid delivered orders it pays off; "recharge": cardId, cardAmount = the yuan it credits),
 * repayWay (0 WeChat / 1 Alipay / 2 UnionPay), amount (yuan to pay), status ("unpaid" / "paid"), createTime,
 * paidTime (ms)}.
 * The balance is the sum of the owner's paid recharges. Bills and the amount owed are computed from the owner's
 * delivered orders (status finished or evaluation) by the month of their createTime: an order is owed until its
 * payStatus is "paysuccess"; a month's bill falls due on the 15th of the next month.
 * A payment is settled only when its channel reports it paid: nothing in the app tells the server so; a test (or a
 * person trying the app) plays the channel with {@link #settle}.
 */
public final class Money {
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The app id the app registers with WeChat, and the stand-in merchant's id and signing key. */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_PARTNER_ID = "1900000109";
    private static final String SIGN_KEY = "stand-in";

    private Money() {
    }

    static void register(Map<String, Api.Handler> routes, Store store) {
        // TrackPay: billId = the order's scheduleId (or trackId); billId 0 (RepaymentActivity) repays the amount owed.
        // InCharge: cardId = a recharge card. The amount is the server's own (order price, debt, discounted card
        // price), not the client's totalFee. The reply is what the chosen channel's SDK needs.
        Api.userRoute(routes, store, "/cschedulev1/paymentCenter/payment/repayment", (request, user) -> {
            String owner = user.get("userName").getAsString();
            int repayWay = request.integer("repayWay", -1);
            if (repayWay < 0 || repayWay > 2) {
                return Api.fail(-1, "不支持的支付方式");
            }
            JsonObject payment = new JsonObject();
            String mode = request.str("transactionMode");
            if ("TrackPay".equals(mode)) {
                String billId = request.str("billId");
                if (decimal(billId) != null && decimal(billId) == 0) {
                    List<JsonObject> owed = owed(store, owner);
                    if (owed.isEmpty()) {
                        return Api.fail(-1, "暂无待还款项");
                    }
                    JsonArray ids = new JsonArray();
                    double sum = 0;
                    for (JsonObject order : owed) {
                        ids.add(text(order, "scheduleId"));
                        sum += order.get("price").getAsDouble();
                    }
                    payment.addProperty("kind", "debt");
                    payment.add("orders", ids);
                    payment.addProperty("amount", round(sum));
                } else {
                    JsonObject order = order(store, owner, billId);
                    if (order == null) {
                        return Api.fail(-1, "订单不存在");
                    }
                    if ("paysuccess".equals(text(order, "payStatus"))) {
                        return Api.fail(-1, "该订单已支付");
                    }
                    if ("canceled".equals(text(order, "status")) || "expire".equals(text(order, "status"))) {
                        return Api.fail(-1, "该订单已取消");
                    }
                    payment.addProperty("kind", "order");
                    payment.addProperty("orderId", text(order, "scheduleId"));
                    payment.addProperty("amount", order.get("price").getAsDouble());
                }
            } else if ("InCharge".equals(mode)) {
                JsonObject card = card(store, request.str("cardId"));
                if (card == null) {
                    return Api.fail(-1, "充值卡不存在");
                }
                Double discount = decimal(text(card, "preferenceContent"));
                double price = card.get("price").getAsDouble();
                payment.addProperty("kind", "recharge");
                payment.add("cardId", card.get("id"));
                payment.addProperty("cardAmount", price);
                payment.addProperty("amount", round(discount == null ? price : price * discount / 10));
            } else {
                return Api.fail(-1, "不支持的交易类型");
            }
            long now = System.currentTimeMillis();
            String paymentId = format(now, "yyyyMMddHHmmss") + store.newId();
            payment.addProperty("paymentId", paymentId);
            payment.addProperty("owner", owner);
            payment.addProperty("transactionMode", mode);
            payment.addProperty("repayWay", repayWay);
            payment.addProperty("status", "unpaid");
            payment.addProperty("createTime", now);
            store.list("payments").add(payment);
            double amount = payment.get("amount").getAsDouble();
            String subject = "recharge".equals(text(payment, "kind")) ? "快兔余额充值" : "快兔运费支付";
            // UnionPay (2) gets the bare payment id as its tn, whereas a real UnionPay tn is
            // issued by UnionPay's own server.
            return Api.ok(repayWay == 0 ? weChatOrder(paymentId, now) : repayWay == 1 ? aliPayOrder(paymentId, amount, subject, now)
                    : paymentId);
        });

        Api.userRoute(routes, store, "/cschedulev1/finance/query/client_app/balance", (request, user) -> {
            JsonObject result = new JsonObject();
            result.addProperty("balance", balance(store, user.get("userName").getAsString()));
            return Api.ok(result);
        });

        Api.userRoute(routes, store, "/cschedulev1/finance/recharge_card/recharge_info", (request, user) -> {
            JsonArray result = new JsonArray();
            for (JsonElement e : store.list("rechargeCards")) {
                JsonObject card = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("id", card.get("id"));
                row.add("price", card.get("price"));
                row.add("preferenceContent", card.get("preferenceContent"));
                row.add("tips", card.get("tips"));
                result.add(row);
            }
            return Api.ok(result);
        });

        // The owner's recharges, newest first: paid ones "success", the others (never paid) "fail".
        Api.userRoute(routes, store, "/cschedulev1/paymentCenter/recharge/queryDetail", (request, user) -> {
            List<JsonObject> recharges = new ArrayList<>();
            for (JsonObject payment : payments(store, user.get("userName").getAsString())) {
                if ("recharge".equals(text(payment, "kind"))) {
                    recharges.add(payment);
                }
            }
            recharges.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
            JsonArray rows = new JsonArray();
            for (JsonObject payment : page(recharges, request)) {
                JsonObject row = new JsonObject();
                row.addProperty("payWay", new String[]{"微信", "支付宝", "银联"}[payment.get("repayWay").getAsInt()]);
                row.addProperty("valid", "充值(永久有效)");
                row.addProperty("cardAmount", plain(payment.get("cardAmount").getAsDouble()));
                row.addProperty("inchargeTime", String.valueOf(payment.has("paidTime")
                        ? payment.get("paidTime").getAsLong() : payment.get("createTime").getAsLong()));
                row.addProperty("status", "paid".equals(text(payment, "status")) ? "success" : "fail");
                rows.add(row);
            }
            return Api.ok(pageResult(recharges.size(), "rows", rows));
        });

        // Year groups (newest first) of monthly bills; a page is pageSize years.
        Api.userRoute(routes, store, "/cschedulev1/account/custmerpaymentbill", (request, user) -> {
            Map<String, Map<String, List<JsonObject>>> years = new TreeMap<>((a, b) -> b.compareTo(a));
            for (JsonObject order : delivered(store, user.get("userName").getAsString())) {
                long time = order.get("createTime").getAsLong();
                years.computeIfAbsent(format(time, "yyyy"), k -> new TreeMap<>((a, b) -> b.compareTo(a)))
                        .computeIfAbsent(format(time, "MM"), k -> new ArrayList<>()).add(order);
            }
            List<String> yearList = new ArrayList<>(years.keySet());
            JsonArray history = new JsonArray();
            for (String year : page(yearList, request)) {
                JsonArray detail = new JsonArray();
                for (Map.Entry<String, List<JsonObject>> month : years.get(year).entrySet()) {
                    detail.add(bill(Integer.parseInt(year), Integer.parseInt(month.getKey()), month.getValue()));
                }
                JsonObject group = new JsonObject();
                group.addProperty("year", year);
                group.add("detail", detail);
                history.add(group);
            }
            return Api.ok(pageResult(yearList.size(), "history", history));
        });

        // date "year-month" (the month with or without its leading zero): that month's delivered orders, newest first.
        Api.userRoute(routes, store, "/cschedulev1/account/custmerrecord", (request, user) -> {
            String[] date = request.str("date").split("-");
            Double year = date.length == 2 ? decimal(date[0]) : null;
            Double month = date.length == 2 ? decimal(date[1]) : null;
            if (year == null || month == null) {
                return Api.fail(-1, "日期格式错误");
            }
            String wanted = String.format(Locale.ROOT, "%04d-%02d", year.intValue(), month.intValue());
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject order : delivered(store, user.get("userName").getAsString())) {
                if (wanted.equals(format(order.get("createTime").getAsLong(), "yyyy-MM"))) {
                    orders.add(order);
                }
            }
            orders.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
            JsonArray rows = new JsonArray();
            for (JsonObject order : page(orders, request)) {
                JsonArray stops = order.getAsJsonArray("location");
                JsonObject row = new JsonObject();
                row.addProperty("deliveryLine", text(stops.get(0).getAsJsonObject(), "address") + " - "
                        + text(stops.get(stops.size() - 1).getAsJsonObject(), "address"));
                row.addProperty("arrivalTime", text(order, "deliveryTime"));
                row.addProperty("schedulePrice", yuan(order.get("price").getAsDouble()));
                rows.add(row);
            }
            return Api.ok(pageResult(orders.size(), "rows", rows));
        });

        // The owner's paid order and debt payments, by year (newest first); repayDate "MMdd". Errors go in errMessage.
        Api.route(routes, "/cschedulev1/account/custmerpaymentrecord", request -> {
            JsonObject user = store.user(request);
            if (user == null) {
                JsonObject reply = Api.fail(-1001, "登录超时，请重新登录");
                reply.addProperty("errMessage", "登录超时，请重新登录");
                return reply;
            }
            List<JsonObject> paid = new ArrayList<>();
            for (JsonObject payment : payments(store, user.get("userName").getAsString())) {
                if (!"recharge".equals(text(payment, "kind")) && "paid".equals(text(payment, "status"))) {
                    paid.add(payment);
                }
            }
            paid.sort((a, b) -> Long.compare(b.get("paidTime").getAsLong(), a.get("paidTime").getAsLong()));
            Map<String, JsonArray> years = new LinkedHashMap<>();
            for (JsonObject payment : paid) {
                long time = payment.get("paidTime").getAsLong();
                JsonObject row = new JsonObject();
                row.addProperty("repayDate", format(time, "MMdd"));
                row.addProperty("repayStatus", "还款成功");
                row.addProperty("repayAmount", yuan(payment.get("amount").getAsDouble()));
                row.addProperty("repayDetailWay", new String[]{"wechat", "alipay", "unionpay"}[payment.get("repayWay").getAsInt()]);
                years.computeIfAbsent(format(time, "yyyy"), k -> new JsonArray()).add(row);
            }
            List<String> yearList = new ArrayList<>(years.keySet());
            JsonArray history = new JsonArray();
            for (String year : page(yearList, request)) {
                JsonObject group = new JsonObject();
                group.addProperty("year", year);
                group.add("detail", years.get(year));
                history.add(group);
            }
            return Api.ok(pageResult(yearList.size(), "history", history));
        });

        // debt: what the owner's unpaid delivered orders come to; deadline: the earliest due date among them ("" when
        // nothing is owed).
        Api.userRoute(routes, store, "/cschedulev1/account/custmerpayaccount", (request, user) -> {
            double debt = 0;
            long deadline = Long.MAX_VALUE;
            for (JsonObject order : owed(store, user.get("userName").getAsString())) {
                debt += order.get("price").getAsDouble();
                deadline = Math.min(deadline, deadline(order.get("createTime").getAsLong()));
            }
            JsonObject result = new JsonObject();
            result.addProperty("debt", yuan(debt));
            result.addProperty("deadline", deadline == Long.MAX_VALUE ? "" : String.valueOf(deadline));
            return Api.ok(result);
        });
    }

    /**
     * Plays the pay channel reporting the payment paid: id is the payment's id (the WeChat prepayid, Alipay
     * out_trade_no or UnionPay tn of the repayment reply) or an order's scheduleId / trackId (then its newest unpaid
     * payment). An order payment marks the order paid (payStatus "paysuccess"), a debt payment the orders it covered,
     * a recharge adds its card amount to the balance. Settling a paid payment again changes nothing.
     */
    public static void settle(Store store, String id) {
        synchronized (store) {
            JsonObject payment = store.find("payments", "paymentId", id);
            if (payment == null) {
                for (JsonElement e : store.list("payments")) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject order = "order".equals(text(p, "kind")) ? store.find("orders", "scheduleId", text(p, "orderId")) : null;
                    if ("unpaid".equals(text(p, "status")) && order != null
                            && (id.equals(text(order, "scheduleId")) || id.equals(text(order, "trackId")))
                            && (payment == null || p.get("createTime").getAsLong() >= payment.get("createTime").getAsLong())) {
                        payment = p;
                    }
                }
            }
            if (payment == null) {
                throw new IllegalArgumentException("no payment " + id);
            }
            if ("paid".equals(text(payment, "status"))) {
                return;
            }
            payment.addProperty("status", "paid");
            payment.addProperty("paidTime", System.currentTimeMillis());
            List<String> orderIds = new ArrayList<>();
            if ("order".equals(text(payment, "kind"))) {
                orderIds.add(text(payment, "orderId"));
            } else if ("debt".equals(text(payment, "kind"))) {
                for (JsonElement e : payment.getAsJsonArray("orders")) {
                    orderIds.add(e.getAsString());
                }
            }
            for (String orderId : orderIds) {
                JsonObject order = store.find("orders", "scheduleId", orderId);
                if (order != null) {
                    order.addProperty("payStatus", "paysuccess");
                }
            }
        }
    }

    /** WeChat's app-pay request as JSON text, signed the WeChat way (MD5 of the sorted fields and the key). */
    private static String weChatOrder(String paymentId, long now) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", WECHAT_APP_ID);
        fields.put("partnerid", WECHAT_PARTNER_ID);
        // The payment id serves as prepayid here, whereas in WeChat Pay the prepayid is returned
        // by WeChat's unified-order API rather than chosen by the merchant.
        fields.put("prepayid", paymentId);
        fields.put("noncestr", String.format("%032x", new java.math.BigInteger(128, RANDOM)));
        fields.put("timestamp", String.valueOf(now / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            plain.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        JsonObject order = new JsonObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            order.addProperty(field.getKey(), field.getValue());
        }
        order.addProperty("sign", hex(digest("MD5", plain + "key=" + SIGN_KEY)).toUpperCase(Locale.ROOT));
        return order.toString();
    }

    /** Alipay's app-pay order string (sorted, URL-encoded fields and a stand-in signature). */
    private static String aliPayOrder(String paymentId, double amount, String subject, long now) throws Exception {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", paymentId);
        biz.addProperty("total_amount", yuan(amount));
        biz.addProperty("subject", subject);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> fields = new TreeMap<>();
        fields.put("app_id", "2016000000000000");
        fields.put("biz_content", biz.toString());
        fields.put("charset", "utf-8");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", format(now, "yyyy-MM-dd HH:mm:ss"));
        fields.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            plain.append(plain.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
            encoded.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8")).append('&');
        }
        // The sign field here is a Base64 SHA-256 digest of the sorted fields with the key
        // appended, unlike Alipay's RSA2, which is an SHA256withRSA signature made with the
        // merchant's private key.
        String sign = Base64.getEncoder().encodeToString(digest("SHA-256", plain + SIGN_KEY));
        return encoded + "sign=" + URLEncoder.encode(sign, "UTF-8");
    }

    /** One month's bill from its delivered orders. */
    private static JsonObject bill(int year, int month, List<JsonObject> orders) {
        double price = 0;
        double paid = 0;
        for (JsonObject order : orders) {
            price += order.get("price").getAsDouble();
            if ("paysuccess".equals(text(order, "payStatus"))) {
                paid += order.get("price").getAsDouble();
            }
        }
        double left = round(price - paid);
        Calendar start = calendar();
        start.set(year, month - 1, 1, 0, 0, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        long deadline = deadline(start.getTimeInMillis());
        JsonObject bill = new JsonObject();
        bill.addProperty("month", String.format(Locale.ROOT, "%02d", month));
        bill.addProperty("payAmount", yuan(price));
        bill.addProperty("price", yuan(price));
        bill.addProperty("finalAccount", yuan(left));
        bill.addProperty("billStartTime", String.valueOf(start.getTimeInMillis()));
        bill.addProperty("billEndTime", String.valueOf(end.getTimeInMillis() - 1));
        bill.addProperty("paidMoney", yuan(paid));
        bill.addProperty("deadlineTime", String.valueOf(deadline));
        bill.addProperty("isDefault", left > 0 && System.currentTimeMillis() > deadline ? "yes" : "no");
        bill.addProperty("status", left <= 0 ? "settled" : paid > 0 ? "part_settle" : "not_settle");
        return bill;
    }

    /** The end of the 15th of the month after the one that time falls in. */
    private static long deadline(long time) {
        Calendar due = calendar();
        due.setTimeInMillis(time);
        due.set(Calendar.DAY_OF_MONTH, 1);
        due.add(Calendar.MONTH, 1);
        due.set(Calendar.DAY_OF_MONTH, 15);
        due.set(Calendar.HOUR_OF_DAY, 23);
        due.set(Calendar.MINUTE, 59);
        due.set(Calendar.SECOND, 59);
        due.set(Calendar.MILLISECOND, 999);
        return due.getTimeInMillis();
    }

    private static double balance(Store store, String owner) {
        double balance = 0;
        for (JsonObject payment : payments(store, owner)) {
            if ("recharge".equals(text(payment, "kind")) && "paid".equals(text(payment, "status"))) {
                balance += payment.get("cardAmount").getAsDouble();
            }
        }
        return round(balance);
    }

    /** The owner's delivered orders (finished or rated). */
    private static List<JsonObject> delivered(Store store, String owner) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : store.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            String status = text(order, "status");
            if (owner.equals(text(order, "owner")) && ("finished".equals(status) || "evaluation".equals(status))) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** The owner's delivered orders not yet paid. */
    private static List<JsonObject> owed(Store store, String owner) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : delivered(store, owner)) {
            if (!"paysuccess".equals(text(order, "payStatus"))) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** The owner's order whose scheduleId or trackId is id (the app may send either, as a number), or null. */
    private static JsonObject order(Store store, String owner, String id) {
        Double wanted = decimal(id);
        for (JsonElement e : store.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (owner.equals(text(order, "owner")) && (id.equals(text(order, "scheduleId")) || id.equals(text(order, "trackId"))
                    || wanted != null && (wanted.equals(decimal(text(order, "scheduleId"))) || wanted.equals(decimal(text(order, "trackId")))))) {
                return order;
            }
        }
        return null;
    }

    private static JsonObject card(Store store, String id) {
        Double wanted = decimal(id);
        for (JsonElement e : store.list("rechargeCards")) {
            if (wanted != null && wanted.equals(decimal(text(e.getAsJsonObject(), "id")))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> payments(Store store, String owner) {
        List<JsonObject> payments = new ArrayList<>();
        for (JsonElement e : store.list("payments")) {
            if (owner.equals(text(e.getAsJsonObject(), "owner"))) {
                payments.add(e.getAsJsonObject());
            }
        }
        return payments;
    }

    /** The page pageNum (from 1) of pageSize items. */
    private static <T> List<T> page(List<T> items, StandInServer.Request request) {
        int pageNum = Math.max(1, request.integer("pageNum", 1));
        int pageSize = Math.max(1, request.integer("pageSize", 20));
        int from = Math.min(items.size(), (pageNum - 1) * pageSize);
        return items.subList(from, Math.min(items.size(), from + pageSize));
    }

    private static JsonObject pageResult(int total, String name, JsonArray items) {
        JsonObject result = new JsonObject();
        result.addProperty("total", total);
        result.add(name, items);
        return result;
    }

    private static Calendar calendar() {
        Calendar calendar = Calendar.getInstance(ZONE, Locale.CHINA);
        calendar.clear();
        return calendar;
    }

    private static String format(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(ZONE);
        return format.format(new Date(time));
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Yuan with two decimals: 38.5 as "38.50". */
    private static String yuan(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** 100.0 as "100", 2.5 as "2.5". */
    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
