package standin;

import static standin.Store.text;
import static standin.Store.owner;
import static standin.Store.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in API: saved lines (seed: stubs/seed/lines.json). Collection "lines": {owner, depotId (number), depotName,
 * addressListResult[]{addressDesc, province, city, county, deliveryAddr, longitude, latitude, consignee, phone,
 * sourceChannels, type "0" start / "1" end}}, the start first.
 */
final class Lines {
    /** The stop fields the list answers with. */
    private static final String[] ADDRESS_FIELDS = {"addressDesc", "deliveryAddr", "consignee", "phone", "city", "province",
            "county", "latitude", "longitude"};
    /** The stop fields a create or edit stores. */
    private static final String[] STOP_FIELDS = {"addressDesc", "province", "city", "county", "deliveryAddr", "longitude",
            "latitude", "consignee", "phone", "sourceChannels", "type"};

    private Lines() {
    }

    static void register(Map<String, Api.Handler> routes, Store store) {
        // pageNum, pageSize: the owner's lines, each with its stops.
        Api.userRoute(routes, store, "/cschedulev1/depotManage/line_manage/get_lines_list", (request, user) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : store.list("lines")) {
                if (owner(user).equals(e.getAsJsonObject().get("owner").getAsString())) {
                    mine.add(e.getAsJsonObject());
                }
            }
            int pageNum = Math.max(1, request.integer("pageNum", 1));
            int pageSize = Math.max(1, request.integer("pageSize", 20));
            JsonArray rows = new JsonArray();
            for (int i = (pageNum - 1) * pageSize; i < mine.size() && i < pageNum * pageSize; i++) {
                JsonObject line = mine.get(i);
                JsonObject row = new JsonObject();
                row.add("depotName", line.get("depotName"));
                row.add("depotId", line.get("depotId"));
                JsonArray addresses = new JsonArray();
                for (JsonElement s : line.getAsJsonArray("addressListResult")) {
                    addresses.add(copy(s.getAsJsonObject(), ADDRESS_FIELDS));
                }
                row.add("addressListResult", addresses);
                rows.add(row);
            }
            JsonObject result = new JsonObject();
            result.add("rows", rows);
            return Api.ok(result);
        });

        // depotId: the ids (as text) of the owner's lines to delete.
        Api.userRoute(routes, store, "/cschedulev1/depotManage/line_manage/delete_lines", (request, user) -> {
            Set<Long> depotIds = new HashSet<>();
            JsonElement ids = request.body.get("depotId");
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    depotIds.add(number(id.getAsString()));
                }
            }
            JsonArray lines = store.list("lines");
            for (int i = lines.size() - 1; i >= 0; i--) {
                JsonObject line = lines.get(i).getAsJsonObject();
                if (owner(user).equals(line.get("owner").getAsString()) && depotIds.contains(number(line.get("depotId").getAsString()))) {
                    lines.remove(i);
                }
            }
            return Api.ok((JsonElement) null);
        });

        // depotId (int), depotName, lineList[]: replaces the name and the stops of one of the owner's lines.
        Api.userRoute(routes, store, "/cschedulev1/depotManage/line_manage/edit_lines", (request, user) -> {
            long depotId = number(request.str("depotId"));
            for (JsonElement e : store.list("lines")) {
                JsonObject line = e.getAsJsonObject();
                if (owner(user).equals(line.get("owner").getAsString()) && depotId == number(line.get("depotId").getAsString())) {
                    line.addProperty("depotName", request.str("depotName"));
                    line.add("addressListResult", stops(request));
                    JsonObject reply = Api.ok((JsonElement) null);
                    reply.addProperty("message", "修改成功");
                    return reply;
                }
            }
            return Api.fail(-1, "线路不存在");
        });

        // depotName, lineList[]: a new line of the owner's (misc/Urls.CREATELINES).
        Api.userRoute(routes, store, "/cschedulev1/depotManage/line_manage/create_lines", (request, user) -> {
            JsonObject line = new JsonObject();
            line.addProperty("owner", owner(user));
            line.addProperty("depotId", store.newId());
            line.addProperty("depotName", request.str("depotName"));
            line.add("addressListResult", stops(request));
            store.list("lines").add(line);
            JsonObject reply = Api.ok((JsonElement) null);
            reply.addProperty("message", "添加成功");
            return reply;
        });
    }

    /** The request's lineList as stored stops: the start (type "0") first, then the ends in their order. */
    private static JsonArray stops(StandInServer.Request request) {
        JsonArray starts = new JsonArray();
        JsonArray ends = new JsonArray();
        JsonElement lineList = request.body.get("lineList");
        if (lineList != null && lineList.isJsonArray()) {
            for (JsonElement e : lineList.getAsJsonArray()) {
                JsonObject stop = copy(e.getAsJsonObject(), STOP_FIELDS);
                ("0".equals(text(stop, "type")) ? starts : ends).add(stop);
            }
        }
        starts.addAll(ends);
        return starts;
    }

    private static JsonObject copy(JsonObject from, String[] fields) {
        JsonObject to = new JsonObject();
        for (String field : fields) {
            to.addProperty(field, text(from, field));
        }
        return to;
    }

}
