// Replacement for the Dibits REST server (stand-in): the in-memory store, the seed data and the JSON shapes of the entities.
package com.velvaza.dibits2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

class Store {
	static final Object VOID = new Object();

	static class User {
		int id;
		String email, password, name, photo, bgPhoto, introtuction, city, hobby, favorite, job, company, school, src, regDevice,
				regChannel;
		Integer gender;
		Date birthday, published = new Date(), updated = published, lastLogined;
		Map<String, JsonObject> sns = new LinkedHashMap<>();
		List<Integer> interestTags = new ArrayList<>();
		Map<String, Set<String>> devices = new HashMap<>();
		Map<String, String> config = new LinkedHashMap<>();
		Map<String, Integer> points = new HashMap<>();
		List<JsonObject> awards = new ArrayList<>(), shares = new ArrayList<>();
		Date seenFollowers = new Date(0), seenReplies = new Date(0), seenReplyAt = new Date(0), seenPostAt = new Date(0);
	}

	static class Post {
		int id, publisher, w, h;
		Integer oriID, srcID, thing, event;
		short type;
		String content, photo, location, code;
		Double lat, lon;
		Date published = new Date(), updated = published;
		List<Integer> tags = new ArrayList<>();
		Map<Integer, Date> cools = new LinkedHashMap<>();
		float hotWeight;
		boolean visible = true;

		int root() {
			return oriID != null ? oriID : id;
		}
	}

	static class Reply {
		int id, post, user;
		Integer to;
		String content;
		Date published = new Date();
	}

	static class Thing {
		int id;
		String name, code;
		Date published = new Date(), updated = published;
	}

	static class Tag {
		int id;
		String name;
		Date published = new Date();
	}

	static class Event {
		int id, sponsor;
		String name, photo;
		Date published = new Date();
		JsonObject promotion;
		boolean top, favorite, award;
	}

	static class Zone {
		int id;
		String type, name, photo;
		int w, h;
		List<List<Integer>> groups = new ArrayList<>();
		List<Integer> defaults = new ArrayList<>();

		List<Integer> allTags() {
			return groups.stream().flatMap(List::stream).distinct().collect(Collectors.toList());
		}
	}

	static class Message {
		int id, from, to;
		String content;
		Date published = new Date();
		boolean read;
		Set<Integer> hiddenFor = new HashSet<>();
	}

	static class Link {
		int id, post;
		String url;
		int state, clicks;
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Post> posts = new LinkedHashMap<>();
	final Map<Integer, Reply> replies = new LinkedHashMap<>();
	final Map<Integer, Thing> things = new LinkedHashMap<>();
	final Map<Integer, Tag> tags = new LinkedHashMap<>();
	final Map<Integer, Event> events = new LinkedHashMap<>();
	final Map<Integer, Zone> zones = new LinkedHashMap<>();
	final Map<Integer, Message> messages = new LinkedHashMap<>();
	final Map<Integer, Link> links = new LinkedHashMap<>();
	final Map<Integer, JsonObject> apps = new LinkedHashMap<>();
	final Map<Integer, Map<Integer, Date>> follows = new HashMap<>();
	final Map<String, byte[]> photos = new HashMap<>();
	final List<List<Integer>> tagGroups = new ArrayList<>();
	final Map<String, Integer> seq = new HashMap<>();
	int nextVisitor = 0;
	JsonObject seed;

	int next(String kind) {
		return seq.merge(kind, 1, Integer::sum);
	}

	Store(File data) throws Exception {
		seed = data.exists() ? JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
				: new JsonObject();
		for (JsonElement e : arr("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = next("user");
			u.email = str(o, "email");
			u.password = str(o, "password");
			u.name = str(o, "userName");
			u.photo = str(o, "photo");
			u.introtuction = str(o, "introtuction");
			users.put(u.id, u);
		}
		for (JsonElement e : arr("tagGroups"))
			tagGroups.add(tagIds(e.getAsJsonArray()));
		for (String type : new String[] { "hobby", "brand" })
			for (JsonElement e : arr(type + "Zones")) {
				JsonObject o = e.getAsJsonObject();
				Zone z = new Zone();
				z.id = next("zone");
				z.type = type;
				z.name = str(o, "name");
				z.photo = str(o, "photo");
				z.w = o.has("width") ? o.get("width").getAsInt() : 480;
				z.h = o.has("height") ? o.get("height").getAsInt() : 320;
				for (JsonElement g : o.getAsJsonArray("tagGroups"))
					z.groups.add(tagIds(g.getAsJsonArray()));
				z.defaults = o.has("defaultTags") ? tagIds(o.getAsJsonArray("defaultTags")) : new ArrayList<>(z.groups.get(0).subList(0, 1));
				zones.put(z.id, z);
			}
		for (JsonElement e : arr("events")) {
			JsonObject o = e.getAsJsonObject();
			Event ev = new Event();
			ev.id = next("event");
			ev.name = str(o, "name");
			ev.photo = str(o, "photo");
			ev.sponsor = o.has("sponsor") ? o.get("sponsor").getAsInt() : 1;
			ev.top = o.has("top") && o.get("top").getAsBoolean();
			ev.favorite = o.has("favorite") && o.get("favorite").getAsBoolean();
			ev.award = o.has("isaward") && o.get("isaward").getAsBoolean();
			ev.promotion = o.has("promotion") ? o.getAsJsonObject("promotion") : null;
			events.put(ev.id, ev);
		}
		for (JsonElement e : arr("apps")) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			int id = next("app");
			o.addProperty("id", id);
			apps.put(id, o);
		}
	}

	JsonArray arr(String key) {
		return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
	}

	List<Integer> tagIds(JsonArray names) {
		List<Integer> ids = new ArrayList<>();
		for (JsonElement n : names)
			ids.add(tag(n.getAsString()).id);
		return ids;
	}

	static String str(JsonObject o, String... keys) {
		if (o != null)
			for (String k : keys)
				if (o.has(k) && !o.get(k).isJsonNull())
					return o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString();
		return null;
	}

	static Integer integer(JsonObject o, String... keys) {
		String s = str(o, keys);
		try {
			return s == null ? null : (int) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new DibitsServer.ApiError(DibitsServer.UNPROCESSABLE, "bad number " + s);
		}
	}

	static Map<String, Object> jsonMap(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static <T> List<T> sorted(java.util.Collection<T> items, Predicate<T> p, Comparator<T> c) {
		return items.stream().filter(p).sorted(c).collect(Collectors.toList());
	}

	static <T, R> List<R> map(List<T> items, java.util.function.Function<T, R> f) {
		return items.stream().map(f).collect(Collectors.toList());
	}

	// ---- lookups and creation

	User user(Integer id) {
		User u = id == null ? null : users.get(id);
		if (u == null)
			throw new DibitsServer.ApiError(DibitsServer.NOT_EXIST, "user " + id + " does not exist");
		return u;
	}

	User userByEmail(String email) {
		return users.values().stream().filter(u -> u.email != null && u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	User userByName(String name) {
		return users.values().stream().filter(u -> u.name != null && u.name.equals(name)).findFirst().orElse(null);
	}

	Post post(int id) {
		Post p = posts.get(id);
		if (p == null)
			throw new DibitsServer.ApiError(DibitsServer.NOT_EXIST, "post " + id + " does not exist");
		return p;
	}

	Thing thing(int id) {
		Thing t = things.get(id);
		if (t == null)
			throw new DibitsServer.ApiError(DibitsServer.NOT_EXIST, "thing " + id + " does not exist");
		return t;
	}

	Thing thingNamed(String name) {
		Thing t = things.values().stream().filter(x -> x.name.equalsIgnoreCase(name.trim())).findFirst().orElse(null);
		if (t == null) {
			t = new Thing();
			t.id = next("thing");
			t.name = name.trim();
			things.put(t.id, t);
		}
		return t;
	}

	Tag tagById(int id) {
		Tag t = tags.get(id);
		if (t == null)
			throw new DibitsServer.ApiError(DibitsServer.NOT_EXIST, "tag " + id + " does not exist");
		return t;
	}

	Tag tag(String name) {
		Tag t = tags.values().stream().filter(x -> x.name.equalsIgnoreCase(name.trim())).findFirst().orElse(null);
		if (t == null) {
			t = new Tag();
			t.id = next("tag");
			t.name = name.trim();
			tags.put(t.id, t);
		}
		return t;
	}

	/** A tag from {"tagID"} or {"tagName"}. */
	Tag tag(JsonObject o) {
		Integer id = integer(o, "tagID");
		String name = str(o, "tagName");
		if (id != null)
			return tagById(id);
		if (name == null || name.trim().isEmpty())
			throw new DibitsServer.ApiError(DibitsServer.UNPROCESSABLE, "a tag needs tagID or tagName");
		return tag(name);
	}

	Event event(int id) {
		Event e = events.get(id);
		if (e == null)
			throw new DibitsServer.ApiError(DibitsServer.NOT_EXIST, "event " + id + " does not exist");
		return e;
	}

	Event eventNamed(String name) {
		return events.values().stream().filter(e -> e.name.equals(name.trim())).findFirst().orElse(null);
	}

	Zone zone(String type, int id) {
		Zone z = zones.get(id);
		if (z == null || !z.type.equals(type))
			throw new DibitsServer.ApiError(DibitsServer.NOT_EXIST, type + " zone " + id + " does not exist");
		return z;
	}

	/** Keeps an uploaded photo; returns its name and size. */
	Object[] savePhoto(byte[] data) {
		String name = "p" + next("photo");
		photos.put(name, data);
		int w = 480, h = 480;
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			if (img != null) {
				w = img.getWidth();
				h = img.getHeight();
			}
		} catch (Exception e) {
			// not an image ImageIO reads: keep the default size
		}
		return new Object[] { name, w, h };
	}

	static String url(String photo) {
		return photo == null ? null : photo.startsWith("http") ? photo : DibitsServer.BASE.get() + "/photos/" + photo + ".jpg";
	}

	boolean follows(int from, int to) {
		return follows.getOrDefault(from, new HashMap<>()).containsKey(to);
	}

	List<Integer> followersOf(int id) {
		return follows.entrySet().stream().filter(e -> e.getValue().containsKey(id)).map(Map.Entry::getKey).collect(Collectors.toList());
	}

	// ---- post queries

	static final Comparator<Post> NEWEST = Comparator.comparing((Post p) -> p.published).thenComparingInt(p -> p.id).reversed();

	List<Post> posts(Predicate<Post> p) {
		return sorted(posts.values(), p, NEWEST);
	}

	List<Post> hot(Predicate<Post> p) {
		return sorted(posts.values(), p, Comparator.comparingDouble((Post x) -> hotScore(x)).reversed().thenComparing(NEWEST));
	}

	double hotScore(Post p) {
		return p.cools.size() + repliesOf(p.id).size() + forwards(p.root(), null).size() + p.hotWeight;
	}

	List<Post> forwards(int root, Short type) {
		return posts.values().stream().filter(p -> p.oriID != null && p.oriID == root && (type == null || p.type == type))
				.collect(Collectors.toList());
	}

	List<Reply> repliesOf(int post) {
		return sorted(replies.values(), r -> r.post == post, Comparator.comparingInt((Reply r) -> r.id).reversed());
	}

	/** Post filter by the usual filter param: recent (all), friends (posts of people the viewer follows), hot. */
	List<Post> filtered(String filter, Integer viewer, Predicate<Post> p) {
		if ("friends".equals(filter))
			return posts(p.and(x -> viewer != null && (x.publisher == viewer || follows(viewer, x.publisher))));
		return "hot".equals(filter) ? hot(p) : posts(p);
	}

	static boolean isState(Post p) {
		return p.type / 1000 == 1;
	}

	static boolean isForward(Post p) {
		return p.type / 1000 >= 3;
	}

	int count(Predicate<Post> p) {
		return (int) posts.values().stream().filter(p).count();
	}

	Map<String, Object> typeCounts(Predicate<Post> p) {
		String[] names = { "have", "want", "like", "hate", "reHave", "reWant", "reLike", "reHate" };
		int[] codes = { 1100, 1200, 2100, 2200, 3100, 3200, 4100, 4200 };
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < names.length; i++) {
			int code = codes[i];
			m.put(names[i] + "Count", count(p.and(x -> x.type == code)));
		}
		return m;
	}

	// ---- JSON shapes

	Map<String, Object> mini(User u) {
		return u == null ? null : jsonMap("userID", u.id, "userName", u.name, "photoURL", u.photo != null ? url(u.photo) : DibitsServer.BASE.get()
				+ "/photos/defaultUser.png");
	}

	/** TinyUser; SNS beans carry tokens only for the user's own credentials (login). */
	Map<String, Object> tiny(User u, boolean tokens) {
		if (u == null)
			return null;
		Map<String, Object> m = mini(u);
		List<JsonObject> sns = new ArrayList<>();
		for (Map.Entry<String, JsonObject> e : u.sns.entrySet()) {
			JsonObject b = tokens ? e.getValue() : new JsonObject();
			if (!tokens)
				b.add(e.getKey() + "ID", e.getValue().get(e.getKey() + "ID"));
			sns.add(b);
		}
		m.putAll(jsonMap("snsBeanList", sns, "update", u.updated.getTime(), "updated", u.updated, "published", u.published, "lastLogined", u.lastLogined));
		return m;
	}

	Map<String, Object> tiny(User u) {
		return tiny(u, false);
	}

	Map<String, Object> detail(User u) {
		Map<String, Object> m = tiny(u);
		m.putAll(jsonMap("gender", u.gender, "introtuction", u.introtuction, "birthday", u.birthday, "city", u.city, "hobby", u.hobby, "favorite",
				u.favorite, "job", u.job, "company", u.company, "school", u.school));
		return m;
	}

	/** User: detail + relation and post counts. */
	Map<String, Object> full(User u, Integer viewer) {
		Map<String, Object> m = detail(u);
		if (viewer != null && viewer == u.id)
			m.put("email", u.email);
		m.put("friendCount", follows.getOrDefault(u.id, new HashMap<>()).size());
		m.put("followerCount", followersOf(u.id).size());
		m.putAll(typeCounts(p -> p.publisher == u.id));
		return m;
	}

	/** UserRelationBean / User4Search / FollowUser (a superset of their fields). */
	Map<String, Object> relationUser(User u, Integer viewer, Date since) {
		Map<String, Object> m = mini(u);
		m.put("gender", u.gender);
		m.putAll(typeCounts(p -> p.publisher == u.id));
		m.put("relikeCount", m.get("reLikeCount"));
		boolean following = viewer != null && follows(viewer, u.id), followMe = viewer != null && follows(u.id, viewer);
		m.putAll(jsonMap("following", following, "follow_me", followMe, "follower_me", followMe, "friendsCount",
				follows.getOrDefault(u.id, new HashMap<>()).size(), "followersCount", followersOf(u.id).size(), "published",
				since != null ? since : u.published));
		return m;
	}

	Map<String, Object> tinyThing(Integer id) {
		Thing t = id == null ? null : things.get(id);
		return t == null ? null : jsonMap("thingID", t.id, "thingName", t.name);
	}

	String thingPhoto(Thing t) {
		return posts(p -> p.thing != null && p.thing == t.id && p.photo != null).stream().map(p -> url(p.photo)).findFirst()
				.orElse(DibitsServer.BASE.get() + "/photos/defaultThing.png");
	}

	Map<String, Object> thing(Thing t) {
		Map<String, Object> m = tinyThing(t.id);
		m.put("photoURL", thingPhoto(t));
		m.putAll(typeCounts(p -> p.thing != null && p.thing == t.id));
		m.putAll(jsonMap("updated", t.updated, "published", t.published));
		return m;
	}

	Map<String, Object> tag(Tag t) {
		return jsonMap("tagID", t.id, "tagName", t.name);
	}

	List<Map<String, Object>> tagList(List<Integer> ids) {
		return map(ids.stream().filter(tags::containsKey).collect(Collectors.toList()), i -> tag(tags.get(i)));
	}

	Map<String, Object> tinyEvent(Integer id) {
		Event e = id == null ? null : events.get(id);
		if (e == null)
			return null;
		List<Post> photoPosts = posts(p -> p.event != null && p.event == e.id && p.photo != null);
		JsonObject promo = null;
		if (e.promotion != null) {
			promo = e.promotion.deepCopy();
			promo.addProperty("photoURL", url(str(promo, "photoURL")));
		}
		return jsonMap("eventID", e.id, "eventName", e.name, "picCount", photoPosts.size(), "photoURL",
				e.photo != null ? url(e.photo) : photoPosts.isEmpty() ? null : url(photoPosts.get(0).photo), "isaward",
				promo != null ? e.award : null, "promotion", promo);
	}

	Map<String, Object> event(Event e) {
		Map<String, Object> m = tinyEvent(e.id);
		m.putAll(jsonMap("startedBy", tiny(users.get(e.sponsor)), "currentPhoto",
				map(posts(p -> p.event != null && p.event == e.id && p.photo != null), p -> url(p.photo)), "published", e.published));
		return m;
	}

	Map<String, Object> reply(Reply r) {
		Map<String, Object> u = tiny(users.get(r.user));
		return jsonMap("replyID", r.id, "user", u, "publisher", u, "content", r.content, "multiReplyUser",
				r.to == null ? null : tiny(users.get(r.to)), "published", r.published);
	}

	/** Post in the superset shape of Post, PostWithReply, PostWithCool, PostWithDetailUser, NewsfeedPost and NewsFriendsPost. */
	Map<String, Object> post(Post p, Integer viewer, boolean detail) {
		User pub = users.get(p.publisher);
		int root = p.root();
		List<Post> fw = forwards(root, null);
		int reHave = (int) fw.stream().filter(x -> x.type == 3100).count(), reWant = (int) fw.stream().filter(x -> x.type == 3200).count(),
				reLike = (int) fw.stream().filter(x -> x.type == 4100).count(), reHate = (int) fw.stream().filter(x -> x.type == 4200).count();
		List<Reply> rs = repliesOf(p.id);
		List<Map<String, Object>> links = map(sorted(this.links.values(), l -> l.post == p.id, Comparator.comparingInt(l -> l.id)), this::link);
		Map<String, Object> m = jsonMap("dibitsID", p.id, "oriID", p.oriID, "type", p.type, "content", p.content, "photoURL", url(p.photo),
				"photoWidth", p.w, "photoHeight", p.h, "replyCount", rs.size(), "coolCount", p.cools.size(), "isUserCool",
				viewer != null && p.cools.containsKey(viewer), "thing", tinyThing(p.thing), "publisher",
				detail ? full(pub, viewer) : tiny(pub), "visible", p.visible, "textLinkCanClick", true, "event", tinyEvent(p.event),
				"published", p.published, "updated", p.updated, "location", p.location, "isReWanted",
				viewer != null && fw.stream().anyMatch(x -> x.type == 3200 && x.publisher == viewer), "reHaveCount", reHave, "reWantCount",
				reWant, "reLikeCount", reLike, "reHateCount", reHate, "reHave", reHave, "reWant", reWant, "reLike", reLike, "reHate", reHate,
				"rePostUserOverview", map(fw, x -> jsonMap("userID", x.publisher, "photoURL", mini(users.get(x.publisher)).get("photoURL"), "type",
						x.type)), "tags", tagList(p.tags), "buyLinks", links, "replyOverview",
				map(rs.subList(0, Math.min(3, rs.size())), this::reply), "coolUsers",
				map(new ArrayList<>(p.cools.entrySet()), e -> jsonMap("coolUser", tiny(users.get(e.getKey())), "published", e.getValue())));
		return m;
	}

	List<Map<String, Object>> posts(List<Post> list, Integer viewer) {
		return map(list, p -> post(p, viewer, false));
	}

	Map<String, Object> overview(Post p) {
		String u = url(p.photo);
		Thing t = p.thing == null ? null : things.get(p.thing);
		User pub = users.get(p.publisher);
		return jsonMap("photoURL_dialog", u, "dibitsID", p.id, "photoURL_viewer", u, "photoURL_head", u, "photoURL", u, "content", p.content,
				"userName", pub == null ? null : pub.name, "type", p.type, "thingName", t == null ? null : t.name, "thingID", p.thing,
				"published", p.published, "coolCount", p.cools.size(), "replyCount", repliesOf(p.id).size(), "reLikeCount",
				forwards(p.root(), (short) 4100).size(), "reHateCount", forwards(p.root(), (short) 4200).size(), "oriID", p.oriID);
	}

	Map<String, Object> link(Link l) {
		String host = l.url.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("/.*$", "");
		return jsonMap("linkID", l.id, "url", l.url, "title", host, "state", l.state);
	}
}
