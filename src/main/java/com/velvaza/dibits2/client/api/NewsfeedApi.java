/*
 * Builds GET requests for the newsfeed resources under API.SERVER_URI plus "/newsfeed/" (friends,
 * hobby, hot, public, hot-photowall, hobby-waterfall), sends them through DibitsHttpClient.doGet
 * and turns the JSON reply into a list. Public overloads pass their paging arguments through
 * API.validStartIndex, API.validStartTime and API.validQueryCount, then hand them to one of four
 * URL builders that differ only in which filter parameters they put first. Each builder pages in
 * one of two ways: by index (start-index and max-result) or by time (start_time and count), and
 * the index wins when both are given. Private per-feed helpers then fetch the URL and parse it
 * with a Gson TypeToken through JsonEngine, except getFriendsPost, which uses
 * JsonParser.parseFriendsPost. The deprecated overloads that take an email and password ignore
 * them and delegate.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.conversion.json.JsonParser;
import com.velvaza.dibits2.client.entity.post.NewsFriendsPost;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and static final constants, so no state is shared between calls and
 * the methods can be called in any order.
 */
public class NewsfeedApi {

    /**
     * Path segment placed between API.SERVER_URI and the resource name, giving for example
     * SERVER_URI + "/newsfeed/friends".
     */
    private static final String SLASH_NEWSFEED_SLASH = "/newsfeed/";
    /**
     * Resource names appended after SLASH_NEWSFEED_SLASH; each selects a feed, while the query
     * parameters that follow are built the same way for all of them.
     */
    private static final String FRIENDS = "friends";
    private static final String HOBBY = "hobby";
    private static final String HOT = "hot";
    private static final String PUBLIC = "public";
    /**
     * Values for the filter= query parameter; they are only sent with the PUBLIC resource, and
     * FILTER_STATE is also the first filter in the filter2 and filter3 requests.
     */
    private static final String FILTER_STATE = "st";
    private static final String FILTER_FORWARD = "re";
    private static final String FILTER_FEELING = "fe";
    /**
     * Resource used only by getHotPhotoWallsPost, whose reply is parsed as plain Post objects.
     */
    private static final String HOT_PHOTO_WALL = "hot-photowall";
    
    /**
     * Sent as filter= with the PUBLIC resource by getHidePosts; unlike the other filter values it
     * is public.
     */
    public static final String FILTER_HIDED = "hide";
    /**
     * Resource used only by the getMyHobbyPostsWaterfall overloads, which also parse to Post
     * rather than PostWithReply.
     */
    private static final String HOBBY_WATERFALL = "hobby-waterfall";
    private static final String CONTAIN_TAGS = "contain-tags";
    private static final String FILTER_TAGS = "filter-tags";
    /**
     * Values for filter2=: "1" is sent by getPublicStatePostsWithTags and "2" by
     * getPublicStatePostsWithOutTags.
     */
    private static final String FILTER_IS_TAGED = "1";
    private static final String FILTER_IS_NOT_TAGED = "2";
    /**
     * FILTER_IS_CONTAIN is sent as both filter2 and filter3 by the contain-tags methods;
     * FILTER_IS_FILTERED is sent as filter3 only when filterTags are also passed.
     */
    private static final String FILTER_IS_CONTAIN = "1";
    private static final String FILTER_IS_FILTERED = "2";

    /**
     * 获取自己和好友的新鲜事
     * 
     * @param myID
     * @param startTime
     * @param count
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getFriendsPosts(final int myID, final Timestamp startTime, final Integer count) throws DibitsExceptionC {
        // 验证部分参数
        final Timestamp validStartTime = API.validStartTime(startTime);
        // Both values are validated before the URL is built, so buildNewsFeedURL receives the
        // results of API's validators rather than the caller's raw, possibly null, arguments.
        final Integer validCount = API.validQueryCount(count);

        // 构建资源URL
        final String resourceUrl = buildNewsFeedURL(FRIENDS, myID, null, validStartTime, validCount);

        // 获取新鲜事帖子列表
        return getFriendsPosts(resourceUrl);
    }
    
    /**
     * @deprecated 使用{@link NewsfeedApi#getFriendsPosts(int, Timestamp, Integer)}代替， 效果与方法相同。
     * @param myID
     * @param email
     * @param password
     * @param startTime
     * @param count
     * @return
     * @throws DibitsExceptionC
     */
    @Deprecated
    public static List<PostWithReply> getFriendsPosts(final int myID, String email, String password, final Timestamp startTime, final Integer count) throws DibitsExceptionC {
        // email and password are not read; the call goes to the time-paged overload, so the
        // request is the same as calling it directly.
        return getFriendsPosts(myID, startTime, count);
    }

    /**
     * 获取自己和好友的新鲜事（默认时间和数量参数）
     * 
     * @param myID
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getFriendsPosts(final int myID) throws DibitsExceptionC {
        // 设置默认的时间和数量参数
        final Timestamp startTime = API.validStartTime(null);
        // Passing null lets API's validators supply both values; since startIndex is null,
        // buildNewsFeedURL can only take its start_time/count branch.
        final Integer count = API.validQueryCount(null);

        // 构建资源URL
        final String resourceUrl = buildNewsFeedURL(FRIENDS, myID, null, startTime, count);

        // 获取新鲜事帖子列表
        return getFriendsPosts(resourceUrl);
    }

    /**
     * @deprecated 使用{@link NewsfeedApi#getFriendsPosts(int)}代替， 效果与方法相同。
     * @param myID
     * @param email
     * @param password
     * @return
     * @throws DibitsExceptionC
     */
    @Deprecated
    public static List<PostWithReply> getFriendsPosts(final int myID, String email, String password) throws DibitsExceptionC {
        // Credentials are ignored; this is the same request as getFriendsPosts(myID).
        return getFriendsPosts(myID);
    }

    /**
     * 获取自己和好友的新鲜事
     * 
     * @param myID
     * @param startIndex
     * @param maxResult
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getFriendsPosts(final int myID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
        // 验证部分参数
        final Integer validStartIndex = API.validStartIndex(startIndex);
        // startTime is passed as null, so only the index branch of buildNewsFeedURL can add
        // paging, giving start-index and max-result instead of start_time and count.
        final Integer validMaxResult = API.validQueryCount(maxResult);

        // 构建资源URL
        final String resourceUrl = buildNewsFeedURL(FRIENDS, myID, validStartIndex, null, validMaxResult);

        // 获取新鲜事帖子列表
        return getFriendsPosts(resourceUrl);
    }

    /**
     * @deprecated 使用{@link NewsfeedApi#getFriendsPosts(int, Integer, Integer)}， 效果与方法相同。
     * @param myID
     * @param email
     * @param password
     * @param startIndex
     * @param maxResult
     * @return
     * @throws DibitsExceptionC
     */
    @Deprecated
    public static List<PostWithReply> getFriendsPosts(final int myID, String email, String password, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
       // The email and password are dropped and the index-paged overload does the validation.
       return getFriendsPosts(myID, startIndex, maxResult);
    }

    /**
     * 获取自己和好友的新鲜事
     * 
     * @param myID
     * @param startTime
     * @param count
     * @return
     * @throws DibitsExceptionC
     */
    public static ArrayList<NewsFriendsPost> getFriendsPost(Integer myID, Timestamp startTime, Integer count) throws DibitsExceptionC {
        // 构建URL
        StringBuilder url = new StringBuilder(buildNewsFeedURL(FRIENDS, myID, null, API.validStartTime(startTime), API.validQueryCount(count)));
       
        // 发送GET请求
        String result = DibitsHttpClient.doGet(url.toString());

        // 返回新鲜事发帖列表
        return JsonParser.parseFriendsPost(result);
    }
    
    /**
     * 获取自己和好友的更多新鲜事
     * 
     * @param myID
     * @param startIndex
     * @param maxResult
     * @return
     * @throws DibitsExceptionC
     */
    public static ArrayList<NewsFriendsPost> getFriendsPost(Integer myID, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
        // 构建URL
        StringBuilder url = new StringBuilder(buildNewsFeedURL(FRIENDS, myID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult)));
        // Both getFriendsPost overloads parse with JsonParser.parseFriendsPost into
        // NewsFriendsPost objects instead of using JsonEngine; this one also prints the URL to
        // standard output before the request is sent.
        System.out.println("url===" + url);

        // 发送GET请求
        String result = DibitsHttpClient.doGet(url.toString());

        // 返回新鲜事发帖列表
        return JsonParser.parseFriendsPost(result);
    }

    /**
     * 获取更多好友的新鲜事
     * 
     * @deprecated 使用{@link NewsfeedApi#getFriendsPost(Integer, Integer, Integer)}代替， 效果与方法相同。
     * @param id
     * @param startIndex
     * @param maxResult
     * @return
     * @throws DibitsExceptionC
     */
    @Deprecated
    public static ArrayList<NewsFriendsPost> getFriendsPostMore(Integer id, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
    	// Arguments go unchanged to the index-paged getFriendsPost, which validates them.
    	return getFriendsPost(id, startIndex, maxResult);
    }
    
    /**
     * 获取自己和好友的新鲜事
     * 
     * @param resourceUrl
     * @return
     * @throws DibitsExceptionC
     */
    private static List<PostWithReply> getFriendsPosts(final String resourceUrl) throws DibitsExceptionC {
        // 获取新鲜事帖子列表
        final String response = DibitsHttpClient.doGet(resourceUrl);

        // 解析返回值
        final Type type = new TypeToken<ArrayList<PostWithReply>>() {
        }.getType();

        // The anonymous TypeToken subclass captures ArrayList<PostWithReply> as a generic Type so
        // JsonEngine can build typed elements; the cast is unchecked, so the element type depends
        // only on that Type.
        final ArrayList<PostWithReply> list = (ArrayList<PostWithReply>) JsonEngine.parseJson(response, type);
        
        // The list is returned exactly as JsonEngine produced it; this helper adds no filtering or
        // null replacement.
        return list;
    }
    
    /**
     * 获取用户爱好的新鲜事
     * 
     * @param userID
     * @param startTime
     * @param count
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getMyHobbyPosts(final Integer userID, final Timestamp startTime, final Integer count) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedURL(HOBBY, userID, null, API.validStartTime(startTime), API.validQueryCount(count));

        // 获取用户爱好的新鲜事发帖列表
        return getMyHobbyPosts(resourceUrl);
    }
    
    /**
     * 获取用户爱好的新鲜事（默认时间和数量参数）
     * 
     * @param userID
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getMyHobbyPosts(final Integer userID) throws DibitsExceptionC {
        // 设置默认的时间和数量参数
        final Timestamp startTime = API.validStartTime(null);
        // Same defaults as getFriendsPosts(int): with startIndex null, the hobby request can only
        // page by time.
        final Integer count = API.validQueryCount(null);

        // 构建资源URL
        final String resourceUrl = buildNewsFeedURL(HOBBY, userID, null, startTime, count);

        // 获取用户爱好的新鲜事发帖列表
        return getMyHobbyPosts(resourceUrl);
    }
    
    /**
     * 获取用户爱好的新鲜事
     * 
     * @param userID
     * @param startIndex
     * @param maxResult
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getMyHobbyPosts(final Integer userID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedURL(HOBBY, userID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));

        // 获取用户爱好的新鲜事发帖列表
        return getMyHobbyPosts(resourceUrl);
    }
    
    /**
     * 获取用户爱好的新鲜事
     * 
     * @param resourceUrl
     * @return
     * @throws DibitsExceptionC
     */
    private static List<PostWithReply> getMyHobbyPosts(final String resourceUrl) throws DibitsExceptionC {
        // 获取用户爱好的新鲜事发帖列表
        final String response = DibitsHttpClient.doGet(resourceUrl);

        // 解析返回值
        final Type type = new TypeToken<ArrayList<PostWithReply>>() {
        }.getType();

        // Same parse as the friends helper; the hobby, hot and public helpers differ only in the
        // URL they are given.
        final ArrayList<PostWithReply> list = (ArrayList<PostWithReply>) JsonEngine.parseJson(response, type);

        return list;
    }
    
    /**
     * 获取热点帖子列表
     * 
     * @param myID
     * @param startIndex
     * @param maxResult
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getHotPosts(final int myID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
        // 验证部分参数
        final Integer validStartIndex = API.validStartIndex(startIndex);
        // Validation happens here instead of inside the URL expression, but the result is the same
        // as in the hobby and public index overloads.
        final Integer validMaxResult = API.validQueryCount(maxResult);

        // 构建资源URL
        final String resourceUrl = buildNewsFeedURL(HOT, myID, validStartIndex, null, validMaxResult);

        // 获取热点帖子列表
        return getHotPosts(resourceUrl);
    }
    
    /**
     * 获取热点帖子列表（默认时间和数量参数）
     * 
     * @param myID
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getHotPosts(final int myID) throws DibitsExceptionC {
        // 设置默认的时间和数量参数
        final Timestamp startTime = API.validStartTime(null);
        // Unlike the index overload, the default hot request pages by time: startTime comes from
        // the validator and startIndex is null.
        final Integer count = API.validQueryCount(null);

        // 构建资源URL
        final String resourceUrl = buildNewsFeedURL(HOT, myID, null, startTime, count);

        // 获取热点帖子列表
        return getHotPosts(resourceUrl);
    }
    
    /**
     * 获取热点帖子列表
     * 
     * @param resourceUrl
     * @return
     * @throws DibitsExceptionC
     */
    private static List<PostWithReply> getHotPosts(final String resourceUrl) throws DibitsExceptionC {
        // 获取热点帖子列表
        final String response = DibitsHttpClient.doGet(resourceUrl);
        
        // 解析返回值
        final Type type = new TypeToken<ArrayList<PostWithReply>>() {
        }.getType();
        // Parsed into PostWithReply like the friends, hobby and public feeds.
        final ArrayList<PostWithReply> list = (ArrayList<PostWithReply>) JsonEngine.parseJson(response, type);
        
        return list;
    }
    
    /**
     * Both nulls go through validStartIndex and validQueryCount in the three-argument overload, so
     * the paging values come from API's validators.
     */
    public static ArrayList<Post> getHotPhotoWallsPost(final Integer uId)throws DibitsExceptionC{
    	return getHotPhotoWallsPost(uId, null, null);
    }
    
    /**
     * Fetches and parses inline rather than through a private helper, and the reply is read as
     * plain Post objects, not PostWithReply.
     */
    public static ArrayList<Post> getHotPhotoWallsPost(final Integer uId, final Integer startIndex, final Integer count) throws DibitsExceptionC {
    	final Integer validStartIndex = API.validStartIndex(startIndex);
    	final Integer validCount = API.validQueryCount(count);
    	// startTime is null, so only index paging can be added; a null uId leaves out uid=, giving
    	// SERVER_URI/newsfeed/hot-photowall?start-index=...&max-result=....
    	final String resourceUrl = buildNewsFeedURL(HOT_PHOTO_WALL, uId, validStartIndex, null, validCount);
    	final String response = DibitsHttpClient.doGet(resourceUrl);

        // 解析返回值
        final Type type = new TypeToken<ArrayList<Post>>() {
        }.getType();

        // The TypeToken here names ArrayList<Post>, matching the Post return type of this method.
        final ArrayList<Post> list = (ArrayList<Post>) JsonEngine.parseJson(response, type);
        
        return list;
    }

    /**
     * 获取公共帖子列表
     * 
     * @param myID
     * @param startIndex
     * @param maxResult
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getPublicPosts(final Integer myID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedURL(PUBLIC, myID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }

    /**
     * 获取公共帖子列表
     * 
     * @param myID
     * @param startTime
     * @param count
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getPublicPosts(final Integer myID, final Timestamp startTime, final Integer count) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedURL(PUBLIC, myID, null, API.validStartTime(startTime), API.validQueryCount(count));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }

    /**
     * The (Integer) casts select the index-paged overload; a bare null would match both the
     * Integer and the Timestamp three-argument overloads and would not compile.
     */
    public static List<PostWithReply> getPublicPosts(final Integer myID) throws DibitsExceptionC {
        // Both nulls then pass through validStartIndex and validQueryCount in that overload.
        return getPublicPosts(myID, (Integer) null, (Integer) null);
    }

    /**
     * 获取公共帖子列表，只获取包含心情的帖子
     * 
     * @param myID
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getPublicStatePosts(final Integer myID) throws DibitsExceptionC {
        // The casts pick the index overload, which sends filter=st with the public resource.
        return getPublicStatePosts(myID, (Integer) null, (Integer) null);
    }

    /**
     * 获取公共帖子列表，只获取包含心情的帖子
     * 
     * @param myID
     * @param startIndex
     * @param maxResult
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getPublicStatePosts(final Integer myID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilterURL(PUBLIC, myID, FILTER_STATE, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }

    /**
     * 获取公共帖子列表，只获取包含心情的帖子
     * 
     * @param myID
     * @param startTime
     * @param count
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getPublicStatePosts(final Integer myID, final Timestamp startTime, final Integer count) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilterURL(PUBLIC, myID, FILTER_STATE, null, API.validStartTime(startTime), API.validQueryCount(count));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }

    /**
     * 获取公共帖子列表，只获取转发帖子
     * 
     * @param myID
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getPublicForwardPosts(final Integer myID) throws DibitsExceptionC {
        // The casts pick the index overload, which sends filter=re.
        return getPublicForwardPosts(myID, (Integer) null, (Integer) null);
    }

    /**
     * 获取公共帖子列表，只获取转发帖子
     * 
     * @param myID
     * @param startIndex
     * @param maxResult
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getPublicForwardPosts(final Integer myID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilterURL(PUBLIC, myID, FILTER_FORWARD, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }

    /**
     * 获取公共帖子列表，只获取转发帖子
     * 
     * @param myID
     * @param startTime
     * @param count
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getPublicForwardPosts(final Integer myID, final Timestamp startTime, final Integer count) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilterURL(PUBLIC, myID, FILTER_FORWARD, null, API.validStartTime(startTime), API.validQueryCount(count));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }

    /**
     * 获取公共帖子列表，只获取发表表情的帖子
     * 
     * @param myID
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getPublicFeelingPosts(final Integer myID) throws DibitsExceptionC {
        // The casts pick the index overload, which sends filter=fe.
        return getPublicFeelingPosts(myID, (Integer) null, (Integer) null);
    }

    /**
     * 获取公共帖子列表，只获取发表表情的帖子
     * 
     * @param myID
     * @param startIndex
     * @param maxResult
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getPublicFeelingPosts(final Integer myID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilterURL(PUBLIC, myID, FILTER_FEELING, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }

    /**
     * 获取公共帖子列表，只获取发表表情的帖子
     * 
     * @param myID
     * @param startTime
     * @param count
     * @return
     * @throws DibitsExceptionC
     */
    public static List<PostWithReply> getPublicFeelingPosts(final Integer myID, final Timestamp startTime, final Integer count) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilterURL(PUBLIC, myID, FILTER_FEELING, null, API.validStartTime(startTime), API.validQueryCount(count));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }

    /**
     * Same layout as buildNewsFeedURL with filter= placed first; for PUBLIC, visitor 5, filter
     * "st", index 0, count 20 it yields
     * SERVER_URI/newsfeed/public?filter=st&uid=5&start-index=0&max-result=20.
     */
    private static String buildNewsFeedWithFilterURL(final String resName, final Integer visitorID, final String filter, final Integer startIndex, final Timestamp startTime, final Integer count) {
        final StringBuilder url = new StringBuilder();
        // Each caller passes one of the FILTER_ constants, so filter= is never empty; the trailing
        // '&' is what lets the uid or paging parameter follow directly.
        url.append(API.SERVER_URI).append(SLASH_NEWSFEED_SLASH).append(resName).append('?').append("filter=").append(filter).append('&');

        // uid= is written only for a non-null visitor, followed by '&' for the paging parameter.
        if (visitorID != null) {
            url.append("uid=").append(visitorID).append('&');
        }

        // The index branch is checked first, so when both startIndex and startTime are set the
        // time is ignored.
        if (startIndex != null) {
            url.append("start-index=").append(startIndex).append('&');
            url.append("max-result=").append(count);
        } else if (startTime != null) {
            // Timestamp.toString gives the JDBC escape form, which contains a space and colons,
            // and it is appended as is.
            url.append("start_time=").append(startTime).append('&');
            url.append("count=").append(count);
        }

        // The assembled string goes through API.wrapURL before use; all four builders end this
        // way.
        return API.wrapURL(url.toString());
    }
    
    /**
     * 获取公共帖子列表
     * 
     * @param startTime
     * @param count
     * @return
     * @throws DibitsExceptionC
     */
    @Deprecated
    public static List<PostWithReply> getPublicPosts(final Timestamp startTime, final Integer count) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedURL(PUBLIC, null, null, API.validStartTime(startTime), API.validQueryCount(count));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }

    /**
     * 获取公共帖子列表（默认时间和数量参数）
     * 
     * @return
     * @throws DibitsExceptionC
     */
    @Deprecated
    public static List<PostWithReply> getPublicPosts() throws DibitsExceptionC {
        // 设置默认的时间和数量参数
        final Timestamp startTime = API.validStartTime(null);
        final Integer count = API.validQueryCount(null);

        // 构建资源URL
        final String resourceUrl = buildNewsFeedURL(PUBLIC, null, null, startTime, count);

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }

    /**
     * 获取公共帖子列表
     * 
     * @param resourceUrl
     * @return
     * @throws DibitsExceptionC
     */
    private static List<PostWithReply> getPublicPosts(final String resourceUrl) throws DibitsExceptionC {
        // 获取公共帖子列表
        final String response = DibitsHttpClient.doGet(resourceUrl);
        
        // 解析返回值
        final Type type = new TypeToken<ArrayList<PostWithReply>>() {
        }.getType();

        // The public helper serves the public, filtered, tagged and hidden requests, so all of
        // them are parsed as ArrayList<PostWithReply>.
        final ArrayList<PostWithReply> list = (ArrayList<PostWithReply>) JsonEngine.parseJson(response, type);
        
        // The parsed list goes back unchanged to every public-feed caller.
        return list;
    }

    /**
     * 构建获取新鲜事的URL
     * 
     * @param resName
     * @param visitorID
     * @param startIndex
     * @param startTime
     * @param count
     * @return
     */
    private static String buildNewsFeedURL(final String resName, final Integer visitorID, final Integer startIndex, final Timestamp startTime, final Integer count) {
        // Shared by the friends, hobby, hot, photo wall and waterfall feeds, and by the unfiltered
        // public overloads.
        final StringBuilder url = new StringBuilder();
        // For resName "friends" this writes SERVER_URI/newsfeed/friends? and the parameters are
        // added after it.
        url.append(API.SERVER_URI).append(SLASH_NEWSFEED_SLASH).append(resName).append('?');

        // A null visitor, as in the deprecated public overloads, leaves uid out entirely.
        if (visitorID != null) {
            url.append("uid=").append(visitorID).append('&');
        }
        
        // Keep spellings exactly: start-index and max-result use hyphens while start_time uses an
        // underscore; with visitor 7, index 0 and count 20 the query is
        // uid=7&start-index=0&max-result=20.
        if (startIndex != null) {
        	url.append("start-index=").append(startIndex).append('&');
        	// count becomes max-result in index mode, so the same validated count value serves
        	// both paging modes.
        	url.append("max-result=").append(count);
        } else if (startTime != null) {
        	// Reached only when startIndex is null; if startTime is null too, no paging parameters
        	// are added and the query ends after '?' or after uid's '&'.
        	url.append("start_time=").append(startTime).append('&');
        	url.append("count=").append(count);
        }

        // Wrapped by API in the same way as the filtered builders.
        return API.wrapURL(url.toString());
    }

	/**
	 * The (Integer) casts select the index overload, so the nulls go through validStartIndex and
	 * validQueryCount.
	 */
	public static List<Post> getMyHobbyPostsWaterfall(final int myID) throws DibitsExceptionC {
		return getMyHobbyPostsWaterfall(myID, (Integer) null, (Integer) null);
	}
	
	/**
	 * Time-paged waterfall: startIndex is passed as null so only start_time and count can be sent.
	 */
	public static List<Post> getMyHobbyPostsWaterfall(final int myID, final Timestamp startTime, final Integer count) throws DibitsExceptionC {
        final Timestamp validStartTime = API.validStartTime(startTime);
        final Integer validCount = API.validQueryCount(count);

        // myID is an int, so after autoboxing visitorID is never null and uid= is always in the
        // query.
        final String resourceUrl = buildNewsFeedURL(HOBBY_WATERFALL, myID, null, validStartTime, validCount);

        return getMyHobbyPostsWaterfall(resourceUrl);
    }
	
	/**
	 * Index-paged waterfall: startTime is null, so buildNewsFeedURL takes the start-index branch.
	 */
	public static List<Post> getMyHobbyPostsWaterfall(final int myID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
        final Integer validStartIndex = API.validStartIndex(startIndex);
        final Integer validMaxResult = API.validQueryCount(maxResult);

        // uid= is always present here as well, because myID is an int.
        final String resourceUrl = buildNewsFeedURL(HOBBY_WATERFALL, myID, validStartIndex, null, validMaxResult);

        return getMyHobbyPostsWaterfall(resourceUrl);
    }
	
	/**
	 * Shared by both waterfall overloads; it mirrors the other helpers but parses into Post.
	 */
	private static List<Post> getMyHobbyPostsWaterfall(final String resourceUrl) throws DibitsExceptionC {
		final String response = DibitsHttpClient.doGet(resourceUrl);

        final Type type = new TypeToken<ArrayList<Post>>() {
        }.getType();

        // The TypeToken names ArrayList<Post>, matching the List<Post> return type.
        final ArrayList<Post> list = (ArrayList<Post>) JsonEngine.parseJson(response, type);
        
        return list;
	}
	
	/**
     * 获取公共帖子列表，只获取包含心情的帖子和发表新状态的帖子
     * 
     * @param myID
     * @return
     * @throws DibitsExceptionC	
     */
    public static List<PostWithReply> getPublicStatePostsWithTags(final Integer myID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilter2URL(PUBLIC, myID, FILTER_STATE, FILTER_IS_TAGED, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }
    
    /**
     * 获取公共帖子列表，只获取包含心情的帖子和发表新状态的帖子
     * 
     * @param myID
     * @return
     * @throws DibitsExceptionC	
     */
    public static List<PostWithReply> getPublicStatePostsWithTags(final Integer myID, final Timestamp startTime, final Integer count) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilter2URL(PUBLIC, myID, FILTER_STATE, FILTER_IS_TAGED, null, API.validStartTime(startTime), API.validQueryCount(count));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }
    
    /**
     * 获取除了包含心情的帖子和发表新状态的帖子
     * 
     * @param myID
     * @return
     * @throws DibitsExceptionC	
     */
    public static List<PostWithReply> getPublicStatePostsWithOutTags(final Integer myID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilter2URL(PUBLIC, myID, FILTER_STATE, FILTER_IS_NOT_TAGED, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }
    
    /**
     * 获取除了包含心情的帖子和发表新状态的帖子
     * 
     * @param myID
     * @return
     * @throws DibitsExceptionC	
     */
    public static List<PostWithReply> getPublicStatePostsWithOutTags(final Integer myID, final Timestamp startTime, final Integer count) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilter2URL(PUBLIC, myID, FILTER_STATE, FILTER_IS_NOT_TAGED, null, API.validStartTime(startTime), API.validQueryCount(count));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }
    
    /**
     * Like buildNewsFeedWithFilterURL with filter2= inserted after filter=;
     * getPublicStatePostsWithTags(5, 0, 20) gives
     * public?filter=st&filter2=1&uid=5&start-index=0&max-result=20.
     */
    private static String buildNewsFeedWithFilter2URL(final String resName, final Integer visitorID, final String filter, final String filter2, final Integer startIndex, final Timestamp startTime, final Integer count) {
        final StringBuilder url = new StringBuilder();
        // Both filter values are written unconditionally; callers pass FILTER_STATE with
        // FILTER_IS_TAGED or FILTER_IS_NOT_TAGED.
        url.append(API.SERVER_URI).append(SLASH_NEWSFEED_SLASH).append(resName).append('?').append("filter=").append(filter).append('&').append("filter2=").append(filter2).append('&');

        // uid is optional here too and is followed by '&'.
        if (visitorID != null) {
            url.append("uid=").append(visitorID).append('&');
        }

        // The index branch again takes precedence over startTime.
        if (startIndex != null) {
            url.append("start-index=").append(startIndex).append('&');
            url.append("max-result=").append(count);
        } else if (startTime != null) {
            // Time paging; the Timestamp text is appended unchanged.
            url.append("start_time=").append(startTime).append('&');
            url.append("count=").append(count);
        }

        // Same final wrapping as the other builders.
        return API.wrapURL(url.toString());
    }
    
    /**
     * 获取隐藏的帖子列表
     * 
     * @param uid
     * @param hideTime
     * @param count
     * @return
     * @throws DibitsExceptionC
     */
    public static List<? extends Post> getHidePosts(final int uid, final Timestamp hideTime, final int count) throws DibitsExceptionC {
        // 构建资源URL
        final Timestamp validStartTime = API.validStartTime(hideTime);
        // count is an int, so it is boxed for validQueryCount and the result is unboxed back into
        // an int.
        final int validCount = API.validQueryCount(count);
        // Hidden posts use the public resource with filter=hide and time paging only, with
        // hideTime acting as the start time, and are parsed by the public helper.
        final String resourceUrl = buildNewsFeedWithFilterURL(PUBLIC, uid, FILTER_HIDED, null, validStartTime, validCount);

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }
    
    /**
     * Writes all three filter slots plus contain-tags and filter-tags unconditionally;
     * StringBuilder appends a null String as the text "null", so the contain-only callers send
     * filter-tags=null.
     */
    private static String buildNewsFeedWithFilter3URL(final String resName, final Integer visitorID, final String filter, final String filter2, final String filter3, final String containTags, final String filterTags, final Integer startIndex, final Timestamp startTime, final Integer count) {
        final StringBuilder url = new StringBuilder();
        // getPublicStatePostsWithContainTags("a", 5, 0, 20) gives
        // public?filter=st&filter2=1&filter3=1&contain-tags=a&filter-tags=null&uid=5&start-index=0&max-result=20;
        // tag strings go in as given.
        url.append(API.SERVER_URI).append(SLASH_NEWSFEED_SLASH).append(resName).append('?').append("filter=").append(filter).append('&').append("filter2=").append(filter2).append('&').append("filter3=").append(filter3).append('&').append("contain-tags=").append(containTags).append('&').append("filter-tags=").append(filterTags).append('&');

        // As in the other builders, uid is written only when a visitor ID is given.
        if (visitorID != null) {
            url.append("uid=").append(visitorID).append('&');
        }

        // Same paging choice: the index wins over the time when both are present.
        if (startIndex != null) {
            url.append("start-index=").append(startIndex).append('&');
            url.append("max-result=").append(count);
        } else if (startTime != null) {
            url.append("start_time=").append(startTime).append('&');
            url.append("count=").append(count);
        }
        // The full URL is printed to standard output before it is wrapped.
        System.out.println(url.toString());
        return API.wrapURL(url.toString());
    }
    
    /**
     * FILTER_IS_CONTAIN is passed as both filter2 and filter3, with no filterTags, and paging is
     * by index.
     */
    public static List<PostWithReply> getPublicStatePostsWithContainTags(final String containTags, final Integer myID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilter3URL(PUBLIC, myID, FILTER_STATE, FILTER_IS_CONTAIN, FILTER_IS_CONTAIN, containTags, null, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }
    
    /**
     * Time-paged variant; the parameter named maxResult is sent as count= because startIndex is
     * null.
     */
    public static List<PostWithReply> getPublicStatePostsWithContainTags(final String containTags, final Integer myID, final Timestamp startTime, final Integer maxResult) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilter3URL(PUBLIC, myID, FILTER_STATE, FILTER_IS_CONTAIN, FILTER_IS_CONTAIN, containTags, null, null, API.validStartTime(startTime), API.validQueryCount(maxResult));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }
    
    /**
     * filter3 becomes FILTER_IS_FILTERED and filterTags is sent along with containTags, paged by
     * index.
     */
    public static List<PostWithReply> getPublicStatePostsWithFilterTags(final String containTags, final String filterTags, final Integer myID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilter3URL(PUBLIC, myID, FILTER_STATE, FILTER_IS_CONTAIN, FILTER_IS_FILTERED, containTags, filterTags, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }
    
    /**
     * Time-paged version of the previous method; maxResult again ends up as count=.
     */
    public static List<PostWithReply> getPublicStatePostsWithFilterTags(final String containTags, final String filterTags, final Integer myID, final Timestamp startTime, final Integer maxResult) throws DibitsExceptionC {
        // 构建资源URL
        final String resourceUrl = buildNewsFeedWithFilter3URL(PUBLIC, myID, FILTER_STATE, FILTER_IS_CONTAIN, FILTER_IS_FILTERED, containTags, filterTags, null, API.validStartTime(startTime), API.validQueryCount(maxResult));

        // 获取公共帖子列表
        return getPublicPosts(resourceUrl);
    }
    
}
