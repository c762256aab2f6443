package com.belmelix.colourmedia.common.api;

import com.belmelix.colourmedia.data.response.BusLinesByBusLocation;
import com.belmelix.colourmedia.data.response.BusLocationInfo;
import com.belmelix.colourmedia.data.response.BusPairLineInfo;
import com.belmelix.colourmedia.data.response.EachBusRouteBusLocation;
import com.belmelix.colourmedia.data.response.EveryBusLocationInfo;
import com.belmelix.colourmedia.data.response.MyFavoriteBusLineInfo;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.data.response.NearestBusInfo;
import com.belmelix.colourmedia.data.response.OpenWifiCity;
import com.belmelix.colourmedia.data.response.RemarkBusLineInfo;
import com.belmelix.colourmedia.data.response.SelectBusInfo;
import com.belmelix.colourmedia.data.response.SuggestBusLineInfo;
import com.belmelix.colourmedia.data.response.TouTiaoInfo;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 公交api
 */

public interface BusApi {
    /**
     * 获取公交路线信息
     * @param action    act
     * @return 公交路线信息
     */
    @FormUrlEncoded
    @POST("sampleco/bus/")
    Observable<BusLocationInfo> getBusLocation(@Field("act") String action);

    /**
     * 选择站点
     * @param action        act
     * @param buslineId     公交id
     * @param station       选择的站点
     * @return 选择结果
     */
    @FormUrlEncoded
    @POST("sampleco/bus/")
    Observable<SelectBusInfo> selectStation(@Field("act") String action, @Field("buslineid") String buslineId, @Field("selectstation") String station);

    /**
     * 获取开通了wifi的城市
     * @param service   NEED_ENCRYPT
     * @param md5      md5
     * @return 城市列表
     */
    @FormUrlEncoded
    @POST("./")
    Observable<OpenWifiCity> getOpenWifiCity(@Field("NEED_ENCRYPT") String service, @Field("md5") String md5);

    /**
     * 根据buslineid返回该公交路线的位置信息
     * @param buslineId         公交id
     * @param requestIndex      请求的时间段
     * @param lat               纬度
     * @param lng               经度
     * @return 公交位置信息
     */
    @FormUrlEncoded
    @POST("sampleco/bus/map/getgps_all.php")
    Observable<EachBusRouteBusLocation> getBusRouteLocation(@Field("buslineid") String buslineId, @Field("requestindex") String requestIndex, @Field("PARAM_LAT") String lat, @Field("PARAM_LNG") String lng);

    /**
     * 备注的公交线路
     * @param mode      NEED_ENCRYPT
     * @param uuid uuid
     * @param uid    uid
     * @param lat       纬度
     * @param lng       经度
     * @return 备注的公交线路
     */
    @FormUrlEncoded
    @POST("./")
    Observable<RemarkBusLineInfo> remarkBusLine(@Field("NEED_ENCRYPT") String mode, @Field("uuid") String uuid, @Field("uid") String uid, @Field("lat") String lat, @Field("lng") String lng);

    /**
     * 查询最近公交
     * @param service   NEED_ENCRYPT
     * @param city      当前城市
     * @param busline   公交路线
     * @param endstation    终点站
     * @param mystation 用户想去的站点
     * @param lat       纬度
     * @param lng       经度
     * @return 最近公交
     */
    @FormUrlEncoded
    @POST("./")
    Observable<NearestBusInfo> getNearestBus(@Field("NEED_ENCRYPT") String service, @Field("city") String city, @Field("bus") String busline, @Field("endstationname") String endstation, @Field("mystationname") String mystation, @Field("lat") String lat, @Field("lng") String lng);

    /**
     * 获取附近站点与公交路线
     * @param action act
     * @return 附近站点与公交路线
     */
    @FormUrlEncoded
    @POST("sampleco/bus/")
    Observable<NearBusEntity> getNearBus(@Field("act") String action);

    /**
     * 获取头条图片
     * @param uid       用户id
     * @param token     token令牌
     * @return 头条图片
     */
    @GET("sampleco/bus/map/toutiao.php?")
    Observable<TouTiaoInfo> getTouTiao(@Query("uid") String uid, @Query("token") String token);

    /**
     * 建议添加公交
     * @param action    act
     * @param busname   公交名称
     * @param city      城市
     * @return 是否成功
     */
    @FormUrlEncoded
    @POST("sampleco/bus/")
    Observable<SuggestBusLineInfo> suggestBusLine(@Field("act") String action, @Field("busname") String busname, @Field("city") String city);

    /**
     * 获取我的收藏夹信息
     * @param action    act
     * @return 收藏的公交路线信息
     */
    @FormUrlEncoded
    @POST("sampleco/bus/")
    Observable<MyFavoriteBusLineInfo> getMyFavoriteBusLines(@Field("act") String action);


    /**
     * 获取单条公交路线信息
     * @param action    act
     * @param buslineId 公交路线id
     * @return 公交路线详情
     */
    @FormUrlEncoded
    @POST("sampleco/bus/")
    Observable<SelectBusInfo> getBusLineInfo(@Field("act") String action, @Field("buslineid") String buslineId);

    /**
     * 根据位置获取附近公交
     * @param jsonData  数据
     * @return 附近公交路线
     */
    @FormUrlEncoded
    @POST("./")
    Observable<BusLinesByBusLocation> getBusLinesByLocation(@Field("d") String jsonData);


    /**
     * 获取公交路线明细
     * @param act       act
     * @param buslineId 公交路线id
     * @return 公交路线明细
     */
    @FormUrlEncoded
    @POST("sampleco/bus/")
    Observable<SelectBusInfo> getBusLineDetail(@Field("act") String act, @Field("buslineid") String buslineId);


    /**
     * 获取附近公交
     * @param data  json串
     * @return 附近公交
     */
    @FormUrlEncoded
    @POST("./")
    Observable<NearestBusInfo> getNearestBusInfo(@Field("d") String data);


    /**
     * 查询公交路线上每辆公交的位置
     * @param busLineId         公交路线id
     * @param requestIndex      时间段
     * @return 公交位置信息
     */
    @FormUrlEncoded
    @POST("sampleco/bus/map/getgps_redis.php")
    Observable<EveryBusLocationInfo> getEveryBusLocation(@Field("buslineid") String busLineId, @Field("requestindex") String requestIndex);

    /**
     * 查询公交路线的所有位置
     * @param busLineId         公交路线id
     * @param requestIndex      时间段
     * @return 公交位置信息
     */
    @FormUrlEncoded
    @POST("sampleco/bus/map/getgps_all.php")
    Observable<EachBusRouteBusLocation> getBusRouteLocationAll(@Field("buslineid") String busLineId, @Field("requestindex") String requestIndex);

    @FormUrlEncoded
    @POST("sampleco/bus/")
    Observable<BusPairLineInfo> getPairLine(@Field("act") String act, @Field("buslineid") String buslineId);
}
