package com.belmelix.colourmedia.common.api;

import com.google.gson.JsonObject;

import e.b.FormUrlEncoded;
import e.b.Field;
import e.b.POST;

import f.Observable;

public interface CityApi {
    /**
     * 获取城市数据
     * @param enCrypt   NEED_ENCRYPT
     * @param md5       md5
     * @param city      城市
     * @return          城市
     */
    @FormUrlEncoded
    @POST("./")
    Observable<JsonObject> getCityJson(@Field("NEED_ENCRYPT") String enCrypt, @Field("md5") String md5, @Field("city") String city);
}
