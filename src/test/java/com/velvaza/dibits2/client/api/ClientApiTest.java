/*
 * Calls the client API classes directly, without Robolectric, against the server set up by
 * App.server once before the tests. Every test registers its own users with names from fresh, a
 * shared password and a photo file, and publishes through PostApi where it needs content. Each
 * resource group is checked by reading back what was written and by one failing call whose
 * DibitsExceptionC error code is compared in fails. NONE is used as an id the server is expected
 * not to know.
 */
package com.velvaza.dibits2.client.api;

import static org.junit.Assert.*;

import com.velvaza.dibits.App;
import com.velvaza.dibits2.client.api.thing.ThingApi;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.api.user.UserConfigApi;
import com.velvaza.dibits2.client.api.user.UserMessageApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.event.EventHomePage;
import com.velvaza.dibits2.client.entity.message.MessagePreview;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.entity.sns.SNSBean;
import com.velvaza.dibits2.client.entity.sns.SinaBean;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.tag.TagHomePage;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.entity.thing.ThingHomePage;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.velvaza.dibits2.client.entity.user.UserConfigItem;
import com.velvaza.dibits2.client.entity.user.UserDetail;
import com.velvaza.dibits2.client.entity.user.UserRelationBean;
import com.velvaza.dibits2.client.entity.zone.HobbyZone;
import com.velvaza.dibits2.client.entity.zone.ZoneHome;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/** The client API classes against the replacement server, one test a resource group with its error path. */
public class ClientApiTest {
	private static final String PW = "secret1";
	private static final byte[] JPEG = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };
	private static final int NONE = 987654321;
	/**
	 * Bumped by every fresh call, so two names made in one run differ even if their time parts
	 * match.
	 */
	private static int count;

	@BeforeClass
	public static void server() {
		App.server();
	}

	private static String fresh(String prefix) {
		// E.g. a nanoTime of 5123456789 with the counter at 0 gives "acc23456789_1" for prefix
		// acc; the modulus keeps the time part to eight digits.
		return prefix + System.nanoTime() % 100000000 + "_" + (++count);
	}

	private static String mail(String name) {
		// Emails are derived from names, so a user's login is rebuilt from the user name wherever
		// it is needed.
		return name + "@api.example";
	}

	private static File photo() throws Exception {
		// A new temp file is written on each call with the same bytes, which tests compare against
		// the downloaded image.
		File f = File.createTempFile("photo", ".jpg");
		Files.write(f.toPath(), JPEG);
		return f;
	}

	private static TinyUser user(String name) throws Exception {
		// Registers with the shared password, byte 1, the city 杭州 and a null SNS list.
		return UserAPI.registerUser(mail(name), PW, name, photo(), (byte) 1, "", "杭州", "", null);
	}

	/** A have/want post by the user named, with the photo, on a thing, with a tag and an event when given. */
	private static int publish(TinyUser u, short type, String thing, String tag, Integer event) throws Exception {
		PublishPost p = new PublishPost(type, thing, "about " + thing, null, null);
		if (tag != null)
			p.addTag(tag);
		// The event is passed on as given, null included.
		p.putEvent(event);
		return PostApi.publishState(u.getID(), mail(u.getUserName()), PW, p, photo());
	}

	private static void fails(DEC code, ThrowingRunnable call) {
		// assertThrows fails the test if nothing or another exception type is thrown; only then is
		// the error code compared with the DEC entry's code.
		assertEquals(code.getCode(), assertThrows(DibitsExceptionC.class, call).getErrorCode());
	}

	@Test
	public void accounts() throws Exception {
		String n = fresh("acc");
		// The SNS list is given at registration; login is expected to return its token.
		ArrayList<SNSBean> sns = new ArrayList<SNSBean>(Arrays.asList(new SinaBean(11L, "token", "secret")));
		TinyUser u = UserAPI.registerUser(mail(n), PW, n, photo(), (byte) 1, "", "杭州", "", sns);
		assertArrayEquals(JPEG, ImageAPI.getImage(u.getPhotoURL()));
		TinyUser in = UserAPI.login(mail(n), PW);
		assertEquals(u.getID() + " token", in.getID() + " " + ((SinaBean) in.getSnsBeanList().get(0)).getSinaToken());
		fails(DEC.Commons.CLIENT_AUTH_FAILED, () -> UserAPI.login(mail(n), "wrong1"));
		// Each call must hand out a new visitor id.
		assertNotEquals(UserAPI.createVisitorID(), UserAPI.createVisitorID());
		UserAPI.forgetPassword(mail(n));
		// A fresh name's email has never been registered, so the server reports it missing.
		fails(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST, () -> UserAPI.forgetPassword(mail(fresh("nobody"))));
		UserDetail d = UserAPI.getUserDetailInfo(u.getID());
		assertEquals(n + " 杭州", d.getUserName() + " " + d.getCity());
		fails(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST, () -> UserAPI.getUserDetailInfo(NONE));
	}

	@Test
	public void plusEmailWithoutPhoto() throws Exception {
		String n = fresh("plus"), email = n + "+shop@api.example";
		// A plus sign in the email and a null photo must still register, after which the email
		// counts as taken.
		UserAPI.registerUser(email, PW, n, (File) null, (byte) 1, "", "", "", null);
		assertFalse(UserAPI.emailAvailable(email));
	}

	@Test
	public void configValueWithReservedCharacters() throws Exception {
		String n = fresh("config");
		TinyUser u = user(n);
		// The value holds &, a space, + and #, which must survive the round trip unchanged.
		UserConfigApi.updateConfigItemVal(u.getID(), "signature", "a&b c+d#e", mail(n), PW);
		// The private field is read by reflection to compare exactly what came back from the
		// server.
		Field val = UserConfigItem.class.getDeclaredField("val");
		val.setAccessible(true);
		assertEquals("a&b c+d#e", val.get(UserConfigApi.getConfigItemByName(u.getID(), "signature")));
	}

	@Test
	public void relations() throws Exception {
		String a = fresh("fan"), b = fresh("star");
		TinyUser fan = user(a), star = user(b);
		// The first id is the user followed and the second the follower, who signs the call with
		// the fan's credentials.
		UserRelationApi.addFriend(star.getID(), fan.getID(), mail(a), PW);
		assertEquals(star.getID(), UserRelationApi.getUserFriends(fan.getID(), null, 1, 20).get(0).getID());
		UserRelationBean follower = UserRelationApi.getUserFollowers(star.getID(), star.getID(), 1, 20).get(0);
		// Seen by the star, the fan shows as not followed back.
		assertEquals(a + " false", follower.getUserName() + " " + follower.isFollowing());
		UserRelationApi.deleteFriend(star.getID(), fan.getID(), mail(a), PW);
		assertTrue(UserRelationApi.getUserFollowers(star.getID(), null, 1, 20).isEmpty());
		fails(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST, () -> UserRelationApi.addFriend(NONE, fan.getID(), mail(a), PW));
	}

	@Test
	public void postsRepliesWants() throws Exception {
		String a = fresh("poster"), b = fresh("reader");
		TinyUser poster = user(a), reader = user(b);
		// The reader follows the poster so that the post appears first in the reader's friends
		// feed.
		UserRelationApi.addFriend(poster.getID(), reader.getID(), mail(b), PW);
		int id = publish(poster, Post.Type.HAVE, fresh("camera"), null, null);
		assertArrayEquals(JPEG, ImageAPI.getImage(PostApi.getOnePostWithDetailUser(id, reader.getID()).getPhotoURL()));
		assertEquals(Integer.valueOf(id), NewsfeedApi.getFriendsPosts(reader.getID()).get(0).getID());
		PostApi.ReplyApi.addReply(id, "nice", null, reader.getID(), mail(b), PW);
		Reply reply = PostApi.ReplyApi.getPostReplys(id).get(0);
		assertEquals(b + ": nice", reply.getUser().getUserName() + ": " + reply.getContent());
		// Wanting the post forwards it and raises its want count to 1; cancelling brings it back
		// to 0.
		PostApi.publishForward(reader.getID(), mail(b), PW, new PublishPost(Post.Type.FORWARD_WANT, "want it", id, null, null, null));
		assertEquals(Integer.valueOf(1), PostApi.getOnePostWithDetailUser(id, null).getReWantCount());
		PostApi.cancelForward(id, Post.Type.FORWARD_WANT, reader.getID(), mail(b), PW);
		assertEquals(Integer.valueOf(0), PostApi.getOnePostWithDetailUser(id, null).getReWantCount());
		// Only the author may delete: the reader's credentials are refused and the poster's
		// accepted.
		fails(DEC.Commons.CLIENT_AUTH_FAILED, () -> PostApi.deletePost(id, mail(b), PW));
		PostApi.deletePost(id, mail(a), PW);
		fails(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST, () -> PostApi.getOnePostWithDetailUser(id, null));
	}

	@Test
	public void tagsThingsSearch() throws Exception {
		String n = fresh("tagger"), thing = fresh("lens"), tag = fresh("glass");
		TinyUser u = user(n);
		int id = publish(u, Post.Type.WANT, thing, tag, null);
		Tag t = SearchApi.searchTag(tag).get(0);
		// Adding a tag that already exists returns the existing tag's id.
		assertEquals(t.getTagID(), TagApi.addTag(tag, u.getID()).getTagID());
		TagHomePage tp = TagApi.getTagHomePage(t.getTagID(), null);
		assertEquals(thing + " " + n, tp.getHotThings().get(0).getThingName() + " " + tp.getHotUsers().get(0).getUserName());
		assertEquals(Integer.valueOf(id), TagApi.getTagInfoFlow(t.getTagID()).get(0).getID());
		Thing th = SearchApi.searchThing(thing).get(0);
		ThingHomePage hp = ThingApi.getHomePage(th.getID());
		// The WANT post counts once toward the thing's want count, and its tag shows in the
		// overview.
		assertEquals(thing + " 1 " + tag, hp.getThingName() + " " + hp.getWantCount() + " " + hp.getTagOverview().get(0).getTagName());
		assertEquals(u.getID(), SearchApi.findUserByUserName(n).getID());
		fails(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST, () -> ThingApi.getHomePage(NONE));
		fails(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST, () -> TagApi.getTagHomePage(NONE, null));
	}

	@Test
	public void events() throws Exception {
		String n = fresh("sponsor"), name = fresh("picnic");
		TinyUser u = user(n);
		Integer event = EventApi.createEvent(name, u.getID());
		// Creating an event with a name already taken returns the same event id.
		assertEquals(event, EventApi.createEvent(name, u.getID()));
		int id = publish(u, Post.Type.HAVE, fresh("basket"), null, event);
		EventHomePage meta = EventApi.getEventMeta(event);
		// One post by the sponsor gives one joiner and one picture.
		assertEquals(name + " " + n + " 1 1", meta.getEventName() + " " + meta.getStartedBy().getUserName() + " " + meta.getJoinerCount() + " "
				+ meta.getPicCount());
		assertEquals(Integer.valueOf(id), EventApi.getEventInfoFlow(event, EventApi.FILER_TIME).get(0).getID());
		fails(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST, () -> EventApi.getEventMeta(NONE));
	}

	@Test
	public void zones() throws Exception {
		List<HobbyZone> hobby = ZoneApi.getHobbyZoneHomePage(null);
		HobbyZone digital = hobby.get(0);
		assertEquals("数码控 数码", digital.getHobbyZoneName() + " " + digital.getHobbyZoneDefaultTags().get(0).getTagName());
		assertEquals("手作小铺", ZoneApi.getBrandZoneHomePage(null).get(0).getBrandZoneName());
		int id = publish(user(fresh("geek")), Post.Type.HAVE, fresh("earbuds"), "耳机", null);
		// A post tagged 耳机 is expected to land first in the first hobby zone's flow.
		assertEquals(Integer.valueOf(id), ZoneApi.getHobbyZoneInfoFlow(digital.getHobbyZoneID()).get(0).getID());
		ZoneHome home = ZoneApi.getHobbyZoneHomeByZoneID(digital.getHobbyZoneID());
		// The first tag of the zone's first group is marked as a parent.
		assertEquals("数码 true", home.getZoneTags().get(0).get(0).getTagName() + " " + home.getZoneTags().get(0).get(0).getIsParent());
		fails(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST, () -> ZoneApi.getHobbyZoneHomeByZoneID(NONE));
	}

	@Test
	public void messagesNotices() throws Exception {
		String a = fresh("writer"), b = fresh("friend");
		TinyUser writer = user(a), friend = user(b);
		UserMessageApi.sendMail(writer.getID(), friend.getID(), "你好", mail(a), PW);
		// The writer follows the friend, so the friend has one message and one new follower.
		UserRelationApi.addFriend(friend.getID(), writer.getID(), mail(a), PW);
		assertEquals("1 1", NoticeApi.getNoticeMetaInfoResource(friend.getID()).getMessageCount() + " "
				+ NoticeApi.getNoticeMetaInfoResource(friend.getID()).getNewFollowerCount());
		MessagePreview preview = UserMessageApi.getUserMessages(friend.getID(), mail(b), PW, 1, 20).get(0);
		assertEquals(a + " 1 你好", preview.getOtherUser().getUserName() + " " + preview.getUnReadCount() + " " + preview.getLastContent());
		assertEquals("你好", UserMessageApi.getUserSessions(friend.getID(), writer.getID(), 1, 20, mail(b), PW).get(0).getContent());
		// Called only for its effect: reading the followers list, after the session was read, is
		// expected to reset both counts to 0.
		UserRelationApi.getUserFollowers(friend.getID(), friend.getID(), 1, 20);
		assertEquals("0 0", NoticeApi.getNoticeMetaInfoResource(friend.getID()).getMessageCount() + " "
				+ NoticeApi.getNoticeMetaInfoResource(friend.getID()).getNewFollowerCount());
		// Mail to an unknown recipient id is refused as missing.
		fails(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST, () -> UserMessageApi.sendMail(writer.getID(), NONE, "hi", mail(a), PW));
	}
}
