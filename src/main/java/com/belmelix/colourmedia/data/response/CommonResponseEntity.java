/*
 * Read-only model for the SMS code reply; it has no setters, so its values come only from
 * deserialization into the private fields.
 */
package com.belmelix.colourmedia.data.response;

/**
 * 短信验证码接口的返回：result 为 "success" 或 "fail"，校验成功时带 token 和 uid
 */
public class CommonResponseEntity {
    private String result;
    private String detail;
    private String token;
    private String uid;

    public String getResult() {
        return result;
    }

    public String getDetail() {
        return detail;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
