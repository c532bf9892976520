package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Orders and commission (data/orders.json): each user's orders with their status and sub-status, product items,
 * dates (days before the server's start, so the seed stays recent), policy numbers and the policy years settled.
 * Answers the order list by status, sub-filter and date range or by keyword, the totals of a list, an order's
 * details with its benefits, the commission per policy year, and the orders H5 page.
 */
final class OrderApi implements Module {
    private static final String[] STATUS_TITLES = {"", "未支付", "已支付", "已退款", "已失效"};
    private static final String[] SUB_TITLES = {"", "未支付", "人核中", "核保失败", "已撤单", "已承保", "已终止"};

    private final JsonObject products;
    /** The merchant's WeChat Pay account: partnerId and signing key. */
    private final JsonObject payKey;
    private final List<JsonObject> orders = new ArrayList<>();

    OrderApi() {
        JsonObject data = Data.read("orders.json").getAsJsonObject();
        products = data.getAsJsonObject("products");
        payKey = data.getAsJsonObject("wechatPay");
        LocalDate today = LocalDate.now();
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            order.addProperty("createTime", today.minusDays(order.get("daysAgo").getAsLong()) + " " + order.get("time").getAsString());
            orders.add(order);
        }
        orders.sort(Comparator.comparing((JsonObject o) -> o.get("createTime").getAsString()).reversed());
    }

    @Override
    public void register(StubServer server) {
        server.post("/app/order/queryMyOrders", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject order : select(call)) list.add(row(order));
            return Reply.ok(Paging.page(list, call, 20));
        });

        // Totals over every order of the query, whatever page the request names.
        server.post("/app/order/statistics", call -> {
            BigDecimal fee = BigDecimal.ZERO;
            BigDecimal income = BigDecimal.ZERO;
            List<JsonObject> selected = select(call);
            for (JsonObject order : selected) {
                fee = fee.add(fee(order));
                income = income.add(income(order));
            }
            JsonObject totals = new JsonObject();
            totals.addProperty("ordersNum", selected.size());
            totals.addProperty("totalFee", money(fee));
            totals.addProperty("incomes", money(income));
            return Reply.ok(totals);
        });

        server.get("/app/order/detail", call -> {
            JsonObject order = find(call);
            JsonObject details = row(order);
            JsonArray interests = new JsonArray();
            for (JsonElement item : order.getAsJsonArray("items")) {
                interests.addAll(product(item).getAsJsonArray("interests"));
            }
            details.add("interests", interests);
            return Reply.ok(details);
        });

        // One entry per settled policy year of a paid order; none for an order without a policy.
        server.get("/api/order/getCommissionDetail", call -> {
            JsonObject order = find(call);
            JsonArray years = new JsonArray();
            int settled = order.get("orderStatus").getAsInt() == 2 && order.has("settledYears") ? order.get("settledYears").getAsInt() : 0;
            for (int year = 1; year <= settled; year++) {
                JsonArray items = new JsonArray();
                for (JsonElement item : order.getAsJsonArray("items")) {
                    JsonObject detail = commissionItem(item.getAsJsonObject(), year);
                    if (detail != null) items.add(detail);
                }
                if (items.size() == 0) break;
                JsonObject info = new JsonObject();
                info.addProperty("totalCommission", money(yearCommission(order, year)));
                info.add("commissionDetailList", items);
                years.add(info);
            }
            JsonObject commission = new JsonObject();
            commission.add("commissionDetailVOList", years);
            return Reply.ok(commission);
        });

        // The orders H5 page of the web tab: the signed-in user's orders (token from the cookie the web view
        // sends), filtered by the insurance company the app's company chooser answers (?company=name), with the
        // app link to the native order screens and, on an unpaid order, WeChat Pay through the app's AppBridge.
        server.open("GET", "/apps/order/index", call -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>订单</title></head><body>");
            String userId = WebApi.sessionUser(server, call);
            if (userId == null || Users.VISITOR_ID.equals(userId)) {
                html.append("<p>请先登录后查看订单</p>");
            } else {
                String company = call.param("company", "");
                html.append("<p><a href=\"fqzl://orders\">按状态和日期查看订单</a></p>")
                        .append("<p><button onclick=\"chooseCompany()\">保险公司：").append(company.isEmpty() ? "全部公司" : company)
                        .append("</button> <span id=\"result\"></span></p><ul>");
                for (JsonObject order : orders) {
                    if (!order.get("userId").getAsString().equals(userId)) continue;
                    if (!company.isEmpty() && !company.equals(product(order.getAsJsonArray("items").get(0)).get("insuranceName").getAsString())) continue;
                    html.append("<li>").append(productName(order)).append(" · ").append(statusDesc(order))
                            .append(" · ").append(money(fee(order))).append("元 · ").append(order.get("createTime").getAsString());
                    if (order.get("orderStatus").getAsInt() == 1) {
                        html.append(" <button onclick='pay(").append(payRequest(order)).append(")'>微信支付</button>");
                    }
                    html.append("</li>");
                }
                html.append("</ul>").append(WebApi.BRIDGE_SCRIPT).append("<script>function chooseCompany() { bridge('chooseCompany', ['order-filter'],"
                        + " function (c) { location.search = c.code ? '?company=' + encodeURIComponent(c.name) : ''; }); }"
                        + " function pay(order) { bridge('wechatPay', [order], function (r) { document.getElementById('result').textContent ="
                        + " r.code === 0 ? '支付成功' : (r.message || '支付未完成'); }); }</script>");
            }
            return Reply.html(html.append("</body></html>").toString());
        });
    }

    /**
     * WeChat Pay's app request for an unpaid order: the merchant's fields signed as WeChat Pay (v2) checks them,
     * MD5 of the fields sorted by name as k=v joined by &, then &key= the merchant key, in upper case.
     */
    private String payRequest(JsonObject order) {
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("appid", "YOUR_WECHAT_APP_ID");
        fields.put("partnerid", payKey.get("partnerId").getAsString());
        fields.put("prepayid", "wx" + order.get("orderNo").getAsString());
        fields.put("noncestr", Integer.toHexString(order.get("orderNo").getAsString().hashCode()));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder text = new StringBuilder();
        fields.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        text.append("key=").append(payKey.get("key").getAsString());
        String sign;
        try {
            sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        JsonObject request = new JsonObject();
        request.addProperty("partnerId", fields.get("partnerid"));
        request.addProperty("prepayId", fields.get("prepayid"));
        request.addProperty("nonceStr", fields.get("noncestr"));
        request.addProperty("timeStamp", fields.get("timestamp"));
        request.addProperty("packageValue", fields.get("package"));
        request.addProperty("sign", sign);
        return request.toString();
    }

    /** The user's orders that match the request: by keywords across all, or by status, sub-filter and days. */
    private List<JsonObject> select(Call call) {
        String userId = call.session().userId;
        String keywords = call.param("keywords", "").trim().toLowerCase(Locale.ROOT);
        String status = call.param("status", "");
        String sub = call.param("secondTab", call.param("refundType", ""));
        String start = call.param("startTime", "");
        String end = call.param("endTime", "");
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject order : orders) {
            if (!order.get("userId").getAsString().equals(userId)) continue;
            if (!keywords.isEmpty()) {
                String text = (order.get("orderNo").getAsString() + " " + order.get("policyNo").getAsString() + " "
                        + order.get("holderName").getAsString() + " " + productName(order)).toLowerCase(Locale.ROOT);
                if (text.contains(keywords)) selected.add(order);
                continue;
            }
            if (!status.isEmpty() && !status.equals(order.get("orderStatus").getAsString())) continue;
            if (!sub.isEmpty() && !sub.equals(order.get("secondTab").getAsString())) continue;
            String day = order.get("createTime").getAsString().substring(0, 10);
            if (!start.isEmpty() && day.compareTo(start) < 0) continue;
            if (!end.isEmpty() && day.compareTo(end) > 0) continue;
            selected.add(order);
        }
        return selected;
    }

    /** The caller's order named by orderNo (and policyNo when given), or a failure answer. */
    private JsonObject find(Call call) {
        String orderNo = call.required("orderNo", "订单号不能为空");
        String policyNo = call.param("policyNo", "");
        for (JsonObject order : orders) {
            if (order.get("userId").getAsString().equals(call.session().userId) && order.get("orderNo").getAsString().equals(orderNo)
                    && (policyNo.isEmpty() || policyNo.equals(order.get("policyNo").getAsString()))) {
                return order;
            }
        }
        throw new Reply.Failure(Reply.fail(500, "订单不存在"));
    }

    /** An order as the app's OrderInfo reads it; productItems is always there. */
    private JsonObject row(JsonObject order) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"orderNo", "policyNo", "holderName", "createTime"}) row.add(field, order.get(field));
        int status = order.get("orderStatus").getAsInt();
        row.addProperty("orderStatus", status);
        row.addProperty("policyStatus", status == 2 ? order.get("secondTab").getAsInt() : 0);
        row.addProperty("statusDesc", statusDesc(order));
        row.addProperty("productName", productName(order));
        row.addProperty("insuranceName", product(order.getAsJsonArray("items").get(0)).get("insuranceName").getAsString());
        BigDecimal income = income(order);
        row.addProperty("fee", money(fee(order)));
        row.addProperty("income", money(income));
        row.addProperty("totalIncomes", income.floatValue());
        JsonArray items = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject product = product(e);
            BigDecimal fee = new BigDecimal(e.getAsJsonObject().get("fee").getAsString());
            BigDecimal rate = new BigDecimal(product.get("commissionRate").getAsString());
            BigDecimal subsidy = new BigDecimal(product.get("subsidyRate").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("name", product.get("name").getAsString());
            item.addProperty("fee", money(fee));
            item.addProperty("commissionRate", product.get("commissionRate").getAsString());
            item.addProperty("commissionVal", money(percent(fee, rate)));
            item.addProperty("incomes", money(percent(fee, rate.add(activityRate(product)))));
            item.addProperty("activityName", product.has("actTitle") ? product.get("actTitle").getAsString() : "");
            item.addProperty("subsidyCommissionVal", subsidy.toPlainString());
            item.addProperty("subsidyIncomes", money(percent(fee, subsidy)));
            item.addProperty("policyStatus", status == 2 ? order.get("secondTab").getAsString() : "");
            item.addProperty("policyStatusDesc", status == 2 ? statusDesc(order) : "");
            items.add(item);
        }
        row.add("productItems", items);
        return row;
    }

    /**
     * One product of a policy year: the first year pays the product's rate plus its activity rate, a later year
     * its renewal rate (none: the product pays nothing that year, null). A lower level with a subsidy takes that
     * share of the fee; what is left is the residual income.
     */
    private JsonObject commissionItem(JsonObject item, int year) {
        JsonObject product = product(item);
        JsonArray renewals = product.getAsJsonArray("renewalRates");
        if (year > 1 && renewals.size() < year - 1) return null;
        String rate = year == 1 ? product.get("commissionRate").getAsString() : renewals.get(year - 2).getAsString();
        BigDecimal activity = year == 1 ? activityRate(product) : BigDecimal.ZERO;
        BigDecimal fee = new BigDecimal(item.get("fee").getAsString());
        BigDecimal subsidy = new BigDecimal(product.get("subsidyRate").getAsString());
        BigDecimal residual = percent(fee, new BigDecimal(rate).add(activity).subtract(subsidy));
        JsonObject detail = new JsonObject();
        detail.addProperty("productName", product.get("name").getAsString());
        detail.addProperty("fee", money(fee));
        detail.addProperty("fold", product.get("fold").getAsString());
        detail.addProperty("commission", rate);
        detail.addProperty("activityCommission", activity.toPlainString());
        if (activity.signum() > 0) {
            for (String field : new String[]{"actTitle", "actStartTime", "actEndTime"}) detail.add(field, product.get(field));
        }
        detail.addProperty("residualIncome", money(residual));
        if (subsidy.signum() > 0) {
            JsonObject lower = new JsonObject();
            lower.addProperty("owerType", "下级代理");
            lower.addProperty("commission", subsidy.toPlainString());
            lower.addProperty("activityCommission", "0");
            lower.addProperty("totalIncome", money(percent(fee, subsidy)));
            lower.addProperty("residualIncome", money(residual));
            JsonArray lowers = new JsonArray();
            lowers.add(lower);
            detail.add("lowerCommissionDetails", lowers);
        }
        return detail;
    }

    /** The order's commission in a policy year: each product's fee times its rate (and activity rate) that year. */
    private BigDecimal yearCommission(JsonObject order, int year) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject detail = commissionItem(e.getAsJsonObject(), year);
            if (detail == null) continue;
            BigDecimal rate = new BigDecimal(detail.get("commission").getAsString())
                    .add(new BigDecimal(detail.get("activityCommission").getAsString()));
            total = total.add(percent(new BigDecimal(e.getAsJsonObject().get("fee").getAsString()), rate));
        }
        return total;
    }

    /** What a paid order earns (its first policy year); other orders earn nothing. */
    private BigDecimal income(JsonObject order) {
        return order.get("orderStatus").getAsInt() == 2 ? yearCommission(order, 1) : BigDecimal.ZERO;
    }

    private BigDecimal fee(JsonObject order) {
        BigDecimal fee = BigDecimal.ZERO;
        for (JsonElement e : order.getAsJsonArray("items")) fee = fee.add(new BigDecimal(e.getAsJsonObject().get("fee").getAsString()));
        return fee;
    }

    private JsonObject product(JsonElement item) {
        return products.getAsJsonObject(item.getAsJsonObject().get("product").getAsString());
    }

    private String productName(JsonObject order) {
        return product(order.getAsJsonArray("items").get(0)).get("name").getAsString();
    }

    /** 已支付/未支付 orders show their sub-status (已承保, 人核中, ...); refunded and lapsed ones their status. */
    private static String statusDesc(JsonObject order) {
        String sub = order.get("secondTab").getAsString();
        return sub.isEmpty() ? STATUS_TITLES[order.get("orderStatus").getAsInt()] : SUB_TITLES[Integer.parseInt(sub)];
    }

    private static BigDecimal activityRate(JsonObject product) {
        return new BigDecimal(product.get("activityRate").getAsString());
    }

    private static BigDecimal percent(BigDecimal fee, BigDecimal rate) {
        return fee.multiply(rate).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
