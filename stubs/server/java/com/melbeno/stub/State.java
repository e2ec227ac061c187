// Stand-in for the watch vendor's server data: accounts, tokens, the watches of stubs/server/watches.json,
// who is bound to which watch and pending bind requests; in memory, fresh for each start.
package com.melbeno.stub;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class State {

	static class Account {
		final String phone;
		String password;
		String parentName = "";
		String parentCustomIcon = "";
		String token;
		Binding selected;

		Account(String phone, String password) {
			this.phone = phone;
			this.password = password;
		}
	}

	/** A watch of the data file; data is its whole entry, report times made absolute ("yyyy-MM-dd HH:mm:ss"). */
	static class Watch {
		final int id;
		final String account, password, imei, phone, showName, softversion, sv;
		final JSONObject menu;
		final JSONObject data;
		/** The settings record (getSystemSetting's keys) and the child's info (userInfo's keys), as stored. */
		final JSONObject settings, child;

		Watch(JSONObject w) throws JSONException {
			id = w.getInt("id");
			account = w.getString("account");
			password = w.getString("password");
			imei = w.getString("imei");
			phone = w.getString("phone");
			showName = w.getString("showName");
			softversion = w.getString("softversion");
			sv = w.getString("sv");
			menu = w.getJSONObject("menu");
			settings = w.getJSONObject("settings");
			child = w.getJSONObject("child");
			data = w;
		}
	}

	/** An account bound to a watch; id is the "utid" the app sends back. The admin can hand admin over. */
	static class Binding {
		final int id;
		final Account account;
		final Watch watch;
		boolean admin;

		Binding(int id, Account account, Watch watch, boolean admin) {
			this.id = id;
			this.account = account;
			this.watch = watch;
			this.admin = admin;
		}
	}

	/** A bind request waiting for the watch's admin. */
	static class BindRequest {
		final Account account;
		final Watch watch;

		BindRequest(Account account, Watch watch) {
			this.account = account;
			this.watch = watch;
		}
	}

	final JSONObject version;
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Account> tokens = new HashMap<>();
	final List<Watch> watches = new ArrayList<>();
	final List<Binding> bindings = new ArrayList<>();
	final List<BindRequest> bindRequests = new ArrayList<>();
	private int nextBindingId = 1;
	private int nextFileNumber = 1;
	private final SecureRandom random = new SecureRandom();

	/** Reads the data file; a report's "day" (0 today, -1 yesterday, ...) dates its "time" from today. */
	State(JSONObject file) throws JSONException {
		version = file.getJSONObject("version");
		JSONArray ws = file.getJSONArray("watches");
		LocalDate today = LocalDate.now();
		for (int i = 0; i < ws.length(); i++) {
			JSONObject w = ws.getJSONObject(i);
			for (String list : new String[] {"fixes", "steps", "stepTimes", "acts"}) {
				JSONArray reports = w.getJSONArray(list);
				for (int j = 0; j < reports.length(); j++) {
					JSONObject r = reports.getJSONObject(j);
					String date = today.plusDays(r.getInt("day")).toString();
					r.remove("day");
					if (r.has("time")) {
						r.put("time", date + " " + r.getString("time"));
					} else {
						r.put("date", date);
					}
				}
			}
			watches.add(new Watch(w));
		}
	}

	Account addAccount(String phone, String password) {
		Account a = new Account(phone, password);
		accounts.put(phone, a);
		return a;
	}

	/** The watch whose account or IMEI this is, or null. */
	Watch watch(String accountOrImei) {
		for (Watch w : watches) {
			if (w.account.equals(accountOrImei) || w.imei.equals(accountOrImei)) {
				return w;
			}
		}
		return null;
	}

	List<Binding> bindings(Account a) {
		List<Binding> list = new ArrayList<>();
		for (Binding b : bindings) {
			if (b.account == a) {
				list.add(b);
			}
		}
		return list;
	}

	/** The account's selected binding, or its first one if none is selected (null without a watch). */
	Binding selected(Account a) {
		if (a.selected != null && bindings.contains(a.selected)) {
			return a.selected;
		}
		List<Binding> list = bindings(a);
		return list.isEmpty() ? null : list.get(0);
	}

	Binding admin(Watch w) {
		for (Binding b : bindings) {
			if (b.watch == w && b.admin) {
				return b;
			}
		}
		return null;
	}

	/** Binds the account to the watch (admin if the watch has none); an existing binding is kept. */
	Binding bind(Account a, Watch w) {
		for (Binding b : bindings) {
			if (b.account == a && b.watch == w) {
				return b;
			}
		}
		Binding b = new Binding(nextBindingId++, a, w, admin(w) == null);
		bindings.add(b);
		return b;
	}

	/** The account's number (its place in registration order, from 1). */
	int accountId(Account a) {
		return new ArrayList<>(accounts.values()).indexOf(a) + 1;
	}

	int nextFileNumber() {
		return nextFileNumber++;
	}

	/** Gives the account a new random token; its old one stops working. */
	String newToken(Account a) {
		if (a.token != null) {
			tokens.remove(a.token);
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte x : bytes) {
			sb.append(String.format("%02x", x));
		}
		a.token = sb.toString();
		tokens.put(a.token, a);
		return a.token;
	}
}
