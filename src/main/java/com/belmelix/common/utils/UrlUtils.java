/*
 * URL string helpers that use OkHttp's HttpUrl for parsing.
 */
package com.belmelix.common.utils;

import android.net.Uri;

import java.util.List;

import okhttp3.HttpUrl;

public class UrlUtils {


    /**
     * 追加 URL参数
     */
    public static String appendParam(String url, String paraName, String paraValue) {
        // Returns the url unchanged when it can't be parsed or already carries the parameter with
        // any value, so a parameter is never duplicated. Only the value is encoded, with
        // Uri.encode; the name is used as given.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null || httpUrl.queryParameter(paraName) != null) {
            return url;
        }
        return FormatUtils.appendParam(url, paraName + "=" + Uri.encode(paraValue));
    }

    /**
     * 兼容 https 链接降级请求
     * convert https to http
     */
    public static String httpsToHttp(String url) {
        return url.startsWith("https") ? url.replaceFirst("https", "http") : url;
    }

    /**
     * 将url 解析为一个String 数组
     * [0] - scheme (http or https)
     * [1] - host
     * [2] - port
     * [3] - path
     * [4] - query
     *
     * @return String array parsed from url
     */
    private static String[] parseUrlParts(String url) {
        // The port is HttpUrl's effective port, so the scheme default is used when none is
        // written. The path is rebuilt from the decoded segments, each prefixed with '/'. The
        // query is the decoded query, or null when there is none.
        String[] ret = new String[5];
        StringBuilder sb = new StringBuilder();
        HttpUrl httpUrl = HttpUrl.parse(url);
        ret[0] = httpUrl.scheme();
        ret[1] = httpUrl.host();
        ret[2] = httpUrl.port() + "";
        appendPath(sb, httpUrl.pathSegments());
        ret[3] = sb.toString();
        ret[4] = httpUrl.query();
        return ret;
    }

    private static void appendPath(StringBuilder sb, List<String> pathSegments) {
        int length = pathSegments.size();
        for (int i = 0; i < length; i++) {
            sb.append('/');
            sb.append(pathSegments.get(i));
        }
    }


}
