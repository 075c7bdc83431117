/*
 * Wraps the badge endpoints. Each query builds a URL under API.SERVER_URI with a private builder,
 * fetches it through DibitsHttpClient.doGet, and parses the JSON with JsonEngine into UserBadge,
 * BadgesList or BadgeBatch types. useBadge instead posts with the caller's credentials and keeps
 * no response. The builders here return the plain concatenation without API.wrapURL and always
 * append uid or since-version. A per-thread UserBadgeProgress list is exposed through a getter and
 * a clearer.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.badge.BadgeBatch;
import com.velvaza.dibits2.client.entity.badge.BadgesList;
import com.velvaza.dibits2.client.entity.badge.UserBadgeProgress;
import com.velvaza.dibits2.client.entity.user.UserBadge;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BadgeApi {

    /**
     * These are literal openings of JSON objects, kept at protected scope so package and subclass
     * code can match response text against them.
     */
    protected static final String BADGE_PROGRESS_START_FLAG = "{\"badgeProgress\":";
    protected static final String BADGE_PROGRESS_MID_FLAG = ",\"original\":";
    protected static final String TUNNEL_DATA_START_FLAG = "{\"tunnelDatas\":";
    /**
     * Holds one progress list per thread, so a value set on one thread is never seen by another;
     * each thread starts with null.
     */
    private static final ThreadLocal<List<UserBadgeProgress>> userBadgeProgress = new ThreadLocal<List<UserBadgeProgress>>();

    /**
     * 获取用户已经拥有的徽章概览，对应URL为：
     * <br/>GET http://.../badges/overview?uid={}
     *
     * @param uid 大于0，获取该用户已拥有的徽章，为0，获取所有徽章
     * @return 达世币用户 badge 的List列表。
     * @throws DibitsExceptionC thrown on error
     */
    public static List<UserBadge> getUserBadgesOverview(Integer uid) throws DibitsExceptionC {

        String url = buildUserBadgesOverviewURI(uid);

        String result_raw = DibitsHttpClient.doGet(url);

        // The anonymous TypeToken subclass keeps the generic ArrayList<UserBadge> type at runtime,
        // which a plain class literal cannot, so the parser builds UserBadge elements.
        Type badgeListType = new TypeToken<ArrayList<UserBadge>>() {
        }.getType();

        ArrayList<UserBadge> badges = (ArrayList<UserBadge>) JsonEngine.parseJson(result_raw, badgeListType);

        return badges;
    }

    private static String buildUserBadgesOverviewURI(Integer uid) {
        StringBuilder url = new StringBuilder();
        // StringBuilder.append of a null Integer writes the text null, so a null uid yields
        // ?uid=null; with uid 4 the result is SERVER_URI + /badges/overview?uid=4.
        url.append(API.SERVER_URI).append("/badges/overview").append("?uid=").append(uid);
        return url.toString();
    }

    /**
     * 获取所有的徽章列表，URL为：
     * <br/>http://.../badges/list?uid={}
     *
     * @param uid 大于0，获取该用户已拥有的徽章，为0，获取所有徽章
     * @return BadgesList
     * @throws DibitsExceptionC thrown on error
     */
    public static BadgesList getAllBadgesList(Integer uid) throws DibitsExceptionC {

        String uri = buildAllBadgesListURI(uid);

        String result_raw = DibitsHttpClient.doGet(uri);

        // A single object is returned here, so a class literal is enough and no TypeToken is
        // needed.
        BadgesList badgesList = JsonEngine.parseJson(result_raw, BadgesList.class);

        return badgesList;
    }

    private static String buildAllBadgesListURI(Integer uid) {
        StringBuilder url = new StringBuilder();
        url.append(API.SERVER_URI).append("/badges/list").append("?uid=").append(uid);
        return url.toString();
    }

    /**
     * 获取用户指定badge，对应URL为
     * <br/>
     * <br/>GET http://.../badge/{badge_id}?uid={}
     *
     * @param badge_id 徽章 ID
     * @param uid 大于0，获取该用户已拥有的徽章，为0，获取所有徽章
     * @return UserBadge
     * @throws DibitsExceptionC thrown on error
     */
    public static UserBadge getUserBadgeByUserID(Integer badge_id, Integer uid) throws DibitsExceptionC {

        String uri = buildUserBadgeURI(badge_id, uid);

        String result_raw = DibitsHttpClient.doGet(uri);

        UserBadge ub = JsonEngine.parseJson(result_raw, UserBadge.class);

        return ub;
    }

    private static String buildUserBadgeURI(Integer badge_id, Integer uid) {
        StringBuilder url = new StringBuilder();
        // For badge_id 5 and uid 2 this yields SERVER_URI + /badge/5?uid=2.
        url.append(API.SERVER_URI).append("/badge/").append(badge_id).append("?uid=").append(uid);
        return url.toString();
    }

    /**
     * 获取更新数据，对应URL为
     * <br/>
     * <br/>GET http://.../badges/update?since-version=
     *
     * @param sinceVersion 起始版本id，为0则获取所有
     * @return List<BadgeBatch>
     * @throws DibitsExceptionC thrown on error
     */
    public static List<BadgeBatch> getUpdatedBadges(Integer sinceVersion) throws DibitsExceptionC {

        String updateUri = buildBadgesUpdatedURI(sinceVersion);

        String result_raw = DibitsHttpClient.doGet(updateUri);

        Type tunnelListType = new TypeToken<ArrayList<BadgeBatch>>() {
        }.getType();

        // The token describes ArrayList<BadgeBatch>, and the result is exposed through the wider
        // List type.
        List<BadgeBatch> ubs = (List<BadgeBatch>) JsonEngine.parseJson(result_raw, tunnelListType);

        return ubs;
    }

    private static String buildBadgesUpdatedURI(Integer sinceVersion) {
        StringBuilder url = new StringBuilder();
        // For sinceVersion 12 this yields SERVER_URI + /badges/update?since-version=12.
        url.append(API.SERVER_URI).append("/badges/update").append("?since-version=").append(sinceVersion);
        return url.toString();
    }

    /**
     * 使用徽章，对应URL为
     * <br/>
     * <br/>POST http://.../badge/{id}/used?uid={}
     *
     * @param username 用户邮箱
     * @param password 用户密码
     * @param badgeID badge ID
     * @param uid 操作Users的id
     * @throws DibitsExceptionC thrown on error
     */
    public static void useBadge(String username, String password, Integer badgeID, Integer uid) throws DibitsExceptionC {

        String url = buildUseBadgeURI(badgeID, uid);

        // No body is sent and the return value is ignored, so a failure shows up only as an
        // exception from doPost.
        DibitsHttpClient.doPost(url, username, password, (String) null);
    }

    private static String buildUseBadgeURI(Integer badgeID, Integer uid) {
        StringBuilder url = new StringBuilder();
        // For badgeID 7 and uid 3 this yields SERVER_URI + /badge/7/used?uid=3.
        url.append(API.SERVER_URI).append("/badge/").append(badgeID).append("/used").append("?uid=").append(uid);
        return url.toString();
    }

    /**
     * 获取用户的当前徽章签到进度信息
     *
     * @return 响应的进度状态信息
     */
    public static List<UserBadgeProgress> getCurrentUserBadgeProgressInfo() {
        // Returns only the calling thread's value, which is null if this thread never set one or
        // cleared it.
        return userBadgeProgress.get();
    }

    /**
     * 清除用户当前徽章签到进度信息
     */
    public static void clearCurrentUserBadgeProgressInfo() {
        // This stores null instead of calling remove(), so the thread keeps an entry that reads
        // back as null.
        userBadgeProgress.set(null);
    }
}
