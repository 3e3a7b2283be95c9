/*
 * Declares the remote call contract of a launcher service as the nested Iface interface, with no
 * implementation in this class. Each operation takes a TUserInfo first, followed by
 * request-specific arguments, and declares both TLauncherException and the Thrift library's
 * TException, so callers must handle both. Every parameter carries a @ParameterName string that
 * repeats its Java name. These strings are separate literals and do not follow a rename of the
 * parameter, so they must be edited by hand to stay in step. Several operations come in parallel
 * forms, such as plain, _New and New2 variants, which differ in their arguments or in whether a
 * bare list or a wrapper response is returned.
 */
package com.nq.interfaces.launcher;

import com.nq.interfaces.userinfo.TActiveResult;
import com.nq.interfaces.userinfo.TFeedback;
import com.nq.interfaces.userinfo.TPointsChangeInfo;
import com.nq.interfaces.userinfo.TPointsInfo;
import com.nq.interfaces.userinfo.TUserInfo;
import com.nq.thriftcommon.annotaion.ParameterName;

import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * Serves only as an outer holder for Iface and has no fields or methods of its own.
 */
public class TLauncherService
{
  /**
   * Implementations receive these calls. Both checked exceptions appear on every method, so an
   * implementation may throw either one without breaking the contract.
   */
  public interface Iface
  {
    /**
     * activeFlag is a plain int whose range is not fixed by this signature, so the values it
     * accepts are decided by the implementation.
     */
    public abstract TActiveResult activateUser(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("activeFlag") int activeFlag)
        throws TLauncherException, TException;

    /**
     * sence is passed as it stands, and the same parameter name appears on getVirtualFolderApps,
     * so both calls carry it under one name.
     */
    public abstract TBuyResourceResp buyResource(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("resourceId") String resourceId,
        @ParameterName("sence") int sence)
        throws TLauncherException, TException;

    /**
     * Takes a list of changes and returns TPointsInfo, the same type getPoints returns.
     * consumePointsNew instead takes a single change and returns its own response type.
     */
    public abstract TPointsInfo consumePoints(@ParameterName("userInfo") TUserInfo userInfo,
        @ParameterName("pointsChangeInfoList") List<TPointsChangeInfo> pointsChangeInfoList)
        throws TLauncherException, TException;

    public abstract TConsumePointsResp consumePointsNew(@ParameterName("userInfo") TUserInfo userInfo,
        @ParameterName("pointsChangeInfo") TPointsChangeInfo pointsChangeInfo)
        throws TLauncherException, TException;

    /**
     * The detail calls for app, live wallpaper, locker, theme, wallpaper and widget each take a
     * String resourceId and return one resource object rather than a list.
     */
    public abstract TAppResource getAppDetail(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("resourceId") String resourceId)
        throws TLauncherException, TException;

    /**
     * The column, offset and length triple recurs on the theme, locker and live wallpaper list
     * calls. No bounds or defaults are set here, so a zero or negative length is handled by the
     * implementation.
     */
    public abstract List<TAppResource> getAppList(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("column") int column,
        @ParameterName("offset") int offset, @ParameterName("length") int length)
        throws TLauncherException, TException;

    /**
     * Shares TAppTypeInfoQuery with getRecommendAppList, where the same type is named
     * installedApps.
     */
    public abstract TAppTypeInfoQueryResult getAppTypeInfo(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("query") TAppTypeInfoQuery query)
        throws TLauncherException, TException;

    public abstract TAssociateResp getAssociationApps(@ParameterName("userInfo") TUserInfo userInfo,
        @ParameterName("versionTag") String versionTag)
        throws TLauncherException, TException;

    public abstract TBandge getBandge(@ParameterName("userInfo") TUserInfo userInfo)
        throws TLauncherException, TException;

    /**
     * Three banner calls exist. This one takes no selector, getBannerList_New takes plates and
     * returns a bare list, and getBannerList_New2 takes plate and returns a wrapper response.
     */
    public abstract List<TAppResource> getBannerList(@ParameterName("userInfo") TUserInfo userInfo)
        throws TLauncherException, TException;

    public abstract List<TAppResource> getBannerList_New(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("plates") int plates)
        throws TLauncherException, TException;

    public abstract TGetBannerListResp getBannerList_New2(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("plate") int plate)
        throws TLauncherException, TException;

    public abstract TClassFolderAppListResp getClassFolderAppList(@ParameterName("userInfo") TUserInfo userInfo,
        @ParameterName("classFolderAppListReq") TClassFolderAppListReq classFolderAppListReq)
        throws TLauncherException, TException;

    public abstract TGetColorListZTEResp getColorListZTE(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("column") int column)
        throws TLauncherException, TException;

    public abstract TConsumeListResp getConsumeListNew(@ParameterName("userInfo") TUserInfo userInfo)
        throws TLauncherException, TException;

    public abstract List<TWidgetResource> getDailyList(@ParameterName("userInfo") TUserInfo userInfo)
        throws TLauncherException, TException;

    /**
     * Returns the same type as getDailyList but adds a string-to-string map, which lets callers
     * pass extra arguments without changing the signature.
     */
    public abstract List<TWidgetResource> getDailyList_New(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("otherArgs") Map<String, String> otherArgs)
        throws TLauncherException, TException;

    public abstract List<TAppResource> getInstallAssociationAppList(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("appPkg") String appPkg)
        throws TLauncherException, TException;

    public abstract TLiveWallpaperResource getLiveWallpaperDetail(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("resourceId") String resourceId)
        throws TLauncherException, TException;

    public abstract TGetLiveWallpaperListResp getLiveWallpaperList(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("column") int column,
        @ParameterName("offset") int offset, @ParameterName("length") int length)
        throws TLauncherException, TException;

    public abstract TLockerResource getLockerDetail(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("resourceId") String resourceId)
        throws TLauncherException, TException;

    public abstract List<TLockerResource> getLockerList(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("column") int column,
        @ParameterName("offset") int offset, @ParameterName("length") int length, @ParameterName("otherArgs") Map<String, String> otherArgs)
        throws TLauncherException, TException;

    public abstract TLqWidget getLqWidgetInfo(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("lqWidgetInfoReq") TLqWidgetInfoReq lqWidgetInfoReq)
        throws TLauncherException, TException;

    public abstract TLqWidgetListResp getLqWidgetList(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("lqWidgetListReq") TLqWidgetListReq lqWidgetListReq)
        throws TLauncherException, TException;

    /**
     * plateMap maps strings to long values, and how each entry is read is left to the
     * implementation.
     */
    public abstract TGetNewCountZTEResp getNewCountZTE(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("plateMap") Map<String, Long> plateMap)
        throws TLauncherException, TException;

    public abstract TLockerEngine getNewLockerEngine(@ParameterName("userInfo") TUserInfo userInfo,
        @ParameterName("req") TLockerEnginReq req)
        throws TLauncherException, TException;

    public abstract TNewVersionResp getNewVersion(@ParameterName("userInfo") TUserInfo userInfo,
        @ParameterName("newVersionReq") TNewVersionReq newVersionReq)
        throws TLauncherException, TException;

    public abstract TPointsInfo getPoints(@ParameterName("userInfo") TUserInfo userInfo)
        throws TLauncherException, TException;

    public abstract TPushResp getPushList(@ParameterName("userInfo") TUserInfo userInfo)
        throws TLauncherException, TException;

    public abstract List<TAppResource> getRecommendAppList(@ParameterName("userInfo") TUserInfo userInfo,
        @ParameterName("installedApps") TAppTypeInfoQuery installedApps)
        throws TLauncherException, TException;

    public abstract TSearchHotWordResp getSearchHotWordList(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("searchHotWordReq") TSearchHotWordReq searchHotWordReq)
        throws TLauncherException, TException;

    public abstract TThemeResource getThemeDetail(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("resourceId") String resourceId)
        throws TLauncherException, TException;

    public abstract List<TThemeResource> getThemeList(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("column") int column,
        @ParameterName("offset") int offset, @ParameterName("length") int length)
        throws TLauncherException, TException;

    public abstract TGetThemeListZTEResp getThemeListZTE(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("column") int column,
        @ParameterName("offset") int offset, @ParameterName("length") int length)
        throws TLauncherException, TException;

    /**
     * lastPublishTime is a long passed alongside topicId, and its unit is not fixed by this
     * signature.
     */
    public abstract TTopicResource getTopicDetail(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("topicId") String topicId,
        @ParameterName("lastPublishTime") long lastPublishTime)
        throws TLauncherException, TException;

    public abstract TGetTopicListResp getTopicList(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("offset") int offset,
        @ParameterName("length") int length)
        throws TLauncherException, TException;

    /**
     * folderIds is a list, so several folders are requested in one call. What an empty or null
     * list yields is left to the implementation.
     */
    public abstract TVirtualFolderAppResp getVirtualFolderApps(@ParameterName("userInfo") TUserInfo userInfo,
        @ParameterName("folderIds") List<String> folderIds, @ParameterName("sence") int sence)
        throws TLauncherException, TException;

    public abstract TWallpaperResource getWallpaperDetail(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("resourceId") String resourceId)
        throws TLauncherException, TException;

    /**
     * Adds type ahead of the column, offset and length arguments. getWallpaperListZTE uses the
     * same argument order but returns a wrapper response instead of a bare list.
     */
    public abstract List<TWallpaperResource> getWallpaperList(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("type") int type,
        @ParameterName("column") int column, @ParameterName("offset") int offset, @ParameterName("length") int length)
        throws TLauncherException, TException;

    public abstract TGetWallpaperListZTEResp getWallpaperListZTE(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("type") int type,
        @ParameterName("column") int column, @ParameterName("offset") int offset, @ParameterName("length") int length)
        throws TLauncherException, TException;

    public abstract TWidgetResource getWidgetDetail(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("resourceId") String resourceId)
        throws TLauncherException, TException;

    public abstract List<TWidgetResource> getWidgetList(@ParameterName("userInfo") TUserInfo userInfo)
        throws TLauncherException, TException;

    public abstract TRegularUpdateResp regularUpdate(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("updateReq") TRegularUpdateReq updateReq)
        throws TLauncherException, TException;

    /**
     * Takes a list of changes, as consumePoints does, but returns TRewardPointsResp rather than
     * TPointsInfo.
     */
    public abstract TRewardPointsResp rewardPointsNew(@ParameterName("userInfo") TUserInfo userInfo,
        @ParameterName("pointsChangeInfoList") List<TPointsChangeInfo> pointsChangeInfoList)
        throws TLauncherException, TException;

    /**
     * Returns nothing, so a caller learns of failure only through the declared exceptions. The
     * same holds for the other upload calls below.
     */
    public abstract void uploadFeedback(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("feedback") TFeedback feedback)
        throws TLauncherException, TException;

    public abstract void uploadLog(@ParameterName("userInfo") TUserInfo userInfo, @ParameterName("uploadRequest") TLogUploadRequest uploadRequest)
        throws TLauncherException, TException;

    public abstract void uploadPackageAction(@ParameterName("userInfo") TUserInfo userInfo,
        @ParameterName("packageAction") TPackageAction packageAction)
        throws TLauncherException, TException;

    public abstract void uploadResourceAction(@ParameterName("userInfo") TUserInfo userInfo,
        @ParameterName("resourceAction") TResourceAction resourceAction)
        throws TLauncherException, TException;
  }
}
