// Stand-in for the app's backend, written for this project: a small HTTP server on 127.0.0.1:9055 that answers every path the app's core/*Handler classes send to, with in-memory state, and serves the GIF, avatar and HTML pages its replies name.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanlavel.models.DeskActivitysInfo;
import com.lanlavel.models.DeskCarersInfo;
import com.lanlavel.models.DeskCollegesInfo;
import com.lanlavel.models.DeskCommentsInfo;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.DeskNotificationInfo;
import com.lanlavel.models.DeskPraisesInfo;
import com.lanlavel.models.DeskSchoolsInfo;
import com.lanlavel.models.DeskSecretsInfo;
import com.lanlavel.models.DeskSettingInfo;
import com.lanlavel.models.SchoolType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class StubServer {

	/** Loopback address to listen on; another one (127.0.0.2...) lets two runs share the machine. */
	static final String HOST = System.getProperty("stub.host", "127.0.0.1");
	static final int PORT = 9055;
	static final String BASE = "http://" + HOST + ":" + PORT;
	/** Salts the app signs with: requests (BaseHandler.getComParams) and the event page link (HuodongActivity). */
	static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
	static final String CHECK_SALT = "YOUR_CHECKCODE_SALT";
	/** JVM-wide handle of the running server: tests may load this class in more than one class loader. */
	static final String REGISTRY = "stubserver.ops";
	static final int PAGE = 15;
	static final int MAX_CARES = 5;
	static final long EVENT_NOTE_ID = 1000000;
	/** Text and background colour per action type (textcolor's first char: 0 = dark text). */
	static final String[][] LOOKS = { { "FFF3C4", "0333333" }, { "2E7D32", "1FFFFFF" }, { "E3F2FD", "0333333" },
			{ "6A1B9A", "1FFFFFF" }, { "FCE4EC", "0333333" }, { "00695C", "1FFFFFF" }, { "FFF8E1", "0444444" },
			{ "37474F", "1FFFFFF" }, { "E8F5E9", "0333333" } };

	static final Gson GSON = new Gson();
	static final Object LOCK = new Object();
	static final SecureRandom RANDOM = new SecureRandom();

	static class User { long id; String username, password, avatar; }
	static class School { long id; String name; int type; String province, city, area; List<String> colleges;
		transient long provinceId, cityId, areaId; transient Map<Long, String> collegeIds = new LinkedHashMap<>(); }
	static class MySchool { long id, uid, schoolId, collegeId; int type, entrance; }
	static class Secret { long id, uid, myschoolId, schoolId, collegeId; int type, entrance, action, state = 1;
		String deskname, whisper; Set<Long> praisers = new HashSet<>(); List<Comment> comments = new ArrayList<>(); }
	static class Comment { long id, sid, uid; int floor, state = 1; String content, date; Set<Long> praisers = new HashSet<>(); }
	static class Care { long id, uid, seenUpTo; String name; }
	static class Note { long id, uid, resourceid; int type; String title, content; boolean delivered; }
	static class Token { String mobile, code; }
	static class Event { String name, url; long from, to; int visits; }
	static class Refuse extends RuntimeException { Refuse(String msg) { super(msg, null, false, false); } }

	static String latestVersion = "1.1";
	static final Map<Long, User> users = new LinkedHashMap<>();
	static final Map<Long, School> schools = new LinkedHashMap<>();
	static final TreeMap<Long, MySchool> mySchools = new TreeMap<>();
	static final TreeMap<Long, Secret> secrets = new TreeMap<>();
	static final Map<Long, Comment> comments = new HashMap<>();
	static final TreeMap<Long, Care> cares = new TreeMap<>();
	static final List<Note> notes = new ArrayList<>();
	static final Map<String, Token> tokens = new HashMap<>();
	static final Map<String, String> lastCodes = new HashMap<>();
	static final Map<Long, Set<Long>> hiddenSecrets = new HashMap<>(), hiddenComments = new HashMap<>();
	static final List<String> reports = new ArrayList<>(), suggestions = new ArrayList<>(), smsSent = new ArrayList<>(),
			mobileLists = new ArrayList<>(), errors = new ArrayList<>(), activations = new ArrayList<>();
	static final List<Event> events = new ArrayList<>();
	static final Map<String, byte[]> files = new HashMap<>();
	static long userSeq, mySchoolSeq, secretSeq, commentSeq, careSeq, noteSeq;

	// ---- start, test access ----

	/** Starts the server once per JVM; later calls (from any class loader) do nothing. */
	public static synchronized void start() {
		if (System.getProperties().get(REGISTRY) != null)
			return;
		if (System.getProperty("java.awt.headless") == null)
			System.setProperty("java.awt.headless", "true");
		try {
			loadSchools();
			seed();
			HttpServer server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
			server.createContext("/", StubServer::exchange);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		} catch (java.net.BindException e) {
			throw new IllegalStateException(BASE + " is already in use (a stub server run by another process?)", e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		BiFunction<String, String, String> ops = StubServer::op;
		System.getProperties().put(REGISTRY, ops);
		System.out.println("Stub backend listening on " + BASE);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	/** The last SMS code the server "sent" to this number, or null. */
	public static String lastCode(String mobile) {
		return ops().apply("lastCode", mobile);
	}

	/** Sets the version the update check offers (default "1.1"). */
	public static void setLatestVersion(String version) {
		ops().apply("latestVersion", version);
	}

	/** The last crash report (sendError) the server stored, or null. */
	public static String lastError() {
		return ops().apply("lastError", null);
	}

	/** The last anonymous SMS (sendMimiSms) the server recorded, "mobile <- name (uid n): text", or null. */
	public static String lastSms() {
		return ops().apply("lastSms", null);
	}

	@SuppressWarnings("unchecked")
	static BiFunction<String, String, String> ops() {
		start();
		return (BiFunction<String, String, String>) System.getProperties().get(REGISTRY);
	}

	static String op(String name, String arg) {
		synchronized (LOCK) {
			if (name.equals("lastCode"))
				return lastCodes.get(arg);
			if (name.equals("lastError") || name.equals("lastSms")) {
				List<String> list = name.equals("lastError") ? errors : smsSent;
				return list.isEmpty() ? null : list.get(list.size() - 1);
			}
			latestVersion = arg;
			return arg;
		}
	}

	// ---- data file and seed ----

	static void loadSchools() throws IOException {
		String prop = System.getProperty("stubserver.schools");
		Path file = Paths.get(prop != null ? prop : "stubs/server/schools.json");
		if (!Files.exists(file))
			throw new IOException(file.toAbsolutePath() + " not found: run from the project root or set -Dstubserver.schools");
		JsonObject root = GSON.fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), JsonObject.class);
		Map<String, Long> places = new HashMap<>();
		for (School s : GSON.fromJson(root.get("schools"), School[].class)) {
			s.provinceId = places.computeIfAbsent("p" + s.province, k -> (long) places.size() + 1);
			s.cityId = places.computeIfAbsent("c" + s.province + s.city, k -> (long) places.size() + 1);
			s.areaId = places.computeIfAbsent("a" + s.province + s.city + s.area, k -> (long) places.size() + 1);
			s.collegeIds = new LinkedHashMap<>();
			if (s.colleges != null)
				for (int i = 0; i < s.colleges.size(); i++)
					s.collegeIds.put(s.id * 100 + i + 1, s.colleges.get(i));
			schools.put(s.id, s);
		}
	}

	static void seed() {
		// --- seed data, so that a new install shows something: user 13800000000 / 123456 joined 东湖大学
		// (计算机学院, 2012级) and posted three secrets; two comments on the first ---
		User u = newUser("13800000000", "123456");
		MySchool m = joinSchool(u.id, 1, 1, 2012, 101);
		long s1 = postSecret(u.id, m, 1, "", "开学第一天，食堂的红烧肉还是那么好吃。").id;
		postSecret(u.id, m, 5, "", "小明，图书馆三楼靠窗的位置是你的吗？");
		postSecret(u.id, m, 9, "", "期末考试加油，大家都能过！");
		addComment(s1, u.id, "同意，必须是二食堂。");
		addComment(s1, u.id, "明天中午一起去？");
		Event e = new Event();
		e.name = "校话周：说出你的校园故事";
		e.url = BASE + "/huodong";
		e.from = System.currentTimeMillis() - 86400000L;
		e.to = System.currentTimeMillis() + 30 * 86400000L;
		events.add(e);
	}

	// ---- HTTP ----

	static void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/") || path.startsWith("/huodong") || path.startsWith("/download")) {
				serveFile(ex, path);
				return;
			}
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equals(ex.getRequestMethod()))
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			JsonObject reply = new JsonObject();
			synchronized (LOCK) {
				try {
					String sign = md5("deskmate" + p.get("uid") + p.get("t") + SIGN_SALT);
					if (!sign.equals(p.get("safe_md5")))
						throw new Refuse("请求校验失败");
					Object msg = api(path, p, ex.getRequestHeaders().getFirst("appId"));
					reply.addProperty("state", 1);
					reply.add("msg", GSON.toJsonTree(msg));
				} catch (Refuse r) {
					reply.addProperty("state", 0);
					reply.addProperty("msg", r.getMessage());
				}
			}
			send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchFieldException e) {
			send(ex, 404, "text/plain; charset=UTF-8", ("no such path: " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			p.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	static Object api(String path, Map<String, String> p, String appId) throws NoSuchFieldException {
		long uid = num(p, "uid");
		switch (path) {
		// users
		case "/user/ac_regcode": return sendCode(p.get("mobile"), false);
		case "/user/ac_findpwdcode":
		case "/user/findpwd": return sendCode(p.get("mobile"), true);
		case "/user/ac_register": return register(p);
		case "/user/ac_login": return login(p);
		case "/user/ac_findpwd": return resetPassword(p);
		case "/user/editpwd": return editPassword(uid, p);
		case "/user/getNotifies": return notifies(uid);
		case "/user/ac_myschool":
		case "/deskmate/getMySchools": return mySchoolList(uid, p);
		// cares
		case "/user/getMyCares": return cares.values().stream().filter(c -> c.uid == uid).map(StubServer::careInfo).collect(Collectors.toList());
		case "/user/createCare": return createCare(user(uid), p.get("care"));
		case "/user/updateCare": return updateCare(uid, num(p, "id"), p.get("care"));
		case "/user/deleteCare": ownCare(uid, num(p, "id")); cares.remove(num(p, "id")); return "删除成功";
		case "/user/clearCareCount": ownCare(uid, num(p, "careid")).seenUpTo = secretSeq; return "已清除";
		// schools
		case "/appSystem/getSchool": return searchSchools(p);
		case "/appSystem/getCollege": return colleges(num(p, "schoolid"));
		case "/deskmate/ac_newmyschool": return newMySchool(uid, p);
		case "/deskmate/ac_delMyschool": return deleteMySchool(uid, num(p, "myschoolid"));
		// secrets and comments
		case "/deskmate/ac_newsecret": return newSecret(uid, p);
		case "/deskmate/getSecrets": return searchSecrets(uid, p);
		case "/deskmate/getsecret": return secretInfo(liveSecret(num(p, "sid")), uid);
		case "/deskmate/getCommentsAll": return page(liveSecret(num(p, "sid")).comments, c -> c.id, p, 0).stream()
				.map(c -> commentInfo(c, uid)).collect(Collectors.toList());
		case "/deskmate/ac_newcomment_info": return newComment(uid, num(p, "sid"), p.get("msg"));
		case "/deskmate/ac_praisesecret": return praise(liveSecret(num(p, "sid")).praisers, user(uid).id, p.get("cancle"));
		case "/deskmate/ac_praisecomment": return praise(liveComment(num(p, "cid")).praisers, user(uid).id, p.get("cancle"));
		case "/deskmate/getPraises": return praises(uid);
		case "/deskmate/ac_deleteSecret": return deleteSecret(uid, num(p, "sid"));
		case "/deskmate/ac_deleteComment": return deleteComment(uid, num(p, "sid"), num(p, "cid"));
		case "/deskmate/ac_report": return report(uid, num(p, "reportid"), (int) num(p, "reporttype"), (int) num(p, "reportclass"));
		case "/deskmate/getActivity": return currentEvent();
		// system
		case "/appSystem/sendSuggest": return suggest(uid, p.get("content"), p.get("contact"));
		case "/appSystem/sendMimiSms": return mimiSms(uid, p.get("mobiles"), p.get("content"), p.get("username"));
		case "/appSystem/sendMobiles":
			mobileLists.add(uid + ": " + p.get("mobiles"));
			System.out.println("Mobiles from uid " + uid + ": " + p.get("mobiles"));
			return String.valueOf(split(p.get("mobiles")).size());
		case "/appSystem/sendError":
			errors.add(p.get("error"));
			System.out.println("Crash report from uid " + uid + " (" + p.get("aversion") + "): " + p.get("error"));
			return "已收到";
		case "/appSystem/activation":
			activations.add(appId + " plat " + p.get("plat") + " version " + p.get("version") + " uid " + uid);
			System.out.println("Activation #" + activations.size() + ": " + activations.get(activations.size() - 1));
			return String.valueOf(activations.size());
		case "/appSystem/getUpdate": return update(p.get("version"));
		default: throw new NoSuchFieldException(path);
		}
	}

	// ---- users ----

	static User newUser(String username, String password) {
		User u = new User();
		u.id = ++userSeq;
		u.username = username;
		u.password = password;
		// odd ids get one of the app's bundled avatars (uhead/1..150), even ids an uploaded one the app downloads
		u.avatar = BASE + "/files/uhead/" + (u.id % 2 == 1 ? String.valueOf((u.id - 1) % 150 + 1) : "u" + u.id) + ".png";
		users.put(u.id, u);
		return u;
	}

	static User user(long uid) {
		User u = users.get(uid);
		if (u == null)
			throw new Refuse("请先登录");
		return u;
	}

	static User byName(String username) {
		for (User u : users.values())
			if (u.username.equals(username))
				return u;
		return null;
	}

	static String sendCode(String mobile, boolean mustExist) {
		if (mobile == null || !mobile.matches("^[1-9][0-9][0-9]\\d{8}$"))
			throw new Refuse("手机号码非法");
		if (mustExist && byName(mobile) == null)
			throw new Refuse("该手机号未注册");
		Token t = new Token();
		t.mobile = mobile;
		t.code = String.format("%06d", RANDOM.nextInt(1000000));
		String token = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
		tokens.put(token, t);
		lastCodes.put(mobile, t.code);
		// The code is only printed and kept for lastCode; no SMS reaches the phone, whereas the
		// app's backend texts the code to it.
		System.out.println("SMS code for " + mobile + ": " + t.code);
		return token;
	}

	/** Checks the code against the token that named it; the token is used up on success. */
	static void checkCode(String mobile, String code, String verify) {
		Token t = tokens.get(verify);
		if (t == null || !t.mobile.equals(mobile) || !t.code.equals(code))
			throw new Refuse("验证码错误");
		tokens.remove(verify);
	}

	static DeskMembersInfo member(User u) {
		return model(DeskMembersInfo.class, "id", u.id, "username", u.username, "password", u.password);
	}

	static DeskMembersInfo register(Map<String, String> p) {
		String username = p.get("username"), password = p.get("password"), verify = p.get("verify");
		if (empty(username) || empty(password))
			throw new Refuse("手机号和密码不能为空");
		if (byName(username) != null)
			throw new Refuse("该手机号已注册");
		if (!empty(verify))
			checkCode(username, p.get("checkcode"), verify);
		return member(newUser(username, password));
	}

	static DeskMembersInfo login(Map<String, String> p) {
		User u = byName(p.get("username"));
		if (u == null)
			throw new Refuse("该手机号未注册");
		if (!u.password.equals(p.get("password")))
			throw new Refuse("密码错误");
		return member(u);
	}

	static String resetPassword(Map<String, String> p) {
		User u = byName(p.get("username"));
		if (u == null)
			throw new Refuse("该手机号未注册");
		if (empty(p.get("verify")))
			throw new Refuse("请先获取验证码");
		if (empty(p.get("password")))
			throw new Refuse("密码不能为空");
		checkCode(u.username, p.get("checkcode"), p.get("verify"));
		u.password = p.get("password");
		return "密码已重置";
	}

	static String editPassword(long uid, Map<String, String> p) {
		User u = user(uid);
		if (!u.password.equals(p.get("oldpwd")))
			throw new Refuse("原密码错误");
		if (empty(p.get("newpwd")))
			throw new Refuse("新密码不能为空");
		u.password = p.get("newpwd");
		return "密码修改成功";
	}

	/** Types: 100 a message (opens the home), 101 a cared name was mentioned (cares list), 102 a secret (resourceid). */
	static void notify(long uid, int type, String title, String content, long resourceid) {
		Note n = new Note();
		n.id = ++noteSeq;
		n.uid = uid;
		n.type = type;
		n.title = title;
		n.content = content;
		n.resourceid = resourceid;
		notes.add(n);
	}

	static List<DeskNotificationInfo> notifies(long uid) {
		List<DeskNotificationInfo> out = new ArrayList<>();
		for (Note n : notes)
			if (n.uid == uid && uid > 0 && !n.delivered) {
				n.delivered = true;
				out.add(model(DeskNotificationInfo.class, "id", n.id, "notifyType", n.type, "title", n.title,
						"content", n.content, "resourceid", n.resourceid));
			}
		// The running events are a message (100) to every user at each poll; the app shows each id once.
		long now = System.currentTimeMillis();
		for (int i = 0; i < events.size() && uid > 0; i++)
			if (events.get(i).from <= now && now < events.get(i).to)
				out.add(model(DeskNotificationInfo.class, "id", EVENT_NOTE_ID + i, "notifyType", 100, "title", "新活动",
						"content", events.get(i).name, "resourceid", 0));
		return out;
	}

	// ---- cares ----

	/** The visible secrets (newest first) whose text names the care. */
	static List<Secret> mentions(Care c) {
		List<Secret> out = new ArrayList<>();
		for (Secret s : secrets.descendingMap().values())
			if (visible(s, c.uid) && message(s).contains(c.name))
				out.add(s);
		return out;
	}

	static DeskCarersInfo careInfo(Care c) {
		List<Secret> found = mentions(c);
		String sids = found.stream().map(s -> String.valueOf(s.id)).collect(Collectors.joining(","));
		return model(DeskCarersInfo.class, "id", c.id, "careName", c.name, "state", 1, "fadeCount", found.size(),
				"fadeNewCount", found.stream().filter(s -> s.id > c.seenUpTo).count(),
				// "0" (no such secret) keeps the app's sids filter on when nothing names the care
				"fadeSids", sids.isEmpty() ? "0" : sids);
	}

	static Care ownCare(long uid, long id) {
		Care c = cares.get(id);
		if (c == null || c.uid != user(uid).id)
			throw new Refuse("关心不存在");
		return c;
	}

	static long createCare(User u, String name) {
		if (empty(name))
			throw new Refuse("请输入关心的名字");
		if (cares.values().stream().filter(c -> c.uid == u.id).count() >= MAX_CARES)
			throw new Refuse("最多关心" + MAX_CARES + "个名字");
		Care c = new Care();
		c.id = ++careSeq;
		c.uid = u.id;
		c.name = name.trim();
		c.seenUpTo = secretSeq;
		cares.put(c.id, c);
		return c.id;
	}

	static String updateCare(long uid, long id, String name) {
		Care c = ownCare(uid, id);
		if (empty(name))
			throw new Refuse("请输入关心的名字");
		c.name = name.trim();
		c.seenUpTo = secretSeq;
		return "修改成功";
	}

	// ---- schools ----

	static List<DeskSchoolsInfo> searchSchools(Map<String, String> p) {
		int type = (int) num(p, "stype");
		List<String> words = Arrays.asList(String.valueOf(p.get("name")).trim().split("\\s+"));
		List<School> found = new ArrayList<>();
		for (School s : schools.values())
			if ((type <= 0 || s.type == type) && words.stream().allMatch(w -> (s.name + s.province + s.city + s.area).contains(w)))
				found.add(s);
		return page(found, s -> s.id, p, 0).stream().map(s -> model(DeskSchoolsInfo.class, "id", s.id, "schoolName", s.name,
				"provinceName", s.province, "cityName", s.city, "areaName", s.area)).collect(Collectors.toList());
	}

	static List<DeskCollegesInfo> colleges(long schoolId) {
		School s = schools.get(schoolId);
		if (s == null)
			throw new Refuse("学校不存在");
		return s.collegeIds.entrySet().stream().map(e -> model(DeskCollegesInfo.class, "id", e.getKey(), "collegeName", e.getValue()))
				.collect(Collectors.toList());
	}

	static MySchool joinSchool(long uid, long schoolId, int type, int entrance, long collegeId) {
		MySchool m = new MySchool();
		m.id = ++mySchoolSeq;
		m.uid = uid;
		m.schoolId = schoolId;
		m.type = type;
		m.entrance = entrance;
		m.collegeId = collegeId;
		mySchools.put(m.id, m);
		return m;
	}

	static DeskMyschoolsInfo newMySchool(long uid, Map<String, String> p) {
		User u = user(uid);
		int type = (int) num(p, "stype"), entrance = (int) num(p, "entrance");
		long college = num(p, "collegeid");
		if (type < 1 || type > 6)
			throw new Refuse("请选择学校类型");
		if (entrance <= 0)
			throw new Refuse("选择您的入学时间");
		MySchool joined = null;
		for (String id : split(p.get("schoolids"))) {
			School s = schools.get(num(id));
			if (s == null || s.type != SchoolType.getDataType(type))
				throw new Refuse("选择您的学校");
			long c = type == 1 || type == 6 ? college : 0;
			if (c != 0 && !s.collegeIds.containsKey(c))
				throw new Refuse("选择您的专业");
			for (MySchool m : mySchools.values())
				if (m.uid == u.id && m.schoolId == s.id && m.type == type && m.entrance == entrance && m.collegeId == c)
					throw new Refuse("你已加入该学校");
			joined = joinSchool(u.id, s.id, type, entrance, c);
		}
		if (joined == null)
			throw new Refuse("选择您的学校");
		return mySchoolInfo(joined);
	}

	static DeskMyschoolsInfo mySchoolInfo(MySchool m) {
		School s = schools.get(m.schoolId);
		long count = secrets.values().stream().filter(x -> x.state == 1 && x.schoolId == m.schoolId).count();
		return model(DeskMyschoolsInfo.class, "id", m.id, "schoolId", m.schoolId, "schoolName", s.name, "schoolType", m.type,
				"entrance", m.entrance, "collegeId", m.collegeId, "collegeName", s.collegeIds.get(m.collegeId),
				"provinceName", s.province, "cityName", s.city, "areaName", s.area, "secretCount", count);
	}

	static List<DeskMyschoolsInfo> mySchoolList(long uid, Map<String, String> p) {
		List<MySchool> mine = mySchools.descendingMap().values().stream().filter(m -> m.uid == uid).collect(Collectors.toList());
		return page(mine, m -> m.id, p, 0).stream().map(StubServer::mySchoolInfo).collect(Collectors.toList());
	}

	static String deleteMySchool(long uid, long id) {
		MySchool m = mySchools.get(id);
		if (m == null || m.uid != user(uid).id)
			throw new Refuse("学校不存在");
		mySchools.remove(id);
		return "删除成功";
	}

	// ---- secrets ----

	static String message(Secret s) {
		return empty(s.deskname) ? s.whisper : s.deskname + "，" + s.whisper;
	}

	static boolean visible(Secret s, long viewer) {
		return s.state == 1 && !hiddenSecrets.getOrDefault(viewer, Set.of()).contains(s.id);
	}

	static Secret liveSecret(long sid) {
		Secret s = secrets.get(sid);
		if (s == null || s.state != 1)
			throw new Refuse("该校话已删除");
		return s;
	}

	static Secret postSecret(long uid, MySchool m, int action, String deskname, String whisper) {
		Secret s = new Secret();
		s.id = ++secretSeq;
		s.uid = uid;
		s.myschoolId = m.id;
		s.schoolId = m.schoolId;
		s.type = m.type;
		s.entrance = m.entrance;
		s.collegeId = m.collegeId;
		s.action = action;
		s.deskname = deskname == null ? "" : deskname.trim();
		s.whisper = whisper.trim();
		secrets.put(s.id, s);
		for (Care c : cares.values())
			if (c.uid != uid && message(s).contains(c.name))
				notify(c.uid, 101, "有人提到了「" + c.name + "」", message(s), c.id);
		return s;
	}

	static long newSecret(long uid, Map<String, String> p) {
		User u = user(uid);
		MySchool m = mySchools.get(num(p, "myschoolid"));
		if (m == null || m.uid != u.id)
			throw new Refuse("请先加入学校");
		int action = (int) num(p, "actiontype");
		if (action < 1 || action > LOOKS.length)
			throw new Refuse("请选择一个特别的动作");
		if (empty(p.get("whisper")))
			throw new Refuse("请输入您的留言内容");
		return postSecret(u.id, m, action, p.get("deskname"), p.get("whisper")).id;
	}

	static DeskSecretsInfo secretInfo(Secret s, long viewer) {
		School sc = schools.get(s.schoolId);
		String[] look = LOOKS[(s.action - 1) % LOOKS.length];
		return model(DeskSecretsInfo.class, "id", s.id, "myschoolId", s.myschoolId, "provinceId", sc.provinceId,
				"cityId", sc.cityId, "areaId", sc.areaId, "schoolId", s.schoolId, "schoolName", sc.name, "schoolType", s.type,
				"entrance", s.entrance, "collegeId", s.collegeId > 0 ? s.collegeId : null, "collegeName", sc.collegeIds.get(s.collegeId),
				"createUid", s.uid, "createMemberId", s.uid, "deskmateName", s.deskname, "whisper", s.whisper, "message", message(s),
				"actionType", s.action, "actionUrl", BASE + "/files/action" + s.action + ".gif", "actionBgurl", look[0],
				"isColor", true, "textcolor", look[1], "commentCount", s.comments.size(), "praiseCount", s.praisers.size(),
				"praise", s.praisers.contains(viewer), "state", s.state);
	}

	/**
	 * searchtype "myserects": the viewer's own secrets; "system": everyone's. uid is the viewer (the app sends its own
	 * id in both), whose removed/reported secrets are skipped. myschoolid scopes to that joined school's
	 * school, type, year and college (the "更多学校" item 12); the other filters match the secret's own fields.
	 */
	static List<DeskSecretsInfo> searchSecrets(long viewer, Map<String, String> p) {
		long province = num(p, "provinceid"), city = num(p, "cityid"), area = num(p, "areaid"), school = num(p, "schoolid");
		long college = num(p, "collegeid"), entrance = num(p, "entrance"), type = num(p, "schooltype");
		MySchool m = num(p, "myschoolid") > 0 ? mySchools.get(num(p, "myschoolid")) : null;
		Set<Long> sids = split(p.get("sids")).stream().map(StubServer::num).collect(Collectors.toSet());
		boolean own = "myserects".equals(p.get("searchtype"));
		Predicate<Secret> match = s -> {
			School sc = schools.get(s.schoolId);
			return visible(s, viewer) && (!own || (viewer > 0 && s.uid == viewer))
					&& (province <= 0 || sc.provinceId == province) && (city <= 0 || sc.cityId == city)
					&& (area <= 0 || sc.areaId == area) && (school <= 0 || s.schoolId == school)
					&& (type <= 0 || s.type == type) && (entrance <= 0 || s.entrance == entrance)
					&& (college <= 0 || s.collegeId == college) && (sids.isEmpty() || sids.contains(s.id))
					&& (num(p, "myschoolid") <= 0 || (m != null && s.schoolId == m.schoolId && s.type == m.type
							&& s.entrance == m.entrance && (m.collegeId == 0 || s.collegeId == m.collegeId)));
		};
		List<Secret> found = secrets.descendingMap().values().stream().filter(match).collect(Collectors.toList());
		return page(found, s -> s.id, p, PAGE).stream().map(s -> secretInfo(s, viewer)).collect(Collectors.toList());
	}

	static String deleteSecret(long uid, long sid) {
		Secret s = liveSecret(sid);
		if (s.uid != user(uid).id)
			throw new Refuse("只能删除自己的校话");
		s.state = 0;
		return "删除成功";
	}

	// ---- comments, praises, reports ----

	static Comment liveComment(long cid) {
		Comment c = comments.get(cid);
		if (c == null || c.state != 1)
			throw new Refuse("该评论已删除");
		return c;
	}

	static Comment addComment(long sid, long uid, String content) {
		Secret s = secrets.get(sid);
		Comment c = new Comment();
		c.id = ++commentSeq;
		c.sid = sid;
		c.uid = uid;
		c.content = content.trim();
		c.floor = s.comments.size() + 1;
		c.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		s.comments.add(c);
		comments.put(c.id, c);
		if (uid != s.uid)
			notify(s.uid, 102, "你的校话有新评论", c.content, s.id);
		return c;
	}

	static DeskCommentsInfo newComment(long uid, long sid, String msg) {
		User u = user(uid);
		liveSecret(sid);
		if (empty(msg))
			throw new Refuse("请输入评论内容");
		return commentInfo(addComment(sid, u.id, msg), uid);
	}

	/** state 0 (text withheld) for a deleted comment, or one this viewer reported; the floor stays. */
	static DeskCommentsInfo commentInfo(Comment c, long viewer) {
		boolean shown = c.state == 1 && !hiddenComments.getOrDefault(viewer, Set.of()).contains(c.id);
		return model(DeskCommentsInfo.class, "id", c.id, "createUid", c.uid, "content", shown ? c.content : "",
				"createDateStr", c.date, "floorStep", c.floor, "uheader", users.get(c.uid).avatar,
				"praiseCount", c.praisers.size(), "state", shown ? 1 : 0);
	}

	/** cancle "1" praises, "0" takes it back; replies with the new count. */
	static String praise(Set<Long> praisers, long uid, String cancle) {
		if ("0".equals(cancle))
			praisers.remove(uid);
		else
			praisers.add(uid);
		return String.valueOf(praisers.size());
	}

	static List<DeskPraisesInfo> praises(long uid) {
		List<DeskPraisesInfo> out = new ArrayList<>();
		for (Secret s : secrets.values())
			if (s.praisers.contains(uid))
				out.add(model(DeskPraisesInfo.class, "type", 1, "resourceId", s.id));
		for (Comment c : comments.values())
			if (c.praisers.contains(uid))
				out.add(model(DeskPraisesInfo.class, "type", 2, "resourceId", c.id));
		return out;
	}

	static String deleteComment(long uid, long sid, long cid) {
		Comment c = liveComment(cid);
		if (c.sid != sid)
			throw new Refuse("评论不存在");
		if (c.uid != user(uid).id)
			throw new Refuse("只能删除自己的评论");
		c.state = 0;
		return "删除成功";
	}

	/** reporttype 1 a secret, 2 a comment; reportclass -1 only removes it for this user, 0..5 is a report reason. */
	static String report(long uid, long id, int type, int reason) {
		User u = user(uid);
		if (type == 1)
			liveSecret(id);
		else if (type == 2)
			liveComment(id);
		else
			throw new Refuse("参数错误");
		(type == 1 ? hiddenSecrets : hiddenComments).computeIfAbsent(u.id, k -> new HashSet<>()).add(id);
		if (reason < 0)
			return "移除成功";
		reports.add("uid " + u.id + " reported " + (type == 1 ? "secret " : "comment ") + id + " reason " + reason);
		System.out.println("Report: " + reports.get(reports.size() - 1));
		return "举报成功";
	}

	// ---- system ----

	static DeskActivitysInfo currentEvent() {
		long now = System.currentTimeMillis();
		for (Event e : events)
			if (e.from <= now && now < e.to)
				return model(DeskActivitysInfo.class, "activityName", e.name, "activityUrl", e.url);
		return null;
	}

	static String suggest(long uid, String content, String contact) {
		if (empty(content))
			throw new Refuse("请输入您的建议");
		suggestions.add("uid " + uid + " (" + contact + "): " + content);
		System.out.println("Suggestion #" + suggestions.size() + " from " + suggestions.get(suggestions.size() - 1));
		return "感谢您的建议";
	}

	static String mimiSms(long uid, String mobiles, String content, String username) {
		List<String> to = split(mobiles);
		if (to.isEmpty())
			throw new Refuse("请选择手机号码");
		if (empty(content) || empty(username))
			throw new Refuse("请输入短信内容和署名");
		for (String m : to) {
			// Each message is only recorded and printed; nothing is texted to the number, unlike
			// the backend's anonymous SMS.
			smsSent.add(m + " <- " + username + " (uid " + uid + "): " + content);
			System.out.println("Anonymous SMS to " + smsSent.get(smsSent.size() - 1));
		}
		return "已发送" + to.size() + "条";
	}

	static DeskSettingInfo update(String clientVersion) {
		if (compareVersions(latestVersion, clientVersion) <= 0)
			throw new Refuse("已经是最新版本");
		return model(DeskSettingInfo.class, "sysName", latestVersion, "sysValue", "1. 修复已知问题\n2. 校话加载更快",
				"sysMark1", BASE + "/download/" + latestVersion, "sysMark2", String.valueOf(downloadPage(latestVersion).length));
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
			if (d != 0)
				return d > 0 ? 1 : -1;
		}
		return 0;
	}

	// ---- files: action GIFs, avatars, the event page and the download page ----

	static final Pattern ACTION_GIF = Pattern.compile("/files/action([1-9])\\.gif");
	static final Pattern AVATAR = Pattern.compile("/files/uhead/([A-Za-z0-9]+)\\.png");

	static void serveFile(HttpExchange ex, String path) throws IOException {
		Matcher gif = ACTION_GIF.matcher(path), avatar = AVATAR.matcher(path);
		synchronized (LOCK) {
			if (gif.matches())
				send(ex, 200, "image/gif", files.computeIfAbsent(path, k -> actionGif(Integer.parseInt(gif.group(1)))));
			else if (avatar.matches())
				send(ex, 200, "image/png", files.computeIfAbsent(path, k -> avatarPng(avatar.group(1))));
			else if (path.startsWith("/huodong"))
				send(ex, 200, "text/html; charset=UTF-8", eventPage(path.substring("/huodong".length())));
			else if (path.startsWith("/download/"))
				send(ex, 200, "text/html; charset=UTF-8", downloadPage(path.substring("/download/".length())));
			else
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	static byte[] actionGif(int action) {
		try {
			ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
				w.setOutput(ios);
				w.prepareWriteSequence(null);
				Color bg = Color.decode("#" + LOOKS[action - 1][0]);
				for (int f = 0; f < 3; f++) {
					BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = img.createGraphics();
					g.setColor(bg);
					g.fillRect(0, 0, 96, 96);
					g.setColor(f == 1 ? new Color(0xFF8F00) : new Color(0xC62828));
					g.fillOval(8 + f * 24, 32, 32, 32);
					g.dispose();
					IIOMetadata md = w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
					String fmt = md.getNativeMetadataFormatName();
					IIOMetadataNode root = (IIOMetadataNode) md.getAsTree(fmt);
					IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
					gce.setAttribute("disposalMethod", "none");
					gce.setAttribute("userInputFlag", "FALSE");
					gce.setAttribute("transparentColorFlag", "FALSE");
					gce.setAttribute("delayTime", "25");
					gce.setAttribute("transparentColorIndex", "0");
					root.appendChild(gce);
					if (f == 0) { // NETSCAPE2.0 block: play the frames twice
						IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
						IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
						app.setAttribute("applicationID", "NETSCAPE");
						app.setAttribute("authenticationCode", "2.0");
						app.setUserObject(new byte[] { 1, 2, 0 });
						apps.appendChild(app);
						root.appendChild(apps);
					}
					md.setFromTree(fmt, root);
					w.writeToSequence(new IIOImage(img, null, md), null);
				}
				w.endWriteSequence();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static byte[] avatarPng(String name) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.75f));
		g.fillRect(0, 0, 64, 64);
		g.setColor(Color.WHITE);
		g.fillOval(20, 10, 24, 24);
		g.fillOval(10, 38, 44, 36);
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** HuodongActivity opens "<activityUrl>/<uid>_<sid>_<check code>" and shares the bare "<activityUrl>", which greets a visitor. */
	static byte[] eventPage(String rest) {
		Event e = events.isEmpty() ? null : events.get(0);
		String[] part = rest.replaceFirst("^/", "").split("_");
		String body;
		if (e == null || part.length == 2 || part.length > 3) {
			body = "<p>活动链接无效</p>";
		} else {
			boolean ok = part.length == 3 && md5(md5(part[0] + part[1]) + CHECK_SALT).equals(part[2]);
			e.visits++;
			body = "<p>" + (ok ? "欢迎参加，用户 " + esc(part[0]) : part.length == 1 ? "欢迎参加（来自分享）" : "校验失败")
					+ "</p><p>本活动已被浏览 " + e.visits + " 次。发布校话，说出你的校园故事。</p>";
		}
		return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + (e == null ? "活动" : esc(e.name))
				+ "</title></head><body><h1>" + (e == null ? "活动" : esc(e.name)) + "</h1>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] downloadPage(String version) {
		return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>新版本 " + esc(version) + "</title></head><body><h1>新版本 "
				+ esc(version) + "</h1><p>这是测试服务器：没有安装包可下载。</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	// ---- helpers ----

	/** Builds a model object field by field, so a misspelt field name fails at once. */
	static <T> T model(Class<T> type, Object... kv) {
		try {
			T o = type.getDeclaredConstructor().newInstance();
			for (int i = 0; i < kv.length; i += 2) {
				Field f = type.getDeclaredField((String) kv[i]);
				f.setAccessible(true);
				Object v = kv[i + 1];
				Class<?> t = f.getType();
				if (v instanceof Number)
					v = t == long.class || t == Long.class ? (Object) ((Number) v).longValue() : (Object) ((Number) v).intValue();
				f.set(o, v);
			}
			return o;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Applies SearchCondition's startid (newer than) / endid (older than), start (offset) and limit (-1 = all, capped at max > 0). */
	static <T> List<T> page(List<T> rows, ToLongFunction<T> id, Map<String, String> p, int max) {
		long startId = num(p, "startid"), endId = num(p, "endid"), skip = num(p, "start"), limit = num(p, "limit");
		if (max > 0 && (limit <= 0 || limit > max))
			limit = max;
		List<T> out = new ArrayList<>();
		for (T r : rows) {
			long i = id.applyAsLong(r);
			if ((startId > 0 && i <= startId) || (endId > 0 && i >= endId) || skip-- > 0)
				continue;
			if (limit > 0 && out.size() >= limit)
				break;
			out.add(r);
		}
		return out;
	}

	static long num(Map<String, String> p, String key) {
		return num(p.get(key));
	}

	static long num(String s) {
		if (empty(s) || s.equals("null"))
			return 0;
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			throw new Refuse("参数错误");
		}
	}

	static List<String> split(String s) {
		List<String> out = new ArrayList<>();
		if (s != null)
			for (String x : s.split("[,，;\\s]+"))
				if (!x.isEmpty())
					out.add(x);
		return out;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
