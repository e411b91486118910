/*
 * STAND-IN for the SDK's servers (sign-in, order/cashier and statistics), which can't be had here.
 * One small in-memory HTTP server on a loopback port that answers as a forward proxy for the hosts
 * the SDK names: the api hosts of DomainConfig, the cashier URL it hands out, stats.example and
 * collect.example. start() points the JVM's http.proxyHost/http.proxyPort at it, so no host in
 * the SDK changes. It keeps accounts, decrypts passwords with its own RSA key, issues tokens with
 * `expires` in epoch ms, takes the activation codes and coupons it is given, builds orders with a
 * cashier URL, and records every statistics request it receives.
 */
package com.obratix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONObject;

public final class SdkServerStandIn {
	private static final long TOKEN_LIFETIME_MS = 24L * 3600 * 1000;

	private static final class Account {
		int uid;
		String username, password, email, nickname, couponNo;
		boolean activated;
		Object[] coupon;
	}

	private final KeyPair keyPair;
	private final String hash = UUID.randomUUID().toString().substring(0, 16);
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Set<String> activationCodes = new HashSet<>();
	private final Map<String, String[]> orders = new HashMap<>();
	private final List<Map<String, String>> reports = new ArrayList<>();
	private HttpServer server;
	private int nextUid = 10001;

	public SdkServerStandIn() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		this.keyPair = generator.generateKeyPair();
	}

	/** Starts on a free loopback port and makes it the JVM's HTTP proxy. */
	public synchronized SdkServerStandIn start() throws IOException {
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.server.createContext("/", this::handle);
		this.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(this.server.getAddress().getPort()));
		return this;
	}

	/**
	 * Closes the port: the SDK's requests then fail as on a network that is down. It holds no lock
	 * while it waits for the handler thread, which may be waiting for this object.
	 */
	public void stop() {
		HttpServer running;
		synchronized (this) {
			running = this.server;
			this.server = null;
		}
		if (running != null) {
			running.stop(0);
		}
	}

	public synchronized int addAccount(String username, String password, boolean activated) {
		Account account = new Account();
		account.uid = this.nextUid++;
		account.username = username;
		account.nickname = username;
		account.password = password;
		account.activated = activated;
		this.accounts.put(username, account);
		return account.uid;
	}

	public synchronized void addActivationCode(String code) {
		this.activationCodes.add(code);
	}

	public synchronized void giveCoupon(String username, String couponNo, String title, String itemName,
			String itemDesc, String begin, String end) {
		this.accounts.get(username).coupon = new Object[] { "has_coupon", 1, "coupon_no", couponNo, "title", title,
				"item_name", itemName, "item_desc", itemDesc, "coupon_status", 0, "used_begin_time", begin,
				"used_end_time", end };
		this.accounts.get(username).couponNo = couponNo;
	}

	/** Forgets every session, so the SDK's tokens are refused from now on. */
	public synchronized void revokeTokens() {
		this.tokens.clear();
	}

	/** The statistics requests received so far: their query parameters, plus "host". */
	public synchronized List<Map<String, String>> reports() {
		return new ArrayList<>(this.reports);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		Map<String, String> query = parseQuery(uri.getRawQuery());
		int status = 200;
		String type = "application/json; charset=utf-8";
		String body;
		synchronized (this) {
			if ("stats.example".equals(host) || "collect.example".equals(host)) {
				query.put("host", host);
				this.reports.add(query);
				body = "ok";
			} else if ("cashier.example".equals(host)) {
				type = "text/html; charset=utf-8";
				body = cashierPage(query.get("order_no"));
			} else if (host != null && host.startsWith("api")) {
				body = api(uri.getPath(), query).toString();
			} else {
				status = 502;
				body = "unknown host " + host;
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject api(String path, Map<String, String> q) {
		String action = path.substring(path.lastIndexOf('/') + 1);
		Account session = this.tokens.get(q.get("access_key"));
		switch (action) {
		case "rsa":
			return ok("hash", this.hash, "timestamp", System.currentTimeMillis(), "rsa_key",
					"-----BEGIN PUBLIC KEY-----" + Base64.getEncoder().encodeToString(this.keyPair.getPublic().getEncoded())
							+ "-----END PUBLIC KEY-----");
		case "login": {
			Account account = this.accounts.get(q.get("user"));
			String password = decrypt(q.get("pwd"));
			if (account == null) {
				return error(500003, "不存在此用户");
			}
			if (!account.password.equals(password)) {
				return error(500002, "密码错误");
			}
			JSONObject reply = session(account);
			put(reply, "code", account.activated ? 0 : 500001);
			return reply;
		}
		case "register": {
			String username = q.get("user");
			String password = decrypt(q.get("pwd"));
			if (this.accounts.containsKey(username)) {
				return error(500008, "用户名已存在");
			}
			if (password == null || password.length() < 6 || username == null || username.isEmpty()) {
				return error(500006, "用户名或密码长度不对");
			}
			for (Account other : this.accounts.values()) {
				if (other.email != null && other.email.equals(q.get("email"))) {
					return error(500009, "邮箱已注册");
				}
			}
			int uid = addAccount(username, password, true);
			this.accounts.get(username).email = q.get("email");
			return ok("uid", String.valueOf(uid));
		}
		case "logout":
			this.tokens.remove(q.get("access_key"));
			return ok();
		case "renew_token":
			if (session == null) {
				return error(-101, "未登录");
			}
			this.tokens.remove(q.get("access_key"));
			JSONObject renewed = session(session);
			put(renewed, "code", session.activated ? 0 : 500001);
			return renewed;
		default:
			break;
		}
		if (session == null) {
			return error(-101, "未登录");
		}
		switch (action) {
		case "myinfo":
			return ok("uid", String.valueOf(session.uid), "uname", session.nickname, "face", "", "s_face", "");
		case "refresh_token":
			return ok("expires", String.valueOf(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
		case "activate":
			if (!this.activationCodes.remove(q.get("code"))) {
				return error(500010, "无效的激活码");
			}
			session.activated = true;
			return ok();
		case "coupon":
			return session.coupon != null ? ok(session.coupon) : ok("has_coupon", 0, "coupon_no", "");
		case "verify_coupon":
			if (session.couponNo == null || !session.couponNo.equals(q.get("coupon_no"))) {
				return error(-404, "请求的内容不存在");
			}
			session.couponNo = null;
			session.coupon = null;
			return ok();
		case "update_user":
			session.nickname = q.get("uname");
			return ok();
		case "order": {
			String orderNo = "BS" + (100000 + this.orders.size());
			this.orders.put(orderNo, new String[] { q.get("out_trade_no"), q.get("money") });
			return ok("order_no", orderNo, "cashier_url", "http://cashier.example/pay?order_no=" + orderNo);
		}
		default:
			return error(-404, "请求的内容不存在");
		}
	}

	/** The cashier page: its links lead to the result URLs the payment screen watches. */
	private String cashierPage(String orderNo) {
		String[] order = this.orders.get(orderNo);
		if (order == null) {
			return "<html><body>订单不存在</body></html>";
		}
		String alipayOrder = "out_trade_no=\"" + order[0] + "\"&total_fee=\"" + order[1] + "\"";
		return "<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
				+ "<p>订单 " + orderNo + "，金额 " + order[1] + "</p>"
				+ "<a href=\"http://bilipaymentresult/success?order_no=" + orderNo + "\">确认支付</a> "
				+ "<a href=\"http://bilipaymentresult/failure?error_msg=%E7%94%A8%E6%88%B7%E5%8F%96%E6%B6%88\">取消</a> "
				+ "<button onclick='android.startPaySdk(\"alipay\", \"" + orderNo + "\", "
				+ JSONObject.quote(alipayOrder).replace("'", "&#39;") + ")'>支付宝</button>"
				+ "</body></html>";
	}

	private JSONObject session(Account account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		this.tokens.put(token, account);
		return ok("uid", String.valueOf(account.uid), "access_key", token,
				"expires", String.valueOf(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
	}

	/** The password arrives as Base64(RSA(hash + password)). */
	private String decrypt(String encrypted) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, this.keyPair.getPrivate());
			String plain = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
			return plain.startsWith(this.hash) ? plain.substring(this.hash.length()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONObject ok(Object... pairs) {
		JSONObject json = put(new JSONObject(), pairs);
		return put(json, "code", 0);
	}

	private static JSONObject error(int code, String message) {
		return put(new JSONObject(), "code", code, "message", message);
	}

	private static JSONObject put(JSONObject json, Object... pairs) {
		try {
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}
}
