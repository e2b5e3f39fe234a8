// Part of the back-end stand-in for this app (not app code): help questions (求助). A question goes
// to the mothers at the asker's stage, public ones are listed for everyone (with a keyword search),
// the asker sees her own with a count of the answers she has not read, and may hide or publish each.
// Answers are comments of type 2 on the question's diaryid: of the diary's comment paths, the calls
// about help threads are answered here.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;
import static com.zennelio.miya.stub.server.Request.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HelpArea {

	private static final int PAGE = 10;
	private static final long DAY = 86400000L;
	/** how many mothers a question goes to */
	private static final int PEERS = 5;

	static final class Question {
		int id;
		/** the thread its answers hang on */
		int diaryid;
		String miyaid;
		String type;
		String question;
		/** uploaded paths "a,b,c" */
		String pic;
		/** the baby's birthday (due date) the asker gave, yyyy-MM-dd */
		String birth;
		boolean open;
		String createTime;
		/** the mothers it went to */
		final Set<String> peers = new LinkedHashSet<String>();
		final List<JsonObject> answers = new ArrayList<JsonObject>();
		final Set<String> helpers = new LinkedHashSet<String>();
		/** answers the asker has not read */
		int unread;
	}

	static final class Data {
		final Map<Integer, Question> questions = new LinkedHashMap<Integer, Question>();
	}

	static void register(BackendServer s) {
		s.on("front/user/helptypes.htm", r -> r.store.seed.getAsJsonObject("helpTypes"));
		s.on("front/user/findhelp1.htm", HelpArea::ask);
		s.on("front/user/findhelplist.htm", HelpArea::recommended);
		s.on("front/user/findhelpmylist.htm", HelpArea::mine);
		s.on("front/user/findhelpone.htm", HelpArea::one);
		s.on("front/user/findhelpstatus.htm", HelpArea::publish);
		s.on("front/user/newHelpReplyNum.htm", HelpArea::unread);
		s.on("front/diary/comment.htm", r -> "2".equals(r.s("type")), HelpArea::answer);
		s.on("front/diary/morecomments.htm", r -> "help".equals(r.s("type")), HelpArea::answers);
		s.on("front/diary/deletecomm.htm", r -> answered(r.store, r.s("id")) != null, HelpArea::deleteAnswer);
	}

	private static Map<Integer, Question> questions(Request r) {
		return r.store.help.questions;
	}

	private static Question question(Request r, String key) {
		return r.has(key) && r.s(key).matches("\\d+") ? questions(r).get(Integer.valueOf(r.s(key))) : null;
	}

	/** the question whose diaryid is id */
	private static Question thread(Request r) {
		if (r.has("id") && r.s("id").matches("\\d+"))
			for (Question q : questions(r).values())
				if (q.diaryid == Integer.parseInt(r.s("id")))
					return q;
		return null;
	}

	/** the question the answer belongs to, or null */
	private static Question answered(Store store, String id) {
		for (Question q : store.help.questions.values())
			for (JsonObject a : q.answers)
				if (a.get("id").getAsString().equals(id))
					return q;
		return null;
	}

	/** type (a helptypes key), question (20 to 200), pic, [birth], publicflag 1 public / 0 private; users: whom it went to */
	private static Object ask(Request r) throws Exception {
		User u = r.need("miyaid");
		if (u.nickname != null && u.nickname.contains("游客"))
			return status("0", "完善资料后可发送");
		if (!r.has("type") || !r.store.seed.getAsJsonObject("helpTypes").has(r.s("type")))
			return status("0", "问题类型不能为空");
		String text = r.has("question") ? r.s("question").trim() : "";
		if (text.length() < 20 || text.length() > 200)
			return status("0", "问题描述需在20到200个字符之间");
		String birth = r.has("birth") ? r.s("birth") : null;
		if (birth != null && days(birth) == null)
			return status("0", "宝宝生日格式不对");
		Question q = new Question();
		q.id = Integer.parseInt(r.store.newId());
		q.diaryid = Integer.parseInt(r.store.newId());
		q.miyaid = u.miyaid;
		q.type = r.s("type");
		q.question = text;
		q.pic = r.has("pic") ? r.s("pic") : null;
		q.birth = birth;
		q.open = !"0".equals(r.s("publicflag"));
		q.createTime = Store.now();
		questions(r).put(q.id, q);
		for (User peer : r.store.users.values())
			if (q.peers.size() < PEERS && peer != u && peer.nickname != null && !peer.nickname.contains("游客")
					&& sameStage(days(peer.expected), days(birth)))
				q.peers.add(peer.miyaid);
		return json("status", "1", "reason", "发送成功", "users", q.peers);
	}

	/** days from today to a due date given as epoch seconds or yyyy-MM-dd; null when there is none */
	private static Long days(String date) {
		if (date == null)
			return null;
		try {
			long millis = date.matches("\\d+") ? Long.parseLong(date) * 1000
					: new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
			return Math.floorDiv(millis - System.currentTimeMillis(), DAY) + 1;
		} catch (ParseException e) {
			return null;
		}
	}

	/** both preparing, or the two due dates (birthdays) within four weeks of each other */
	private static boolean sameStage(Long a, Long b) {
		if (a == null || b == null)
			return a == null && b == null;
		return Math.abs(a - b) <= 28;
	}

	/** public questions, with the keyword when given, newest first, the page after lastId */
	private static Object recommended(Request r) throws Exception {
		String keyword = r.has("keyword") ? r.s("keyword").trim() : null;
		List<Question> list = new ArrayList<Question>();
		for (Question q : questions(r).values())
			if (q.open && (keyword == null || q.question.contains(keyword)))
				list.add(0, q);
		return page(r, list);
	}

	private static Object mine(Request r) throws Exception {
		User u = r.need("miyaid");
		List<Question> list = new ArrayList<Question>();
		for (Question q : questions(r).values())
			if (q.miyaid.equals(u.miyaid))
				list.add(0, q);
		return page(r, list);
	}

	private static JsonArray page(Request r, List<Question> list) {
		int from = 0;
		for (int i = 0; r.has("lastId") && i < list.size(); i++)
			if (String.valueOf(list.get(i).id).equals(r.s("lastId")))
				from = i + 1;
		JsonArray a = new JsonArray();
		for (Question q : list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size())))
			a.add(view(r.store, q));
		return a;
	}

	/** whether the user may see the question: public, or hers, or sent to her */
	private static boolean visible(Question q, String miyaid) {
		return q.open || q.miyaid.equals(miyaid) || q.peers.contains(miyaid);
	}

	/** questid: the question, questionObj "null" when there is none or the viewer may not see it; the asker reads her answers */
	private static Object one(Request r) throws Exception {
		Question q = question(r, "questid");
		String viewer = r.has("currentUserId") ? r.s("currentUserId") : r.s("miyaid");
		if (q == null || !visible(q, viewer))
			return json("questionObj", "null");
		if (q.miyaid.equals(viewer))
			q.unread = 0;
		JsonObject o = view(r.store, q);
		o.addProperty("questionObj", String.valueOf(q.id));
		return o;
	}

	/** questionid, status 0 hides the asker's question from the recommended list, 1 publishes it */
	private static Object publish(Request r) throws Exception {
		User u = r.need("miyaid");
		Question q = question(r, "questionid");
		if (q == null)
			return status("0", "该求助已删除");
		if (!q.miyaid.equals(u.miyaid))
			return status("0", "只能设置自己的求助");
		if (!"0".equals(r.s("status")) && !"1".equals(r.s("status")))
			return status("0", "参数错误");
		q.open = "1".equals(r.s("status"));
		return status("1", q.open ? "已公开到问题推荐" : "已在问题推荐中隐藏");
	}

	private static Object unread(Request r) throws Exception {
		User u = r.need("miyaid");
		int n = 0;
		for (Question q : questions(r).values())
			if (q.miyaid.equals(u.miyaid))
				n += q.unread;
		return json("num", n);
	}

	/** an answer (or a reply to toId) on the question whose diaryid is id; the status is the answer's id */
	private static Object answer(Request r) throws Exception {
		User u = r.need("miyaid");
		Question q = thread(r);
		if (q == null || !visible(q, u.miyaid))
			return status("0", "该求助已删除");
		String content = r.has("content") ? r.s("content").trim() : "";
		if (content.length() == 0)
			return status("0", "回复内容不能为空");
		JsonObject a = json("id", Integer.parseInt(r.store.newId()), "miyaid", u.miyaid, "content", content,
				"toId", r.has("toId") ? r.s("toId") : null, "toNickname", r.has("toId") ? r.s("toNickname") : null,
				"createTime", System.currentTimeMillis(), "publishTime", Store.now());
		q.answers.add(a);
		if (!u.miyaid.equals(q.miyaid)) {
			q.helpers.add(u.miyaid);
			q.unread++;
		}
		return status(a.get("id").getAsString(), "回复成功");
	}

	/** the answers of the question whose diaryid is id, oldest first, the page after lastId */
	private static Object answers(Request r) throws Exception {
		Question q = thread(r);
		JsonArray a = new JsonArray();
		if (q == null)
			return a;
		int from = 0;
		for (int i = 0; r.has("lastId") && i < q.answers.size(); i++)
			if (q.answers.get(i).get("id").getAsString().equals(r.s("lastId")))
				from = i + 1;
		for (JsonObject answer : q.answers.subList(Math.min(from, q.answers.size()), Math.min(from + PAGE, q.answers.size()))) {
			User by = r.store.users.get(answer.get("miyaid").getAsString());
			JsonObject o = answer.deepCopy();
			o.addProperty("nickname", by.nickname);
			o.addProperty("pic", by.pic);
			a.add(o);
		}
		return a;
	}

	/** by the answer's author */
	private static Object deleteAnswer(Request r) throws Exception {
		User u = r.need("miyaid");
		Question q = answered(r.store, r.s("id"));
		for (JsonObject a : q.answers)
			if (a.get("id").getAsString().equals(r.s("id"))) {
				if (!a.get("miyaid").getAsString().equals(u.miyaid))
					return status("0", "只能删除自己的回复");
				q.answers.remove(a);
				return status("1", "删除成功");
			}
		return status("0", "该回复已删除");
	}

	/** a question as the app's Helps reads it */
	private static JsonObject view(Store store, Question q) {
		User asker = store.users.get(q.miyaid);
		JsonArray helpers = new JsonArray();
		for (String id : q.helpers) {
			User h = store.users.get(id);
			helpers.add(json("miyaid", h.miyaid, "nickname", h.nickname, "pic", h.pic));
		}
		return json("id", q.id, "diaryid", q.diaryid, "miyaid", q.miyaid, "nickname", asker.nickname, "userpic", asker.pic,
				"type", q.type, "question", q.question, "pic", q.pic, "birth", birth(q.birth), "createTime", q.createTime,
				"publicFlag", q.open ? "QP_PUBLIC" : "QP_PRIVATE", "newReplyNum", q.unread, "helpusers", helpers,
				"helpUsersStrEnd", q.helpers.isEmpty() ? null : " 等" + q.helpers.size() + "位妈妈帮助了她");
	}

	/** the stage on the birthday given: 怀孕N周, 宝宝今天出生, 宝宝N天/N个月/N岁; null for none */
	private static String birth(String date) {
		Long days = days(date);
		if (days == null)
			return null;
		if (days == 0)
			return "宝宝今天出生";
		if (days > 0)
			return "怀孕" + Math.max(0, 280 - days) / 7 + "周";
		long age = -days;
		if (age < 30)
			return "宝宝" + age + "天";
		if (age < 365)
			return "宝宝" + age / 30 + "个月";
		return "宝宝" + age / 365 + "岁";
	}
}
