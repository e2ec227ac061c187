// Stand-in for the watch vendor's phonebook and watch-face services: each watch's SOS numbers and contact list
// (limit, fixed entries, icon and ring types from its "phonebook" entry in watches.json), uploaded contact icons,
// and the watch faces it offers (its "biaopan" entry), whose pictures are drawn here at start.
package com.melbeno.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Binding;
import com.melbeno.stub.State.Watch;
import com.melbeno.stub.WatchServer.Request;

class PhonebookServices {

	/** A watch's phonebook as stored: SOS numbers and contacts (telId, userName, telNumber, ringId, iconId, customIcon). */
	private static class Book {
		final String[] sos = new String[4];
		final List<JSONObject> telBooks = new ArrayList<>();
		int nextTelId = 1;
	}

	private final WatchServer server;
	private final Map<Watch, Book> books = new HashMap<>();
	private final Map<Watch, String> faces = new HashMap<>();

	PhonebookServices(WatchServer server) throws JSONException, IOException {
		this.server = server;
		server.services.put("getPhonebook", this::getPhonebook);
		server.services.put("updatePhonebook", this::updatePhonebook);
		server.services.put("uploadTelBookIcon", this::uploadTelBookIcon);
		server.services.put("getBiaopan", this::getBiaopan);
		server.services.put("downBiaopan", this::downBiaopan);

		List<String> pics = new ArrayList<>();
		for (Watch w : server.state.watches) {
			JSONObject bp = w.data.optJSONObject("biaopan");
			if (bp == null) {
				continue;
			}
			faces.put(w, bp.getString("face"));
			JSONArray offered = bp.getJSONArray("faces");
			for (int i = 0; i < offered.length(); i++) {
				if (!pics.contains(offered.getString(i))) {
					pics.add(offered.getString(i));
				}
			}
		}
		for (int i = 0; i < pics.size(); i++) {
			server.putFile("/facepic/" + pics.get(i), facePicture(Color.getHSBColor((float) i / pics.size(), 0.6f, 0.9f)));
		}
	}

	/** A round watch face of one colour, as PNG. */
	private static byte[] facePicture(Color c) throws IOException {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillOval(0, 0, 120, 120);
		g.setColor(Color.WHITE);
		g.fillRect(58, 20, 4, 42);
		g.fillRect(58, 58, 30, 4);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The watch's phonebook, first made from its data file entry; null if it has none. */
	private Book book(Watch w) throws JSONException {
		Book b = books.get(w);
		JSONObject pb = w.data.optJSONObject("phonebook");
		if (b == null && pb != null) {
			b = new Book();
			JSONArray sos = pb.getJSONArray("sos");
			for (int i = 0; i < 4; i++) {
				b.sos[i] = sos.getString(i);
			}
			JSONArray tbs = pb.getJSONArray("telBooks");
			for (int i = 0; i < tbs.length(); i++) {
				JSONObject t = tbs.getJSONObject(i);
				b.telBooks.add(new JSONObject().put("telId", b.nextTelId++).put("userName", t.getString("userName"))
						.put("telNumber", t.getString("telNumber")).put("ringId", t.getInt("ringId"))
						.put("iconId", t.getInt("iconId")).put("customIcon", ""));
			}
			books.put(w, b);
		}
		return b;
	}

	private JSONObject getPhonebook(Request r) throws JSONException {
		Binding sel = server.selected(r);
		if (sel == null) {
			return WatchServer.error(100003);
		}
		Book b = book(sel.watch);
		if (b == null) {
			return WatchServer.error(100015);
		}
		JSONObject pb = sel.watch.data.getJSONObject("phonebook");
		JSONObject reply = WatchServer.ok().put("terminalId", sel.watch.id);
		for (String k : new String[] {"telBookLimit", "telBookKeep", "telBookIconType", "telBookRingType"}) {
			reply.put(k, pb.getInt(k));
		}
		for (int i = 0; i < 4; i++) {
			reply.put("sos" + (i + 1), b.sos[i]);
		}
		return reply.put("telBooks", new JSONArray(b.telBooks));
	}

	/**
	 * Stores the SOS numbers and the list as sent: comma-separated telId, userName, telNumber, ringId and iconId
	 * or customIcon per contact; an empty telId is a new contact, a contact not sent is deleted.
	 */
	private JSONObject updatePhonebook(Request r) throws JSONException {
		Binding sel = server.selected(r);
		if (sel == null) {
			return WatchServer.error(100003);
		}
		Book b = book(sel.watch);
		if (b == null) {
			return WatchServer.error(100015);
		}
		String[] telId = r.p("telId").split(",", -1);
		String[] userName = r.p("userName").split(",", -1);
		String[] telNumber = r.p("telNumber").split(",", -1);
		String[] ringId = r.p("ringId").split(",", -1);
		String[] iconId = r.p("iconId").split(",", -1);
		String[] customIcon = r.p("customIcon").split(",", -1);
		int count = (r.p("telId") + r.p("userName") + r.p("telNumber")).isEmpty() ? 0 : telId.length;
		if (count > sel.watch.data.getJSONObject("phonebook").getInt("telBookLimit")) {
			return WatchServer.error(100026);
		}
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			int id = telId[i].isEmpty() ? b.nextTelId++ : Integer.parseInt(telId[i]);
			list.add(new JSONObject().put("telId", id).put("userName", userName[i]).put("telNumber", telNumber[i])
					.put("ringId", Integer.parseInt(ringId[i]))
					.put("iconId", iconId[i].isEmpty() ? 0 : Integer.parseInt(iconId[i]))
					.put("customIcon", customIcon[i]));
		}
		b.telBooks.clear();
		b.telBooks.addAll(list);
		for (int i = 0; i < 4; i++) {
			b.sos[i] = r.p("sos" + (i + 1));
		}
		return WatchServer.ok();
	}

	/** Stores part "pic" where HttpConstant.getTelBookIconUrl serves it: name "&lt;terminalId&gt;_&lt;time&gt;_&lt;n&gt;.jpg". */
	private JSONObject uploadTelBookIcon(Request r) throws JSONException {
		Binding sel = server.selected(r);
		if (sel == null) {
			return WatchServer.error(100003);
		}
		byte[] pic = r.files().get("pic");
		if (pic == null) {
			return WatchServer.error(100012);
		}
		int id = sel.watch.id;
		String name = id + "_" + System.currentTimeMillis() + "_" + server.state.nextFileNumber() + ".jpg";
		server.putFile(String.format("/telhead/%03d/%03d/%s", id / 1000, id % 1000, name), pic);
		return WatchServer.ok().put("fileName", name);
	}

	/** The watch's current face and the faces it offers (picture names under /facepic/). */
	private JSONObject getBiaopan(Request r) throws JSONException {
		Binding sel = server.selected(r);
		if (sel == null) {
			return WatchServer.error(100003);
		}
		if (!faces.containsKey(sel.watch)) {
			return WatchServer.error(100015);
		}
		return WatchServer.ok().put("terminalFacePic", faces.get(sel.watch))
				.put("facePics", sel.watch.data.getJSONObject("biaopan").getJSONArray("faces"));
	}

	/** Pushes one of the offered faces to the watch: it becomes the current one. */
	private JSONObject downBiaopan(Request r) throws JSONException {
		Binding sel = server.selected(r);
		if (sel == null) {
			return WatchServer.error(100003);
		}
		JSONObject bp = sel.watch.data.optJSONObject("biaopan");
		JSONArray offered = bp == null ? new JSONArray() : bp.getJSONArray("faces");
		for (int i = 0; i < offered.length(); i++) {
			if (offered.getString(i).equals(r.p("facePic"))) {
				faces.put(sel.watch, r.p("facePic"));
				return WatchServer.ok();
			}
		}
		return WatchServer.error(100015);
	}
}
