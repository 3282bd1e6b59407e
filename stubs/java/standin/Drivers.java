package standin;

import static standin.Store.owner;
import static standin.Store.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in API: the account's drivers (seed: stubs/seed/drivers.json). "drivers" is the registry of drivers
 * (userId, name, phone, vehicleType as JSON text, photos ...); "myDrivers" holds which driver each owner has added
 * ({owner, userId}).
 */
final class Drivers {
    private Drivers() {
    }

    static void register(Map<String, Api.Handler> routes, Store store) {
        // pageNum, pageSize: the owner's drivers in the order they were added.
        Api.userRoute(routes, store, "/cschedulev1/driverManage/driver/my_drivers", (request, user) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : store.list("myDrivers")) {
                JsonObject link = e.getAsJsonObject();
                if (owner(user).equals(link.get("owner").getAsString())) {
                    JsonObject driver = store.find("drivers", "userId", link.get("userId").getAsString());
                    if (driver != null) {
                        mine.add(driver);
                    }
                }
            }
            int pageNum = Math.max(1, request.integer("pageNum", 1));
            int pageSize = Math.max(1, request.integer("pageSize", 20));
            JsonArray list = new JsonArray();
            for (int i = (pageNum - 1) * pageSize; i < mine.size() && i < pageNum * pageSize; i++) {
                JsonObject driver = mine.get(i);
                JsonObject row = new JsonObject();
                row.add("userId", driver.get("userId"));
                row.add("name", driver.get("name"));
                row.add("headPic", driver.get("headPic"));
                row.add("grade", driver.get("grade"));
                row.add("plateNum", driver.get("plateNum"));
                // The row shows it as text after the plate number: the vehicle type's name.
                row.addProperty("vehicleType", vehicleName(driver));
                list.add(row);
            }
            JsonObject result = new JsonObject();
            result.addProperty("total", mine.size());
            result.add("list", list);
            return Api.ok(result);
        });

        // phone: 0 added, -2 no such driver, -3 already added, -1 other failure (message).
        Api.userRoute(routes, store, "/cschedulev1/driverManage/driver/add_driver", (request, user) -> {
            String phone = request.str("phone").trim();
            if (phone.isEmpty()) {
                return Api.fail(-1, "请输入司机手机号");
            }
            JsonObject driver = store.find("drivers", "phone", phone);
            if (driver == null) {
                return Api.fail(-2, "该司机不存在");
            }
            String userId = driver.get("userId").getAsString();
            if (link(store, owner(user), userId) != null) {
                return Api.fail(-3, "该司机已添加");
            }
            JsonObject link = new JsonObject();
            link.addProperty("owner", owner(user));
            link.add("userId", driver.get("userId"));
            store.list("myDrivers").add(link);
            return Api.ok((JsonElement) null);
        });

        // userIds: the numbers of the drivers to take off the owner's list.
        Api.userRoute(routes, store, "/cschedulev1/driverManage/driver/delete_driver", (request, user) -> {
            Set<Long> userIds = new HashSet<>();
            JsonElement ids = request.body.get("userIds");
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    userIds.add(number(id.getAsString()));
                }
            }
            JsonArray links = store.list("myDrivers");
            for (int i = links.size() - 1; i >= 0; i--) {
                JsonObject link = links.get(i).getAsJsonObject();
                if (owner(user).equals(link.get("owner").getAsString()) && userIds.contains(number(link.get("userId").getAsString()))) {
                    links.remove(i);
                }
            }
            JsonObject reply = Api.ok((JsonElement) null);
            reply.addProperty("message", "删除成功");
            return reply;
        });

        // userId (text): one driver's detail from the registry.
        Api.userRoute(routes, store, "/cschedulev1/drivermanage/custmertransportdriverget", (request, user) -> {
            JsonObject driver = store.find("drivers", "userId", request.str("userId"));
            if (driver == null) {
                return Api.fail(-1, "该司机不存在");
            }
            return Api.ok(driver.deepCopy());
        });
    }

    /** The owner's link to that driver, or null. */
    private static JsonObject link(Store store, String owner, String userId) {
        for (JsonElement e : store.list("myDrivers")) {
            JsonObject link = e.getAsJsonObject();
            if (owner.equals(link.get("owner").getAsString()) && number(userId) == number(link.get("userId").getAsString())) {
                return link;
            }
        }
        return null;
    }

    /** The name inside the driver's vehicleType JSON text. */
    private static String vehicleName(JsonObject driver) {
        JsonElement type = driver.get("vehicleType");
        if (type == null || type.isJsonNull()) {
            return "";
        }
        JsonElement parsed = new JsonParser().parse(type.getAsString());
        return parsed.isJsonObject() && parsed.getAsJsonObject().has("name") ? parsed.getAsJsonObject().get("name").getAsString() : "";
    }
}
