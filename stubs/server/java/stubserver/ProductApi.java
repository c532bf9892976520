package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The product catalogue (data/product.json): the mall's theme tree and filter sources, the product list
 * filtered by theme, category, insurer, area, sale status and keyword, sorted and paged, the gift products,
 * the home page's themes, hot products and new products (with each user's urges), the commission rate
 * tables and an organisation's staff product permissions. A user's favourites are the ones the favourite
 * toggle (WebApi, /app/productBase/collect) keeps.
 */
final class ProductApi implements Module {
    private static final int FAIL = 500;

    private final JsonObject data = Data.read("product.json").getAsJsonObject();
    /** userId -> the new products the user has urged. */
    private final Map<String, Set<String>> urges = new ConcurrentHashMap<>();
    /** userId (an organisation) -> the products its staff may not sell. */
    private final Map<String, Set<String>> banned = new ConcurrentHashMap<>();
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;

        server.get("/app/productBase/getThemeTree", call -> Reply.ok(data.get("themes")));
        server.get("/app/productBase/getCompanies", call -> Reply.ok(data.get("companies")));
        server.get("/app/productBase/getAreas", call -> Reply.ok(data.get("areas")));
        server.get("/app/productBase/getSupplies", call -> Reply.ok(data.get("supplies")));

        server.post("/app/productBase/read/list", call -> {
            List<JsonObject> found = find(call);
            JsonArray page = new JsonArray();
            for (JsonObject product : Paging.page(found, call, 20)) page.add(view(product, call));
            return Reply.ok(page).with("total", found.size());
        });

        server.post("/app/productBase/queryGiftPage", call -> {
            List<JsonObject> gifts = new ArrayList<>();
            if (data.get("giftTheme").getAsString().equals(call.param("firstTag"))) {
                for (JsonElement e : data.getAsJsonArray("gifts")) gifts.add(e.getAsJsonObject());
            }
            JsonArray page = new JsonArray();
            for (JsonObject gift : Paging.page(gifts, call, 20)) {
                JsonObject item = gift.deepCopy();
                item.addProperty("mobileCover", call.absolute(gift.get("mobileCover").getAsString()));
                item.addProperty("url", call.absolute(pageLink(gift.get("productCode").getAsString())));
                page.add(item);
            }
            return Reply.ok(page).with("total", gifts.size());
        });

        // ---- home page ----
        server.get("/app/product/getThemeFirst", call -> {
            JsonArray first = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("themes")) {
                JsonObject theme = e.getAsJsonObject();
                if (theme.get("id").getAsString().equals(data.get("giftTheme").getAsString())) continue;
                JsonObject item = new JsonObject();
                item.add("id", theme.get("id"));
                item.add("name", theme.get("name"));
                first.add(item);
            }
            return Reply.ok(first);
        });

        server.put("/app/product/hotProduct", call -> {
            String firstTag = call.param("firstTag", "");
            JsonArray hot = new JsonArray();
            for (JsonObject product : products()) {
                if (!product.get("isHot").getAsBoolean()) continue;
                if (!firstTag.isEmpty() && !firstTag.equals(str(product, "firstTag"))) continue;
                hot.add(hotView(product, call));
            }
            return Reply.ok(hot);
        });

        server.put("/app/product/queryNewProduct", call -> {
            Set<String> mine = urges(call.session().userId);
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("newProducts")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("productImg", call.absolute(str(item, "productImg")));
                item.addProperty("isUrge", mine.contains(str(item, "productId")));
                list.add(item);
            }
            return Reply.ok(list);
        });

        server.post("/app/product/presellProductUrge", call -> {
            String id = call.required("id", "id 不能为空");
            boolean known = false;
            for (JsonElement e : data.getAsJsonArray("newProducts")) {
                known |= id.equals(str(e.getAsJsonObject(), "productId"));
            }
            if (!known) return Reply.fail(FAIL, "产品不存在");
            if (call.session().isVisitor()) return Reply.fail(FAIL, "请先登录");
            urges(call.session().userId).add(id);
            return Reply.ok(true);
        });

        // ---- commission rates: the product's own table, or one made from its catalogue rates ----
        server.get("/api/commission/productRateDetailNew", call -> {
            String code = call.required("productCode", "productCode 不能为空");
            JsonObject product = product(code);
            if (product == null) return Reply.fail(FAIL, "产品不存在");
            JsonObject rates = data.getAsJsonObject("rates");
            JsonObject detail = rates.has(code) ? rates.getAsJsonObject(code).deepCopy() : standardRate(product);
            for (JsonElement e : detail.getAsJsonArray("agency")) {
                JsonObject commission = e.getAsJsonObject();
                if (str(commission, "productName").isEmpty()) commission.addProperty("productName", str(product, "productName"));
            }
            if (product.has("activityInfoVO")) detail.add("activityInfoVO", product.get("activityInfoVO"));
            return Reply.ok(detail);
        });

        // ---- an organisation's staff products: types, the products of a type, and the ban switch ----
        JsonObject staff = data.getAsJsonObject("staff");
        server.put("/app/subAccount/countSubProductByType", call -> {
            requireOrganisation(call);
            return Reply.wrapped(staff.get("types"));
        });
        server.put("/app/subAccount/querySubProduct", call -> {
            requireOrganisation(call);
            String typeId = call.param("typeId", "");
            String name = call.param("productName", "").trim();
            Set<String> bans = banned(call.session().userId);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : staff.getAsJsonArray("products")) {
                JsonObject product = e.getAsJsonObject();
                if (!typeId.isEmpty() && !typeId.equals(str(product, "typeId"))) continue;
                if (!name.isEmpty() && !str(product, "productName").contains(name)) continue;
                found.add(product);
            }
            JsonArray records = new JsonArray();
            for (JsonObject product : Paging.page(found, call, 20)) {
                JsonObject record = new JsonObject();
                record.add("productId", product.get("productId"));
                record.add("productName", product.get("productName"));
                record.addProperty("type", bans.contains(str(product, "productId")) ? "1" : "2");
                records.add(record);
            }
            JsonObject page = new JsonObject();
            page.addProperty("total", String.valueOf(found.size()));
            page.add("records", records);
            return Reply.wrapped(page);
        });
        server.put("/app/subAccount/update/banProduct", call -> {
            requireOrganisation(call);
            String id = call.required("productId", "productId 不能为空");
            int type = call.intParam("type", 0);
            if (type != 1 && type != 2) return Reply.fail(FAIL, "type 只能是 1 或 2");
            if (product(id) == null) return Reply.fail(FAIL, "产品不存在");
            Set<String> bans = banned(call.session().userId);
            if (type == 1) bans.add(id);
            else bans.remove(id);
            return Reply.ok(null);
        });
    }

    // ---- the product list ----

    /** The products the list request asks for, in the asked order. */
    private List<JsonObject> find(Call call) {
        JsonObject body = call.json().isJsonObject() ? call.json().getAsJsonObject() : new JsonObject();
        String firstTag = call.param("firstTag", "");
        String secondTag = call.param("secondTag", "");
        String keyword = call.param("nameOrLabel", "").trim();
        String sellType = sellTypeName(call.param("sellType", ""));
        int salesStatus = call.intParam("salesStatus", 0);
        boolean mine = "1".equals(call.param("isQueryMyCollect"));
        boolean group = "1".equals(call.param("queryGroupInsurance"));
        Set<String> suppliers = strings(body.get("supplierIds"));
        Set<String> companies = strings(body.get("companyCodes"));
        Set<String> areas = strings(body.get("insureAreaCodes"));
        Set<String> favourites = favourites(call);

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : products()) {
            String code = str(product, "productCode");
            if (!firstTag.isEmpty() && !firstTag.equals(str(product, "firstTag"))) continue;
            if (!secondTag.isEmpty() && !secondTag.equals(str(product, "secondTag"))) continue;
            if (!keyword.isEmpty() && !str(product, "productName").contains(keyword) && !str(product, "titleLabel").contains(keyword)) continue;
            if (sellType != null && !sellType.equals(str(product, "sellType"))) continue;
            if (salesStatus != 0 && salesStatus != product.get("salesStatus").getAsInt()) continue;
            if (mine && !favourites.contains(code)) continue;
            if (group && !product.get("groupInsurance").getAsBoolean()) continue;
            if (!suppliers.isEmpty() && !suppliers.contains(str(product, "supplierId"))) continue;
            if (!companies.isEmpty() && !companies.contains(str(product, "companyCode"))) continue;
            if (!areas.isEmpty() && !coversArea(product, areas)) continue;
            found.add(product);
        }
        switch (call.intParam("sortType", 1)) {
            case 2:
                found.sort(Comparator.comparingDouble(p -> p.get("insureCost").getAsDouble()));
                break;
            case 3:
                found.sort(Comparator.comparingInt((JsonObject p) -> p.get("sales").getAsInt()).reversed());
                break;
            case 4:
                found.sort(Comparator.comparing((JsonObject p) -> str(p, "onlineTime")).reversed());
                break;
            default:
                break;
        }
        return found;
    }

    /** sellType 3 = 经代, 1 = 网销, 2 = 电销; anything else asks for no sale type. */
    private static String sellTypeName(String sellType) {
        switch (sellType) {
            case "3":
                return "经代";
            case "1":
                return "网销";
            case "2":
                return "电销";
            default:
                return null;
        }
    }

    /** A product without areas is sold everywhere. */
    private static boolean coversArea(JsonObject product, Set<String> areas) {
        JsonArray covered = product.getAsJsonArray("areaCodes");
        if (covered.size() == 0) return true;
        for (JsonElement code : covered) {
            if (areas.contains(code.getAsString())) return true;
        }
        return false;
    }

    /**
     * The table of a product without its own: the standard plan of "defaultRate", its first year paying the
     * product's top rate ("max") and its second year what the product's total ("totalCommission") leaves, if it
     * names one; a group leader's rates are a fifth higher.
     */
    private JsonObject standardRate(JsonObject product) {
        JsonObject detail = data.getAsJsonObject("defaultRate").deepCopy();
        JsonObject commission = detail.getAsJsonArray("agency").get(0).getAsJsonObject();
        JsonObject plan = commission.getAsJsonArray("programBaseList").get(0).getAsJsonObject();
        int first = Integer.parseInt(str(product, "max"));
        String total = str(product, "totalCommission");
        JsonArray values = new JsonArray();
        values.add(first);
        if (!total.isEmpty()) values.add(Integer.parseInt(total) - first);
        JsonArray groupValues = new JsonArray();
        for (JsonElement value : values) groupValues.add(Math.round(value.getAsInt() * 1.2f));
        plan.add("values", values);
        plan.add("groupValues", groupValues);
        commission.addProperty("commisionNum", values.size());
        return detail;
    }

    /** The link to a product's page: the page reads productCode, and with isShare=1 the app offers to share it (zyxx). */
    static String pageLink(String code) {
        return "/apps/product/detail?productCode=" + code + "&isShare=1&zyxx=" + code;
    }

    /** A product as the list shows it, with this user's favourite flag and links to its pages. */
    private JsonObject view(JsonObject product, Call call) {
        JsonObject item = product.deepCopy();
        for (String internal : new String[]{"firstTag", "secondTag", "companyCode", "supplierId", "areaCodes",
                "sales", "onlineTime", "groupInsurance", "isHot"}) {
            item.remove(internal);
        }
        String code = str(product, "productCode");
        item.addProperty("imageUrl", call.absolute(str(product, "imageUrl")));
        item.addProperty("url", call.absolute(pageLink(code)));
        item.addProperty("insureProfileUrl", call.absolute("/h5/product/" + code + "/insure"));
        item.addProperty("productInformationUrl", call.absolute("/h5/product/" + code + "/info"));
        item.addProperty("isCollect", favourites(call).contains(code) ? "1" : "0");
        return item;
    }

    /** A product as the home page's hot list shows it. */
    private JsonObject hotView(JsonObject product, Call call) {
        String code = str(product, "productCode");
        JsonObject item = new JsonObject();
        item.addProperty("id", code);
        item.addProperty("productCode", code);
        item.add("productName", product.get("productName"));
        item.add("companyName", product.get("companyName"));
        item.add("guarateeProfile", product.get("productDescription"));
        item.add("productLabel", product.get("titleLabel"));
        item.add("sellType", product.get("sellType"));
        item.add("salesStatus", product.get("salesStatus"));
        item.add("commissionNum", product.get("commissionNum"));
        item.add("maxCommission", product.get("max"));
        item.add("price", product.get("insureCost"));
        item.addProperty("isHot", true);
        item.addProperty("shortMobileImg", call.absolute(str(product, "imageUrl")));
        item.addProperty("url", call.absolute(pageLink(code)));
        item.addProperty("insureProfileUrl", call.absolute("/h5/product/" + code + "/insure"));
        item.addProperty("isCollect", favourites(call).contains(code) ? "1" : "0");
        return item;
    }

    // ---- state ----

    private List<JsonObject> products() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("products")) list.add(e.getAsJsonObject());
        return list;
    }

    /** A catalogue product by its code, or null. */
    JsonObject product(String code) {
        for (JsonObject product : products()) {
            if (str(product, "productCode").equals(code)) return product;
        }
        return null;
    }

    /** A product or a gift of the catalogue by its code, or null. */
    JsonObject catalogued(String code) {
        JsonObject product = product(code);
        if (product != null) return product;
        for (JsonElement e : data.getAsJsonArray("gifts")) {
            if (str(e.getAsJsonObject(), "productCode").equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The signed-in user's favourites, as the favourite toggle keeps them (none for a visitor). */
    private Set<String> favourites(Call call) {
        WebApi web = server.module(WebApi.class);
        if (web == null || call.session().isVisitor()) return new HashSet<>();
        return web.favourites(call.session().userId);
    }

    private Set<String> urges(String userId) {
        return urges.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet());
    }

    private Set<String> banned(String userId) {
        return banned.computeIfAbsent(userId, id -> {
            Set<String> bans = ConcurrentHashMap.newKeySet();
            for (JsonElement e : data.getAsJsonObject("staff").getAsJsonArray("bannedByDefault")) bans.add(e.getAsString());
            return bans;
        });
    }

    /** Staff products belong to an organisation's account (user type "2"). */
    private static void requireOrganisation(Call call) {
        JsonObject account = call.account();
        if (account == null || !"2".equals(str(account, "userType"))) {
            throw new Reply.Failure(Reply.fail(FAIL, "仅机构账号可管理员工产品"));
        }
    }

    private static Set<String> strings(JsonElement array) {
        Set<String> set = new HashSet<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                if (!e.isJsonNull()) set.add(e.getAsString());
            }
        }
        return set;
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
