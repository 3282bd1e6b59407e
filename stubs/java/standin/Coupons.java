package standin;

import static standin.Store.text;
import static standin.Store.decimal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in API: coupons, points and invitations (seed: stubs/seed/coupons.json).
 * "coupons" (the accounts' coupons; Orders reads them when an order names one): {accountProductId (text), owner,
 * productName, productDescription, type (coupon = preferenceContent yuan off / discountCoupons = pay the rate
 * preferenceContent, e.g. "0.8", saving at most maximumPreferentialAmount / floatingDiscount = preferenceContent yuan
 * off / fullReducedCoupon = preferenceContent yuan off from usageMoneyLow up), preferenceContent (text),
 * maximumPreferentialAmount, usageMoneyLow, endTime (ms), status ("unused" / "use"; an unused one past its endTime
 * is expired), vehicleTypes (the vehicleTags it is good for; absent = all), couponCode (when redeemed from a code)}.
 * "couponCodes": {couponCode, validDays, and the coupon's productName ... vehicleTypes}: each account may redeem a
 * code once.
 * "scoreRecords": {owner, type (SIGN_IN / USE_VEHICLE / PAY_IN_TWELVE / EVALUATE / SHARE ...), score (number,
 * negative when spent), time (ms)}: the point total is their sum (also kept in the user's "score").
 * "invitations": {inviter (userName), invitee (phone), awardedMoney (yuan), time (ms)}: made by {@link #invite}.
 */
public final class Coupons {
    /** What the inviter is awarded for each friend who registers. */
    private static final double INVITE_AWARD = 10;

    private Coupons() {
    }

    static void register(Map<String, Api.Handler> routes, Store store) {
        // The owner's unused coupons that have not expired, soonest to expire first.
        Api.userRoute(routes, store, "/cschedulev1/finance/query/client_app/coupon_package", (request, user) -> {
            List<JsonObject> coupons = new ArrayList<>();
            for (JsonObject coupon : store.owned("coupons", user)) {
                if (usable(coupon)) {
                    coupons.add(coupon);
                }
            }
            coupons.sort((a, b) -> Long.compare(a.get("endTime").getAsLong(), b.get("endTime").getAsLong()));
            return Api.ok(page(coupons, request, true));
        });

        Api.userRoute(routes, store, "/cschedulev1/finance/coupon/exchange", (request, user) -> {
            String code = request.str("couponCode").trim();
            JsonObject product = store.find("couponCodes", "couponCode", code);
            if (product == null) {
                return Api.fail(-1, "兑换码无效");
            }
            for (JsonObject coupon : store.owned("coupons", user)) {
                if (code.equals(text(coupon, "couponCode"))) {
                    return Api.fail(-1, "该兑换码已兑换");
                }
            }
            JsonObject coupon = new JsonObject();
            coupon.addProperty("accountProductId", String.valueOf(store.newId()));
            coupon.addProperty("owner", user.get("userName").getAsString());
            for (String key : new String[]{"productName", "productDescription", "type", "preferenceContent",
                    "maximumPreferentialAmount", "usageMoneyLow", "vehicleTypes"}) {
                if (product.has(key)) {
                    coupon.add(key, product.get(key).deepCopy());
                }
            }
            coupon.addProperty("endTime", System.currentTimeMillis() + product.get("validDays").getAsLong() * 24 * 3600 * 1000);
            coupon.addProperty("status", "unused");
            coupon.addProperty("couponCode", code);
            store.list("coupons").add(coupon);
            JsonObject reply = Api.ok((JsonElement) null);
            reply.addProperty("message", "兑换成功");
            return reply;
        });

        // Used ones, latest first.
        Api.userRoute(routes, store, "/cschedulev1/finance/query/client_app/coupon_used", (request, user) -> {
            List<JsonObject> coupons = new ArrayList<>();
            for (JsonObject coupon : store.owned("coupons", user)) {
                if ("use".equals(text(coupon, "status"))) {
                    coupons.add(coupon);
                }
            }
            coupons.sort((a, b) -> Long.compare(b.get("endTime").getAsLong(), a.get("endTime").getAsLong()));
            return Api.ok(page(coupons, request, false));
        });

        // Unused ones past their endTime, latest first.
        Api.userRoute(routes, store, "/cschedulev1/finance/query/client_app/coupon_expire", (request, user) -> {
            List<JsonObject> coupons = new ArrayList<>();
            for (JsonObject coupon : store.owned("coupons", user)) {
                if ("unused".equals(text(coupon, "status")) && !usable(coupon)) {
                    coupons.add(coupon);
                }
            }
            coupons.sort((a, b) -> Long.compare(b.get("endTime").getAsLong(), a.get("endTime").getAsLong()));
            return Api.ok(page(coupons, request, false));
        });

        // Usable coupons good for that vehicle whose usageMoneyLow the amount reaches, soonest to expire first.
        Api.userRoute(routes, store, "/cschedulev1/finance/query/client_app/coupon_available", (request, user) -> {
            Double amount = decimal(request.str("inputAmount"));
            String vehicle = request.str("vehicleType");
            List<JsonObject> coupons = new ArrayList<>();
            for (JsonObject coupon : store.owned("coupons", user)) {
                Double low = decimal(text(coupon, "usageMoneyLow"));
                if (usable(coupon) && fits(coupon, vehicle) && (low == null || amount != null && amount >= low)) {
                    coupons.add(coupon);
                }
            }
            coupons.sort((a, b) -> Long.compare(a.get("endTime").getAsLong(), b.get("endTime").getAsLong()));
            return Api.ok(page(coupons, request, true));
        });

        // The price useMoney comes to with that coupon (the same rule as the order takes when it names the coupon).
        Api.userRoute(routes, store, "/cschedulev1/trunkCenter/coupon/coupon_price", (request, user) -> {
            JsonObject coupon = coupon(store, user, request.str("accountCouponId"));
            Double money = decimal(request.str("useMoney"));
            if (coupon == null || !usable(coupon)) {
                return Api.fail(-1, "优惠券不可用");
            }
            if (money == null) {
                return Api.fail(-1, "请先计算运费");
            }
            Double low = decimal(text(coupon, "usageMoneyLow"));
            if (low != null && money < low) {
                return Api.fail(-1, "未达到优惠券使用金额");
            }
            JsonObject result = new JsonObject();
            result.addProperty("discountAfterMoney", String.valueOf(afterCoupon(coupon, money)));
            return Api.ok(result);
        });

        // type income / expend / all: the owner's point records, newest first; with no type the point total.
        Api.userRoute(routes, store, "/cschedulev1/drivermanage/driver/queryScoreRecord", (request, user) -> {
            String owner = user.get("userName").getAsString();
            if (!request.body.has("type")) {
                return Api.ok(new JsonPrimitive(total(store, owner)));
            }
            String type = request.str("type");
            List<JsonObject> records = new ArrayList<>();
            for (JsonElement e : store.list("scoreRecords")) {
                JsonObject record = e.getAsJsonObject();
                int score = record.get("score").getAsInt();
                if (owner.equals(text(record, "owner"))
                        && ("income".equals(type) ? score > 0 : "expend".equals(type) ? score < 0 : true)) {
                    records.add(record);
                }
            }
            records.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject record : slice(records, request)) {
                JsonObject row = new JsonObject();
                row.add("type", record.get("type"));
                row.addProperty("score", String.valueOf(record.get("score").getAsInt()));
                row.addProperty("time", String.valueOf(record.get("time").getAsLong()));
                list.add(row);
            }
            JsonObject result = new JsonObject();
            result.addProperty("total", records.size());
            result.add("list", list);
            return Api.ok(result);
        });

        Api.userRoute(routes, store, "/cschedulev1/trunkcenter/custmeraddtask", (request, user) -> {
            double awarded = 0;
            int count = 0;
            for (JsonElement e : store.list("invitations")) {
                JsonObject invitation = e.getAsJsonObject();
                if (user.get("userName").getAsString().equals(text(invitation, "inviter"))) {
                    awarded += invitation.get("awardedMoney").getAsDouble();
                    count++;
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("awardedMoney", Math.round(awarded * 100) / 100.0);
            result.addProperty("inviteeCount", count);
            return Api.ok(result);
        });

        // No token: the user by userId gets score points of that type (a share).
        Api.route(routes, "/cschedulev1/driverManage/driver/update_score", request -> {
            Double userId = decimal(request.str("userId"));
            Double score = decimal(request.str("score"));
            JsonObject user = null;
            for (JsonElement e : store.list("users")) {
                if (userId != null && userId.equals(decimal(text(e.getAsJsonObject(), "userId")))) {
                    user = e.getAsJsonObject();
                }
            }
            if (user == null) {
                return Api.fail(-1, "用户不存在");
            }
            if (score == null || request.str("type").isEmpty()) {
                return Api.fail(-1, "参数错误");
            }
            String owner = user.get("userName").getAsString();
            JsonObject record = new JsonObject();
            record.addProperty("owner", owner);
            record.addProperty("type", request.str("type"));
            record.addProperty("score", score.intValue());
            record.addProperty("time", System.currentTimeMillis());
            store.list("scoreRecords").add(record);
            user.addProperty("score", total(store, owner));
            return Api.ok((JsonElement) null);
        });
    }

    /**
     * Plays the invitation page the app shares (a friend registering there is no act of this app): the friend with
     * that phone counts as invited by the user inviterUserName, who is awarded 10 yuan.
     */
    public static void invite(Store store, String inviterUserName, String inviteePhone) {
        synchronized (store) {
            JsonObject invitation = new JsonObject();
            invitation.addProperty("inviter", inviterUserName);
            invitation.addProperty("invitee", inviteePhone);
            invitation.addProperty("awardedMoney", INVITE_AWARD);
            invitation.addProperty("time", System.currentTimeMillis());
            store.list("invitations").add(invitation);
        }
    }

    /** The page of coupon rows, as the coupon lists read them (withId: also productDescription, accountProductId). */
    private static JsonObject page(List<JsonObject> coupons, StandInServer.Request request, boolean withId) {
        String[] keys = withId
                ? new String[]{"productName", "endTime", "productDescription", "status", "type", "preferenceContent",
                "maximumPreferentialAmount", "usageMoneyLow", "accountProductId"}
                : new String[]{"productName", "endTime", "status", "type", "preferenceContent", "maximumPreferentialAmount",
                "usageMoneyLow"};
        JsonArray rows = new JsonArray();
        for (JsonObject coupon : slice(coupons, request)) {
            JsonObject row = new JsonObject();
            for (String key : keys) {
                if (coupon.has(key)) {
                    row.add(key, coupon.get(key));
                }
            }
            rows.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", coupons.size());
        result.add("rows", rows);
        return result;
    }

    private static <T> List<T> slice(List<T> items, StandInServer.Request request) {
        int pageNum = Math.max(1, request.integer("pageNum", 1));
        int pageSize = Math.max(1, request.integer("pageSize", 20));
        int from = Math.min(items.size(), (pageNum - 1) * pageSize);
        return items.subList(from, Math.min(items.size(), from + pageSize));
    }

    /** The user's coupon whose accountProductId is id (as text or number: "12.0" for 12), or null. */
    private static JsonObject coupon(Store store, JsonObject user, String id) {
        Double number = decimal(id);
        for (JsonObject coupon : store.owned("coupons", user)) {
            String own = text(coupon, "accountProductId");
            if (own.equals(id) || number != null && number.equals(decimal(own))) {
                return coupon;
            }
        }
        return null;
    }

    private static boolean usable(JsonObject coupon) {
        return "unused".equals(text(coupon, "status")) && coupon.get("endTime").getAsLong() >= System.currentTimeMillis();
    }

    private static boolean fits(JsonObject coupon, String vehicleTag) {
        if (!coupon.has("vehicleTypes")) {
            return true;
        }
        for (JsonElement e : coupon.getAsJsonArray("vehicleTypes")) {
            if (e.getAsString().equals(vehicleTag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The price after the coupon: discountCoupons take off (1 - preferenceContent) of the price, the other types
     * preferenceContent yuan; at most maximumPreferentialAmount when that is set; never below 0.
     */
    private static double afterCoupon(JsonObject coupon, double price) {
        Double value = decimal(text(coupon, "preferenceContent"));
        double off = value == null ? 0 : "discountCoupons".equals(text(coupon, "type")) ? price * (1 - value) : value;
        Double max = decimal(text(coupon, "maximumPreferentialAmount"));
        if (max != null && max > 0) {
            off = Math.min(off, max);
        }
        return Math.round(Math.max(0, price - off) * 100) / 100.0;
    }

    private static int total(Store store, String owner) {
        int total = 0;
        for (JsonElement e : store.list("scoreRecords")) {
            if (owner.equals(text(e.getAsJsonObject(), "owner"))) {
                total += e.getAsJsonObject().get("score").getAsInt();
            }
        }
        return total;
    }

}
