// Stand-in for the vendor server's first-bind service: an account binds a watch by its account and password
// or by its IMEI; a free watch makes it the admin, a watch with an admin raises a bind request for that admin.
package com.melbeno.stub;

import org.json.JSONException;
import org.json.JSONObject;

import com.melbeno.stub.State.Account;
import com.melbeno.stub.State.Binding;
import com.melbeno.stub.State.BindRequest;
import com.melbeno.stub.State.Watch;

class FirstBindServices {

	private final WatchServer server;

	FirstBindServices(WatchServer server) {
		this.server = server;
		server.services.put("firstBindTerminal", this::firstBindTerminal);
	}

	/**
	 * Params loginName+loginPasswd, or imei. A free watch: bound as admin, the reply is the new menuinfo. A
	 * watch with an admin: a bind request for the admin, 100021 with terminalId, admin and showName.
	 */
	private JSONObject firstBindTerminal(WatchServer.Request r) throws JSONException {
		Account a = server.account(r);
		if (a == null) {
			return WatchServer.error(100003);
		}
		String imei = r.p("imei");
		Watch w = server.state.watch(imei != null ? imei : r.p("loginName"));
		if (w == null) {
			return WatchServer.error(100034);
		}
		if (imei == null && !w.password.equals(r.p("loginPasswd"))) {
			return WatchServer.error(100009);
		}
		for (Binding b : server.state.bindings(a)) {
			if (b.watch == w) {
				return WatchServer.error(100011);
			}
		}
		Binding admin = server.state.admin(w);
		if (admin == null) {
			a.selected = server.state.bind(a, w);
			return server.menuInfo(a);
		}
		for (BindRequest br : server.state.bindRequests) {
			if (br.account == a && br.watch == w) {
				return WatchServer.error(100022);
			}
		}
		server.state.bindRequests.add(new BindRequest(a, w));
		return WatchServer.error(100021).put("terminalId", String.valueOf(w.id))
				.put("admin", admin.account.phone).put("showName", w.showName);
	}
}
