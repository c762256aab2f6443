package com.belmelix.colourmedia.common.api;

import com.google.gson.JsonObject;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.POST;

import rx.Observable;

public interface CityApi {
    /**
     * 获取城市数据
     * @param needEncrypt   NEED_ENCRYPT
     * @param md5       md5
     * @param city      城市
     * @return          城市
     */
    @FormUrlEncoded
    @POST("./")
    Observable<JsonObject> getCityJson(@Field("NEED_ENCRYPT") String needEncrypt, @Field("md5") String md5, @Field("city") String city);
}
