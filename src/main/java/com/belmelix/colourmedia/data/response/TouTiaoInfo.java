/*
 * Flat response with a result, an integer server time, toutiao id, text and URL, plus fbr_ uid,
 * nickname and avatar strings.
 */
package com.belmelix.colourmedia.data.response;

public class TouTiaoInfo {
    public String result;
    public int servertime;
    public String toutiaoid;
    public String toutiao;
    public String fbr_uid;
    public String fbr_nickname;
    public String fbr_avatar;
    public String toutiaourl;
}
