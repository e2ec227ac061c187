// Stand-in for the watch vendor's server: the watch's steps, its step target and the wear check. Steps come from
// the watch's "stepTimes" reports in watches.json (steps walked, each by a time; a day's reports add up to its
// "steps" total), the target starts as its "stepTarget" ("" when never set), and a wear check (sendT28) is
// answered as the watch answers it: an activity message of its "worn" state, which terminalsyncmsg then lists.
package com.melbeno.stub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Binding;
import com.melbeno.stub.State.Watch;
import com.melbeno.stub.WatchServer.Request;

class StepServices {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final WatchServer server;
	/** Each watch's step target, as the app last set it. */
	private final Map<Watch, String> targets = new HashMap<>();

	StepServices(WatchServer server) {
		this.server = server;
		for (Watch w : server.state.watches) {
			targets.put(w, w.data.optString("stepTarget"));
		}
		server.services.put("initLatestStep", this::initLatestStep);
		server.services.put("initStepsDistribution", this::initStepsDistribution);
		server.services.put("initMovingTarget", this::initMovingTarget);
		server.services.put("setMovingTarget", this::setMovingTarget);
		server.services.put("sendT28", this::sendT28);
	}

	/** The watch's step reports, oldest first. */
	private static List<JSONObject> stepReports(Watch w) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray reports = w.data.getJSONArray("stepTimes");
		for (int i = 0; i < reports.length(); i++) {
			list.add(reports.getJSONObject(i));
		}
		list.sort((x, y) -> x.optString("time").compareTo(y.optString("time")));
		return list;
	}

	/** The count of the watch's latest reported day and the time of its last report ("0", "" without any). */
	private JSONObject initLatestStep(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		List<JSONObject> reports = stepReports(b.watch);
		if (reports.isEmpty()) {
			return WatchServer.ok().put("latestStep", "0").put("latestUpdateTime", "");
		}
		String last = reports.get(reports.size() - 1).getString("time");
		int steps = 0;
		for (JSONObject s : reports) {
			if (s.getString("time").startsWith(last.substring(0, 10))) {
				steps += s.getInt("steps");
			}
		}
		return WatchServer.ok().put("latestStep", String.valueOf(steps)).put("latestUpdateTime", last);
	}

	/**
	 * The reports from beginTime to endTime ("yyyy-MM-dd HH:mm:ss"): type 1 each by its time, type 2 summed by day
	 * ("time" then the day, "yyyy-MM-dd").
	 */
	private JSONObject initStepsDistribution(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		String begin = r.p("beginTime");
		String end = r.p("endTime");
		String type = r.p("type");
		if (begin == null || end == null || !("1".equals(type) || "2".equals(type))) {
			return WatchServer.error(100012);
		}
		JSONArray steps = new JSONArray();
		Map<String, Integer> days = new TreeMap<>();
		for (JSONObject s : stepReports(b.watch)) {
			String time = s.getString("time");
			if (time.compareTo(begin) < 0 || time.compareTo(end) > 0) {
				continue;
			}
			if ("1".equals(type)) {
				steps.put(new JSONObject().put("step", String.valueOf(s.getInt("steps"))).put("time", time));
			} else {
				days.merge(time.substring(0, 10), s.getInt("steps"), Integer::sum);
			}
		}
		for (Map.Entry<String, Integer> day : days.entrySet()) {
			steps.put(new JSONObject().put("step", String.valueOf(day.getValue())).put("time", day.getKey()));
		}
		return WatchServer.ok().put("Steps", steps);
	}

	private JSONObject initMovingTarget(Request r) throws JSONException {
		Binding b = server.selected(r);
		return b == null ? WatchServer.error(100003) : WatchServer.ok().put("stepValue", targets.get(b.watch));
	}

	/** Stores the target, a count of steps. */
	private JSONObject setMovingTarget(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		String value = r.p("stepValue");
		if (value == null || !value.matches("[1-9][0-9]*")) {
			return WatchServer.error(100012);
		}
		targets.put(b.watch, value);
		return WatchServer.ok();
	}

	/**
	 * The wear check, in place of the shared commands' plain acceptance (and recorded as they are). The watch
	 * answers with an activity message, type "13" worn or "10" not worn, whose text follows its name in 【】 after
	 * a "：". It is dated now, or just after the watch's last message if that one is dated later (the data file's
	 * times of today may lie ahead of now).
	 */
	private JSONObject sendT28(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		JSONArray acts = b.watch.data.getJSONArray("acts");
		LocalDateTime time = LocalDateTime.now().withNano(0);
		for (int i = 0; i < acts.length(); i++) {
			LocalDateTime t = LocalDateTime.parse(acts.getJSONObject(i).getString("time"), TIME);
			if (!t.isBefore(time)) {
				time = t.plusSeconds(1);
			}
		}
		boolean worn = b.watch.data.getBoolean("worn");
		acts.put(new JSONObject().put("time", time.format(TIME)).put("type", worn ? "13" : "10").put("name", "佩戴检测")
				.put("msg", worn ? "：手表已佩戴" : "：手表未佩戴"));
		return WatchServer.ok();
	}
}
