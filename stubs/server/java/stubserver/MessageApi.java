package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Messages, do-not-disturb settings and feedback (data/message.json). Each signed-in user has his own copy of
 * the seed messages addressed to him, with its read state; the categories (firstTab "4" service reminders,
 * "2" product notices, "3" system notices) hold sub-categories (secondTab). Listing a sub-category marks its
 * messages read. Each user has one do-not-disturb record, made on first read. Feedback is stored with its type.
 */
public final class MessageApi implements Module {
    private static final Map<StubServer, MessageApi> INSTANCES = new WeakHashMap<>();
    private static final String[] NOTICE_FLAGS = {"closeOrderNotice", "closeSubscribeNotice", "closeWorkOrderNotice",
            "closeGoodsNotice", "closeSystemNotice", "receiptRevisitNotice"};

    private final JsonObject data = Data.read("message.json").getAsJsonObject();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, JsonObject> noticeConfigs = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();

    public MessageApi() {
        Map<String, String> firstTabs = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            firstTabs.put(category.get("secondTab").getAsString(), category.get("firstTab").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject seed = e.getAsJsonObject();
            for (JsonElement user : seed.getAsJsonArray("users")) {
                JsonObject message = seed.deepCopy();
                message.remove("users");
                message.addProperty("id", seed.get("id").getAsString() + "-" + user.getAsString());
                message.addProperty("userId", user.getAsString());
                message.addProperty("firstTab", firstTabs.get(seed.get("secondTab").getAsString()));
                message.addProperty("hasReaded", false);
                messages.add(message);
            }
        }
    }

    /** The module installed in the given server (for tests that look at what the app stored). */
    public static MessageApi of(StubServer server) {
        synchronized (INSTANCES) {
            return INSTANCES.get(server);
        }
    }

    /** The feedback stored so far: userId, type, content, createTime. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    @Override
    public void register(StubServer server) {
        synchronized (INSTANCES) {
            INSTANCES.put(server, this);
        }

        // The sub-categories of a category with the latest message and the unread count of each.
        server.post("/app/newMsg/queryByFirstType", call -> {
            String firstTab = call.required("firstTab", "消息分类不能为空");
            JsonArray rows = new JsonArray();
            synchronized (this) {
                for (JsonObject category : categories(firstTab)) {
                    List<JsonObject> list = messagesOf(call, firstTab, category.get("secondTab").getAsString());
                    int unread = 0;
                    for (JsonObject m : list) if (!m.get("hasReaded").getAsBoolean()) unread++;
                    JsonObject row = new JsonObject();
                    row.add("subTitle", category.get("subTitle"));
                    row.add("title", list.isEmpty() ? null : list.get(0).get("msgTitle"));
                    row.add("formatTime", list.isEmpty() ? null : list.get(0).get("sendTime"));
                    row.addProperty("icon", call.absolute(category.get("icon").getAsString()));
                    row.addProperty("count", unread);
                    row.addProperty("countText", unread > 99 ? "99+" : String.valueOf(unread));
                    row.addProperty("firstTab", firstTab);
                    row.add("secondTab", category.get("secondTab"));
                    rows.add(row);
                }
            }
            return Reply.wrapped(rows);
        });

        // The messages of a sub-category, newest first, as they were; listing them marks them read.
        server.post("/app/newMsg/queryBySecondType", call -> {
            String firstTab = call.required("firstTab", "消息分类不能为空");
            String secondTab = call.required("secondTab", "消息分类不能为空");
            boolean known = false;
            for (JsonObject category : categories(firstTab)) known |= category.get("secondTab").getAsString().equals(secondTab);
            if (!known) return Reply.fail(500, "消息分类不存在");
            JsonArray list = new JsonArray();
            synchronized (this) {
                for (JsonObject m : messagesOf(call, firstTab, secondTab)) {
                    JsonObject item = m.deepCopy();
                    item.remove("userId");
                    if (item.has("JumpManualUrl")) item.addProperty("JumpManualUrl", call.absolute(item.get("JumpManualUrl").getAsString()));
                    list.add(item);
                    m.addProperty("hasReaded", true);
                }
            }
            return Reply.wrapped(list);
        });

        // Marks every message of a category read; data is the number of messages it marked.
        server.post("/app/newMsg/readAllMsg", call -> {
            String firstTab = call.required("firstTab", "消息分类不能为空");
            if (categories(firstTab).isEmpty()) return Reply.fail(500, "消息分类不存在");
            int marked = 0;
            synchronized (this) {
                for (JsonObject m : messagesOf(call, firstTab, null)) {
                    if (!m.get("hasReaded").getAsBoolean()) marked++;
                    m.addProperty("hasReaded", true);
                }
            }
            return Reply.ok(String.valueOf(marked));
        });

        // The number of the user's unread messages (the badge on the home tab's message icon).
        server.post("/app/newMsg/existNotReadMsg", call -> {
            int unread = 0;
            synchronized (this) {
                for (JsonObject m : messagesOf(call, null, null)) if (!m.get("hasReaded").getAsBoolean()) unread++;
            }
            return Reply.ok(unread);
        });

        server.get("/app/mechan/msgNoticeConfig", call -> Reply.wrapped(noticeConfig(call)));

        // Stores the whole do-not-disturb record (all six flags, each 0 or 1) and answers it.
        server.put("/app/mechan/msgNoticeConfig", call -> {
            synchronized (this) {
                JsonObject config = noticeConfig(call);
                String id = call.param("id");
                if (id != null && !id.equals(config.get("id").getAsString())) return Reply.fail(500, "勿扰设置不存在");
                JsonObject updated = config.deepCopy();
                for (String flag : NOTICE_FLAGS) {
                    String value = call.required(flag, flag + " 不能为空");
                    if (!value.equals("0") && !value.equals("1")) return Reply.fail(500, flag + " 只能是0或1");
                    updated.addProperty(flag, Integer.parseInt(value));
                }
                noticeConfigs.put(config.get("mechanUserId").getAsString(), updated);
                return Reply.wrapped(updated);
            }
        });

        server.put("/app/content/queryAllFeedbackType", call -> Reply.wrapped(data.get("feedbackTypes")));

        // Stores feedback: the text must not be blank and the type must be "0" (none chosen) or a listed type.
        server.put("/app/content/saveFeedback", call -> {
            String content = call.required("content", "请输入反馈内容").trim();
            String type = call.param("type", "0");
            boolean known = type.equals("0");
            for (JsonElement e : data.getAsJsonArray("feedbackTypes")) known |= e.getAsJsonObject().get("status").getAsString().equals(type);
            if (!known) return Reply.fail(500, "反馈类型不存在");
            JsonObject item = new JsonObject();
            synchronized (this) {
                item.addProperty("id", String.valueOf(feedback.size() + 1));
                item.addProperty("userId", call.session().userId);
                item.addProperty("type", type);
                item.addProperty("content", content);
                item.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                feedback.add(item);
            }
            server.log("feedback from " + call.session().userId + " (type " + type + "): " + content);
            return Reply.ok(item);
        });
    }

    private List<JsonObject> categories(String firstTab) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("firstTab").getAsString().equals(firstTab)) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The signed-in user's messages, of a category and sub-category when given, newest first. */
    private List<JsonObject> messagesOf(Call call, String firstTab, String secondTab) {
        String userId = call.session().userId;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages) {
            if (!m.get("userId").getAsString().equals(userId)) continue;
            if (firstTab != null && !firstTab.equals(m.get("firstTab").getAsString())) continue;
            if (secondTab != null && !secondTab.equals(m.get("secondTab").getAsString())) continue;
            list.add(m);
        }
        list.sort(Comparator.comparing((JsonObject m) -> m.get("sendTime").getAsString()).reversed());
        return list;
    }

    /** The user's do-not-disturb record, made with every notice on (all flags 0) on first use. */
    private synchronized JsonObject noticeConfig(Call call) {
        String userId = call.session().userId;
        return noticeConfigs.computeIfAbsent(userId, id -> {
            JsonObject config = new JsonObject();
            config.addProperty("id", String.valueOf(noticeConfigs.size() + 1));
            config.addProperty("mechanUserId", id);
            for (String flag : NOTICE_FLAGS) config.addProperty(flag, 0);
            return config;
        });
    }
}
