// Stand-in for the cloud REST API (authn/authz, abs, account, acs, sns, cx, d2fs) on loopback, serving one company from stubs/cloud-data.json; also answers the Azure text-to-speech call for the speech tokens it issues.
package com.talvono.stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the paths the app appends to SharedVariables.mServerAddress, e.g. with the LOCAL
 * server address "http://127.0.0.1:PORT". Lists page by count and sinceEtag: every record carries
 * an etag from one rising counter, a page holds the records newer than sinceEtag, its "etag" is
 * the last record's, "after" (branches: "next_etag") repeats it while more follow, and 204 means
 * nothing newer. Sign-in SMS codes go to {@link #smsLog()} instead of a phone; access tokens are
 * JWT-shaped with the claims uid, ouid, bid and role that OAuthTokenUserInfo reads.
 */
public class CloudServer {

    private static final String TAG = "CloudServer";
    public static final String DATA_FILE = "stubs/cloud-data.json";
    private static final String[] SETTING_KINDS = {"ou", "branch", "user", "system", "device"};
    private static final List<String> FORWARD_TARGETS = List.of("call_forwarding_number",
            "call_forwarding_user_id", "call_forwarding_group_id", "call_forwarding_branch_id");

    /**
     * One stored record: its JSON as the client reads it, its etag and the id it belongs to (the
     * branch of a contact detail or group, the group of a member, the owner of a setting).
     */
    private static class Rec {
        final String owner;
        final JsonObject json;
        long etag;

        Rec(String owner, JsonObject json) {
            this.owner = owner;
            this.json = json;
        }
    }

    private static class Session {
        final JsonObject user;
        final long expiresAt;

        Session(JsonObject user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private final Gson mGson = new Gson();
    private final Random mRandom = new Random();
    private final byte[] mSigningKey = new byte[32];
    private HttpServer mServer;
    private long mEtag = 100;
    private long mNextId = 1;
    private long mTokenLifetime = 31536000L;

    private JsonObject mOrganisation;
    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();
    private final List<Rec> mBranches = new ArrayList<>();
    private final List<Rec> mContactDetails = new ArrayList<>();
    private final List<Rec> mGroups = new ArrayList<>();
    private final List<Rec> mBranchGroups = new ArrayList<>();
    private final List<Rec> mMembers = new ArrayList<>();
    private final Map<String, List<Rec>> mSettings = new HashMap<>();
    private final List<JsonObject> mDirectLines = new ArrayList<>();
    private final List<Rec> mPushNotifications = new ArrayList<>();
    private final Map<String, JsonObject> mActivities = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, String> mFileTypes = new HashMap<>();

    private final Map<String, String> mSmsCodes = new HashMap<>();
    private final List<String> mSmsLog = new ArrayList<>();
    private final Map<String, String[]> mAuthCodes = new HashMap<>();
    private final Map<String, Session> mAccessTokens = new HashMap<>();
    private final Map<String, JsonObject> mRefreshTokens = new HashMap<>();

    /**
     * Loads the company from the classpath resource /cloud-data.json, else from stubs/cloud-data.json
     * under the working directory (the project root for Maven runs).
     */
    public CloudServer() throws IOException {
        InputStream in = CloudServer.class.getResourceAsStream("/cloud-data.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get(DATA_FILE));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            load(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public CloudServer(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            load(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        CloudServer server = args.length > 1 ? new CloudServer(Paths.get(args[1])) : new CloudServer();
        server.start(port);
        System.out.println(server.baseUrl());
    }

    public CloudServer start() throws IOException {
        return start(0);
    }

    /**
     * Binds 127.0.0.1 on the given port, 0 for a free one. Requests are handled one at a time.
     */
    public synchronized CloudServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /**
     * The value for the "server_address" preference of the LOCAL server type.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * The code last sent to the user with this phone number (any form the app sends it in), or
     * null.
     */
    public synchronized String lastSmsCode(String phone) {
        JsonObject user = findUserByPhone(phone);
        for (int i = mSmsLog.size() - 1; i >= 0 && user != null; i--) {
            String entry = mSmsLog.get(i);
            int space = entry.lastIndexOf(' ');
            if (findUserByPhone(entry.substring(0, space)) == user) {
                return entry.substring(space + 1);
            }
        }
        return null;
    }

    /**
     * Every SMS "sent", oldest first, as "phone code".
     */
    public synchronized List<String> smsLog() {
        return new ArrayList<>(mSmsLog);
    }

    /**
     * Records a direct call (no team, no group) as the activity GET /cx/v1/ou/{ou}/activity/{id}
     * returns, as the call server would after a call to a user.
     */
    public synchronized void addCallActivity(String activityId, String callerNumber) {
        JsonObject record = new JsonObject();
        record.addProperty("caller", callerNumber);
        JsonArray records = new JsonArray();
        records.add(record);
        JsonObject callLog = new JsonObject();
        callLog.addProperty("call_direction", "inbound");
        callLog.addProperty("contact_number", callerNumber);
        callLog.add("call_detail_record_list", records);
        JsonObject activity = new JsonObject();
        activity.addProperty("activity_id", activityId);
        activity.addProperty("activity_type", "call");
        activity.add("call_log", callLog);
        mActivities.put(activityId, activity);
    }

    /**
     * The push endpoint tokens the app registered (POST/PUT /sns/v1/pushNotification), in order.
     */
    public synchronized List<String> pushTokens() {
        List<String> tokens = new ArrayList<>();
        for (Rec rec : mPushNotifications) {
            tokens.add(str(rec.json, "endpoint_token"));
        }
        return tokens;
    }

    /**
     * Seconds of life (expires_in) of the access tokens issued from now on; the default is a year.
     */
    public synchronized void setTokenLifetime(long seconds) {
        mTokenLifetime = seconds;
    }

    /**
     * The stored value of a setting ("user"/"device" kind, owned by the user id), or null.
     */
    public synchronized String setting(String kind, String owner, String type) {
        for (Rec rec : ownedBy(mSettings.get(kind), owner)) {
            if (type.equals(str(rec.json, "type"))) {
                return str(rec.json, "value");
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- data

    private void load(JsonObject data) {
        mRandom.nextBytes(mSigningKey);
        mOrganisation = data.getAsJsonObject("organisation");
        String ouId = str(mOrganisation, "id");
        for (int i = 0; i < SETTING_KINDS.length; i++) {
            mSettings.put(SETTING_KINDS[i], new ArrayList<>());
        }
        addSettings("ou", ouId, data.getAsJsonArray("ou_settings"));
        addSettings("system", "", data.getAsJsonArray("system_settings"));
        for (JsonElement e : data.getAsJsonArray("branches")) {
            JsonObject branch = e.getAsJsonObject().deepCopy();
            JsonArray settings = (JsonArray) branch.remove("settings");
            String branchId = str(branch, "id");
            branch.addProperty("deleted", "0");
            mBranches.add(touch(new Rec("", branch)));
            addSettings("branch", branchId, settings);
        }
        // a broadcast push's message, one HTML file per language ("en", "zh")
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("broadcasts").entrySet()) {
            String path = "/files/broadcast/" + e.getKey() + ".html";
            mFiles.put(path, e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            mFileTypes.put(path, "text/html; charset=utf-8");
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject().deepCopy();
            JsonArray settings = (JsonArray) user.remove("settings");
            String userId = str(user, "id");
            mUsers.put(userId, user);
            addSettings("user", userId, data.getAsJsonArray("user_setting_defaults"));
            addSettings("user", userId, settings);
            addSettings("device", userId, data.getAsJsonArray("device_setting_defaults"));
            putContactDetail(user, "user_status", "user_status", str(user, "status"));
            putContactDetail(user, "name", "first_name", str(user, "first_name"));
            putContactDetail(user, "name", "last_name", str(user, "last_name"));
            putContactDetail(user, "ext", "ext_number", str(user, "ext"));
            putContactDetail(user, "email", "email_address", str(user, "email"));
        }
        addGroups(mGroups, data.getAsJsonArray("groups"));
        addGroups(mBranchGroups, data.getAsJsonArray("branch_groups"));
        for (JsonElement e : data.getAsJsonArray("direct_lines")) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            line.addProperty("id", nextId());
            mDirectLines.add(line);
        }
    }

    private void addSettings(String kind, String owner, JsonArray triples) {
        if (triples == null) {
            return;
        }
        for (JsonElement e : triples) {
            JsonArray t = e.getAsJsonArray();
            putSetting(kind, owner, t.get(0).getAsString(), t.get(1).getAsString(), t.get(2).getAsString());
        }
    }

    /**
     * Sets a setting's value (adding it if missing) and gives it a new etag.
     */
    private Rec putSetting(String kind, String owner, String group, String type, String value) {
        for (Rec rec : mSettings.get(kind)) {
            if (rec.owner.equals(owner) && group.equals(str(rec.json, "group")) && type.equals(str(rec.json, "type"))) {
                rec.json.addProperty("value", value);
                return touch(rec);
            }
        }
        JsonObject setting = new JsonObject();
        setting.addProperty("id", nextId());
        setting.addProperty("group", group);
        setting.addProperty("type", type);
        setting.addProperty("value", value);
        setting.addProperty("deleted", false);
        Rec rec = touch(new Rec(owner, setting));
        mSettings.get(kind).add(rec);
        return rec;
    }

    /**
     * Contact details are listed per branch, so they are owned by the user's branch.
     */
    private void putContactDetail(JsonObject user, String group, String type, String value) {
        String userId = str(user, "id");
        for (Rec rec : mContactDetails) {
            if (userId.equals(str(rec.json, "user_id")) && group.equals(str(rec.json, "group")) && type.equals(str(rec.json, "type"))) {
                rec.json.addProperty("value", value);
                touch(rec);
                return;
            }
        }
        String id = nextId();
        JsonObject detail = new JsonObject();
        detail.addProperty("id", id);
        detail.addProperty("detail_id", id);
        detail.addProperty("user_id", userId);
        detail.addProperty("group", group);
        detail.addProperty("type", type);
        detail.addProperty("value", value);
        detail.addProperty("deleted", false);
        mContactDetails.add(touch(new Rec(str(user, "branch_id"), detail)));
    }

    private void addGroups(List<Rec> target, JsonArray groups) {
        for (JsonElement e : groups) {
            JsonObject group = e.getAsJsonObject().deepCopy();
            JsonArray members = (JsonArray) group.remove("members");
            String groupId = str(group, "group_id");
            group.addProperty("member_count", members.size());
            group.addProperty("deleted", "0");
            target.add(touch(new Rec(str(group, "branch_id"), group)));
            for (JsonElement m : members) {
                JsonObject member = new JsonObject();
                member.addProperty("member_id", nextId());
                member.addProperty("user_id", m.getAsString());
                member.addProperty("deleted", "0");
                mMembers.add(touch(new Rec(groupId, member)));
            }
        }
    }

    private Rec touch(Rec rec) {
        rec.etag = ++mEtag;
        rec.json.addProperty("etag", String.valueOf(rec.etag));
        return rec;
    }

    private String nextId() {
        return String.valueOf(mNextId++);
    }

    /**
     * Matches the app's forms of a number: "+886912000001", the same with the '+' decoded to a
     * space, or the national "0912000001".
     */
    private JsonObject findUserByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("[^0-9]", "");
        for (JsonObject user : mUsers.values()) {
            String userDigits = str(user, "phone").replaceAll("[^0-9]", "");
            if (digits.length() > 0 && (userDigits.equals(digits)
                    || (digits.startsWith("0") && digits.length() > 6 && userDigits.endsWith(digits.substring(1))))) {
                return user;
            }
        }
        return null;
    }

    private static String str(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String[] p = path.substring(1).split("/");

            if (path.startsWith("/authn/") || path.startsWith("/authz/")) {
                handleAuth(ex, path, query, parseForm(new String(body, StandardCharsets.UTF_8)));
                return;
            }
            if (path.equals("/cognitiveservices/v1")) {
                handleSpeech(ex);
                return;
            }
            if (path.startsWith("/files/")) {
                handleFile(ex, method, path, body);
                return;
            }
            Session session = session(ex);
            if (session == null) {
                send(ex, 401, error("invalid_token"));
                return;
            }
            JsonObject user = session.user;
            if (p.length < 3) {
                send(ex, 404, error("not_found"));
            } else if (p[0].equals("abs")) {
                handleAbs(ex, method, p, query, body, user);
            } else if (p[0].equals("account")) {
                handleAccount(ex, p, query, user);
            } else if (p[0].equals("acs")) {
                handleAcs(ex, method, p, query, body, user);
            } else if (p[0].equals("sns")) {
                handleSns(ex, method, p, body, user);
            } else if (p[0].equals("cx") && p.length == 6 && p[4].equals("activity") && mActivities.containsKey(p[5])) {
                send(ex, 200, wrap("activity", mActivities.get(p[5])));
            } else if (p[0].equals("cx")) {
                // No ACDs in the company: empty ACD list; activities only as added by addCallActivity.
                send(ex, path.endsWith("/acd") ? 204 : 404, path.endsWith("/acd") ? null : error("not_found"));
            } else if (path.equals("/d2fs/v1/call")) {
                JsonObject list = new JsonObject();
                list.add("call", new JsonArray());
                send(ex, 200, wrap("call_list", list));
            } else {
                send(ex, 404, error("not_found"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void handleAuth(HttpExchange ex, String path, Map<String, String> query,
                            Map<String, String> form) throws IOException {
        if (path.equals("/authn/v1/clientId")) {
            send(ex, 200, object("client_id", "client-" + nextId()));
        } else if (path.equals("/authn/v1/user")) {
            JsonObject user = findUserByPhone(query.get("phone"));
            send(ex, user == null ? 404 : 200, user == null ? error("user_not_found")
                    : object("subdomain", str(mOrganisation, "subdomain")));
        } else if (path.equals("/authn/v1/smsCode")) {
            JsonObject user = findUserByPhone(form.get("phone_number"));
            if (user == null) {
                send(ex, 404, error("user_not_found"));
                return;
            }
            String code = String.format("%04d", mRandom.nextInt(10000));
            mSmsCodes.put(str(user, "id"), code);
            mSmsLog.add(form.get("phone_number") + " " + code);
            System.out.println(TAG + " SMS to " + form.get("phone_number") + ": " + code);
            send(ex, 200, new JsonObject());
        } else if (path.equals("/authn/v1/smsAccess")) {
            JsonObject user = findUserByPhone(form.get("phone_number"));
            String code = user == null ? null : mSmsCodes.get(str(user, "id"));
            if (code == null || !code.equals(form.get("sms_code"))) {
                send(ex, 401, error("invalid_sms_code"));
                return;
            }
            mSmsCodes.remove(str(user, "id"));
            String authCode = "code-" + nextId();
            mAuthCodes.put(authCode, new String[] {str(user, "id"), form.get("client_id")});
            send(ex, 200, object("code", authCode));
        } else if (path.equals("/authz/v1/token")) {
            JsonObject user;
            String refreshToken;
            if ("refresh_token".equals(form.get("grant_type"))) {
                refreshToken = form.get("refresh_token");
                user = refreshToken == null ? null : mRefreshTokens.get(refreshToken);
            } else {
                String[] grant = form.get("code") == null ? null : mAuthCodes.remove(form.get("code"));
                user = grant == null ? null : mUsers.get(grant[0]);
                refreshToken = "refresh-" + nextId() + "-" + Long.toHexString(mRandom.nextLong());
                if (user != null) {
                    mRefreshTokens.put(refreshToken, user);
                }
            }
            if (user == null) {
                send(ex, 401, error("invalid_grant"));
                return;
            }
            JsonObject token = new JsonObject();
            token.addProperty("access_token", issueAccessToken(user));
            token.addProperty("token_type", "Bearer");
            token.addProperty("expires_in", String.valueOf(mTokenLifetime));
            token.addProperty("refresh_token", refreshToken);
            token.addProperty("state", form.get("state"));
            send(ex, 200, token);
        } else if (path.equals("/authn/v1/logout")) {
            mAccessTokens.remove(form.get("access_token"));
            send(ex, 200, new JsonObject());
        } else {
            send(ex, 404, error("not_found"));
        }
    }

    /**
     * header.payload.signature, each base64url without padding; the payload carries the ids the
     * app stores for the account.
     */
    private String issueAccessToken(JsonObject user) {
        long now = System.currentTimeMillis();
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "cloud-stand-in");
        claims.addProperty("sub", str(user, "id"));
        claims.addProperty("uid", str(user, "id"));
        claims.addProperty("ouid", str(mOrganisation, "id"));
        claims.addProperty("bid", str(user, "branch_id"));
        claims.addProperty("role", str(user, "role"));
        claims.addProperty("iat", now / 1000);
        claims.addProperty("exp", now / 1000 + mTokenLifetime);
        claims.addProperty("jti", nextId());
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSigningKey, "HmacSHA256"));
            signed += "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mAccessTokens.put(signed, new Session(user, now + mTokenLifetime * 1000));
        return signed;
    }

    private Session session(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        Session session = mAccessTokens.get(auth.substring("Bearer ".length()));
        return session == null || session.expiresAt < System.currentTimeMillis() ? null : session;
    }

    private void handleAbs(HttpExchange ex, String method, String[] p, Map<String, String> query,
                           byte[] body, JsonObject user) throws IOException {
        if (p[2].equals("contactDetail") && method.equals("GET")) {
            String branchId = query.containsKey("branchId") ? query.get("branchId") : str(user, "branch_id");
            sendPage(ex, mContactDetails, branchId, query, "contact_detail_list", "contact_detail");
        } else if (p[2].equals("userPhoto") && method.equals("PUT")) {
            sendUploadUrl(ex, body, user, "avatar.jpg");
        } else {
            send(ex, 404, error("not_found"));
        }
    }

    private void handleAccount(HttpExchange ex, String[] p, Map<String, String> query, JsonObject user)
            throws IOException {
        String what = p[2];
        String id = p.length > 3 ? p[3] : null;
        if (what.equals("group") && id == null) {
            if ("virtual_branch".equals(query.get("groupType"))) {
                sendPage(ex, mBranchGroups, null, query, "group_list", "group");
            } else {
                String branchId = query.containsKey("branchId") ? query.get("branchId") : str(user, "branch_id");
                sendPage(ex, mGroups, branchId, query, "group_list", "group");
            }
        } else if (what.equals("group") && p.length == 5 && p[4].equals("member")) {
            sendPage(ex, mMembers, id, query, "member_list", "member");
        } else if (what.equals("user") && id != null) {
            JsonObject found = mUsers.get(id);
            send(ex, found == null ? 404 : 200, found == null ? error("not_found") : wrap("user", found));
        } else if (what.equals("branch") && id != null) {
            Rec branch = findById(mBranches, "id", id);
            send(ex, branch == null ? 404 : 200, branch == null ? error("not_found") : wrap("branch", branch.json));
        } else if (what.equals("branch") && query.containsKey("count")) {
            JsonObject page = page(mBranches, null, query, "branch");
            if (page == null) {
                send(ex, 204, null);
            } else {
                page.add("next_etag", page.remove("after"));
                send(ex, 200, page);
            }
        } else if (what.equals("branch")) {
            JsonObject list = object("next_id", "");
            list.add("branch", jsonArray(mBranches));
            send(ex, 200, list);
        } else if (what.equals("ou") && id != null) {
            boolean mine = id.equals(str(mOrganisation, "id"));
            send(ex, mine ? 200 : 404, mine ? wrap("customer", mOrganisation) : error("not_found"));
        } else if (what.equals("directLine")) {
            JsonArray lines = new JsonArray();
            for (JsonObject line : mDirectLines) {
                String callable = str(line, "callable_id");
                if (callable.equals(str(user, "branch_id")) || callable.equals(str(user, "id"))) {
                    lines.add(line);
                }
            }
            send(ex, 200, wrap("direct_line", lines));
        } else {
            send(ex, 404, error("not_found"));
        }
    }

    private void handleAcs(HttpExchange ex, String method, String[] p, Map<String, String> query,
                           byte[] body, JsonObject user) throws IOException {
        String what = p[2];
        String kind = what.endsWith("Setting") ? what.substring(0, what.length() - "Setting".length()) : null;
        if (kind != null && mSettings.containsKey(kind)) {
            String owner = kind.equals("ou") ? str(mOrganisation, "id") : kind.equals("system") ? ""
                    : kind.equals("branch") ? str(user, "branch_id") : str(user, "id");
            String key = kind + "Setting";
            if (p.length == 3 && method.equals("GET")) {
                JsonObject page = page(mSettings.get(kind), owner, query, key);
                send(ex, page == null ? 204 : 200, page == null ? null : wrap(key + "List", page));
                return;
            }
            Rec rec = p.length == 4 ? findById(ownedBy(mSettings.get(kind), owner), "id", p[3]) : null;
            if (rec == null) {
                send(ex, 404, error("setting_not_found"));
            } else if (method.equals("GET")) {
                send(ex, 200, wrap(key, rec.json));
            } else if (method.equals("PUT") && (kind.equals("user") || kind.equals("device"))) {
                JsonObject put = parseJson(body);
                String etag = str(put, "etag");
                if (!etag.isEmpty() && !etag.equals(str(rec.json, "etag"))) {
                    send(ex, 409, error("etag_mismatch"));
                    return;
                }
                rec.json.addProperty("value", str(put, "value"));
                // one forwarding target at a time: a number or an id clears the others (the app
                // then catches up the other setting)
                if (FORWARD_TARGETS.contains(str(rec.json, "type")) && !str(put, "value").isEmpty()) {
                    for (Rec other : ownedBy(mSettings.get(kind), owner)) {
                        if (other != rec && FORWARD_TARGETS.contains(str(other.json, "type"))
                                && !str(other.json, "value").isEmpty()) {
                            other.json.addProperty("value", "");
                            touch(other);
                        }
                    }
                }
                send(ex, 200, wrap(key, touch(rec).json));
            } else {
                send(ex, 405, error("method_not_allowed"));
            }
        } else if (what.equals("userGreeting") && method.equals("PUT")) {
            String type = query.containsKey("greetingType") ? query.get("greetingType") : "default";
            String userId = str(user, "id");
            putSetting("user", userId, "greeting", "greeting_type", type);
            if (type.equals("default")) {
                send(ex, 200, wrap("file", object("user_id", userId)));
                return;
            }
            if (type.equals("tts")) {
                JsonObject file = parseJson(body).getAsJsonObject("file");
                putSetting("user", userId, "greeting", "greeting_tts", file == null ? "" : str(file, "tts"));
                putSetting("user", userId, "greeting", "greeting_tts_language", file == null ? "" : str(file, "tts_language"));
            }
            sendUploadUrl(ex, body, user, "greeting.wav");
        } else if (what.equals("azureSpeechServiceToken")) {
            JsonObject token = object("speech_token", "stand-in-speech-token");
            token.addProperty("expire_time", "600"); // seconds of life: the app adds it to the time it saved the token
            send(ex, 200, token);
        } else if (what.equals("pushNotification") && method.equals("PUT")) {
            // Echoes the registration back with ids and etags; nothing reads it later.
            JsonObject list = parseJson(body).getAsJsonObject("pushNotificationList");
            JsonArray items = list == null || list.get("pushNotification") == null ? new JsonArray()
                    : list.getAsJsonArray("pushNotification");
            for (JsonElement item : items) {
                item.getAsJsonObject().addProperty("id", nextId());
                item.getAsJsonObject().addProperty("etag", String.valueOf(++mEtag));
                item.getAsJsonObject().addProperty("deleted", false);
            }
            send(ex, 200, wrap("pushNotificationList", wrap("pushNotification", items)));
        } else {
            send(ex, 404, error("not_found"));
        }
    }

    private void handleSns(HttpExchange ex, String method, String[] p, byte[] body, JsonObject user)
            throws IOException {
        List<Rec> mine = ownedBy(mPushNotifications, str(user, "id"));
        if (method.equals("GET")) {
            send(ex, mine.isEmpty() ? 204 : 200, mine.isEmpty() ? null
                    : wrap("push_notification_list", wrap("push_notification", jsonArray(mine))));
            return;
        }
        JsonObject put = parseJson(body).getAsJsonObject("push_notification");
        Rec rec;
        if (method.equals("POST")) {
            JsonObject item = new JsonObject();
            item.addProperty("push_notification_id", nextId());
            item.addProperty("notification_type", str(put, "notification_type"));
            item.addProperty("status", "enabled");
            rec = new Rec(str(user, "id"), item);
            mPushNotifications.add(rec);
        } else {
            rec = p.length == 4 ? findById(mine, "push_notification_id", p[3]) : null;
            if (rec == null) {
                send(ex, 404, error("not_found"));
                return;
            }
        }
        rec.json.addProperty("endpoint_token", str(put, "endpoint_token"));
        rec.json.addProperty("last_response_time", str(put, "last_response_time"));
        send(ex, 200, wrap("push_notification", rec.json));
    }

    /**
     * Answers an upload-URL request with a URL under /files on the address the app used; the PUT
     * of the file to it is stored by handleFile.
     */
    private void sendUploadUrl(HttpExchange ex, byte[] body, JsonObject user, String fileName) throws IOException {
        JsonObject file = parseJson(body).getAsJsonObject("file");
        file = file == null ? new JsonObject() : file;
        file.addProperty("user_id", str(user, "id"));
        file.addProperty("ou_id", str(mOrganisation, "id"));
        file.addProperty("branch_id", str(user, "branch_id"));
        file.addProperty("file_name", fileName);
        file.addProperty("file_url", "http://" + ex.getRequestHeaders().getFirst("Host")
                + "/files/" + str(user, "id") + "/" + fileName);
        send(ex, 200, wrap("file", file));
    }

    /**
     * The Azure text-to-speech call (POST of SSML with a speech token from azureSpeechServiceToken):
     * answered with half a second of silence in the riff-16khz-16bit-mono-pcm format the app asks for.
     */
    private void handleSpeech(HttpExchange ex) throws IOException {
        if (!"Bearer stand-in-speech-token".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, error("invalid_speech_token"));
            return;
        }
        // The real Azure service speaks the posted SSML; here the SSML is ignored, and every
        // request with the one fixed token gets the same 16000 bytes of silence (8000 16-bit mono
        // samples at 16 kHz, half a second).
        int dataSize = 16000;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + dataSize).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        ex.getResponseHeaders().set("Content-Type", "audio/x-wav");
        ex.sendResponseHeaders(200, wav.capacity());
        ex.getResponseBody().write(wav.array());
    }

    /**
     * PUT stores a file (an avatar becomes the user's photo detail, a greeting the user's
     * greeting_file_url setting); GET serves it, a "thumbnail_" name falling back to the file
     * itself.
     */
    private void handleFile(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if (method.equals("PUT")) {
            mFiles.put(path, body);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            mFileTypes.put(path, type == null ? "application/octet-stream" : type);
            String[] p = path.split("/");
            JsonObject user = mUsers.get(p[2]);
            String url = "http://" + ex.getRequestHeaders().getFirst("Host") + path + "?" + (mEtag + 1);
            if (user != null && path.endsWith("/avatar.jpg")) {
                putContactDetail(user, "photo", "thumbnail_url", url);
            } else if (user != null && path.endsWith("/greeting.wav")) {
                putSetting("user", p[2], "greeting", "greeting_file_url", url);
            }
            send(ex, 200, new JsonObject());
            return;
        }
        String stored = mFiles.containsKey(path) ? path : path.replace("/thumbnail_", "/");
        byte[] bytes = mFiles.get(stored);
        if (bytes == null) {
            send(ex, 404, error("file_not_found"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", mFileTypes.get(stored));
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---------------------------------------------------------------- paging and JSON helpers

    /**
     * Writes one page of a list wrapped as {wrapper: {item: [...], etag, after}}, or 204.
     */
    private void sendPage(HttpExchange ex, List<Rec> recs, String owner, Map<String, String> query,
                          String wrapper, String itemKey) throws IOException {
        JsonObject page = page(recs, owner, query, itemKey);
        send(ex, page == null ? 204 : 200, page == null ? null : wrap(wrapper, page));
    }

    /**
     * The records of the owner (null: all) newer than sinceEtag, oldest first, at most count; null
     * when there are none.
     */
    private JsonObject page(List<Rec> recs, String owner, Map<String, String> query, String itemKey) {
        long since = 0;
        int count = Integer.MAX_VALUE;
        try {
            since = Long.parseLong(query.getOrDefault("sinceEtag", "0"));
        } catch (NumberFormatException e) {
        }
        try {
            count = Integer.parseInt(query.getOrDefault("count", String.valueOf(Integer.MAX_VALUE)));
        } catch (NumberFormatException e) {
        }
        List<Rec> newer = new ArrayList<>();
        for (Rec rec : owner == null ? recs : ownedBy(recs, owner)) {
            if (rec.etag > since) {
                newer.add(rec);
            }
        }
        if (newer.isEmpty()) {
            return null;
        }
        newer.sort(Comparator.comparingLong(r -> r.etag));
        List<Rec> items = newer.subList(0, Math.min(count, newer.size()));
        String etag = String.valueOf(items.get(items.size() - 1).etag);
        JsonObject page = new JsonObject();
        page.add(itemKey, jsonArray(items));
        page.addProperty("etag", etag);
        page.addProperty("after", items.size() < newer.size() ? etag : "");
        return page;
    }

    private static List<Rec> ownedBy(List<Rec> recs, String owner) {
        List<Rec> owned = new ArrayList<>();
        for (Rec rec : recs) {
            if (rec.owner.equals(owner)) {
                owned.add(rec);
            }
        }
        return owned;
    }

    private static Rec findById(List<Rec> recs, String key, String id) {
        for (Rec rec : recs) {
            if (id.equals(str(rec.json, key))) {
                return rec;
            }
        }
        return null;
    }

    private static JsonArray jsonArray(List<Rec> recs) {
        JsonArray array = new JsonArray();
        for (Rec rec : recs) {
            array.add(rec.json);
        }
        return array;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject obj = new JsonObject();
        obj.add(key, value);
        return obj;
    }

    private static JsonObject object(String key, String value) {
        JsonObject obj = new JsonObject();
        obj.addProperty(key, value);
        return obj;
    }

    private static JsonObject error(String message) {
        return object("error", message);
    }

    private static JsonObject parseJson(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /**
     * Decodes a query string or form body; a key without '=' maps to "".
     */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
