package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.VersionUpdate;
import com.velvaza.dibits2.client.entity.app.App;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that build REST URLs under API.SERVER_URI for promotion apps and latest-version
 * info, then map the JSON replies to entities. The class keeps no state.
 */
public class AppApi {

    /**
     * Path pieces are joined with no separator added, so each constant carries its own slashes.
     * For example, SERVER_URI + SLASH_PROMOTION_SLASH + APPS gives ".../promotion/apps".
     */
    private static final String APPS = "apps";
    private static final String APP_SLASH = "app/";
    private static final String SLASH_APP_SLASH = "/app/";
    private static final String SLASH_PROMOTION_SLASH = "/promotion/";
    private static final String ANDROID = "android";
    private static final String IPHONE = "iphone";
    private static final String SLASH_LATEST = "/latest";
    private static final String SLASH_APP_CHECK = "/app-check";
    private static final String SLASH_WOULA_CHECK = "/woula-check";

    /**
     * 获取所有 dibits 应用的推广应用中的应用信息，对应的 URL 为：
     * <br/>GET http://.../promotion/apps[?uid={user_id}]
     *
     * @param uid 申请用户的 DiBiTS id
     * @return 达世币推广应用 app 对象的 List 列表。
     * @throws com.velvaza.dibits2.client.exception.DibitsExceptionC
     */
    public static final List<App> getAllPromotionApps(Integer uid) throws DibitsExceptionC {
        // Null paging and a null platform leave the query string with at most the uid parameter.
        return getAllPromotionApps(uid, null, null, null);
    }

    /**
     * 获取所有 dibits 应用的推广应用中的应用信息，对应的 URL 为：
     * <br/>GET http://.../promotion/apps[?uid={user_id}]&platform=android
     *
     * @param uid 申请用户的 DiBiTS id
     * @param startIndex 起始位置
     * @param maxResult 每次显示的最大结果数
     * @return 达世币推广应用 app 对象的 List 列表。
     * @throws com.velvaza.dibits2.client.exception.DibitsExceptionC
     */
    public static final List<App> getAllPromotionApps(Integer uid, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
        // This overload always asks for the android platform.
        return getAllPromotionApps(uid, startIndex, maxResult, ANDROID);
    }

    /**
     * 获取所有 dibits 应用的推广应用中的应用信息，对应的 URL 为：
     * <br/>GET http://.../promotion/apps[?uid={user_id}][&platform={platform}]
     *
     * @param uid 申请用户的 DiBiTS id
     * @param startIndex 起始位置
     * @param maxResult 每次显示的最大结果数
     * @param platform 应用平台
     * @return 达世币推广应用 app 对象的 List 列表。
     * @throws com.velvaza.dibits2.client.exception.DibitsExceptionC
     */
    public static final List<App> getAllPromotionApps(Integer uid, Integer startIndex, Integer maxResult, String platform)
            throws DibitsExceptionC {

        // API normalises the paging values before the URL is built, so buildPromotionAppsURI gets
        // what validStartIndex and validQueryCount return, not the raw arguments.
        startIndex = API.validStartIndex(startIndex);
        maxResult = API.validQueryCount(maxResult);

        String allAppURL = buildPromotionAppsURI(uid, startIndex, maxResult, platform);

        String resultJson = DibitsHttpClient.doGet(allAppURL);

        // The anonymous TypeToken subclass keeps App as the element type at runtime, so Gson
        // builds App objects rather than untyped maps.
        Type appListType = new TypeToken<ArrayList<App>>() {
        }.getType();

        // The cast is unchecked; the element type is known only through appListType.
        ArrayList<App> apps = (ArrayList<App>) JsonEngine.parseJson(resultJson, appListType);

        return apps;
    }

    /**
     * 构建获取所有列表 URL，例如：
     * <br/>http://.../promotion/apps
     * <br/>http://.../promotion/apps?uid=1
     * <br/>http://.../promotion/apps?start-index=2&max-result=10
     * <br/>http://.../promotion/apps?uid=1&start-index=2&max-result=10
     *
     * @return URL
     */
    private static String buildPromotionAppsURI(Integer uid, Integer startIndex, Integer maxResult, String platform) {

        // If uid is given it is always the first parameter. start-index and max-result are written
        // together, and only when startIndex is non-null.
        StringBuilder allAppUrl = new StringBuilder();

        allAppUrl.append(API.SERVER_URI).append(SLASH_PROMOTION_SLASH).append(APPS);

        if (uid != null) {
            allAppUrl.append('?').append("uid=").append(uid);
            if (startIndex != null) {
                // Example: uid 1, startIndex 2, maxResult 10 gives
                // ".../promotion/apps?uid=1&start-index=2&max-result=10".
                allAppUrl.append('&').append("start-index=").append(startIndex).append('&').append("max-result=").append(maxResult);
            }
        } else if (startIndex != null) {
            allAppUrl.append('?').append("start-index=").append(startIndex).append('&').append("max-result=").append(maxResult);
        }
        
        // Platform is written last, after any uid and paging parameters.
        if(platform != null) {
            allAppUrl.append("&platform=").append(platform);
        }

        // Every URL from this builder passes through API.wrapURL before use.
        return API.wrapURL(allAppUrl.toString());

    }

    /**
     * 添加新的推广应用，对应的 URL 为：
     * <br/>POST http://.../promotion/apps[?uid={uid}]
     * <br/>
     * <br/>若添加成功，则返回新添加应用的 ID
     *
     * @param uid 申请用户的 DiBiTS id
     * @param email 用户邮箱
     * @param password 用户密码
     * @param app 要添加的应用信息
     * @return 新推广应用的 ID
     * @throws com.velvaza.dibits2.client.exception.DibitsExceptionC thrown on error
     */
    public static final int addPromotionApp(Integer uid, String email, String password, App app) throws DibitsExceptionC {

        // Validation runs before any JSON or network work, so an incomplete App fails locally with
        // CLIENT_REQUEST_NULL_ENTITY.
        if (!App.validateAppInfoForAdd(app)) {
            throw new DibitsExceptionC(DEC.Commons.CLIENT_REQUEST_NULL_ENTITY, "app is not ready for publishing!");
        }

        String appJson = JsonEngine.generateJson(app);

        // Adding uses the same collection URL as listing, but with no paging or platform; only uid
        // may be appended.
        String url = buildPromotionAppsURI(uid, null, null, null);

        String newAppID = DibitsHttpClient.doPost(url, email, password, appJson);

        // The POST reply body is taken as the new id. A body that is not a plain decimal integer
        // makes Integer.parseInt throw NumberFormatException, which is unchecked and not a
        // DibitsExceptionC.
        return Integer.parseInt(newAppID);

    }

    /**
     * 修改推广应用，对应的 URL 为：
     * <br/>PUT http://.../promotion/app/{id}[?uid={uid}]
     *
     * @param modifierUserID 操作用户的 ID
     * @param modifierEmail 操作用户邮箱
     * @param modifierPassword 操作用户密码
     * @param app 修改后的应用信息
     * @throws com.velvaza.dibits2.client.exception.DibitsExceptionC
     */
    public static final void modifyPromotionApp(Integer modifierUserID, String modifierEmail,
            String modifierPassword, App app) throws DibitsExceptionC {

        if (!App.validateAppInfoForModify(app)) {
            throw new DibitsExceptionC(DEC.Commons.CLIENT_REQUEST_NULL_ENTITY, "app is not ready for modification!");
        }

        String modifyAppJson = JsonEngine.generateJson(app);

        // The target URL comes from app.getId(), so the id inside the entity decides which record
        // the PUT replaces.
        String url = buildPromotionAppURI(modifierUserID, app.getId());

        DibitsHttpClient.doPut(url, modifierEmail, modifierPassword, modifyAppJson);

    }

    /**
     * 构建针对单个推广应用操作的 URL：
     * <br/>http://.../promotion/app/{id}
     * <br/>http://.../promotion/app/{id}?uid={userID}
     */
    private static String buildPromotionAppURI(Integer userID, int appID) {
        // Result forms: ".../promotion/app/7" or ".../promotion/app/7?uid=3".
        StringBuilder modifyUrl = new StringBuilder();

        modifyUrl.append(API.SERVER_URI).append(SLASH_PROMOTION_SLASH).append(APP_SLASH).append(appID);

        if (userID != null) {
            modifyUrl.append('?').append("uid=").append(userID);
        }

        return API.wrapURL(modifyUrl.toString());
    }

    /**
     * 删除推广应用，对应的 URL 为：
     * <br/>DELETE http://.../promotion/app/{id}
     * <br/>DELETE http://.../promotion/app/{id}?uid={userID}
     *
     * @param appID 要删除的推广应用的 ID
     * @param applicantUserID 操作用户的 ID
     * @param applicantEmail 操作用户邮箱
     * @param applicantPassword 操作用户密码
     * @throws com.velvaza.dibits2.client.exception.DibitsExceptionC
     */
    public static final void deletePromotionApp(int appID, Integer applicantUserID, String applicantEmail,
            String applicantPassword) throws DibitsExceptionC {
        // This is the same URL builder modifyPromotionApp uses, so delete and modify address a
        // record the same way.
        String url = buildPromotionAppURI(applicantUserID, appID);

        DibitsHttpClient.doDelete(url, applicantEmail, applicantPassword);
    }

    /**
     * 查看推广应用后，将推广应用查看数加一，对应的URL为：
     * <br/>POST http://.../promotion/app/{id}/app-check?uid={user_id}
     *
     * @param appID 推广应用的 ID
     * @param uid 用户的 ID
     * @throws DibitsExceptionC
     */
    @Deprecated
    public static final void updateAppCheckCount(int appID, Integer uid) throws DibitsExceptionC {
        // Sent without credentials and with a null body. Only the path suffix differs from
        // updateWoulaCheckCount.
        String url = buildPromotionAppCheckURI(appID, uid, SLASH_APP_CHECK);
        DibitsHttpClient.doPost(url, (String) null);
    }

    /**
     * 在点击推广应用的下载链接后，将推广应用点击数加一，对应的URL为：
     * <br/>POST http://.../promotion/app/{id}/woula-check?uid={user_id}
     *
     * @param appID 推广应用的 ID
     * @param uid 用户的 ID
     * @throws DibitsExceptionC
     */
    @Deprecated
    public static final void updateWoulaCheckCount(int appID, Integer uid) throws DibitsExceptionC {
        String url = buildPromotionAppCheckURI(appID, uid, SLASH_WOULA_CHECK);
        DibitsHttpClient.doPost(url, (String) null);
    }

    /**
     * 构建更新推广应用查看数和点击数的URL
     *
     * @param appID 推广应用ID
     * @param uid 用户ID
     * @param type 查看或点击，查看：'/app-check'；点击:'/woula-check'
     * @return URL
     */
    private static String buildPromotionAppCheckURI(int appID, Integer uid, String type) {
        StringBuilder url = new StringBuilder();
        // type is appended straight after the id, so it must start with '/'. Example: appID 5, uid
        // 2, SLASH_APP_CHECK gives ".../promotion/app/5/app-check?uid=2".
        url.append(API.SERVER_URI).append(SLASH_PROMOTION_SLASH).append(APP_SLASH).append(appID)
                .append(type);

        if (uid != null) {
            url.append('?').append("uid=").append(uid);
        }

        return API.wrapURL(url.toString());
    }

    /**
     * 获取 android 平台的最新版本信息，包括下载链接和版本描述，对应 URL：
     * <br/>GET http://.../app/android/latest
     *
     * @return 包含新版本下载链接及其说明的 VersionUpdate 对象
     * @throws com.velvaza.dibits2.client.exception.DibitsExceptionC
     */
    public static final VersionUpdate getAndroidDownloadUrl() throws DibitsExceptionC {

        String androidUrl = buildLatestVersionURL(ANDROID);
        System.out.println("VersionUpdate: " + androidUrl);
        String resultJson = DibitsHttpClient.doGet(androidUrl, null);

        // The reply is a single object, so the Class overload of parseJson is enough and no
        // TypeToken is needed.
        VersionUpdate vu = JsonEngine.parseJson(resultJson, VersionUpdate.class);

        return vu;
    }

    /**
     * 获取 iPhone 平台的最新版本信息，包括下载链接和版本描述，对应 URL：
     * <br/>GET http://.../app/iphone/latest
     * <br/>
     *
     * @return 包含新版本下载链接及其说明的 VersionUpdate 对象
     * @throws com.velvaza.dibits2.client.exception.DibitsExceptionC
     */
    public static final VersionUpdate getIPhoneDownloadUrl() throws DibitsExceptionC {

        // Mirrors getAndroidDownloadUrl with the iphone path segment.
        String iphoneVersionUrl = buildLatestVersionURL(IPHONE);

        String resultJson = DibitsHttpClient.doGet(iphoneVersionUrl, null);

        VersionUpdate vu = JsonEngine.parseJson(resultJson, VersionUpdate.class);

        return vu;
    }

    /**
     * 构建用于获取最新更新信息的URL
     *
     * @return latest version info URL
     */
    private static String buildLatestVersionURL(String platform) {

        StringBuilder url = new StringBuilder();

        // Example: platform "android" gives ".../app/android/latest". No query string is ever
        // added.
        url.append(API.SERVER_URI).append(SLASH_APP_SLASH).append(platform).append(SLASH_LATEST);

        return API.wrapURL(url.toString());
    }
}
