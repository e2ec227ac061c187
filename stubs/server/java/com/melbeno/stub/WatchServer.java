// Stand-in for the watch vendor's server: answers the app's calls by their parameter "s" on any host and path
// (http on port 80, https on 443 with the key of the system property stub.keystore), computing each reply from
// the in-memory State, and serves the files the app downloads.
package com.melbeno.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Account;
import com.melbeno.stub.State.Binding;
import com.melbeno.stub.State.BindRequest;

public class WatchServer {

	/** A call's parameters (query string and body), uploaded files by part name, URL path and headers. */
	public record Request(Map<String, String> params, Map<String, byte[]> files, String path, Headers headers) {
		String p(String name) {
			return params.get(name);
		}
	}

	/** One service, named by the request's "s". */
	public interface Service {
		JSONObject serve(Request r) throws Exception;
	}

	/** A service answering with other content than JSON (an image): it sets the reply's headers, Content-Type too. */
	public interface RawService {
		byte[] serve(Request r, Headers reply) throws Exception;
	}

	private static WatchServer current;

	final State state;
	final Map<String, Service> services = new HashMap<>();
	final Map<String, RawService> rawServices = new HashMap<>();
	private final AccountServices accountServices;
	private final AuthorizeServices authorizeServices;
	final ChatServices chatServices;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, List<Map<String, String>>> requests = new ConcurrentHashMap<>();
	private final Set<String> cleartext = ConcurrentHashMap.newKeySet();
	private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "watch-server");
		t.setDaemon(true);
		return t;
	});
	private HttpServer http;
	private HttpsServer https;

	private WatchServer() throws Exception {
		state = new State(new JSONObject(Files.readString(Paths.get("stubs/server/watches.json"))));
		services.put("version", this::version);
		services.put("login", this::login);
		services.put("verifyLogin", this::verifyLogin);
		for (String command : new String[] {"doRemote", "sendT78", "soundRecord", "huafeiSearch"}) {
			services.put(command, this::command);
		}
		services.put("getSystemSetting", this::getSystemSetting);
		for (String set : new String[] {"setSystemSetting", "setClockSetting", "setAutoOffScreenSetting",
				"setSoakingNoticeSetting", "setSafetySetting"}) {
			services.put(set, this::setSetting);
		}
		services.put("userInfo", this::userInfo);
		services.put("parentInfo", this::parentInfo);
		services.put("updateParentInfo", this::updateParentInfo);
		services.put("uploadParentHeadPic", this::uploadParentHeadPic);
		accountServices = new AccountServices(this);
		new FirstBindServices(this);
		new SettingServices(this);
		new PeopleServices(this);
		new PhonebookServices(this);
		new HomeServices(this);
		chatServices = new ChatServices(this);
		authorizeServices = new AuthorizeServices(this);
		new Menu2Services(this);
		new ModeServices(this);
		new StepServices(this);
		new PositionServices(this);

		String apk = state.version.getString("FileName");
		byte[] bytes = new byte[20 * 1024];
		Arrays.fill(bytes, (byte) 'x');
		putFile("/download/" + apk, bytes);
	}

	/** Starts a stand-in with fresh state, stopping the one running before. */
	public static synchronized WatchServer start() {
		if (current != null) {
			current.stop();
		}
		try {
			WatchServer s = new WatchServer();
			s.http = HttpServer.create(new InetSocketAddress(80), 0);
			s.http.createContext("/", s::handle);
			s.http.setExecutor(s.executor);
			s.http.start();
			String keystore = System.getProperty("stub.keystore");
			if (keystore != null) {
				char[] pw = "changeit".toCharArray();
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
				kmf.init(KeyStore.getInstance(new File(keystore), pw), pw);
				SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
				ssl.init(kmf.getKeyManagers(), null, null);
				s.https = HttpsServer.create(new InetSocketAddress(443), 0);
				s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				s.https.createContext("/", s::handle);
				s.https.setExecutor(s.executor);
				s.https.start();
			}
			current = s;
			return s;
		} catch (Exception e) {
			throw new RuntimeException("watch-server stand-in did not start", e);
		}
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		executor.shutdownNow();
		synchronized (WatchServer.class) {
			if (current == this) {
				current = null;
			}
		}
	}

	/** Adds an account as registering would. */
	public void addAccount(String phone, String password) {
		synchronized (state) {
			state.addAccount(phone, password);
		}
	}

	/** Binds the account to the watch with this account or IMEI; the watch's first binder is its admin. */
	public void bind(String phone, String watchAccount) {
		synchronized (state) {
			state.bind(state.accounts.get(phone), state.watch(watchAccount));
		}
	}

	/** The account's current token (null before it logs in). */
	public String tokenOf(String phone) {
		synchronized (state) {
			return state.accounts.get(phone).token;
		}
	}

	/** The SMS code last sent to this phone, as its owner reads it (null if none is pending). */
	public String smsCode(String phone) {
		synchronized (state) {
			return accountServices.smsCode(phone);
		}
	}

	/** The code on the captcha image served last, as the user reads it off the image (null before one). */
	public String captcha() {
		synchronized (state) {
			return accountServices.lastCaptcha;
		}
	}

	/** The watch asks now whether its child may use this app, as it reports it; returns the request's id. */
	public String raiseAllowRequest(String watchAccount, String appName) throws JSONException {
		synchronized (state) {
			return authorizeServices.raise(state.watch(watchAccount), appName);
		}
	}

	/** How many calls of this service arrived. */
	public int calls(String service) {
		return requests(service).size();
	}

	/** The parameters of each call of this service, oldest first (commands sent to a watch are kept so). */
	public List<Map<String, String>> requests(String service) {
		return requests.getOrDefault(service, List.of());
	}

	/** The services that some call reached over plain http rather than https. */
	public Set<String> cleartext() {
		return cleartext;
	}

	/** Serves these bytes for GETs of this URL path. */
	public void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	/** Sets what the watch has reported in one list of watches.json ("fixes", "steps", "acts"), dated in full. */
	public void reports(String watchAccount, String list, String json) {
		synchronized (state) {
			try {
				state.watch(watchAccount).data.put(list, new JSONArray(json));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	// ---- services

	private JSONObject version(Request r) throws JSONException {
		JSONObject v = new JSONObject(state.version.toString());
		String name = v.getString("FileName");
		v.put("size", String.format("%.1fKB", files.get("/download/" + name).length / 1024.0));
		v.put("Url", "http://server.example/download/" + name);
		return ok().put("versioninfo", v);
	}

	private JSONObject login(Request r) throws JSONException {
		Account a = state.accounts.get(r.p("loginName"));
		if (a == null) {
			return error(100001);
		}
		if (!a.password.equals(r.p("loginPwd"))) {
			return error(100002);
		}
		return menuInfo(a);
	}

	private JSONObject verifyLogin(Request r) throws JSONException {
		Account a = account(r);
		return a == null ? error(100003) : menuInfo(a);
	}

	/** A command for the selected watch (locate, remote control, recording, bill query, wear check): accepted. */
	private JSONObject command(Request r) throws JSONException {
		return selected(r) == null ? error(100003) : ok();
	}

	/** The selected watch's settings record. */
	private JSONObject getSystemSetting(Request r) throws JSONException {
		Binding b = selected(r);
		return b == null ? error(100003) : okWith(b.watch.settings);
	}

	/** Stores the values sent into the selected watch's settings record. */
	private JSONObject setSetting(Request r) throws JSONException {
		Binding b = selected(r);
		if (b == null) {
			return error(100003);
		}
		for (Map.Entry<String, String> e : r.params().entrySet()) {
			if (b.watch.settings.has(e.getKey())) {
				b.watch.settings.put(e.getKey(), e.getValue());
			}
		}
		return ok();
	}

	/** The selected watch's child. */
	private JSONObject userInfo(Request r) throws JSONException {
		Binding b = selected(r);
		return b == null ? error(100003) : okWith(b.watch.child);
	}

	/** A success reply carrying the record's keys. */
	private static JSONObject okWith(JSONObject record) throws JSONException {
		JSONObject reply = ok();
		for (Iterator<String> it = record.keys(); it.hasNext();) {
			String k = it.next();
			reply.put(k, record.get(k));
		}
		return reply;
	}

	private JSONObject parentInfo(Request r) throws JSONException {
		Account a = account(r);
		return a == null ? error(100003) : ok().put("name", a.parentName).put("customIcon", a.parentCustomIcon);
	}

	private JSONObject updateParentInfo(Request r) throws JSONException {
		Account a = account(r);
		if (a == null) {
			return error(100003);
		}
		a.parentName = r.p("name");
		a.parentCustomIcon = r.p("customIcon");
		return ok();
	}

	/** Stores part "pic" where HttpConstant.getParentHeadPicUrl serves it: name "&lt;time&gt;_&lt;uid&gt;_&lt;n&gt;.jpg". */
	private JSONObject uploadParentHeadPic(Request r) throws JSONException {
		Account a = account(r);
		if (a == null) {
			return error(100003);
		}
		byte[] pic = r.files().get("pic");
		if (pic == null) {
			return error(100012);
		}
		int uid = state.accountId(a);
		String name = System.currentTimeMillis() + "_" + uid + "_" + state.nextFileNumber() + ".jpg";
		putFile(String.format("/userhead/1/%s/%03d/%03d/%s", name.split("_")[0], uid / 1000, uid % 1000, name), pic);
		return ok().put("fileName", name);
	}

	// ---- replies

	static JSONObject ok() throws JSONException {
		return error(0);
	}

	static JSONObject error(int code) throws JSONException {
		return new JSONObject().put("result", new JSONObject().put("errorcode", code));
	}

	/** The account of the request's token, or null. */
	Account account(Request r) {
		String token = r.p("token");
		return token == null ? null : state.tokens.get(token);
	}

	/** The selected watch of the request's account, or null. */
	Binding selected(Request r) {
		Account a = account(r);
		return a == null ? null : state.selected(a);
	}

	/** The login reply: a new token, the account, its watches and requests, and the selected watch with its flags. */
	JSONObject menuInfo(Account a) throws JSONException {
		JSONObject m = ok();
		m.put("token", state.newToken(a));
		m.put("pid", a.phone);
		m.put("parentName", a.parentName);
		m.put("parentCustomIcon", a.parentCustomIcon);
		m.put("uts", uts(a));
		m.put("brs", brs(a));
		Binding ck = state.selected(a);
		if (ck != null) {
			m.put("utidck", ck.id);
			m.put("utterminalidck", ck.watch.id);
			m.put("utshowname", ck.watch.showName);
			m.put("utckadmin", ck.admin ? "1" : "0");
			m.put("softversion", ck.watch.softversion);
			m.put("sv", ck.watch.sv);
			for (Iterator<String> it = ck.watch.menu.keys(); it.hasNext();) {
				String k = it.next();
				m.put(k, ck.watch.menu.get(k));
			}
		}
		return m;
	}

	/** The account's watches, as the login reply and bindInfo list them. */
	JSONArray uts(Account a) throws JSONException {
		JSONArray uts = new JSONArray();
		for (Binding b : state.bindings(a)) {
			uts.put(new JSONObject().put("utid", b.id).put("utterminalid", b.watch.id)
					.put("utshowname", b.watch.showName).put("utsoftversion", b.watch.softversion));
		}
		return uts;
	}

	/** The account's pending bind requests, each with its watch's admin. */
	JSONArray brs(Account a) throws JSONException {
		JSONArray brs = new JSONArray();
		for (BindRequest br : state.bindRequests) {
			if (br.account == a) {
				Binding admin = state.admin(br.watch);
				brs.put(new JSONObject().put("brterminalid", br.watch.id)
						.put("bradmin", admin == null ? "" : admin.account.phone).put("brshowname", br.watch.showName));
			}
		}
		return brs;
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			Request r = parse(ex);
			String s = r.p("s");
			if (s != null) {
				requests.computeIfAbsent(s, k -> new CopyOnWriteArrayList<>()).add(r.params());
				if (!(ex instanceof HttpsExchange)) {
					cleartext.add(s);
				}
			}
			Service service = s == null ? null : services.get(s);
			RawService raw = s == null ? null : rawServices.get(s);
			if (service != null) {
				JSONObject reply;
				synchronized (state) {
					reply = service.serve(r);
				}
				send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (raw != null) {
				byte[] body;
				synchronized (state) {
					body = raw.serve(r, ex.getResponseHeaders());
				}
				if (body == null) {
					send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, ex.getResponseHeaders().getFirst("Content-Type"), body);
				}
			} else if (files.containsKey(r.path())) {
				String type = URLConnection.guessContentTypeFromName(r.path());
				send(ex, 200, type == null ? "application/octet-stream" : type, files.get(r.path()));
			} else {
				System.out.println("watch-server: no service " + s + " for " + r.path());
				send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The query is what follows the first '?' or, without one, the first '&' (the app appends "&k=v" to bare
	 * URLs); the body is url-encoded or multipart form data.
	 */
	private static Request parse(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		String raw = ex.getRequestURI().toString();
		int q = raw.indexOf('?');
		if (q < 0) {
			q = raw.indexOf('&');
		}
		String path = q < 0 ? raw : raw.substring(0, q);
		if (q >= 0) {
			parseForm(raw.substring(q + 1), params);
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				parseMultipart(body, m.group(1), params, files);
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		return new Request(params, files, decode(path.replace("+", "%2B")), ex.getRequestHeaders());
	}

	private static void parseForm(String form, Map<String, String> params) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Text parts go to params, parts with a filename to files. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, byte[]> files) {
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
		Pattern filename = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
		int pos = indexOf(data, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
				break;
			}
			int head = indexOf(data, headEnd, start);
			int next = head < 0 ? -1 : indexOf(data, delim, head + headEnd.length);
			if (next < 0) {
				break;
			}
			String headers = new String(data, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, head + headEnd.length, next);
			Matcher n = name.matcher(headers);
			if (n.find()) {
				if (filename.matcher(headers).find()) {
					files.put(n.group(1), content);
				} else {
					params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
