// Stand-in for the watch vendor's server: the watch and its people. The child's info and head picture, who is
// bound to a watch and the bind requests its admin allows or rejects, the account's watches (bind, unbind),
// the watch's contacts (its family and the watches it befriended, "friends" in watches.json), its activity
// messages (its "acts" reports) and its product info ("product").
package com.melbeno.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Account;
import com.melbeno.stub.State.Binding;
import com.melbeno.stub.State.BindRequest;
import com.melbeno.stub.State.Watch;
import com.melbeno.stub.WatchServer.Request;

class PeopleServices {

	private final WatchServer server;
	private final State state;
	/** Each watch's watch contacts, as the data file's "friends" give them; deleting one removes it here. */
	private final Map<Watch, List<Watch>> friends = new HashMap<>();

	PeopleServices(WatchServer server) {
		this.server = server;
		this.state = server.state;
		for (Watch w : state.watches) {
			List<Watch> list = new ArrayList<>();
			JSONArray fs = w.data.optJSONArray("friends");
			for (int i = 0; fs != null && i < fs.length(); i++) {
				list.add(state.watch(fs.optString(i)));
			}
			friends.put(w, list);
		}
		server.services.put("updateUserInfo", this::updateUserInfo);
		server.services.put("uploadTerminalHeadPic", this::uploadTerminalHeadPic);
		server.services.put("showTerminalBindInfo", this::showTerminalBindInfo);
		server.services.put("deleteTerminalBindInfo", this::deleteTerminalBindInfo);
		server.services.put("setTerminalAdmin", this::setTerminalAdmin);
		server.services.put("allowTerminalBindRequest", this::allowTerminalBindRequest);
		server.services.put("rejectTerminalBindRequest", this::rejectTerminalBindRequest);
		server.services.put("bindInfo", this::bindInfo);
		server.services.put("bindTerminal", this::bindTerminal);
		server.services.put("unBindTerminal", this::unBindTerminal);
		server.services.put("getPtpContacts", this::getPtpContacts);
		server.services.put("updateContacts", this::updateContacts);
		server.services.put("terminalsyncmsg", this::terminalsyncmsg);
		server.services.put("productinfo", this::productinfo);
	}

	// ---- the child

	/** The admin stores the child's info: a built-in "icon" clears the custom one, a "customIcon" replaces it. */
	private JSONObject updateUserInfo(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		if (!b.admin) {
			return WatchServer.error(100013);
		}
		JSONObject child = b.watch.child;
		if (r.p("icon") != null) {
			child.put("icon", r.p("icon")).put("customIcon", "");
		} else if (r.p("customIcon") != null) {
			child.put("customIcon", r.p("customIcon"));
		}
		child.put("nickName", r.p("userName")).put("gender", r.p("gender")).put("mobile", r.p("mobile"))
				.put("publicName", r.p("publicName"));
		return WatchServer.ok();
	}

	/**
	 * Stores part "pic" where HttpConstant.getTerminalHeadPicUrl serves it: name "&lt;terminalId&gt;_&lt;time&gt;_&lt;n&gt;.jpg".
	 * The child's record takes it when the info is saved with it.
	 */
	private JSONObject uploadTerminalHeadPic(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		byte[] pic = r.files().get("pic");
		if (pic == null) {
			return WatchServer.error(100012);
		}
		int id = b.watch.id;
		String name = id + "_" + System.currentTimeMillis() + "_" + state.nextFileNumber() + ".jpg";
		server.putFile(String.format("/userhead/0/%03d/%03d/%s", id / 1000, id % 1000, name), pic);
		return WatchServer.ok().put("fileName", name);
	}

	// ---- the admin's page: the watch's other users and the requests to bind it

	/** The selected binding if its account is the watch's admin, else null (see adminError). */
	private Binding admin(Request r) {
		Binding b = server.selected(r);
		return b != null && b.admin ? b : null;
	}

	private JSONObject adminError(Request r) throws JSONException {
		return WatchServer.error(server.selected(r) == null ? 100003 : 100013);
	}

	/** A request's id: its account's number (an account asks a watch once). */
	private BindRequest request(Watch w, String id) {
		for (BindRequest br : state.bindRequests) {
			if (br.watch == w && String.valueOf(state.accountId(br.account)).equals(id)) {
				return br;
			}
		}
		return null;
	}

	private Binding binding(String id) {
		for (Binding b : state.bindings) {
			if (String.valueOf(b.id).equals(id)) {
				return b;
			}
		}
		return null;
	}

	/** The admin page's lists for the admin's watch. */
	private JSONObject adminPage(Binding admin) throws JSONException {
		JSONArray users = new JSONArray();
		for (Binding b : state.bindings) {
			if (b.watch == admin.watch && b != admin) {
				users.put(new JSONObject().put("id", b.id).put("userPhone", b.account.phone));
			}
		}
		JSONArray requests = new JSONArray();
		for (BindRequest br : state.bindRequests) {
			if (br.watch == admin.watch) {
				requests.put(new JSONObject().put("id", state.accountId(br.account)).put("userPhone", br.account.phone));
			}
		}
		return WatchServer.ok().put("terminalUser", users).put("terminalBindRequestUser", requests);
	}

	private JSONObject showTerminalBindInfo(Request r) throws JSONException {
		Binding admin = admin(r);
		return admin == null ? adminError(r) : adminPage(admin);
	}

	private JSONObject deleteTerminalBindInfo(Request r) throws JSONException {
		Binding admin = admin(r);
		if (admin == null) {
			return adminError(r);
		}
		Binding b = binding(r.p("userTerminalId"));
		if (b == null || b.watch != admin.watch || b == admin) {
			return WatchServer.error(100015);
		}
		state.bindings.remove(b);
		return adminPage(admin);
	}

	private JSONObject setTerminalAdmin(Request r) throws JSONException {
		Binding admin = admin(r);
		if (admin == null) {
			return adminError(r);
		}
		Binding b = binding(r.p("userTerminalId"));
		if (b == null || b.watch != admin.watch) {
			return WatchServer.error(100015);
		}
		admin.admin = false;
		b.admin = true;
		return WatchServer.ok();
	}

	/** Allowing binds the requester to the admin's watch. */
	private JSONObject allowTerminalBindRequest(Request r) throws JSONException {
		Binding admin = admin(r);
		if (admin == null) {
			return adminError(r);
		}
		BindRequest br = request(admin.watch, r.p("bindRequestId"));
		if (br == null) {
			return WatchServer.error(100015);
		}
		state.bindRequests.remove(br);
		state.bind(br.account, br.watch);
		return adminPage(admin);
	}

	private JSONObject rejectTerminalBindRequest(Request r) throws JSONException {
		Binding admin = admin(r);
		if (admin == null) {
			return adminError(r);
		}
		BindRequest br = request(admin.watch, r.p("bindRequestId"));
		if (br == null) {
			return WatchServer.error(100015);
		}
		state.bindRequests.remove(br);
		return adminPage(admin);
	}

	// ---- the account's watches

	private JSONObject bindInfo(Request r) throws JSONException {
		Account a = server.account(r);
		return a == null ? WatchServer.error(100003) : lists(WatchServer.ok(), a);
	}

	private JSONObject lists(JSONObject reply, Account a) throws JSONException {
		return reply.put("uts", server.uts(a)).put("brs", server.brs(a));
	}

	/**
	 * Binds a watch by its account and password, or by IMEI (watches of type I9（P） only). A watch that has an
	 * admin gets a request to the admin instead (100021, the lists with it).
	 */
	private JSONObject bindTerminal(Request r) throws JSONException {
		Account a = server.account(r);
		if (a == null) {
			return WatchServer.error(100003);
		}
		String imei = r.p("imei");
		Watch w = state.watch(imei != null ? imei : r.p("loginName"));
		if (w == null) {
			return WatchServer.error(100034);
		}
		if (imei != null && !"I9（P）".equals(w.softversion)) {
			return WatchServer.error(100035);
		}
		if (imei == null && !w.password.equals(r.p("loginPasswd"))) {
			return WatchServer.error(100009);
		}
		for (Binding b : state.bindings(a)) {
			if (b.watch == w) {
				return WatchServer.error(100011);
			}
		}
		for (BindRequest br : state.bindRequests) {
			if (br.account == a && br.watch == w) {
				return WatchServer.error(100022);
			}
		}
		if (state.admin(w) != null) {
			state.bindRequests.add(new BindRequest(a, w));
			return lists(WatchServer.error(100021), a);
		}
		state.bind(a, w);
		JSONObject reply = WatchServer.ok().put("terminalId", String.valueOf(w.id));
		for (String k : new String[] {"nickName", "icon", "customIcon", "mobile"}) {
			reply.put(k, w.child.getString(k));
		}
		return lists(reply, a);
	}

	/** An admin can't leave a watch that others still use (100014): the admin hands over first. */
	private JSONObject unBindTerminal(Request r) throws JSONException {
		Account a = server.account(r);
		if (a == null) {
			return WatchServer.error(100003);
		}
		Binding b = binding(r.p("userTerminalId"));
		if (b == null || b.account != a) {
			return WatchServer.error(100015);
		}
		if (b.admin) {
			for (Binding other : state.bindings) {
				if (other.watch == b.watch && other != b) {
					return WatchServer.error(100014);
				}
			}
		}
		state.bindings.remove(b);
		return lists(WatchServer.ok(), a);
	}

	// ---- the watch's contacts

	/** Its family (type 0: the accounts bound to it) and its watch contacts (type 1, id = the watch's id). */
	private JSONObject getPtpContacts(Request r) throws JSONException {
		Binding sel = server.selected(r);
		if (sel == null) {
			return WatchServer.error(100003);
		}
		JSONArray contacts = new JSONArray();
		for (Binding b : state.bindings) {
			if (b.watch == sel.watch) {
				Account p = b.account;
				contacts.put(new JSONObject().put("id", state.accountId(p)).put("type", 0)
						.put("name", p.parentName.isEmpty() ? p.phone : p.parentName).put("contactKey", p.phone)
						.put("iconType", p.parentCustomIcon.isEmpty() ? 0 : 1).put("icon", p.parentCustomIcon));
			}
		}
		for (Watch f : friends.get(sel.watch)) {
			boolean custom = f.child.getString("customIcon").length() > 0;
			contacts.put(new JSONObject().put("id", f.id).put("type", 1).put("name", f.child.getString("nickName"))
					.put("contactKey", f.phone).put("iconType", custom ? 1 : 0)
					.put("icon", f.child.getString(custom ? "customIcon" : "icon")));
		}
		return WatchServer.ok().put("contacts", contacts);
	}

	/** Removes the watch contacts whose ids "delId" lists (comma separated) from the selected watch. */
	private JSONObject updateContacts(Request r) throws JSONException {
		Binding sel = server.selected(r);
		if (sel == null) {
			return WatchServer.error(100003);
		}
		List<String> ids = Arrays.asList(r.p("delId") == null ? new String[0] : r.p("delId").split(","));
		friends.get(sel.watch).removeIf(f -> ids.contains(String.valueOf(f.id)));
		return WatchServer.ok();
	}

	// ---- the watch's activity messages and product info

	/** The selected watch's reported activities, newest first; a message names the watch by its IMEI in 【】. */
	private JSONObject terminalsyncmsg(Request r) throws JSONException {
		Binding sel = server.selected(r);
		if (sel == null) {
			return WatchServer.error(100003);
		}
		List<JSONObject> reports = new ArrayList<>();
		JSONArray acts = sel.watch.data.getJSONArray("acts");
		for (int i = 0; i < acts.length(); i++) {
			reports.add(acts.getJSONObject(i));
		}
		reports.sort((x, y) -> y.optString("time").compareTo(x.optString("time")));
		JSONArray list = new JSONArray();
		for (JSONObject act : reports) {
			list.put(new JSONObject().put("actType", act.getString("type")).put("actName", act.getString("name"))
					.put("actTime", act.getString("time"))
					.put("actMsg", "【" + sel.watch.imei + "】" + act.getString("msg")));
		}
		return WatchServer.ok().put("acts", list);
	}

	private JSONObject productinfo(Request r) throws JSONException {
		Binding sel = server.selected(r);
		if (sel == null) {
			return WatchServer.error(100003);
		}
		Watch w = sel.watch;
		JSONObject product = w.data.getJSONObject("product");
		return WatchServer.ok().put("cpxh", w.softversion).put("jqch", w.imei).put("jhzh", w.account)
				.put("zcsj", product.getString("registered")).put("dwlx", w.menu.getInt("isgps"))
				.put("jxs", product.getString("dealer")).put("xzdq", product.getString("region")).put("rjbb", w.sv);
	}
}
