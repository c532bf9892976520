/*
 * Serves the share-helper feed, the share-card settings and the poster endpoints from share.json,
 * and keeps all later changes in memory only. The constructor copies the listed posts, expands
 * each series into numbered daily posts, and seeds the favourites of each user. Handlers use the
 * session's user id to choose that user's favourites set, share times and card. A card is built
 * from the account and the defaults on first use, and an edit changes only the listed card fields.
 * Feed lists are filtered by column and key, sorted newest or most shared first, and paged. They
 * are then deep-copied by view, so the absolute urls and the per-user isCollent flag do not touch
 * the stored posts. A poster made from a template is a generated PNG whose colour and size (a
 * fifth of the template's) are read from the template's url.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The share helper (朋友圈助手), the share-card settings and the poster center (data/share.json):
 * categories, the feed by category with hot/new sorting, search and paging, favourites and share records per
 * user (share totals), card settings per user, poster templates and the posters made from a template and the
 * user's card. (Uploads, /resmgr/upload, are AccountApi's.)
 */
final class ShareApi implements Module {
    private static final String[] CARD_FIELDS = {"carteMobile", "carteName", "certificateNumber", "icon", "orgName",
            "qrCode", "showCertificate", "title", "workYear", "sign", "showIcon", "showTitle", "showWorkYear",
            "showQrCode", "showCarte", "showSign", "previewImg", "qrCodeType", "wechatStoreQrCode",
            "consultantQrCode", "wechatStoreUrl", "consultantUrl", "agnetConsultantUrl"};

    private final JsonObject data = Data.read("share.json").getAsJsonObject();
    private final String platCode = data.get("platCode").getAsString();
    private final List<JsonObject> posts = new ArrayList<>();
    private final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
    /** Per user, the times of their shares. */
    private final Map<String, List<Long>> shares = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> cards = new ConcurrentHashMap<>();
    private final Map<String, Integer> posterViews = new ConcurrentHashMap<>();

    ShareApi() {
        for (JsonElement e : data.getAsJsonArray("posts")) posts.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            LocalDate day = LocalDate.parse(s.get("firstDay").getAsString());
            for (int i = 1; i <= s.get("count").getAsInt(); i++) {
                JsonObject post = new JsonObject();
                post.addProperty("id", s.get("columnId").getAsString() + "-" + i);
                post.add("columnId", s.get("columnId"));
                post.add("roleName", s.get("roleName"));
                post.add("headImage", s.get("headImage"));
                post.addProperty("publishTime", day.plusDays(i) + " 09:00:00");
                post.addProperty("content", String.format(s.get("content").getAsString(), i));
                post.addProperty("sign", "");
                post.addProperty("shareTimes", (i * 7) % 25);
                post.addProperty("isShare", true);
                post.addProperty("momentsType", 6);
                post.add("tags", s.get("tags"));
                JsonArray images = new JsonArray();
                images.add(s.get("image"));
                post.add("linkContent", images);
                posts.add(post);
            }
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("favorites").entrySet()) {
            Set<String> ids = favoritesOf(e.getKey());
            for (JsonElement id : e.getValue().getAsJsonArray()) ids.add(id.getAsString());
        }
    }

    @Override
    public void register(StubServer server) {
        server.post("/api/assistants/typeList", call -> Reply.ok(tree(id -> true)));
        server.get("/api/assistants/hotSearch", call -> Reply.ok(data.get("hotSearch")));
        server.post("/api/assistants/typeList/search", call -> {
            String key = call.required("queryKey", "queryKey 不能为空");
            return Reply.ok(tree(column -> posts.stream().anyMatch(p -> inColumn(p, column, false) && matches(p, key))));
        });
        server.post("/api/assistants/typeList/collect", call -> {
            Set<String> kept = favoritesOf(call.session().userId);
            return Reply.ok(tree(column -> posts.stream().anyMatch(p -> inColumn(p, column, false) && kept.contains(id(p)))));
        });
        server.post("/api/assistants/list/bak", call -> {
            String operate = call.param("operateType", "2");
            Set<String> kept = favoritesOf(call.session().userId);
            if ("1".equals(operate) || "5".equals(operate)) {
                String id = call.required("id", "id 不能为空");
                if (post(id) == null) return Reply.fail(500, "内容不存在");
                if ("1".equals(operate)) kept.add(id); else kept.remove(id);
                return Reply.ok(true);
            }
            String column = call.required("columnId", "columnId 不能为空");
            String key = call.param("queryKey");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : posts) {
                if (inColumn(p, column, true) && (key == null || key.isEmpty() || matches(p, key))) list.add(p);
            }
            Comparator<JsonObject> order = "share_times".equals(call.param("desc"))
                    ? Comparator.comparingInt((JsonObject p) -> p.get("shareTimes").getAsInt())
                    : Comparator.comparingLong((JsonObject p) -> millis(p.get("publishTime").getAsString()));
            list.sort(order.reversed());
            return Reply.ok(view(call, page(list, call), kept));
        });
        server.post("/api/assistants/collctList", call -> {
            Set<String> kept = favoritesOf(call.session().userId);
            String column = call.param("columnId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : posts) {
                if (kept.contains(id(p)) && (column == null || inColumn(p, column, true))) list.add(p);
            }
            list.sort(Comparator.comparingLong((JsonObject p) -> millis(p.get("publishTime").getAsString())).reversed());
            return Reply.ok(view(call, page(list, call), kept));
        });
        server.post("/api/assistants/share", call -> {
            JsonObject p = post(call.required("id", "id 不能为空"));
            if (p == null) return Reply.fail(500, "内容不存在");
            synchronized (p) {
                p.addProperty("shareTimes", p.get("shareTimes").getAsInt() + 1);
            }
            shares.computeIfAbsent(call.session().userId, k -> new ArrayList<>()).add(System.currentTimeMillis());
            return Reply.ok(true);
        });
        server.get("/api/assistants/shareTotal", call -> {
            List<Long> times = shares.getOrDefault(call.session().userId, new ArrayList<>());
            Set<LocalDate> days = new HashSet<>();
            long weekAgo = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
            int week = 0;
            for (long t : times) {
                days.add(Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate());
                if (t >= weekAgo) week++;
            }
            JsonObject total = new JsonObject();
            total.addProperty("sharingDays", String.valueOf(days.size()));
            total.addProperty("shareWeek", String.valueOf(week));
            total.addProperty("shareCount", String.valueOf(times.size()));
            return Reply.ok(total);
        });
        // The article of a post (type 8): data is {title, content}, content in HTML.
        server.get("/api/assistants/article/*", call -> {
            JsonObject p = post(call.path.substring("/api/assistants/article/".length()));
            if (p == null || !p.has("article")) return Reply.fail(500, "文章不存在");
            JsonObject article = p.getAsJsonObject("article");
            JsonObject body = new JsonObject();
            body.add("title", article.get("title"));
            body.add("content", article.get("body"));
            return Reply.ok(body);
        });
        // Videos of the posts: a snapshot (an image) when asked with x-oss-process, else the file.
        server.open("GET", "/media/*", call -> call.param("x-oss-process") != null
                ? Reply.bytes("image/png", png(320, 180, 0x455a64, null))
                : Reply.bytes("video/mp4", ("video " + call.path).getBytes(StandardCharsets.UTF_8)));

        server.get("/api/userCarte/query/detail", call -> Reply.ok(absoluteCard(call, card(call))));

        // The business card page (the card settings' preview button): picks a link for fans in the app's selector
        // and previews the share card on a post's image, both through the app's AppBridge plugin.
        server.open("GET", "/apps/businessCard", call -> {
            String image = call.absolute(posts.get(0).getAsJsonArray("linkContent").get(0).getAsString());
            return WebApi.page("我的名片", "<p><button onclick=\"bridge('selectFansLink', ['" + call.absolute("/apps/fans/links")
                    + "'], function (l) { document.getElementById('result').textContent = l.title + ' ' + l.url; })\">选择推广链接</button>"
                    + " <button onclick=\"bridge('previewShareCard', ['" + image + "'])\">预览分享卡片</button> <span id=\"result\"></span></p>"
                    + WebApi.BRIDGE_SCRIPT);
        });
        // The fans-link selector's page: the share helper's articles; a tap hands the chosen one back to the app.
        server.open("GET", "/apps/fans/links", call -> {
            StringBuilder body = new StringBuilder("<ul>");
            for (JsonObject p : posts) {
                if (!p.has("article")) continue;
                JsonObject article = p.getAsJsonObject("article");
                String[] link = {article.get("title").getAsString(), p.get("content").getAsString(),
                        call.absolute(article.get("coverImg").getAsString()), call.absolute("/api/assistants/article/" + id(p))};
                body.append("<li onclick=\"FansLinkSelector.returnShareData(");
                for (int i = 0; i < link.length; i++) {
                    body.append(i == 0 ? "'" : ", '").append(URLEncoder.encode(link[i], StandardCharsets.UTF_8)).append("'");
                }
                body.append(")\">").append(link[0]).append("</li>");
            }
            return WebApi.page("选择推广链接", body.append("</ul>").toString());
        });
        server.post("/api/userCarte/edit", call -> {
            JsonObject card = card(call);
            JsonObject body = call.json().getAsJsonObject();
            synchronized (card) {
                for (String field : CARD_FIELDS) {
                    if (body.has(field) && !body.get(field).isJsonNull()) card.add(field, body.get(field));
                }
            }
            return Reply.ok(true);
        });

        server.get("/app/material/poster/list", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("posters")) list.add(poster(call, e.getAsJsonObject()));
            return Reply.ok(list);
        });
        server.get("/app/material/poster/detail", call -> {
            String id = call.required("id", "id 不能为空");
            for (JsonElement e : data.getAsJsonArray("posters")) {
                if (id.equals(e.getAsJsonObject().get("id").getAsString())) return Reply.ok(poster(call, e.getAsJsonObject()));
            }
            return Reply.fail(500, "海报不存在");
        });
        server.post("/app/material/dataTimes", call -> {
            posterViews.merge(call.required("articleId", "articleId 不能为空"), 1, Integer::sum);
            return Reply.ok(new JsonArray());
        });
        // The poster made from a template: the template's picture with a band below carrying the card, the
        // user's (type 1) or the product's (type 2); the card's text is kept in the PNG's comment.
        server.post("/app/material/product/createPosterImg", call -> {
            String posterUrl = call.required("posterUrl", "posterUrl 不能为空");
            JsonObject template = null;
            for (JsonElement e : data.getAsJsonArray("posters")) {
                if (posterUrl.endsWith(e.getAsJsonObject().get("url").getAsString())) template = e.getAsJsonObject();
            }
            if (template == null) return Reply.fail(500, "海报模板不存在");
            Matcher m = Pattern.compile("/img/(\\d+)x(\\d+)/([0-9a-fA-F]{6})\\.png").matcher(template.get("url").getAsString());
            if (!m.find()) return Reply.fail(500, "海报模板无效");
            String card;
            if ("1".equals(call.param("type"))) {
                JsonElement vo = call.json().getAsJsonObject().get("userCarteVO");
                JsonObject user = vo != null && vo.isJsonObject() ? vo.getAsJsonObject() : card(call);
                card = "user:" + text(user, "carteName") + " " + text(user, "carteMobile");
            } else {
                card = "product:" + call.param("productCode", template.get("productCode").getAsString());
            }
            int width = Integer.parseInt(m.group(1)) / 5, height = Integer.parseInt(m.group(2)) / 5;
            return Reply.bytes("image/png", png(width, height, Integer.parseInt(m.group(3), 16), card));
        });
    }

    private interface ColumnTest {
        boolean test(String columnId);
    }

    /** The categories (with their children) that pass the test; a parent stays when it or a child passes. */
    private JsonArray tree(ColumnTest test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            JsonArray children = new JsonArray();
            for (JsonElement c : category.getAsJsonArray("children")) {
                if (test.test(c.getAsJsonObject().get("id").getAsString())) children.add(tab(c.getAsJsonObject(), new JsonArray()));
            }
            if (children.size() > 0 || test.test(category.get("id").getAsString())) out.add(tab(category, children));
        }
        return out;
    }

    private JsonObject tab(JsonObject category, JsonArray children) {
        JsonObject tab = new JsonObject();
        tab.add("id", category.get("id"));
        tab.add("name", category.get("name"));
        tab.addProperty("platCode", platCode);
        tab.add("children", children);
        return tab;
    }

    /** Whether the post is in the column; with below, also when it is in one of the column's children. */
    private boolean inColumn(JsonObject post, String column, boolean below) {
        String own = post.get("columnId").getAsString();
        if (own.equals(column)) return true;
        if (!below) return false;
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (!category.get("id").getAsString().equals(column)) continue;
            for (JsonElement c : category.getAsJsonArray("children")) {
                if (own.equals(c.getAsJsonObject().get("id").getAsString())) return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject post, String key) {
        String k = key.trim().toLowerCase(Locale.ROOT);
        if (post.get("content").getAsString().toLowerCase(Locale.ROOT).contains(k)) return true;
        for (JsonElement tag : post.getAsJsonArray("tags")) {
            if (tag.getAsString().toLowerCase(Locale.ROOT).contains(k)) return true;
        }
        return false;
    }

    private static List<JsonObject> page(List<JsonObject> list, Call call) {
        int pageNum = Math.max(1, call.intParam("pageNum", 1));
        int pageSize = Math.max(1, call.intParam("pageSize", 20));
        int from = (pageNum - 1) * pageSize;
        if (from >= list.size()) return new ArrayList<>();
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    /** The posts as the app reads them: tags and linkContent as JSON text, urls absolute, isCollent per user. */
    private JsonArray view(Call call, List<JsonObject> list, Set<String> kept) {
        JsonArray out = new JsonArray();
        for (JsonObject p : list) {
            JsonObject item = p.deepCopy();
            item.addProperty("headImage", call.absolute(p.get("headImage").getAsString()));
            item.addProperty("tags", p.getAsJsonArray("tags").toString());
            JsonArray links = new JsonArray();
            for (JsonElement link : p.getAsJsonArray("linkContent")) links.add(call.absolute(link.getAsString()));
            item.addProperty("linkContent", links.toString());
            item.addProperty("isCollent", kept.contains(id(p)) ? 1 : 0);
            if (p.has("article")) {
                JsonObject article = p.getAsJsonObject("article").deepCopy();
                article.remove("body");
                article.addProperty("coverImg", call.absolute(article.get("coverImg").getAsString()));
                item.add("article", article);
                item.addProperty("url", call.absolute("/api/assistants/article/" + id(p)));
            }
            item.remove("columnId");
            out.add(item);
        }
        return out;
    }

    private JsonObject poster(Call call, JsonObject template) {
        JsonObject poster = template.deepCopy();
        poster.addProperty("url", call.absolute(template.get("url").getAsString()));
        JsonObject card = card(call);
        JsonObject vo = new JsonObject();
        for (String field : new String[]{"carteName", "carteMobile", "title", "icon"}) vo.add(field, card.get(field));
        poster.add("userCarteVO", vo);
        return poster;
    }

    /** The user's card settings, made at first from the account and the defaults. */
    private JsonObject card(Call call) {
        String userId = call.session().userId;
        return cards.computeIfAbsent(userId, id -> {
            JsonObject account = call.account();
            JsonObject card = data.getAsJsonObject("cardDefaults").deepCopy();
            card.addProperty("id", "card-" + id);
            card.addProperty("userId", id);
            card.addProperty("carteName", account != null ? text(account, "name") : "");
            card.addProperty("carteMobile", account != null ? text(account, "mobile") : "");
            card.addProperty("orgName", account != null ? text(account, "orgName") : "");
            card.addProperty("icon", account != null ? text(account, "icon") : "");
            return card;
        });
    }

    private static JsonObject absoluteCard(Call call, JsonObject card) {
        JsonObject out = card.deepCopy();
        for (String field : new String[]{"icon", "previewImg", "qrCode", "wechatStoreQrCode", "consultantQrCode"}) {
            if (out.has(field) && !out.get(field).isJsonNull()) out.addProperty(field, call.absolute(out.get(field).getAsString()));
        }
        return out;
    }

    private Set<String> favoritesOf(String userId) {
        return favorites.computeIfAbsent(userId, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    private JsonObject post(String id) {
        for (JsonObject p : posts) if (id(p).equals(id)) return p;
        return null;
    }

    private static String id(JsonObject p) {
        return p.get("id").getAsString();
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A PNG of one colour, with a light band over its lower fifth; comment (if any) in a tEXt chunk. */
    static byte[] png(int width, int height, int rgb, String comment) {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        if (comment != null) {
            Arrays.fill(pixels, height * 4 / 5 * width, pixels.length, 0xf5f5f5);
        }
        return Images.png(width, height, pixels, comment);
    }
}
