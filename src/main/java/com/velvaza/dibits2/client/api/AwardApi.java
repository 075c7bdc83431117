package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.user.UserAward;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Static helpers for the /awards resource. Every public overload ends in buildAwardRecordsURL and
 * the private getAwardRecords(String).
 */
public class AwardApi {

    private static final String                             SLASH_AWARDS        = "/awards";

    /**
     * Values sent as the filter query parameter: 0 selects unsent awards, 1 selects already-sent
     * ones. Leaving filter out requests both.
     */
    private static final byte                               FILTER_NOT_SEND     = 0;
    private static final byte                               FILTER_ALREADY_SEND = 1;

    /**
     * 获取用户所有的奖励记录
     *
     * @return 用户的所有奖励记录
     * @throws DibitsExceptionC thrown on error
     */
    public static ArrayList<UserAward> getAwardRecords() throws DibitsExceptionC {
        // The (Integer) cast selects the index-based overload. An uncast null would be ambiguous
        // between the Timestamp and Integer versions.
        return getAwardRecords((Integer)null, null);
    }

    /**
     * 获取用户创建的奖励记录，对应URL为
     * <br/>GET http://.../awards?{start_time=10}&{count=0}
     * <br/>需要注意的是，包含starTime这一项，而不包含后两个，则认为是从时间起的所有记录。
     *
     * @param startTime 开始时间，根据记录的创建时间，如果不提供则指从创建时间最旧的开始计数
     * @param count     计数，需要读取多少条，如果不提供则认为是从startTime此的所有记录
     * @return ArrayList
     * @throws DibitsExceptionC thrown on error
     */
    public static ArrayList<UserAward> getAwardRecords(Timestamp startTime, Integer count) throws DibitsExceptionC {
        // API normalises both arguments first, so the "not provided" cases in the doc depend on
        // what validStartTime and validQueryCount return for null.
        startTime = API.validStartTime(startTime);
        count = API.validQueryCount(count);
        // startIndex is null here, so buildAwardRecordsURL takes the time-based branch if
        // startTime is non-null after validation.
        String awardURL = buildAwardRecordsURL(null, null, startTime, count);
        return getAwardRecords(awardURL);
    }

    /**
     * 获取用户创建的奖励记录，对应URL为
     * <br/>GET http://.../awards?{start-index=0}&{max-result=8}
     * <br/>数字为指定从多少个起始位置开始获取奖励记录
     *
     * @param startIndex 获取记录的起始点
     * @param maxResult  一次性最多获取多少条奖励记录
     * @return ArrayList
     * @throws DibitsExceptionC thrown on error
     */
    public static ArrayList<UserAward> getAwardRecords(Integer startIndex, Integer maxResult) throws DibitsExceptionC {
        startIndex = API.validStartIndex(startIndex);
        maxResult = API.validQueryCount(maxResult);
        String awardURL = buildAwardRecordsURL(null, startIndex, null, maxResult);
        return getAwardRecords(awardURL);
    }

    /**
     * 获取用户已经发送的的奖励记录
     *
     * @return 用户的所有已经发送的奖励记录
     * @throws DibitsExceptionC thrown on error
     */
    public static ArrayList<UserAward> getAlreadySendAwardRecords() throws DibitsExceptionC {
        return getAlreadySendAwardRecords((Integer)null, null);
    }

    /**
     * 获取用户已经发送的奖励记录，对应URL为
     * <br/>GET http://.../awards?{start_time=10}&{count=0}&{filter=1}
     * <br/>需要注意的是，包含starTime这一项，而不包含后两个，则认为是从时间起的所有已发送的记录。
     *
     * @param startTime 开始时间，根据记录的创建时间，如果不提供则指从创建时间最旧的开始计数
     * @param count     计数，需要读取多少条，如果不提供则认为是从startTime此的所有已发送记录
     * @return ArrayList
     * @throws DibitsExceptionC thrown on error
     */
    public static ArrayList<UserAward> getAlreadySendAwardRecords(Timestamp startTime, Integer count)
            throws DibitsExceptionC {
        startTime = API.validStartTime(startTime);
        count = API.validQueryCount(count);
        String awardURL = buildAwardRecordsURL(FILTER_ALREADY_SEND, null, startTime, count);
        return getAwardRecords(awardURL);
    }

    /**
     * 获取用户已经发送的奖励记录，对应URL为
     * <br/>GET http://.../awards?{start-index=0}&{max-result=8}&{filter=1}
     * <br/>数字为指定从多少个起始位置开始获取已发送的奖励记录
     *
     * @param startIndex 已发送的获取记录的起始点
     * @param maxResult  一次性最多获取多少条已发送的奖励记录
     * @return ArrayList
     * @throws DibitsExceptionC thrown on error
     */
    public static ArrayList<UserAward> getAlreadySendAwardRecords(Integer startIndex, Integer maxResult)
            throws DibitsExceptionC {
        startIndex = API.validStartIndex(startIndex);
        maxResult = API.validQueryCount(maxResult);
        String awardURL = buildAwardRecordsURL(FILTER_ALREADY_SEND, startIndex, null, maxResult);
        return getAwardRecords(awardURL);
    }

    /**
     * 获取用户未发送的奖励记录
     *
     * @return 用户未发送的奖励
     * @throws DibitsExceptionC thrown on error
     */
    public static ArrayList<UserAward> getNotSendAwardRecords() throws DibitsExceptionC {
        return getNotSendAwardRecords((Integer)null, null);
    }

    /**
     * 获取用户未发送的奖励记录，对应URL为
     * <br/>GET http://.../awards?{start_time=10}&{count=0}&{filter=0}
     * <br/>需要注意的是，包含starTime这一项，而不包含后两个，则认为是从时间起的所有未发送的记录。
     *
     * @param startTime 开始时间，根据记录的创建时间，如果不提供则指从创建时间最旧的开始计数
     * @param count     计数，需要读取多少条，如果不提供则认为是从startTime此的所有未发送记录
     * @return ArrayList
     * @throws DibitsExceptionC thrown on error
     */
    public static ArrayList<UserAward> getNotSendAwardRecords(Timestamp startTime, Integer count)
            throws DibitsExceptionC {
        startTime = API.validStartTime(startTime);
        count = API.validQueryCount(count);
        String awardURL = buildAwardRecordsURL(FILTER_NOT_SEND, null, startTime, count);
        return getAwardRecords(awardURL);
    }

    /**
     * 获取用户未发送的奖励记录，对应URL为
     * <br/>GET http://.../awards?{start-index=0}&{max-result=8}&{filter=0}
     * <br/>数字为指定从多少个起始位置开始获取未发送的奖励记录
     *
     * @param startIndex 未发送的获取记录的起始点
     * @param maxResult  一次性最多获取多少条未发送的奖励记录
     * @return 用户未发送的奖励
     * @throws DibitsExceptionC thrown on error
     */
    public static ArrayList<UserAward> getNotSendAwardRecords(Integer startIndex, Integer maxResult)
            throws DibitsExceptionC {
        startIndex = API.validStartIndex(startIndex);
        maxResult = API.validQueryCount(maxResult);
        String awardURL = buildAwardRecordsURL(FILTER_NOT_SEND, startIndex, null, maxResult);
        return getAwardRecords(awardURL);
    }

    /**
     * Shared by all overloads. The TypeToken keeps UserAward as the element type so Gson builds
     * typed objects.
     */
    private static ArrayList<UserAward> getAwardRecords(String resourceUrl) throws DibitsExceptionC {
        String result_raw = DibitsHttpClient.doGet(resourceUrl);
        Type awardListType = new TypeToken<ArrayList<UserAward>>() {
        }.getType();
        ArrayList<UserAward> awards = (ArrayList<UserAward>)JsonEngine.parseJson(result_raw, awardListType);
        return awards;
    }

    /**
     * 构建API URL
     *
     * @param filter     过滤器，值为0：获取所有未发送奖励，值为1：获取已发送奖励
     * @param startIndex 起始查找位置
     * @param startTime  开始查找的时间节点
     * @param maxResult  最大查找数
     * @return server url
     */
    private static String buildAwardRecordsURL(Byte filter, Integer startIndex, Timestamp startTime, Integer maxResult) {

        // startIndex takes priority over startTime. The two styles use different parameter names,
        // "start-index"/"max-result" versus "start_time"/"count", and never appear in the same
        // URL.
        StringBuilder awardsURL = new StringBuilder();

        awardsURL.append(API.SERVER_URI).append(SLASH_AWARDS);

        if (startIndex != null) {
            // Example: filter 1, startIndex 0, maxResult 8 gives
            // ".../awards?start-index=0&max-result=8&filter=1".
            awardsURL.append('?').append("start-index=").append(startIndex).append('&')
                    .append("max-result=").append(maxResult);
            if (filter != null) {
                awardsURL.append('&').append("filter=").append(filter);
            }
        } else if (startTime != null) {
            // startTime is written in Timestamp.toString() form, which contains a space and
            // colons.
            awardsURL.append('?').append("start_time=").append(startTime).append('&')
                    .append("count=").append(maxResult);
            if (filter != null) {
                awardsURL.append('&').append("filter=").append(filter);
            }
        } else {
            // With neither paging style, only the filter (if any) is sent, and the server decides
            // the range.
            if (filter != null) {
                awardsURL.append('?').append("filter=").append(filter);
            }
        }

        return API.wrapURL(awardsURL.toString());
    }
}
