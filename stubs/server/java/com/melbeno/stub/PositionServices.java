// Stand-in for the watch vendor's position services: where the watch is, its track and track counts, all from the
// fixes it reported (watches.json "fixes"); a GPS locate makes it report a GPS fix where it is, a remote
// "photoPosition" makes it take a photo that photoResult lists and getPositionFileStream serves; and the
// continuous-positioning switch, kept in the watch's settings record as "positionOpen".
package com.melbeno.stub;

import com.sun.net.httpserver.Headers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Binding;
import com.melbeno.stub.State.Watch;

class PositionServices {

	/** Times as the app sends them (hours not zero-padded) and as fixes hold them. */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-M-d H:m:s");
	private static final DateTimeFormatter FIX_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter PHOTO_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	/** Accuracy of a GPS fix, in metres. */
	private static final int GPS_RADIUS = 10;

	private final WatchServer server;
	/** The photos each watch took, oldest first: file name to JPEG. */
	private final Map<Watch, Map<String, byte[]>> photos = new HashMap<>();

	PositionServices(WatchServer server) {
		this.server = server;
		server.services.put("userPosition", this::userPosition);
		server.services.put("track", this::track);
		server.services.put("trackcount", this::trackcount);
		server.services.put("photoResult", this::photoResult);
		server.services.put("syncPositionSet", this::syncPositionSet);
		server.rawServices.put("getPositionFileStream", this::getPositionFileStream);
		WatchServer.Service sendT78 = server.services.get("sendT78");
		server.services.put("sendT78", r -> locate(r, sendT78.serve(r)));
		WatchServer.Service doRemote = server.services.get("doRemote");
		server.services.put("doRemote", r -> takePhoto(r, doRemote.serve(r)));
	}

	/** The latest fix; the address only with needAddr=1. */
	private JSONObject userPosition(WatchServer.Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		JSONObject reply = WatchServer.ok();
		JSONObject fix = latest(b.watch);
		if (fix == null) {
			return reply;
		}
		reply.put("terminalid", b.watch.id).put("showName", b.watch.showName)
				.put("lat", fix.getDouble("lat")).put("lng", fix.getDouble("lng"))
				.put("positiontime", fix.getString("time")).put("isgps", fix.getInt("isgps"))
				.put("radius", fix.getInt("radius")).put("speed", fix.optDouble("speed", 0))
				.put("schoolforbidden", fix.optString("schoolforbidden", "0"))
				.put("hasgps", (b.watch.menu.getInt("isgps") & 1) == 1);
		if ("1".equals(r.p("needAddr"))) {
			reply.put("address", fix.getString("address"));
		}
		return reply;
	}

	/** The fixes from beginTime to endTime, oldest first. */
	private JSONObject track(WatchServer.Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		LocalDateTime begin = parse(r.p("beginTime"));
		LocalDateTime end = parse(r.p("endTime"));
		if (begin == null || end == null) {
			return WatchServer.error(100012);
		}
		JSONArray track = new JSONArray();
		for (JSONObject fix : fixes(b.watch)) {
			LocalDateTime t = parse(fix.getString("time"));
			if (!t.isBefore(begin) && !t.isAfter(end)) {
				track.put(new JSONObject().put("lat", fix.getDouble("lat")).put("lng", fix.getDouble("lng"))
						.put("isGps", fix.getInt("isgps")).put("dt", fix.getString("time"))
						.put("speed", fix.optDouble("speed", 0)));
			}
		}
		return WatchServer.ok().put("track", track);
	}

	/** How many fixes each day has, from endTime's day back to beginTime's. */
	private JSONObject trackcount(WatchServer.Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		LocalDateTime begin = parse(r.p("beginTime"));
		LocalDateTime end = parse(r.p("endTime"));
		if (begin == null || end == null) {
			return WatchServer.error(100012);
		}
		JSONArray counts = new JSONArray();
		for (LocalDate d = end.toLocalDate(); !d.isBefore(begin.toLocalDate()); d = d.minusDays(1)) {
			int n = 0;
			for (JSONObject fix : fixes(b.watch)) {
				if (parse(fix.getString("time")).toLocalDate().equals(d)) {
					n++;
				}
			}
			counts.put(new JSONObject().put("date", d.toString()).put("count", n));
		}
		return WatchServer.ok().put("trackcounts", counts);
	}

	/** The photos the watch took on remote command, oldest first. */
	private JSONObject photoResult(WatchServer.Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		JSONArray list = new JSONArray();
		for (String name : photos.getOrDefault(b.watch, Map.of()).keySet()) {
			list.put(new JSONObject().put("fileName", name));
		}
		return WatchServer.ok().put("Photos", list);
	}

	/** One of the watch's photos by picFileName (null: none such). */
	private byte[] getPositionFileStream(WatchServer.Request r, Headers reply) {
		reply.set("Content-Type", "image/jpeg");
		Binding b = server.selected(r);
		return b == null ? null : photos.getOrDefault(b.watch, Map.of()).get(r.p("picFileName"));
	}

	/** Stores positionSet ("0" off, "1" on) as the watch's "positionOpen". */
	private JSONObject syncPositionSet(WatchServer.Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		String set = r.p("positionSet");
		if (!"0".equals(set) && !"1".equals(set)) {
			return WatchServer.error(100012);
		}
		b.watch.settings.put("positionOpen", set);
		return WatchServer.ok();
	}

	/** An accepted GPS locate (positionType 0): the watch reports a GPS fix where it last was, timed now. */
	private JSONObject locate(WatchServer.Request r, JSONObject reply) throws JSONException {
		if (isOk(reply) && "0".equals(r.p("positionType"))) {
			Watch w = server.selected(r).watch;
			JSONObject last = latest(w);
			if (last != null) {
				w.data.getJSONArray("fixes").put(new JSONObject(last.toString())
						.put("time", LocalDateTime.now().format(FIX_TIME)).put("isgps", 1).put("radius", GPS_RADIUS));
			}
		}
		return reply;
	}

	/** An accepted "photoPosition" command: the watch takes a photo, named by its time. */
	private JSONObject takePhoto(WatchServer.Request r, JSONObject reply) throws JSONException, IOException {
		if (isOk(reply) && "photoPosition".equals(r.p("act"))) {
			Watch w = server.selected(r).watch;
			Map<String, byte[]> taken = photos.computeIfAbsent(w, k -> new LinkedHashMap<>());
			String name = LocalDateTime.now().format(PHOTO_TIME) + "_" + w.imei + "_" + (taken.size() + 1) + ".jpg";
			taken.put(name, photo(taken.size()));
		}
		return reply;
	}

	/** A small plain picture, its colour changing from one photo to the next. */
	private static byte[] photo(int n) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(n * 0.17f, 0.5f, 0.9f));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static boolean isOk(JSONObject reply) throws JSONException {
		return reply.getJSONObject("result").getInt("errorcode") == 0;
	}

	/** The watch's fixes, oldest first. */
	private static List<JSONObject> fixes(Watch w) throws JSONException {
		JSONArray a = w.data.getJSONArray("fixes");
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		list.sort((x, y) -> x.optString("time").compareTo(y.optString("time")));
		return list;
	}

	/** The fix the watch reported last (the data file lists them in order; a locate adds one at the end). */
	private static JSONObject latest(Watch w) throws JSONException {
		JSONArray a = w.data.getJSONArray("fixes");
		return a.length() == 0 ? null : a.getJSONObject(a.length() - 1);
	}

	private static LocalDateTime parse(String time) {
		try {
			return time == null ? null : LocalDateTime.parse(time.trim(), TIME);
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
