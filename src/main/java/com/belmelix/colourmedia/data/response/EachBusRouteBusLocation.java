/*
 * Serializable real-time response for one route, listing its vehicles along with the user's
 * station and the server time.
 */
package com.belmelix.colourmedia.data.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 某条公交线路实时位置显示
 */
public class EachBusRouteBusLocation implements Serializable {
    public String result;
    public String detail;
    public String mystationname;

    public ArrayList< BuslistBean> buslist;
    public Double servertime;//当前服务器时间

    public boolean isClicked;

}
