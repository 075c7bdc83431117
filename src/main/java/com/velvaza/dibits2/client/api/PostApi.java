/*
 * Wraps the post-related REST endpoints under API.SERVER_URI as static calls. Each method builds a
 * URL, sends it through DibitsHttpClient with GET, POST, PUT or DELETE, and uses JsonEngine to
 * turn the reply into entities or to turn a request object into JSON. Read calls parse one object,
 * or a generic list through a Gson TypeToken. Publish calls check a PublishPost and send it as
 * JSON, or as a multipart form when a photo goes with it, then return the ID of the Post the
 * server sends back. The nested CoolApi and ReplyApi cover per-post cools and replies with
 * index-based or time-based paging, and the only shared state is a per-thread couponURL slot.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.post.NewsfeedPost;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PostWithCool;
import com.velvaza.dibits2.client.entity.post.PostWithDetailUser;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.entity.post.PostsHomePage;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.post.cool.Cool;
import com.velvaza.dibits2.client.entity.post.link.ItemLink;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.entity.post.reply.ReplyResult;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.ByteArrayPart;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class PostApi {

	/**
	 * Path and query fragments shared by the URL builders below; C_SLASH_POST_SLASH starts every
	 * post-scoped path built from it.
	 */
	private static final String C_VAL = "val=";

	private static final String C_TAGS = "tags";

	private static final String C_HOT_WEIGHT = "hot-weight";

	private static final String C_PHOTO = "photo";

	private static final String C_SLASH_POST_SLASH = "/post/";

	/**
	 * Per-thread slot written by filterCouponURL; because it is a ThreadLocal, a value stored on
	 * one thread is not visible to any other thread.
	 */
	private static final ThreadLocal<String> couponURL = new ThreadLocal<String>();

	/**
	 * Delegates with a null update value, so no update marker is passed to doGet.
	 */
	@Deprecated
	public static PostWithCool getPost(int postID, short postType,
			Integer myID) throws DibitsExceptionC {
		return getPost(postID, postType, myID, null);
	}

	/**
	 * Turns the numeric postType into its path segment with Post.Type.getTypeString, then fetches
	 * the post from the typed URL; update is handed to doGet along with the URL.
	 */
	@Deprecated
	public static PostWithCool getPost(int postID, short postType,
			Integer myID, Long update) throws DibitsExceptionC {

		String typeString = Post.Type.getTypeString(postType);

		String url = buildPostURL(postID, typeString, myID);

		String json = DibitsHttpClient.doGet(url, update);

		// A reply body exactly equal to NOT_MODIFY is returned as null rather than parsed, so
		// callers must handle a null result.
		return "NOT_MODIFY".equals(json) ? null : JsonEngine.parseJson(json,
				PostWithCool.class);

	}

	/**
	 * Produces SERVER_URI + /post/<type>/<id>, adding ?uid=<myID> only when myID is non-null; for
	 * example postID 42, type T and myID 7 give <server>/post/T/42?uid=7.
	 */
	@Deprecated
	private static String buildPostURL(int postID, String postType, Integer myID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(C_SLASH_POST_SLASH).append(postType)
				.append('/').append(postID);
		if (myID != null) {
			url.append('?').append("uid=").append(myID);
		}
		return url.toString();
	}

	/**
	 * Same fetch as getPost but on the type-less URL from buildPostNewURL, with a null update
	 * value.
	 */
	@Deprecated
	public static PostWithCool getPostNew(int postID, Integer myID)
			throws DibitsExceptionC {
		return getPostNew(postID, myID, null);
	}

	/**
	 * Type-less counterpart of getPost; the same NOT_MODIFY-to-null rule applies.
	 */
	@Deprecated
	public static PostWithCool getPostNew(int postID, Integer myID, Long update)
			throws DibitsExceptionC {

		String url = buildPostNewURL(postID, myID);

		String json = DibitsHttpClient.doGet(url, update);

		return "NOT_MODIFY".equals(json) ? null : JsonEngine.parseJson(json,
				PostWithCool.class);

	}

	/**
	 * Uses the same type-less URL as getPostNew but always passes a null update, and parses the
	 * reply into PostWithDetailUser rather than PostWithCool.
	 */
	public static PostWithDetailUser getOnePostWithDetailUser(int postID, Integer myID)
			throws DibitsExceptionC {
		String url = buildPostNewURL(postID, myID);

		String json = DibitsHttpClient.doGet(url, null);

		return "NOT_MODIFY".equals(json) ? null : JsonEngine.parseJson(json,
				PostWithDetailUser.class);

	}

	/**
	 * Delegates with a null update value.
	 */
	@Deprecated
	public static Post getOnePost(int postID, Integer myID)
			throws DibitsExceptionC {
		return getOnePost(postID, myID, null);
	}

	/**
	 * Reads the type-less URL like getPostNew, but parses into the base Post class.
	 */
	@Deprecated
	public static Post getOnePost(int postID, Integer myID, Long update)
			throws DibitsExceptionC {

		String url = buildPostNewURL(postID, myID);

		String json = DibitsHttpClient.doGet(url, update);

		return "NOT_MODIFY".equals(json) ? null : JsonEngine.parseJson(json,
				Post.class);

	}

	/**
	 * Yields SERVER_URI + /post/<id> with an optional ?uid=; postID 42 with a null myID gives
	 * <server>/post/42.
	 */
	private static String buildPostNewURL(int postID, Integer myID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(C_SLASH_POST_SLASH).append(postID);
		if (myID != null) {
			url.append('?').append("uid=").append(myID);
		}
		return url.toString();
	}

	/**
	 * Delegates with a null update value.
	 */
	public static Post getLargerPhotoPost(int postID, short postType,
			Integer myID) throws DibitsExceptionC {
		return getLargerPhotoPost(postID, postType, myID, null);
	}

	/**
	 * Fetches the photo sub-resource of a typed post; a NOT_MODIFY body gives null, and any other
	 * body is parsed as a Post.
	 */
	public static Post getLargerPhotoPost(int postID, short postType,
			Integer myID, Long update) throws DibitsExceptionC {

		String typeString = Post.Type.getTypeString(postType);

		String url = buildLargerPhotoPostURL(postID, typeString, myID);

		String json = DibitsHttpClient.doGet(url, update);

		return "NOT_MODIFY".equals(json) ? null : JsonEngine.parseJson(json,
				Post.class);

	}

	/**
	 * Same shape as buildPostURL with /photo added before the query, e.g.
	 * <server>/post/T/42/photo?uid=7.
	 */
	private static String buildLargerPhotoPostURL(int postID, String postType,
			Integer myID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(C_SLASH_POST_SLASH).append(postType)
				.append('/').append(postID).append('/').append(C_PHOTO);
		if (myID != null) {
			url.append('?').append("uid=").append(myID);
		}
		return url.toString();
	}

	/**
	 * validateThing runs first so that a null thing or a null ID fails with a DibitsExceptionC
	 * instead of failing while the ID is unboxed to int.
	 */
	@Deprecated
	public static int publishStateByThingID(Integer userID, String email,
			String password, Thing thing, String code, String photoURL,
			String content, Integer eventID, List<Tag> tags,
			List<String> shareSNS, Double lat, Double lon, Short type,
			File photoFile) throws DibitsExceptionC {
		validateThing(thing);
		return publishStateByThingID(userID, email, password,
				thing.getID().intValue(), code, photoURL, content, eventID,
				tags, shareSNS, lat, lon, type, photoFile);
	}

	/**
	 * Builds a PublishPost from the thing ID, content and coordinates, adds the optional code,
	 * photo URL, event, tags and SNS targets, then hands it to the explicit-type publishState. A
	 * null tags or shareSNS list is skipped, but type is unboxed with shortValue, so a null type
	 * throws before any request is sent. The called overload rejects a null photoFile.
	 */
	public static int publishStateByThingID(Integer userID, String email,
			String password, int thingID, String code, String photoURL,
			String content, Integer eventID, List<Tag> tags,
			List<String> shareSNS, Double lat, Double lon, Short type,
			File photoFile) throws DibitsExceptionC {

		// build publish post
		PublishPost publishPost = new PublishPost(Integer.valueOf(thingID), content, lat, lon);
		publishPost.putCode(code);
		publishPost.putPhotoURL(photoURL);
		publishPost.putEvent(eventID);

		if (tags != null) {
			for (Tag tag : tags) {
				publishPost.addTag(tag);
			}
		}

		if (shareSNS != null) {
			for (String sns : shareSNS) {
				publishPost.addShareSNS(sns);
			}
		}

		return publishState(userID, email, password, publishPost, type.shortValue(), photoFile);
	}

	/**
	 * Checks run in order: the user ID and post are present, and either a photo file or a photo
	 * URL is present. Next the post must pass isValidToPublish. Last, its own type must be a state
	 * type. The post is then sent as a two-part multipart form to /posts, and the method returns
	 * the ID of the Post parsed from the reply.
	 */
	public static int publishState(Integer userID, String email,
			String password, PublishPost publishPost, File photoFile)
			throws DibitsExceptionC {

		if (userID == null || publishPost == null
				|| (photoFile == null && !publishPost.hasPhotoURL())) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"Publish info missing!");
		}

		if (!publishPost.isValidToPublish()) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"publishPost is not ready for publish!");
		}

		short postType = publishPost.getType();
		if (!Post.Type.isStatePost(postType)) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_METHOD_NOT_ALLOWED,
					"Wrong state type：" + postType + "!");
		}

		// Slot 0 carries the JSON and slot 1 the photo; doPost receives the array only after both
		// slots are filled.
		Part[] parts = new Part[2];

		// 设置要传递的参数
		String json = JsonEngine.generateJson(publishPost);
		parts[0] = new StringPart("json", json, "UTF-8");

		try {
			// The part is named fileToUpload; a missing file surfaces as FileNotFoundException and
			// is rethrown as CLIENT_RESOURCE_NOT_EXIST.
			parts[1] = new FilePart("fileToUpload", photoFile);
		} catch (FileNotFoundException e) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_RESOURCE_NOT_EXIST,
					"the photo is not found!");
		}

		// The type string is turned back into a code by buildCheckinEventPostURL through
		// Post.Type.getTypeCode.
		String type = Post.Type.getTypeString(postType);

		String result = DibitsHttpClient.doPost(
				buildCheckinEventPostURL(userID, type), email, password, parts);

		// Only the ID of the returned Post is kept; the other fields are discarded.
		Post post = JsonEngine.parseJson(result, Post.class);

		return post.getID();
	}
	
	
	/**
	 * In-memory twin of the File overload, with the same validation order and the same endpoint;
	 * either photoData or a photo URL must be present.
	 */
	public static int publishState(Integer userID, String email,
			String password, PublishPost publishPost, byte[] photoData)
			throws DibitsExceptionC {

		if (userID == null || publishPost == null
				|| (photoData == null && !publishPost.hasPhotoURL())) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"Publish info missing!");
		}

		if (!publishPost.isValidToPublish()) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"publishPost is not ready for publish!");
		}

		short postType = publishPost.getType();
		if (!Post.Type.isStatePost(postType)) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_METHOD_NOT_ALLOWED,
					"Wrong state type：" + postType + "!");
		}

		Part[] parts = new Part[2];

		// 设置要传递的参数
		String json = JsonEngine.generateJson(publishPost);
		parts[0] = new StringPart("json", json, "UTF-8");

		try {
			// The bytes are always labelled image/jpeg under the part name fileToUpload; an
			// IOException from ByteArrayPart is mapped to CLIENT_RESOURCE_NOT_EXIST.
			parts[1] = new ByteArrayPart(photoData, "fileToUpload", "image/jpeg");
		} catch (IOException e) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_RESOURCE_NOT_EXIST,
					"the photo is not found!");
		}

		String type = Post.Type.getTypeString(postType);

		String result = DibitsHttpClient.doPost(
				buildCheckinEventPostURL(userID, type), email, password, parts);

		Post post = JsonEngine.parseJson(result, Post.class);

		return post.getID();
	}

	/**
	 * Takes postType as an argument instead of reading publishPost.getType(), and requires
	 * photoFile unconditionally, whether or not a photo URL is set.
	 */
	@Deprecated
	public static int publishState(Integer userID, String email,
			String password, PublishPost publishPost, short postType,
			File photoFile) throws DibitsExceptionC {

		if (userID == null || photoFile == null || publishPost == null) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"Publish info missing!");
		}

		if (!publishPost.isValidToPublish()) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"publishPost is not ready for publish!");
		}

		if (!Post.Type.isStatePost(postType)) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_METHOD_NOT_ALLOWED,
					"Wrong state type：" + postType + "!");
		}

		Part[] parts = new Part[2];

		// 设置要传递的参数

		String json = JsonEngine.generateJson(publishPost);

		parts[0] = new StringPart("json", json, "UTF-8");

		try {
			// Unlike the newer File overload, this passes the file's own name as the part's
			// filename.
			parts[1] = new FilePart("fileToUpload", photoFile.getName(),
					photoFile);
		} catch (FileNotFoundException e) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_RESOURCE_NOT_EXIST,
					"the photo is not found!");
		}

		String type = Post.Type.getTypeString(postType);

		String result = DibitsHttpClient.doPost(
				buildCheckinEventPostURL(userID, type), email, password, parts);

		Post post = JsonEngine.parseJson(result, Post.class);

		return post.getID();
	}

	/**
	 * Feeling posts carry no photo: the JSON is the whole POST body, sent to /post/<type>?uid=.
	 * The post's own type must pass Post.Type.isFeelingPost.
	 */
	public static int publishFeeling(Integer userID, String email,
			String password, PublishPost publishPost) throws DibitsExceptionC {

		if (userID == null || publishPost == null) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"Publish info missing!");
		}

		if (!publishPost.isValidToPublish()) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"publishPost is not ready for publish!");
		}

		short postType = publishPost.getType();
		if (!Post.Type.isFeelingPost(postType)) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_METHOD_NOT_ALLOWED,
					"Wrong state type：" + postType + "!");
		}

		String type = Post.Type.getTypeString(postType);
		String json = JsonEngine.generateJson(publishPost);

		String result = DibitsHttpClient.doPost(
				buildPublishEventPostURL(userID, type), email, password, json);

		Post post = JsonEngine.parseJson(result, Post.class);

		return post.getID();
	}

	/**
	 * Explicit-type variant; the postType argument, not publishPost.getType(), is checked and used
	 * for the URL.
	 */
	@Deprecated
	public static int publishFeeling(Integer userID, String email,
			String password, PublishPost publishPost, short postType)
			throws DibitsExceptionC {

		if (userID == null || publishPost == null) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"Publish info missing!");
		}

		if (!publishPost.isValidToPublish()) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"publishPost is not ready for publish!");
		}

		if (!Post.Type.isFeelingPost(postType)) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_METHOD_NOT_ALLOWED,
					"Wrong state type：" + postType + "!");
		}

		String type = Post.Type.getTypeString(postType);
		String json = JsonEngine.generateJson(publishPost);

		String result = DibitsHttpClient.doPost(
				buildPublishEventPostURL(userID, type), email, password, json);

		Post post = JsonEngine.parseJson(result, Post.class);

		return post.getID();
	}

	/**
	 * Identifies the thing by name rather than ID; no photo URL is set, so the deprecated
	 * publishState still needs photoFile.
	 */
	@Deprecated
	public static int publishStateByThingName(Integer userID, String email,
			String password, String thingName, String code, String content,
			Integer eventID, List<Tag> tags, List<String> shareSNS, Double lat,
			Double lon, Short type, File photoFile) throws DibitsExceptionC {

		// build publish post
		PublishPost publishPost = new PublishPost(thingName, content, lat, lon);
		publishPost.putCode(code);
		publishPost.putEvent(eventID);

		if (tags != null) {
			for (Tag tag : tags) {
				publishPost.addTag(tag);
			}
		}

		if (shareSNS != null) {
			for (String sns : shareSNS) {
				publishPost.addShareSNS(sns);
			}
		}

		return publishState(userID, email, password, publishPost, type.shortValue(), photoFile);
	}

	/**
	 * putEvent receives the event name with userID.intValue(), so a null userID throws
	 * NullPointerException here, before publishState's own null check can report it.
	 */
	@Deprecated
	public static int checkinInEvent(Integer userID, String email,
			String password, String thingName, String code, String content,
			String eventName, List<Tag> tags, List<String> shareSNS,
			Double lat, Double lon, Short type, File photoFile)
			throws DibitsExceptionC {

		// build publish post
		PublishPost publishPost = new PublishPost(thingName, content, lat, lon);
		publishPost.putCode(code);
		publishPost.putEvent(eventName, userID.intValue());

		if (tags != null) {
			for (Tag tag : tags) {
				publishPost.addTag(tag);
			}
		}

		if (shareSNS != null) {
			for (String sns : shareSNS) {
				publishPost.addShareSNS(sns);
			}
		}

		return publishState(userID, email, password, publishPost, type.shortValue(), photoFile);
	}

	/**
	 * validateThing guards against a null thing before the ID is read and unboxed for the int
	 * overload.
	 */
	@Deprecated
	public static int publishFeeling(Integer userID, String email,
			String password, Thing thing, String content, List<Tag> tags,
			List<String> shareSNS, Double lat, Double lon, Short type)
			throws DibitsExceptionC {
		validateThing(thing);
		return publishFeeling(userID, email, password, thing.getThingID()
				.intValue(), content, tags, shareSNS, lat, lon, type);
	}

	/**
	 * Builds a PublishPost with only the thing ID, content, coordinates, tags and SNS targets, and
	 * no code, event or photo; type is unboxed, so it must be non-null.
	 */
	@Deprecated
	public static int publishFeeling(Integer userID, String email,
			String password, int thingID, String content, List<Tag> tags,
			List<String> shareSNS, Double lat, Double lon, Short type)
			throws DibitsExceptionC {

		// build publish post
		PublishPost publishPost = new PublishPost(Integer.valueOf(thingID), content, lat, lon);

		if (tags != null) {
			for (Tag tag : tags) {
				publishPost.addTag(tag);
			}
		}

		if (shareSNS != null) {
			for (String sns : shareSNS) {
				publishPost.addShareSNS(sns);
			}
		}

		return publishFeeling(userID, email, password, publishPost, type.shortValue());
	}

	/**
	 * Shared guard for the Thing-based overloads; it rejects a null thing or a thing whose getID()
	 * is null.
	 */
	@Deprecated
	private static void validateThing(Thing thing) throws DibitsExceptionC {
		if (thing == null || thing.getID() == null) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"To publish post on existed thing, you must point out the 'thing' with it's 'thingID'!");
		}
	}

	/**
	 * Gives SERVER_URI + /post/<type>?uid=<userID>, e.g. <server>/post/T?uid=7; uid is always
	 * appended, and the public callers reject a null userID before reaching this point.
	 */
	private static String buildPublishEventPostURL(Integer userID, String type)
			throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(C_SLASH_POST_SLASH);

		url.append(type);
		
		url.append('?').append("uid=").append(userID);
		return url.toString();
	}

	/**
	 * Gives SERVER_URI + /posts?uid=<userID>&type=<code>, where the code comes from
	 * Post.Type.getTypeCode applied to the type string; for example userID 7 gives
	 * <server>/posts?uid=7&type=<code>.
	 */
	protected static String buildCheckinEventPostURL(Integer userID, String type)
			throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/posts");

		url.append('?');

		url.append("uid=").append(userID);
		url.append('&').append("type=").append(Post.Type.getTypeCode(type));

		return url.toString();
	}

	/**
	 * Sends an authenticated DELETE to /post/<id>; nothing is returned or parsed.
	 */
	public static void deletePost(Integer postID, String myEmail, String myPwd)
			throws DibitsExceptionC {
		String url = buildPostForDeleteURL(postID);
		DibitsHttpClient.doDelete(url, myEmail, myPwd);
	}

	private static String buildPostForDeleteURL(Integer postID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(C_SLASH_POST_SLASH).append(postID);
		return url.toString();
	}

	/**
	 * Fetches one page of the home feed and wraps the parsed NewsfeedPost list in a PostsHomePage.
	 */
	public static final PostsHomePage getPostsHomePage(Integer startIndex,
			Integer maxResult) throws DibitsExceptionC {
		String url = buildPostsHomePageURI(startIndex, maxResult);
		String json = DibitsHttpClient.doGet(url);

		// The anonymous TypeToken subclass keeps the generic element type at runtime, which Gson
		// needs to build NewsfeedPost elements; a plain class literal would lose it to erasure.
		Type type = new TypeToken<ArrayList<NewsfeedPost>>() {
		}.getType();

		ArrayList<NewsfeedPost> postList = JsonEngine.parseJson(json, type);

		return new PostsHomePage(postList);

	}

	/**
	 * Both paging values are normalised by API.validStartIndex and API.validQueryCount before
	 * formatting, giving <server>/post/home-page?start-index=S&max-result=M, and the result then
	 * passes through API.wrapURL.
	 */
	private static final String buildPostsHomePageURI(Integer startIndex,
			Integer maxResult) {
		Integer validStartIndex = API.validStartIndex(startIndex);
		Integer validMaxResult = API.validQueryCount(maxResult);

		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(C_SLASH_POST_SLASH)
				.append("home-page");

		// append params
		url.append('?').append("start-index=").append(validStartIndex);
		url.append('&').append("max-result=").append(validMaxResult);

		return API.wrapURL(url.toString());
	}

	/** published forward, return new id */
	public static int publishForward(Integer userID, String email,
			String password, PublishPost publishPost) throws DibitsExceptionC {

		// Unlike state and feeling publishing, forwards are not checked with isValidToPublish;
		// only the null checks and Post.Type.isForwardType apply.
		if (userID == null || publishPost == null) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"Publish info missing!");
		}

		short postType = publishPost.getType();
		if (!Post.Type.isForwardType(postType)) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_METHOD_NOT_ALLOWED,
					"Wrong state type：" + postType + "!");
		}

		// The JSON is sent as a plain body to /reposts?uid=&type=, and the ID of the parsed Post
		// is returned.
		String json = JsonEngine.generateJson(publishPost);

		String type = Post.Type.getTypeString(postType);

		String result = DibitsHttpClient.doPost(
				buildForwardPostURL(userID, type), email, password, json);

		Post post = JsonEngine.parseJson(result, Post.class);

		return post.getID();
	}
	
	/**
	 * Splits the result at its last comma: the text after it is stored in couponURL for this
	 * thread and the text before it is returned. For example A,B,C stores C and returns A,B. With
	 * no comma, lastIndexOf gives -1, so the whole string is stored and substring(0, -1) then
	 * throws StringIndexOutOfBoundsException.
	 */
	private static String filterCouponURL(String result){
		
		String couURL = result.substring(result.lastIndexOf(",")+1, result.length());
		couponURL.set(couURL);
		
		String json = result.substring(0,result.lastIndexOf(","));
		
		return json;
	}

	/**
	 * Batch version of publishForward with the same checks; the server reply is ignored, so no IDs
	 * come back.
	 */
	public static void publishForwards(int[] userIDs, String email,
			String password, PublishPost publishPost) throws DibitsExceptionC {

		if (userIDs == null || publishPost == null) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_REQUEST_NULL_ENTITY,
					"Publish info missing!");
		}

		short postType = publishPost.getType();
		if (!Post.Type.isForwardType(postType)) {
			throw new DibitsExceptionC(
					DEC.Commons.CLIENT_METHOD_NOT_ALLOWED,
					"Wrong state type：" + postType + "!");
		}

		String json = JsonEngine.generateJson(publishPost);

		String type = Post.Type.getTypeString(postType);

		DibitsHttpClient.doPost(
				buildForwardPostURL(userIDs, type), email, password, json);

	}

	/**
	 * Joins the IDs into a comma list under /reposts/batch; for example {3, 5} builds 3,5, which
	 * is trimmed to 3,5, giving <server>/reposts/batch?uids=3,5&type=<code>.
	 */
	private static String buildForwardPostURL(int[] userIDs, String type)
			throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/reposts/batch");

		url.append('?');

		StringBuilder ids = new StringBuilder();
		if (userIDs != null) {
			for (int i = 0; i < userIDs.length; i++) {
				ids.append(userIDs[i]).append(",");
			}
		}
		// Drops the trailing comma; the length check keeps an empty array from calling
		// setLength(-1), and leaves uids empty in that case.
		if (userIDs.length > 0)
			ids.setLength(ids.length() - 1);
		
		url.append("uids=").append(ids);
		url.append('&').append("type=").append(Post.Type.getTypeCode(type));

		return url.toString();
	}

	/**
	 * Single-user form: <server>/reposts?uid=7&type=<code> for userID 7.
	 */
	private static String buildForwardPostURL(Integer userID, String type)
			throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/reposts");

		url.append('?');

		url.append("uid=").append(userID);
		url.append('&').append("type=").append(Post.Type.getTypeCode(type));

		return url.toString();
	}

	/**
	 * Per-post cool operations; add and cancel share one URL and differ only by HTTP method.
	 */
	@Deprecated
	public static class CoolApi {

		private static final String C_SLASH_COOLS = "/cools";

		/**
		 * The two nulls go through the index-based overload, so API.validStartIndex and
		 * validQueryCount pick the defaults.
		 */
		public static ArrayList<Cool> getPostCools(int postID)
				throws DibitsExceptionC {
			return getPostCools(postID, (Integer) null, (Integer) null);
		}

		/**
		 * Index paging: the time argument is fixed to null so that the builder's index branch
		 * applies.
		 */
		public static ArrayList<Cool> getPostCools(int postID,
				Integer startIndex, Integer maxResult) throws DibitsExceptionC {
			return getPostCools(postID, API.validStartIndex(startIndex), null,
					API.validQueryCount(maxResult));
		}

		/**
		 * Time paging: the index argument is fixed to null so that the builder falls through to
		 * its start_time branch.
		 */
		public static ArrayList<Cool> getPostCools(int postID,
				Timestamp startTime, Integer count) throws DibitsExceptionC {
			return getPostCools(postID, null, API.validStartTime(startTime),
					API.validQueryCount(count));
		}

		private static ArrayList<Cool> getPostCools(int postID,
				Integer startIndex, Timestamp startTime, Integer count)
				throws DibitsExceptionC {
			String url = buildCoolsURL(postID, startIndex, startTime, count);

			String json = DibitsHttpClient.doGet(url);

			Type type = new TypeToken<ArrayList<Cool>>() {
			}.getType();
			ArrayList<Cool> cools = JsonEngine.parseJson(json, type);

			return cools;
		}

		/**
		 * A non-null startIndex wins and adds start-index/max-result; otherwise a non-null
		 * startTime adds start_time/count using Timestamp's string form; if both are null, no
		 * query string is added.
		 */
		private static String buildCoolsURL(int postID, Integer startIndex,
				Timestamp startTime, Integer count) {
			StringBuilder url = new StringBuilder();
			url.append(API.SERVER_URI).append(C_SLASH_POST_SLASH)
					.append(postID).append(C_SLASH_COOLS);

			if (startIndex != null) {
				url.append('?').append("start-index=").append(startIndex)
						.append('&').append("max-result=").append(count);
			} else if (startTime != null) {
				url.append('?').append("start_time=").append(startTime)
						.append('&').append("count=").append(count);
			}

			return API.wrapURL(url.toString());
		}

		/**
		 * PUT with a null body to /post/<id>/cools?uid=; the user identity travels in the query,
		 * with credentials given separately.
		 */
		public static void addCool(int postID, Integer myID, String myEmail,
				String myPWD) throws DibitsExceptionC {
			DibitsHttpClient.doPut(buildCoolURL(postID, myID), myEmail, myPWD,
					(String) null);
		}

		/**
		 * DELETE on the same URL that addCool PUTs to.
		 */
		public static void cancelCool(int postID, Integer myID,
				String myEmail, String myPWD) throws DibitsExceptionC {

			String url = buildCoolURL(postID, myID);

			DibitsHttpClient.doDelete(url, myEmail, myPWD);
		}

		private static String buildCoolURL(int postID, Integer myID) {
			StringBuilder url = new StringBuilder();
			url.append(API.SERVER_URI).append(C_SLASH_POST_SLASH)
					.append(postID).append(C_SLASH_COOLS);
			if (myID != null) {
				url.append('?').append("uid=").append(myID);
			}

			return url.toString();

		}

	}

	/**
	 * Per-post replies: paged reading with the same index-or-time rules as CoolApi, plus posting a
	 * reply.
	 */
	public static class ReplyApi {

		private static final String SLASH_REPLYS = "/replys";

		/**
		 * With both paging arguments null, the index-based overload supplies the defaults through
		 * API.
		 */
		public static ArrayList<Reply> getPostReplys(int postID)
				throws DibitsExceptionC {
			return getPostReplys(postID, (Integer) null, (Integer) null);
		}

		public static ArrayList<Reply> getPostReplys(int postID,
				Integer startIndex, Integer maxResult) throws DibitsExceptionC {
			return getPostReplys(postID, API.validStartIndex(startIndex), null,
					API.validQueryCount(maxResult));
		}

		public static ArrayList<Reply> getPostReplys(int postID,
				Timestamp startTime, Integer count) throws DibitsExceptionC {
			return getPostReplys(postID, null, API.validStartTime(startTime),
					API.validQueryCount(count));
		}

		private static ArrayList<Reply> getPostReplys(int postID,
				Integer startIndex, Timestamp startTime, Integer count)
				throws DibitsExceptionC {
			String url = buildReplysURL(postID, startIndex, startTime, count);

			String json = DibitsHttpClient.doGet(url);

			Type type = new TypeToken<ArrayList<Reply>>() {
			}.getType();
			ArrayList<Reply> replys = JsonEngine.parseJson(json, type);

			return replys;
		}

		/**
		 * Same branch order as buildCoolsURL: index first, then time, and no query when both are
		 * null; the URL then passes through API.wrapURL.
		 */
		private static String buildReplysURL(int postID, Integer startIndex,
				Timestamp startTime, Integer count) {
			StringBuilder url = new StringBuilder();

			url.append(API.SERVER_URI).append(C_SLASH_POST_SLASH)
					.append(postID).append(SLASH_REPLYS);

			if (startIndex != null) {
				url.append('?').append("start-index=").append(startIndex)
						.append('&').append("max-result=").append(count);
			} else if (startTime != null) {
				url.append('?').append("start_time=").append(startTime)
						.append('&').append("count=").append(count);
			}

			return API.wrapURL(url.toString());
		}

		/**
		 * JSON keys of the reply body that addReply builds.
		 */
		private static final String KEY_CONTENT = "content";
		private static final String KEY_REPLYTO_UID = "multiReplyUserID";

		/**
		 * Puts the reply text and the target user ID into a map, serialises it, and POSTs it to
		 * /post/<id>/replys?uid=. The reply is parsed into a ReplyResult; replyToUID may be null
		 * and is still put into the map.
		 */
		public static ReplyResult addReply(int postID, String replyContent,
				Integer replyToUID, Integer myID, String myEmail, String myPWD)
				throws DibitsExceptionC {
			String url = buildReplyURL(postID, myID);
			HashMap<String, Object> contentMap = new HashMap<String, Object>();
			contentMap.put(KEY_CONTENT, replyContent);
			contentMap.put(KEY_REPLYTO_UID, replyToUID);
			String json = JsonEngine.generateJson(contentMap);
			String result = DibitsHttpClient.doPost(url, myEmail, myPWD, json);

			ReplyResult replyResult = JsonEngine.parseJson(result,
					ReplyResult.class);
			return replyResult;
		}

		private static String buildReplyURL(int postID, Integer myID) {
			StringBuilder url = new StringBuilder();
			url.append(API.SERVER_URI).append(C_SLASH_POST_SLASH)
					.append(postID).append(SLASH_REPLYS);

			if (myID != null) {
				url.append('?').append("uid=").append(myID);
			}

			return url.toString();
		}

	}

	/**
	 * The reply body is parsed directly as a float, so a non-numeric body throws
	 * NumberFormatException.
	 */
	public static float getPostHotWeight(Integer postID, Integer userID)
			throws DibitsExceptionC {
		String url = buildPostHotWeightURL(postID, userID, null);
		String json = DibitsHttpClient.doGet(url);

		float result = Float.parseFloat(json);
		return result;
	}

	/**
	 * Gives <server>/post/<id>/hot-weight?uid=<userID>, plus &val=<val> when val is non-null; for
	 * example 42, 7 and 1.5 give <server>/post/42/hot-weight?uid=7&val=1.5.
	 */
	private static String buildPostHotWeightURL(Integer postID,
			Integer userID, Float val) throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(C_SLASH_POST_SLASH).append(postID)
				.append('/').append(C_HOT_WEIGHT).append('?').append("uid=")
				.append(userID);
		if (val != null) {
			url.append('&').append(C_VAL).append(val);
		}
		return url.toString();
	}

	/**
	 * Sends the new weight in the query string through a PUT with a null body.
	 */
	public static void modifyPostHotWeight(Integer postID, Integer userID,
			String email, String password, float val) throws DibitsExceptionC {
		
		String url = buildPostHotWeightURL(postID, userID, Float.valueOf(val));
		
		DibitsHttpClient.doPut(url, email, password, (String) null);
	}

	/**
	 * Fills a format string with id, start and max, e.g. 42, 0 and 20 give
	 * <server>/post/42/replys?start-index=0&max-result=20. Unlike ReplyApi, the values are not
	 * normalised and the URL is not passed through API.wrapURL.
	 */
	public static ArrayList<Reply> getOnePostReply(Integer id, int start, int max)
			throws DibitsExceptionC {

		String format = new StringBuilder(String.valueOf(API.SERVER_URI)).append(C_SLASH_POST_SLASH)
				.append("%1$d/replys?start-index=%2$d&max-result=%3$d")
				.toString();

		String url = String.format(format, id, start, max);

		String json = DibitsHttpClient.doGet(url);
		System.out.println(json);
		Type type = new TypeToken<ArrayList<Reply>>() {
		}.getType();

		ArrayList<Reply> reList = JsonEngine.parseJson(json, type);

		return reList;

	}

	/**
	 * GETs /post/<id>/tags and parses the body as a list of Tag.
	 */
	public static List<Tag> getPostTags(Integer postID, Integer userID)
			throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildPostTagsURL(postID, userID));

		System.out.println(json);

		java.lang.reflect.Type type = new TypeToken<ArrayList<Tag>>() {
		}.getType();
		ArrayList<Tag> tags = JsonEngine.parseJson(json, type);
		return tags;

	}

	/**
	 * PUTs the whole tag list as a JSON array to the same URL that getPostTags reads.
	 */
	public static void modifyPostTags(Integer postID, List<Tag> tags,
			Integer userID, String email, String password)
			throws DibitsExceptionC {

		String json = JsonEngine.generateJson(tags);

		DibitsHttpClient.doPut(buildPostTagsURL(postID, userID), email,
				password, json);
	}

	/**
	 * Gives <server>/post/<id>/tags with an optional ?uid=.
	 */
	private static String buildPostTagsURL(Integer postID, Integer userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(C_SLASH_POST_SLASH).append(postID)
				.append('/').append(C_TAGS);

		if (userID != null) {
			url.append('?').append("uid=").append(userID);
		}

		return url.toString();

	}

	/**
	 * Passes a null start time, so the builder uses index paging whenever API.validStartIndex
	 * returns a non-null value.
	 */
	public static List<PostWithReply> getRecommendPosts(
			String recommendType, Integer startIndex, Integer maxResult)
			throws DibitsExceptionC {

		String url = buildRecommendPostWithPagerURL(recommendType, null,
				API.validStartIndex(startIndex), API.validQueryCount(maxResult));

		String json = DibitsHttpClient.doGet(url);

		java.lang.reflect.Type type = new TypeToken<ArrayList<PostWithReply>>() {
		}.getType();

		ArrayList<PostWithReply> posts = JsonEngine.parseJson(json, type);

		return posts;
	}

	/**
	 * Passes both paging styles, but the builder prefers the index branch, so the start time is
	 * used only when API.validStartIndex yields null.
	 */
	public static List<PostWithReply> getRecommendPostsInfoFlow(
			String recommendType, Timestamp startTime, Integer startIndex,
			Integer maxResult) throws DibitsExceptionC {

		String url = buildRecommendPostInfoFlowURL(recommendType,
				API.validStartTime(startTime), API.validStartIndex(startIndex),
				API.validQueryCount(maxResult));

		String json = DibitsHttpClient.doGet(url);

		java.lang.reflect.Type type = new TypeToken<ArrayList<PostWithReply>>() {
		}.getType();

		ArrayList<PostWithReply> posts = JsonEngine.parseJson(json, type);

		return posts;
	}

	/**
	 * recommend-type is always the first query parameter, which is why the paging parameters join
	 * with & rather than ?.
	 */
	private static String buildRecommendPostInfoFlowURL(
			String recommendType, Timestamp startTime, Integer startIndex, Integer count) {

		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/posts/recommend/info-flow");
		// add type
		url.append("?recommend-type=").append(recommendType);

		if (startIndex != null) {
			url.append('&').append("start-index=").append(startIndex).append('&')
					.append("max-result=").append(count);
		} else if (startTime != null) {
			url.append('&').append("start_time=").append(startTime).append('&')
					.append("count=").append(count);
		}
		return API.wrapURL(url.toString());
	}

	/**
	 * Same query rules as the info-flow builder, on the /posts/recommend path.
	 */
	private static String buildRecommendPostWithPagerURL(
			String recommendType, Timestamp startTime, Integer startIndex, Integer count) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/posts/recommend");
		// add type
		url.append("?recommend-type=").append(recommendType);

		if (startIndex != null) {
			url.append('&').append("start-index=").append(startIndex).append('&')
					.append("max-result=").append(count);
		} else if (startTime != null) {
			url.append('&').append("start_time=").append(startTime).append('&')
					.append("count=").append(count);
		}

		return API.wrapURL(url.toString());
	}

	/**
	 * Uses the doPost overload without credentials; the link ID is read from the ItemLink the
	 * server returns.
	 */
	public static Integer addReviewItemLink(Integer dibitsID, String url)
			throws DibitsExceptionC {
		ItemLink link = new ItemLink(url);
		String json = JsonEngine.generateJson(link);

		String result = DibitsHttpClient.doPost(buildReviewItemLinkURL(dibitsID), json);

		ItemLink resultItemLink = JsonEngine.parseJson(result, ItemLink.class);

		return resultItemLink.getLinkID();
	}

	/**
	 * Gives <server>/post/<id>/link4review.
	 */
	private static String buildReviewItemLinkURL(Integer dibitsID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/post/").append(dibitsID)
				.append("/link4review");
		return url.toString();
	}

	/**
	 * GETs /post/<id>/links and parses the body as a list of ItemLink.
	 */
	public static List<ItemLink> getPostAllItemLinks(Integer dibitsID) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildItemLinksURL(dibitsID));

		java.lang.reflect.Type type = new TypeToken<ArrayList<ItemLink>>() {
		}.getType();

		ArrayList<ItemLink> items = JsonEngine.parseJson(json, type);

		return items;
	}
	
	private static String buildItemLinksURL(Integer dibitsID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/post/").append(dibitsID)
				.append("/links");
		return url.toString();
	}
	
	/**
	 * Authenticated POST with a null body; the reply is not read.
	 */
	public static void addLinkClickRecord(Integer dibitsID, Integer linkID, Integer userID, String email, String password) throws DibitsExceptionC {
		DibitsHttpClient.doPost(buildLinkClickRecordURL(dibitsID, linkID, userID), email, password, (String) null);
	}
	
	/**
	 * For example dibitsID 42, linkID 9 and userID 7 give
	 * <server>/post/42/link4available/9/clicked?uid=7.
	 */
	private static String buildLinkClickRecordURL(Integer dibitsID, Integer linkID, Integer userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/post/").append(dibitsID)
				.append("/link4available/").append(linkID)
				.append("/clicked?uid=").append(userID);
		return url.toString();
	}
	
	/**
	 * Authenticated DELETE on the /reposts URL; nothing is returned.
	 */
	public static void cancelForward(Integer srcDibitsID, Short type, Integer userID, String email, String password) throws DibitsExceptionC {
		DibitsHttpClient.doDelete(buildCancelForwardURL(srcDibitsID, type, userID), email, password);
	}
	
	/**
	 * The type here is the numeric Short appended directly, not a code obtained through
	 * Post.Type.getTypeCode as in the forward-publishing URLs.
	 */
	private static String buildCancelForwardURL(Integer dibitsID, Short type, Integer userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/reposts")
				.append("?").append("did=").append(dibitsID)
				.append("&").append("type=").append(type)
				.append("&").append("uid=").append(userID);
		return url.toString();
	}
	
}
