// Stand-in for the vendor's watch Wi-Fi setting: syncWifiSet hands the selected watch the network the app sends
// ("1,<mac>,<password>,<ssid>@") and keeps it as that watch's Wi-Fi.
package com.melbeno.stub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Binding;

class SettingServices {

	private final WatchServer server;
	/** Each watch's Wi-Fi as last sent, by watch id. */
	private final Map<Integer, String> wifi = new HashMap<>();

	SettingServices(WatchServer server) {
		this.server = server;
		server.services.put("syncWifiSet", this::syncWifiSet);
	}

	private JSONObject syncWifiSet(WatchServer.Request r) throws JSONException {
		Binding b = server.selected(r);
		if (b == null) {
			return WatchServer.error(100003);
		}
		wifi.put(b.watch.id, r.params().get("wifi"));
		return WatchServer.ok();
	}
}
