// Stand-in for the watch vendor's server, the homes' services: switching the selected watch (changeTerminal), the
// selected watch's status from its latest reports (terminalinfo) and the home's tips (menutips).
package com.melbeno.stub;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Account;
import com.melbeno.stub.State.Binding;
import com.melbeno.stub.State.BindRequest;

class HomeServices {

	private final WatchServer server;

	HomeServices(WatchServer server) {
		this.server = server;
		server.services.put("changeTerminal", this::changeTerminal);
		server.services.put("terminalinfo", this::terminalInfo);
		server.services.put("menutips", this::menuTips);
	}

	/** Selects the account's binding "userTerminalId"; the reply is the login reply for that watch. */
	private JSONObject changeTerminal(WatchServer.Request r) throws JSONException {
		Account a = server.account(r);
		if (a == null) {
			return WatchServer.error(100003);
		}
		for (Binding b : server.state.bindings(a)) {
			if (String.valueOf(b.id).equals(r.p("userTerminalId"))) {
				a.selected = b;
				return server.menuInfo(a);
			}
		}
		return WatchServer.error(100012);
	}

	/** Status, battery and mode as reported; time, kind, place and radius of the latest fix; today's steps. */
	private JSONObject terminalInfo(WatchServer.Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		JSONObject w = b.watch.data;
		JSONObject fix = null;
		JSONArray fixes = w.getJSONArray("fixes");
		for (int i = 0; i < fixes.length(); i++) {
			JSONObject f = fixes.getJSONObject(i);
			if (fix == null || f.getString("time").compareTo(fix.getString("time")) > 0) {
				fix = f;
			}
		}
		int step = 0;
		JSONArray steps = w.getJSONArray("steps");
		for (int i = 0; i < steps.length(); i++) {
			if (steps.getJSONObject(i).getString("date").equals(LocalDate.now().toString())) {
				step = steps.getJSONObject(i).getInt("steps");
			}
		}
		return WatchServer.ok().put("status", w.getInt("status")).put("battery", w.getInt("battery"))
				.put("contextualModelSetting", w.getInt("contextualModelSetting")).put("step", step)
				.put("time", fix.getString("time")).put("isGps", fix.getInt("isgps")).put("isgps", fix.getInt("isgps"))
				.put("lat", fix.getDouble("lat")).put("lng", fix.getDouble("lng")).put("radius", fix.getInt("radius"))
				.put("address", "1".equals(r.p("needAddr")) ? fix.getString("address") : "");
	}

	/**
	 * Today's activity messages and (with needTrack) fixes, counted; the newest family and private chat message
	 * ids; bind requests waiting for this admin.
	 */
	private JSONObject menuTips(WatchServer.Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		String today = LocalDate.now().toString();
		int requests = 0;
		for (BindRequest br : server.state.bindRequests) {
			if (b.admin && br.watch == b.watch) {
				requests++;
			}
		}
		return WatchServer.ok().put("date", today).put("act", countToday(b.watch.data.getJSONArray("acts"), today))
				.put("track", "1".equals(r.p("needTrack")) ? countToday(b.watch.data.getJSONArray("fixes"), today) : -1)
				.put("newMsgId", server.chatServices.newestId(b, false))
				.put("newPtpMsgId", server.chatServices.newestId(b, true)).put("bindRequestCount", requests);
	}

	private static int countToday(JSONArray reports, String today) throws JSONException {
		int n = 0;
		for (int i = 0; i < reports.length(); i++) {
			if (reports.getJSONObject(i).getString("time").startsWith(today)) {
				n++;
			}
		}
		return n;
	}
}
