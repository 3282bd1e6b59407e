package standin;

import static standin.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in API: placing orders, the price quote, dispatch and the order lists (seed: stubs/seed/orders.json).
 * An order (collection "orders"): owner, scheduleId (the order id, as text), trackId (the order number shown, digits
 * as text), status (waiting / running / finished / evaluation = rated / canceled), payStatus (nopay / paysuccess /
 * payfail / resucess = refunded), orderType (reservation / realtime), createTime (ms), deliveryTime
 * ("yyyy-MM-dd HH:mm"), vehicleTag, area, location[] (the stops as the app sends them, start first), vehicleAddiReq,
 * handlingReq, remark (objects, absent when not chosen), isFirstPush, kilometers, startKilometre, startPrice,
 * outKilometre, outKilometrePrice, price (after the coupon, if any), productId; once a driver takes it driverName,
 * driverPhone, plateNum, driverPic, driverVehicleType (a list row carries them too, with the driver's grade); once
 * finished complain ("canComplain"); once rated score and gradeContext.
 */
public final class Orders {
    private Orders() {
    }

    static void register(Map<String, Api.Handler> routes, Store store) {
        // customerPrice = UP + max(0, km - UK) * OKP from the area's price parameters; the quote has no fee besides.
        Api.route(routes, "/cschedulev1/trunkCenter/getT2CustomerPrice", request -> {
            JsonObject params = priceParams(store, request.str("area"), request.str("vehicleTag"));
            Double km = number(request.str("kilometre"));
            if (params == null || km == null) {
                return Api.fail(-1, "该区域暂未开通用车服务");
            }
            JsonObject result = new JsonObject();
            result.addProperty("customerPrice", fare(params, km));
            result.addProperty("servicePrice", 0.0);
            return Api.ok(result);
        });

        Api.userRoute(routes, store, "/cschedulev1/trunkCenter/schedule/create", (request, user) -> {
            JsonObject params = priceParams(store, request.str("area"), request.str("vehicleTag"));
            Double km = number(request.str("kilometers"));
            JsonElement location = json(request.body.get("location"));
            if (params == null || km == null) {
                return Api.fail(-1, "该区域暂未开通用车服务");
            }
            if (!location.isJsonArray() || location.getAsJsonArray().size() < 2) {
                return Api.fail(-1, "请填写起始地址");
            }
            double price = fare(params, km);
            JsonObject coupon = null;
            if (!request.str("productId").isEmpty()) {
                coupon = coupon(store, request.str("productId"));
                if (coupon == null || !user.get("userName").getAsString().equals(text(coupon, "owner"))
                        || !"unused".equals(text(coupon, "status"))) {
                    return Api.fail(-1, "优惠券不可用");
                }
                price = afterCoupon(coupon, price);
            }
            long id = store.newId();
            long now = System.currentTimeMillis();
            boolean reserved = !request.str("arrDepotTime").isEmpty();
            JsonObject order = new JsonObject();
            order.addProperty("owner", user.get("userName").getAsString());
            order.addProperty("scheduleId", String.valueOf(id));
            order.addProperty("trackId", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(now)) + id);
            order.addProperty("status", "waiting");
            order.addProperty("payStatus", "nopay");
            order.addProperty("orderType", reserved ? "reservation" : "realtime");
            order.addProperty("createTime", now);
            order.addProperty("deliveryTime", reserved ? request.str("deliveryStartTime") + " " + request.str("arrDepotTime")
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(now)));
            order.addProperty("vehicleTag", request.str("vehicleTag"));
            order.addProperty("area", request.str("area"));
            order.add("location", location);
            for (String key : new String[]{"vehicleAddiReq", "handlingReq", "remark"}) {
                JsonElement value = json(request.body.get(key));
                if (value.isJsonObject()) {
                    order.add(key, value);
                }
            }
            order.addProperty("isFirstPush", request.integer("isFirstPush", 0));
            order.addProperty("kilometers", km);
            double out = Math.max(0, km - params.get("UK").getAsDouble());
            order.addProperty("startKilometre", params.get("UK").getAsDouble());
            order.addProperty("startPrice", params.get("UP").getAsDouble());
            order.addProperty("outKilometre", round(out));
            order.addProperty("outKilometrePrice", round(out * params.get("OKP").getAsDouble()));
            order.addProperty("price", price);
            if (coupon != null) {
                order.addProperty("productId", request.str("productId"));
                coupon.addProperty("status", "use");
            }
            store.list("orders").add(order);
            return Api.ok(new JsonPrimitive(id));
        });

        // "paying" once a driver has the order (the app then opens payment); "pushing" while it waits for one.
        Api.userRoute(routes, store, "/cschedulev1/trunkCenter/getPushVehicleStatus", (request, user) -> {
            JsonObject order = order(store, user, request.str("id"));
            if (order == null) {
                return Api.fail(-1, "订单不存在");
            }
            String status = text(order, "status");
            return Api.ok("waiting".equals(status) ? "pushing" : "canceled".equals(status) ? "canceled" : "paying");
        });

        Api.userRoute(routes, store, "/cschedulev1/trunkCenter/search/searchItem", (request, user) -> {
            switch (request.str("searchItem")) {
                case "tccustomerorders":
                    return list(store, user, request.str("conditionStr1"), request.integer("pageNum", 1),
                            request.integer("pageSize", 20));
                case "tccustomerordersdetail": {
                    JsonObject order = order(store, user, request.str("id1"));
                    return order == null ? Api.fail(-1, "订单不存在") : Api.ok(detail(order));
                }
                case "tccustomernopayschedule": {
                    JsonObject latest = null;
                    for (JsonObject order : store.owned("orders", user)) {
                        if (unpaid(order) && (latest == null
                                || order.get("createTime").getAsLong() > latest.get("createTime").getAsLong())) {
                            latest = order;
                        }
                    }
                    return latest == null ? Api.fail(-1, "暂无未支付的订单") : Api.ok(notice(latest));
                }
                default:
                    return Api.fail(-1, "未知的查询");
            }
        });

        // Cancels an order that no driver has taken yet; a paid one is refunded.
        Api.userRoute(routes, store, "/cschedulev1/paymentCenter/payment/apptrack/refund", (request, user) -> {
            JsonObject order = order(store, user, request.str("scheduleId"));
            if (order == null) {
                order = order(store, user, request.str("trackId"));
            }
            if (order == null) {
                return Api.fail(-1, "订单不存在");
            }
            if (!"waiting".equals(text(order, "status"))) {
                return Api.fail(-1, "司机已接单，订单不能取消");
            }
            order.addProperty("status", "canceled");
            if ("paysuccess".equals(text(order, "payStatus"))) {
                order.addProperty("payStatus", "resucess");
            }
            JsonObject reply = Api.ok((JsonElement) null);
            reply.addProperty("message", "订单已取消");
            return reply;
        });

        // Rates a finished, paid order; it then counts as rated ("evaluation") and leaves the unAppraise tab.
        Api.userRoute(routes, store, "/cschedulev1/security/grade/create", (request, user) -> {
            JsonObject order = order(store, user, request.str("trackId"));
            if (order == null) {
                return Api.fail(-1, "订单不存在");
            }
            if (!"finished".equals(text(order, "status")) || !"paysuccess".equals(text(order, "payStatus"))) {
                return Api.fail(-1, "该订单不能评价");
            }
            Double score = number(request.str("score"));
            if (score == null || score <= 0 || score > 5) {
                return Api.fail(-1, "评分不能为空");
            }
            order.addProperty("status", "evaluation");
            order.addProperty("score", score);
            order.addProperty("gradeContext", request.str("context"));
            return Api.ok((JsonElement) null);
        });

        // The order again: its vehicle, stops, services and remarks (trackId, or the scheduleId in that field).
        Api.userRoute(routes, store, "/cschedulev1/trunkCenter/client/copy", (request, user) -> {
            JsonObject order = order(store, user, request.str("trackId"));
            if (order == null) {
                return Api.fail(-1, "订单不存在");
            }
            JsonObject result = new JsonObject();
            result.addProperty("vehicleTag", text(order, "vehicleTag"));
            result.add("location", order.get("location").deepCopy());
            for (String key : new String[]{"vehicleAddiReq", "handlingReq", "remark"}) {
                if (order.has(key)) {
                    result.add(key, order.get(key).deepCopy());
                }
            }
            result.add("isFirstPush", order.get("isFirstPush"));
            return Api.ok(result);
        });

        // The order and driver of an order notice.
        Api.userRoute(routes, store, "/cschedulev1/trunkCenter/track/push/detail", (request, user) -> {
            JsonObject order = order(store, user, request.str("trackId"));
            return order == null ? Api.fail(-1, "订单不存在") : Api.ok(notice(order));
        });
    }

    /**
     * Plays the driver app: the driver with that phone (from "drivers", else from the seed's "orderDrivers"; with no
     * such phone the first driver of "drivers", or when that is empty the first of "orderDrivers") takes the waiting
     * order whose id (scheduleId, as returned by schedule/create) is orderId. The owner gets an order notice.
     */
    public static void driverTakes(Store store, long orderId, String driverPhone) {
        synchronized (store) {
            JsonObject order = store.find("orders", "scheduleId", String.valueOf(orderId));
            if (order == null || !"waiting".equals(text(order, "status"))) {
                throw new IllegalArgumentException("no waiting order " + orderId);
            }
            JsonObject driver = driverByPhone(store, String.valueOf(driverPhone));
            if (driver == null) {
                JsonArray drivers = store.list("drivers").size() > 0 ? store.list("drivers") : store.list("orderDrivers");
                if (drivers.size() == 0) {
                    throw new IllegalStateException("no drivers");
                }
                driver = drivers.get(0).getAsJsonObject();
            }
            order.addProperty("status", "running");
            order.addProperty("driverName", text(driver, "name"));
            order.addProperty("driverPhone", text(driver, "phone"));
            order.addProperty("plateNum", text(driver, "plateNum"));
            order.addProperty("driverPic", text(driver, "headPic"));
            order.addProperty("driverVehicleType", vehicleName(driver.get("vehicleType")));
            notify(store, order, "driverSignNotice", "司机已接单",
                    "司机" + text(order, "driverName") + "（" + text(order, "plateNum") + "）已接单，正赶往装货点");
        }
    }

    /**
     * Plays the driver app: the driver delivers the running order whose id is orderId. It is then finished and, unless
     * already paid, waits for payment; the owner gets a payment notice then.
     */
    public static void driverFinishes(Store store, long orderId) {
        synchronized (store) {
            JsonObject order = store.find("orders", "scheduleId", String.valueOf(orderId));
            if (order == null || !"running".equals(text(order, "status"))) {
                throw new IllegalArgumentException("no running order " + orderId);
            }
            order.addProperty("status", "finished");
            order.addProperty("complain", "canComplain");
            if (!"paysuccess".equals(text(order, "payStatus"))) {
                notify(store, order, "noPayTrackNotice", "订单待支付",
                        "您的订单已送达，请支付运费" + plain(order.get("price").getAsDouble()) + "元");
            }
        }
    }

    /** The driver with that phone, among my drivers or the other drivers who take orders; null if none. */
    private static JsonObject driverByPhone(Store store, String phone) {
        JsonObject driver = store.find("drivers", "phone", phone);
        return driver != null ? driver : store.find("orderDrivers", "phone", phone);
    }

    private static void notify(Store store, JsonObject order, String type, String title, String content) {
        JsonObject pushContent = new JsonObject();
        pushContent.addProperty("content", content);
        pushContent.addProperty("trackId", text(order, "trackId"));
        JsonObject message = new JsonObject();
        message.addProperty("owner", text(order, "owner"));
        message.addProperty("pushMessageType", type);
        message.addProperty("pushTitle", title);
        message.addProperty("pushTime", String.valueOf(System.currentTimeMillis()));
        message.addProperty("pushContent", pushContent.toString());
        store.list("messages").add(message);
    }

    /** The page of the user's orders in that tab, newest first; a page past the last one is "{}" (no more). */
    private static JsonObject list(Store store, JsonObject user, String tab, int pageNum, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : store.owned("orders", user)) {
            String status = text(order, "status");
            boolean in;
            switch (tab) {
                case "processing":
                    in = "waiting".equals(status) || "running".equals(status) || unpaid(order);
                    break;
                case "unAppraise":
                    in = "finished".equals(status) && "paysuccess".equals(text(order, "payStatus"));
                    break;
                case "canceled":
                    in = "canceled".equals(status);
                    break;
                default:
                    in = true;
            }
            if (in) {
                rows.add(order);
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        int from = Math.max(0, (pageNum - 1) * pageSize);
        if (pageNum > 1 && from >= rows.size()) {
            return Api.ok(new JsonObject());
        }
        JsonArray page = new JsonArray();
        for (JsonObject order : rows.subList(Math.min(from, rows.size()), Math.min(from + pageSize, rows.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("trackId", text(order, "trackId"));
            row.addProperty("scheduleId", text(order, "scheduleId"));
            row.addProperty("status", text(order, "status"));
            row.addProperty("payStatus", text(order, "payStatus"));
            row.addProperty("orderType", text(order, "orderType"));
            row.addProperty("deliveryTime", text(order, "deliveryTime"));
            row.add("vehiclePrice", order.get("price"));
            row.addProperty("vehicleType", text(order, "vehicleTag"));
            JsonArray stops = order.getAsJsonArray("location");
            row.addProperty("startLocation", stops.get(0).toString());
            row.addProperty("endLocation", stops.get(stops.size() - 1).toString());
            row.addProperty("complain", text(order, "complain"));
            if (order.has("driverName")) {
                row.addProperty("headPic", text(order, "driverPic"));
                row.addProperty("driverName", text(order, "driverName"));
                row.addProperty("driverPhone", text(order, "driverPhone"));
                row.addProperty("plateNum", text(order, "plateNum"));
                row.addProperty("carName", text(order, "driverVehicleType"));
                JsonObject driver = driverByPhone(store, text(order, "driverPhone"));
                row.addProperty("grade", driver == null ? "" : text(driver, "grade"));
            }
            page.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", rows.size());
        result.add("rows", page);
        return Api.ok(result);
    }

    /** The order detail (OrderInfoActivity): fare parts as text, services and remarks as JSON text. */
    private static JsonObject detail(JsonObject order) {
        JsonObject result = new JsonObject();
        result.addProperty("estimateKilometre", plain(order.get("kilometers").getAsDouble()));
        result.addProperty("startKilometre", plain(order.get("startKilometre").getAsDouble()));
        result.addProperty("startPrice", plain(order.get("startPrice").getAsDouble()));
        result.addProperty("outKilometre", plain(order.get("outKilometre").getAsDouble()));
        result.addProperty("outKilometrePrice", plain(order.get("outKilometrePrice").getAsDouble()));
        result.addProperty("driverName", text(order, "driverName"));
        result.addProperty("driverPhone", text(order, "driverPhone"));
        result.addProperty("driverPic", text(order, "driverPic"));
        result.addProperty("driverVehicleType", text(order, "driverVehicleType"));
        result.addProperty("transportId", Long.parseLong(text(order, "scheduleId")));
        result.addProperty("trackId", text(order, "trackId"));
        result.addProperty("transportTime", text(order, "deliveryTime"));
        result.add("transportPrice", order.get("price"));
        result.addProperty("payStatus", text(order, "payStatus"));
        result.addProperty("specialVehicleType", order.has("vehicleAddiReq") ? order.get("vehicleAddiReq").toString() : "");
        result.addProperty("additionalServices", order.has("handlingReq") ? order.get("handlingReq").toString() : "");
        result.addProperty("remark", order.has("remark") ? order.get("remark").toString() : "");
        JsonArray locations = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("location")) {
            JsonObject stop = new JsonObject();
            stop.addProperty("address", text(e.getAsJsonObject(), "address"));
            stop.addProperty("consignee", text(e.getAsJsonObject(), "consignee"));
            stop.addProperty("phone", text(e.getAsJsonObject(), "phone"));
            stop.addProperty("type", text(e.getAsJsonObject(), "type"));
            locations.add(stop);
        }
        result.add("locations", locations);
        return result;
    }

    /** An order with its driver, first and last stop and price (unpaid order, order notice). */
    private static JsonObject notice(JsonObject order) {
        JsonObject result = new JsonObject();
        result.addProperty("headPic", text(order, "driverPic"));
        result.addProperty("driverName", text(order, "driverName"));
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("name", text(order, "vehicleTag"));
        result.add("vehicleTypeReq", vehicle);
        result.addProperty("plateNum", text(order, "plateNum"));
        result.addProperty("driverPhone", text(order, "driverPhone"));
        result.addProperty("trackId", text(order, "trackId"));
        result.add("createTime", order.get("createTime"));
        JsonArray stops = order.getAsJsonArray("location");
        result.add("firstLocation", stop(stops.get(0).getAsJsonObject()));
        result.add("lastLocation", stop(stops.get(stops.size() - 1).getAsJsonObject()));
        result.add("price", order.get("price"));
        result.addProperty("scheduleId", text(order, "scheduleId"));
        return result;
    }

    private static JsonObject stop(JsonObject location) {
        JsonObject stop = new JsonObject();
        stop.addProperty("address", text(location, "address"));
        stop.addProperty("consignee", text(location, "consignee"));
        stop.addProperty("phone", text(location, "phone"));
        return stop;
    }

    private static boolean unpaid(JsonObject order) {
        String payStatus = text(order, "payStatus");
        return "finished".equals(text(order, "status")) && ("nopay".equals(payStatus) || "payfail".equals(payStatus));
    }

    /** The user's order whose scheduleId or trackId is id, or null. */
    private static JsonObject order(Store store, JsonObject user, String id) {
        for (JsonObject order : store.owned("orders", user)) {
            if (!id.isEmpty() && (id.equals(text(order, "scheduleId")) || id.equals(text(order, "trackId")))) {
                return order;
            }
        }
        return null;
    }

    /** The coupon whose accountProductId is id (as text or number: the app may send "12.0" for 12), or null. */
    private static JsonObject coupon(Store store, String id) {
        Double number = number(id);
        for (JsonElement e : store.list("coupons")) {
            String own = text(e.getAsJsonObject(), "accountProductId");
            if (own.equals(id) || number != null && number.equals(number(own))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The price parameters (UK, UP, OKP, FWT) of that vehicle in the open area, or null. */
    private static JsonObject priceParams(Store store, String area, String vehicleTag) {
        JsonObject open = Home.openArea(store, area);
        if (open == null) {
            return null;
        }
        for (JsonElement e : open.getAsJsonArray("vehicles")) {
            if (vehicleTag.equals(text(e.getAsJsonObject(), "vehicleTag"))) {
                return e.getAsJsonObject().getAsJsonObject("priceParams");
            }
        }
        return null;
    }

    private static double fare(JsonObject params, double km) {
        return round(params.get("UP").getAsDouble()
                + Math.max(0, km - params.get("UK").getAsDouble()) * params.get("OKP").getAsDouble());
    }

    /**
     * The price after the coupon: nothing off below its usageMoneyLow; discountCoupons take off
     * (1 - preferenceContent) of the price, the other types preferenceContent yuan; at most maximumPreferentialAmount
     * when that is set.
     */
    private static double afterCoupon(JsonObject coupon, double price) {
        Double low = number(text(coupon, "usageMoneyLow"));
        if (low != null && price < low) {
            return price;
        }
        Double value = number(text(coupon, "preferenceContent"));
        double off = value == null ? 0 : "discountCoupons".equals(text(coupon, "type")) ? price * (1 - value) : value;
        Double max = number(text(coupon, "maximumPreferentialAmount"));
        if (max != null && max > 0) {
            off = Math.min(off, max);
        }
        return round(Math.max(0, price - off));
    }

    /** A driver's vehicle type: plain text, or JSON text / an object with a name. */
    private static String vehicleName(JsonElement vehicleType) {
        JsonElement value = json(vehicleType);
        return value.isJsonObject() ? text(value.getAsJsonObject(), "name") : value.isJsonNull() ? "" : value.getAsString();
    }

    /** The element, or the JSON it holds when it is JSON text; JsonNull when absent. */
    private static JsonElement json(JsonElement element) {
        if (element == null) {
            return JsonNull.INSTANCE;
        }
        String text = element.isJsonPrimitive() ? element.getAsString().trim() : "";
        if (text.startsWith("{") || text.startsWith("[")) {
            try {
                return new JsonParser().parse(text);
            } catch (RuntimeException e) {
                return element;
            }
        }
        return element;
    }

    /** The number the text holds (a finite one, not below 0), or null. */
    private static Double number(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            return Double.isInfinite(value) || Double.isNaN(value) || value < 0 ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** 5.0 as "5", 2.5 as "2.5". */
    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
