// Part of the back-end stand-in for this app (not app code): the interest tags. The catalogue
// (seed tags, each for a stage: 0 preparing, 1 pregnant, 2 born) and the tags a user picked or wrote.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;
import static com.zennelio.miya.stub.server.Request.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

final class TagArea {

	static void register(BackendServer s) {
		s.on("front/user/recommendtags.htm", TagArea::recommended);
		s.on("front/user/savetags.htm", TagArea::save);
		s.on("front/user/tags.htm", TagArea::userTags);
		s.on("front/user/findtags.htm", TagArea::catalogue);
	}

	/** a catalogue tag, or one a user wrote (customTags) */
	private static JsonObject tag(Store store, String id) {
		if (store.customTags.containsKey(id))
			return json("id", Integer.parseInt(id), "tagName", store.customTags.get(id));
		for (JsonElement e : store.seed.getAsJsonArray("tags"))
			if (e.getAsJsonObject().get("id").getAsString().equals(id))
				return e.getAsJsonObject();
		return null;
	}

	private static JsonObject view(JsonObject tag) {
		return json("id", tag.get("id").getAsInt(), "tagName", tag.get("tagName").getAsString());
	}

	/** the catalogue's tags for the stage in type */
	private static Object recommended(Request r) throws Exception {
		JsonArray list = new JsonArray();
		for (JsonElement e : r.store.seed.getAsJsonArray("tags"))
			if (e.getAsJsonObject().get("stage").getAsString().equals(r.s("type")))
				list.add(view(e.getAsJsonObject()));
		return list;
	}

	/** the whole catalogue (TagsShowActivity's picker) */
	private static Object catalogue(Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement e : r.store.seed.getAsJsonArray("tags"))
			list.add(view(e.getAsJsonObject()));
		return list;
	}

	/** for the user objid (type USER): removes the tags delTagid, adds the catalogue tags saveTagid ("1,2") and the user's own tagname ("a,b") */
	private static Object save(Request r) throws Exception {
		if (!"USER".equals(r.s("type")))
			return status("0", "不支持的标签类型");
		User u = r.need("objid");
		if (!r.has("saveTagid") && !r.has("tagname") && !r.has("delTagid"))
			return status("0", "请选择标签");
		Set<String> tags = r.store.set(r.store.tags, u.miyaid);
		if (r.has("saveTagid"))
			for (String id : r.s("saveTagid").split(","))
				if (tag(r.store, id) == null || r.store.customTags.containsKey(id))
					return status("0", "没有这个标签");
		if (r.has("delTagid"))
			for (String id : r.s("delTagid").split(","))
				tags.remove(id);
		if (r.has("saveTagid"))
			for (String id : r.s("saveTagid").split(","))
				tags.add(id);
		if (r.has("tagname"))
			for (String name : r.s("tagname").split(",")) {
				String id = r.store.newId();
				r.store.customTags.put(id, name.trim());
				tags.add(id);
			}
		u.tags = "1";
		return status("1", "标签保存成功");
	}

	/** the tags of the user miyaid */
	private static Object userTags(Request r) throws Exception {
		JsonArray list = new JsonArray();
		for (String id : r.store.set(r.store.tags, r.need("miyaid").miyaid))
			list.add(view(tag(r.store, id)));
		return list;
	}
}
