/*
 * Response envelope holding only the status, detail, md5, cache and reuse strings.
 */
package com.belmelix.colourmedia.data.response;

public class OnlyState {

    public String md5;
    public String detail;
    public String cache;
    public String reuse;
    public String status;
}
