/*
 * Serializable response listing recent items, each holding id, nick, content and shead strings,
 * under a string-typed status envelope.
 */
package com.belmelix.colourmedia.data.response;

import java.io.Serializable;
import java.util.List;

public class RecentNews implements Serializable {

    public String md5;
    public String detail;
    public String cache;
    public String reuse;
    public String status;

    public List< NewsItem> data;

    public static class NewsItem implements Serializable {
        public String id;
        public String nick;
        public String content;
        public String shead;
    }
}
