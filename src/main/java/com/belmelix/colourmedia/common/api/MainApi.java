package com.belmelix.colourmedia.common.api;

import com.belmelix.colourmedia.data.response.AccountDetail;
import com.belmelix.colourmedia.data.response.BusLineStoreItem;
import com.belmelix.colourmedia.data.response.CommonResponseEntity;
import com.belmelix.colourmedia.data.response.GameList;
import com.belmelix.colourmedia.data.response.GetMobTokenResponse;
import com.belmelix.colourmedia.data.response.HeadNewsRule;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.colourmedia.data.response.MySelfRedBagInfo;
import com.belmelix.colourmedia.data.response.OnlyState;
import com.belmelix.colourmedia.data.response.RecentNews;
import com.belmelix.colourmedia.data.response.RedBagGetInfo;
import com.belmelix.colourmedia.data.response.ShareWeiXinInfo;
import com.belmelix.colourmedia.data.response.UserOnlineNetworkInfo;
import com.belmelix.colourmedia.data.response.VersionResponseEntity;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Field;

import rx.Observable;

public interface MainApi {
    /**
     * 获取版本信息
     * @return  版本信息实体类
     */
    @GET("sampleco/update")
    Observable<VersionResponseEntity> getVersion();

    /**
     *  获取用户当前在线的网络
     * */

    @FormUrlEncoded
    @POST("sampleco/user/")
    Observable<UserOnlineNetworkInfo> getUserOnlineNetwork(@Field("act") String action);
    /**
     * 发送短信次数
     * @return      发送信息成功/失败
     */
    @FormUrlEncoded
    @POST("sampleco/sms/")
    Observable<CommonResponseEntity> sendSmsTimes(@Field("act") String action, @Field("times") int times);

    /**
     * 校验短信验证码
     * @param vcode     验证码
     * @return       校验结果
     */
    @FormUrlEncoded
    @POST("sampleco/sms/")
    Observable<CommonResponseEntity> verifySmsCode(@Field("act") String action, @Field("vcode") String vcode);
    /**
     * 提交规则
     * @param mode              NEED_ENCRYPT
     * @param ruleCode             rule
     * @param content       content
     * @return 是否成功
     */
    @FormUrlEncoded
    @POST("./")
    Observable<OnlyState> saveRule(@Field("NEED_ENCRYPT") String mode, @Field("rule") String ruleCode, @Field("content") String content);

    /**
     * 提交家和公司地址
     * @param mode NEED_ENCRYPT
     * @param home h
     * @param homeAddr  hn
     * @param work  w
     * @param workAddr  wn
     * @param del del
     * @return  是否成功
     */
    @FormUrlEncoded
    @POST("./")
    Observable<OnlyState> saveHomeWork(@Field("NEED_ENCRYPT") String mode, @Field("h") String home, @Field("hn") String homeAddr, @Field("w") String work,  @Field("wn") String workAddr, @Field("del") String del);

    /**
     * 公交路线提交
     * @param mode NEED_ENCRYPT
     * @param buslineId 公交路线id
     * @param type 类型
     * @param uid 用户id
     * @param busline busline
     * @param city 城市
     * @param startStation      起点站
     * @param endStation        终点站
     * @param startTime         开始时间
     * @param endTime           结束时间
     * @return 是否成功
     */
    @FormUrlEncoded
    @POST("./")
    Observable<OnlyState> saveBusLine(@Field("NEED_ENCRYPT") String mode, @Field("buslineid") String buslineId, @Field("type") String type, @Field("uid") String uid, @Field("busline") String busline, @Field("city") String city, @Field("startstationname") String startStation, @Field("endstationname") String endStation, @Field("starttime") String startTime, @Field("endtime") String endTime);

    /**
     * 游戏列表
     * @return 游戏列表
     */
    @GET("sampleco/mobile/games/list.php")
    Observable<GameList> getGameList();

    /**
     * 我的信息
     * @param needEncrypt        NEED_ENCRYPT
     * @return 我的信息
     */
    @FormUrlEncoded
    @POST("./")
    Observable<MyInfoEntity> getMyInfo(@Field("NEED_ENCRYPT") String needEncrypt);
    /**
     * 获取最新头条信息
     * @param md5       md5
     * @return  最新头条信息
     */
    @FormUrlEncoded
    @POST("./")
    Observable<RecentNews> getRecentNews(@Field("NEED_ENCRYPT") String needEncrypt, @Field("md5") String md5);

    /**
     * 获取手机token
     * @param key    key
     * @return          token
     */
    @GET("sampleco/sms/index.php?act=getmobiletoken")
    Observable<GetMobTokenResponse> getMobileToken(@Query("key") String key);

    /**
     * 获取头条新闻规则
     * @param md5   md5
     * @return 头条新闻规则
     */
    @FormUrlEncoded
    @POST("./")
    Observable<HeadNewsRule> getHeadNewsRule(@Field("NEED_ENCRYPT") String needEncrypt, @Field("md5") String md5);
    /**
     * 获取我的红包
     * @param data    请求数据
     * @return  我的红包
     */
    @FormUrlEncoded
    @POST("./")
    Observable<MySelfRedBagInfo> getMySelfRedBag(@Field("d") String data);

    /**
     * 获取用户收藏的公交路线
     * @param needEncrypt   NEED_ENCRYPT
     * @param station          站点
     * @return 用户收藏的公交路线
     */
    @FormUrlEncoded
    @POST("./")
    Observable<BusLineStoreItem> getBusLineStore(@Field("NEED_ENCRYPT") String needEncrypt, @Field("station") String station);

    /**
     * 获取红包
     * @param data   请求数据
     * @return 红包状态
     */
    @FormUrlEncoded
    @POST("./")
    Observable<RedBagGetInfo> getRedBag(@Field("d") String data);

    /**
     * 进行分享微信
     * @param data    请求数据
     * @return 是否分享成功
     */
    @FormUrlEncoded
    @POST("./")
    Observable<ShareWeiXinInfo> getShareWeiXin(@Field("d") String data);

    /**
     * 获取账户余额明细
     * @param data   请求数据
     * @return 余额明细
     */
    @FormUrlEncoded
    @POST("./")
    Observable<AccountDetail> getAccountDetail(@Field("d")String data);
}
