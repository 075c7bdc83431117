/*
 * Client-side wrappers for the server's user endpoints: registration, login, password reset,
 * profile detail, home page sections, SNS links, devices, visitors, recommendations, points,
 * sharing and awards. Each public method builds its URL with a private builder that starts from
 * API.SERVER_URI and sends it through DibitsHttpClient. Where a reply is expected, the JSON body
 * is turned into an entity via JsonEngine. Methods that take an email and password pass them to
 * the HTTP client alongside the URL rather than placing them in it. Requests that carry a photo or
 * image are sent as multipart bodies with a JSON part and an optional file part. The class holds
 * no state beyond string constants.
 */
package com.velvaza.dibits2.client.api.user;

import com.velvaza.dibits2.client.api.API;
import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.Recommend;
import com.velvaza.dibits2.client.entity.sns.DoubanBean;
import com.velvaza.dibits2.client.entity.sns.QQBean;
import com.velvaza.dibits2.client.entity.sns.RenrenBean;
import com.velvaza.dibits2.client.entity.sns.SNSBean;
import com.velvaza.dibits2.client.entity.sns.SNSStatus;
import com.velvaza.dibits2.client.entity.sns.SinaBean;
import com.velvaza.dibits2.client.entity.user.CouponsLink;
import com.velvaza.dibits2.client.entity.user.RecommendUser;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.velvaza.dibits2.client.entity.user.UserAward;
import com.velvaza.dibits2.client.entity.user.UserDetail;
import com.velvaza.dibits2.client.entity.user.UserDevice;
import com.velvaza.dibits2.client.entity.user.UserExhibitionHall;
import com.velvaza.dibits2.client.entity.user.UserHomeHead;
import com.velvaza.dibits2.client.entity.user.UserLikeTag;
import com.velvaza.dibits2.client.entity.user.UserRegisterResourceBean;
import com.velvaza.dibits2.client.entity.user.Visitor;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class UserAPI {

	/**
	 * Query-string prefixes used by buildUserPointURL; each already ends in '=', so only the value
	 * is appended after them.
	 */
	static final String VAL = "val=";

	static final String TYPE = "type=";

	static final String AWARD = "/award";

	static final String POINT = "/point";

	static final String RECOMMEND_USERS = "/recommend-users";

	/**
	 * Path segment shared by most per-user builders; the numeric user ID is appended right after
	 * it, e.g. /user/42.
	 */
	static final String SLASH_USER_SLASH = "/user/";

	static final String TYPE_PRIZE = "pr";

	static final String TYPE_ACCEPT = "ac";

	static final String TYPE_AGREE = "ag";

	/**
	 * Fetches a user's coupons web link by GET on /user/{id}/coupons/web-link and parses the reply
	 * as CouponsLink; no credentials are sent.
	 */
	public static CouponsLink getUserCouponsLink(Integer userID) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildUserCouponsLinkURL(userID));
		CouponsLink userHomeHead = JsonEngine.parseJson(json, CouponsLink.class);
		return userHomeHead;
	}

	private static String buildUserCouponsLinkURL(Integer userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append("/coupons/web-link");
		return url.toString();
	}

	/**
	 * Older registration path: the photo goes as a URL inside the JSON instead of a file upload,
	 * the URL has no reg-device or reg-channel query, and the server reply is discarded, so no
	 * TinyUser comes back.
	 */
	@Deprecated
	public static void registerUser(String email, String password, String nickName, String photoUrl, Byte gender,
			String introtuction, String city, String school, ArrayList<SNSBean> snsBean) throws DibitsExceptionC {
		UserRegisterResourceBean user = new UserRegisterResourceBean(email, password, nickName, photoUrl, gender,
				introtuction, city, school, snsBean, null, null);
		String json = JsonEngine.generateJson(user);
		DibitsHttpClient.doPost(buildRegisterURL(null, null), json);
	}

	/**
	 * Convenience overload: forwards to the full registration method with src, visitorID,
	 * regDevice and regChannel all null, so the URL is plain /users.
	 */
	public static TinyUser registerUser(String email, String password, String nickName, File photoFile, Byte gender,
			String introtuction, String city, String school, ArrayList<SNSBean> snsBean) throws DibitsExceptionC {
		return registerUser(email, password, nickName, photoFile, gender, introtuction, city, school, snsBean, null,
				null, null, null);
	}

	public static TinyUser registerUser(String email, String password, String nickName, File photoFile, Byte gender,
			String introtuction, String city, String school, ArrayList<SNSBean> snsBean, String src)
			throws DibitsExceptionC {
		return registerUser(email, password, nickName, photoFile, gender, introtuction, city, school, snsBean, src,
				null, null, null);
	}

	public static TinyUser registerUser(String email, String password, String nickName, File photoFile, Byte gender,
			String introtuction, String city, String school, ArrayList<SNSBean> snsBean, Integer visitorID)
			throws DibitsExceptionC {
		return registerUser(email, password, nickName, photoFile, gender, introtuction, city, school, snsBean, null,
				visitorID, null, null);
	}

	/**
	 * Full registration: the bean is built with a null photo URL because the photo, if any,
	 * travels as a separate file part; regDevice and regChannel go only into the URL query, not
	 * into the JSON. Returns the TinyUser parsed from the server reply.
	 */
	public static TinyUser registerUser(String email, String password, String nickName, File photoFile, Byte gender,
			String introtuction, String city, String school, ArrayList<SNSBean> snsBean, String src, Integer visitorID,
			String regDevice, String regChannel) throws DibitsExceptionC {
		UserRegisterResourceBean user = new UserRegisterResourceBean(email, password, nickName, null, gender,
				introtuction, city, school, snsBean, src, visitorID);
		String json = JsonEngine.generateJson(user);
		// The array is sized to the parts actually sent: one for the JSON alone, two when a photo
		// is attached, so no null entry reaches the HTTP client.
		Part[] parts = new Part[photoFile == null ? 1 : 2];
		parts[0] = new StringPart("json", json, "UTF-8");
		if (photoFile != null) {
			try {
				// FilePart checks the file when it is constructed and throws FileNotFoundException
				// if it is not a readable file; that is turned into a DibitsExceptionC so callers
				// see one exception type.
				parts[1] = new FilePart("fileToUpload", photoFile.getName(), photoFile);
			} catch (FileNotFoundException e) {
				throw new DibitsExceptionC(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST, "the photo is not found!");
			}
		}
		String resultJson = DibitsHttpClient.doPost(buildRegisterURL(regDevice, regChannel), parts);
		TinyUser tinyUser = JsonEngine.parseJson(resultJson, TinyUser.class);
		return tinyUser;
	}

	/**
	 * Adds the query only when at least one value is set, and puts '&' only between two present
	 * values: device a with channel b gives /users?reg-device=a&reg-channel=b, null with b gives
	 * /users?reg-channel=b, and both null give /users.
	 */
	private static String buildRegisterURL(String regDevice, String regChannel) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/users");
		if (regDevice != null || regChannel != null) {
			url.append("?");
			if (regDevice != null) {
				url.append("reg-device=").append(regDevice);
				if (regChannel != null)
					url.append("&reg-channel=").append(regChannel);
			} else if (regChannel != null) {
				url.append("reg-channel=").append(regChannel);
			}
		}
		return url.toString();
	}

	/**
	 * Logs in by GET on /user/login with the email and password handed to the HTTP client rather
	 * than put in the URL; the reply is parsed as a TinyUser.
	 */
	public static final TinyUser login(String email, String password) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildUserLoginURL(email), email, password);
		TinyUser user = JsonEngine.parseJson(json, TinyUser.class);
		return user;
	}

	private static String buildUserLoginURL(String email) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/user/login");
		return url.toString();
	}

	public static final void forgetPassword(String email) throws DibitsExceptionC {
		String s = email;
		try {
			s = URLEncoder.encode(email, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new DibitsExceptionC(DEC.Commons.CLIENT_QUERY_ATTRIBUTES, e.getMessage());
		}
		DibitsHttpClient.doPost(buildUserForgetPasswordURL(s), (String) null);
	}

	private static String buildUserForgetPasswordURL(String email) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/users").append("/forgot/password").append("?email=").append(email);
		return url.toString();
	}

	public static final UserDetail getUserDetailInfo(int userID) throws DibitsExceptionC {
		return getUserDetailInfo(userID, null);
	}

	/**
	 * The update value is passed to the HTTP client with the request; a reply body of exactly
	 * NOT_MODIFY makes this return null instead of a parsed UserDetail, so callers must treat null
	 * as that answer rather than as an error.
	 */
	public static final UserDetail getUserDetailInfo(int userID, Long update) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildUserDetailInfoURL(userID), update);
		return "NOT_MODIFY".equals(json) ? null : JsonEngine.parseJson(json, UserDetail.class);
	}

	/**
	 * Updates a user's detail with a credentialed multipart PUT to the same /user/{id}/detail URL
	 * that getUserDetailInfo reads; the detail goes as the json part and the optional photo as
	 * fileToUpload, as in registration.
	 */
	public static final void modifyUserDetailInfo(String email, String password, int userID, UserDetail detail,
			File photoFile) throws DibitsExceptionC {
		String json = JsonEngine.generateJson(detail);
		Part[] parts = new Part[photoFile == null ? 1 : 2];
		parts[0] = new StringPart("json", json, "UTF-8");
		// check the photoFile
		if (photoFile != null) {
			try {
				parts[1] = new FilePart("fileToUpload", photoFile.getName(), photoFile);
			} catch (FileNotFoundException e) {
				throw new DibitsExceptionC(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST, "the photo is not found!");
			}
		}
		DibitsHttpClient.doPut(buildUserDetailInfoURL(userID), email, password, parts);
	}

	private static String buildUserDetailInfoURL(int userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append("/detail");
		return url.toString();
	}

	/**
	 * myID, when given, is added as the uid query: user 3 with myID 9 gives
	 * /user/3/home-head?uid=9; the one-argument overload omits it.
	 */
	public static UserHomeHead getUserHomeHead(Integer userID, Integer myID) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildUserHomeHeadURL(userID, myID));
		UserHomeHead userHomeHead = JsonEngine.parseJson(json, UserHomeHead.class);
		return userHomeHead;
	}

	public static UserHomeHead getUserHomeHead(Integer userID) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildUserHomeHeadURL(userID, null));
		UserHomeHead userHomeHead = JsonEngine.parseJson(json, UserHomeHead.class);
		return userHomeHead;
	}

	private static String buildUserHomeHeadURL(Integer userID, Integer myID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append("/home-head");
		if (myID != null) {
			url.append("?").append("uid=").append(myID);
		}
		return url.toString();
	}

	public static UserExhibitionHall getUserExhibitionHall(Integer userID) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildUserExhibitionHallURL(userID));
		UserExhibitionHall userExhibitionHall = JsonEngine.parseJson(json, UserExhibitionHall.class);
		return userExhibitionHall;
	}

	private static String buildUserExhibitionHallURL(Integer userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append("/home-show");
		return url.toString();
	}

	public static List<UserLikeTag> getUserLikeWall(Integer userID) throws DibitsExceptionC {
		return getUserLikeWall(userID, null, null);
	}

	/**
	 * Paging values go through API.validStartIndex and API.validQueryCount before the builder
	 * writes them as start-index and max-result; the one-argument overload passes null for both.
	 */
	public static List<UserLikeTag> getUserLikeWall(Integer userID, Integer startIndex, Integer maxResult)
			throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildUserLikeWallURL(userID, API.validStartIndex(startIndex),
				API.validQueryCount(maxResult)));
		// An anonymous TypeToken subclass keeps the full ArrayList<UserLikeTag> type, which a
		// class literal can't express because generics are erased at runtime; the same pattern is
		// used for every list reply in this class.
		Type type = new TypeToken<ArrayList<UserLikeTag>>() {
		}.getType();
		List<UserLikeTag> userLikeWall = JsonEngine.parseJson(json, type);
		return userLikeWall;
	}

	private static String buildUserLikeWallURL(Integer userID, Integer startIndex, Integer maxResult) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append("/home-tags");
		url.append('?').append("start-index=").append(startIndex).append('&').append("max-result=").append(maxResult);
		return url.toString();
	}

	/**
	 * Returns the isAvailable entry of the parsed reply map, or null when parsing yields no map;
	 * the email is passed through API.encode because it sits in the query string.
	 */
	public static Boolean emailAvailable(String email) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildEmailAvailableURL(API.encode(email)));
		Map resultMap = JsonEngine.parseJson(json, Map.class);
		return resultMap != null ? (Boolean) resultMap.get("isAvailable") : null;
	}

	private static String buildEmailAvailableURL(String email) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/users/email-available").append("?email=").append(email);
		return url.toString();
	}

	public static SNSStatus getUserSNSStatus(int userID) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildUserSNSStatueURL(userID));
		return JsonEngine.parseJson(json, SNSStatus.class);
	}

	private static String buildUserSNSStatueURL(int userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append("/sns-status");
		return url.toString();
	}

	/**
	 * Picks the path name from the bean's runtime class, testing Sina, Renren, QQ and Douban in
	 * that order, then PUTs the bean's JSON with credentials to /user/{id}/sns/{name}.
	 */
	public static void modifyUserSNS(String email, String password, int userID, SNSBean snsBean)
			throws DibitsExceptionC {
		String snsName = null;
		if (snsBean instanceof SinaBean) {
			snsName = "sina";
		} else if (snsBean instanceof RenrenBean) {
			snsName = "renren";
		} else if (snsBean instanceof QQBean) {
			snsName = "qq";
		} else if (snsBean instanceof DoubanBean) {
			snsName = "douban";
		}
		String json = JsonEngine.generateJson(snsBean);
		DibitsHttpClient.doPut(buildModifyUserSNSURL(userID, snsName), email, password, json);
	}

	private static String buildModifyUserSNSURL(int userID, String snsName) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append("/sns/").append(snsName);
		return url.toString();
	}

	/**
	 * Uses the same URL builder as modifyUserSNS, so snsName is the raw path segment, such as sina
	 * or qq, and the DELETE targets the path that modify writes to.
	 */
	public static void deleteUserSNS(String email, String password, int userID, String snsName)
			throws DibitsExceptionC {
		DibitsHttpClient.doDelete(buildModifyUserSNSURL(userID, snsName), email, password);
	}

	public static void addOrUpdateUserAndroidDevice(String email, String password, Integer userID, String deviceToken)
			throws DibitsExceptionC {
		addOrUpdateUserDevice(email, password, userID, "android", deviceToken);
	}

	public static void addOrUpdateUserIPhoneDevice(String email, String password, Integer userID, String deviceToken)
			throws DibitsExceptionC {
		addOrUpdateUserDevice(email, password, userID, "iphone", deviceToken);
	}

	/**
	 * Registers a device by a credentialed PUT with no body; the device type and token are carried
	 * only in the path, e.g. user 5, android, token t gives /user/5/android/t.
	 */
	protected static void addOrUpdateUserDevice(String email, String password, Integer userID, String deviceType,
			String deviceToken) throws DibitsExceptionC {
		DibitsHttpClient.doPut(buildUserDeviceURL(userID, deviceType, deviceToken), email, password, (String) null);
	}

	public static void deleteUserAndroidDevice(String email, String password, Integer userID, String deviceToken)
			throws DibitsExceptionC {
		DibitsHttpClient.doDelete(buildUserDeviceURL(userID, "android", deviceToken), email, password);
	}

	public static void deleteUserIPhoneDevice(String email, String password, Integer userID, String deviceToken)
			throws DibitsExceptionC {
		DibitsHttpClient.doDelete(buildUserDeviceURL(userID, "iphone", deviceToken), email, password);
	}

	/**
	 * This overload takes the device type as an argument and removes the device at
	 * /user/{id}/{type}/{token} for whatever type is given.
	 */
	public static void deleteUserAndroidDevice(String email, String password, Integer userID, String deviceType,
			String deviceToken) throws DibitsExceptionC {
		DibitsHttpClient.doDelete(buildUserDeviceURL(userID, deviceType, deviceToken), email, password);
	}

	private static String buildUserDeviceURL(Integer userID, String deviceType, String deviceToken) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append("/").append(deviceType).append("/")
				.append(deviceToken);
		return url.toString();
	}

	/**
	 * Lists a user's Android devices by credentialed GET on the plural /androids path, which
	 * differs from the singular android segment used to add or delete one device.
	 */
	@SuppressWarnings("unchecked")
	public static List<UserDevice> getAllUserAndroidDevices(String email, String password, Integer userID)
			throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildAllUserAndroidDevicesURL(userID), email, password);
		ArrayList<UserDevice> devices = null;
		Type type = new TypeToken<ArrayList<UserDevice>>() {
		}.getType();
		devices = JsonEngine.parseJson(json, type);
		return devices;
	}

	private static String buildAllUserAndroidDevicesURL(Integer userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append("/androids");
		return url.toString();
	}

	@SuppressWarnings("unchecked")
	public static List<UserDevice> getAllUserIPhoneDevices(String email, String password, Integer userID)
			throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildAllUserIPhoneDevicesURL(userID), email, password);
		ArrayList<UserDevice> devices = null;
		Type type = new TypeToken<ArrayList<UserDevice>>() {
		}.getType();
		devices = JsonEngine.parseJson(json, type);
		return devices;
	}

	private static String buildAllUserIPhoneDevicesURL(Integer userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append("/iphones");
		return url.toString();
	}

	/**
	 * Asks the server for a new visitor with an empty POST and returns only the ID from the parsed
	 * Visitor.
	 */
	public static Integer createVisitorID() throws DibitsExceptionC {
		String json = DibitsHttpClient.doPost(buildVisitorsURL(), (String) null);
		Visitor visitor = JsonEngine.parseJson(json, Visitor.class);
		return visitor.getVisitorID();
	}

	private static String buildVisitorsURL() {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/visitors");
		return url.toString();
	}

	public static List<RecommendUser> getRecommendUsers() throws DibitsExceptionC {
		return getRecommendUsers(null, null);
	}

	public static List<RecommendUser> getRecommendUsers(Integer startIndex, Integer maxResult)
			throws DibitsExceptionC {
		String url = buildRecommendUsersURL(API.validStartIndex(startIndex), API.validQueryCount(maxResult));
		String json = DibitsHttpClient.doGet(url);
		ArrayList<RecommendUser> users = null;
		Type type = new TypeToken<ArrayList<RecommendUser>>() {
		}.getType();
		users = JsonEngine.parseJson(json, type);
		return users;
	}

	/**
	 * The paging query is added only when the validated start index is non-null, and max-result
	 * rides along with it; the finished URL then goes through API.wrapURL, as do the point,
	 * recommend, share and award URLs.
	 */
	private static String buildRecommendUsersURL(Integer startIndex, Integer maxResult) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(RECOMMEND_USERS);
		if (null != startIndex) {
			url.append('?').append("start-index=").append(startIndex).append('&').append("max-result=")
					.append(maxResult);
		}
		return API.wrapURL(url.toString());
	}

	public static void modifyUserPoint(int userID, String type, Integer val, String email, String password)
			throws DibitsExceptionC {
		DibitsHttpClient.doPut(buildUserPointURL(userID, type, val), email, password, (String) null);
	}

	/**
	 * type is always present and val only when non-null: user 7, type pr, val 10 gives
	 * /user/7/point?type=pr&val=10, while a null val leaves /user/7/point?type=pr.
	 */
	private static String buildUserPointURL(int userID, String type, Integer val) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append(POINT).append('?').append(TYPE)
				.append(type);
		if (val != null)
			url.append('&').append(VAL).append(val);
		return API.wrapURL(url.toString());
	}

	/**
	 * Wraps the text in a Recommend entity and POSTs its JSON with credentials to
	 * /user/{id}/recommend-to-sns/{snsName}.
	 */
	public static void recommendToSns(int userID, String snsName, String recommendText, String email, String password)
			throws DibitsExceptionC {
		String url = buildRecommendToSnsURL(userID, snsName);
		Recommend rec = new Recommend(recommendText);
		String json = JsonEngine.generateJson(rec);
		DibitsHttpClient.doPost(url, email, password, json);
	}

	private static String buildRecommendToSnsURL(int userID, String snsName) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append("/recommend-to-sns/").append(snsName);
		return API.wrapURL(url.toString());
	}

	/**
	 * Same text wrapping as recommendToSns, but sent to the share-to-sns path as multipart so an
	 * optional image can go along as fileToUpload; a missing image file fails before any request.
	 */
	public static void shareToSNS(int userID, String snsName, String shareText, File shareImage, String email,
			String password) throws DibitsExceptionC {
		String url = buildShareToSnsURL(userID, snsName);
		Recommend rec = new Recommend(shareText);
		String json = JsonEngine.generateJson(rec);
		Part[] parts = new Part[shareImage != null ? 2 : 1];
		parts[0] = new StringPart("json", json, "UTF-8");
		// check the shareImage
		if (shareImage != null) {
			try {
				parts[1] = new FilePart("fileToUpload", shareImage.getName(), shareImage);
			} catch (FileNotFoundException e) {
				throw new DibitsExceptionC(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST, "the photo is not found!");
			}
		}
		DibitsHttpClient.doPost(url, email, password, parts);
	}

	private static String buildShareToSnsURL(int userID, String snsName) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append("/share-to-sns/").append(snsName);
		return API.wrapURL(url.toString());
	}

	/**
	 * isValidToAdd is checked first so an incomplete award is rejected on the client with
	 * CLIENT_REQUEST_NULL_ENTITY before any request is made; otherwise its JSON is POSTed with
	 * credentials to /user/{id}/award.
	 */
	public static void addUserAwardRecord(int userID, UserAward userAward, String email, String password)
			throws DibitsExceptionC {
		if (!userAward.isValidToAdd())
			throw new DibitsExceptionC(DEC.Commons.CLIENT_REQUEST_NULL_ENTITY, "userAward is not ready for add!");
		String url = buildUserAwardURL(userID);
		String json = JsonEngine.generateJson(userAward);
		DibitsHttpClient.doPost(url, email, password, json);
	}

	private static String buildUserAwardURL(int userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append(AWARD);
		return API.wrapURL(url.toString());
	}

}
