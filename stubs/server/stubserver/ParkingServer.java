/*
 * Stands in for the app's parking servers (ParklockServlet, the login and feedback services, record
 * images and the update apk), which can't be had. See server-api.md.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The parking server, in process: answers every request by its path, whatever host it names (the
 * app reaches it through the JVM proxy setting), and keeps users, locks, released spaces, grants,
 * orders and feedback in memory; parks come from the classpath resource /parking-data.json.
 */
public class ParkingServer implements HttpHandler {

	static final String APK_URL = "http://www.parking-service.example/app/download/parkinglock.apk";

	static class Park { int uid; String name, address, parktype, mac, price, payForOrder; }
	static class Seed { List<Park> parks; }
	static class User { String mobile, password, sms, smsPlain, token; }
	static class Lock { String mac, owner, name, address, parkid; }
	static class Space { String id, mac, owner, price, start_time, end_time, address, des, createtime; }
	static class Grant { String owner, customer, mac, name, address; Date start, end; }
	static class Order {
		int id, state = 1;
		String ordernumber, parktype, mac, name, address, renter, owner, platenumber, startTime, price,
				createtime, imgurl, actualstarttime = "", actualendtime = "", actualUseTime = "",
				endtotalprice = "", payover = "0";
		Park park;
		Space space;
		Date opened;
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final List<Park> parks;
	private final Map<String, User> users = new HashMap<String, User>();
	private final List<Lock> locks = new ArrayList<Lock>();
	private final List<Space> spaces = new ArrayList<Space>();
	private final List<Grant> grants = new ArrayList<Grant>();
	private final List<Order> orders = new ArrayList<Order>();
	private final Map<String, String> feedback = new HashMap<String, String>();
	private int nextSpace = 1, nextOrder = 1;
	/**
	 * The version offered to updateAppVersion is fixed at 3 and changes only through
	 * setAppVersion, not with any released build.
	 */
	private int appVersion = 3;
	private HttpServer server;
	private ExecutorService executor;
	private byte[] png;

	private ParkingServer() throws IOException {
		InputStreamReader in = new InputStreamReader(
				ParkingServer.class.getResourceAsStream("/parking-data.json"), StandardCharsets.UTF_8);
		parks = gson.fromJson(in, Seed.class).parks;
		in.close();
	}

	/** Binds 127.0.0.1 on a free port and starts serving. */
	public static ParkingServer start() throws IOException {
		ParkingServer s = new ParkingServer();
		// Binds only the loopback address, on a port the system picks, instead of the hosts the
		// app names. Callers must read port() after start() and route the app's requests here
		// through the proxy setting.
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.server.createContext("/", s);
		s.executor = Executors.newCachedThreadPool();
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last SMS password sent to that mobile, in plain text, or null. */
	public synchronized String lastSms(String mobile) {
		User u = users.get(mobile);
		return u == null ? null : u.smsPlain;
	}

	/** The version the server offers to updateAppVersion. */
	public synchronized void setAppVersion(int version) {
		appVersion = version;
	}

	/** The last feedback that mobile sent, or null. */
	public synchronized String feedbackOf(String mobile) {
		return feedback.get(mobile);
	}

	/** The device token kept for that mobile, or null. */
	public synchronized String tokenOf(String mobile) {
		User u = users.get(mobile);
		return u == null ? null : u.token;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Object answer = null;
			if (path.endsWith("/ParklockServlet")) {
				Map<String, String> p = new HashMap<String, String>();
				form(ex.getRequestURI().getRawQuery(), p);
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.contains("x-www-form-urlencoded")) {
					form(body, p);
				}
				answer = servlet(p);
			} else if (path.endsWith("/lookout/services/user/login")) {
				JsonObject o = gson.fromJson(body, JsonObject.class);
				answer = login(str(o, "mobile"), str(o, "password"));
			} else if (path.endsWith("/app/services/feedback/addFeedback")) {
				JsonObject o = gson.fromJson(body, JsonObject.class);
				answer = addFeedback(str(o, "mobile"), str(o, "feedback"));
			} else if (path.startsWith("/tcsw/")) {
				// Every path under /tcsw/ gets the same 64 by 64 single-colour PNG, built once by
				// image() and cached in png. The real server returns the picture for the record
				// the path names.
				send(ex, 200, "image/png", image());
				return;
			} else if (path.endsWith(".apk")) {
				// Any path ending in .apk gets a short text body instead of an installable
				// package. An update download in the app therefore receives bytes that cannot be
				// installed.
				send(ex, 200, "application/vnd.android.package-archive",
						"PK placeholder apk".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (answer == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8",
						gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized Object servlet(Map<String, String> p) {
		String type = get(p, "search_type"), mobile = get(p, "search_mobile");
		if ("getPasswordBySM".equals(type)) {
			if (!mobile.matches("1[0-9]{10}")) {
				return state("1", "请输入正确的手机号");
			}
			User u = users.get(mobile);
			if (u == null) {
				u = new User();
				u.mobile = mobile;
				users.put(mobile, u);
			}
			u.smsPlain = String.format("%06d", random.nextInt(1000000));
			u.sms = md5(u.smsPlain);
			if (u.password != null) {
				u.password = u.sms;
			}
			// The code is only printed to standard output, while the real service sends it to the
			// phone as an SMS. Tests read the plain code back through lastSms.
			System.out.println("SMS " + mobile + ": " + u.smsPlain);
			return state("0", "验证码已发送");
		} else if ("register".equals(type)) {
			User u = users.get(mobile);
			if (user(mobile) != null) {
				return state("1", "该手机号已注册");
			}
			if (u == null || u.sms == null || !u.sms.equalsIgnoreCase(get(p, "search_password"))) {
				return state("2", "验证码错误");
			}
			u.password = u.sms;
			return state("0", "注册成功");
		} else if ("saveToken".equals(type)) {
			User u = user(mobile);
			if (u != null) {
				u.token = get(p, "search_divicetoken");
			}
			return state("0", "设备已登记");
		} else if ("bind".equals(type)) {
			return bind(mobile, p);
		} else if ("getMyParklocks".equals(type)) {
			List<Object> list = new ArrayList<Object>();
			Date now = new Date();
			for (Lock l : locks) {
				if (l.owner.equals(mobile)) {
					list.add(obj("name", l.name, "address", l.address, "mac", l.mac));
				}
			}
			for (Grant g : grants) {
				if (g.customer.equals(mobile) && !now.before(g.start) && now.before(g.end) && lock(g.mac) != null) {
					list.add(obj("name", g.name, "address", g.address, "mac", g.mac));
				}
			}
			return list;
		} else if ("delete".equals(type)) {
			Lock l = lock(get(p, "search_mac"));
			if (l == null || !l.owner.equals(mobile)) {
				return state("1", "不是您的地锁");
			}
			locks.remove(l);
			return state("0", "删除成功");
		} else if ("parklock_rental".equals(type)) {
			return release(mobile, p);
		} else if ("getMyServerTime".equals(type)) {
			return obj("timer", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		} else if ("getPersonalParkLockList".equals(type)) {
			return personSpaces(park(get(p, "search_parkId")), parse(get(p, "search_start_time")),
					number(get(p, "search_page")));
		} else if ("orderSuccess".equals(type)) {
			List<Object> list = new ArrayList<Object>();
			list.add(order(p));
			return list;
		} else if ("getUserOrderList".equals(type)) {
			List<Object> list = new ArrayList<Object>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				if (orders.get(i).renter.equals(mobile)) {
					list.add(orderJson(orders.get(i)));
				}
			}
			int from = Math.min(list.size(), number(get(p, "search_page")) * 10);
			return new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + 10)));
		} else if ("getAllOrderInfoByOrderId".equals(type)) {
			// the app swaps order id and order number in places: either key finds an order by either
			String key = p.containsKey("search_orderId") ? get(p, "search_orderId") : get(p, "search_ordernumber");
			List<Object> list = new ArrayList<Object>();
			for (Order o : orders) {
				if (key.equals(String.valueOf(o.id)) || key.equals(o.ordernumber)) {
					list.add(orderJson(o));
				}
			}
			return list;
		} else if ("cancelOrderByOrderNumber".equals(type)) {
			for (Order o : orders) {
				if (o.ordernumber.equals(get(p, "search_ordernumber")) && o.state == 1) {
					o.state = 5;
					return state("1", "订单已取消");
				}
			}
			return state("2", "该订单不能取消");
		} else if ("parklockOpenClose".equals(type)) {
			return openClose(p);
		} else if ("updateAppVersion".equals(type)) {
			boolean newer = appVersion > number(get(p, "search_version"));
			return obj("statusCode", newer ? 0 : 1, "message", newer ? APK_URL : "已是最新版本");
		} else if ("grant".equals(type)) {
			return grant(p);
		} else if ("myWallet".equals(type)) {
			double money = 0, profit = 0, already = 0;
			for (Order o : orders) {
				if (o.state == 3) {
					money += mobile.equals(o.renter) ? amount(o.endtotalprice) : 0;
					profit += mobile.equals(o.owner) ? amount(o.endtotalprice) : 0;
				}
			}
			List<Object> list = new ArrayList<Object>();
			list.add(obj("profit", money(profit), "accountbalance", money(profit - already), "money", money(money),
					"remarks", "", "alreadymoney", money(already), "mobile", mobile));
			return list;
		} else if ("cumulativeDetail".equals(type)) {
			List<Object> list = new ArrayList<Object>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				Order o = orders.get(i);
				for (String rent : new String[] { mobile.equals(o.renter) ? "1" : null, mobile.equals(o.owner) ? "2" : null }) {
					if (o.state == 3 && rent != null) {
						list.add(obj("id", String.valueOf(o.id), "endtime", o.actualendtime, "createtime", o.createtime,
								"starttime", o.actualstarttime, "pay_type", o.payover, "money", o.endtotalprice,
								"code", o.ordernumber, "whetherrent", rent, "mobile", mobile));
					}
				}
			}
			return list;
		} else if ("getParkList".equals(type)) {
			List<Object> list = new ArrayList<Object>();
			for (Park k : parks) {
				list.add(obj("uid", k.uid, "name", k.name, "address", k.address, "parktype", k.parktype,
						"payForOrder", k.payForOrder));
			}
			return list;
		} else if ("getMyGrantLock".equals(type) || "getOwnerGrantLock".equals(type)) {
			boolean mine = "getMyGrantLock".equals(type);
			List<Object> list = new ArrayList<Object>();
			for (Grant g : grants) {
				if (mobile.equals(mine ? g.customer : g.owner)) {
					list.add(obj("name", g.name, "address", g.address, "startTime", fmt(g.start), "endTime", fmt(g.end)));
				}
			}
			return list;
		}
		return null;
	}

	private Object bind(String mobile, Map<String, String> p) {
		String mac = get(p, "search_mac"), name = get(p, "search_name"), address = get(p, "search_address");
		if (user(mobile) == null || mac.isEmpty() || name.isEmpty() || address.isEmpty()) {
			return state("2", "绑定信息不完整");
		}
		if (lock(mac) != null) {
			return state("1", "该地锁已被绑定");
		}
		Lock l = new Lock();
		l.mac = mac;
		l.owner = mobile;
		l.name = name;
		l.address = address;
		l.parkid = get(p, "search_parkid");
		locks.add(l);
		return state("0", "绑定成功");
	}

	private Object release(String mobile, Map<String, String> p) {
		Lock l = lock(get(p, "search_mac"));
		if (l == null || !l.owner.equals(mobile)) {
			return state("1", "不是您的地锁");
		}
		String price = get(p, "search_price");
		if (!price.matches("[0-9]+(\\.[0-9]+)?")) {
			return state("2", "请输入正确的价格");
		}
		Date start = parse(get(p, "search_start_time")), end = parse(get(p, "search_end_time"));
		if (start == null || end == null || !end.after(start)) {
			return state("4", "结束时间必须晚于开始时间");
		}
		Space s = new Space();
		s.id = String.valueOf(nextSpace++);
		s.mac = l.mac;
		s.owner = mobile;
		s.price = price;
		s.start_time = fmt(start);
		s.end_time = fmt(end);
		s.address = get(p, "search_address").isEmpty() ? l.address : get(p, "search_address");
		s.des = get(p, "search_des");
		s.createtime = fmt(new Date());
		spaces.add(s);
		return state("3", "发布成功");
	}

	/** The park's released spaces whose window holds that time and that no active order holds. */
	private Object personSpaces(Park park, Date at, int page) {
		List<Object> list = new ArrayList<Object>();
		for (Space s : spaces) {
			if (park != null && at != null && s.address.equals(park.address) && !at.before(parse(s.start_time))
					&& at.before(parse(s.end_time)) && active(s) == null) {
				Lock l = lock(s.mac);
				list.add(obj("id", s.id, "parklockid", s.id, "parkid", String.valueOf(park.uid), "mac", s.mac,
						"name", l == null ? "" : l.name, "price", s.price, "address", s.address, "des", s.des,
						"start_time", s.start_time, "end_time", s.end_time, "createtime", s.createtime,
						"mobile", s.owner));
			}
		}
		int from = Math.min(list.size(), page * 10);
		return new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + 10)));
	}

	private Object order(Map<String, String> p) {
		String renter = get(p, "search_rentermobile"), plate = get(p, "search_platenumber"), type = get(p, "search_parktype");
		Date start = parse(get(p, "search_start_time"));
		if (user(renter) == null || plate.isEmpty() || start == null) {
			return state("3", "下单失败，请检查车牌号和预约时间");
		}
		if (!"public".equals(type) && !"person".equals(type)) {
			return state("3", "请选择车位");
		}
		Order o = new Order();
		if ("person".equals(type)) {
			Space s = null;
			for (Space x : spaces) {
				s = x.id.equals(get(p, "search_parklockid")) ? x : s;
			}
			if (s == null) {
				return state("3", "车位不存在");
			}
			if (active(s) != null) {
				return state("1", "该时间段已被预约");
			}
			Lock l = lock(s.mac);
			o.space = s;
			o.park = parkAt(s.address);
			o.mac = s.mac;
			o.name = l == null ? "" : l.name;
			o.address = s.address;
			o.owner = s.owner;
			o.price = s.price;
			o.parktype = "person";
		} else {
			Park k = park(get(p, "search_parkid"));
			if (k == null || k.mac.isEmpty()) {
				return state("3", "该停车场没有公共车位");
			}
			for (Order x : orders) {
				if (x.park == k && x.space == null && (x.state == 1 || x.state == 2) && x.startTime.equals(fmt(start))) {
					return state("1", "该时间段已被预约");
				}
			}
			o.park = k;
			o.mac = k.mac;
			o.name = k.name;
			o.address = k.address;
			o.price = k.price;
			o.parktype = "public";
		}
		o.id = nextOrder++;
		o.ordernumber = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", o.id);
		o.renter = renter;
		o.platenumber = plate;
		o.startTime = fmt(start);
		o.createtime = fmt(new Date());
		o.imgurl = "/images/park" + (o.park == null ? 0 : o.park.uid) + ".png";
		orders.add(o);
		return obj("statusCode", "2", "message", "预约成功", "address", o.address, "orderNumber", o.ordernumber,
				"name", o.name, "mac", o.mac, "orderId", String.valueOf(o.id));
	}

	private Object openClose(Map<String, String> p) {
		boolean open = "Y".equals(get(p, "search_state"));
		String mac = get(p, "search_mac"), id = get(p, "search_orderId");
		Order o = null;
		for (Order x : orders) {
			if (x.mac.equals(mac) && (id.isEmpty() || id.equals(String.valueOf(x.id)))
					&& (open ? x.state == 1 || x.state == 2 : x.state == 2)) {
				o = x;
			}
		}
		if (o == null) {
			return state("2", "没有该地锁的订单");
		}
		Date now = new Date();
		if (open) {
			if (o.state == 1) {
				o.state = 2;
				o.opened = now;
				o.actualstarttime = fmt(now);
			}
			return state("0", "地锁已打开");
		}
		long minutes = Math.max(0, (now.getTime() - o.opened.getTime()) / 60000);
		long hours = Math.max(1, (minutes + 59) / 60);
		o.state = 3;
		o.actualendtime = fmt(now);
		o.actualUseTime = minutes / 60 + "小时" + minutes % 60 + "分钟";
		o.endtotalprice = money(hours * amount(o.price));
		return state("1", "地锁已关闭，停车费" + o.endtotalprice + "元");
	}

	private Object grant(Map<String, String> p) {
		String owner = get(p, "search_syzmobile"), customer = get(p, "search_customerMobile");
		Lock l = lock(get(p, "search_mac"));
		if (l == null || !l.owner.equals(owner)) {
			return state("1", "不是您的地锁");
		}
		if (user(customer) == null) {
			return state("1", "该手机号未注册");
		}
		Date start = parse(get(p, "search_startTime")), end = parse(get(p, "search_endTime"));
		if (start == null || end == null || !end.after(start)) {
			return state("2", "结束时间必须晚于开始时间");
		}
		Grant g = new Grant();
		g.owner = owner;
		g.customer = customer;
		g.mac = l.mac;
		g.name = l.name;
		g.address = get(p, "search_address").isEmpty() ? l.address : get(p, "search_address");
		g.start = start;
		g.end = end;
		grants.add(g);
		return state("0", "授权成功");
	}

	private synchronized Object login(String mobile, String password) {
		User u = user(mobile);
		if (u == null) {
			return state("2", "该手机号未注册");
		}
		return u.password.equalsIgnoreCase(password) ? state("0", "登录成功") : state("1", "密码错误");
	}

	private synchronized Object addFeedback(String mobile, String text) {
		if (text.trim().isEmpty()) {
			return state("1", "反馈内容不能为空");
		}
		feedback.put(mobile, text);
		return state("0", "提交成功");
	}

	/** A registered user, or null. */
	private User user(String mobile) {
		User u = users.get(mobile);
		return u == null || u.password == null ? null : u;
	}

	private Lock lock(String mac) {
		for (Lock l : locks) {
			if (l.mac.equalsIgnoreCase(mac)) {
				return l;
			}
		}
		return null;
	}

	private Park park(String uid) {
		for (Park k : parks) {
			if (String.valueOf(k.uid).equals(uid)) {
				return k;
			}
		}
		return null;
	}

	private Park parkAt(String address) {
		for (Park k : parks) {
			if (k.address.equals(address)) {
				return k;
			}
		}
		return null;
	}

	/** The reserved or in-place order on that space, or null. */
	private Order active(Space s) {
		for (Order o : orders) {
			if (o.space == s && (o.state == 1 || o.state == 2)) {
				return o;
			}
		}
		return null;
	}

	private Map<String, Object> orderJson(Order o) {
		return obj("id", String.valueOf(o.id), "ordernumber", o.ordernumber, "name", o.name, "address", o.address,
				"startTime", o.startTime, "orderstate", String.valueOf(o.state), "platenumber", o.platenumber,
				"actualstarttime", o.actualstarttime, "actualendtime", o.actualendtime, "actualUseTime",
				o.actualUseTime, "endtotalprice", o.endtotalprice, "price", o.price, "payover", o.payover,
				"imgurl", o.imgurl, "rentermobile", o.renter, "devideId", o.mac);
	}

	private static Map<String, Object> state(String code, String message) {
		return obj("statusCode", code, "message", message);
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return m;
	}

	/** Reads yyyy-M-d H:mm leniently (yyyy-MM-dd HH:mm and 年/月/日 too); null if it is no time. */
	static Date parse(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:mm");
		f.setLenient(true);
		try {
			return f.parse(s.replace('年', '-').replace('月', '-').replace("日", " ").trim().replaceAll("\\s+", " "));
		} catch (ParseException e) {
			return null;
		}
	}

	static String fmt(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	private static String money(double d) {
		return String.format("%.2f", d);
	}

	private static double amount(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int number(String s) {
		return (int) amount(s);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String get(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private synchronized byte[] image() throws IOException {
		if (png == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64 * 64; i++) {
				img.setRGB(i % 64, i / 64, 0x3F7FBF);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
		}
		return png;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
