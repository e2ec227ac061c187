// Stand-in for the vendor server's account services: phone check, captcha image, SMS code, registering and
// resetting a forgotten password. Captcha and SMS codes are random; each is printed on the console (where a user
// would read it) and kept here for the tests.
package com.melbeno.stub;

import com.sun.net.httpserver.Headers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Account;
import com.melbeno.stub.WatchServer.Request;

class AccountServices {

	private static final String SESSION = "JSESSIONID";
	private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	private final WatchServer server;
	private final SecureRandom random = new SecureRandom();
	/** Each session's captcha code, by session id; null once a code1 has used it. */
	private final Map<String, String> captchas = new HashMap<>();
	/** The SMS code sent to each phone, until it registers or resets with it. */
	private final Map<String, String> smsCodes = new HashMap<>();
	/** The code on the image served last. */
	String lastCaptcha;

	AccountServices(WatchServer server) {
		this.server = server;
		server.services.put("checkPhone", this::checkPhone);
		server.rawServices.put("validateImg", this::validateImg);
		server.services.put("code1", this::code1);
		server.services.put("register1", this::register1);
		server.services.put("resetPasswd1", this::resetPasswd1);
	}

	String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** A phone can register unless an account has it. */
	private JSONObject checkPhone(Request r) throws JSONException {
		return server.state.accounts.containsKey(r.p("phone")) ? WatchServer.error(100017) : WatchServer.ok();
	}

	/**
	 * A PNG showing a fresh code, kept for the client's session. The session cookie is set for the whole domain,
	 * as the app fetches the image from one host name of the server (api.example) and may send the code back to
	 * another (server.example).
	 */
	private byte[] validateImg(Request r, Headers reply) throws IOException {
		String session = session(r);
		if (session == null || !captchas.containsKey(session)) {
			session = token();
			reply.add("Set-Cookie", SESSION + "=" + session + "; Domain=example; Path=/");
		}
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
		}
		lastCaptcha = code.toString();
		captchas.put(session, lastCaptcha);
		System.out.println("watch-server: captcha image shows " + lastCaptcha);
		reply.set("Content-Type", "image/png");
		return png(lastCaptcha);
	}

	/** Checks the session's captcha (used once), then sends a new SMS code to the phone: type 1 register, 2 reset. */
	private JSONObject code1(Request r) throws JSONException {
		String session = session(r);
		String captcha = session == null ? null : captchas.replace(session, null);
		if (captcha == null || !captcha.equalsIgnoreCase(r.p("imgCode"))) {
			return WatchServer.error(100020);
		}
		String phone = r.p("phone");
		boolean registered = server.state.accounts.containsKey(phone);
		if ("1".equals(r.p("type")) && registered) {
			return WatchServer.error(100017);
		}
		if (!"1".equals(r.p("type")) && !registered) {
			return WatchServer.error(100001);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("watch-server: SMS to " + phone + ": your code is " + code);
		return WatchServer.ok();
	}

	/** Creates the account if the SMS code sent to the phone is given; answers like login. */
	private JSONObject register1(Request r) throws JSONException {
		String phone = r.p("phone");
		JSONObject wrong = checkSmsCode(phone, r.p("code"));
		if (wrong != null) {
			return wrong;
		}
		if (server.state.accounts.containsKey(phone)) {
			return WatchServer.error(100017);
		}
		smsCodes.remove(phone);
		return server.menuInfo(server.state.addAccount(phone, r.p("passwd")));
	}

	/** Sets the account's new password if the SMS code sent to the phone is given; answers like login. */
	private JSONObject resetPasswd1(Request r) throws JSONException {
		String phone = r.p("phone");
		Account a = server.state.accounts.get(phone);
		if (a == null) {
			return WatchServer.error(100001);
		}
		JSONObject wrong = checkSmsCode(phone, r.p("code"));
		if (wrong != null) {
			return wrong;
		}
		smsCodes.remove(phone);
		a.password = r.p("passwd");
		return server.menuInfo(a);
	}

	/** Null if the code is the one sent to the phone, else the error: none sent 100004, another 100006. */
	private JSONObject checkSmsCode(String phone, String code) throws JSONException {
		String sent = smsCodes.get(phone);
		if (sent == null) {
			return WatchServer.error(100004);
		}
		return sent.equals(code) ? null : WatchServer.error(100006);
	}

	/** The session id of the request's cookie, or null. */
	private static String session(Request r) {
		List<String> cookies = r.headers().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String[] kv = cookie.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(SESSION)) {
						return kv[1];
					}
				}
			}
		}
		return null;
	}

	private String token() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte x : bytes) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	/** The code drawn in dark letters on a light ground, crossed by a few lines. */
	private byte[] png(String code) throws IOException {
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xEEF2F6));
		g.fillRect(0, 0, 100, 40);
		g.setStroke(new BasicStroke(1.5f));
		for (int i = 0; i < 3; i++) {
			g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
			g.drawLine(0, random.nextInt(40), 100, random.nextInt(40));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(random.nextInt(100), random.nextInt(100), random.nextInt(100)));
			g.drawString(code.substring(i, i + 1), 8 + i * 22, 29 + random.nextInt(6) - 3);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
