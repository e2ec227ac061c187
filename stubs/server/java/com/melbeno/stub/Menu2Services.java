// Stand-in for the watch vendor's server, the type-2 home's services: the home's tips (menu2tips) computed from the
// selected watch's reports and app data in watches.json ("apps", "playMinutes", "school", "flows", "gpsKey",
// "allowRequests", ...), and the watch's use mode with its password, guardians, unanswered-call, power-saving and
// shutdown settings (getAppFreeUse / setAppFreeUse), kept per watch.
package com.melbeno.stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Binding;
import com.melbeno.stub.State.BindRequest;
import com.melbeno.stub.State.Watch;
import com.melbeno.stub.WatchServer.Request;

class Menu2Services {

	/** The mode record's keys that getAppFreeUse answers and setAppFreeUse sends under the same name. */
	private static final String[] MODEL_KEYS = {"noManGetCallTime", "guardian1", "guardian2", "heartbeat",
			"nightPowerSave", "lowPowerPowerSave"};

	private final WatchServer server;
	/** Each watch's mode record, from its "modelSet" in the data file; setAppFreeUse stores into it. */
	private final Map<Watch, JSONObject> models = new HashMap<>();

	Menu2Services(WatchServer server) throws JSONException {
		this.server = server;
		for (Watch w : server.state.watches) {
			JSONObject m = w.data.optJSONObject("modelSet");
			JSONObject model = new JSONObject().put("appFreeUse", m == null ? 0 : m.optInt("appFreeUse"))
					.put("unlockPasswd", m == null ? "" : m.optString("unlockPasswd"));
			for (String k : MODEL_KEYS) {
				model.put(k, m == null ? "" : m.optString(k));
			}
			models.put(w, model);
		}
		server.services.put("menu2tips", this::menu2tips);
		server.services.put("getAppFreeUse", this::getAppFreeUse);
		server.services.put("setAppFreeUse", this::setAppFreeUse);
	}

	/** The selected watch's state, reports and app counts, with the notices it calls for. */
	private JSONObject menu2tips(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		Watch w = b.watch;
		JSONObject d = w.data;
		LocalDateTime now = LocalDateTime.now();
		String today = now.toLocalDate().toString();
		JSONObject reply = WatchServer.ok();

		int requests = 0;
		for (BindRequest br : server.state.bindRequests) {
			if (b.admin && br.watch == w) {
				requests++;
			}
		}
		reply.put("bindRequestCount", requests);
		reply.put("battery", d.getInt("battery")).put("status", d.getInt("status"));
		reply.put("appFreeUse", models.get(w).getInt("appFreeUse"));

		// today's activity messages and app-use requests
		int acts = 0;
		JSONArray actList = d.getJSONArray("acts");
		for (int i = 0; i < actList.length(); i++) {
			if (actList.getJSONObject(i).getString("time").startsWith(today)) {
				acts++;
			}
		}
		int appRequests = 0;
		JSONArray requestList = reports(d, "allowRequests");
		for (int i = 0; i < requestList.length(); i++) {
			if (requestList.getJSONObject(i).getString("time").startsWith(today)) {
				appRequests++;
			}
		}
		reply.put("countAllowRequestDate", today).put("countAct", acts).put("countAllowRequest", appRequests);

		// the watch's apps: controlled, not yet given a level, blacklisted, blocked starts, the app centre's
		int controlled = 0, unset = 0, blacklist = 0, intercepts = 0, center = 0, centerInstalled = 0;
		JSONArray apps = reports(d, "apps");
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			boolean installed = app.getBoolean("installed");
			if (app.getString("level").length() > 0) {
				controlled++;
			} else if (installed) {
				unset++;
			}
			if (app.getBoolean("blacklist")) {
				blacklist++;
			}
			intercepts += app.getInt("intercepts");
			if (app.getBoolean("center")) {
				center++;
				if (installed) {
					centerInstalled++;
				}
			}
		}
		reply.put("countRunLevelControl", controlled).put("countRunLevelUnset", unset).put("countBlackList", blacklist)
				.put("countAppIntercept", intercepts).put("countAppCenter", center)
				.put("countAppCenterInstalled", centerInstalled);

		JSONObject play = d.optJSONObject("playMinutes");
		reply.put("restMinutes", play == null ? 0 : Math.max(0, play.getInt("limit") - play.getInt("used")));

		// the week's class times, 8 a day from Monday; the weekend has none
		JSONObject school = d.optJSONObject("school");
		List<String> range = new ArrayList<>();
		for (int day = 0; day < 7 && school != null; day++) {
			for (int i = 0; i < 8; i++) {
				range.add(day < 5 ? school.getJSONArray("weekdayClasses").optString(i) : "");
			}
		}
		reply.put("schoolTimeRange", String.join(",", range));
		reply.put("studyForbiddenKey", school == null ? 0 : school.getInt("forbidden"));
		reply.put("serverTime", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));

		// this month's data use, and its notice once it passes the watch's mark
		long flow = 0;
		JSONArray flows = reports(d, "flows");
		for (int i = 0; i < flows.length(); i++) {
			JSONObject f = flows.getJSONObject(i);
			LocalDate date = now.toLocalDate().plusDays(f.getInt("day"));
			if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth()) {
				flow += f.getLong("bytes");
			}
		}
		long mark = d.optLong("flowNoticeBytes");
		reply.put("monthGprsFlow", flow).put("noticeGprs", mark > 0 && flow >= mark ? 1 : 0);

		// the latest fix
		JSONObject fix = null;
		JSONArray fixes = d.getJSONArray("fixes");
		for (int i = 0; i < fixes.length(); i++) {
			JSONObject f = fixes.getJSONObject(i);
			if (fix == null || f.getString("time").compareTo(fix.getString("time")) > 0) {
				fix = f;
			}
		}
		reply.put("lat", fix == null ? 0 : fix.getDouble("lat")).put("lng", fix == null ? 0 : fix.getDouble("lng"))
				.put("isGps", fix == null ? 0 : fix.getInt("isgps")).put("radius", fix == null ? 0 : fix.getInt("radius"));

		// when the watch's GPS key was last switched on
		JSONObject key = d.optJSONObject("gpsKey");
		long keyTime = 0;
		if (key != null) {
			keyTime = LocalDateTime.parse(now.toLocalDate().plusDays(key.getInt("day")) + "T" + key.getString("time"))
					.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		}
		reply.put("gpsKeyStatus", key == null ? "0" : key.getString("status")).put("gpsKeyTime", String.valueOf(keyTime));

		// the quick-connect notice, and the update notice when newer software than the watch's is out
		String latest = d.optString("latestSv", w.sv);
		reply.put("noticeQuickSync", d.optInt("quickSync")).put("noticeUpdate", latest.equals(w.sv) ? 0 : 1)
				.put("versionName", latest);
		return reply;
	}

	/** The selected watch's mode record; the unanswered-call and shutdown switches are its settings'. */
	private JSONObject getAppFreeUse(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		JSONObject model = models.get(b.watch);
		JSONObject reply = WatchServer.ok().put("appFreeUse", model.getInt("appFreeUse"))
				.put("unlockPasswd", model.getString("unlockPasswd"));
		for (String k : MODEL_KEYS) {
			reply.put(k, model.getString(k));
		}
		return reply.put("noManGetCallSet", b.watch.settings.optString("noManGetCallSet", "0"))
				.put("shutdownPasswdOpen", b.watch.settings.optString("turnOffNeedPwd", "0"));
	}

	/** Stores the mode ("freeUse"), the password ("passwd") and the other values sent. */
	private JSONObject setAppFreeUse(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		JSONObject model = models.get(b.watch);
		model.put("appFreeUse", Integer.parseInt(r.p("freeUse"))).put("unlockPasswd", r.p("passwd"));
		for (String k : MODEL_KEYS) {
			if (r.p(k) != null) {
				model.put(k, r.p(k));
			}
		}
		b.watch.settings.put("noManGetCallSet", r.p("noManGetCallSet")).put("turnOffNeedPwd", r.p("shutdownPasswdOpen"));
		return WatchServer.ok();
	}

	/** The watch's list under this key in the data file (empty without one). */
	private static JSONArray reports(JSONObject data, String key) {
		JSONArray list = data.optJSONArray(key);
		return list == null ? new JSONArray() : list;
	}
}
