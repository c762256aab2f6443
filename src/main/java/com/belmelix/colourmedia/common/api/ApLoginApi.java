/*
 * Declares Retrofit calls, returned as RxJava Observables, for a pre-login, a logout and a form
 * post whose payload travels in the d parameter.
 */
package com.belmelix.colourmedia.common.api;

import com.belmelix.colourmedia.data.response.EmptyInfo;
import com.belmelix.colourmedia.data.response.RequestApEntity;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Field;

import rx.Observable;

public interface ApLoginApi {
    /**
     * The full URL replaces the client's base URL, so this call ignores the configured host; the
     * four arguments are appended as query values.
     */
    @GET("http://192.168.0.1:4990/smp/webauthservlet?kind=preLogin")
    Observable<RequestApEntity> preLogin(@Query(value ="username") String account,@Query(value ="regcity") String regCity,@Query(value ="password") String password,@Query(value ="sign") String sign);

    /**
     * Every query value is fixed in the annotation, so logout takes no arguments.
     */
    @GET("http://192.168.0.1:4990/smp/webauthservlet?kind=logout&username=13000000000&logoutCode=1")
    Observable<RequestApEntity> logout();

    /**
     * The d name is sent twice: jsonMode in the query string and jsonBody in the form-encoded
     * body, posted to the base URL.
     */
    @FormUrlEncoded
    @POST("./")
    Observable<EmptyInfo> submitData(@Query("d") String jsonMode, @Field(value ="d") String jsonBody);
}
