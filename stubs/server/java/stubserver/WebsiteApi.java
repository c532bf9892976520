/*
 * Serves the micro-store endpoints from data held in memory: each signed-in user's store is built
 * from the "store" template of website.json on that user's first request, kept in a map keyed by
 * user id, and changed only in that in-memory copy, since nothing here writes the data back.
 * Change handlers get the store through editable(), which also checks the website id and the
 * editPermit flag. link() and unlink() keep a product's joins in step across its category, that
 * category's parent and the all-products category. Reads and changes of the stores are serialized
 * by synchronizing on this module.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The micro-store (data/website.json): each signed-in user's store (header, colour theme, banner,
 * toolbar, categories and the products linked to each category), the theme colours and the product
 * library the products are picked from. A user's store starts as a copy of the "store" template.
 * <p>
 * A product linked to a category is linked to its parent category and to the store's category of
 * all products (isAll "1") as well; unlinking it from a parent unlinks it from the children, and
 * unlinking it from the category of all products takes it out of the store.
 */
final class WebsiteApi implements Module {
    private static final int MAX_TOOLS = 4;

    private final JsonObject data = Data.read("website.json").getAsJsonObject();
    private final Map<String, Store> stores = new HashMap<>();

    static final class Category {
        String id;
        String name;
        String isAll = "0";
        String parentId;
    }

    static final class Join {
        String joinId;
        String categoryId;
        String productCode;
        int sort;
    }

    static final class Store {
        String id;
        String ownerId;
        JsonObject header = new JsonObject();
        List<Category> categories = new ArrayList<>();
        List<Join> joins = new ArrayList<>();
        JsonArray banner = new JsonArray();
        JsonArray toolbar = new JsonArray();
        int nextId = 1;
    }

    @Override
    public void register(StubServer server) {
        server.post("/app/custom/query", call -> Reply.wrapped(headerView(call, store(call))));
        server.post("/app/custom/queryCustomProductType", call -> Reply.wrapped(tree(store(call))));
        server.post("/app/custom/queryThemeList", call -> Reply.wrapped(data.getAsJsonArray("themes")));
        server.post("/app/custom/queryCustomProductByType", call -> {
            Store store = store(call);
            return Reply.wrapped(contents(call, store, category(store, call.required("customProductTypeId", "请选择产品分类"))));
        });

        server.post("/app/custom/update", call -> update(call, editable(call, call.param("id"))));
        server.post("/app/custom/updateToolbar", call -> updateToolbar(call, editable(call, call.param("websiteId"))));
        server.post("/app/custom/updateBanner", call -> updateBanner(call, editable(call, call.param("websiteId"))));

        server.post("/app/custom/updateCustomProductTypeJoin", call -> {
            Store store = editable(call, call.param("websiteId"));
            Category category = category(store, call.required("customProductTypeId", "请选择产品分类"));
            String[] codes = call.required("productIds", "请选择产品").split(",");
            for (String code : codes) {
                if (libraryProduct(code.trim()) == null) throw new Reply.Failure(Reply.fail(500, "产品不存在：" + code));
            }
            synchronized (this) {
                for (String code : codes) link(store, category, code.trim());
            }
            return Reply.ok(contents(call, store, category));
        });
        server.post("/app/custom/deleteCustomProductTypeJoin", call -> {
            Store store = editable(call, call.param("websiteId"));
            synchronized (this) {
                List<Join> joins = joins(store, call.required("id", "请选择要删除的产品"));
                for (Join join : joins) unlink(store, join);
            }
            return Reply.ok(null);
        });
        server.post("/app/custom/rankCustomProduct", call -> {
            Store store = editable(call, call.param("websiteId"));
            String ids = call.param("ids");
            if (ids == null || ids.isEmpty()) return Reply.fail(500, "排序失败").with("data", "请提供排序的产品");
            synchronized (this) {
                List<Join> joins;
                try {
                    joins = joins(store, ids);
                } catch (Reply.Failure e) {
                    return Reply.fail(500, "排序失败").with("data", "产品已不在该分类中，请刷新后重试");
                }
                for (int i = 0; i < joins.size(); i++) joins.get(i).sort = i;
            }
            return Reply.ok(null);
        });

        server.post("/app/custom/saveCustomProductType", call -> {
            Store store = editable(call, call.param("websiteId"));
            String name = call.required("name", "请填写分类名称").trim();
            synchronized (this) {
                String id = call.param("id");
                for (Category c : store.categories) {
                    if (c.parentId == null && c.name.equals(name) && !c.id.equals(id)) {
                        return Reply.fail(500, "分类名称已存在");
                    }
                }
                if (id != null) {
                    category(store, id).name = name;
                } else {
                    Category c = new Category();
                    c.id = "c" + store.nextId++;
                    c.name = name;
                    store.categories.add(c);
                }
            }
            return Reply.wrapped(tree(store));
        });
        server.post("/app/custom/deleteCustomProductType", call -> {
            Store store = editable(call, call.param("websiteId"));
            synchronized (this) {
                Category category = category(store, call.required("id", "请选择分类"));
                if ("1".equals(category.isAll)) return Reply.fail(500, "全部产品分类不能删除");
                store.categories.removeIf(c -> c == category || category.id.equals(c.parentId));
                store.joins.removeIf(j -> category(store, j.categoryId, null) == null);
            }
            return Reply.wrapped(tree(store));
        });

        server.post("/app/custom/queryProductLibraryType", call -> Reply.wrapped(data.getAsJsonObject("library").get("types")));
        server.post("/app/custom/queryProductLibrary", call -> {
            Store store = store(call);
            Category category = category(store, call.required("customProductTypeId", "请选择产品分类"));
            String typeId = call.param("typeId", null);
            String secondTypeId = call.param("secondTypeId", null);
            String keyword = call.param("keyword", null);
            JsonArray products = new JsonArray();
            synchronized (this) {
                for (JsonElement e : data.getAsJsonObject("library").getAsJsonArray("products")) {
                    JsonObject p = e.getAsJsonObject();
                    if (typeId != null && !typeId.equals(p.get("typeId").getAsString())) continue;
                    if (secondTypeId != null && !secondTypeId.equals(p.get("secondTypeId").getAsString())) continue;
                    if (keyword != null && !p.get("productName").getAsString().contains(keyword)) continue;
                    if (joinOf(store, category, p.get("productCode").getAsString()) != null) continue;
                    products.add(productView(call, p));
                }
            }
            return Reply.wrapped(products);
        });
    }

    // ---- state ----

    /** The signed-in user's store, made from the template on first use. Visitors have none. */
    private synchronized Store store(Call call) {
        if (call.session().isVisitor()) throw new Reply.Failure(Reply.fail(403, "请先登录"));
        String userId = call.session().userId;
        Store store = stores.get(userId);
        if (store == null) {
            store = seed(userId);
            stores.put(userId, store);
        }
        return store;
    }

    /** The user's store when the request names it and it may be edited. */
    private Store editable(Call call, String websiteId) {
        Store store = store(call);
        if (!store.id.equals(websiteId)) throw new Reply.Failure(Reply.fail(500, "微店不存在"));
        if (!"1".equals(store.header.get("editPermit").getAsString())) {
            throw new Reply.Failure(Reply.fail(500, "暂无编辑微店的权限"));
        }
        return store;
    }

    private Store seed(String userId) {
        JsonObject template = data.getAsJsonObject("store");
        Store store = new Store();
        store.id = "w" + userId;
        store.ownerId = userId;
        for (String field : new String[]{"websiteName", "wechatShareDescribe", "wechatShareIcon", "editPermit", "navBtnStyle", "themeId"}) {
            store.header.add(field, template.get(field).deepCopy());
        }
        store.banner = template.getAsJsonArray("banner").deepCopy();
        for (JsonElement e : template.getAsJsonArray("toolbar")) {
            JsonObject tool = e.getAsJsonObject().deepCopy();
            tool.addProperty("id", "tb" + store.nextId++);
            tool.addProperty("isUserEdit", false);
            store.toolbar.add(tool);
        }
        for (JsonElement e : template.getAsJsonArray("categories")) {
            Category parent = addCategory(store, e.getAsJsonObject(), null);
            JsonArray children = e.getAsJsonObject().getAsJsonArray("children");
            if (children != null) {
                for (JsonElement child : children) addCategory(store, child.getAsJsonObject(), parent.id);
            }
        }
        for (Map.Entry<String, JsonElement> e : template.getAsJsonObject("products").entrySet()) {
            Category category = null;
            for (Category c : store.categories) if (c.name.equals(e.getKey())) category = c;
            for (JsonElement code : e.getValue().getAsJsonArray()) link(store, category, code.getAsString());
        }
        return store;
    }

    private Category addCategory(Store store, JsonObject seed, String parentId) {
        Category c = new Category();
        c.id = "c" + store.nextId++;
        c.name = seed.get("name").getAsString();
        c.isAll = seed.has("isAll") ? seed.get("isAll").getAsString() : "0";
        c.parentId = parentId;
        store.categories.add(c);
        return c;
    }

    private Category category(Store store, String id) {
        Category c = category(store, id, null);
        if (c == null) throw new Reply.Failure(Reply.fail(500, "产品分类不存在"));
        return c;
    }

    private static Category category(Store store, String id, Category fallback) {
        for (Category c : store.categories) if (c.id.equals(id)) return c;
        return fallback;
    }

    private static Category allCategory(Store store) {
        for (Category c : store.categories) if ("1".equals(c.isAll)) return c;
        return null;
    }

    private static Join joinOf(Store store, Category category, String productCode) {
        for (Join j : store.joins) if (j.categoryId.equals(category.id) && j.productCode.equals(productCode)) return j;
        return null;
    }

    /** The joins named by comma-separated join ids; any unknown id fails the request. */
    private static List<Join> joins(Store store, String ids) {
        List<Join> joins = new ArrayList<>();
        for (String id : ids.split(",")) {
            Join found = null;
            for (Join j : store.joins) if (j.joinId.equals(id.trim())) found = j;
            if (found == null) throw new Reply.Failure(Reply.fail(500, "产品已不在该分类中"));
            joins.add(found);
        }
        return joins;
    }

    /** Links the product to the category (at its end), to the parent category and to the category of all products. */
    private void link(Store store, Category category, String productCode) {
        if (joinOf(store, category, productCode) == null) {
            Join join = new Join();
            join.joinId = "j" + store.nextId++;
            join.categoryId = category.id;
            join.productCode = productCode;
            for (Join j : store.joins) if (j.categoryId.equals(category.id)) join.sort = Math.max(join.sort, j.sort + 1);
            store.joins.add(join);
        }
        if (category.parentId != null) link(store, category(store, category.parentId), productCode);
        Category all = allCategory(store);
        if (all != null && all != category) link(store, all, productCode);
    }

    private static void unlink(Store store, Join join) {
        Category category = category(store, join.categoryId, null);
        boolean all = category != null && "1".equals(category.isAll);
        store.joins.removeIf(j -> j == join || j.productCode.equals(join.productCode)
                && (all || category != null && category.id.equals(parentOf(store, j.categoryId))));
    }

    private static String parentOf(Store store, String categoryId) {
        Category c = category(store, categoryId, null);
        return c == null ? null : c.parentId;
    }

    private JsonObject libraryProduct(String productCode) {
        for (JsonElement e : data.getAsJsonObject("library").getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("productCode").getAsString().equals(productCode)) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- answers ----

    private synchronized JsonObject headerView(Call call, Store store) {
        JsonObject view = new JsonObject();
        view.addProperty("id", store.id);
        view.add("websiteName", store.header.get("websiteName"));
        view.add("wechatShareDescribe", store.header.get("wechatShareDescribe"));
        view.addProperty("wechatShareIcon", call.absolute(store.header.get("wechatShareIcon").getAsString()));
        view.addProperty("indexUrl", call.absolute("/h5/store/" + store.ownerId));
        view.add("editPermit", store.header.get("editPermit"));
        view.add("navBtnStyle", store.header.get("navBtnStyle"));
        view.add("theme", theme(store.header.get("themeId").getAsString()));
        JsonArray banner = new JsonArray();
        for (JsonElement e : store.banner) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("bannerImg", call.absolute(b.get("bannerImg").getAsString()));
            if (b.has("bannerUrl") && !b.get("bannerUrl").isJsonNull()) {
                b.addProperty("bannerUrl", call.absolute(b.get("bannerUrl").getAsString()));
            }
            banner.add(b);
        }
        view.add("banner", banner);
        JsonArray toolbar = new JsonArray();
        for (JsonElement e : store.toolbar) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("url", call.absolute(t.get("url").getAsString()));
            if (t.has("icon") && !t.get("icon").isJsonNull()) t.addProperty("icon", call.absolute(t.get("icon").getAsString()));
            toolbar.add(t);
        }
        view.add("toolbar", toolbar);
        return view;
    }

    private JsonElement theme(String themeId) {
        for (JsonElement e : data.getAsJsonArray("themes")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(themeId)) return e;
        }
        return null;
    }

    /** The categories as the app shows them: the top ones in order, each with its children. */
    private synchronized JsonArray tree(Store store) {
        JsonArray tree = new JsonArray();
        for (Category c : store.categories) {
            if (c.parentId != null) continue;
            JsonObject node = categoryView(c);
            JsonArray children = new JsonArray();
            for (Category child : store.categories) {
                if (c.id.equals(child.parentId)) children.add(categoryView(child));
            }
            node.add("children", children);
            tree.add(node);
        }
        return tree;
    }

    private static JsonObject categoryView(Category c) {
        JsonObject node = new JsonObject();
        node.addProperty("id", c.id);
        node.addProperty("name", c.name);
        node.addProperty("isAll", c.isAll);
        return node;
    }

    /** The products of a category in their order. */
    private synchronized JsonArray contents(Call call, Store store, Category category) {
        List<Join> joins = new ArrayList<>();
        for (Join j : store.joins) if (j.categoryId.equals(category.id)) joins.add(j);
        joins.sort(Comparator.comparingInt(j -> j.sort));
        JsonArray contents = new JsonArray();
        for (Join j : joins) {
            JsonObject content = productView(call, libraryProduct(j.productCode));
            content.addProperty("joinId", j.joinId);
            contents.add(content);
        }
        return contents;
    }

    private static JsonObject productView(Call call, JsonObject product) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"productCode", "productName", "companyName", "productDescription"}) {
            view.add(field, product.get(field));
        }
        view.addProperty("imageUrl", call.absolute(product.get("imageUrl").getAsString()));
        view.addProperty("url", call.absolute(product.get("url").getAsString()));
        return view;
    }

    // ---- changes ----

    private synchronized Reply update(Call call, Store store) {
        String name = call.param("websiteName");
        if (name != null) {
            if (name.trim().isEmpty()) return Reply.fail(500, "请填写网站名称");
            store.header.addProperty("websiteName", name.trim());
        }
        String themeId = call.param("themeId");
        if (themeId != null) {
            if (theme(themeId) == null) return Reply.fail(500, "配色不存在");
            store.header.addProperty("themeId", themeId);
        }
        if (call.param("wechatShareDescribe") != null) {
            store.header.addProperty("wechatShareDescribe", call.param("wechatShareDescribe"));
        }
        if (call.param("wechatShareIcon") != null) {
            store.header.addProperty("wechatShareIcon", call.param("wechatShareIcon"));
        }
        if (call.param("navBtnStyle") != null) {
            int style = call.intParam("navBtnStyle", 0);
            if (style != 1 && style != 2) return Reply.fail(500, "导航样式不存在");
            store.header.addProperty("navBtnStyle", style);
        }
        return Reply.ok("修改成功");
    }

    private synchronized Reply updateToolbar(Call call, Store store) {
        JsonArray items = array(call);
        if (items.size() > MAX_TOOLS) return Reply.fail(500, "最多只能添加" + MAX_TOOLS + "个工具");
        JsonArray toolbar = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (text(item, "name") == null || text(item, "url") == null) return Reply.fail(500, "请填写工具名称和链接");
            JsonObject tool = new JsonObject();
            boolean edited = text(item, "id") != null;
            tool.addProperty("id", edited ? text(item, "id") : "tb" + store.nextId++);
            tool.addProperty("name", text(item, "name"));
            tool.addProperty("url", text(item, "url"));
            tool.addProperty("icon", text(item, "icon"));
            tool.addProperty("isDefault", item.has("isDefault") ? item.get("isDefault").getAsInt() : 0);
            tool.addProperty("defaultId", text(item, "defaultId"));
            tool.addProperty("isUserEdit", edited);
            toolbar.add(tool);
        }
        store.toolbar = toolbar;
        return Reply.ok(null);
    }

    private synchronized Reply updateBanner(Call call, Store store) {
        JsonArray banner = new JsonArray();
        for (JsonElement e : array(call)) {
            JsonObject item = e.getAsJsonObject();
            if (text(item, "bannerImg") == null) return Reply.fail(500, "请填写Banner图片地址");
            JsonObject b = new JsonObject();
            b.addProperty("bannerImg", text(item, "bannerImg"));
            b.addProperty("bannerUrl", text(item, "bannerUrl"));
            banner.add(b);
        }
        store.banner = banner;
        return Reply.ok(null);
    }

    /** The "data" array of the JSON body (also when the app sends it as a JSON string). */
    private static JsonArray array(Call call) {
        JsonElement data = call.json().isJsonObject() ? call.json().getAsJsonObject().get("data") : null;
        if (data != null && data.isJsonPrimitive()) data = com.google.gson.JsonParser.parseString(data.getAsString());
        if (data == null || !data.isJsonArray()) throw new Reply.Failure(Reply.fail(500, "data 不能为空"));
        return data.getAsJsonArray();
    }

    private static String text(JsonObject item, String name) {
        JsonElement value = item.get(name);
        if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) return null;
        return value.getAsString();
    }
}
