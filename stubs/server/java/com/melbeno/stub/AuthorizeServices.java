// Stand-in for the vendor server's app-use requests: a watch asks whether its child may use an app (the
// "allowRequests" in its reports in watches.json, or one raised now); a parent bound to it answers within two
// minutes with 0, 10, 20 or 30 minutes, after which the watch's "defaultAllowTime" applies.
package com.melbeno.stub;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Account;
import com.melbeno.stub.State.Binding;
import com.melbeno.stub.State.Watch;

class AuthorizeServices {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** A parent's answer to a request: minutes allowed (0 = not allowed) and when. */
	private record Answer(int minutes, LocalDateTime time) {
	}

	private final WatchServer server;
	private final Map<Integer, Answer> answers = new HashMap<>();

	/** Dates each reported request's "time" from its "day" (0 today, -1 yesterday), as State does for reports. */
	AuthorizeServices(WatchServer server) throws JSONException {
		this.server = server;
		LocalDate today = LocalDate.now();
		for (Watch w : server.state.watches) {
			JSONArray requests = w.data.getJSONArray("allowRequests");
			for (int i = 0; i < requests.length(); i++) {
				JSONObject q = requests.getJSONObject(i);
				q.put("time", today.plusDays(q.getInt("day")) + " " + q.getString("time"));
				q.remove("day");
			}
		}
		server.services.put("queryAllowRequestById", this::queryAllowRequestById);
		server.services.put("setAllowRequest", this::setAllowRequest);
	}

	/** The watch asks now to use this app; returns the request's id (the one its push names). */
	String raise(Watch w, String appName) throws JSONException {
		int id = 0;
		for (Watch x : server.state.watches) {
			JSONArray requests = x.data.getJSONArray("allowRequests");
			for (int i = 0; i < requests.length(); i++) {
				id = Math.max(id, requests.getJSONObject(i).getInt("id"));
			}
		}
		w.data.getJSONArray("allowRequests").put(new JSONObject().put("id", id + 1)
				.put("time", LocalDateTime.now().format(TIME)).put("appName", appName));
		return String.valueOf(id + 1);
	}

	/** Param allowRequestId: the request, its watch and the answer given (isCheck 1) or not yet (0). */
	private JSONObject queryAllowRequestById(WatchServer.Request r) throws JSONException {
		Account a = server.account(r);
		if (a == null) {
			return WatchServer.error(100003);
		}
		Found f = find(r.p("allowRequestId"));
		if (f == null) {
			return WatchServer.error(100015);
		}
		if (!bound(a, f.watch())) {
			return WatchServer.error(100012);
		}
		Answer answer = answers.get(f.request().getInt("id"));
		return WatchServer.ok().put("type", 1).put("terminalId", f.watch().id)
				.put("appName", f.request().getString("appName")).put("createTime", f.request().getString("time"))
				.put("nowTime", LocalDateTime.now().format(TIME))
				.put("defaultAllowTime", f.watch().data.getString("defaultAllowTime"))
				.put("isCheck", answer == null ? 0 : 1)
				.put("checkAllowTime", answer == null ? "" : String.valueOf(answer.minutes()))
				.put("checkTime", answer == null ? "" : answer.time().format(TIME));
	}

	/**
	 * Params terminalId, allowRequestId, minute (0, 10, 20, 30): stores the answer. An answered request refuses
	 * with 100030 + its minutes / 10; one raised two minutes ago or more with 100029.
	 */
	private JSONObject setAllowRequest(WatchServer.Request r) throws JSONException {
		Account a = server.account(r);
		if (a == null) {
			return WatchServer.error(100003);
		}
		Found f = find(r.p("allowRequestId"));
		if (f == null) {
			return WatchServer.error(100015);
		}
		if (!bound(a, f.watch()) || !String.valueOf(f.watch().id).equals(r.p("terminalId"))
				|| !Set.of("0", "10", "20", "30").contains(r.p("minute"))) {
			return WatchServer.error(100012);
		}
		int id = f.request().getInt("id");
		if (answers.containsKey(id)) {
			return WatchServer.error(100030 + answers.get(id).minutes() / 10);
		}
		LocalDateTime now = LocalDateTime.now();
		if (Duration.between(LocalDateTime.parse(f.request().getString("time"), TIME), now).getSeconds() >= 120) {
			return WatchServer.error(100029);
		}
		answers.put(id, new Answer(Integer.parseInt(r.p("minute")), now));
		return WatchServer.ok();
	}

	private record Found(Watch watch, JSONObject request) {
	}

	/** The reported request with this id and its watch, or null. */
	private Found find(String id) throws JSONException {
		for (Watch w : server.state.watches) {
			JSONArray requests = w.data.getJSONArray("allowRequests");
			for (int i = 0; i < requests.length(); i++) {
				if (String.valueOf(requests.getJSONObject(i).getInt("id")).equals(id)) {
					return new Found(w, requests.getJSONObject(i));
				}
			}
		}
		return null;
	}

	private boolean bound(Account a, Watch w) {
		for (Binding b : server.state.bindings(a)) {
			if (b.watch == w) {
				return true;
			}
		}
		return false;
	}
}
