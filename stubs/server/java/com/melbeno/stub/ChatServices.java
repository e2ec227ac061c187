// Stand-in for the watch vendor's chat services: the family chat of each watch and each parent's private chat
// with it (ptp=1). The watches' own messages are the "chats" reports of stubs/server/watches.json; parents'
// messages are what the app sends. Messages, their voice and picture files are kept here, fresh for each start.
package com.melbeno.stub;

import com.sun.net.httpserver.Headers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Account;
import com.melbeno.stub.State.Binding;
import com.melbeno.stub.State.Watch;

class ChatServices {

	/** Messages in one page of getMsgs (the reply's "op"). */
	static final int PAGE = 10;

	/** A chat message; from is null when the watch sent it; with is the parent of a private one (null: the admin). */
	private static class Msg {
		int id;
		Watch watch;
		Account from;
		boolean ptp;
		Account with;
		int streamType;
		String message;
		int voiceLen;
		int streamFunction;
		String fileName;
		byte[] file;
		long time;
	}

	private final WatchServer server;
	private final List<Msg> msgs = new ArrayList<>();
	private int nextId = 1;

	ChatServices(WatchServer server) throws JSONException, IOException {
		this.server = server;
		for (Watch w : server.state.watches) {
			JSONArray chats = w.data.optJSONArray("chats");
			for (int i = 0; chats != null && i < chats.length(); i++) {
				fromWatch(w, chats.getJSONObject(i));
			}
		}
		server.services.put("getMsgs", this::getMsgs);
		server.services.put("sendTxt", this::sendTxt);
		server.services.put("sendVoice", this::sendVoice);
		server.services.put("deleteMsg", this::deleteMsg);
		server.rawServices.put("getFileStream", this::getFileStream);
	}

	/** A report of the watch: a voice (streamType 1, voiceLen, streamFunction 1 for a remote recording) or a photo (6). */
	private void fromWatch(Watch w, JSONObject r) throws JSONException, IOException {
		Msg m = new Msg();
		m.id = nextId++;
		m.watch = w;
		m.ptp = r.optInt("ptp") == 1;
		m.streamType = r.getInt("streamType");
		LocalDateTime at = LocalDate.now().plusDays(r.getInt("day")).atTime(LocalTime.parse(r.getString("time")));
		m.time = at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		if (m.streamType == 1) {
			m.voiceLen = r.getInt("voiceLen");
			m.streamFunction = r.optInt("streamFunction");
			m.fileName = m.id + ".amr";
			m.file = amr(m.voiceLen);
		} else {
			m.fileName = m.id + ".png";
			m.file = png(0x3080C0 + m.id * 0x101010);
		}
		msgs.add(m);
	}

	/** Silent AMR-NB audio of this many seconds (50 frames of 13 bytes a second). */
	private static byte[] amr(int seconds) {
		byte[] header = "#!AMR\n".getBytes();
		byte[] b = new byte[header.length + seconds * 50 * 13];
		System.arraycopy(header, 0, b, 0, header.length);
		for (int i = header.length; i < b.length; i += 13) {
			b[i] = 0x04;
		}
		return b;
	}

	/** A small plain photo of one colour. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb & 0xFFFFFF));
		g.fillRect(0, 0, 64, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Whether the account of binding b sees m in the chat ptp (0 family, 1 private). */
	private boolean sees(Binding b, Msg m, boolean ptp) {
		if (m.watch != b.watch || m.ptp != ptp) {
			return false;
		}
		return !ptp || m.with == b.account || (m.with == null && state().admin(b.watch) == b);
	}

	/** The id of the newest message that binding b sees in the chat ptp, 0 without one. */
	int newestId(Binding b, boolean ptp) {
		for (int i = msgs.size() - 1; i >= 0; i--) {
			if (sees(b, msgs.get(i), ptp)) {
				return msgs.get(i).id;
			}
		}
		return 0;
	}

	private State state() {
		return server.state;
	}

	/** id 0: the newest page; "-id": the page older than id; "id": all newer than id. Newest first. */
	private JSONObject getMsgs(WatchServer.Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		int id = Integer.parseInt(r.p("id"));
		boolean ptp = "1".equals(r.p("ptp"));
		List<Msg> page = new ArrayList<>();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			Msg m = msgs.get(i);
			if (sees(b, m, ptp) && (id == 0 || (id < 0 ? m.id < -id : m.id > id))) {
				if (id <= 0 && page.size() == PAGE) {
					break;
				}
				page.add(m);
			}
		}
		JSONArray list = new JSONArray();
		for (Msg m : page) {
			JSONObject o = new JSONObject().put("id", m.id).put("streamType", m.streamType)
					.put("isMine", m.from == b.account).put("fromTerminal", m.from == null)
					.put("createTime", m.time).put("isRead", 1);
			if (m.from == null) {
				o.put("terminalId", String.valueOf(m.watch.id));
			} else {
				o.put("userPhone", m.from.phone);
			}
			if (m.streamType == 0) {
				o.put("message", m.message);
			} else {
				o.put("fileName", m.fileName);
			}
			if (m.streamType == 1) {
				o.put("voiceLen", m.voiceLen).put("streamFunction", m.streamFunction);
			}
			list.put(o);
		}
		JSONArray users = new JSONArray();
		for (Binding u : state().bindings) {
			if (u.watch == b.watch) {
				users.put(new JSONObject().put("phone", u.account.phone).put("customIcon", u.account.parentCustomIcon));
			}
		}
		return WatchServer.ok().put("op", PAGE).put("users", users).put("msgs", list);
	}

	/** A parent's message to the selected watch's chat (the private one with ptp=1). */
	private Msg add(Binding b, WatchServer.Request r, int streamType) {
		Msg m = new Msg();
		m.id = nextId++;
		m.watch = b.watch;
		m.from = b.account;
		m.ptp = "1".equals(r.p("ptp"));
		m.with = m.ptp ? b.account : null;
		m.streamType = streamType;
		m.time = System.currentTimeMillis();
		msgs.add(m);
		return m;
	}

	private JSONObject sendTxt(WatchServer.Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		String text = r.p("msg");
		if (text == null || text.isEmpty()) {
			return WatchServer.error(100012);
		}
		Msg m = add(b, r, 0);
		m.message = text;
		return WatchServer.ok().put("id", m.id).put("time", m.time);
	}

	/** The recording is the multipart part "content"; its length in seconds is voiceLen in the query. */
	private JSONObject sendVoice(WatchServer.Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		byte[] file = r.files().get("content");
		if (file == null || file.length == 0 || r.p("voiceLen") == null) {
			return WatchServer.error(100012);
		}
		Msg m = add(b, r, 1);
		m.voiceLen = Integer.parseInt(r.p("voiceLen"));
		m.fileName = m.id + ".amr";
		m.file = file;
		return WatchServer.ok().put("id", m.id).put("time", m.time);
	}

	/** Deletes one's own message of the selected watch. */
	private JSONObject deleteMsg(WatchServer.Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		Msg m = find(b, r.p("id"));
		if (m == null) {
			return WatchServer.error(100015);
		}
		if (m.from != b.account) {
			return WatchServer.error(100012);
		}
		msgs.remove(m);
		return WatchServer.ok();
	}

	/** The voice or picture file of a message the account sees; null (not found) otherwise. */
	private byte[] getFileStream(WatchServer.Request r, Headers reply) {
		reply.set("Content-Type", "application/octet-stream");
		Binding b = server.selected(r);
		Msg m = b == null ? null : find(b, r.p("id"));
		return m == null ? null : m.file;
	}

	private Msg find(Binding b, String id) {
		for (Msg m : msgs) {
			if (String.valueOf(m.id).equals(id) && (sees(b, m, false) || sees(b, m, true))) {
				return m;
			}
		}
		return null;
	}
}
