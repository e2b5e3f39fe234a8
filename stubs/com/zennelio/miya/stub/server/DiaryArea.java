// Part of the back-end stand-in for this app (not app code): the mama circle. Statuses (title, text,
// uploaded photos, category, public or private, optionally in a group), their comments, praises,
// readers and collectors; the feeds by category, newest or hottest, a user's own page and collection, search, the
// list of what others did on a user's statuses (atme), and moderators (seed diaryModerators, by
// phone) who may delete others' statuses and comments.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;
import static com.zennelio.miya.stub.server.Request.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class DiaryArea {

	private static final int PAGE = 10;
	private static final long DAY = 86400000L;

	static final class Diary {
		int id;
		String miyaid;
		String title;
		String content;
		/** uploaded paths joined with trailing commas, as the app sends them */
		String photos;
		/** range 1: only its author sees it */
		boolean hidden;
		int videotype;
		String groupid;
		long createTime;
		final List<Comment> comments = new ArrayList<Comment>();
		final Set<String> praisers = new LinkedHashSet<String>();
		final Set<String> readers = new HashSet<String>();
	}

	static final class Comment {
		int id;
		int diaryId;
		String miyaid;
		String content;
		String toId;
		String toNickname;
		long createTime;
	}

	/** what another user did on one's status: a comment (its id) or a praise */
	static final class Event {
		int id;
		String miyaid;
		int diaryId;
		String content;
		boolean praise;
		long createTime;
	}

	static final class Data {
		final Map<Integer, Diary> diaries = new LinkedHashMap<Integer, Diary>();
		final Map<Integer, Comment> comments = new HashMap<Integer, Comment>();
		/** miyaid → the statuses collected, in the order collected */
		final Map<String, Set<Integer>> favorites = new HashMap<String, Set<Integer>>();
		/** miyaid → what others did on that user's statuses, oldest first */
		final Map<String, List<Event>> events = new HashMap<String, List<Event>>();
		/** what moderators removed, with the reason id */
		final List<JsonObject> removals = new ArrayList<JsonObject>();
	}

	static void register(BackendServer s) {
		s.on("front/diary/listclassify.htm", r -> r.store.seed.getAsJsonArray("diaryTypes"));
		s.on("front/diary/save.htm", DiaryArea::save);
		s.on("front/diary/list2.htm", DiaryArea::feed);
		s.on("front/diary/list1.htm", r -> page(r, d -> true, false));
		s.on("front/diary/group1.htm", r -> page(r, d -> r.s("groupids").equals(d.groupid), "1".equals(r.s("type"))));
		s.on("front/diary/mine1.htm", DiaryArea::mine);
		s.on("front/diary/listone.htm", DiaryArea::one);
		s.on("front/diary/morecomments.htm", DiaryArea::comments);
		s.on("front/diary/comment.htm", DiaryArea::comment);
		s.on("front/diary/praise.htm", DiaryArea::praise);
		s.on("front/diary/delete.htm", DiaryArea::delete);
		s.on("front/diary/deletecomm.htm", DiaryArea::deleteComment);
		s.on("front/diary/favorite.htm", DiaryArea::collect);
		s.on("front/favorite/list.htm", DiaryArea::collected);
		s.on("front/diary/atme.htm", DiaryArea::related);
		s.on("front/diary/userbg.htm", r -> json("url", String.valueOf(r.need("miyaid").config.get("mama_bg"))));
		s.on("front/diaryBrowse/reflash.htm", DiaryArea::read);
		s.on("front/user/finddeldiray.htm", r -> String.valueOf(moderator(r.store, r.me())));
	}

	private static Data data(Request r) {
		return r.store.diary;
	}

	/** who is looking: the logged-in user the gateway names (currentUserId), else miyaid */
	private static String viewer(Request r) {
		return r.has("currentUserId") ? r.s("currentUserId") : r.s("miyaid");
	}

	private static boolean moderator(Store store, User u) {
		if (u == null || u.phone == null)
			return false;
		for (JsonElement e : store.seed.getAsJsonArray("diaryModerators"))
			if (e.getAsString().equals(u.phone))
				return true;
		return false;
	}

	private static Diary diary(Request r) {
		return r.has("id") && r.s("id").matches("\\d+") ? data(r).diaries.get(Integer.valueOf(r.s("id"))) : null;
	}

	private static boolean visible(Diary d, String viewer) {
		return !d.hidden || d.miyaid.equals(viewer);
	}

	/** photos (paths from the upload host), title (at most 16), content (at most 500), range, videotype, [diarytype 1 and groupid] */
	private static Object save(Request r) throws Exception {
		User u = r.need("miyaid");
		String title = r.has("title") ? r.s("title") : null;
		String content = r.has("content") ? r.s("content") : "";
		String photos = r.has("photos") ? r.s("photos") : null;
		if (content.length() == 0 && photos == null)
			return status("0", "没有要发布的内容");
		if (title != null && title.length() > 16)
			return status("0", "标题不能超过16字");
		if (content.length() > 500)
			return status("0", "内容不能超过500字");
		if (photos != null)
			for (String path : photos.split(","))
				if (path.length() > 0 && !r.store.files.containsKey(path.substring(path.lastIndexOf('/') + 1)))
					return status("0", "图片未上传");
		String groupid = null;
		if ("1".equals(r.s("diarytype"))) {
			groupid = r.s("groupid");
			if (!u.miyaid.equals(r.store.groupOwners.get(groupid)))
				return status("0", "只有群主才能发布群动态");
			if (photos == null)
				return status("0", "请上传图片");
		}
		Diary d = new Diary();
		d.id = Integer.parseInt(r.store.newId());
		d.miyaid = u.miyaid;
		d.title = title;
		d.content = content;
		d.photos = photos;
		d.hidden = "1".equals(r.s("range"));
		d.videotype = r.has("videotype") ? Integer.parseInt(r.s("videotype")) : 0;
		d.groupid = groupid;
		d.createTime = System.currentTimeMillis();
		data(r).diaries.put(d.id, d);
		return status("1", "发布成功");
	}

	/** the main feed: type 1 the hottest, another type the newest, videotype one category */
	private static Object feed(Request r) throws Exception {
		if (r.has("videotype")) {
			int category = Integer.parseInt(r.s("videotype"));
			return page(r, d -> d.videotype == category, false);
		}
		return page(r, d -> true, "1".equals(r.s("type")));
	}

	/** the statuses the viewer may see that pass the filter and hold the keyword, newest (or hottest) first, the page after lastId */
	private static JsonArray page(Request r, Predicate<Diary> filter, boolean hot) {
		String viewer = viewer(r);
		String keyword = r.has("keyword") ? r.s("keyword") : null;
		List<Diary> list = new ArrayList<Diary>();
		for (Diary d : data(r).diaries.values())
			if (visible(d, viewer) && filter.test(d) && (keyword == null || contains(d.title, keyword) || contains(d.content, keyword)))
				list.add(d);
		Collections.reverse(list);
		if (hot)
			list.sort(Comparator.comparingInt((Diary d) -> d.praisers.size() + d.comments.size()).reversed());
		return view(r, after(list, r.s("lastId")), viewer);
	}

	private static boolean contains(String text, String keyword) {
		return text != null && text.contains(keyword);
	}

	private static List<Diary> after(List<Diary> list, String lastId) {
		int from = 0;
		if (lastId != null)
			for (int i = 0; i < list.size(); i++)
				if (String.valueOf(list.get(i).id).equals(lastId))
					from = i + 1;
		return list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()));
	}

	private static JsonArray view(Request r, List<Diary> list, String viewer) {
		JsonArray a = new JsonArray();
		for (Diary d : list)
			a.add(view(r, d, viewer));
		return a;
	}

	/** a user's own page (miyaid), as currentMiyaid sees it */
	private static Object mine(Request r) throws Exception {
		User owner = r.need("miyaid");
		String viewer = r.has("currentMiyaid") ? r.s("currentMiyaid") : viewer(r);
		List<Diary> list = new ArrayList<Diary>();
		for (Diary d : data(r).diaries.values())
			if (d.miyaid.equals(owner.miyaid) && visible(d, viewer))
				list.add(d);
		Collections.reverse(list);
		return view(r, after(list, r.s("lastId")), viewer);
	}

	/** one status, with diaryObj "null" when it is gone (or not the viewer's to see) */
	private static Object one(Request r) throws Exception {
		Diary d = diary(r);
		if (d == null || !visible(d, viewer(r)))
			return json("diaryObj", "null");
		JsonObject o = view(r, d, viewer(r));
		o.addProperty("diaryObj", String.valueOf(d.id));
		return o;
	}

	/** the viewer has seen these statuses (diaryid "5,9,") */
	private static Object read(Request r) throws Exception {
		User u = r.need("miyaid");
		if (r.has("diaryid"))
			for (String id : r.s("diaryid").split(","))
				if (id.matches("\\d+") && data(r).diaries.containsKey(Integer.valueOf(id)))
					data(r).diaries.get(Integer.valueOf(id)).readers.add(u.miyaid);
		return status("1", "");
	}

	/**
	 * A page of a status's comments, oldest first: from the start, or from commentid, or after lastId (up: before it).
	 * The first one carries upComments when older ones are left out.
	 */
	private static Object comments(Request r) throws Exception {
		Diary d = diary(r);
		if (d == null)
			return new JsonArray();
		List<Comment> all = d.comments;
		int from = 0;
		int to;
		int at = index(all, r.s("lastId"));
		if (at >= 0 && "true".equals(r.s("up"))) {
			to = at;
			from = Math.max(0, to - PAGE);
		} else {
			if (at >= 0)
				from = at + 1;
			else if (index(all, r.s("commentid")) >= 0)
				from = index(all, r.s("commentid"));
			to = Math.min(all.size(), from + PAGE);
		}
		JsonArray a = new JsonArray();
		for (int i = from; i < to; i++) {
			JsonObject c = view(r.store, all.get(i));
			if (i == from && from > 0)
				c.addProperty("upComments", true);
			a.add(c);
		}
		return a;
	}

	private static int index(List<Comment> list, String id) {
		for (int i = 0; id != null && i < list.size(); i++)
			if (String.valueOf(list.get(i).id).equals(id))
				return i;
		return -1;
	}

	/** a comment (or a reply to toId) on a status; the status is the new comment's id */
	private static Object comment(Request r) throws Exception {
		User u = r.need("miyaid");
		if (r.has("type") && !"1".equals(r.s("type")))
			return status("0", "不支持的评论类型");
		Diary d = diary(r);
		if (d == null || !visible(d, u.miyaid))
			return status("0", "该动态已被删除");
		String content = r.has("content") ? r.s("content").trim() : "";
		if (content.length() == 0)
			return status("0", "评论内容不能为空");
		Comment c = new Comment();
		c.id = Integer.parseInt(r.store.newId());
		c.diaryId = d.id;
		c.miyaid = u.miyaid;
		c.content = content;
		if (r.has("toId")) {
			c.toId = r.s("toId");
			c.toNickname = r.s("toNickname");
		}
		c.createTime = System.currentTimeMillis();
		d.comments.add(c);
		data(r).comments.put(c.id, c);
		Set<String> told = new LinkedHashSet<String>();
		told.add(d.miyaid);
		if (c.toId != null && r.store.users.containsKey(c.toId))
			told.add(c.toId);
		told.remove(u.miyaid);
		for (String to : told)
			event(r, to, u, d, c.id, content, false);
		return status(String.valueOf(c.id), "评论成功");
	}

	/** records what u did on d for the user to, and raises that user's count of what is new */
	private static void event(Request r, String to, User u, Diary d, int id, String content, boolean praise) {
		Event e = new Event();
		e.id = id;
		e.miyaid = u.miyaid;
		e.diaryId = d.id;
		e.content = content;
		e.praise = praise;
		e.createTime = System.currentTimeMillis();
		List<Event> list = data(r).events.get(to);
		if (list == null)
			data(r).events.put(to, list = new ArrayList<Event>());
		list.add(e);
		NoticeArea.remind(r.server, to, "diary");
	}

	/** toggles the caller's praise: "1" praised, "2" taken back */
	private static Object praise(Request r) throws Exception {
		User u = r.need("miyaid");
		Diary d = diary(r);
		if (d == null || !visible(d, u.miyaid))
			return status("0", "该动态已被删除");
		if (d.praisers.remove(u.miyaid))
			return status("2", "已取消赞");
		d.praisers.add(u.miyaid);
		if (!u.miyaid.equals(d.miyaid))
			event(r, d.miyaid, u, d, Integer.parseInt(r.store.newId()), "赞了你的动态", true);
		return status("1", "点赞成功");
	}

	/** by its author, or by a moderator (the reason id type is kept) */
	private static Object delete(Request r) throws Exception {
		User u = r.need("miyaid");
		Diary d = diary(r);
		if (d == null)
			return status("0", "该动态已被删除");
		if (!u.miyaid.equals(d.miyaid)) {
			if (!moderator(r.store, u))
				return status("0", "您不能删除别人的动态");
			data(r).removals.add(json("diary", d.id, "by", u.miyaid, "type", r.s("type")));
		}
		data(r).diaries.remove(d.id);
		for (Comment c : d.comments)
			data(r).comments.remove(c.id);
		return status("1", "删除成功");
	}

	/** by the comment's author or the status's, or by a moderator (the reason id type is kept) */
	private static Object deleteComment(Request r) throws Exception {
		User u = r.need("miyaid");
		Comment c = r.has("id") && r.s("id").matches("\\d+") ? data(r).comments.get(Integer.valueOf(r.s("id"))) : null;
		if (c == null)
			return status("0", "该评论已被删除");
		Diary d = data(r).diaries.get(c.diaryId);
		if (!u.miyaid.equals(c.miyaid) && !u.miyaid.equals(d.miyaid)) {
			if (!moderator(r.store, u))
				return status("0", "您不能删除这条评论");
			data(r).removals.add(json("comment", c.id, "by", u.miyaid, "type", r.s("type")));
		}
		d.comments.remove(c);
		data(r).comments.remove(c.id);
		return status("1", "删除成功");
	}

	private static Object collect(Request r) throws Exception {
		User u = r.need("miyaid");
		Diary d = diary(r);
		if (d == null || !visible(d, u.miyaid))
			return status("0", "该动态已被删除");
		Set<Integer> favorites = data(r).favorites.get(u.miyaid);
		if (favorites == null)
			data(r).favorites.put(u.miyaid, favorites = new LinkedHashSet<Integer>());
		if (!favorites.add(d.id))
			return status("0", "您已经收藏过了");
		return status("1", "收藏成功");
	}

	/** the statuses the caller collected that are still there, as the app's Collect reads them (id and key: the status), newest first, number after lastId */
	private static Object collected(Request r) throws Exception {
		User u = r.need("miyaid");
		List<Diary> list = new ArrayList<Diary>();
		if (data(r).favorites.containsKey(u.miyaid))
			for (int id : data(r).favorites.get(u.miyaid))
				if (data(r).diaries.containsKey(id) && visible(data(r).diaries.get(id), u.miyaid))
					list.add(0, data(r).diaries.get(id));
		int from = 0;
		for (int i = 0; i < list.size(); i++)
			if (String.valueOf(list.get(i).id).equals(r.s("lastId")))
				from = i + 1;
		int number = r.has("number") ? Integer.parseInt(r.s("number")) : PAGE;
		JsonArray a = new JsonArray();
		for (Diary d : list.subList(from, Math.min(from + number, list.size()))) {
			User author = r.store.users.get(d.miyaid);
			a.add(json("id", d.id, "key", String.valueOf(d.id), "content", d.content, "pic", d.photos == null ? null
					: d.photos.split(",")[0], "sourceMiyaid", author.miyaid, "sourceNickname", author.nickname,
					"sourceUserpic", author.pic, "sourceTime", time(d.createTime)));
		}
		return a;
	}

	/** what others did on the caller's statuses that are still there, newest first, the page after lastId */
	private static Object related(Request r) throws Exception {
		User u = r.need("miyaid");
		List<Event> list = new ArrayList<Event>();
		List<Event> events = data(r).events.get(u.miyaid);
		if (events != null)
			for (Event e : events)
				if (data(r).diaries.containsKey(e.diaryId) && (e.praise || data(r).comments.containsKey(e.id)))
					list.add(0, e);
		int from = 0;
		for (int i = 0; r.has("lastId") && i < list.size(); i++)
			if (String.valueOf(list.get(i).id).equals(r.s("lastId")))
				from = i + 1;
		JsonArray a = new JsonArray();
		for (Event e : list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()))) {
			User by = r.store.users.get(e.miyaid);
			a.add(json("id", e.id, "miyaid", e.miyaid, "nickname", by.nickname, "pic", by.pic, "userpic1", by.pic,
					"content", e.content, "praise", e.praise, "createTime", e.createTime, "comments", new JsonArray(),
					"diary", view(r, data(r).diaries.get(e.diaryId), u.miyaid)));
		}
		return a;
	}

	/** a status as the app's MamaQuanDetail reads it, for the viewer */
	private static JsonObject view(Request r, Diary d, String viewer) {
		User author = r.store.users.get(d.miyaid);
		JsonArray praises = new JsonArray();
		for (String id : d.praisers) {
			User p = r.store.users.get(id);
			praises.add(json("miyaid", p.miyaid, "nickname", p.nickname, "pic", p.pic));
		}
		JsonArray comments = new JsonArray();
		for (int i = 0; i < d.comments.size() && i < 2; i++)
			comments.add(view(r.store, d.comments.get(i)));
		JsonObject o = json("id", d.id, "miyaid", d.miyaid, "nickname", author.nickname, "userpic", author.pic,
				"birth", birth(author), "title", d.title, "content", d.content, "photos", d.photos, "range", d.hidden,
				"createTime", d.createTime, "publishTime", time(d.createTime), "praised", d.praisers.contains(viewer),
				"praiseNumber", d.praisers.size(), "praiseNumberUnit", unit(d.praisers.size()), "praises", praises,
				"commentNumber", d.comments.size(), "commentNumberUnit", unit(d.comments.size()), "comments", comments,
				"readNumberUnit", unit(d.readers.size()), "groupId", d.groupid);
		if (d.groupid != null && r.store.groups.containsKey(d.groupid))
			o.add("createGroup", r.store.groups.get(d.groupid));
		return o;
	}

	private static JsonObject view(Store store, Comment c) {
		User u = store.users.get(c.miyaid);
		return json("id", c.id, "miyaid", c.miyaid, "nickname", u.nickname, "pic", u.pic, "content", c.content,
				"toId", c.toId, "toNickname", c.toNickname, "createTime", c.createTime, "publishTime", time(c.createTime));
	}

	/** counts of ten thousand or more as 1.2万 */
	private static String unit(int n) {
		return n < 10000 ? String.valueOf(n) : String.format("%.1f万", n / 10000f);
	}

	private static String time(long t) {
		long minutes = (System.currentTimeMillis() - t) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(t));
	}

	/** the author's stage from the due date (seconds): 怀孕N周M天, 备孕中, 宝宝今天出生, 宝宝N天/N个月/N岁 */
	static String birth(User u) {
		if (u.expected == null || !u.expected.matches("\\d+"))
			return null;
		long days = Math.floorDiv(Long.parseLong(u.expected) * 1000 - System.currentTimeMillis(), DAY) + 1;
		if (days == 0)
			return "宝宝今天出生";
		if (days > 280)
			return "备孕中";
		if (days > 0)
			return "怀孕" + (280 - days) / 7 + "周" + (280 - days) % 7 + "天";
		long age = -days;
		if (age < 30)
			return "宝宝" + age + "天";
		if (age < 365)
			return "宝宝" + age / 30 + "个月";
		return "宝宝" + age / 365 + "岁";
	}
}
