// Part of the back-end stand-in for this app (not app code): the "today" content. The daily issues
// (seed dailies, grouped by the day they came out), the chat tab's banners, the day's pregnancy
// reminder and the day's quiz, both worked out from the user's due date and the day asked for
// (step: days from today).
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class KnowledgeArea {

	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final int PAGE = 10;
	private static final int PREGNANCY_DAYS = 280;
	private static final int QUESTIONS_A_DAY = 2;

	static void register(BackendServer s) {
		s.on("front/user/notifies.htm", KnowledgeArea::dailies);
		s.on("front/knowledge/pregnancy2.htm", KnowledgeArea::reminder);
		s.on("front/knowledge/pregnancy3.htm", KnowledgeArea::reminder);
		s.on("front/knowledge/jinjie2.htm", KnowledgeArea::quiz);
	}

	/** midnight of the day of t */
	private static long midnight(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** the day asked for: today plus step days */
	private static long day(Request r) {
		int step = r.has("step") ? Integer.parseInt(r.s("step")) : 0;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(midnight(System.currentTimeMillis()));
		c.add(Calendar.DAY_OF_MONTH, step);
		return c.getTimeInMillis();
	}

	/** days from the day to the due date (negative once born), or null without a due date */
	private static Integer toDue(User u, long day) {
		if (u.expected == null || !u.expected.matches("\\d+"))
			return null;
		return (int) Math.round((midnight(Long.parseLong(u.expected) * 1000) - day) / (double) DAY);
	}

	/** the daily issues of type (newest first, grouped by day), those whose title or text holds key; a page after the one lastId names */
	private static Object dailies(Request r) throws Exception {
		String type = r.has("type") ? r.s("type") : "daily";
		if ("ad".equals(type))
			return r.store.banners;
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : r.store.seed.getAsJsonArray("dailies")) {
			JsonObject d = e.getAsJsonObject();
			String text = d.get("title").getAsString() + d.get("desc").getAsString();
			if (d.get("type").getAsString().equals(type) && (!r.has("key") || text.contains(r.s("key"))))
				found.add(d);
		}
		int from = 0;
		if (r.has("lastId"))
			for (int i = 0; i < found.size(); i++)
				if (found.get(i).get("id").getAsString().equals(r.s("lastId")))
					from = i + 1;
		long today = midnight(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
		for (JsonObject d : found.subList(from, Math.min(found.size(), from + PAGE))) {
			long time = today - d.get("daysAgo").getAsInt() * DAY + 8 * 60 * 60 * 1000L;
			JsonObject event = json("id", d.get("id").getAsInt(), "title", d.get("title").getAsString(), "desc",
					d.get("desc").getAsString(), "type", type, "url", r.server.baseUrl() + d.get("url").getAsString(),
					"pic", d.get("pic").getAsString(), "pic1", d.get("pic").getAsString(), "time", time);
			String day = format.format(new Date(time));
			if (!days.containsKey(day))
				days.put(day, new JsonArray());
			days.get(day).add(event);
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonArray> e : days.entrySet())
			list.add(json("day", e.getKey(), "dataList", e.getValue()));
		return list;
	}

	/** the back office gives the reminder of the stage from the value on a picture, stored under files/ */
	static void picture(Store store, String stage, int from, byte[] png) {
		String stored = ++store.fileCount + ".png";
		store.files.put(stored, png);
		entry(store, "knowledge", stage, from).addProperty("pic", "files/" + stored);
	}

	/** the catalogue entry of the stage for the value reached (the last whose from is not above it) */
	private static JsonObject entry(Store store, String key, String stage, int value) {
		JsonObject found = null;
		for (JsonElement e : store.seed.getAsJsonArray(key)) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("stage").getAsString().equals(stage) && o.get("from").getAsInt() <= value
					&& (found == null || o.get("from").getAsInt() >= found.get("from").getAsInt()))
				found = o;
		}
		return found;
	}

	/** the reminder of the day: the stage (0 preparing, 1 pregnant, 2 born, 3 born that day), its counts, its line (birth) and the week's text */
	private static Object reminder(Request r) throws Exception {
		User u = r.need("miyaid");
		long day = day(r);
		Integer due = toDue(u, day);
		JsonObject o = json("today", r.has("step") && !"0".equals(r.s("step")) ? "回到今天" : "今天", "pretext", "上一天",
				"nexttext", "下一天");
		JsonObject text;
		if (due == null || due > PREGNANCY_DAYS) {
			o.addProperty("states", "0");
			o.addProperty("birth", "备孕中");
			text = entry(r.store, "knowledge", "0", 0);
		} else if (due > 0) {
			int passed = PREGNANCY_DAYS - due;
			o.addProperty("states", "1");
			o.addProperty("birthday", u.expected);
			o.addProperty("days", String.valueOf(due));
			o.addProperty("weeks", String.valueOf(passed / 7));
			o.addProperty("title", "孕" + passed / 7 + "周" + passed % 7 + "天");
			o.addProperty("birth", "距离宝宝出生还有" + due + "天");
			o.addProperty("pre", passed > 0);
			o.addProperty("next", true);
			text = entry(r.store, "knowledge", "1", passed / 7);
		} else {
			int age = -due;
			o.addProperty("states", age == 0 ? "3" : "2");
			o.addProperty("years", String.valueOf(age / 365));
			o.addProperty("weeks", String.valueOf(age % 365 / 7));
			o.addProperty("title", age == 0 ? "宝宝出生啦" : "宝宝" + age / 365 + "岁" + age % 365 / 7 + "周");
			o.addProperty("birth", "宝宝出生第" + (age + 1) + "天");
			o.addProperty("pre", true);
			o.addProperty("next", true);
			text = entry(r.store, "knowledge", "2", age / 7);
		}
		o.addProperty("content", text.get("content").getAsString());
		if (text.has("notify"))
			o.addProperty("notify", text.get("notify").getAsString());
		if (text.has("pic"))
			o.addProperty("pic", r.server.baseUrl() + text.get("pic").getAsString());
		return o;
	}

	/** the day's questions: QUESTIONS_A_DAY from the catalogue, in turn by the day; no day after today */
	private static Object quiz(Request r) throws Exception {
		User u = r.need("miyaid");
		long day = day(r);
		Integer due = toDue(u, day);
		int index = due != null && due > 0 && due <= PREGNANCY_DAYS ? PREGNANCY_DAYS - due : (int) (day / DAY);
		JsonArray catalogue = r.store.seed.getAsJsonArray("quiz");
		JsonArray questions = new JsonArray();
		for (int i = 0; i < QUESTIONS_A_DAY && i < catalogue.size(); i++) {
			JsonObject q = catalogue.get((index * QUESTIONS_A_DAY + i) % catalogue.size()).getAsJsonObject().deepCopy();
			q.addProperty("advancedid", String.valueOf((index * QUESTIONS_A_DAY + i) % catalogue.size() + 1));
			q.addProperty("days", String.valueOf(index));
			q.addProperty("weeks", String.valueOf(index / 7));
			questions.add(q);
		}
		boolean today = day >= midnight(System.currentTimeMillis());
		return json("today", today ? "今天" : "回到今天", "pretext", "上一天", "nexttext", "下一天", "pre", index > 0,
				"next", !today, "questions", questions);
	}
}
