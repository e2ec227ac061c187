// Stand-in for the watch vendor's server: scene modes, school timetable and daily push. Each watch keeps its
// modes string ("contextualModel") and timetable ("schoolTimetables") as the app writes them, starting from
// its "contextualModel" in watches.json or a plain default; dailyPush offers the stand-in's music and stories,
// whose sound files it serves under the music path (/music/<name>).
package com.melbeno.stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Binding;
import com.melbeno.stub.WatchServer.Request;

class ModeServices {

	/** Flags of the modes 1 to 5 (call "0" open, reject, GPS, chat, ring, shake, "00"); mode 4 is unused. */
	private static final String DEFAULT_MODES = "10000000@00000100@00201100@00000000@00201100";
	/** The class names a new timetable offers, fifteen slots. */
	private static final String[] DEFAULT_CLASSES = {"语文", "数学", "英语", "科学", "音乐", "美术", "体育", "品德",
			"", "", "", "", "", "", ""};
	/** What dailyPush offers: type ("1" music, "2" story), id, file name, tone pitch in Hz. */
	private static final String[][] PUSHES = {
		{"1", "101", "小星星.wav", "523"},
		{"1", "102", "两只老虎.wav", "587"},
		{"1", "103", "摇篮曲.wav", "659"},
		{"2", "201", "小红帽.wav", "392"},
		{"2", "202", "龟兔赛跑.wav", "440"},
		{"2", "203", "三只小猪.wav", "494"},
	};

	private final WatchServer server;
	/** Each watch's modes and periods, by watch id, as last set. */
	private final Map<Integer, String> contextualModels = new HashMap<>();
	/** Each watch's timetable and class names, by watch id, as last set. */
	private final Map<Integer, String> timetables = new HashMap<>();

	ModeServices(WatchServer server) {
		this.server = server;
		server.services.put("getContextualModel", this::getContextualModel);
		server.services.put("setContextualModel", this::setContextualModel);
		server.services.put("getSchoolTimetables", this::getSchoolTimetables);
		server.services.put("setSchoolTimetables", this::setSchoolTimetables);
		server.services.put("dailyPush", this::dailyPush);
		for (String[] p : PUSHES) {
			server.putFile("/music/" + p[2], tone(Integer.parseInt(p[3])));
		}
	}

	private JSONObject getContextualModel(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		String value = contextualModels.get(b.watch.id);
		if (value == null) {
			value = b.watch.data.optString("contextualModel", defaultContextualModel());
		}
		return WatchServer.ok().put("contextualModel", value).put("serverTime", System.currentTimeMillis());
	}

	private JSONObject setContextualModel(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		if (r.p("contextualModel") == null) {
			return WatchServer.error(100012);
		}
		contextualModels.put(b.watch.id, r.p("contextualModel"));
		return WatchServer.ok();
	}

	private JSONObject getSchoolTimetables(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		String value = timetables.get(b.watch.id);
		return WatchServer.ok().put("schoolTimetables", value == null ? defaultTimetable() : value);
	}

	private JSONObject setSchoolTimetables(Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		if (r.p("schoolTimetables") == null) {
			return WatchServer.error(100012);
		}
		timetables.put(b.watch.id, r.p("schoolTimetables"));
		return WatchServer.ok();
	}

	/** The items of the asked type, newest first, each dated a day before the one above it. */
	private JSONObject dailyPush(Request r) throws JSONException {
		if (server.account(r) == null) {
			return WatchServer.error(100003);
		}
		JSONArray list = new JSONArray();
		LocalDate day = LocalDate.now();
		for (String[] p : PUSHES) {
			if (p[0].equals(r.p("type"))) {
				list.put(new JSONObject().put("id", p[1]).put("pushName", p[2]).put("times", day.toString()));
				day = day.minusDays(1);
			}
		}
		return WatchServer.ok().put("DailyPushs", list);
	}

	/** The modes, then seven days (Monday first) holding only the closing "2400-2400,3,day,1". */
	private static String defaultContextualModel() {
		StringBuilder sb = new StringBuilder(DEFAULT_MODES);
		for (int d = 1; d <= 7; d++) {
			sb.append("@@2400-2400,3,").append(d).append(",1");
		}
		return sb.toString();
	}

	/** Seven days ("0" Sunday to "6") of eight empty sections, then the class names, as the app writes them. */
	private static String defaultTimetable() {
		StringBuilder sb = new StringBuilder();
		for (int d = 0; d < 7; d++) {
			sb.append(d).append(",!!!!!!!!@");
		}
		sb.append("#");
		for (String c : DEFAULT_CLASSES) {
			sb.append(c).append("!");
		}
		return sb.toString();
	}

	/** A short plain tone: 0.3 s of 8 kHz 8-bit mono WAV. */
	private static byte[] tone(int hz) {
		int rate = 8000;
		byte[] pcm = new byte[rate * 3 / 10];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate));
		}
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
		h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
				.putShort((short) 1).putShort((short) 8);
		h.put("data".getBytes()).putInt(pcm.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(h.array());
		out.writeBytes(pcm);
		return out.toByteArray();
	}
}
