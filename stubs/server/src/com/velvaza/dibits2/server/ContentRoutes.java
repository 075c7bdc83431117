// Replacement for the Dibits REST server (stand-in): things, tags, events, zones, search, apps, versions, places and badges.
package com.velvaza.dibits2.server;

import static com.velvaza.dibits2.server.DibitsServer.EVENT_CONFLICT;
import static com.velvaza.dibits2.server.DibitsServer.NOT_EXIST;
import static com.velvaza.dibits2.server.DibitsServer.QUERY;
import static com.velvaza.dibits2.server.DibitsServer.UNPROCESSABLE;
import static com.velvaza.dibits2.server.Store.VOID;
import static com.velvaza.dibits2.server.Store.integer;
import static com.velvaza.dibits2.server.Store.map;
import static com.velvaza.dibits2.server.Store.jsonMap;
import static com.velvaza.dibits2.server.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvaza.dibits2.server.DibitsServer.ApiError;
import com.velvaza.dibits2.server.DibitsServer.Req;
import com.velvaza.dibits2.server.Store.Event;
import com.velvaza.dibits2.server.Store.Post;
import com.velvaza.dibits2.server.Store.Tag;
import com.velvaza.dibits2.server.Store.Thing;
import com.velvaza.dibits2.server.Store.User;
import com.velvaza.dibits2.server.Store.Zone;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class ContentRoutes {
	static final String[] FILTERS = { "recent", "friends", "hot" };
	final DibitsServer srv;
	final Store s;

	ContentRoutes(DibitsServer srv, Store s) {
		this.srv = srv;
		this.s = s;
	}

	void register() {
		// things
		srv.get("/thing/(\\d+)/home-page", r -> {
			Thing t = s.thing(r.id(1));
			Predicate<Post> of = p -> p.thing != null && p.thing == t.id;
			Map<String, Object> m = jsonMap("thingID", t.id, "thingName", t.name, "eventCount", thingEvents(t).size());
			m.putAll(s.typeCounts(of));
			List<Post> photos = s.posts(of.and(p -> p.photo != null && !Store.isForward(p)));
			m.putAll(jsonMap("photoOverview", map(photos.subList(0, Math.min(20, photos.size())), s::overview), "tagOverview",
					s.tagList(topTags(s.posts(of), 10)), "posts", s.posts(s.posts(of.and(p -> !Store.isForward(p))), r.viewer())));
			JsonObject coupons = s.seed.has("thingCoupons") ? s.seed.getAsJsonObject("thingCoupons") : new JsonObject();
			return coupons.has(t.name) ? tunnel(jsonMap("couponLink", coupons.get(t.name).getAsString()), m) : m;
		});
		srv.get("/thing/(\\d+)/events", r -> map(r.page(thingEvents(s.thing(r.id(1))), e -> e.published), s::event));
		srv.get("/thing/(\\d+)/info-flow", r -> postList(r, thingPosts(r), 20));
		srv.get("/thing/(\\d+)/album", r -> postList(r, thingPosts(r).and(p -> p.photo != null), 10));
		srv.get("/thing/(\\d+)/photo", r -> {
			Predicate<Post> p = thingPosts(r).and(x -> x.photo != null && !Store.isForward(x));
			return map(r.page(s.posts(p), x -> x.published, 10), s::overview);
		});
		srv.get("/thing/(\\d+)/posts", r -> {
			Short type = UserRoutes.POST_TYPES.get(r.q("filter") == null ? "" : r.q("filter"));
			return postList(r, thingPosts(r).and(p -> type == null || p.type == type), 10);
		});
		srv.get("/scan/barcode/([^/]+)", r -> {
			String code = r.group(1);
			return s.things.values().stream().filter(t -> code.equals(t.code)).findFirst().map(t -> s.tinyThing(t.id)).orElse(null);
		});
		// tags
		srv.get("/tags/home-page", r -> r.page(map(s.tagGroups, s::tagList), g -> new Date(Long.MAX_VALUE)));
		srv.post("/tags", r -> {
			String name = str(r.jsonRequired(), "tagName");
			if (name == null || name.trim().isEmpty())
				throw new ApiError(UNPROCESSABLE, "tagName is required");
			return s.tag(s.tag(name));
		});
		srv.get("/tags/suggest", r -> {
			Integer tid = r.qi("tid");
			String tname = r.q("tname");
			Thing t = tid != null ? s.things.get(tid) : tname == null ? null
					: s.things.values().stream().filter(x -> x.name.equalsIgnoreCase(tname.trim())).findFirst().orElse(null);
			Integer uid = r.viewer();
			return jsonMap("hotTags4Thing", s.tagList(t == null ? new ArrayList<>() : topTags(s.posts(p -> p.thing != null && p.thing == t.id), 10)),
					"hotTags4User", s.tagList(uid == null ? new ArrayList<>() : topTags(s.posts(p -> p.publisher == uid), 10)), "hotTags4OP",
					s.tagList(topTags(s.posts(p -> true), 10)));
		});
		srv.get("/tags/suggest/hobby", r -> {
			User u = r.viewer() == null ? null : s.users.get(r.viewer());
			Set<Integer> ids = new LinkedHashSet<>(u == null ? new ArrayList<>() : u.interestTags);
			ids.addAll(topTags(s.posts(p -> true), 30));
			s.zones.values().forEach(z -> ids.addAll(z.defaults));
			return map(new ArrayList<>(ids), id -> {
				Map<String, Object> m = s.tag(s.tags.get(id));
				m.put("isFollow", u != null && u.interestTags.contains(id));
				return m;
			});
		});
		srv.get("/tag/(\\d+)/hot-user", r -> map(r.page(hotUsers(s.tagById(r.id(1))), u -> u.published), u -> s.full(u, r.viewer())));
		srv.get("/tag/(\\d+)/hot-thing", r -> map(r.page(hotThings(s.tagById(r.id(1))), t -> t.published), s::thing));
		srv.get("/tag/(\\d+)/home-page", r -> {
			Tag t = s.tagById(r.id(1));
			List<User> users = hotUsers(t);
			List<Thing> things = hotThings(t);
			return jsonMap("hotUsers", map(users.subList(0, Math.min(10, users.size())), u -> s.full(u, r.viewer())), "hotThings",
					map(things.subList(0, Math.min(20, things.size())), s::thing));
		});
		srv.get("/tag/(\\d+)/(info-flow|album|waterfall)", r -> {
			int id = s.tagById(r.id(1)).id;
			return postList(r, p -> p.tags.contains(id) && (r.group(2).equals("info-flow") || p.photo != null), 20);
		});
		// events
		srv.post("/events", r -> {
			JsonObject o = r.jsonRequired();
			String name = str(o, "eventName");
			Integer sponsor = integer(o, "sponsorID");
			if (name == null || name.trim().isEmpty())
				throw new ApiError(UNPROCESSABLE, "eventName is required");
			Event e = s.eventNamed(name);
			if (e != null)
				throw new ApiError(EVENT_CONFLICT, "event name conflicts with '" + e.id + "' .");
			return jsonMap("eventID", createEvent(s, name, s.user(sponsor).id).id, "eventName", name.trim());
		});
		srv.delete("/event/(\\d+)", r -> {
			User u = r.authViewer();
			Event e = s.event(r.id(1));
			if (e.sponsor != u.id)
				throw new ApiError(DibitsServer.AUTH, "only the sponsor can delete event " + e.id);
			s.events.remove(e.id);
			s.posts.values().forEach(p -> {
				if (p.event != null && p.event == e.id)
					p.event = null;
			});
			return VOID;
		});
		srv.get("/events/home-page", r -> {
			List<Event> all = Store.sorted(s.events.values(), e -> true, Comparator.comparing((Event e) -> e.published).thenComparingInt(e -> e.id)
					.reversed());
			Date dayAgo = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
			List<Event> trending = Store.sorted(s.events.values(), e -> recentPosts(e, dayAgo) > 0,
					Comparator.comparingLong((Event e) -> -recentPosts(e, dayAgo)));
			return jsonMap("top", map(Store.sorted(s.events.values(), e -> e.top, Comparator.comparingInt(e -> e.id)), e -> s.tinyEvent(e.id)),
					"trendingToday", map(trending.subList(0, Math.min(5, trending.size())), s::event), "staffFavorites",
					map(Store.sorted(s.events.values(), e -> e.favorite, Comparator.comparingInt(e -> e.id)), s::event), "latest",
					map(all.subList(0, Math.min(20, all.size())), s::event));
		});
		srv.get("/events/latest", r -> {
			String top = r.q("top");
			List<Event> all = Store.sorted(s.events.values(), e -> top == null || Boolean.parseBoolean(top) || !e.top,
					Comparator.comparing((Event e) -> e.published).thenComparingInt(e -> e.id).reversed());
			return map(r.page(all, e -> e.published), s::event);
		});
		srv.get("/events/suggest", r -> {
			if (r.viewer() == null)
				throw new ApiError(QUERY, "uid is required");
			Integer tid = r.qi("tid");
			String tname = r.q("tname");
			Set<Integer> ids = new LinkedHashSet<>();
			s.posts(p -> p.event != null && p.thing != null && (tid != null ? p.thing.equals(tid)
					: tname != null && s.things.get(p.thing).name.equalsIgnoreCase(tname.trim()))).forEach(p -> ids.add(p.event));
			s.events.values().stream().sorted(Comparator.comparingInt((Event e) -> -e.id)).limit(10).forEach(e -> ids.add(e.id));
			return map(new ArrayList<>(ids), s::tinyEvent);
		});
		srv.get("/event/(\\d+)/meta-info", r -> {
			Event e = s.event(r.id(1));
			Integer me = r.viewer();
			Set<Integer> joiners = s.posts(p -> p.event != null && p.event == e.id).stream().map(p -> p.publisher)
					.collect(Collectors.toCollection(LinkedHashSet::new));
			List<Post> recent = s.posts(p -> p.event != null && p.event == e.id);
			return jsonMap("eventID", e.id, "eventName", e.name, "startedBy", s.tiny(s.users.get(e.sponsor)), "joinerCount", joiners.size(),
					"picCount", s.tinyEvent(e.id).get("picCount"), "friendOverView", map(joiners.stream().filter(j -> me != null && s.follows(me, j))
							.collect(Collectors.toList()), j -> s.tiny(s.users.get(j))), "postOverView",
					s.posts(recent.subList(0, Math.min(10, recent.size())), me));
		});
		srv.get("/event/(\\d+)/(info-flow|album|content)", r -> {
			int id = s.event(r.id(1)).id;
			return postList(r, p -> p.event != null && p.event == id && (!r.group(2).equals("album") || p.photo != null), 10);
		});
		// zones
		srv.get("/zone/(hobby|brand)-zone-home", r -> map(Store.sorted(s.zones.values(), z -> z.type.equals(r.group(1)),
				Comparator.comparingInt(z -> z.id)), this::zone));
		srv.get("/zone/(hobby|brand)-zone/(\\d+)/(info-flow|album|waterfall)", r -> {
			Zone z = s.zone(r.group(1), r.id(2));
			List<Integer> tags = z.allTags();
			return postList(r, p -> p.tags.stream().anyMatch(tags::contains) && (r.group(3).equals("info-flow") || p.photo != null), 20);
		});
		srv.get("/zone/(hobby|brand)-zone/(\\d+)/tag-groups", r -> zoneTags(s.zone(r.group(1), r.id(2))));
		srv.get("/zone/(hobby|brand)-zone/(\\d+)/choice", r -> choice(s.zone(r.group(1), r.id(2)), r.viewer()));
		srv.get("/zone/(hobby|brand)-zone/(\\d+)/home", r -> {
			Zone z = s.zone(r.group(1), r.id(2));
			return jsonMap("zoneTags", zoneTags(z), "choicePost", choice(z, r.viewer()));
		});
		// search
		srv.get("/search/things", r -> {
			String k = UserRoutes.keyword(r);
			return map(r.page(Store.sorted(s.things.values(), t -> t.name.toLowerCase().contains(k),
					Comparator.comparingInt((Thing t) -> t.name.toLowerCase().equals(k) ? 0 : 1).thenComparingInt(t -> t.id)), t -> t.published),
					s::thing);
		});
		srv.get("/search/tags", r -> {
			String k = UserRoutes.keyword(r);
			return map(r.page(Store.sorted(s.tags.values(), t -> t.name.toLowerCase().contains(k), Comparator.comparingInt(t -> t.id)),
					t -> t.published), s::tag);
		});
		// apps and versions
		srv.get("/app/(android|iphone)/latest", r -> {
			JsonObject v = s.seed.has("versions") ? s.seed.getAsJsonObject("versions").getAsJsonObject(r.group(1)) : null;
			if (v == null)
				throw new ApiError(NOT_EXIST, "no " + r.group(1) + " version");
			return v;
		});
		srv.get("/promotion/apps(&.*)?", r -> r.page(Store.sorted(s.apps.values(), a -> r.q("platform") == null
				|| r.q("platform").equalsIgnoreCase(str(a, "platform")), Comparator.comparingInt(a -> a.get("id").getAsInt())), a -> new Date(0))
				.stream().map(a -> {
					JsonObject c = a.deepCopy();
					c.addProperty("icon", Store.url(str(a, "icon")));
					return c;
				}).collect(Collectors.toList()));
		srv.post("/promotion/apps", r -> {
			r.auth();
			JsonObject a = r.jsonRequired();
			for (String k : new String[] { "name", "platform", "icon", "nickname" })
				if (str(a, k) == null)
					throw new ApiError(UNPROCESSABLE, k + " is required");
			int id = s.next("app");
			a.addProperty("id", id);
			s.apps.put(id, a);
			return new DibitsServer.Raw(String.valueOf(id));
		});
		srv.put("/promotion/app/(\\d+)", r -> {
			r.auth();
			JsonObject old = app(r.id(1)), a = r.jsonRequired();
			for (Map.Entry<String, JsonElement> e : a.entrySet())
				if (!e.getKey().equals("id"))
					old.add(e.getKey(), e.getValue());
			return VOID;
		});
		srv.delete("/promotion/app/(\\d+)", r -> {
			r.auth();
			s.apps.remove(app(r.id(1)).get("id").getAsInt());
			return VOID;
		});
		srv.post("/promotion/app/(\\d+)/(app|woula)-check", r -> {
			JsonObject a = app(r.id(1));
			String k = r.group(2) + "CheckCount";
			a.addProperty(k, (a.has(k) ? a.get(k).getAsInt() : 0) + 1);
			return VOID;
		});
		// places near a point, 10 a page; start-index is the page number
		srv.get("/location/pois/by-geo", r -> {
			double lat = coord(r, "lat"), lon = coord(r, "lon");
			List<JsonObject> places = new ArrayList<>();
			for (JsonElement e : s.arr("places"))
				places.add(e.getAsJsonObject());
			places.sort(Comparator.comparingDouble(p -> Math.hypot(p.get("lat").getAsDouble() - lat, p.get("lon").getAsDouble() - lon)));
			int page = Math.max(1, r.qi("start-index", 1));
			return places.stream().skip((page - 1) * 10L).limit(10).collect(Collectors.toList());
		});
		// badges: none are defined
		srv.get("/badges/overview", r -> new ArrayList<>());
		srv.get("/badges/list", r -> jsonMap("latestCount", 0, "openCount", 0, "inProgressCount", 0, "closedCount", 0, "latest", new ArrayList<>(),
				"open", new ArrayList<>(), "inProgress", new ArrayList<>(), "closed", new ArrayList<>()));
		srv.get("/badges/update", r -> new ArrayList<>());
		srv.get("/badge/(\\d+)", r -> {
			throw new ApiError(NOT_EXIST, "badge " + r.id(1) + " does not exist");
		});
		srv.post("/badge/(\\d+)/used", r -> {
			throw new ApiError(NOT_EXIST, "badge " + r.id(1) + " does not exist");
		});
	}

	/** A response wrapped in the tunnel-data envelope (endpoints.md 1.3). */
	static DibitsServer.Raw tunnel(Object data, Object original) {
		return new DibitsServer.Raw(("{\"tunnelDatas\":" + DibitsServer.GSON.toJson(data) + ",\"original\":" + DibitsServer.GSON.toJson(original)
				+ "}").getBytes(java.nio.charset.StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	static Event createEvent(Store s, String name, int sponsor) {
		Event e = s.eventNamed(name);
		if (e == null) {
			e = new Event();
			e.id = s.next("event");
			e.name = name.trim();
			e.sponsor = sponsor;
			s.events.put(e.id, e);
		}
		return e;
	}

	/** Posts by the filter param (recent, friends, hot; or the byte 0/1/2), paged. */
	Object postList(Req r, Predicate<Post> p, int defMax) {
		String f = r.q("filter");
		if (f != null && f.matches("[012]"))
			f = FILTERS[Integer.parseInt(f)];
		return s.posts(r.page(s.filtered(f, r.viewer(), p.and(x -> x.visible)), x -> x.published, defMax), r.viewer());
	}

	Predicate<Post> thingPosts(Req r) {
		int id = s.thing(r.id(1)).id;
		return p -> p.thing != null && p.thing == id;
	}

	List<Event> thingEvents(Thing t) {
		Set<Integer> ids = s.posts(p -> p.thing != null && p.thing == t.id && p.event != null).stream().map(p -> p.event)
				.collect(Collectors.toCollection(LinkedHashSet::new));
		return map(new ArrayList<>(ids), s.events::get);
	}

	long recentPosts(Event e, Date since) {
		return s.posts.values().stream().filter(p -> p.event != null && p.event == e.id && p.published.after(since)).count();
	}

	/** The most used tags of some posts. */
	static List<Integer> topTags(List<Post> posts, int max) {
		Map<Integer, Long> counts = posts.stream().flatMap(p -> p.tags.stream()).collect(Collectors.groupingBy(Function.identity(),
				LinkedHashMap::new, Collectors.counting()));
		return counts.entrySet().stream().sorted(Map.Entry.<Integer, Long> comparingByValue().reversed()).limit(max).map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}

	List<User> hotUsers(Tag t) {
		Map<Integer, Long> counts = s.posts.values().stream().filter(p -> p.tags.contains(t.id)).collect(Collectors.groupingBy(p -> p.publisher,
				LinkedHashMap::new, Collectors.counting()));
		return counts.entrySet().stream().sorted(Map.Entry.<Integer, Long> comparingByValue().reversed()).map(e -> s.users.get(e.getKey()))
				.collect(Collectors.toList());
	}

	List<Thing> hotThings(Tag t) {
		Map<Integer, Long> counts = s.posts.values().stream().filter(p -> p.tags.contains(t.id) && p.thing != null).collect(Collectors
				.groupingBy(p -> p.thing, LinkedHashMap::new, Collectors.counting()));
		return counts.entrySet().stream().sorted(Map.Entry.<Integer, Long> comparingByValue().reversed()).map(e -> s.things.get(e.getKey()))
				.collect(Collectors.toList());
	}

	Map<String, Object> zone(Zone z) {
		String p = z.type + "Zone";
		List<Integer> tags = z.allTags();
		return jsonMap(p + "ID", z.id, p + "Name", z.name, p + "Photo", Store.url(z.photo), p + "PhotoHeight", z.type.equals("hobby") ? z.h : null,
				p + "PhotoWidth", z.type.equals("hobby") ? z.w : null, p + "PostCount", s.count(x -> x.tags.stream().anyMatch(tags::contains)),
				p + "AllTags", s.tagList(tags), p + "DefaultTags", s.tagList(z.defaults));
	}

	/** Tag groups: the first tag of a group is its parent. */
	List<List<Map<String, Object>>> zoneTags(Zone z) {
		return map(z.groups, g -> {
			List<Map<String, Object>> list = s.tagList(g);
			for (int i = 0; i < list.size(); i++)
				list.get(i).put("isParent", i == 0);
			return list;
		});
	}

	/** The 9 hottest photo posts of the zone, titled with their thing. */
	List<Map<String, Object>> choice(Zone z, Integer viewer) {
		List<Integer> tags = z.allTags();
		List<Post> hot = s.hot(p -> p.visible && p.photo != null && !Store.isForward(p) && p.tags.stream().anyMatch(tags::contains));
		return map(hot.subList(0, Math.min(9, hot.size())), p -> {
			Map<String, Object> m = s.post(p, viewer, false);
			m.put("choiceTitle", s.things.get(p.thing).name);
			return m;
		});
	}

	JsonObject app(int id) {
		JsonObject a = s.apps.get(id);
		if (a == null)
			throw new ApiError(NOT_EXIST, "app " + id + " does not exist");
		return a;
	}

	static double coord(Req r, String k) {
		try {
			return Double.parseDouble(r.q(k));
		} catch (Exception e) {
			throw new ApiError(QUERY, "bad " + k + ": " + r.q(k));
		}
	}
}
