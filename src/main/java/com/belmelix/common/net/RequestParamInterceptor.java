/*
 * Rewrites every outgoing request by adding User-Agent and User-Device headers. For a POST with a
 * non-empty body it also rebuilds the body: control parameters choose encryption and override the
 * coordinates, and the remaining parameters get token, uid, mobile and coordinates appended. The
 * result is sent either as plain form text or as a single encrypted "d" field. After the call, the
 * whole response body is buffered and logged.
 */
package com.belmelix.common.net;

import android.os.Build;
import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;

import com.belmelix.common.base.AppConfig;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.utils.AesCrypto;
import com.belmelix.common.utils.CityManager;
import com.belmelix.common.utils.ConnectivityMonitor;
import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.StringUtils;
import com.belmelix.common.utils.UiUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class RequestParamInterceptor implements Interceptor {

    private String userAgent = System.getProperty("http.agent");
    private CityManager cityManager = CityManager.getInstance();
    /**
     * Built once per interceptor instance, so the screen size is read from UiUtils only at that
     * moment.
     */
    private String deviceInfo = buildDeviceInfo();
    //普通模式（未加密）的请求参数
    private String lastParams = "";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        RequestBody body = null;

        if ("POST".equalsIgnoreCase(request.method())) {
            // The body is read back as text, and only that text is split on '&' and '=' into
            // parameters.
            String params = bodyToString(request.body());
            boolean encrypt = false;
            String encryptKey = "";
            String latitude = "no";
            String longitude = "no";
            if (!TextUtils.isEmpty(params)) {
                String[] paramsArray = StringUtils.split(params, '&');
                String[] keyValue;
                ArrayList<String> paramsList = new ArrayList<>();
                //取出控制参数，其余参数原样保留
                for (String param : paramsArray) {
                    // Matched as a substring anywhere in the pair. A pair that does not split into
                    // exactly two parts still turns encryption on, but with an empty key.
                    if (param.contains(PrefKeys.NEED_ENCRYPT)) {
                        encrypt = true;
                        keyValue = StringUtils.split(param, '=');
                        encryptKey = keyValue.length == 2 ? keyValue[1] : "";
                    } else if (param.contains(PrefKeys.PARAM_LAT)) {
                        keyValue = StringUtils.split(param, '=');
                        latitude = keyValue.length == 2 ? keyValue[1] : "no";
                    } else if (param.contains(PrefKeys.PARAM_LNG)) {
                        keyValue = StringUtils.split(param, '=');
                        longitude = keyValue.length == 2 ? keyValue[1] : "no";
                    } else {
                        paramsList.add(param);
                    }
                }
                body = buildRequestBody(paramsList, encrypt, encryptKey, latitude, longitude);
            }
        }

        Request.Builder requestBuilder = request.newBuilder();
        // buildUserAgent folds any User-Agent already on the request into the new value.
        requestBuilder.addHeader("User-Agent", buildUserAgent(request))
                .addHeader("User-Device", buildUserDevice());

        // body is null for non-POST requests and for POSTs with an empty body, so those keep their
        // original body.
        if (null != body) {
            requestBuilder.post(body);
        }
        request = requestBuilder.build();
        response = chain.proceed(request);

        ResponseBody responseBody = response.body();

        okio.BufferedSource source = responseBody.source();
        // Requesting Long.MAX_VALUE loads the entire body into the source's buffer. The clone is
        // what gets read for logging, so the original bytes remain for the caller.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        okio.Buffer buffer = source.buffer();
        Logger.error(buffer.clone().readString(Charset.forName("UTF-8")), "HTTP->" + request.url());

        return response;
    }

    /**
     * 追加公共参数并构建请求体，需要时加密
     */
    private RequestBody buildRequestBody(ArrayList<String> paramList, boolean encrypt, String encryptKey, String paramLat, String paramLng){
        RequestBody requestBody;
        // The caller's list itself gets the common parameters appended.
        // Common parameters follow the caller's, in fixed order: "a=1" becomes
        // "a=1&token=…&uid=…&mobile=…&latitude=…&longitude=…".
        paramList.add("token=" + AppConfig.serverToken);
        paramList.add("uid=" + AppConfig.userId);
        paramList.add("mobile=" + AppConfig.mobile.trim());
        // "no" is the marker set in intercept when the caller gave no coordinate, so the location
        // service's current text is used instead.
        if (TextUtils.equals(paramLat, "no")) {
            paramList.add("latitude=" + LocationService.getInstance().getLatitudeText());
        } else {
            paramList.add("latitude=" + paramLat);
        }
        if (TextUtils.equals(paramLng, "no")) {
            paramList.add("longitude=" + LocationService.getInstance().getLongitudeText());
        } else {
            paramList.add("longitude=" + paramLng);
        }
        String data = StringUtils.join(paramList, "&");
        lastParams = data;

        if (encrypt) {
            // Encryption path: the key is prepended, StringUtils.sign produces the signed text,
            // and AES turns it into hex using the two PrefKeys constants; the whole payload goes
            // into the form field "d".
            data = encryptKey + data;
            String signData = StringUtils.sign(data);
            String encryptData = AesCrypto.encryptToHex(signData, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
            requestBody = new FormBody.Builder().add("d", encryptData).build();
        } else {
            // The plain path sends the joined text as a form-urlencoded body without re-encoding
            // it, so values go out exactly as they were in the original body.
            requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), data);
        }
        return requestBody;
    }

    private String buildUserAgent(Request request) {
        String userAgent = request.header("User-Agent");
        // Example: a request agent "X" with AppConfig.version "2.1" gives "X
        // samplenet-android-trailblazer/2.1".
        return String.format("%s samplenet-android-trailblazer/%s"
                , userAgent == null ? this.userAgent : userAgent
                , AppConfig.version);
    }

    private String buildDeviceInfo() {
        // Example result: "Android,9,Maker,Model,1080,1920,". The trailing comma lets
        // buildUserDevice append the city code directly.
        return StringUtils.join(new String[]{
                "Android",
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                Build.MODEL,
                UiUtils.screenWidth+"",
                UiUtils.screenHeight+""
        }, ",") + ",";
    }

    private String buildUserDevice() {
        // The header looks like "(Android,…,1920,<city code>,<network type>)". City and network
        // are read again on each request.
        return '(' + deviceInfo + cityManager.getCityCode(LocationService.city) + ',' + ConnectivityMonitor.getNetworkTypeName() + ')';
    }

    /**
     * A null body, or an IOException while copying it, yields an empty string, which intercept
     * treats as having no parameters.
     */
    private String bodyToString(final RequestBody body) {
        try {
            final okio.Buffer buffer = new okio.Buffer();
            if (body != null)
                body.writeTo(buffer);
            else {
                return "";
            }
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "";
        }
    }
}
