package standin;

import static standin.Store.owner;
import static standin.Store.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in API: messages, complaints and feedback (seed: stubs/seed/messages.json).
 * "messages": {owner, pushMessageType ("systemMessage"; order notices "noPayTrackNotice", "driverSignNotice"),
 * pushTitle, pushTime (ms as text), pushContent (JSON text: content, trackId)}.
 * "complaints": {owner, trackId, type, context, createTime}.
 * "feedback": {owner, content, feedbackImg[] (picture URLs; absent: the app sends none), feedbackTime,
 * replyTime (ms as text, "" before a reply), platformReply}.
 */
public final class Messages {
    private Messages() {
    }

    static void register(Map<String, Api.Handler> routes, Store store) {
        // endPoint "CUSTOMER", pageNo, pageSize: the owner's messages, newest first.
        Api.userRoute(routes, store, "/customerv1/messagerCenter/message/getPersonalPushedMessage", (request, user) -> {
            List<JsonObject> mine = mine(store, "messages", user);
            mine.sort((a, b) -> Long.compare(number(b.get("pushTime").getAsString()), number(a.get("pushTime").getAsString())));
            int pageNo = Math.max(1, request.integer("pageNo", 1));
            int pageSize = Math.max(1, request.integer("pageSize", 20));
            JsonArray list = new JsonArray();
            for (int i = (pageNo - 1) * pageSize; i < mine.size() && i < pageNo * pageSize; i++) {
                JsonObject message = mine.get(i);
                JsonObject row = new JsonObject();
                row.add("pushMessageType", message.get("pushMessageType"));
                row.add("pushTitle", message.get("pushTitle"));
                row.add("pushTime", message.get("pushTime"));
                row.add("pushContent", message.get("pushContent"));
                list.add(row);
            }
            JsonObject pager = new JsonObject();
            pager.addProperty("pageSize", pageSize);
            JsonObject result = new JsonObject();
            result.add("pager", pager);
            result.add("list", list);
            return Api.ok(result);
        });

        // trackId, type, context: a complaint about a finished order of the owner's, one per order.
        Api.userRoute(routes, store, "/cschedulev1/security/complain/create", (request, user) -> {
            long trackId = number(request.str("trackId"));
            JsonObject order = null;
            for (JsonObject o : mine(store, "orders", user)) {
                if (o.has("trackId") && number(o.get("trackId").getAsString()) == trackId) {
                    order = o;
                }
            }
            if (order == null) {
                return Api.fail(-1, "订单不存在");
            }
            if (!"finished".equals(order.has("status") ? order.get("status").getAsString() : "")) {
                return Api.fail(-1, "订单未完成，不能投诉");
            }
            for (JsonObject complaint : mine(store, "complaints", user)) {
                if (number(complaint.get("trackId").getAsString()) == trackId) {
                    return Api.fail(-1, "该订单已投诉，请勿重复提交");
                }
            }
            JsonObject complaint = new JsonObject();
            complaint.addProperty("owner", owner(user));
            complaint.addProperty("trackId", trackId);
            complaint.addProperty("type", request.str("type"));
            complaint.addProperty("context", request.str("context"));
            complaint.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            store.list("complaints").add(complaint);
            order.addProperty("complain", "complained");
            return Api.ok((JsonElement) null);
        });

        // Multipart: str = JSON text {token, content}.
        Api.route(routes, "/driverv1/serviceCenter/customer_service/feedback", request -> {
            JsonObject str = new JsonParser().parse(request.str("str")).getAsJsonObject();
            String userName = store.sessions.get(str.has("token") ? str.get("token").getAsString() : "");
            if (userName == null) {
                return Api.fail(-1001, "登录超时，请重新登录");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("owner", userName);
            feedback.addProperty("content", str.has("content") ? str.get("content").getAsString() : "");
            feedback.addProperty("feedbackTime", String.valueOf(System.currentTimeMillis()));
            feedback.addProperty("replyTime", "");
            feedback.addProperty("platformReply", "");
            store.list("feedback").add(feedback);
            return Api.ok((JsonElement) null);
        });

        // pageNum, pageSize: the owner's feedback, newest first; result "" when there is none.
        Api.userRoute(routes, store, "/cschedulev1/servicecenter/feedbackList", (request, user) -> {
            List<JsonObject> mine = mine(store, "feedback", user);
            if (mine.isEmpty()) {
                return Api.ok("");
            }
            mine.sort((a, b) -> Long.compare(number(b.get("feedbackTime").getAsString()), number(a.get("feedbackTime").getAsString())));
            int pageNum = Math.max(1, request.integer("pageNum", 1));
            int pageSize = Math.max(1, request.integer("pageSize", 20));
            JsonArray rows = new JsonArray();
            for (int i = (pageNum - 1) * pageSize; i < mine.size() && i < pageNum * pageSize; i++) {
                JsonObject feedback = mine.get(i);
                JsonObject row = new JsonObject();
                row.add("content", feedback.get("content"));
                if (feedback.has("feedbackImg")) {
                    row.add("feedbackImg", feedback.get("feedbackImg"));
                }
                row.add("feedbackTime", feedback.get("feedbackTime"));
                row.add("replyTime", feedback.get("replyTime"));
                row.add("platformReply", feedback.get("platformReply"));
                rows.add(row);
            }
            JsonObject result = new JsonObject();
            result.addProperty("total", mine.size());
            result.add("rows", rows);
            return Api.ok(result);
        });
    }

    /**
     * The platform answers a feedback: index is its place in the "feedback" collection (in the order they were
     * sent). For a test, or a person trying the app, to play the reply that the platform's staff would write.
     */
    public static void reply(Store store, int index, String text) {
        synchronized (store) {
            JsonObject feedback = store.list("feedback").get(index).getAsJsonObject();
            feedback.addProperty("platformReply", text);
            feedback.addProperty("replyTime", String.valueOf(System.currentTimeMillis()));
        }
    }

    /** The items of the collection that belong to the user. */
    private static List<JsonObject> mine(Store store, String collection, JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : store.list(collection)) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("owner") && owner(user).equals(item.get("owner").getAsString())) {
                mine.add(item);
            }
        }
        return mine;
    }

}
