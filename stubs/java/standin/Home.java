package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Stand-in API: the home screen's areas and their vehicle types (seed: stubs/seed/home.json). */
final class Home {
    private Home() {
    }

    static void register(Map<String, Api.Handler> routes, Store store) {
        // area is "province,city,district" (or "province,city"): an area is open when its city is. A closed one
        // answers result null (the app looks for "null") and a message, which SelectCityActivity shows.
        Api.route(routes, "/cschedulev1/trunkCenter/getAreaIsPush", request -> {
            JsonObject area = openArea(store, request.str("area"));
            if (area == null) {
                JsonObject reply = Api.ok((JsonElement) null);
                reply.addProperty("message", "该城市暂未开通用车服务");
                return reply;
            }
            JsonArray result = new JsonArray();
            for (JsonElement e : area.getAsJsonArray("vehicles")) {
                JsonObject vehicle = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("vehicleTag", vehicle.get("vehicleTag").getAsString());
                row.addProperty("vehicleAttrs", vehicle.get("vehicleAttrs").toString());
                row.addProperty("paramType", vehicle.get("paramType").getAsString());
                row.addProperty("priceParams", vehicle.get("priceParams").toString());
                result.add(row);
            }
            return Api.ok(result);
        });
    }

    /** The open area (seed "areas") whose province and city the area text names, or null. */
    static JsonObject openArea(Store store, String areaText) {
        String[] parts = areaText.split(",");
        if (parts.length < 2) {
            return null;
        }
        for (JsonElement e : store.list("areas")) {
            JsonObject area = e.getAsJsonObject();
            if (area.get("province").getAsString().equals(parts[0]) && area.get("city").getAsString().equals(parts[1])) {
                return area;
            }
        }
        return null;
    }
}
