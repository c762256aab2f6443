/*
 * Builds a favourite bus-line record from a map-service BusLineItem, from a stored favourite
 * entry, or from raw strings. The first two constructors take the city from LocationService.city
 * with 市 removed and the uid from generateUid. All three pass their values to initValue. If a null
 * source is given, every field keeps its empty-string default.
 */
package com.belmelix.colourmedia.data.local;

import android.text.TextUtils;

import com.amap.api.services.busline.BusLineItem;
import com.belmelix.common.utils.FormatUtils;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.data.response.BusLineStoreItem;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.DeviceIdUtils;

import java.util.Date;

public class LocalFavorite {
    /** 设备uid */
    public String uid="";
    /** 路线名字 */
    public String busline="";
    /** 城市 */
    public String city="";
    /** 开始站点名字 */
    public String startstationname="";
    /** 结束站点名字 */
    public String endstationname="";
    /** 开始时间 */
    public String starttime="";
    /** 结束时间 */
    public String endtime="";


    public LocalFavorite(BusLineItem item){
        if (item!=null){
            String uid=generateUid();
            // Keeps the text before the first "(", so "5路(东站--西站)" becomes "5路"; a name without
            // "(" is kept whole.
            String busLine=item.getBusLineName().split("\\(")[0];
            // "广州市" becomes "广州"; replace removes every 市 in the name, not only a trailing one.
            String city= LocationService.city.replace("市","");
            Date firstBusDate=item.getFirstBusTime();
            Date lastBusDate=item.getLastBusTime();
            String startTime= FormatUtils.formatTime(firstBusDate);
            String endTime=FormatUtils.formatTime(lastBusDate);
            initValue(uid,busLine,city,item.getOriginatingStation(),item.getTerminalStation(),startTime,endTime);
        }
    }
    public LocalFavorite(BusLineStoreItem.DataEntity dataEntity){
        if (dataEntity!=null){
            String uid=generateUid();
            String city= LocationService.city.replace("市","");
            // The times here are used exactly as they are stored, whereas the BusLineItem path
            // formats Date values through FormatUtils.
            initValue(uid,dataEntity.busline,city,dataEntity.startstationname,dataEntity.endstationname,dataEntity.starttime,dataEntity.endtime);
        }
    }
    public LocalFavorite(String uid,String busline,String city,String startstationname,String endstationname,String starttime,String endtime){
        // generateUid is not called here; the uid is used exactly as passed.
        initValue(uid,busline,city,startstationname,endstationname,starttime,endtime);
    }


    /** 未保存uid时生成新的uid，否则返回空串 */
    public String generateUid(){
        // Reads the stored uid through AppContext.context, so that context must be set before
        // either of the first two constructors runs.
        if (TextUtils.isEmpty(SharedPrefsHelper.getInstance().getUid(AppContext.context))){
            return DeviceIdUtils.getUuid();
        }else {
            return "";
        }
    }
    /**
     * Called by all three constructors. Arguments are assigned as they are, so a null argument
     * replaces the empty-string default.
     */
    private void initValue(String uid,String busline,String city,String startstationname,String endstationname,String starttime,String endtime){
        this.uid=uid;
        this.busline=busline;
        this.city=city;
        this.startstationname=startstationname;
        this.endstationname=endstationname;
        this.starttime=starttime;
        this.endtime=endtime;
    }
}
