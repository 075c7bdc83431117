/*
 * Wraps the server's zone endpoints: builds request URLs under API.SERVER_URI, issues each as a
 * GET through DibitsHttpClient.doGet and parses the JSON body with JsonEngine into zone, post, tag
 * or home objects. Every method is static and the class keeps no mutable state, so calls can be
 * made in any order. Most public methods come in a hobby-zone and a brand-zone form that differ
 * only in the zone-type path segment. The post-list fetches (info flow, album, waterfall)
 * normalise paging values through API helpers and share one URL builder and one fetch-and-parse
 * method. Shorter overloads fill the missing arguments with FILER_TIME and nulls.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.entity.post.PostWithTitle;
import com.velvaza.dibits2.client.entity.tag.ZoneTag;
import com.velvaza.dibits2.client.entity.zone.BrandZone;
import com.velvaza.dibits2.client.entity.zone.HobbyZone;
import com.velvaza.dibits2.client.entity.zone.ZoneHome;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ZoneApi
{

    /**
     * These filter values are used directly as indices into FILTER_PARAM, so 0 sends
     * filter=recent, 1 friends and 2 hot. Any other byte, negative ones included, makes
     * FILTER_PARAM[filter] throw ArrayIndexOutOfBoundsException before any request is sent.
     */
    public static final byte FILER_TIME = 0;
    public static final byte FILER_FRIENDS = 1;
    public static final byte FILER_HOT = 2;
    
    /**
     * The order must stay in step with the FILER_* constants, because the byte filter is the array
     * index.
     */
    private static final String[] FILTER_PARAM = new String[]
    {
    "recent",
    "friends",
    "hot"
    };

    /**
     * Resource names, appended as the last path segment after the zone ID.
     */
    private static final String WATERFALL = "waterfall";
    private static final String INFO_FLOW = "info-flow";
    private static final String ALBUM = "album";

    /**
     * Zone-type path segments, placed right after /zone/ in every per-zone URL.
     */
    protected static final String BRAND_ZONE = "brand-zone";

    protected static final String HOBBY_ZONE = "hobby-zone";

    /**
     * The anonymous TypeToken subclass keeps the generic element type at runtime, so the JSON
     * array is parsed into BrandZone elements rather than untyped maps.
     */
    public static final List<BrandZone> getBrandZoneHomePage(final Integer userID) throws DibitsExceptionC
    {
        final String url = buildBrandZoneHomePageURL(userID);
        final String json = DibitsHttpClient.doGet(url);
        final Type type = new TypeToken<ArrayList<BrandZone>>()
        {
        }.getType();
        final List<BrandZone> eventHomePage = JsonEngine.parseJson(json, type);
        return eventHomePage;
    }

    /**
     * With a null userID no query string is added. For example, userID 3 gives
     * SERVER_URI/zone/brand-zone-home?uid=3. This URL is returned as built and does not go through
     * API.wrapURL.
     */
    private static String buildBrandZoneHomePageURL(final Integer userID)
    {
        final StringBuilder url = new StringBuilder();
        url.append(API.SERVER_URI).append("/zone").append("/brand-zone-home");
        if (userID != null)
            url.append('?').append("uid=").append(userID);
        return url.toString();
    }

    /**
     * Same request-and-parse steps as the brand home page, but the elements are parsed as
     * HobbyZone.
     */
    public static final List<HobbyZone> getHobbyZoneHomePage(final Integer userID) throws DibitsExceptionC
    {
        final String url = buildHobbyZoneHomePageURL(userID);
        final String json = DibitsHttpClient.doGet(url);
        final Type type = new TypeToken<ArrayList<HobbyZone>>()
        {
        }.getType();
        final List<HobbyZone> eventHomePage = JsonEngine.parseJson(json, type);
        return eventHomePage;
    }

    private static String buildHobbyZoneHomePageURL(final Integer userID)
    {
        final StringBuilder url = new StringBuilder();
        url.append(API.SERVER_URI).append("/zone").append("/hobby-zone-home");
        if (userID != null)
            url.append('?').append("uid=").append(userID);
        return url.toString();
    }

    /**
     * Time-based paging: startTime and count are normalised by API.validStartTime and
     * API.validQueryCount. Because startIndex is passed as null, the builder can only take its
     * start_time branch, and only when the normalised timestamp is non-null.
     */
    public static final List<PostWithReply> getHobbyZoneInfoFlow(final int zoneID, final byte filter,
            final Integer userID, final Timestamp startTime, final Integer count) throws DibitsExceptionC
    {
        final Timestamp timestamp = API.validStartTime(startTime);
        final Integer validCount = API.validQueryCount(count);
        
        final String url = buildZoneResourceURL(zoneID, HOBBY_ZONE, INFO_FLOW, FILTER_PARAM[filter], userID, null,
                timestamp, validCount);

        return getZoneInfoFlow(url);
    }

    /**
     * Shorthand overloads such as this one leave user, start time and count null, so their final
     * values come from the API helpers.
     */
    public static final List<PostWithReply> getHobbyZoneInfoFlow(final int zoneID) throws DibitsExceptionC
    {
        return getHobbyZoneInfoFlow(zoneID, FILER_TIME, null, null, null);
    }

    public static final List<PostWithReply> getHobbyZoneInfoFlow(final int zoneID, final byte filter)
            throws DibitsExceptionC
    {
        return getHobbyZoneInfoFlow(zoneID, filter, null, null, null);
    }

    public static final List<PostWithReply> getHobbyZoneInfoFlow(final int zoneID, final byte filter,
            final Integer userID) throws DibitsExceptionC
    {
        return getHobbyZoneInfoFlow(zoneID, filter, userID, null, null);
    }

    /**
     * Index-based paging: startTime is passed as null, so the builder writes start-index and
     * max-result whenever API.validStartIndex returns a non-null value. maxResult is normalised by
     * the same helper that handles count elsewhere.
     */
    public static final List<PostWithReply> getHobbyZoneAlbum(final int zoneID, final byte filter,
            final Integer userID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC
    {
        final Integer validStartIndex = API.validStartIndex(startIndex);
        final Integer validMaxResult = API.validQueryCount(maxResult);
        final String url = buildZoneResourceURL(zoneID, HOBBY_ZONE, ALBUM, FILTER_PARAM[filter], userID,
                validStartIndex, null, validMaxResult);
        return getZoneInfoFlow(url);
    }

    public static final List<PostWithReply> getHobbyZoneAlbum(final int zoneID) throws DibitsExceptionC
    {
        return getHobbyZoneAlbum(zoneID, FILER_TIME, null, null, null);
    }

    public static final List<PostWithReply> getHobbyZoneAlbum(final int zoneID, final byte filter)
            throws DibitsExceptionC
    {
        return getHobbyZoneAlbum(zoneID, filter, null, null, null);
    }

    public static final List<PostWithReply> getHobbyZoneAlbum(final int zoneID, final byte filter, final Integer userID)
            throws DibitsExceptionC
    {
        return getHobbyZoneAlbum(zoneID, filter, userID, null, null);
    }

    /**
     * The one variant that accepts both paging styles. The builder checks startIndex first, so a
     * non-null startIndex causes startTime to be ignored. Unlike the album methods, startIndex is
     * passed to the builder as given, not through API.validStartIndex.
     */
    public static List<PostWithReply> getHobbyZoneWaterfall(final int zoneID, final byte filter, final Integer userID,
            final Integer startIndex, final Timestamp startTime, final Integer count) throws DibitsExceptionC
    {
        final Timestamp timestamp = API.validStartTime(startTime);
        final Integer validCount = API.validQueryCount(count);

        final String url = buildZoneResourceURL(zoneID, HOBBY_ZONE, WATERFALL, FILTER_PARAM[filter], userID, startIndex,
                timestamp, validCount);
        return getZoneInfoFlow(url);
    }

    /**
     * These two five-argument overloads differ only in the type of the fourth parameter (Timestamp
     * here, Integer below). Each forwards a null for the paging style it does not use.
     */
    public static List<PostWithReply> getHobbyZoneWaterfall(final int zoneID, final byte filter, final Integer userID,
            final Timestamp startTime, final Integer count) throws DibitsExceptionC
    {
        return getHobbyZoneWaterfall(zoneID, filter, userID, null, startTime, count);
    }

    public static List<PostWithReply> getHobbyZoneWaterfall(final int zoneID, final byte filter, final Integer userID,
            final Integer startIndex, final Integer count) throws DibitsExceptionC
    {
        return getHobbyZoneWaterfall(zoneID, filter, userID, startIndex, null, count);
    }

    public static final List<PostWithReply> getHobbyZoneWaterfall(final int zoneID) throws DibitsExceptionC
    {
        // The cast selects the Timestamp overload. A bare null would match both five-argument
        // overloads, and the call would not compile.
        return getHobbyZoneWaterfall(zoneID, FILER_TIME, null, (Timestamp) null, null);
    }

    public static final List<PostWithReply> getHobbyZoneWaterfall(final int zoneID, final byte filter)
            throws DibitsExceptionC
    {
        // Every argument is cast so that only one five-argument overload applies.
        return getHobbyZoneWaterfall(zoneID, filter, (Integer) null, (Timestamp) null, (Integer) null);
    }

    public static final List<PostWithReply> getHobbyZoneWaterfall(final int zoneID, final byte filter,
            final Integer userID) throws DibitsExceptionC
    {
        return getHobbyZoneWaterfall(zoneID, filter, userID, (Timestamp) null, (Integer) null);
    }

    /**
     * Identical to the hobby info flow except that the path segment is brand-zone.
     */
    public static final List<PostWithReply> getBrandZoneInfoFlow(final int zoneID, final byte filter,
            final Integer userID, final Timestamp startTime, final Integer count) throws DibitsExceptionC
    {
        final Timestamp timestamp = API.validStartTime(startTime);
        final Integer validCount = API.validQueryCount(count);
        final String url = buildZoneResourceURL(zoneID, BRAND_ZONE, INFO_FLOW, FILTER_PARAM[filter], userID, null,
                timestamp, validCount);
        return getZoneInfoFlow(url);
    }

    public static final List<PostWithReply> getBrandZoneInfoFlow(final int zoneID) throws DibitsExceptionC
    {
        return getBrandZoneInfoFlow(zoneID, FILER_TIME, null, null, null);
    }

    public static final List<PostWithReply> getBrandZoneInfoFlow(final int zoneID, final byte filter)
            throws DibitsExceptionC
    {
        return getBrandZoneInfoFlow(zoneID, filter, null, null, null);
    }

    public static final List<PostWithReply> getBrandZoneInfoFlow(final int zoneID, final byte filter,
            final Integer userID) throws DibitsExceptionC
    {
        return getBrandZoneInfoFlow(zoneID, filter, userID, null, null);
    }

    /**
     * Same index-based paging as the hobby album: the start_time branch is never reached because
     * startTime is null.
     */
    public static final List<PostWithReply> getBrandZoneAlbum(final int zoneID, final byte filter,
            final Integer userID, final Integer startIndex, final Integer maxResult) throws DibitsExceptionC
    {
        final Integer validStartIndex = API.validStartIndex(startIndex);
        final Integer validMaxResult = API.validQueryCount(maxResult);
        final String url = buildZoneResourceURL(zoneID, BRAND_ZONE, ALBUM, FILTER_PARAM[filter], userID, validStartIndex,
                null, validMaxResult);
        return getZoneInfoFlow(url);
    }

    public static final List<PostWithReply> getBrandZoneAlbum(final int zoneID) throws DibitsExceptionC
    {
        return getBrandZoneAlbum(zoneID, FILER_TIME, null, null, null);
    }

    public static final List<PostWithReply> getBrandZoneAlbum(final int zoneID, final byte filter)
            throws DibitsExceptionC
    {
        return getBrandZoneAlbum(zoneID, filter, null, null, null);
    }

    public static final List<PostWithReply> getBrandZoneAlbum(final int zoneID, final byte filter, final Integer userID)
            throws DibitsExceptionC
    {
        return getBrandZoneAlbum(zoneID, filter, userID, null, null);
    }

    /**
     * The brand waterfall offers only time paging, since startIndex is always passed as null.
     */
    public static List<PostWithReply> getBrandZoneWaterfall(final int zoneID, final byte filter, final Integer userID,
            final Timestamp startTime, final Integer count) throws DibitsExceptionC
    {
        final Timestamp timestamp = API.validStartTime(startTime);
        final Integer validCount = API.validQueryCount(count);

        final String url = buildZoneResourceURL(zoneID, BRAND_ZONE, WATERFALL, FILTER_PARAM[filter], userID, null,
                timestamp, validCount);
        return getZoneInfoFlow(url);
    }

    public static final List<PostWithReply> getBrandZoneWaterfall(final int zoneID) throws DibitsExceptionC
    {
        return getBrandZoneWaterfall(zoneID, FILER_TIME, null, null, null);
    }

    public static final List<PostWithReply> getBrandZoneWaterfall(final int zoneID, final byte filter)
            throws DibitsExceptionC
    {
        return getBrandZoneWaterfall(zoneID, filter, null, null, null);
    }

    public static final List<PostWithReply> getBrandZoneWaterfall(final int zoneID, final byte filter,
            final Integer userID) throws DibitsExceptionC
    {
        return getBrandZoneWaterfall(zoneID, filter, userID, null, null);
    }

    /**
     * Shared by all info-flow, album and waterfall calls despite its name. Every one of them
     * returns a list of PostWithReply.
     */
    private static final List<PostWithReply> getZoneInfoFlow(final String url) throws DibitsExceptionC
    {
        final String json = DibitsHttpClient.doGet(url);

        final Type type = new TypeToken<ArrayList<PostWithReply>>()
        {
        }.getType();
        final ArrayList<PostWithReply> posts = JsonEngine.parseJson(json, type);
        return posts;
    }

    /**
     * Example: zoneID 2, HOBBY_ZONE, ALBUM, "hot", userID 7, startIndex 0, startTime null and
     * count 20 give
     * SERVER_URI/zone/hobby-zone/2/album?uid=7&filter=hot&start-index=0&max-result=20, which is
     * then passed through API.wrapURL.
     */
    private static String buildZoneResourceURL(final Integer zoneID, final String zoneType, final String resName,
            final String filter, final Integer userID, final Integer startIndex, final Timestamp startTime,
            final Integer count)
    {
        final StringBuilder url = new StringBuilder();
        url.append(API.SERVER_URI).append("/zone").append("/").append(zoneType);
        // All shown callers pass an int, so after autoboxing zoneID is never null and the ID
        // segment is always present.
        if (zoneID != null)
            url.append("/").append(zoneID).append('/');
        // The '?' is always appended. When no parameter follows, the query is empty; when neither
        // paging branch runs, the URL ends in a trailing '&'.
        url.append(resName).append('?');
        if (userID != null)
            url.append("uid=").append(userID).append('&');
        if (filter != null)
            url.append("filter=").append(filter).append('&');
        // Index paging takes precedence over time paging. The same count value is labelled
        // max-result here and count in the time branch.
        if (startIndex != null)
        {
            url.append("start-index=").append(startIndex).append('&');
            url.append("max-result=").append(count);
        }
        else if (startTime != null)
        {
            // Timestamp.toString renders the value as yyyy-mm-dd hh:mm:ss.fffffffff, which
            // includes a space. Among the shown builders, only this one returns its result through
            // API.wrapURL.
            url.append("start_time=").append(startTime).append('&');
            url.append("count=").append(count);
        }
        return API.wrapURL(url.toString());
    }

    public static List<List<ZoneTag>> getBrandZoneTagGroups(final int zoneID) throws DibitsExceptionC
    {
        return getZoneTagGroups(zoneID, BRAND_ZONE);
    }

    public static List<List<ZoneTag>> getHobbyZoneTagGroups(final int zoneID) throws DibitsExceptionC
    {
        return getZoneTagGroups(zoneID, HOBBY_ZONE);
    }

    /**
     * Public and takes the zone type as a free string, so any path segment can be passed, not only
     * the two constants. The nested TypeToken parses an array of arrays into one list per tag
     * group.
     */
    public static List<List<ZoneTag>> getZoneTagGroups(final int zoneID, final String type) throws DibitsExceptionC
    {
        final String json = DibitsHttpClient.doGet(buildZoneTagGroupsURI(zoneID, type));
        final Type tagListClass = new TypeToken<ArrayList<ArrayList<ZoneTag>>>()
        {
        }.getType();
        final List<List<ZoneTag>> tagList = JsonEngine.parseJson(json, tagListClass);
        return tagList;
    }

    /**
     * Example: zone 4 of BRAND_ZONE gives SERVER_URI/zone/brand-zone/4/tag-groups.
     */
    public static String buildZoneTagGroupsURI(final int zoneID, final String type)
    {
        final StringBuilder url = new StringBuilder();
        url.append(API.SERVER_URI).append("/zone/").append(type).append("/").append(zoneID).append("/tag-groups");
        return url.toString();
    }

    public static List<PostWithTitle> getHobbyZoneChoicePosts(final int zoneID) throws DibitsExceptionC
    {
        return getZoneChoicePosts(zoneID, HOBBY_ZONE);
    }

    public static List<PostWithTitle> getBrandZoneChoicePosts(final int zoneID) throws DibitsExceptionC
    {
        return getZoneChoicePosts(zoneID, BRAND_ZONE);
    }

    /**
     * Same steps as the tag groups, but the response is parsed as a flat list of PostWithTitle
     * from the /choice resource.
     */
    public static List<PostWithTitle> getZoneChoicePosts(final int zoneID, final String zoneType) throws DibitsExceptionC
    {
        final String json = DibitsHttpClient.doGet(buildZoneChoicePostsURI(zoneID, zoneType));
        final Type type = new TypeToken<ArrayList<PostWithTitle>>()
        {
        }.getType();
        final List<PostWithTitle> posts = JsonEngine.parseJson(json, type);
        return posts;
    }

    public static String buildZoneChoicePostsURI(final int zoneID, final String zoneType)
    {
        final StringBuilder url = new StringBuilder();
        url.append(API.SERVER_URI).append("/zone/").append(zoneType).append("/").append(zoneID).append("/choice");
        return url.toString();
    }

    public static ZoneHome getHobbyZoneHomeByZoneID(int zoneID) throws DibitsExceptionC
    {
        return getZoneHomeByZoneID(zoneID, HOBBY_ZONE);
    }

    public static ZoneHome getBrandZoneHomeByZoneID(int zoneID) throws DibitsExceptionC
    {
        return getZoneHomeByZoneID(zoneID, BRAND_ZONE);
    }

    /**
     * The response is a single object rather than a list, so a plain class literal is enough and
     * no TypeToken is needed.
     */
    private static ZoneHome getZoneHomeByZoneID(int zoneID, String zoneType) throws DibitsExceptionC
    {
        final String json = DibitsHttpClient.doGet(buildZoneHomeURI(zoneID, zoneType));
        final ZoneHome home = JsonEngine.parseJson(json, ZoneHome.class);
        return home;
    }

    private static String buildZoneHomeURI(int zoneID, String zoneType)
    {
        final StringBuilder url = new StringBuilder();
        url.append(API.SERVER_URI).append("/zone/").append(zoneType).append("/").append(zoneID).append("/home");
        return url.toString();
    }
}
