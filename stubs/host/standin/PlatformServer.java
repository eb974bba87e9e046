/*
 * Stand-in of the platform's HTTP server (api.gamepay.example, api.gameplatform.example,
 * cdn.updates.example): a JDK HttpServer on 127.0.0.1, started in-process. It holds the accounts,
 * sessions, wallets, coupons, rebates, bound cards, prepaid cards, orders, SMS codes and the update
 * files and answers from what was posted and what it holds.
 * Billing stand-in for the gateways behind the platform (Alipay, the Yeepay bank-card page, bound-card
 * charges, prepaid phone and game cards): their orders stay unpaid (pending). Only a test's own call
 * answerPaidForTest(true) lets a pending order settle paid on its next status query, and makes a
 * prepaid-card order answer status 1 (accepted) instead of 3 (pending).
 * On start it points the code's hosts at itself: commons-httpclient protocols http/https connect to
 * its port, and http.proxyHost/http.proxyPort send HttpURLConnection to it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs as one server per JVM: start() keeps the first instance in a static and returns it on every
 * later call, and reset() restores only the seeded data, so the port and the redirected protocols
 * stay the same across tests. Each request's query and form fields are merged into one map, with a
 * body field overriding a query field of the same name. The map is recorded per path for lastForm
 * and routed under the instance lock. The reply's type picks the response: a JSONObject goes out
 * as JSON, a byte array as an APK download, a String as XML, and null as 404.
 */
public class PlatformServer implements HttpHandler {

	static class Card {
		String bindid, last, name;	// name = bank + type, e.g. 招商银行储蓄卡
		Card(String bindid, String last, String name) { this.bindid = bindid; this.last = last; this.name = name; }
	}

	static class Account {
		String user, pass, uid, phone, session;
		int money, coupon;
		List<Card> cards = new ArrayList<Card>();
	}

	static class Prepaid {
		String pass;
		int value;
		boolean phone, used;
		Prepaid(String pass, int value, boolean phone) { this.pass = pass; this.value = value; this.phone = phone; }
	}

	static class Order {
		String id, uid, kind;	// kind: GAME, CARD, COIN (coin orders credit the wallet when paid)
		int cash, state = 3;	// state: 3 pending, 1 paid, 0 failed
		String msg = "订单处理中";
		Prepaid card;
	}

	private static PlatformServer running;
	private static volatile boolean answerPaid = false;
	private static final String[] PHONE_WAYS = { "SZX", "UNICOM", "TELECOM" };

	private HttpServer http;
	private final Random random = new Random();
	private Map<String, Account> accounts;
	private Map<String, Prepaid> prepaid;
	private Map<String, Order> orders;
	private Map<String, String> smsCodes;
	private final Map<String, Map<String, String>> lastForms = new HashMap<String, Map<String, String>>();
	private int nextUid, nextOrder, nextSession;
	private String lastOrderId, updateVersion;
	private boolean updateAvailable;

	public static synchronized PlatformServer start() {
		if (running != null)
			return running;
		try {
			final PlatformServer s = new PlatformServer();
			s.reset();
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
			s.http.createContext("/", s);
			final AtomicInteger n = new AtomicInteger();
			s.http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "platform-server-" + n.incrementAndGet());
					t.setDaemon(true);
					return t;
				}
			}));
			s.http.start();
			// This factory ignores the requested host, port, local address and connection
			// parameters and always connects to this server, so no connect timeout is applied. The
			// library's default factory connects to the given host and port and uses those
			// parameters.
			ProtocolSocketFactory factory = new ProtocolSocketFactory() {
				public Socket createSocket(String host, int port) throws IOException {
					return new Socket("127.0.0.1", s.port());
				}
				public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
					return new Socket("127.0.0.1", s.port());
				}
				public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params) throws IOException {
					return new Socket("127.0.0.1", s.port());
				}
			};
			Protocol.registerProtocol("http", new Protocol("http", factory, 80));
			// The https protocol gets the same plain socket, so requests meant for TLS reach this
			// server unencrypted, while the library's own https protocol wraps the connection in
			// SSL.
			Protocol.registerProtocol("https", new Protocol("https", factory, 443));
			// Only http.proxyHost and http.proxyPort are set, so HttpURLConnection sends
			// plain-HTTP requests here, while HTTPS requests, which read https.proxyHost, are not
			// redirected.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s.port()));
			running = s;
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Only a test's own call may let pending orders settle paid. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Restores the seed data of the contract. */
	public synchronized void reset() {
		accounts = new LinkedHashMap<String, Account>();
		account("player1", "abc123", "10001", "", 500, 20);
		Account a = account("player2", "abc123", "10002", "13800138000", 5, 0);
		a.cards.add(new Card("b1", "1234", "招商银行储蓄卡"));
		a.cards.add(new Card("b2", "5678", "中国银行信用卡"));
		prepaid = new HashMap<String, Prepaid>();
		prepaid.put("1234567890123456", new Prepaid("1234567890123456789", 100, true));
		prepaid.put("8888888888", new Prepaid("666666", 10, false));
		orders = new HashMap<String, Order>();
		smsCodes = new HashMap<String, String>();
		nextUid = 10003;
		nextOrder = 1;
		nextSession = 1;
		lastOrderId = null;
		updateVersion = "1.0.1";
		updateAvailable = true;
	}

	private Account account(String user, String pass, String uid, String phone, int money, int coupon) {
		Account a = new Account();
		a.user = user;
		a.pass = pass;
		a.uid = uid;
		a.phone = phone;
		a.money = money;
		a.coupon = coupon;
		accounts.put(user, a);
		return a;
	}

	// ---- accessors for tests ----
	public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }
	public synchronized void setUpdateVersion(String v) { updateVersion = v; }
	public synchronized void setUpdateAvailable(boolean available) { updateAvailable = available; }
	public synchronized String lastOrderId() { return lastOrderId; }
	/** The fields last sent to a path (query and form). */
	public synchronized Map<String, String> lastForm(String path) { return lastForms.get(path); }
	/** The user's wallet money, or -1 for an unknown user. */
	public synchronized int wallet(String user) { Account a = accounts.get(user); return a == null ? -1 : a.money; }

	// ---- HTTP ----
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				body.write(buf, 0, n);
			parse(body.toString("UTF-8"), p);
			String path = ex.getRequestURI().getPath();
			Object reply;
			synchronized (this) {
				lastForms.put(path, p);
				reply = route(path, p);
			}
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			} else if (reply instanceof JSONObject) {
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
			} else if (reply instanceof byte[]) {
				send(ex, 200, "application/vnd.android.package-archive", (byte[]) reply);
			} else {
				String s = (String) reply;
				send(ex, 200, "text/xml; charset=utf-8", s.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void parse(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException e) {
				into.put(k, v);	// a raw value that is not url-encoded
			}
		}
	}

	private Object route(String path, Map<String, String> p) throws Exception {
		if (path.equals("/game/api")) return gameApi(p);
		if (path.equals("/ucenter/login")) return login(p);
		if (path.equals("/ucenter/register")) return register(p);
		if (path.equals("/ucenter/changepass")) return changePass(p);
		if (path.equals("/ucenter/sendsms")) return sendSms(p);
		if (path.equals("/ucenter/bindmobile")) return bindMobile(p);
		if (path.equals("/wallet/mMoney")) return walletInfo(p);
		if (path.equals("/yeepayment/payment/bindList")) return bindList(p);
		if (path.equals("/payment/mPay")) return pay(p);
		if (path.equals("/wallet/mPay")) return alipayOrder(p, "COIN");
		if (path.equals("/yeepayment/payment/wapSubmitOrder")) return bankOrder(p);
		if (path.equals("/yeepayment/payment/bindSubmitOrder")) return bindOrder(p);
		if (path.equals("/yeewallet/wapSubmitOrder")) return coinOrder(p);
		if (path.equals("/payment/orderStatus")) return orderStatus(p);
		if (path.equals("/lyzt/res/xml/gongyong/update/velberen/velberen.xml")) return updateXml();
		if (path.startsWith("/apk/") && path.endsWith(".apk")) return apk(path.substring(5));
		return null;
	}

	private Object gameApi(Map<String, String> p) throws Exception {
		if ("get".equals(p.get("g")) && "1001".equals(p.get("gid"))) {
			JSONObject data = new JSONObject();
			data.put("discount", "充值享8折优惠，满100元享7折");
			data.put("exchange", 10);
			data.put("currency", "元宝");
			data.put("cheap_tips", "<font color='red'>人工充值请联系客服QQ：100000000</font>");
			return new JSONObject().put("result", 0).put("data", data);
		}
		return new JSONObject().put("result", 1).put("msg", "游戏不存在");
	}

	private JSONObject loggedIn(Account a, String msg) throws Exception {
		a.session = md5(a.uid + ":" + (nextSession++)).substring(0, 16);
		return new JSONObject().put("status", 1).put("msg", msg).put("uid", a.uid).put("session_id", a.session).put("phone", a.phone);
	}

	private Object login(Map<String, String> p) throws Exception {
		Account a = accounts.get(p.get("user"));
		if (a == null || !a.pass.equals(p.get("pass")))
			return new JSONObject().put("status", 0).put("msg", "用户名或密码错误");
		return loggedIn(a, "登录成功");
	}

	private Object register(Map<String, String> p) throws Exception {
		if (accounts.containsKey(p.get("user")))
			return new JSONObject().put("status", 0).put("msg", "用户名已存在");
		String phone = p.get("phone");
		Account a = account(p.get("user"), p.get("pass"), String.valueOf(nextUid++), phone == null ? "" : phone, 0, 0);
		return loggedIn(a, "注册成功");
	}

	private Object changePass(Map<String, String> p) throws Exception {
		Account a = accounts.get(p.get("user"));
		if (a == null || !a.pass.equals(p.get("oldpass")))
			return new JSONObject().put("status", 0).put("msg", "原密码错误");
		a.pass = p.get("newpass");
		return new JSONObject().put("status", 1).put("msg", "修改密码成功");
	}

	private Object sendSms(Map<String, String> p) throws Exception {
		String phone = p.get("phone");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[sms] to " + phone + ": " + code);
		return new JSONObject().put("status", 1);
	}

	private Object bindMobile(Map<String, String> p) throws Exception {
		String code = smsCodes.get(p.get("phone"));
		if (code == null || !code.equals(p.get("code")))
			return new JSONObject().put("status", 0).put("msg", "验证码错误");
		Account a = accounts.get(p.get("user"));
		if (a == null)
			return new JSONObject().put("status", 0).put("msg", "用户不存在");
		a.phone = p.get("phone");
		return new JSONObject().put("status", 1).put("msg", "绑定成功");
	}

	private Account byUid(String uid) {
		for (Account a : accounts.values())
			if (a.uid.equals(uid))
				return a;
		return null;
	}

	/** The account of uid (or identity_id) when the session and, if sent, the encryptkey are right. */
	private Account user(Map<String, String> p) throws Exception {
		String uid = p.containsKey("uid") ? p.get("uid") : p.get("identity_id");
		Account a = uid == null ? null : byUid(uid);
		if (a == null || a.session == null || !a.session.equals(p.get("sid")))
			return null;
		if (p.containsKey("encryptkey")) {
			String k = md5("bindlist_type_2_by_id_" + uid);
			if (!md5(k.substring(k.length() - 10)).equals(p.get("encryptkey")))
				return null;
		}
		return a;
	}

	private static JSONArray cardList(Account a) throws Exception {
		JSONArray list = new JSONArray();
		for (Card c : a.cards)
			list.put(new JSONObject().put("bindid", c.bindid).put("card_last", c.last).put("card_name", c.name));
		return list;
	}

	private static JSONArray rebates() throws Exception {
		return new JSONArray().put(new JSONObject().put("min", 1).put("max", 99).put("rebate", 80))
				.put(new JSONObject().put("min", 100).put("max", 10000).put("rebate", 70));
	}

	private Object walletInfo(Map<String, String> p) throws Exception {
		Account a = user(p);
		if (a == null)
			return new JSONObject().put("status", 0).put("msg", "用户信息错误");
		int cash = num(p.get("cash"));
		return new JSONObject().put("status", 1).put("money", String.valueOf(a.money)).put("coupon", String.valueOf(a.coupon))
				.put("usable_coupon", Math.min(a.coupon, cash / 10)).put("rebates", rebates()).put("cardlist", cardList(a));
	}

	private Object bindList(Map<String, String> p) throws Exception {
		Account a = user(p);
		if (a == null)
			return new JSONObject().put("error_msg", "用户信息错误");
		return new JSONObject().put("cardlist", cardList(a));
	}

	private Order order(String kind, Account a, int cash) {
		Order o = new Order();
		o.id = String.valueOf(2015000000 + nextOrder++);
		o.kind = kind;
		o.uid = a == null ? "" : a.uid;
		o.cash = cash;
		orders.put(o.id, o);
		lastOrderId = o.id;
		return o;
	}

	private void paid(Order o) {
		o.state = 1;
		o.msg = "支付成功";
		Account a = byUid(o.uid);
		if ("COIN".equals(o.kind) && a != null)
			a.money += o.cash;
	}

	private Object pay(Map<String, String> p) throws Exception {
		String way = p.get("way");
		if ("ALIPAY".equals(way))
			return alipayOrder(p, "GAME").put("status", 1).put("result", true);
		if ("WALLET".equals(way)) {
			Account a = byUid(p.get("uid"));
			if (a == null || a.session == null || !a.session.equals(p.get("sess_id")))
				return new JSONObject().put("status", 0).put("msg", "用户信息错误");
			int cash = num(p.get("cash"));
			int coupon = Math.min(Math.min(num(p.get("iscoupon")), a.coupon), cash);
			if (a.money + coupon < cash)
				return new JSONObject().put("status", 0).put("msg", "余额不足");
			a.coupon -= coupon;
			a.money -= cash - coupon;
			Order o = order("GAME", a, cash);
			paid(o);
			return new JSONObject().put("status", 1).put("msg", "支付成功").put("orderid", o.id);
		}
		Prepaid card = prepaid.get(p.get("sn"));
		boolean phoneWay = false;
		for (String w : PHONE_WAYS)
			phoneWay |= w.equals(way);
		if (card == null || card.used || !card.pass.equals(p.get("pass")) || card.phone != phoneWay)
			return new JSONObject().put("status", 0).put("msg", "卡号或密码错误");
		Order o = order("CARD", accounts.get(p.get("to_username")), num(p.get("cash")));
		o.card = card;
		// a card order stays pending (3); only the test switch lets the gateway accept it (1)
		return new JSONObject().put("status", answerPaid ? 1 : o.state).put("msg", "提交成功").put("orderid", o.id);
	}

	/** The Alipay order shape; kind GAME for /payment/mPay, COIN for /wallet/mPay. */
	private JSONObject alipayOrder(Map<String, String> p, String kind) throws Exception {
		Account a = accounts.get(p.get("to_username"));
		double cash = dbl(p.get("cash"));
		int rebate = 100;
		for (int i = 0; i < rebates().length(); i++) {
			JSONObject r = rebates().getJSONObject(i);
			if (cash >= r.getInt("min") && cash <= r.getInt("max"))
				rebate = r.getInt("rebate");
		}
		Order o = order(kind, a, (int) cash);
		JSONObject j = new JSONObject();
		j.put("orderid", o.id).put("to_username", p.get("to_username")).put("to_uid", a == null ? "" : a.uid);
		j.put("cash", number(cash)).put("money", number(cash * rebate / 100)).put("amount", (int) (cash * 10));
		j.put("game_id", p.containsKey("game_id") ? p.get("game_id") : "").put("game_name", "演示游戏");
		j.put("server_id", num(p.get("server_id"))).put("server_name", "S1").put("currency", "元宝");
		j.put("way", "ALIPAY").put("way_name", "支付宝").put("partner", "2088000000000000").put("seller_id", "pay@gamepay.example");
		j.put("notify_url", "http://api.gamepay.example/payment/alipayNotify").put("show_url", "http://api.gamepay.example/");
		j.put("subject", "").put("body", "");
		return j;
	}

	private static JSONObject payUrl(Order o) throws Exception {
		return new JSONObject().put("url", "http://api.gamepay.example/yeepay/pay?orderid=" + o.id).put("orderid", o.id);
	}

	private Object bankOrder(Map<String, String> p) throws Exception {
		String cardno = p.get("cardno");
		if (cardno == null || !cardno.matches("\\d{16,19}"))
			return new JSONObject().put("msg", "银行卡号不正确");
		return payUrl(order("GAME", byUid(p.get("identity_id")), num(p.get("cash"))));
	}

	private Object bindOrder(Map<String, String> p) throws Exception {
		Account a = byUid(p.containsKey("identity_id") ? p.get("identity_id") : p.get("uid"));
		Card card = null;
		for (int i = 0; a != null && i < a.cards.size(); i++)
			if (a.cards.get(i).bindid.equals(p.get("bindid")))
				card = a.cards.get(i);
		if (card == null)
			return new JSONObject().put("msg", "银行卡不存在");
		Order o = order("GAME", a, num(p.get("cash")));
		if (card.name.endsWith("储蓄卡"))
			return new JSONObject().put("status", 1).put("orderid", o.id).put("msg", "提交成功");
		return payUrl(o);
	}

	private Object coinOrder(Map<String, String> p) throws Exception {
		return payUrl(order("COIN", accounts.get(p.get("to_username")), num(p.get("cash"))));
	}

	private Object orderStatus(Map<String, String> p) throws Exception {
		Order o = orders.get(p.get("orderid"));
		if (o == null)
			return new JSONObject().put("status", 0).put("msg", "订单不存在");
		if (o.state == 3 && o.card != null && (o.card.used || o.card.value < o.cash)) {
			o.state = 0;
			o.msg = "卡面额不足";
		} else if (o.state == 3 && answerPaid) {
			if (o.card != null)
				o.card.used = true;
			paid(o);
		}
		return new JSONObject().put("status", o.state).put("msg", o.msg);
	}

	private Object updateXml() {
		if (!updateAvailable)
			return null;
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><info><version>" + updateVersion + "</version>"
				+ "<description>演示游戏 " + updateVersion + " 版：修复已知问题，优化游戏体验</description>"
				+ "<url id=\"uc\">http://cdn.updates.example/apk/lyzt_uc.apk</url>"
				+ "<url id=\"default\">http://cdn.updates.example/apk/lyzt.apk</url></info>";
	}

	/** A fake APK: a zip-like header, the name, then filler bytes (4 KB). */
	private static byte[] apk(String name) throws Exception {
		byte[] b = new byte[4096];
		byte[] head = ("PK\003\004" + name).getBytes("UTF-8");
		System.arraycopy(head, 0, b, 0, Math.min(head.length, b.length));
		for (int i = head.length; i < b.length; i++)
			b[i] = (byte) (i * 31 + name.length());
		return b;
	}

	private static double dbl(String s) {
		String d = s == null ? "" : s.replaceAll("[^0-9.]", "");
		return d.isEmpty() ? 0 : Double.parseDouble(d);
	}

	private static int num(String s) {
		return (int) dbl(s);
	}

	private static Object number(double d) {
		return d == Math.floor(d) ? (Object) Integer.valueOf((int) d) : (Object) Double.valueOf(d);
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
