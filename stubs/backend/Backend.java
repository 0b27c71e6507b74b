// Stands in for the app's backend: the JSON API under /APPAPI/ and the photo.asmx SOAP upload,
// served over HTTP on loopback. State starts from stubs/backend/data.json and changes only
// through the calls; text-message codes are printed on standard output instead of being sent.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Backend {

	private static final Set<String> USER_CALLS = new HashSet<String>(Arrays.asList("user.info", "register.info",
			"reservate", "reservate.cancel", "reservate.confirm", "reservate.info", "user.reservates", "attention.add",
			"user.attentions", "user.messages", "msg.setread", "user.mybill", "bill.code", "epay.alipay.app", "addr.add",
			"addr.update", "addr.delete", "addr.setdefault", "user.housekeepers", "user.comments", "shopbind.check",
			"shopbind.bind", "shopbind.cancel"));
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

	private final HttpServer server;
	private final JsonObject db;
	// "register <account>" or "findpassword <account>" -> the code last sent to that number
	private final Map<String, String> codes = new HashMap<String, String>();
	// issued token -> userid; every token stays valid until the backend stops
	private final Map<String, String> tokens = new HashMap<String, String>();
	// uploaded pictures by their stored name
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();

	private Backend(int port) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get("stubs/backend/data.json"), StandardCharsets.UTF_8)) {
			db = JsonParser.parseReader(reader).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Backend listening on http://127.0.0.1:" + backend.port());
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
		byte[] body = exchange.getRequestBody().readAllBytes();
		int status = 200;
		String type = "application/json;charset=utf-8";
		String out;
		synchronized (this) {
			if (name.equals("photo.asmx")) {
				type = "text/xml;charset=utf-8";
				out = addPhoto(body);
				if (out.contains("<soap:Fault>")) {
					status = 500;
				}
			} else {
				String host = exchange.getRequestHeaders().getFirst("Host");
				out = json(name, new String(body, StandardCharsets.UTF_8), host).toString();
			}
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private JsonObject json(String name, String body, String host) {
		JsonObject req;
		try {
			req = JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return fail("C_1001", "请求格式错误");
		}
		JsonObject d = req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : new JsonObject();
		switch (name) {
		case "login":
			return login(d);
		case "register.getcode":
			return registerGetCode(d);
		case "register":
			return register(d);
		case "findpassword.getcode":
			return findPasswordGetCode(d);
		case "findpassword":
			return findPassword(d);
		case "shop.all":
			return ok(list(shops(false)));
		case "shop.recommend":
			return ok(list(shops(true)));
		case "data.banner":
			return ok(list(db.getAsJsonArray("banners").deepCopy()));
		case "data.district":
			return ok(list(districts(s(d, "citycode"))));
		case "reservate.jobsalary":
			return ok(list(jobs()));
		case "version.android":
			return version(d);
		case "search.housekeeper":
			return searchHousekeeper(find(db.getAsJsonArray("housekeepers"), "id", s(d, "id")));
		case "search.quick":
			return searchHousekeeper(findHousekeeper(d, "code"));
		case "search.card":
			return searchHousekeeper(findHousekeeper(d, "cardno", "bankno"));
		case "comment.shopinfo":
			return shopComments(s(d, "shopid"));
		}
		if (!USER_CALLS.contains(name)) {
			return fail("C_1001", "未知接口");
		}
		String token = s(req, "token");
		JsonObject u = user(token);
		if (u == null) {
			return reply("C_ILLEGAL_TOKEN", "token非法", new JsonObject());
		}
		switch (name) {
		case "user.info":
			return ok(userInfo(u, token));
		case "register.info":
			return registerInfo(u, d);
		case "reservate":
			return reservate(u, d);
		case "reservate.cancel":
			return cancel(u, d);
		case "reservate.confirm":
			return confirm(u, d);
		case "reservate.info": {
			JsonObject o = find(u.getAsJsonArray("orders"), "id", s(d, "rid"));
			return o == null ? fail("C_1001", "未找到该预约") : ok(order(o));
		}
		case "user.reservates": {
			JsonArray a = new JsonArray();
			for (JsonObject o : newestFirst(u.getAsJsonArray("orders"))) {
				a.add(order(o));
			}
			return ok(list(a));
		}
		case "attention.add":
			return follow(u, d);
		case "user.attentions":
			return follows(u);
		case "user.messages": {
			JsonArray a = new JsonArray();
			for (JsonObject m : newestFirst(u.getAsJsonArray("messages"))) {
				a.add(m.deepCopy());
			}
			return ok(list(a));
		}
		case "msg.setread": {
			JsonObject m = find(u.getAsJsonArray("messages"), "id", s(d, "id"));
			if (m == null) {
				return fail("C_1001", "未找到该消息");
			}
			m.addProperty("isread", true);
			return ok(new JsonObject());
		}
		case "user.mybill": {
			JsonArray a = new JsonArray();
			for (JsonObject b : newestFirst(u.getAsJsonArray("bills"))) {
				a.add(billItem(u, b));
			}
			return ok(list(a));
		}
		case "bill.code": {
			JsonObject b = find(u.getAsJsonArray("bills"), "BillCode", s(d, "code"));
			if (b == null) {
				return fail("C_1001", "未找到该账单");
			}
			JsonObject data = new JsonObject();
			data.add("data", billInfo(u, b));
			return ok(data);
		}
		case "epay.alipay.app":
			return pay(u, d, host);
		case "addr.add":
			return addAddress(u, d);
		case "addr.update":
			return updateAddress(u, d);
		case "addr.delete": {
			JsonObject a = find(u.getAsJsonArray("address"), "id", s(d, "addrid"));
			if (a == null) {
				return fail("C_1001", "未找到该地址");
			}
			u.getAsJsonArray("address").remove(a);
			return ok(new JsonObject());
		}
		case "addr.setdefault": {
			JsonObject a = find(u.getAsJsonArray("address"), "id", s(d, "addrid"));
			if (a == null) {
				return fail("C_1001", "未找到该地址");
			}
			for (JsonObject x : objs(u.getAsJsonArray("address"))) {
				x.addProperty("isprimary", x == a ? "1" : "2");
			}
			return ok(new JsonObject());
		}
		case "user.housekeepers":
			return housekeepers(u);
		case "user.comments":
			return userComments(u);
		case "shopbind.check": {
			JsonObject staff = find(db.getAsJsonArray("staff"), "account", s(u, "shopbind"));
			JsonObject data = new JsonObject();
			data.addProperty("exist", staff != null);
			data.addProperty("shopname", staff == null ? "" : s(shop(s(staff, "shop")), "name"));
			data.addProperty("flg", staff == null ? "0" : "1");
			return ok(data);
		}
		case "shopbind.bind": {
			JsonObject staff = find(db.getAsJsonArray("staff"), "account", s(d, "account"));
			if (staff == null || !s(staff, "password").equals(s(d, "password"))) {
				return fail("C_1002", "账号或密码错误");
			}
			u.addProperty("shopbind", s(staff, "account"));
			return ok(new JsonObject());
		}
		case "shopbind.cancel": {
			JsonObject staff = find(db.getAsJsonArray("staff"), "account", s(u, "shopbind"));
			if (staff == null) {
				return fail("C_1001", "尚未绑定门店");
			}
			if (!s(staff, "account").equals(s(d, "account")) || !s(staff, "password").equals(s(d, "password"))) {
				return fail("C_1002", "账号或密码错误");
			}
			u.addProperty("shopbind", "");
			return ok(new JsonObject());
		}
		}
		return fail("C_1001", "未知接口");
	}

	// ------------------------------------------------------------------ accounts

	private JsonObject login(JsonObject d) {
		JsonObject u = find(db.getAsJsonArray("users"), "account", s(d, "account"));
		if (u == null) {
			return fail("C_1101", "该手机号未注册");
		}
		if (!s(u, "password").equals(s(d, "password"))) {
			return fail("C_1002", "密码错误");
		}
		return ok(userInfo(u, newToken(u)));
	}

	private JsonObject user(String token) {
		return tokens.containsKey(token) ? find(db.getAsJsonArray("users"), "userid", tokens.get(token)) : null;
	}

	private JsonObject userInfo(JsonObject u, String token) {
		JsonObject user = pick(u, "account", "email", "gender", "kind", "mobile", "name", "piclarge", "picmid",
				"picorigin", "picsmall", "picuploadtime", "rank", "status");
		user.add("address", u.getAsJsonArray("address").deepCopy());
		JsonObject data = pick(u, "userid");
		data.addProperty("token", token);
		data.add("user", user);
		return data;
	}

	private JsonObject registerGetCode(JsonObject d) {
		String account = s(d, "account");
		JsonObject data = new JsonObject();
		if (find(db.getAsJsonArray("users"), "account", account) != null) {
			data.addProperty("flg", "C_1102");
		} else {
			sendCode("register", account);
			data.addProperty("flg", "C_S");
		}
		return ok(data);
	}

	private JsonObject register(JsonObject d) {
		String account = s(d, "account");
		if (find(db.getAsJsonArray("users"), "account", account) != null) {
			return fail("C_1102", "该手机号已注册");
		}
		if (!checkCode("register", account, s(d, "validcode"))) {
			return fail("C_1003", "验证码错误");
		}
		JsonObject u = new JsonObject();
		u.addProperty("userid", nextId(objs(db.getAsJsonArray("users")), "userid"));
		u.addProperty("account", account);
		u.addProperty("password", s(d, "password"));
		for (String key : new String[] { "email", "gender", "name", "piclarge", "picmid", "picorigin", "picsmall",
				"picuploadtime", "shopbind" }) {
			u.addProperty(key, "");
		}
		u.addProperty("kind", "1");
		u.addProperty("mobile", account);
		u.addProperty("rank", "0");
		u.addProperty("status", "1");
		for (String key : new String[] { "address", "orders", "bills", "messages", "follows" }) {
			u.add(key, new JsonArray());
		}
		db.getAsJsonArray("users").add(u);
		JsonObject data = pick(u, "userid");
		data.addProperty("token", newToken(u));
		return ok(data);
	}

	private JsonObject registerInfo(JsonObject u, JsonObject d) {
		u.addProperty("name", s(d, "name"));
		for (JsonObject x : objs(u.getAsJsonArray("address"))) {
			x.addProperty("isprimary", "2");
		}
		JsonObject a = newAddress(u, s(d, "name"), s(u, "account"), d);
		a.addProperty("isprimary", "1");
		return ok(new JsonObject());
	}

	private JsonObject findPasswordGetCode(JsonObject d) {
		String account = s(d, "account");
		if (find(db.getAsJsonArray("users"), "account", account) == null) {
			return fail("C_1101", "该手机号未注册");
		}
		sendCode("findpassword", account);
		return ok(new JsonObject());
	}

	private JsonObject findPassword(JsonObject d) {
		JsonObject u = find(db.getAsJsonArray("users"), "account", s(d, "account"));
		if (u == null) {
			return fail("C_1101", "该手机号未注册");
		}
		if (!checkCode("findpassword", s(d, "account"), s(d, "validcode"))) {
			return fail("C_1003", "验证码错误");
		}
		u.addProperty("password", s(d, "password"));
		return ok(new JsonObject());
	}

	private void sendCode(String purpose, String account) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + " " + account, code);
		System.out.println("SMS " + account + " " + code);
		System.out.flush();
	}

	private boolean checkCode(String purpose, String account, String code) {
		if (code.isEmpty() || !code.equals(codes.get(purpose + " " + account))) {
			return false;
		}
		codes.remove(purpose + " " + account);
		return true;
	}

	private String newToken(JsonObject u) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		tokens.put(sb.toString(), s(u, "userid"));
		return sb.toString();
	}

	// ------------------------------------------------------------------ shops, districts, work kinds

	private JsonArray shops(boolean recommendedOnly) {
		JsonArray a = new JsonArray();
		for (JsonObject shop : objs(db.getAsJsonArray("shops"))) {
			if (recommendedOnly && (!shop.get("recommend").getAsBoolean() || a.size() == 9)) {
				continue;
			}
			JsonObject r = pick(shop, "addr", "at", "cm", "code", "district", "duty", "id", "img", "isdomestic", "lat",
					"lon", "name", "orgid", "phone");
			r.addProperty("distance", 0.0);
			a.add(r);
		}
		return a;
	}

	private JsonArray districts(String citycode) {
		JsonArray a = new JsonArray();
		for (JsonObject x : objs(db.getAsJsonArray("districts"))) {
			if (s(x, "citycode").equals(citycode)) {
				a.add(pick(x, "id", "name"));
			}
		}
		return a;
	}

	private JsonArray jobs() {
		JsonArray a = new JsonArray();
		for (JsonObject job : objs(db.getAsJsonArray("jobs"))) {
			JsonObject r = pick(job, "id", "name");
			r.add("districts", job.getAsJsonArray("districts").deepCopy());
			r.add("skills", named(job.getAsJsonArray("skills"), db.getAsJsonArray("skills")));
			a.add(r);
		}
		return a;
	}

	/** ids -> [{id, name}] looked up in pool */
	private static JsonArray named(JsonArray ids, JsonArray pool) {
		JsonArray a = new JsonArray();
		for (JsonElement id : ids) {
			a.add(pick(find(pool, "id", id.getAsString()), "id", "name"));
		}
		return a;
	}

	private JsonObject version(JsonObject d) {
		JsonObject v = db.getAsJsonObject("version");
		int[] sent = versionNumbers(s(d, "version"));
		int[] own = versionNumbers(s(v, "version"));
		int cmp = 0;
		for (int i = 0; i < Math.max(sent.length, own.length) && cmp == 0; i++) {
			cmp = Integer.compare(i < sent.length ? sent[i] : 0, i < own.length ? own[i] : 0);
		}
		JsonObject data = new JsonObject();
		data.addProperty("status", cmp < 0);
		data.addProperty("link", s(v, "link"));
		data.addProperty("text", s(v, "text"));
		return ok(data);
	}

	private static int[] versionNumbers(String version) {
		String[] parts = version.replaceAll("[^0-9.]", "").split("\\.");
		int[] n = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			n[i] = parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i]);
		}
		return n;
	}

	private JsonObject shop(String id) {
		return find(db.getAsJsonArray("shops"), "id", id);
	}

	private String districtName(String id) {
		return s(find(db.getAsJsonArray("districts"), "id", id), "name");
	}

	private JsonObject shopComments(String shopid) {
		if (shop(shopid) == null) {
			return fail("C_1001", "未找到该门店");
		}
		JsonArray a = new JsonArray();
		for (JsonObject c : comments("1", shopid)) {
			a.add(pick(c, "content", "id", "kind", "pic", "time", "uid", "uname"));
		}
		JsonObject data = new JsonObject();
		data.add("list", a);
		data.addProperty("percent", goodRate(comments("1", shopid)));
		data.addProperty("rank", String.valueOf(a.size()));
		return ok(data);
	}

	private List<JsonObject> comments(String objkind, String oid) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject c : objs(db.getAsJsonArray("comments"))) {
			if (s(c, "objkind").equals(objkind) && s(c, "oid").equals(oid)) {
				found.add(c);
			}
		}
		return found;
	}

	/** good comments (kind "1") as a whole percentage of all, "0" with none */
	private static String goodRate(List<JsonObject> comments) {
		int good = 0;
		for (JsonObject c : comments) {
			if (s(c, "kind").equals("1")) {
				good++;
			}
		}
		return String.valueOf(comments.isEmpty() ? 0 : good * 100 / comments.size());
	}

	// ------------------------------------------------------------------ housekeepers

	private JsonObject findHousekeeper(JsonObject d, String... keys) {
		for (JsonObject h : objs(db.getAsJsonArray("housekeepers"))) {
			boolean match = !s(d, "name").isEmpty() && s(h, "name").equals(s(d, "name"));
			for (String key : keys) {
				match = match && s(h, key).equals(s(d, key));
			}
			if (match) {
				return h;
			}
		}
		return null;
	}

	private JsonObject searchHousekeeper(JsonObject h) {
		if (h == null) {
			return fail("C_1001", "未找到该家政员");
		}
		JsonObject hk = pick(h, "id", "hometown", "name", "age", "headpic", "experience", "healthlicensedate",
				"constellation", "worklicensedate", "gender", "animal");
		hk.addProperty("comments", String.valueOf(comments("2", s(h, "id")).size()));
		hk.addProperty("percent", goodRate(comments("2", s(h, "id"))));
		hk.add("jobs", named(h.getAsJsonArray("jobs"), db.getAsJsonArray("jobs")));
		hk.add("skills", named(h.getAsJsonArray("skills"), db.getAsJsonArray("skills")));
		hk.add("cards", h.getAsJsonArray("cards").deepCopy());
		JsonObject data = new JsonObject();
		data.add("hk", hk);
		return ok(data);
	}

	private JsonObject housekeeper(String id) {
		return find(db.getAsJsonArray("housekeepers"), "id", id);
	}

	private JsonObject housekeepers(JsonObject u) {
		JsonArray a = new JsonArray();
		for (JsonObject o : newestFirst(u.getAsJsonArray("orders"))) {
			JsonObject h = housekeeper(s(o, "hk"));
			if (h == null || !(s(o, "status").equals("已签约") || s(o, "status").equals("完成"))) {
				continue;
			}
			JsonObject r = pick(h, "shopid", "phone", "age", "name", "id");
			r.addProperty("jobid", s(o, "jobid"));
			r.addProperty("job", jobName(s(o, "jobid")));
			r.addProperty("shop", s(shop(s(h, "shopid")), "name"));
			r.addProperty("img", s(h, "headpic"));
			r.addProperty("salary", salary(o));
			r.addProperty("rid", s(o, "id"));
			r.addProperty("percent", goodRate(comments("2", s(h, "id"))));
			a.add(r);
		}
		return ok(list(a));
	}

	// ------------------------------------------------------------------ orders

	private String jobName(String jobid) {
		return s(find(db.getAsJsonArray("jobs"), "id", jobid), "name");
	}

	private static String salary(JsonObject o) {
		return "￥" + s(o, "salarytop") + "/" + s(o, "salarytype");
	}

	private String orderAddress(JsonObject o) {
		return s(find(db.getAsJsonArray("cities"), "code", s(o, "citycode")), "name") + districtName(s(o, "districtid"))
				+ s(o, "address");
	}

	private JsonObject order(JsonObject o) {
		JsonObject t = o.getAsJsonObject("servicetime");
		String stime = s(t, "d") + (s(t, "h").isEmpty() ? "" : " " + s(t, "h") + ":" + s(t, "m"));
		JsonObject r = pick(o, "id", "jobid", "status");
		r.addProperty("job", jobName(s(o, "jobid")));
		r.addProperty("stime", stime);
		r.addProperty("addr", orderAddress(o));
		r.addProperty("salary", salary(o));
		JsonArray hks = new JsonArray();
		for (JsonObject offer : objs(o.getAsJsonArray("offers"))) {
			JsonObject h = housekeeper(s(offer, "hk"));
			JsonObject x = pick(h, "id", "shopid", "phone", "name", "mf", "af", "wage", "age");
			x.addProperty("did", s(offer, "did"));
			x.addProperty("shop", s(shop(s(h, "shopid")), "name"));
			x.addProperty("img", s(h, "headpic"));
			x.addProperty("pc", goodRate(comments("2", s(h, "id"))));
			x.addProperty("ep", s(h, "experience"));
			hks.add(x);
		}
		r.add("hks", hks);
		return r;
	}

	private JsonObject reservate(JsonObject u, JsonObject d) {
		String jobid = s(d, "jobid");
		if (find(db.getAsJsonArray("jobs"), "id", jobid) == null) {
			return fail("C_1001", "未找到该工种");
		}
		JsonObject o = pick(d, "jobid", "salarytype", "salarytop", "salarylow", "addrid", "name", "phone",
				"provincecode", "citycode", "districtid", "remark", "address");
		o.addProperty("id", nextId(all("orders"), "id"));
		o.add("servicetime", pick(d.has("servicetime") && d.get("servicetime").isJsonObject()
				? d.getAsJsonObject("servicetime") : new JsonObject(), "d", "h", "m", "t", "w"));
		JsonArray skills = new JsonArray();
		if (d.has("skills") && d.get("skills").isJsonArray()) {
			for (JsonElement skill : d.getAsJsonArray("skills")) {
				skills.add(s(skill.getAsJsonObject(), "id"));
			}
		}
		o.add("skills", skills);
		JsonArray offers = new JsonArray();
		List<JsonObject> allOffers = new ArrayList<JsonObject>();
		for (JsonObject x : all("orders")) {
			allOffers.addAll(objs(x.getAsJsonArray("offers")));
		}
		for (JsonObject h : objs(db.getAsJsonArray("housekeepers"))) {
			if (h.getAsJsonArray("jobs").contains(new JsonPrimitive(jobid))) {
				JsonObject offer = new JsonObject();
				offer.addProperty("did", nextId(allOffers, "did"));
				offer.addProperty("hk", s(h, "id"));
				allOffers.add(offer);
				offers.add(offer);
			}
		}
		o.add("offers", offers);
		o.addProperty("status", offers.size() > 0 ? "配对中" : "待配对");
		o.addProperty("hk", "");
		u.getAsJsonArray("orders").add(o);

		String district = districtName(s(d, "districtid"));
		int n = 0;
		for (JsonObject shop : objs(db.getAsJsonArray("shops"))) {
			if (!district.isEmpty() && s(shop, "district").equals(district)) {
				n++;
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", s(o, "id"));
		data.addProperty("t", n > 0 ? "1" : "0");
		data.addProperty("n", String.valueOf(n));
		return ok(data);
	}

	private JsonObject cancel(JsonObject u, JsonObject d) {
		JsonObject o = find(u.getAsJsonArray("orders"), "id", s(d, "rid"));
		if (o == null) {
			return fail("C_1001", "未找到该预约");
		}
		o.addProperty("status", "取消");
		return ok(new JsonObject());
	}

	private JsonObject confirm(JsonObject u, JsonObject d) {
		JsonObject o = find(u.getAsJsonArray("orders"), "id", s(d, "rid"));
		if (o == null) {
			return fail("C_1001", "未找到该预约");
		}
		if (!s(o, "status").equals("配对中")) {
			return fail("C_1001", "该预约当前不能签约");
		}
		JsonObject offer = find(o.getAsJsonArray("offers"), "did", s(d, "did"));
		if (offer == null) {
			return fail("C_1001", "未找到该家政员");
		}
		JsonObject h = housekeeper(s(offer, "hk"));
		o.addProperty("status", "已签约");
		o.addProperty("hk", s(h, "id"));

		String now = LocalDateTime.now().format(TIME);
		String start = s(o.getAsJsonObject("servicetime"), "d");
		String end = start;
		if (s(o, "salarytype").equals("月薪")) {
			try {
				end = LocalDate.parse(start, DAY).plusMonths(1).format(DAY);
			} catch (RuntimeException e) {
				// a date the app did not write as yyyy-M-d stays as the end too
			}
		}
		String prefix = "ZD" + now.substring(0, 10).replace("-", "");
		int sameDay = 0;
		for (JsonObject b : all("bills")) {
			if (s(b, "BillCode").startsWith(prefix)) {
				sameDay++;
			}
		}
		JsonObject b = new JsonObject();
		b.addProperty("SID", nextId(all("bills"), "SID"));
		b.addProperty("BillCode", prefix + String.format("%03d", sameDay + 1));
		b.addProperty("OrderFID", s(o, "id"));
		b.addProperty("JobName", jobName(s(o, "jobid")));
		b.addProperty("Address", orderAddress(o));
		b.addProperty("ShopId", s(h, "shopid"));
		b.addProperty("StartTime", start);
		b.addProperty("EndTime", end);
		b.addProperty("CreateTime", now);
		b.addProperty("PayTime", "");
		b.addProperty("Status", "1");
		// hourly work is billed for the hours booked, everything else once
		double units = s(o, "salarytype").equals("时薪") ? amount(s(o.getAsJsonObject("servicetime"), "t")) : 0;
		units = units > 0 ? units : 1;
		b.addProperty("Amount", units % 1 == 0 ? String.valueOf((long) units) : String.valueOf(units));
		JsonArray rows = new JsonArray();
		rows.add(billRow("工资", money(amount(s(o, "salarytop")) * units)));
		rows.add(billRow("管理费", s(h, "mf")));
		rows.add(billRow("佣金", s(h, "af")));
		b.add("BillDetail", rows);
		u.getAsJsonArray("bills").add(b);

		JsonObject m = new JsonObject();
		m.addProperty("id", nextId(all("messages"), "id"));
		m.addProperty("kind", "预约信息");
		m.addProperty("title", "预约签约成功");
		m.addProperty("content", "您的" + s(b, "JobName") + "预约（编号" + s(o, "id") + "）已与家政员" + s(h, "name")
				+ "签约，账单" + s(b, "BillCode") + "待支付。");
		m.addProperty("time", now);
		m.addProperty("isread", false);
		u.getAsJsonArray("messages").add(m);
		return ok(new JsonObject());
	}

	// ------------------------------------------------------------------ bills

	private static JsonObject billRow(String type, String price) {
		JsonObject row = new JsonObject();
		row.addProperty("TypeString", type);
		row.addProperty("RecePrice", money(amount(price)));
		return row;
	}

	private static double amount(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}

	private static boolean paid(JsonObject b) {
		return s(b, "Status").equals("2");
	}

	/** the fields BillAct's list item and BillDetail_Act's bill share */
	private JsonObject billCommon(JsonObject u, JsonObject b) {
		double total = 0, other = 0;
		for (JsonObject row : objs(b.getAsJsonArray("BillDetail"))) {
			total += amount(s(row, "RecePrice"));
			if (!s(row, "TypeString").equals("工资")) {
				other += amount(s(row, "RecePrice"));
			}
		}
		JsonObject r = pick(b, "SID", "BillCode", "OrderFID", "JobName", "Address", "ShopId", "StartTime", "EndTime",
				"PayTime", "Status", "Amount");
		r.addProperty("FID", s(b, "SID"));
		r.addProperty("ShopName", s(shop(s(b, "ShopId")), "name"));
		r.addProperty("CustomerName", s(u, "name"));
		r.addProperty("CustomerFID", s(u, "userid"));
		r.addProperty("TotalPrice", money(total));
		r.addProperty("OtherPrice", money(other));
		r.addProperty("RecePrice", money(paid(b) ? total : 0));
		r.addProperty("EBankPrice", money(paid(b) ? total : 0));
		r.addProperty("CashPrice", money(0));
		r.addProperty("AccountPrice", money(0));
		r.addProperty("PayMoney", money(paid(b) ? 0 : total));
		return r;
	}

	private JsonObject billItem(JsonObject u, JsonObject b) {
		JsonObject r = billCommon(u, b);
		String time = paid(b) ? s(b, "PayTime") : s(b, "CreateTime");
		r.addProperty("StatusStr", paid(b) ? "已支付" : "未支付");
		r.addProperty("PayStatus", paid(b));
		r.addProperty("PayTimeYearAndMonth", time.length() >= 7 ? time.substring(0, 7) : time);
		r.addProperty("PayTimeDay", time.length() >= 10 ? time.substring(8, 10) : "");
		return r;
	}

	private JsonObject billInfo(JsonObject u, JsonObject b) {
		JsonObject r = billCommon(u, b);
		r.addProperty("OderId", s(b, "OrderFID"));
		r.addProperty("CreateTime", s(b, "CreateTime"));
		JsonArray rows = new JsonArray();
		for (JsonObject row : objs(b.getAsJsonArray("BillDetail"))) {
			JsonObject x = pick(row, "TypeString", "RecePrice");
			x.addProperty("SID", s(b, "SID"));
			rows.add(x);
		}
		r.add("BillDetail", rows);
		return r;
	}

	private JsonObject pay(JsonObject u, JsonObject d, String host) {
		JsonObject b = find(u.getAsJsonArray("bills"), "SID", s(d, "sid"));
		if (b == null) {
			return fail("C_1001", "未找到该账单");
		}
		if (paid(b)) {
			return fail("C_1001", "该账单已支付");
		}
		JsonObject data = new JsonObject();
		data.addProperty("PayCallBackPage", "http://" + host + "/APPAPI/epay.alipay.notify");
		data.addProperty("Price", s(billCommon(u, b), "PayMoney"));
		data.addProperty("OrderId", s(b, "BillCode"));
		return ok(data);
	}

	// ------------------------------------------------------------------ addresses

	private JsonObject newAddress(JsonObject u, String contactor, String phone, JsonObject d) {
		JsonObject a = new JsonObject();
		a.addProperty("id", nextId(all("address"), "id"));
		u.getAsJsonArray("address").add(a);
		setAddress(a, contactor, phone, d);
		a.addProperty("isprimary", "2");
		return a;
	}

	private void setAddress(JsonObject a, String contactor, String phone, JsonObject d) {
		a.addProperty("contactor", contactor);
		a.addProperty("mobile", phone);
		a.addProperty("phone", phone);
		a.addProperty("provincecode", s(d, "provincecode"));
		a.addProperty("province", s(find(db.getAsJsonArray("provinces"), "code", s(d, "provincecode")), "name"));
		a.addProperty("citycode", s(d, "citycode"));
		a.addProperty("city", s(find(db.getAsJsonArray("cities"), "code", s(d, "citycode")), "name"));
		a.addProperty("districtid", s(d, "districtid"));
		a.addProperty("district", districtName(s(d, "districtid")));
		a.addProperty("address", s(d, "address"));
	}

	private JsonObject addAddress(JsonObject u, JsonObject d) {
		JsonObject a = newAddress(u, s(d, "name"), s(d, "phone"), d);
		JsonObject data = new JsonObject();
		data.addProperty("addrid", s(a, "id"));
		return ok(data);
	}

	private JsonObject updateAddress(JsonObject u, JsonObject d) {
		JsonObject a = find(u.getAsJsonArray("address"), "id", s(d, "addrid"));
		if (a == null) {
			return fail("C_1001", "未找到该地址");
		}
		setAddress(a, s(d, "name"), s(d, "phone"), d);
		return ok(new JsonObject());
	}

	// ------------------------------------------------------------------ follows and comments

	private JsonObject follow(JsonObject u, JsonObject d) {
		String kind = s(d, "objkind");
		String oid = s(d, "objid");
		if (kind.equals("1") ? shop(oid) == null : kind.equals("2") ? housekeeper(oid) == null : true) {
			return fail("C_1001", kind.equals("1") ? "未找到该门店" : kind.equals("2") ? "未找到该家政员" : "参数错误");
		}
		JsonObject data = new JsonObject();
		for (JsonObject f : objs(u.getAsJsonArray("follows"))) {
			if (s(f, "objkind").equals(kind) && s(f, "oid").equals(oid)) {
				data.addProperty("msg", "已关注");
				return ok(data);
			}
		}
		JsonObject f = new JsonObject();
		f.addProperty("id", nextId(all("follows"), "id"));
		f.addProperty("objkind", kind);
		f.addProperty("oid", oid);
		f.addProperty("time", LocalDateTime.now().format(TIME));
		u.getAsJsonArray("follows").add(f);
		data.addProperty("msg", "关注成功");
		return ok(data);
	}

	private JsonObject follows(JsonObject u) {
		JsonArray shops = new JsonArray(), staff = new JsonArray();
		for (JsonObject f : objs(u.getAsJsonArray("follows"))) {
			JsonObject r = pick(f, "oid", "time", "id");
			boolean isShop = s(f, "objkind").equals("1");
			r.addProperty("oname", s(isShop ? shop(s(f, "oid")) : housekeeper(s(f, "oid")), "name"));
			(isShop ? shops : staff).add(r);
		}
		JsonObject data = new JsonObject();
		data.addProperty("num", String.valueOf(shops.size() + staff.size()));
		data.add("shoplist", shops);
		data.add("stafflist", staff);
		return ok(data);
	}

	private JsonObject userComments(JsonObject u) {
		JsonArray shops = new JsonArray(), staff = new JsonArray();
		for (JsonObject c : objs(db.getAsJsonArray("comments"))) {
			if (s(c, "uid").equals(s(u, "userid"))) {
				(s(c, "objkind").equals("1") ? shops : staff).add(pick(c, "id", "oid", "kind", "content", "uname", "time"));
			}
		}
		JsonObject data = new JsonObject();
		data.add("shoplist", shops);
		data.add("stafflist", staff);
		return ok(data);
	}

	// ------------------------------------------------------------------ SOAP picture upload

	private String addPhoto(byte[] body) {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		} catch (Exception e) {
			return soapFault("soap:Client", "请求格式错误");
		}
		JsonObject u = user(text(doc, "token"));
		if (u == null) {
			return soapFault("soap:Client", "token非法");
		}
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(text(doc, "input"));
		} catch (IllegalArgumentException e) {
			return soapFault("soap:Client", "图片数据错误");
		}
		String filename = text(doc, "filename");
		filename = filename.substring(filename.lastIndexOf('/') + 1);
		if (filename.isEmpty()) {
			filename = "photo";
		}
		int dot = filename.lastIndexOf('.');
		String stem = dot > 0 ? filename.substring(0, dot) : filename;
		String ext = dot > 0 ? filename.substring(dot) : "";
		String name = stem + "_" + (photos.size() + 1) + ext;
		photos.put(name, bytes);
		for (String key : new String[] { "picorigin", "piclarge", "picmid", "picsmall" }) {
			u.addProperty(key, name);
		}
		u.addProperty("picuploadtime", LocalDateTime.now().format(TIME));
		return soapEnvelope("<AddPhotoResponse xmlns=\"http://WebXml.com.cn/\"><AddPhotoResult>" + xml(name)
				+ "</AddPhotoResult></AddPhotoResponse>");
	}

	private static String text(Document doc, String localName) {
		NodeList nodes = doc.getElementsByTagNameNS("*", localName);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static String soapFault(String code, String message) {
		return soapEnvelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + xml(message)
				+ "</faultstring></soap:Fault>");
	}

	private static String soapEnvelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ JSON helpers

	private static JsonObject reply(String code, String message, JsonObject data) {
		JsonObject r = new JsonObject();
		r.addProperty("retCode", code);
		r.addProperty("retMsg", message);
		r.add("data", data);
		return r;
	}

	private static JsonObject ok(JsonObject data) {
		return reply("C_S", "成功", data);
	}

	private static JsonObject fail(String code, String message) {
		return reply(code, message, new JsonObject());
	}

	private static JsonObject list(JsonArray items) {
		JsonObject data = new JsonObject();
		data.add("list", items);
		return data;
	}

	/** the string at key, "" when absent or not a plain value */
	private static String s(JsonObject o, String key) {
		if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) {
			return "";
		}
		return o.get(key).getAsString();
	}

	/** a new object holding the given keys of src as strings ("" when absent) */
	private static JsonObject pick(JsonObject src, String... keys) {
		JsonObject r = new JsonObject();
		for (String key : keys) {
			r.addProperty(key, s(src, key));
		}
		return r;
	}

	private static List<JsonObject> objs(JsonArray a) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static List<JsonObject> newestFirst(JsonArray a) {
		List<JsonObject> list = objs(a);
		Collections.reverse(list);
		return list;
	}

	private static JsonObject find(JsonArray a, String key, String value) {
		for (JsonObject o : objs(a)) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** the items under key of every user */
	private List<JsonObject> all(String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject u : objs(db.getAsJsonArray("users"))) {
			list.addAll(objs(u.getAsJsonArray(key)));
		}
		return list;
	}

	/** one more than the largest numeric value of key among items */
	private static String nextId(List<JsonObject> items, String key) {
		long max = 0;
		for (JsonObject o : items) {
			try {
				max = Math.max(max, Long.parseLong(s(o, key)));
			} catch (NumberFormatException e) {
				// ids that are not numbers do not take part
			}
		}
		return String.valueOf(max + 1);
	}
}
