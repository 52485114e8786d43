/*
 * Declares the Retrofit endpoints the app calls, each returning an RxJava Observable. Paths are
 * relative to the configured base URL, except the methods taking an @Url argument, which carry a
 * full address. Most calls identify the caller with User, TimeStamp and Signature headers. The
 * article publish and delete calls send Admin and Token headers instead, while the login,
 * update-check and download calls send none. Several methods share a path such as user, fight or
 * map and differ only in their query parameters and HTTP verb. Responses decode into
 * BaseResultBean wrappers, except uploadFightVideo and the two download calls, which return the
 * raw ResponseBody.
 */
package com.mirozo.qzqfightoutside.http;

import com.mirozo.qzqfightoutside.community.bean.ArticleDetailBean;
import com.mirozo.qzqfightoutside.community.bean.ArticleIssueResultBean;
import com.mirozo.qzqfightoutside.community.bean.ArticleType;
import com.mirozo.qzqfightoutside.fight.bean.ClubMapBean;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMissionBean;
import com.mirozo.qzqfightoutside.fight.bean.OrganizationBean;
import com.mirozo.qzqfightoutside.fight.fence.bean.FenceBean;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.HttpResultData.ResultUserBean;
import com.mirozo.qzqfightoutside.http.HttpResultData.UpdateBean;
import com.mirozo.qzqfightoutside.me.fightHistory.bean.ResultDataBean;
import com.mirozo.qzqfightoutside.me.setting.bean.QzqLoginBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface HttpServices {

    /**
     * 密码登陆登陆
     */
    @GET("user")
    Observable<BaseResultBean<ResultUserBean>> login(
            @Query("domain") String host,
            @Query("account") String account,
            @Query("password") String password
    );

    /**
     * 查看版本更新
     */
    @GET()
    Observable<BaseResultBean<UpdateBean>> checkUpdate(@Url String url);

    /**
     * 查看Me的详细信息
     */
    @GET("user")
    Observable<BaseResultBean<ResultUserBean>> getDetailMeData(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("user") int targetUserId
    );

    /**
     * 获取团队
     */
    @GET("organization")
    Observable<BaseResultBean<OrganizationBean>> getOrganization(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature
    );

    /**
     * 修改我的密码
     */
    @PATCH("user")
    Observable<BaseResultBean> changeMePassword(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("password") String password,
            @Query("newPwd") String newPwd
    );

    /**
     * 修改指定用户的密码
     */
    @PATCH("user")
    Observable<BaseResultBean> changeOtherPassword(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("targetUser") int targetUserId,
            @Query("password") String password
    );

    /**
     * 修改我的信息
     */
    @Multipart
    @PATCH("user")
    Observable<BaseResultBean<ResultUserBean>> changeMeMsg(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @QueryMap Map<String, Object> param,
            @Part MultipartBody.Part file
    );

    /**
     * 修改我的信息
     */
    @PATCH("user")
    Observable<BaseResultBean<ResultUserBean>> changeMeMsg(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @QueryMap Map<String, Object> param
    );

    /**
     * 修改指定用户的权限
     */
    @PATCH("user")
    Observable<BaseResultBean> changeOtherPower(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("targetUser") int targetUserId,
            @Query("powerUser") boolean powerUser,
            @Query("powerFight") boolean powerFight,
            @Query("powerArticle") boolean powerArticle
    );

    /**
     * 创建用户
     */
    @POST("user")
    Observable<BaseResultBean> createUser(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("account") String account,
            @Query("userName") String userName,
            @Query("password") String password,
            @Query("powerUser") boolean powerUser,
            @Query("powerFight") boolean powerFight,
            @Query("powerArticle") boolean powerArticle
    );

    /**
     * 获取用户列表
     */
    @GET("user")
    Observable<BaseResultBean<List<ResultUserBean>>> getUserList(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("from") int from
    );

    /**
     * 获取某些用户的比赛记录
     */
    @GET("fight")
    Observable<BaseResultBean<List<FightBean>>> getUserFightList(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("user") int targetUserId,
            @Query("status") int status,
            @Query("from") int from
    );

    /**
     * 获取裁判的比赛记录
     */
    @GET("fight")
    Observable<BaseResultBean<List<FightBean>>> getRefereeFightList(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("referee") int refereeId,
            @Query("status") int status,
            @Query("from") int from
    );


    /**
     * 获取全部的裁判比赛记录
     */
    @GET("fight")
    Observable<BaseResultBean<List<FightBean>>> getAllRefereeFightList(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("status") int status,
            @Query("from") int from
    );

    /**
     * 获取比赛详情
     */
    @GET("fight")
    Observable<BaseResultBean<FightBean>> getFight(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("fight") int fightId
    );

    /**
     * 上传比赛视频
     */
    @Multipart
    @POST("video")
    Observable<ResponseBody> uploadFightVideo(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("user") int targetUserId,
            @Query("fight") int fightId,
            @Part MultipartBody.Part file
    );

    /**
     * 获取拳馆的地图
     */
    @GET("map")
    Observable<BaseResultBean<List<ClubMapBean>>> getClubMapList(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @QueryMap Map<String, Object> params
    );

    /**
     * 获取拳馆的地图
     */
    @GET("map")
    Observable<BaseResultBean<ClubMapBean>> getClubMap(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("map") int mapId,
            @Query("fightTypeId") int fightTypeId
    );

    /**
     * 删除拳馆的地图
     */
    @DELETE("map")
    Observable<BaseResultBean> deleteClubMap(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("map") int mapId
    );

    /**
     * 上传地图
     */
    @Multipart
    @POST("map")
    Observable<BaseResultBean<ClubMapBean>> uploadClubMap(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("mapType") int mapType,
            @Query("mapName") String mapName,
            @Part MultipartBody.Part map
    );

    /**
     * 获取地图围栏列表
     */
    @GET("map")
    Observable<BaseResultBean<List<FenceBean>>> getMapFenceList(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("mapType") int mapType
    );

    /**
     * 上传地图围栏
     */
    @Multipart
    @POST("map")
    Observable<BaseResultBean<FenceBean>> uploadMapFence(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Part("mapName") RequestBody mapName,
            @Part("mapFence") RequestBody mapFence,
            @Part("mapType") int mapType
    );

    /**
     * 更新地图围栏
     */
    @PATCH("map")
    Observable<BaseResultBean<FenceBean>> updateMapFence(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("map") int mapId,
            @Query("mapName") String mapName,
            @Query("mapFence") String mapFence
    );

    /**
     * 删除地图围栏
     */
    @DELETE("map")
    Observable<BaseResultBean<List<FenceBean>>> deleteMapFence(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("map") int mapId
    );

    /**
     * 上传俱乐部地图坐标点
     */
    @POST("mapPoint")
    Observable<BaseResultBean> uploadClubMapPoint(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("map") int mapId,
            @Query("pointName") String[] pointName,
            @Query("lat") String[] lat,
            @Query("lng") String[] lng,
            @Query("fightTypeId") int fightTypeId,
            @Query("replace") boolean replace
    );

    /**
     * 登录Web
     */
    @GET("webLogin")
    Observable<BaseResultBean> loginWeb(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("key") String key
    );

    //=============================================================================
    //                               从圈圈拳内部开始
    //=============================================================================

    /**
     * 登录
     */
    @GET("qzqAdmin")
    Observable<BaseResultBean<QzqLoginBean>> qzqLogin(
            @Query("account") String account,
            @Query("password") String password
    );

    /**
     * 获取文章列表
     */
    @GET("article")
    Observable<BaseResultBean<List<ArticleType>>> getArticlesList(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @QueryMap Map<String, Object> param
    );

    /**
     * 获取文章详情
     */
    @GET("article")
    Observable<BaseResultBean<ArticleDetailBean>> getArticleDetail(
            @Header("User") int userId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("article") int articleId
    );

    //  上传文章
    @Multipart
    @POST("qzqArticle")
    Observable<BaseResultBean<ArticleIssueResultBean>> issueArticles(
            @Header("Admin") int userId,
            @Header("Token") String timeStamp,
            @Query("format") int format,
            @Query("title") String title,
            @Query("category") int[] category,
            @Part("content") RequestBody content
    );

    //  上传文章
    @Multipart
    @POST("qzqArticle")
    Observable<BaseResultBean<ArticleIssueResultBean>> issueArticles(
            @Header("Admin") int userId,
            @Header("Token") String timeStamp,
            @Query("format") int format,
            @Query("title") String title,
            @Query("category") int[] category,
            @Part("content") RequestBody content,
            @Part List<MultipartBody.Part> images
    );

    //  删除文章
    @DELETE("qzqArticle")
    Observable<BaseResultBean> deleteArticle(
            @Header("Admin") int adminId,
            @Header("Token") String timeStamp,
            @Query("qzqArticle") int articleId
    );

    //=============================================================================
    //                               从ME内部开始
    //=============================================================================
    //获取比赛复盘记录
    @GET("fightReview")
    Observable<BaseResultBean<ResultDataBean>> getFightResultReview(
            @Header("User") int adminId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("fight") int fightId
    );

    //=============================================================================
    //                               从FIGHT内部开始
    //=============================================================================
    //发送比赛任务
    @Multipart
    @POST("im/file")
    Observable<BaseResultBean> sendFightMission(
            @Header("User") int adminId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("fight") int fightId,
            @Query("user") int targetUserId,
            @Query("type") int type,
            @Query("team") String team,
            @Query("text") String text,
            @Part MultipartBody.Part file
    );

    //获取比赛任务
    @GET("im/history")
    Observable<BaseResultBean<List<FightMissionBean>>> getFightMission(
            @Header("User") int adminId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("fight") int fightId,
            @Query("type") int type,
            @Query("team") String team,
            @Query("from") int from
    );

    //获取比赛结果V2
    @GET("fightPlayer")
    Observable<BaseResultBean<List<FightMemberBean>>> getFightResultV2(
            @Header("User") int adminId,
            @Header("TimeStamp") String timeStamp,
            @Header("Signature") String signature,
            @Query("fight") int fightId
    );

    // Url下载单个文件
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    // Url下载单个文件
    @GET
    Observable<ResponseBody> downloadImg(@Url String url);

}
