package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Logins and the account (data/account.json with the accounts of data/users.json): image captchas, SMS codes
 * (made here, written to the log, valid for a few minutes, used once), password, SMS-code and one-tap logins,
 * the second SMS step and phone binding of a password login, the forced first-login password, password and phone
 * changes, logout, account deletion (an identity check first, else HTTP 409), the account details and the
 * figures of the Mine tab, uploads.
 */
final class AccountApi implements Module {

    /** Failure codes of POST /app/user/login that send the app to its second step. */
    static final int NEEDS_PHONE_BINDING = 1002;
    static final int NEEDS_SMS_CHECK = 1003;
    private static final int FAIL = 500;
    private static final String PASSWORD_RULE = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,20}$";

    private final JsonObject data = Data.read("account.json").getAsJsonObject();
    private final Captchas captchas = new Captchas();
    private final SecureRandom random = new SecureRandom();
    /** Live SMS codes by mobile number. */
    private final Map<String, SmsCode> smsCodes = new ConcurrentHashMap<>();
    /** SMS codes sent per client, for the captcha rule. */
    private final Map<String, AtomicInteger> sends = new ConcurrentHashMap<>();
    private final Map<String, Call.Upload> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger uploadIds = new AtomicInteger(1);
    private StubServer server;

    private static final class SmsCode {
        final String code;
        final long sentAt;

        SmsCode(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    @Override
    public void register(StubServer server) {
        this.server = server;

        // ---- captcha and SMS codes ----
        server.open("POST", "/app/user/captchaImage", call -> {
            JsonObject image = new JsonObject();
            image.addProperty("img", captchas.issue(server, client(call)));
            return Reply.ok(image);
        });
        server.open("GET", "/api/user/needImageCode", call -> Reply.ok(needsCaptcha(call)));
        server.open("GET", "/app/user/sendCodeV2", call -> {
            checkCaptchaIfNeeded(call);
            String mobile = mobile(call.param("mobile"));
            if (server.users.byAccount(mobile) == null) return Reply.fail(FAIL, "该手机号未注册");
            sendSms(call, mobile);
            return Reply.ok("验证码已发送");
        });

        // ---- logins ----
        server.open("POST", "/app/user/login", call -> {
            boolean secondStep = call.param("mobileVerifyCode") != null;
            if (!secondStep && !captchas.check(client(call), call.param("verifyCode"))) {
                return Reply.fail(FAIL, "图形验证码错误");
            }
            JsonObject account = checkPassword(call.param("account"), call.param("password"));
            if (secondStep) {
                String mobile = mobile(call.param("mobile"));
                if (Boolean.parseBoolean(call.param("bindMobile", "false"))) {
                    checkMobileFree(mobile, account);
                } else if (!mobile.equals(str(account, "mobile"))) {
                    return Reply.fail(FAIL, "手机号与账号不符");
                }
                checkSms(mobile, call.param("mobileVerifyCode"));
                account.addProperty("mobile", mobile);
                account.addProperty("realMobile", mobile);
                return login(account);
            }
            if (str(account, "mobile").isEmpty()) return Reply.fail(NEEDS_PHONE_BINDING, "请先绑定手机号");
            if (account.has("smsCheck") && account.get("smsCheck").getAsBoolean()) {
                return Reply.fail(NEEDS_SMS_CHECK, "请验证登录手机号").with("data", str(account, "mobile"));
            }
            return login(account);
        });
        server.open("PUT", "/app/user/sendVerifyCode", call -> {
            JsonObject account = checkPassword(call.param("account"), call.param("password"));
            String mobile = mobile(call.param("mobile"));
            if (str(account, "mobile").isEmpty()) {
                checkMobileFree(mobile, account);
            } else if (!mobile.equals(str(account, "mobile"))) {
                return Reply.fail(FAIL, "手机号与账号不符");
            }
            sendSms(call, mobile);
            return Reply.ok("验证码已发送");
        });
        server.open("POST", "/app/user/loginByCode", call -> {
            String mobile = mobile(call.param("username"));
            JsonObject account = server.users.byAccount(mobile);
            if (account == null) return Reply.fail(FAIL, "该手机号未注册");
            checkSms(mobile, call.param("code"));
            return login(account);
        });
        server.open("POST", "/app/user/loginByMyPhone", call -> {
            String mobile = phoneOfToken(call.required("phoneToken", "一键登录失败，请使用其他方式登录"));
            JsonObject account = server.users.byAccount(mobile);
            if (account == null) return Reply.fail(FAIL, "本机号码未注册，请使用其他方式登录");
            return login(account);
        });
        server.post("/app/user/logout", call -> {
            server.sessions.end(call.session());
            return Reply.ok("退出成功");
        });

        // ---- password and phone ----
        server.post("/app/userBase/modifyPassword", call -> {
            JsonObject account = account(call);
            String oldPassword = call.param("oldPassword");
            String password;
            if (oldPassword != null) {
                if (!oldPassword.equals(str(account, "password"))) return Reply.fail(FAIL, "原密码错误");
                password = call.required("newPassword", "请输入新密码");
                if (!password.equals(call.param("rePassword"))) return Reply.fail(FAIL, "两次输入的密码不一致");
            } else {
                if (!"1".equals(str(account, "firstLogin"))) return Reply.fail(FAIL, "请输入原密码");
                password = call.required("password", "请输入新密码");
            }
            if (!password.matches(PASSWORD_RULE)) return Reply.fail(FAIL, "密码需为6-20位字母和数字的组合");
            if (password.equals(str(account, "password"))) return Reply.fail(FAIL, "新密码不能与原密码相同");
            account.addProperty("password", password);
            account.addProperty("firstLogin", "0");
            return Reply.ok("修改成功");
        });
        server.get("/app/user/query/mobile", call -> {
            checkMobileFree(mobile(call.param("mobile")), account(call));
            return Reply.ok("手机号可用");
        });
        server.post("/app/user/sendCode", call -> {
            JsonObject account = account(call);
            String mobile = mobile(call.param("mobile"));
            checkMobileFree(mobile, account);
            sendSms(call, mobile);
            return Reply.ok("验证码已发送");
        });
        server.post("/app/user/bind/mobile", call -> {
            JsonObject account = account(call);
            String mobile = mobile(call.param("newMobile"));
            checkMobileFree(mobile, account);
            checkSms(mobile, call.param("code"));
            account.addProperty("mobile", mobile);
            account.addProperty("realMobile", mobile);
            return Reply.ok(null);
        });

        // ---- account deletion: check the identity, then delete within a few minutes ----
        server.get("/app/user/Logout/sendCodeV2", call -> {
            JsonObject account = account(call);
            checkCaptchaIfNeeded(call);
            String mobile = str(account, "mobile");
            if (mobile.isEmpty()) return Reply.fail(FAIL, "账号未绑定手机号，请使用密码验证");
            sendSms(call, mobile);
            return Reply.ok("验证码已发送");
        });
        server.post("/app/user/checkAccount", call -> {
            JsonObject account = account(call);
            if (call.param("password") != null) {
                if (!call.param("password").equals(str(account, "password"))) return Reply.fail(FAIL, "密码错误");
            } else {
                checkSms(str(account, "mobile"), call.required("code", "请输入验证码"));
            }
            call.session().values.put("deleteCheckedAt", System.currentTimeMillis());
            return Reply.ok(null);
        });
        server.get("/app/user/delUser", call -> {
            JsonObject account = account(call);
            Object checkedAt = call.session().values.get("deleteCheckedAt");
            long limit = minutes("deleteCheckMinutes");
            if (!(checkedAt instanceof Long) || System.currentTimeMillis() - (Long) checkedAt > limit) {
                return Reply.httpStatus(409, "身份验证已失效，请重新验证");
            }
            server.users.remove(str(account, "userId"));
            server.sessions.end(call.session());
            server.log("account " + str(account, "username") + " deleted");
            return Reply.ok("注销成功");
        });

        // ---- account details ----
        server.get("/app/userBase/getUserInfo", call -> {
            JsonObject account = account(call);
            JsonObject info = new JsonObject();
            info.addProperty("hasBankCard", account.has("hasBankCard") && account.get("hasBankCard").getAsBoolean());
            JsonElement diplomas = profile(account).get("diplomaList");
            info.add("diplomaList", diplomas == null ? new JsonArray() : diplomas);
            return Reply.ok(info);
        });
        server.get("/api/userBase/userInfo", call -> {
            JsonObject account = server.users.byId(call.required("userId", "userId 不能为空"));
            if (account == null) return Reply.fail(FAIL, "用户不存在");
            JsonObject info = new JsonObject();
            info.addProperty("name", str(account, "name"));
            info.addProperty("sex", "1".equals(str(account, "sex")) ? "男" : "2".equals(str(account, "sex")) ? "女" : "");
            String idNo = str(account, "idNo");
            info.addProperty("cardNo", idNo.length() >= 4 ? idNo.substring(idNo.length() - 4) : "");
            info.addProperty("certNo", str(profile(account), "certificateNo"));
            info.addProperty("certStatus", "1".equals(str(account, "qualificationFlag")) ? "有效" : "未认证");
            info.addProperty("entryPhoto", call.absolute(str(account, "icon")));
            info.addProperty("orgName", str(account, "orgName"));
            return Reply.ok(info);
        });
        server.post("/app/merchantActivity/queryAddress", call -> {
            JsonElement address = profile(account(call)).get("address");
            return address == null || address.isJsonNull() ? Reply.fail(FAIL, "暂无地址") : Reply.ok(address);
        });
        server.post("/app/userBase/modifyUserInfo", call -> {
            JsonObject account = account(call);
            if (call.param("nickName") != null) {
                account.addProperty("nickName", call.required("nickName", "请输入昵称"));
            } else {
                account.addProperty("icon", call.required("icon", "请上传头像"));
            }
            return Reply.ok(null);
        });
        server.put("/app/mechan/authentication/name", call -> {
            JsonObject account = account(call);
            String name = call.required("realName", "请输入姓名");
            String idCard = call.required("idCardNo", "请输入身份证号");
            if (!idCard.matches("\\d{17}[\\dXx]")) return Reply.fail(FAIL, "身份证号格式不正确");
            account.addProperty("realName", name);
            account.addProperty("idNo", idCard);
            return Reply.ok(null);
        });
        server.put("/app/mechan/updateMechanInfo", call -> {
            JsonObject account = account(call);
            String number = call.required("certificateNo", "请输入执业证编号");
            if (!number.matches("[0-9A-Za-z]{26}")) return Reply.fail(FAIL, "执业证编号格式不正确");
            profile(account).addProperty("certificateNo", number);
            return Reply.ok(null);
        });
        server.get("/api/userBase/checkQualificationFlag", call -> {
            JsonObject account = account(call);
            JsonObject identity = new JsonObject();
            identity.addProperty("realName", account.has("realName") ? str(account, "realName") : str(account, "name"));
            identity.addProperty("idNo", str(account, "idNo"));
            return Reply.ok(identity);
        });
        server.post("/app/userBase/submitIdentityInfo", call -> {
            JsonObject account = account(call);
            String name = call.required("realName", "请输入姓名");
            String idNo = call.required("idNo", "请输入身份证号");
            if (!idNo.matches("\\d{17}[\\dXx]")) return Reply.fail(FAIL, "身份证号格式不正确");
            account.addProperty("realName", name);
            account.addProperty("idNo", idNo);
            account.addProperty("qualificationFlag", "2");
            return Reply.ok(null);
        });
        server.post("/app/subAccount/updateMechanSubAccount", call -> {
            JsonObject account = account(call);
            String id = call.required("id", "子账号不存在");
            for (JsonElement e : profile(account).has("subAccounts") ? profile(account).getAsJsonArray("subAccounts") : new JsonArray()) {
                JsonObject sub = e.getAsJsonObject();
                if (!id.equals(str(sub, "id"))) continue;
                if (call.param("password") != null) {
                    if (!call.param("password").matches(PASSWORD_RULE)) return Reply.fail(FAIL, "密码需为6-20位字母和数字的组合");
                    sub.addProperty("password", call.param("password"));
                } else {
                    sub.addProperty("mobile", mobile(call.param("mobile")));
                }
                JsonObject detail = sub.deepCopy();
                detail.remove("password");
                return Reply.ok(detail);
            }
            return Reply.fail(FAIL, "子账号不存在");
        });
        server.put("/app/product/company/list", call -> Reply.wrapped(data.get("companies")));

        // ---- H5 pages of the Mine tab's tools that reach the app's screens through its AppBridge plugin ----
        // My team: the user's sub-accounts, each edited in the app (password or mobile), and the organisation.
        server.open("GET", "/h5/team", call -> {
            String userId = WebApi.sessionUser(server, call);
            if (userId == null) return WebApi.page("我的团队", "<p>请先登录</p>");
            JsonObject profile = data.getAsJsonObject("profiles").getAsJsonObject(userId);
            StringBuilder body = new StringBuilder("<ul>");
            for (JsonElement e : profile != null && profile.has("subAccounts") ? profile.getAsJsonArray("subAccounts") : new JsonArray()) {
                JsonObject sub = e.getAsJsonObject();
                String id = str(sub, "id");
                body.append("<li>").append(str(sub, "name")).append(" · ").append(str(sub, "mobile"))
                        .append(" <button onclick=\"edit('").append(id).append("', 1)\">修改密码</button>")
                        .append(" <button onclick=\"edit('").append(id).append("', 2)\">修改手机号</button></li>");
            }
            body.append("</ul><p><button onclick=\"bridge('selectCorp', [])\">所属机构</button> <button onclick=\"bridge('dingtalkShare',")
                    .append(" ['邀请你加入我的团队', '点击链接注册加入', '").append(call.absolute("/h5/join?inviter=" + userId))
                    .append("', ''], show)\">钉钉邀请同事</button> <span id=\"result\"></span></p>").append(WebApi.BRIDGE_SCRIPT)
                    .append("<script>function edit(id, type) { bridge('editSubAccount', [id, type], function () { location.reload(); }); }</script>");
            return WebApi.page("我的团队", body.toString());
        });
        // Account binding: WeChat and DingTalk authorisation; the page shows the app's answer.
        server.open("GET", "/h5/bind", call -> WebApi.page("账号绑定", "<p><button onclick=\"bridge('wechatAuth', [], show)\">绑定微信</button>"
                + " <button onclick=\"bridge('dingtalkAuth', [], show)\">绑定钉钉</button> <span id=\"result\"></span></p>" + WebApi.BRIDGE_SCRIPT));

        // ---- uploads: the file is kept and served back under /resmgr/file/ ----
        server.post("/resmgr/upload", call -> {
            JsonArray urls = new JsonArray();
            for (int i = 0; ; i++) {
                Call.Upload file = call.file("pictures" + i);
                if (file == null) break;
                String name = uploadIds.getAndIncrement() + "-" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                uploads.put(name, file);
                JsonObject url = new JsonObject();
                url.addProperty("wwwurl", call.absolute("/resmgr/file/" + name));
                urls.add(url);
            }
            if (urls.size() == 0) return Reply.fail(FAIL, "请选择文件");
            return Reply.ok(urls);
        });
        server.open("GET", "/resmgr/file/*", call -> {
            Call.Upload file = uploads.get(call.path.substring("/resmgr/file/".length()));
            if (file == null) return Reply.httpStatus(404, "no such file");
            return Reply.bytes(file.contentType != null ? file.contentType : "application/octet-stream", file.bytes);
        });

        // ---- the Mine tab's figures, each of the signed-in user (a visitor has none) ----
        server.post("/app/content/policyer/todoayNew", call -> Reply.ok(links(call, figures(call, "todayNew"),
                "customerListUrl", "visitorListUrl")));
        server.put("/app/mechanIndex/achievement", call -> {
            if (!"APP_MY_LOOKUP_PERFORMANCE".equals(call.header("apiPermissionCode"))) {
                return Reply.fail(FAIL, "无权查看业绩");
            }
            return Reply.wrapped(links(call, figures(call, "achievement"), "url"));
        });
        server.get("/api/settlementUserDetail/addStatistics", call -> Reply.ok(links(call, figures(call, "settlement"), "url")));
        server.post("/app/settleCommission/settle/profile", call -> Reply.ok(links(call, figures(call, "withdraw"),
                "url", "url1", "url2")));
        server.get("/app/content/hasServerQuestion", call -> {
            JsonObject account = call.account();
            boolean has = account != null && profile(account).has("serverQuestion") && profile(account).get("serverQuestion").getAsBoolean();
            return Reply.ok(String.valueOf(has));
        });
        server.get("/app/module/queryPersonalCenter", call -> {
            JsonArray ads = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("personalCenterAds")) {
                JsonObject ad = e.getAsJsonObject();
                if (!"1".equals(str(ad, "enable_"))) continue;
                ads.add(links(call, ad.deepCopy(), "img", "url"));
            }
            JsonObject center = new JsonObject();
            center.add("adConfig", ads);
            return Reply.ok(center);
        });
        server.post("/api/module/getModules", call -> {
            JsonArray groups = new JsonArray();
            JsonElement codes = call.json().isJsonObject() ? call.json().getAsJsonObject().get("codes") : null;
            JsonObject modules = data.getAsJsonObject("modules");
            for (JsonElement code : codes != null && codes.isJsonArray() ? codes.getAsJsonArray() : new JsonArray()) {
                JsonElement group = modules.get(code.getAsString());
                if (group == null) continue;
                JsonObject copy = group.getAsJsonObject().deepCopy();
                for (JsonElement tools : copy.getAsJsonArray("toolModules")) {
                    for (JsonElement module : tools.getAsJsonObject().getAsJsonArray("modules")) {
                        links(call, module.getAsJsonObject(), "img", "url");
                    }
                }
                groups.add(copy);
            }
            return Reply.ok(groups);
        });
    }

    // ---- helpers ----

    /** The client a captcha or a send count belongs to: its token, else one shared "anonymous" client. */
    private static String client(Call call) {
        String token = call.header("token");
        return token == null || token.isEmpty() ? "anonymous" : token;
    }

    private boolean needsCaptcha(Call call) {
        AtomicInteger count = sends.get(client(call));
        return (count == null ? 0 : count.get()) >= data.get("captchaFreeSends").getAsInt();
    }

    private void checkCaptchaIfNeeded(Call call) {
        if (needsCaptcha(call) && !captchas.check(client(call), call.param("verifyCode"))) {
            throw new Reply.Failure(Reply.fail(FAIL, "图形验证码错误"));
        }
    }

    private void sendSms(Call call, String mobile) {
        SmsCode last = smsCodes.get(mobile);
        if (last != null && System.currentTimeMillis() - last.sentAt < data.get("resendSeconds").getAsInt() * 1000L) {
            throw new Reply.Failure(Reply.fail(FAIL, "验证码发送过于频繁，请稍后再试"));
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, new SmsCode(code, System.currentTimeMillis()));
        sends.computeIfAbsent(client(call), k -> new AtomicInteger()).incrementAndGet();
        server.logCode("SMS code", mobile, code);
    }

    /** The SMS code sent to the number must match and be fresh; a matching code is used up. */
    private void checkSms(String mobile, String code) {
        SmsCode sent = smsCodes.get(mobile);
        if (sent == null || code == null || !sent.code.equals(code.trim())) {
            throw new Reply.Failure(Reply.fail(FAIL, "验证码错误"));
        }
        if (System.currentTimeMillis() - sent.sentAt > minutes("smsCodeMinutes")) {
            smsCodes.remove(mobile);
            throw new Reply.Failure(Reply.fail(FAIL, "验证码已过期，请重新获取"));
        }
        smsCodes.remove(mobile);
    }

    private JsonObject checkPassword(String name, String password) {
        if (name == null || name.trim().isEmpty()) throw new Reply.Failure(Reply.fail(FAIL, "请输入账号"));
        JsonObject account = server.users.byAccount(name.trim());
        if (account == null || password == null || !password.equals(str(account, "password"))) {
            throw new Reply.Failure(Reply.fail(FAIL, "账号或密码错误"));
        }
        return account;
    }

    private void checkMobileFree(String mobile, JsonObject self) {
        JsonObject owner = server.users.byAccount(mobile);
        if (owner != null && owner != self) throw new Reply.Failure(Reply.fail(FAIL, "该手机号已被注册"));
        if (self != null && mobile.equals(str(self, "mobile"))) throw new Reply.Failure(Reply.fail(FAIL, "新手机号不能与原手机号相同"));
    }

    private static String mobile(String value) {
        if (value == null || !value.trim().matches("1[3-9]\\d{9}")) {
            throw new Reply.Failure(Reply.fail(FAIL, "请输入正确的手机号"));
        }
        return value.trim();
    }

    /** The carrier's token of the one-tap login stand-in: "pns:" + Base64(number + ":" + issued millis). */
    private String phoneOfToken(String token) {
        try {
            if (!token.startsWith("pns:")) throw new IllegalArgumentException();
            String[] parts = new String(Base64.getDecoder().decode(token.substring(4)), StandardCharsets.UTF_8).split(":");
            if (System.currentTimeMillis() - Long.parseLong(parts[1]) > minutes("phoneTokenMinutes")) {
                throw new Reply.Failure(Reply.fail(FAIL, "一键登录已过期，请重试"));
            }
            return mobile(parts[0]);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            throw new Reply.Failure(Reply.fail(FAIL, "一键登录失败，请使用其他方式登录"));
        }
    }

    private Reply login(JsonObject account) {
        Sessions.Session session = server.sessions.issue(str(account, "userId"));
        JsonObject user = server.users.view(session);
        user.remove("smsCheck");
        return Reply.ok(user);
    }

    /** The signed-in account; a visitor is refused. */
    private static JsonObject account(Call call) {
        JsonObject account = call.account();
        if (account == null) throw new Reply.Failure(Reply.fail(FAIL, "请先登录"));
        return account;
    }

    private JsonObject profile(JsonObject account) {
        JsonObject profiles = data.getAsJsonObject("profiles");
        String id = str(account, "userId");
        if (!profiles.has(id)) profiles.add(id, new JsonObject());
        return profiles.getAsJsonObject(id);
    }

    /** A copy of the user's figures of that name, or an empty object for a visitor or a user without them. */
    private JsonObject figures(Call call, String name) {
        JsonObject account = call.account();
        JsonElement figures = account == null ? null : profile(account).get(name);
        return figures == null || figures.isJsonNull() ? new JsonObject() : figures.getAsJsonObject().deepCopy();
    }

    private static JsonObject links(Call call, JsonObject object, String... fields) {
        for (String field : fields) {
            if (object.has(field) && !object.get(field).isJsonNull()) {
                object.addProperty(field, call.absolute(object.get(field).getAsString()));
            }
        }
        return object;
    }

    private long minutes(String field) {
        return data.get(field).getAsLong() * 60_000L;
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object == null ? null : object.get(field);
        return value == null || value instanceof JsonNull ? "" : value.getAsString();
    }
}
