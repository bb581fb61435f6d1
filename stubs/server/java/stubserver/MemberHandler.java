package stubserver;

import com.dordetia.myflight.Utils.PatternUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The member part's endpoints (Member, Coupond, ChatBot, the loyalty SDK), with its data under data/member/:
 * the member server (register, log in by e-mail or phone, profile, password change and reset, e-mail and phone
 * checks, SMS and e-mail codes, fingerprint links, favourites of members and of guest installations), its
 * membership pages, the loyalty gateway (coupons, settings, burns) and the chat bot. Codes the server "sends"
 * wait in an outbox that GET stub/member/outbox?to=ADDRESS reads; a code lasts 300 seconds. A shop's scan of a coupon QR code is POST stub/loyalty/scan with the QR text as the body.
 */
public class MemberHandler {

    static final String M = "member/HkiaScheduled/";
    static final int WRONG_LOGIN = 100002, WRONG_PASSWORD = 100003, NOT_LINKED = 100005, PHONE_USED = 100008,
            WRONG_CODE = 100009, CODE_EXPIRED = 100010, NO_ACCOUNT = 100011, BAD_FIELD = 100013, EMAIL_USED = 100014,
            NO_FACEBOOK_ACCOUNT = 521001;
    static final Random RANDOM = new Random();
    /** The last message sent to each e-mail address or phone number (code + phone). */
    static final Map<String, JsonObject> OUTBOX = new HashMap<>();
    /** What an e-mail address must look like. */
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    /** Pending burns of the loyalty gateway by transaction id. */
    static final Map<String, JsonObject> BURNS = new HashMap<>();
    /** The favourites of guest installations (no token), by device_id; the app uploads them to the member after login. */
    static final Map<String, JsonObject> GUESTS = new HashMap<>();

    static void register(Router router) {
        OUTBOX.clear();
        BURNS.clear();
        GUESTS.clear();
        router.get(M + "getTitlePhoneCodeAndCountry", ex -> ex.ok(choices(lang(ex))));
        router.post(M + "login", ex -> {
            JsonObject m = byLogin(ex.param("username"));
            if (m == null || !str(m, "password").equals(ex.param("password"))) {
                ex.fail(WRONG_LOGIN, "The e-mail address, mobile number or password is incorrect.");
            } else {
                ex.ok(session(m, lang(ex)));
            }
        });
        router.post(M + "loginByThird", ex -> {
            // Facebook sign-in stand-in: a Facebook token logs in only the member who registered with it.
            JsonObject m = find("facebookToken", nonEmpty(ex.param("thirdToken")));
            if (m == null) {
                ex.fail(NO_FACEBOOK_ACCOUNT, "No member account is linked to this Facebook account.");
            } else {
                ex.ok(session(m, lang(ex)));
            }
        });
        router.get(M + "checktoken", ex -> {
            if (member(ex) != null) {
                ex.ok(true);
            }
        });
        router.get(M + "profileDetail", ex -> {
            JsonObject m = member(ex);
            if (m != null) {
                ex.ok(profile(m, lang(ex)));
            }
        });
        router.post(M + "isEmailAvailable", ex -> {
            String email = lower(ex.param("email"));
            if (!email.matches(EMAIL)) {
                ex.fail(BAD_FIELD, "Please enter a valid e-mail address.");
            } else if (find("email", email) != null) {
                ex.fail(EMAIL_USED, "This e-mail address is already registered.");
            } else {
                ex.ok(null);
            }
        });
        router.post(M + "istelephoneavailable", ex -> {
            JsonObject owner = byPhone(ex.param("phoneCode"), ex.param("mobilePhone"));
            if (owner != null && owner != byToken(ex.token())) {
                ex.fail(PHONE_USED, "This mobile number is already registered.");
            } else {
                ex.ok(null);
            }
        });
        router.post(M + "verifyPhoneNumber", ex -> {
            if (byPhone(ex.param("phoneCode"), ex.param("mobilePhone")) != null) {
                ex.fail(PHONE_USED, "This mobile number is already registered.");
            } else {
                sendSms(ex);
                ex.ok(null);
            }
        });
        router.post(M + "sendSms", ex -> {
            sendSms(ex);
            ex.ok(null);
        });
        router.post(M + "register", ex -> register(ex, null));
        router.post(M + "facebookRegister", ex -> register(ex, nonEmpty(ex.param("facebookUserToken"))));
        router.post(M + "checkpassword", ex -> {
            JsonObject m = member(ex);
            if (m != null && checkPassword(ex, m, ex.param("password"))) {
                ex.ok(null);
            }
        });
        router.post(M + "changePassword", ex -> {
            JsonObject m = member(ex);
            if (m != null && checkPassword(ex, m, ex.param("currentPassword")) && newPassword(ex, ex.param("newPassword"))) {
                m.addProperty("password", ex.param("newPassword"));
                ex.ok(null);
            }
        });
        router.post(M + "forgetPassword", ex -> {
            JsonObject m = find("email", lower(ex.param("email")));
            if (m == null) {
                ex.fail(NO_ACCOUNT, "This e-mail address is not registered.");
            } else {
                sendMail(ex, str(m, "email"), "resetPassword");
                ex.ok(null);
            }
        });
        router.on(M + "resetPassword", MemberHandler::resetPassword);
        router.get(M + "verifyEmail", ex -> {
            JsonObject m = find("email", lower(ex.param("email")));
            int code = m == null ? NO_ACCOUNT : codeCheck(str(m, "email"), ex.param("code"));
            if (code == 0) {
                m.addProperty("emailConfirmed", true);
            }
            ex.html(page("E-mail verification", code == 0 ? "Your e-mail address is verified." : "This link is not valid any more."));
        });
        router.post(M + "editProfile", MemberHandler::editProfile);
        router.post(M + "updateEmail", ex -> {
            // The baggage flow gives a member with no confirmed e-mail address the one it verified for baggage.
            JsonObject m = member(ex);
            if (m == null) {
                return;
            }
            String email = lower(ex.param("email"));
            JsonObject owner = find("email", email);
            if (m.has("emailConfirmed") && m.get("emailConfirmed").getAsBoolean()) {
                ex.fail(BAD_FIELD, "Your e-mail address is already confirmed.");
            } else if (!email.matches(EMAIL)) {
                ex.fail(BAD_FIELD, "Please enter a valid e-mail address.");
            } else if (owner != null && owner != m) {
                ex.fail(EMAIL_USED, "This e-mail address is already registered.");
            } else {
                m.addProperty("email", email);
                m.addProperty("emailConfirmed", true);
                ex.ok(null);
            }
        });
        router.post(M + "checkThirdToken", ex -> {
            JsonObject m = member(ex);
            if (m != null) {
                if (links(m).contains(new JsonParser().parse(quoted(ex.param("thirdToken"))))) {
                    ex.ok(true);
                } else {
                    ex.fail(NOT_LINKED, "Fingerprint login is not set up on this device.");
                }
            }
        });
        router.post(M + "boundThirdToken", ex -> {
            JsonObject m = member(ex);
            if (m != null) {
                String link = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
                links(m).add(link);
                JsonObject data = new JsonObject();
                data.addProperty("LINKTOKEN", link);
                ex.ok(data);
            }
        });
        router.post(M + "userLogout", ex -> {
            Tokens.revoke(ex.token());
            ex.ok(null);
        });
        router.post(M + "syncUserData", ex -> {
            if (member(ex) != null) {
                ex.ok(null);
            }
        });
        router.post(M + "system/syncUserData", ex -> {
            if (member(ex) != null) {
                ex.ok(null);
            }
        });
        router.post(M + "myFavorite/favoriteInfo", ex -> {
            JsonObject m = member(ex);
            if (m != null) {
                JsonObject data = new JsonObject();
                for (String type : new String[]{"SHOPPING", "ART"}) {
                    data.add(type, favorites(m, type, null));
                }
                ex.ok(data);
            }
        });
        router.post(M + "myFavorite/subscribeFavorite", ex -> {
            JsonObject m = favoritesOwner(ex);
            if (m != null) {
                String type = ex.param("favoriteType");
                JsonArray ids = new JsonParser().parse(ex.param("favoriteIds")).getAsJsonArray();
                JsonArray saved = m.getAsJsonObject("favorites").getAsJsonArray(type);
                for (JsonElement id : ids) {
                    if (!saved.contains(id)) {
                        saved.add(id);
                    }
                }
                ex.ok(favorites(m, type, ids));
            }
        });
        router.get("stub/member/outbox", ex -> ex.json(OUTBOX.get(ex.param("to"))));
        router.prefix("flight/hkiasvr/membership/", ex -> {
            Matcher name = Pattern.compile("membership/(\\w+)_(\\w+)\\.html$").matcher(ex.path());
            JsonObject pages = Data.json("member/pages.json").getAsJsonObject();
            if (!name.find() || !pages.has(name.group(1))) {
                ex.send(404, "text/plain", "no page");
                return;
            }
            JsonObject p = pages.getAsJsonObject(name.group(1));
            String lang = name.group(2);
            ex.html(page(label(p.getAsJsonObject("title"), lang), label(p.getAsJsonObject("body"), lang)));
        });
        registerLoyalty(router);
        router.post("chatbot/", MemberHandler::chatbot);
    }

    // ---- members ----

    static JsonArray members() {
        return Data.json("member/members.json").getAsJsonObject().getAsJsonArray("members");
    }

    static JsonObject find(String field, String value) {
        for (JsonElement e : members()) {
            if (value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject byPhone(String phoneCode, String mobilePhone) {
        for (JsonElement e : members()) {
            JsonObject m = e.getAsJsonObject();
            if (!str(m, "mobilePhone").isEmpty() && phone(str(m, "phoneCode"), str(m, "mobilePhone")).equals(phone(phoneCode, mobilePhone))) {
                return m;
            }
        }
        return null;
    }

    /** The member of an access token, or null when the token is unknown, revoked or expired. */
    static JsonObject byToken(String token) {
        String id = Tokens.check(token);
        return id == null ? null : find("id", id);
    }

    /** A login name: the e-mail address, or the phone code and number together ("85291234567"). */
    static JsonObject byLogin(String username) {
        String name = username == null ? "" : username.trim();
        JsonObject m = find("email", name);
        return m != null || name.isEmpty() ? m : byPhone("", name);
    }

    /** The member of the request's token; otherwise the token-expired reply is written and null returned. */
    static JsonObject member(Exchange ex) throws IOException {
        JsonObject m = byToken(ex.token());
        if (m == null) {
            ex.fail(100001, "Your login has expired. Please log in again.");
        }
        return m;
    }

    /**
     * Whose favourites a call names: the member of its token, or with no token the guest installation of its
     * device_id; otherwise the token-expired reply is written and null returned.
     */
    static JsonObject favoritesOwner(Exchange ex) throws IOException {
        String device = str(ex, "device_id");
        if ((ex.token() == null || ex.token().isEmpty()) && !device.isEmpty()) {
            synchronized (GUESTS) {
                return GUESTS.computeIfAbsent(device, d -> {
                    JsonObject guest = new JsonObject();
                    JsonObject favorites = new JsonObject();
                    favorites.add("SHOPPING", new JsonArray());
                    favorites.add("ART", new JsonArray());
                    guest.add("favorites", favorites);
                    return guest;
                });
            }
        }
        return member(ex);
    }

    static JsonObject session(JsonObject m, String lang) {
        JsonObject data = new JsonObject();
        data.addProperty("token", Tokens.issue(str(m, "id")));
        data.add("profileDetailOutObject", profile(m, lang));
        m.addProperty("hasLogin", 1);
        return data;
    }

    /** The profile as the app reads it (ProfileObject.DataBean); the password is never sent back. */
    static JsonObject profile(JsonObject m, String lang) {
        JsonObject choices = Data.json("member/choices.json").getAsJsonObject();
        JsonObject p = new JsonObject();
        p.addProperty("magentoId", str(m, "magentoId"));
        p.addProperty("loginType", str(m, "facebookToken").isEmpty() ? "Email" : "Facebook");
        p.addProperty("hasLogin", m.has("hasLogin") ? m.get("hasLogin").getAsInt() : 0);
        p.addProperty("email", str(m, "email"));
        p.addProperty("isEmailComfirmed", m.has("emailConfirmed") && m.get("emailConfirmed").getAsBoolean());
        p.addProperty("phoneCodeValue", str(m, "phoneCode"));
        p.addProperty("mobilePhone", str(m, "mobilePhone"));
        p.addProperty("isPhoneComfirmed", m.has("phoneConfirmed") && m.get("phoneConfirmed").getAsBoolean());
        p.addProperty("password", "");
        p.addProperty("titleValue", str(m, "titleValue"));
        p.addProperty("titleLable", choice(choices, "title", str(m, "titleValue"), lang));
        p.addProperty("firstName", str(m, "firstName"));
        p.addProperty("lastName", str(m, "lastName"));
        p.addProperty("countryValue", str(m, "countryValue"));
        p.addProperty("countryLable", choice(choices, "country", str(m, "countryValue"), lang));
        p.addProperty("birthdayYear", str(m, "birthdayYear"));
        p.addProperty("birthdayMonth", str(m, "birthdayMonth"));
        p.addProperty("facebookStatus", str(m, "facebookToken").isEmpty() ? "0" : "1");
        p.addProperty("isHaveAirportPass", str(m, "isHaveAirportPass").isEmpty() ? "0" : str(m, "isHaveAirportPass"));
        p.addProperty("pass_app_status", str(m, "pass_app_status"));
        p.addProperty("companyNameValue", str(m, "companyName"));
        p.addProperty("companyNameLabel", str(m, "companyName").isEmpty() ? "" : choice(choices, "company", str(m, "companyName"), lang));
        p.addProperty("otherCompany", str(m, "otherCompany"));
        p.addProperty("permitNumber", str(m, "permitNumber"));
        p.addProperty("permitExpiryDate", str(m, "permitExpiryDate"));
        p.addProperty("isConsent", str(m, "isConsent").isEmpty() ? "0" : str(m, "isConsent"));
        return p;
    }

    /** Registration by e-mail (a verification mail follows) or by mobile (with the SMS code sent to it). */
    static void register(Exchange ex, String facebookToken) throws IOException {
        String email = lower(ex.param("email"));
        String code = ex.param("verificationCode");
        boolean byPhone = code != null && !code.isEmpty();
        if (!email.isEmpty() && find("email", email) != null) {
            ex.fail(EMAIL_USED, "This e-mail address is already registered.");
            return;
        }
        if (byPhone(ex.param("phoneCode"), ex.param("mobilePhone")) != null) {
            ex.fail(PHONE_USED, "This mobile number is already registered.");
            return;
        }
        if (email.isEmpty() && !byPhone || str(ex, "lastName").isEmpty() || str(ex, "firstName").isEmpty()) {
            ex.fail(BAD_FIELD, "Please fill in your e-mail address or mobile number and your name.");
            return;
        }
        if (!newPassword(ex, ex.param("password")) || byPhone && !codeOk(ex, phone(ex.param("phoneCode"), ex.param("mobilePhone")), code)) {
            return;
        }
        JsonObject m = new JsonObject();
        int next = 100001 + members().size();
        m.addProperty("id", "M" + next);
        m.addProperty("magentoId", String.valueOf(next));
        m.addProperty("email", email);
        m.addProperty("phoneCode", phone(ex.param("phoneCode"), ""));
        m.addProperty("mobilePhone", phone("", ex.param("mobilePhone")));
        m.addProperty("password", ex.param("password"));
        m.addProperty("facebookToken", facebookToken == null ? "" : facebookToken);
        m.addProperty("emailConfirmed", false);
        m.addProperty("phoneConfirmed", byPhone);
        m.addProperty("hasLogin", 0);
        JsonObject favorites = new JsonObject();
        favorites.add("SHOPPING", new JsonArray());
        favorites.add("ART", new JsonArray());
        m.add("favorites", favorites);
        setDetails(m, ex);
        members().add(m);
        if (!email.isEmpty()) {
            sendMail(ex, email, "verifyEmail");
        }
        ex.ok(null);
    }

    /** The form's details; staff who send both permit photos wait for the pass approval (1343). */
    static void setDetails(JsonObject m, Exchange ex) throws IOException {
        for (String[] f : new String[][]{{"title", "titleValue"}, {"firstName", "firstName"}, {"lastName", "lastName"},
                {"country", "countryValue"}, {"birthdayYear", "birthdayYear"}, {"birthdayMonth", "birthdayMonth"},
                {"isConsent", "isConsent"}, {"companyName", "companyName"}, {"otherCompany", "otherCompany"},
                {"permitNumber", "permitNumber"}, {"permitExpiryDate", "permitExpiryDate"}}) {
            if (ex.param(f[0]) != null) {
                m.addProperty(f[1], ex.param(f[0]));
            }
        }
        if ("--".equals(str(m, "permitExpiryDate"))) {
            m.addProperty("permitExpiryDate", ""); // the form's year, month and day all empty: no date
        }
        boolean photos = !str(ex, "base64EncodedData").isEmpty() && !str(ex, "base64EncodedDataBack").isEmpty();
        if ("1".equals(ex.param("isHaveAirportPass")) && photos) {
            m.addProperty("isHaveAirportPass", "1");
            m.addProperty("pass_app_status", "1343");
        } else if ("0".equals(ex.param("isHaveAirportPass"))) {
            m.addProperty("isHaveAirportPass", "0");
            m.addProperty("pass_app_status", "");
        }
    }

    /**
     * A profile edit: a new mobile number needs the SMS code sent to it, a new e-mail address is verified again
     * by mail, and a non-empty password replaces the member's.
     */
    static void editProfile(Exchange ex) throws IOException {
        JsonObject m = member(ex);
        if (m == null) {
            return;
        }
        String phone = phone(ex.param("phoneCode"), ex.param("mobilePhone"));
        boolean newPhone = ex.param("mobilePhone") != null && !phone.equals(phone(str(m, "phoneCode"), str(m, "mobilePhone")));
        if (newPhone) {
            JsonObject owner = byPhone(ex.param("phoneCode"), ex.param("mobilePhone"));
            if (owner != null && owner != m) {
                ex.fail(PHONE_USED, "This mobile number is already registered.");
                return;
            }
            if (!codeOk(ex, phone, ex.param("verificationCode"))) {
                return;
            }
        }
        String email = lower(ex.param("email"));
        boolean newEmail = ex.param("email") != null && !email.equalsIgnoreCase(str(m, "email"));
        if (newEmail && !email.isEmpty() && find("email", email) != null) {
            ex.fail(EMAIL_USED, "This e-mail address is already registered.");
            return;
        }
        String password = ex.param("password");
        if (password != null && !password.isEmpty() && !newPassword(ex, password)) {
            return;
        }
        if (newPhone) {
            m.addProperty("phoneCode", phone(ex.param("phoneCode"), ""));
            m.addProperty("mobilePhone", phone("", ex.param("mobilePhone")));
            m.addProperty("phoneConfirmed", true);
        }
        if (newEmail) {
            m.addProperty("email", email);
            m.addProperty("emailConfirmed", false);
            if (!email.isEmpty()) {
                sendMail(ex, email, "verifyEmail");
            }
        }
        if (password != null && !password.isEmpty()) {
            m.addProperty("password", password);
        }
        setDetails(m, ex);
        ex.ok(null);
    }

    /** The reset link of the reset e-mail: GET shows the form, POST sets the new password. */
    static void resetPassword(Exchange ex) throws IOException {
        String email = lower(ex.param("email"));
        String code = str(ex, "code");
        if ("GET".equals(ex.method())) {
            ex.html(page("Reset password", "<form method=\"post\"><input type=\"hidden\" name=\"email\" value=\"" + email
                    + "\"><input type=\"hidden\" name=\"code\" value=\"" + code + "\">New password: <input type=\"password\""
                    + " name=\"password\"><input type=\"submit\" value=\"Reset\"></form>"));
            return;
        }
        JsonObject m = find("email", email);
        int check = m == null ? NO_ACCOUNT : codeCheck(email, code);
        if (check != 0) {
            ex.fail(check, check == CODE_EXPIRED ? "This link has expired." : "This link is not valid.");
        } else if (newPassword(ex, ex.param("password"))) {
            m.addProperty("password", ex.param("password"));
            OUTBOX.remove(email);
            ex.ok(null);
        }
    }

    static boolean checkPassword(Exchange ex, JsonObject m, String password) throws IOException {
        if (!str(m, "password").equals(password)) {
            ex.fail(WRONG_PASSWORD, "The password is incorrect.");
            return false;
        }
        return true;
    }

    /** The app's own password rule (8 to 36 characters, three of upper, lower, digit and symbol). */
    static boolean newPassword(Exchange ex, String password) throws IOException {
        if (password == null || !PatternUtil.isPassword(password)) {
            ex.fail(BAD_FIELD, "The password must have 8 to 36 characters with upper and lower case letters, digits or symbols.");
            return false;
        }
        return true;
    }

    static JsonArray links(JsonObject m) {
        if (!m.has("links")) {
            m.add("links", new JsonArray());
        }
        return m.getAsJsonArray("links");
    }

    static JsonArray favorites(JsonObject m, String type, JsonArray only) {
        JsonArray list = new JsonArray();
        for (JsonElement id : m.getAsJsonObject("favorites").getAsJsonArray(type)) {
            if (only == null || only.contains(id)) {
                JsonObject f = new JsonObject();
                f.addProperty("id", type + "-" + id.getAsString());
                f.addProperty("favoriteType", type);
                f.addProperty("favoriteId", id.getAsString());
                list.add(f);
            }
        }
        return list;
    }

    // ---- codes sent by SMS and e-mail ----

    static void sendSms(Exchange ex) throws IOException {
        String to = phone(ex.param("phoneCode"), ex.param("mobilePhone"));
        JsonObject sms = message(to, "sms");
        sms.addProperty("text", "Your verification code is " + str(sms, "code") + ".");
        OUTBOX.put(to, sms);
    }

    /** kind: verifyEmail or resetPassword, the page its link opens. */
    static void sendMail(Exchange ex, String to, String kind) {
        JsonObject mail = message(to, kind);
        String link = ex.base() + M + kind + "?email=" + encode(to) + "&code=" + str(mail, "code");
        mail.addProperty("link", link);
        mail.addProperty("text", (kind.equals("verifyEmail") ? "Verify your e-mail address: " : "Reset your password: ") + link);
        OUTBOX.put(to, mail);
    }

    static JsonObject message(String to, String kind) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("kind", kind);
        m.addProperty("code", String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
        m.addProperty("sent", System.currentTimeMillis());
        return m;
    }

    /** 0 when the code is the last one sent to the address and still valid, else WRONG_CODE or CODE_EXPIRED. */
    static int codeCheck(String to, String code) {
        JsonObject m = OUTBOX.get(to);
        if (m == null || code == null || !code.equals(str(m, "code"))) {
            return WRONG_CODE;
        }
        return System.currentTimeMillis() - m.get("sent").getAsLong() > 300_000 ? CODE_EXPIRED : 0;
    }

    static boolean codeOk(Exchange ex, String to, String code) throws IOException {
        int check = codeCheck(to, code);
        if (check == WRONG_CODE) {
            ex.fail(WRONG_CODE, "The verification code is incorrect.");
        } else if (check == CODE_EXPIRED) {
            ex.fail(CODE_EXPIRED, "The verification code has expired. Please ask for a new one.");
        } else {
            OUTBOX.remove(to);
        }
        return check == 0;
    }

    // ---- the loyalty gateway ----

    static void registerLoyalty(Router router) {
        String L = "loyalty/";
        router.get(L + "userCoupons/1.1", ex -> {
            JsonObject m = loyaltyMember(ex);
            if (m != null) {
                JsonArray offers = new JsonArray();
                for (JsonElement c : wallet(m)) {
                    offers.add(offer(c.getAsJsonObject()));
                }
                JsonObject data = new JsonObject();
                data.addProperty("email", str(m, "email"));
                data.addProperty("magentoUserId", str(m, "magentoId"));
                data.add("offers", offers);
                ex.json(loyaltyReply(data));
            }
        });
        router.on(L + "userRegister/1.0", ex -> {
            if (loyaltyMember(ex) != null) {
                ex.json(loyaltyReply(null));
            }
        });
        for (String key : new String[]{"COUPON_NEW_REMINDER_DAY", "COUOPN_EXPIRE_REMINDER_DAY", "BURN_BIGDEAL_THRESHOLD"}) {
            router.get(L + "loyaltyConfig/1.0/" + key, ex -> {
                if (loyaltyMember(ex) != null) {
                    JsonObject reply = loyaltyReply(null);
                    reply.add("value", coupons().getAsJsonObject("config").get(key));
                    ex.json(reply);
                }
            });
        }
        router.get(L + "transactionBurn/1.0/status", ex -> {
            JsonObject m = loyaltyMember(ex);
            if (m != null) {
                JsonObject burn = burnFor(m, str(ex, "couponIds"));
                if (burn == null) {
                    ex.send(200, "application/json", "");
                } else {
                    ex.json(loyaltyReply(burn));
                }
            }
        });
        router.post(L + "transactionBurn/1.0/confirm", ex -> {
            JsonObject m = loyaltyMember(ex);
            if (m != null) {
                JsonObject burn = BURNS.get(ex.json().getAsJsonObject().get("transactionId").getAsString());
                if (burn == null || !str(burn, "member").equals(str(m, "id")) || !"New".equals(str(burn, "status"))) {
                    ex.json(loyaltyError("No such transaction."));
                    return;
                }
                String errors = unusable(m, burn.getAsJsonArray("couponIds"));
                if (!errors.isEmpty()) {
                    burn.addProperty("status", "Invalid");
                    burn.addProperty("errorCouponIds", errors);
                } else {
                    for (JsonElement id : burn.getAsJsonArray("couponIds")) {
                        JsonObject c = coupon(m, id.getAsString());
                        c.addProperty("status", "Used");
                        c.addProperty("redeemed", 0);
                    }
                    burn.addProperty("status", "Confirm");
                }
                ex.json(loyaltyReply(burn));
            }
        });
        router.post(L + "transactionBurn/1.0/cancel", ex -> {
            JsonObject m = loyaltyMember(ex);
            if (m != null) {
                JsonObject burn = burnFor(m, ex.json().getAsJsonObject().get("couponIds").getAsString());
                if (burn == null) {
                    ex.json(loyaltyError("No such transaction."));
                } else {
                    burn.addProperty("status", "Cancel");
                    ex.json(loyaltyReply(burn));
                }
            }
        });
        router.post("stub/loyalty/scan", ex -> {
            // The shop's scanner: the QR code holds the member's public key and the coupons, "key;id|id".
            String[] qr = ex.body().trim().split(";", 2);
            JsonObject m = find("magentoId", qr[0]);
            if (m == null || qr.length < 2) {
                ex.json(loyaltyError("Unknown QR code."));
                return;
            }
            JsonObject burn = new JsonObject();
            burn.addProperty("transactionId", "T" + (BURNS.size() + 1));
            burn.addProperty("member", str(m, "id"));
            JsonArray ids = new JsonArray();
            for (String id : qr[1].split("\\|")) {
                ids.add(id);
            }
            burn.add("couponIds", ids);
            String errors = unusable(m, ids);
            burn.addProperty("errorCouponIds", errors);
            burn.addProperty("status", errors.isEmpty() ? "New" : "Invalid");
            BURNS.put(str(burn, "transactionId"), burn);
            ex.json(loyaltyReply(burn));
        });
    }

    /** The member of the "Bearer" access token; otherwise the gateway's session-ended reply. */
    static JsonObject loyaltyMember(Exchange ex) throws IOException {
        String auth = ex.header("Authorization");
        JsonObject m = byToken(auth == null ? null : auth.replaceFirst("^Bearer ", ""));
        if (m == null) {
            ex.json(loyaltyError("Please login again"));
        }
        return m;
    }

    static JsonObject loyaltyReply(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("returnCode", "SUCCESS");
        reply.addProperty("hasError", false);
        reply.addProperty("message", "");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    static JsonObject loyaltyError(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("returnCode", "ERROR");
        reply.addProperty("hasError", true);
        reply.addProperty("message", message);
        return reply;
    }

    static JsonObject coupons() {
        return Data.json("member/coupons.json").getAsJsonObject();
    }

    static JsonArray wallet(JsonObject m) {
        JsonObject wallets = coupons().getAsJsonObject("wallets");
        if (!wallets.has(str(m, "magentoId"))) {
            wallets.add(str(m, "magentoId"), new JsonArray());
        }
        return wallets.getAsJsonArray(str(m, "magentoId"));
    }

    static JsonObject coupon(JsonObject m, String assetId) {
        for (JsonElement c : wallet(m)) {
            if (assetId.equals(str(c.getAsJsonObject(), "assetId"))) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** A coupon as the gateway lists it (CouponListEntity.OffersBean), its dates in ms from the data's days. */
    static JsonObject offer(JsonObject c) {
        long day = 24L * 3600 * 1000;
        long today = LocalDate.now().toEpochDay() * day;
        JsonObject o = new JsonObject();
        o.addProperty("id", Math.abs(str(c, "assetId").hashCode()));
        String status = str(c, "status");
        boolean expired = "Active".equals(status) && c.get("expires").getAsInt() < 0;
        o.addProperty("status", expired ? "Expired" : status);
        o.addProperty("assetId", str(c, "assetId"));
        o.addProperty("assignedDate", today - c.get("assigned").getAsInt() * day);
        o.addProperty("claimedDate", String.valueOf(today - c.get("assigned").getAsInt() * day));
        o.addProperty("expireDate", today + (c.get("expires").getAsInt() + 1) * day - 1000);
        if (c.has("redeemed")) {
            o.addProperty("redeemedDate", c.get("redeemed").getAsInt() == 0 ? System.currentTimeMillis() : today - c.get("redeemed").getAsInt() * day);
        }
        o.add("offer", coupons().getAsJsonObject("offers").get(str(c, "offer")));
        return o;
    }

    /** The ids, comma separated, of the coupons that are not the member's or not active now. */
    static String unusable(JsonObject m, JsonArray ids) {
        List<String> bad = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject c = coupon(m, id.getAsString());
            if (c == null || !"Active".equals(offer(c).get("status").getAsString())) {
                bad.add(id.getAsString());
            }
        }
        return String.join(",", bad);
    }

    /** The latest burn of these coupons ("id|id") still waiting for the member, or null when none was scanned. */
    static JsonObject burnFor(JsonObject m, String couponIds) {
        JsonObject found = null;
        for (JsonObject burn : BURNS.values()) {
            List<String> ids = new ArrayList<>();
            for (JsonElement id : burn.getAsJsonArray("couponIds")) {
                ids.add(id.getAsString());
            }
            if (str(burn, "member").equals(str(m, "id")) && String.join("|", ids).equals(couponIds)
                    && ("New".equals(str(burn, "status")) || "Invalid".equals(str(burn, "status")))) {
                found = burn;
            }
        }
        return found;
    }

    // ---- the chat bot ----

    static final Pattern FLIGHT_NO = Pattern.compile("\\b([A-Za-z]{2})\\s?(\\d{1,4})\\b");

    /** Answers what the user typed: flight cards for a flight number, an intent's answer, or the fallback. */
    static void chatbot(Exchange ex) throws IOException {
        JsonObject req = ex.json().getAsJsonObject();
        String input = req.has("Input") && !req.get("Input").isJsonNull() ? req.get("Input").getAsString().trim() : "";
        String lang = input.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "zh" : "en";
        JsonObject bot = Data.json("member/chatbot.json").getAsJsonObject();
        JsonArray responds = new JsonArray();
        Matcher flightNo = FLIGHT_NO.matcher(input);
        if (flightNo.find()) {
            String number = flightNo.group(1).toUpperCase(Locale.ROOT) + " " + flightNo.group(2);
            JsonArray cards = flightCards(bot, number, lang, ex.base());
            responds.add(cards.size() == 0 ? text(String.format(label(bot.getAsJsonObject("flightNotFound"), lang), number))
                    : template(6, cards));
        } else {
            JsonObject intent = intent(bot, input);
            if (intent == null) {
                responds.add(text(String.format(label(bot.getAsJsonObject("fallback"), lang), input)));
            } else if (intent.has("text")) {
                responds.add(text(label(intent.getAsJsonObject("text"), lang)));
            } else if (intent.has("cards")) {
                JsonArray cards = new JsonArray();
                for (JsonElement c : intent.getAsJsonArray("cards")) {
                    JsonObject card = c.getAsJsonObject();
                    JsonObject e = new JsonObject();
                    e.addProperty("Title", label(card.getAsJsonObject("title"), lang));
                    e.addProperty("Content", label(card.getAsJsonObject("content"), lang));
                    e.addProperty("Image_Shape", 2);
                    e.addProperty("Image_URL", ex.base() + "cms/static/chatbot_shop.png");
                    e.add("Buttons", buttons(card.getAsJsonArray("buttons"), lang));
                    cards.add(e);
                }
                responds.add(template(5, cards));
            } else {
                JsonObject b = intent.getAsJsonObject("buttons");
                JsonObject r = text(label(b.getAsJsonObject("text"), lang));
                r.addProperty("Respond_Type", 7);
                r.add("Buttons", buttons(b.getAsJsonArray("buttons"), lang));
                responds.add(r);
            }
        }
        JsonArray quick = new JsonArray();
        for (JsonElement q : bot.getAsJsonArray("quickReplies")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("Text", label(q.getAsJsonObject(), lang));
            reply.addProperty("Content", label(q.getAsJsonObject(), lang));
            quick.add(reply);
        }
        JsonObject reply = new JsonObject();
        reply.add("Chat_Session_ID", req.get("Chat_Session_ID"));
        reply.add("Responds", responds);
        reply.add("Quick_Replies", quick);
        ex.json(reply);
    }

    static JsonObject intent(JsonObject bot, String input) {
        String text = input.toLowerCase(Locale.ROOT);
        for (JsonElement i : bot.getAsJsonArray("intents")) {
            for (JsonElement w : i.getAsJsonObject().getAsJsonArray("words")) {
                String word = w.getAsString();
                if (word.codePointAt(0) > 0x2E80 ? text.contains(word) : text.matches("(?s).*\\b" + Pattern.quote(word) + "\\b.*")) {
                    return i.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A card per flight with this number from today on (flights/flights.json), with the airline's logo and track and detail buttons. */
    static JsonArray flightCards(JsonObject bot, String number, String lang, String base) {
        JsonObject names = bot.getAsJsonObject("flightButtons");
        int langIndex = lang.equals("zh") ? 1 : 0;
        JsonArray cards = new JsonArray();
        for (int day = 0; day <= 3 && cards.size() < 5; day++) {
            for (FlightsHandler.Flight f : FlightsHandler.flightsOn(day)) {
                boolean match = false;
                for (String n : f.numbers()) {
                    match |= FlightsHandler.normalizeNumber(n).equals(FlightsHandler.normalizeNumber(number));
                }
                if (!match) {
                    continue;
                }
                String schedule = f.date.format(DateTimeFormatter.ISO_LOCAL_DATE) + "T" + f.time() + ":00";
                String type = f.arrival() ? "Arrival" : "Departure";
                JsonArray route = f.row.getAsJsonArray("route");
                JsonObject port = FlightsHandler.ports().getAsJsonObject(route.get(f.arrival() ? 0 : route.size() - 1).getAsString());
                JsonObject e = new JsonObject();
                e.addProperty("Title", number + " " + label(port, lang.equals("zh") ? "tc" : "en"));
                String status = FlightsHandler.statusText(f, langIndex);
                e.addProperty("Content", (f.arrival() ? "↓ " : "↑ ") + f.date.format(DateTimeFormatter.ISO_LOCAL_DATE) + " " + f.time()
                        + (status == null || status.isEmpty() ? "" : " · " + status));
                e.addProperty("Image_Shape", 2);
                e.addProperty("Image_URL", base + FlightsHandler.LOGO);
                e.addProperty("Flight_ID", "G" + f.recordId());
                e.addProperty("Flight_Type", type);
                e.addProperty("Flight_Number", number);
                e.addProperty("Flight_Schedule", schedule);
                JsonArray buttons = new JsonArray();
                JsonObject track = new JsonObject();
                track.addProperty("Button_Type", 7);
                track.addProperty("Text_Track", label(names.getAsJsonObject("track"), lang));
                track.addProperty("Text_Untrack", label(names.getAsJsonObject("untrack"), lang));
                buttons.add(track);
                JsonObject detail = new JsonObject();
                detail.addProperty("Button_Type", 5);
                detail.addProperty("Text", label(names.getAsJsonObject("details"), lang));
                detail.addProperty("Content", "hkgmyflight://flightDetailChatbot?flightNo=" + encode(number) + "&flightId=G" + f.recordId()
                        + "&flightSchedule=" + schedule + "&flightType=" + type);
                buttons.add(detail);
                e.add("Buttons", buttons);
                cards.add(e);
            }
        }
        return cards;
    }

    static JsonObject text(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("Respond_Type", 1);
        r.addProperty("Text", text);
        return r;
    }

    static JsonObject template(int type, JsonArray elements) {
        JsonObject r = new JsonObject();
        r.addProperty("Respond_Type", type);
        r.add("Elements", elements);
        return r;
    }

    static JsonArray buttons(JsonArray from, String lang) {
        JsonArray buttons = new JsonArray();
        for (JsonElement b : from) {
            JsonObject src = b.getAsJsonObject();
            JsonObject button = new JsonObject();
            button.addProperty("Text", label(src.getAsJsonObject("text"), lang));
            button.add("Button_Type", src.get("type"));
            button.add("Content", src.get("content"));
            button.add("Location_Type", src.get("locationType"));
            button.add("Location_ID", src.get("locationId"));
            buttons.add(button);
        }
        return buttons;
    }

    // ---- helpers ----

    static JsonObject choices(String lang) {
        JsonObject all = Data.json("member/choices.json").getAsJsonObject();
        JsonObject data = new JsonObject();
        for (String list : new String[]{"title", "phoneCode", "country", "company"}) {
            JsonArray items = new JsonArray();
            for (JsonElement e : all.getAsJsonArray(list)) {
                JsonObject item = new JsonObject();
                item.addProperty("value", str(e.getAsJsonObject(), "value"));
                item.addProperty("label", label(e.getAsJsonObject(), lang));
                items.add(item);
            }
            data.add(list, items);
        }
        return data;
    }

    static String choice(JsonObject choices, String list, String value, String lang) {
        for (JsonElement e : choices.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), "value").equals(value)) {
                return label(e.getAsJsonObject(), lang);
            }
        }
        return "";
    }

    /** The member server's language ("zh_tw", "zh_cn", else English) as the data's label keys. */
    static String lang(Exchange ex) throws IOException {
        String lang = str(ex, "lang");
        return lang.equals("zh_tw") ? "tc" : lang.equals("zh_cn") ? "sc" : "en";
    }

    static String label(JsonObject texts, String lang) {
        return texts.has(lang) ? texts.get(lang).getAsString() : texts.get("en").getAsString();
    }

    static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    static String str(Exchange ex, String param) throws IOException {
        String value = ex.param(param);
        return value == null ? "" : value.trim();
    }

    static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    static String nonEmpty(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    static String phone(String phoneCode, String mobilePhone) {
        return ((phoneCode == null ? "" : phoneCode) + (mobilePhone == null ? "" : mobilePhone)).replaceAll("[+\\s]", "");
    }

    static String quoted(String s) {
        return Exchange.GSON.toJson(s == null ? "" : s);
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
    }
}
