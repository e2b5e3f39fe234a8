// Part of the back-end stand-in for this app (not app code): one call to an endpoint, with its
// params (the envelope's param JSON, or the form and query of a direct call) and helpers for replies.
package com.zennelio.miya.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Request {

	final BackendServer server;
	final Store store;
	final JsonObject params;
	final Map<String, String> headers;
	/** raw body of a direct call */
	byte[] body;
	/** the part "file" of a multipart call */
	String fileName;
	byte[] file;

	Request(BackendServer server, JsonObject params, Map<String, String> headers) {
		this.server = server;
		this.store = server.store;
		this.params = params;
		this.headers = headers;
	}

	/** a param as text (numbers and booleans as written, objects and arrays as JSON), or null */
	String s(String key) {
		JsonElement e = params.get(key);
		if (e == null || e.isJsonNull())
			return null;
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	boolean has(String key) {
		String v = s(key);
		return v != null && v.length() > 0;
	}

	String header(String name) {
		return headers.get(name.toLowerCase());
	}

	/** the calling user (param miyaid, which the app fills with the logged-in user) */
	User me() {
		return has("miyaid") ? store.users.get(s("miyaid")) : null;
	}

	User need(String key) throws Failure {
		User u = has(key) ? store.users.get(s(key)) : null;
		if (u == null)
			throw new Failure("用户不存在");
		return u;
	}

	static JsonObject status(String status, String reason) {
		return json("status", status, "reason", reason);
	}

	/** {k1: v1, k2: v2 …}; null values are left out */
	static JsonObject json(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				o.add((String) kv[i], BackendServer.GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	/** a refusal: the gateway answers it with status 1 and the reason */
	static final class Failure extends Exception {
		Failure(String reason) {
			super(reason);
		}
	}
}
