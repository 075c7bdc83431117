// Replacement for the Dibits REST server (stand-in): posts, publishing, forwards, replies, cools, links and the news feeds.
package com.velvaza.dibits2.server;

import static com.velvaza.dibits2.server.DibitsServer.AUTH;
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
import com.velvaza.dibits2.server.Store.Link;
import com.velvaza.dibits2.server.Store.Post;
import com.velvaza.dibits2.server.Store.Reply;
import com.velvaza.dibits2.server.Store.Thing;
import com.velvaza.dibits2.server.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class PostRoutes {
	static final String TYPES = "(have|want|like|hate|rehave|rewant|relike|rehate)";
	final DibitsServer srv;
	final Store s;

	PostRoutes(DibitsServer srv, Store s) {
		this.srv = srv;
		this.s = s;
	}

	void register() {
		srv.get("/post/home-page", r -> map(r.page(s.posts(p -> p.visible), p -> p.published), p -> s.post(p, r.viewer(), false)));
		srv.get("/post/(\\d+)", r -> s.post(s.post(r.id(1)), r.viewer(), true));
		srv.get("/post/" + TYPES + "/(\\d+)(/photo)?", r -> {
			Post p = s.post(r.id(2));
			if (p.type != UserRoutes.POST_TYPES.get(r.group(1)))
				throw new ApiError(NOT_EXIST, "post " + p.id + " is not a " + r.group(1) + " post");
			return s.post(p, r.viewer(), true);
		});
		srv.post("/posts", r -> {
			Integer type = r.qi("type") != null ? r.qi("type") : integer(r.jsonRequired(), "type");
			if (type == null || type / 1000 != 1)
				throw new ApiError(UNPROCESSABLE, "a state post needs type 1100 or 1200");
			return publish(r, type.shortValue());
		});
		srv.post("/post/(like|hate)", r -> publish(r, r.group(1).equals("like") ? (short) 2100 : (short) 2200));
		srv.delete("/post/(\\d+)", r -> {
			User u = r.auth();
			Post p = s.post(r.id(1));
			if (p.publisher != u.id)
				throw new ApiError(AUTH, "only the publisher can delete post " + p.id);
			s.posts.values().removeIf(x -> x.id == p.id || x.oriID != null && x.oriID == p.id);
			s.replies.values().removeIf(x -> !s.posts.containsKey(x.post));
			s.links.values().removeIf(x -> !s.posts.containsKey(x.post));
			return VOID;
		});
		srv.post("/reposts", r -> {
			User u = r.authViewer();
			return forward(r, u);
		});
		srv.post("/reposts/batch", r -> {
			r.auth();
			if (r.q("uids") == null)
				throw new ApiError(QUERY, "uids is required");
			for (String id : r.q("uids").split("[,; ]+"))
				try {
					forward(r, s.user(Integer.valueOf(id)));
				} catch (ApiError e) {
					if (e.code != UNPROCESSABLE)
						throw e;
				}
			return VOID;
		});
		srv.delete("/reposts", r -> {
			User u = r.authViewer();
			Integer did = r.qi("did"), type = r.qi("type");
			if (did == null || type == null)
				throw new ApiError(QUERY, "did and type are required");
			int root = s.post(did).root();
			Post f = s.forwards(root, type.shortValue()).stream().filter(x -> x.publisher == u.id).findFirst()
					.orElseThrow(() -> new ApiError(UNPROCESSABLE, "nothing to cancel, code=9013"));
			s.posts.remove(f.id);
			s.replies.values().removeIf(x -> x.post == f.id);
			return VOID;
		});
		srv.get("/post/(\\d+)/replys", r -> map(r.page(s.repliesOf(s.post(r.id(1)).id), x -> x.published), s::reply));
		srv.post("/post/(\\d+)/replys", r -> {
			User u = r.authViewer();
			Post p = s.post(r.id(1));
			JsonObject o = r.jsonRequired();
			String content = str(o, "content");
			if (content == null || content.trim().isEmpty())
				throw new ApiError(UNPROCESSABLE, "回复内容不能为空");
			Reply x = new Reply();
			x.id = s.next("reply");
			x.post = p.id;
			x.user = u.id;
			x.to = integer(o, "multiReplyUserID");
			if (x.to != null)
				s.user(x.to);
			x.content = content;
			s.replies.put(x.id, x);
			p.updated = x.published;
			return jsonMap("replyID", x.id, "published", x.published);
		});
		srv.get("/post/(\\d+)/cools", r -> {
			Post p = s.post(r.id(1));
			List<java.util.Map.Entry<Integer, Date>> list = new ArrayList<>(p.cools.entrySet());
			java.util.Collections.reverse(list);
			return map(r.page(list, java.util.Map.Entry::getValue), e -> jsonMap("coolUser", s.tiny(s.users.get(e.getKey())), "published", e.getValue()));
		});
		srv.put("/post/(\\d+)/cools", r -> {
			s.post(r.id(1)).cools.putIfAbsent(r.authViewer().id, new Date());
			return VOID;
		});
		srv.delete("/post/(\\d+)/cools", r -> {
			s.post(r.id(1)).cools.remove(r.authViewer().id);
			return VOID;
		});
		srv.get("/post/(\\d+)/hot-weight", r -> new DibitsServer.Raw(String.valueOf((float) s.hotScore(s.post(r.id(1))))));
		srv.put("/post/(\\d+)/hot-weight", r -> {
			r.authViewer();
			Post p = s.post(r.id(1));
			try {
				p.hotWeight = Float.parseFloat(r.q("val"));
			} catch (Exception e) {
				throw new ApiError(QUERY, "bad val " + r.q("val"));
			}
			return VOID;
		});
		srv.get("/post/(\\d+)/tags", r -> s.tagList(s.post(r.id(1)).tags));
		srv.put("/post/(\\d+)/tags", r -> {
			User u = r.authViewer();
			Post p = s.post(r.id(1));
			if (p.publisher != u.id)
				throw new ApiError(AUTH, "only the publisher can change the tags of post " + p.id);
			List<Integer> ids = new ArrayList<>();
			JsonElement e = r.jsonElement();
			if (e != null)
				for (JsonElement t : e.getAsJsonArray())
					ids.add(s.tag(t.getAsJsonObject()).id);
			p.tags = ids.stream().distinct().collect(Collectors.toList());
			return VOID;
		});
		srv.post("/post/(\\d+)/link4review", r -> {
			Post p = s.post(r.id(1));
			String url = str(r.jsonRequired(), "url");
			if (url == null || url.trim().isEmpty())
				throw new ApiError(UNPROCESSABLE, "url is required");
			Link l = new Link();
			l.id = s.next("link");
			l.post = p.id;
			l.url = url.trim();
			s.links.put(l.id, l);
			return s.link(l);
		});
		srv.get("/post/(\\d+)/links", r -> map(Store.sorted(s.links.values(), l -> l.post == s.post(r.id(1)).id,
				java.util.Comparator.comparingInt(l -> l.id)), s::link));
		srv.post("/post/(\\d+)/link4available/(\\d+)/clicked", r -> {
			r.authViewer();
			Link l = s.links.get(r.id(2));
			if (l == null || l.post != r.id(1))
				throw new ApiError(NOT_EXIST, "link " + r.id(2) + " does not exist");
			l.clicks++;
			return VOID;
		});
		srv.get("/posts/recommend(/info-flow)?", r -> s.posts(r.page(recommended(r.q("recommend-type")), p -> p.published), r.viewer()));
		srv.get("/woula/photo", r -> {
			if (r.q("source") == null)
				throw new ApiError(QUERY, "source is required");
			return new DibitsServer.Raw(r.q("source"));
		});
		// news feeds
		srv.get("/newsfeed/friends", r -> feed(r, s.posts(p -> p.visible && friendOf(r.viewer(), p))));
		srv.get("/newsfeed/hobby", r -> feed(r, s.posts(p -> p.visible && hobby(r.viewer(), p))));
		srv.get("/newsfeed/hobby-waterfall", r -> feed(r, s.posts(p -> p.visible && p.photo != null && hobby(r.viewer(), p))));
		srv.get("/newsfeed/hot", r -> feed(r, s.hot(p -> p.visible)));
		srv.get("/newsfeed/hot-photowall", r -> feed(r, s.hot(p -> p.visible && p.photo != null && !Store.isForward(p))));
		srv.get("/newsfeed/public", r -> feed(r, s.posts(publicFilter(r))));
	}

	Object feed(Req r, List<Post> list) {
		return s.posts(r.page(list, p -> p.published), r.viewer());
	}

	boolean friendOf(Integer viewer, Post p) {
		return viewer != null && (p.publisher == viewer || s.follows(viewer, p.publisher));
	}

	boolean hobby(Integer viewer, Post p) {
		User u = viewer == null ? null : s.users.get(viewer);
		return u != null && p.tags.stream().anyMatch(u.interestTags::contains);
	}

	/** "choice": original posts with a photo, the hottest first. */
	List<Post> recommended(String type) {
		return s.hot(p -> p.visible && p.photo != null && !Store.isForward(p));
	}

	Predicate<Post> publicFilter(Req r) {
		String f = r.q("filter");
		Predicate<Post> p = x -> x.visible;
		if ("hide".equals(f))
			p = x -> !x.visible;
		else if ("st".equals(f))
			p = p.and(Store::isState);
		else if ("re".equals(f))
			p = p.and(Store::isForward);
		else if ("fe".equals(f))
			p = p.and(x -> x.type / 1000 == 2);
		if ("1".equals(r.q("filter2")))
			p = p.and(x -> !x.tags.isEmpty());
		else if ("2".equals(r.q("filter2")))
			p = p.and(x -> x.tags.isEmpty());
		Set<Integer> contain = tagSet(r.q("contain-tags")), exclude = tagSet(r.q("filter-tags"));
		if (r.q("filter3") != null && !contain.isEmpty())
			p = p.and(x -> x.tags.stream().anyMatch(contain::contains));
		if ("2".equals(r.q("filter3")))
			p = p.and(x -> x.tags.stream().noneMatch(exclude::contains));
		return p;
	}

	/** Tags named by ids or names, comma separated. */
	Set<Integer> tagSet(String list) {
		Set<Integer> ids = new HashSet<>();
		if (list != null)
			for (String raw : list.split("[,;]+")) {
				String t = raw.trim();
				if (t.matches("\\d+"))
					ids.add(Integer.valueOf(t));
				else if (!t.isEmpty())
					s.tags.values().stream().filter(x -> x.name.equalsIgnoreCase(t)).forEach(x -> ids.add(x.id));
			}
		return ids;
	}

	/** POST /posts (multipart: json + fileToUpload) and POST /post/{like|hate} (json). */
	Object publish(Req r, short type) {
		User u = r.authViewer();
		JsonObject o = r.jsonRequired();
		Post p = new Post();
		p.type = type;
		p.publisher = u.id;
		JsonObject t = o.has("thing") && o.get("thing").isJsonObject() ? o.getAsJsonObject("thing") : null;
		Integer thingID = integer(t, "thingID");
		String thingName = str(t, "thingName");
		if (thingID != null)
			p.thing = s.thing(thingID).id;
		else if (thingName != null && !thingName.trim().isEmpty())
			p.thing = s.thingNamed(thingName).id;
		else
			throw new ApiError(UNPROCESSABLE, "a post needs thing.thingID or thing.thingName");
		Thing thing = s.things.get(p.thing);
		thing.updated = p.published;
		p.content = str(o, "content");
		byte[] photo = r.file();
		if (photo != null) {
			Object[] saved = s.savePhoto(photo);
			p.photo = (String) saved[0];
			p.w = (Integer) saved[1];
			p.h = (Integer) saved[2];
		} else if (str(o, "photoURL") != null) {
			p.photo = str(o, "photoURL");
			p.w = p.h = 480;
		}
		if (o.has("tags") && o.get("tags").isJsonArray())
			for (JsonElement e : o.getAsJsonArray("tags"))
				p.tags.add(s.tag(e.getAsJsonObject()).id);
		p.tags = p.tags.stream().distinct().collect(Collectors.toList());
		JsonObject ev = o.has("event") && o.get("event").isJsonObject() ? o.getAsJsonObject("event") : null;
		Integer eventID = integer(ev, "eventID");
		String eventName = str(ev, "eventName");
		if (eventID != null)
			p.event = s.event(eventID).id;
		else if (eventName != null && !eventName.trim().isEmpty())
			p.event = ContentRoutes.createEvent(s, eventName, u.id).id;
		p.location = str(o, "locationName");
		p.lat = o.has("lat") && !o.get("lat").isJsonNull() ? o.get("lat").getAsDouble() : null;
		p.lon = o.has("lon") && !o.get("lon").isJsonNull() ? o.get("lon").getAsDouble() : null;
		p.code = str(o, "code");
		if (p.code != null && thing.code == null)
			thing.code = p.code;
		p.id = s.next("post");
		s.posts.put(p.id, p);
		return s.post(p, u.id, false);
	}

	/** POST /reposts: a forward (3100 rehave, 3200 rewant, 4100 relike, 4200 rehate) of srcDibitsID. */
	Object forward(Req r, User u) {
		JsonObject o = r.jsonRequired();
		Integer type = r.qi("type") != null ? r.qi("type") : integer(o, "type"), src = integer(o, "srcDibitsID");
		if (type == null || !Arrays.asList(3100, 3200, 4100, 4200).contains(type))
			throw new ApiError(UNPROCESSABLE, "a forward needs type 3100, 3200, 4100 or 4200");
		if (src == null)
			throw new ApiError(UNPROCESSABLE, "srcDibitsID is required");
		Post from = s.post(src), root = s.post(from.root());
		if (s.forwards(root.id, type.shortValue()).stream().anyMatch(x -> x.publisher == u.id))
			throw new ApiError(UNPROCESSABLE, "already forwarded, code=9013");
		Post p = new Post();
		p.id = s.next("post");
		p.type = type.shortValue();
		p.publisher = u.id;
		p.content = str(o, "content");
		p.oriID = root.id;
		p.srcID = from.id;
		p.thing = root.thing;
		p.photo = root.photo;
		p.w = root.w;
		p.h = root.h;
		p.tags = new ArrayList<>(root.tags);
		s.posts.put(p.id, p);
		return s.post(p, u.id, false);
	}
}
