/*
 * Stand-in for the app's web-service server (not to be had here): a small SOAP 1.1 server on the
 * JDK's HTTP server with real state, seeded from stubs/seed.properties. It answers each web
 * service method that the app calls under /EmatchWS/services/<service>, the head photos under
 * /EmatchWS/ShowImageServlet.do and the update package under /EmatchVersion/VersionServlet.
 * Run: mvn compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=compile -Dstub.port=8080
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
	public static final String SEED = "stubs/seed.properties";
	private static final String[] ORDER_KEYS = { "rid", "bdid", "status", "uid", "bvid", "mobile", "vecType",
			"vecLicenseNum", "serviceItem", "serviceCharge", "address", "x", "y", "createTime", "remark",
			"feedbackscore", "feedbackcomment" };

	public static class Driver {
		public String loginid, password, bdid, bid, name, bizName;
		public byte[] head;
		/** Code sent for a forgotten password, and whether it was confirmed. */
		public String code;
		public boolean codeConfirmed;
	}

	private final HttpServer http;
	private final Random random = new Random();
	public final Map<String, Driver> drivers = new LinkedHashMap<String, Driver>();
	public final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	/** Reported positions: rid, x, y. */
	public final List<String[]> locations = new ArrayList<String[]>();
	public final List<String> mails = new ArrayList<String>();
	/** What the version servlet hands out; null gives 404. */
	public byte[] apk;

	public StubServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/EmatchWS/services/", this::soap);
		http.createContext("/EmatchWS/ShowImageServlet.do", exchange -> {
			Driver driver = byBdid(query(exchange, "id"));
			send(exchange, driver == null || driver.head == null ? 404 : 200, "image/png",
					driver == null ? null : driver.head);
		});
		http.createContext("/EmatchVersion/VersionServlet", exchange -> send(exchange, apk == null ? 404 : 200,
				"application/vnd.android.package-archive", apk));
		http.start();
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(Integer.getInteger("stub.port", 8080));
		server.apk = System.getProperty("stub.apk") == null ? null : Files.readAllBytes(Paths.get(System.getProperty("stub.apk")));
		System.out.println("Stub server on " + server.address() + "; start the app with -Dematch.server=" + server.address());
	}

	/** host:port, as the app's ematch.server setting takes it. */
	public String address() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Back to the seed data. */
	public synchronized void reset() throws IOException {
		Properties seed = new Properties();
		try (InputStream in = new FileInputStream(SEED)) {
			seed.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		drivers.clear();
		orders.clear();
		locations.clear();
		mails.clear();
		try {
			for (String key : new TreeSet<String>(seed.stringPropertyNames())) {
				String[] f = seed.getProperty(key).split("\\|", -1);
				if (key.startsWith("driver.")) {
					Driver d = new Driver();
					d.loginid = f[0];
					d.password = md5(f[1]);
					d.bdid = f[2];
					d.bid = f[3];
					d.name = f[4];
					d.bizName = f[5];
					drivers.put(d.bdid, d);
				} else if (key.startsWith("order.")) {
					JSONObject order = new JSONObject();
					for (int i = 0; i < ORDER_KEYS.length; i++) {
						order.put(ORDER_KEYS[i], f[i]);
					}
					order.put("bid", byBdid(f[1]).bid);
					order.put("modifyTime", f[13]);
					orders.put(f[0], order);
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private synchronized void soap(HttpExchange exchange) throws IOException {
		String service = exchange.getRequestURI().getPath().substring("/EmatchWS/services/".length());
		Element call;
		Map<String, String> p = new HashMap<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(readAll(exchange.getRequestBody())));
			Node body = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
			call = firstElement(body.getFirstChild());
			for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
				p.put(e.getLocalName(), e.getTextContent());
			}
		} catch (Exception e) {
			fault(exchange, "bad request: " + e);
			return;
		}
		String method = call.getLocalName();
		String reply;
		try {
			reply = answer(service, method, p, exchange.getRequestHeaders().getFirst("Host"));
		} catch (JSONException | RuntimeException e) {
			reply = "fail";
		}
		if (reply == null) {
			fault(exchange, "no method " + service + "." + method);
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><ns:" + method + "Response xmlns:ns=\"http://service.ematchws.fennozo.com\"><return>"
				+ escape(reply) + "</return></ns:" + method + "Response></soap:Body></soap:Envelope>";
		send(exchange, 200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The reply of one web service method, or null when there is no such method. */
	private String answer(String service, String method, Map<String, String> p, String host) throws JSONException {
		if (!md5("com.fennozo.ematchbizdriver" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()))
				.equals(p.get("token"))) {
			return "fail";
		}
		Driver driver = byBdid(p.containsKey("bdid") ? p.get("bdid") : p.get("uid"));
		switch (service + "." + method) {
		case "BizDriverWebService.loginBizDriver":
			Driver d = byLoginid(p.get("loginid"));
			if (d == null || !d.password.equals(p.get("password"))) {
				return "fail";
			}
			return new JSONObject().put("bid", d.bid).put("bdid", d.bdid).put("loginid", d.loginid)
					.put("name", d.name).put("bizName", d.bizName)
					.put("headpicPath", "http://" + host + "/EmatchWS/ShowImageServlet.do?kind=UH&id=" + d.bdid).toString();
		case "BizDriverWebService.updateBizDriverPwd":
			return changePassword(driver, p.get("oldpwd"), p.get("newpwd"));
		case "UserWebService.updateBizDriverPwd":
			return changePassword(driver, p.get("oldPass"), p.get("newPass"));
		case "UserWebService.modiUserPass":
			return changePassword(driver, driver == null ? null : driver.password, p.get("newPass"));
		case "BizDriverWebService.forgetPwdFirst":
		case "ForgetPswdWebService.getUserPassport":
			d = byLoginid(p.containsKey("loginid") ? p.get("loginid") : p.get("username"));
			if (d == null) {
				return "noexist";
			}
			d.code = String.format("%06d", random.nextInt(1000000));
			d.codeConfirmed = false;
			// The code goes to the phone by SMS, printed here, and never into the reply.
			System.out.println("SMS to " + d.loginid + ": " + d.code);
			return "success`" + d.bdid;
		case "BizDriverWebService.forgetPwdSecond":
			if (driver == null || driver.code == null) {
				return "fail";
			}
			if (!driver.code.equals(p.get("passport"))) {
				return "passNomatch";
			}
			driver.code = null;
			driver.password = p.get("newpwd");
			return "success";
		case "ForgetPswdWebService.forgetpswdConfirmUser":
			d = byLoginid(p.get("username"));
			if (d == null || d.code == null || !d.code.equals(p.get("confirm"))) {
				return "fail";
			}
			d.codeConfirmed = true;
			return "success";
		case "ForgetPswdWebService.updateUserPswd":
			d = byLoginid(p.get("username"));
			if (d == null || !d.codeConfirmed) {
				return "fail";
			}
			d.code = null;
			d.codeConfirmed = false;
			d.password = p.get("newpswd");
			return "success";
		case "BizDriverWebService.updateBizDriverHead":
		case "UserWebService.saveUserHead":
			String image = p.containsKey("headpicBuff") ? p.get("headpicBuff") : p.get("imgBuffer");
			if (driver == null || image == null || image.isEmpty()) {
				return "fail";
			}
			try {
				driver.head = Base64.getMimeDecoder().decode(image);
			} catch (IllegalArgumentException e) {
				return "fail";
			}
			return "success";
		case "PhotoWebService.getPhotoById":
			d = byBdid(new String(Base64.getMimeDecoder().decode(p.get("id")), StandardCharsets.UTF_8));
			return d == null || d.head == null || !"UH".equals(p.get("kind")) ? ""
					: Base64.getMimeEncoder().encodeToString(d.head);
		case "JPushInfoWebService.getJPushInfoById":
			d = byBdid(p.get("kindid"));
			if (d == null || !"DRIVER".equals(p.get("kind"))) {
				return "";
			}
			return "<jpush><jpalias>driver_" + d.bdid + "</jpalias><jptags>driver;biz_" + d.bid + "</jptags></jpush>";
		case "RescueDriverWebService.getRescueDriverWOByDispatch":
			return orderList(p.get("bdid"), "wait");
		case "RescueDriverWebService.getRescueDriverWOByConfirm":
			return orderList(p.get("bdid"), "confirm");
		case "RescueDriverWebService.getRescueDriverWOByWaitPay":
			return orderList(p.get("bdid"), "pay");
		case "RescueDriverWebService.getRescueDriverWOByComplete":
			return orderList(p.get("bdid"), "completed");
		case "RescueDriverWebService.getBizDriverRescueRecordTotalNum":
			int total = 0;
			for (JSONObject order : orders.values()) {
				total += order.getString("bdid").equals(p.get("bdid")) ? 1 : 0;
			}
			return String.valueOf(total);
		case "RescueDriverWebService.bizDriverAcceptDispatch2":
			JSONObject order = orders.get(p.get("rid"));
			if (order == null || !"wait".equals(order.getString("status"))) {
				return "fail";
			}
			locations.add(new String[] { p.get("rid"), p.get("x"), p.get("y") });
			return moveOrder(order, "confirm");
		case "RescueDriverWebService.bizDriverConfirmOrder":
			order = orders.get(p.get("rid"));
			if (order == null || !"confirm".equals(order.getString("status")) || p.get("serviceitem").isEmpty()) {
				return "fail";
			}
			try {
				order.put("serviceCharge", String.valueOf(Float.parseFloat(p.get("price"))));
			} catch (NumberFormatException e) {
				return "fail";
			}
			order.put("serviceItem", p.get("serviceitem"));
			return moveOrder(order, "pay");
		case "RescueDriverWebService.saveBizDriverLocation":
			locations.add(new String[] { p.get("rid"), p.get("x"), p.get("y") });
			return new JSONObject().put("rid", p.get("rid")).put("x", p.get("x")).put("y", p.get("y")).toString();
		case "EmailBatchWebService.submitBatchSendEmail":
			try {
				DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(p.get("emailXML").getBytes(StandardCharsets.UTF_8)));
			} catch (Exception e) {
				return "fail";
			}
			mails.add(p.get("emailXML"));
			return "success";
		default:
			return null;
		}
	}

	private String changePassword(Driver driver, String oldPassword, String newPassword) {
		if (driver == null || newPassword == null || newPassword.isEmpty()) {
			return "fail";
		}
		if (!driver.password.equals(oldPassword)) {
			return "passNomatch";
		}
		driver.password = newPassword;
		return "success";
	}

	private String orderList(String bdid, String status) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject order : orders.values()) {
			if (order.getString("bdid").equals(bdid) && order.getString("status").equals(status)) {
				array.put(order);
			}
		}
		return new JSONObject().put("array", array).toString();
	}

	private String moveOrder(JSONObject order, String status) throws JSONException {
		order.put("status", status);
		order.put("modifyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US).format(new Date()));
		return "success";
	}

	public Driver byBdid(String bdid) {
		return bdid == null ? null : drivers.get(bdid);
	}

	public Driver byLoginid(String loginid) {
		for (Driver d : drivers.values()) {
			if (d.loginid.equals(loginid)) {
				return d;
			}
		}
		return null;
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	private static void fault(HttpExchange exchange, String why) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(why)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		send(exchange, 500, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (body == null) {
			body = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
