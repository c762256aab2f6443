/*
 * Groups bus-location entries for one line and orders the groups by how near their first two buses
 * are. compareTo reads the first one or two entries and ranks each through caculateNum.
 */
package com.belmelix.colourmedia.data.local;

import com.belmelix.colourmedia.data.response.BusLinesByBusLocation;

import java.util.ArrayList;

public class PairedBusLines implements Comparable<PairedBusLines>{
    public ArrayList<BusLinesByBusLocation.BuslistBeanByBusLocation> pairedbusline=new ArrayList<>();


    /**
     * 0 maps to -1000 and sorts ahead of every ordinary count. -1 maps to 100 when errormsg is
     * "等候发车" and to 101 otherwise, so those come after counts below 100. Any other value passes
     * through unchanged.
     */
    public int caculateNum(int stationNum,String errorMsg){

        if (stationNum==0){
            stationNum=-1000;
        }else if (stationNum==-1){
            if ("等候发车".equals(errorMsg)){
                stationNum=100;
            }else {
                stationNum=101;
            }
        }
        return stationNum;
    }
    @Override
    public int compareTo(PairedBusLines o) {
        /** 比较规则：先比较前两辆车中较小的站数，相同时再比较较大的站数 */
        int current[]={100,1000,1000};
        // Slot 2 keeps 1000 when a group has a single entry, so that group compares as if its
        // second bus were 1000 stations away.
        int other[]={100,1000,1000};
        current[0]=pairedbusline.size();
        other[0]=o.pairedbusline.size();

        // get(0) throws on an empty list, so every group compared needs at least one entry.
        current[1]=pairedbusline.get(0).stationnum;
        current[1]=caculateNum(current[1],pairedbusline.get(0).errormsg);
        if (pairedbusline.size()>=2){
            current[2]=pairedbusline.get(1).stationnum;
            current[2]=caculateNum(current[2],pairedbusline.get(1).errormsg);
        }

        other[1]=o.pairedbusline.get(0).stationnum;
        other[1]=caculateNum(other[1],o.pairedbusline.get(0).errormsg);
        if (o.pairedbusline.size()>=2){
            other[2]=o.pairedbusline.get(1).stationnum;
            other[2]=caculateNum(other[2],o.pairedbusline.get(1).errormsg);
        }



        // 取两辆车站数的较小值和较大值
        int currentMinABValue=Math.min(current[1],current[2]);
        int otherMinABValue=Math.min(other[1],other[2]);
        int currentMaxABValue=Math.max(current[1],current[2]);
        int otherMaxABValue=Math.max(other[1],other[2]);
        // Example: {3,7} against {3,12} gives 3-3=0, so the maximums decide: 7-12=-5 and this
        // group sorts first. {0, -1 "等候发车"} ranks as {-1000,100}.
        return currentMinABValue-otherMinABValue==0?currentMaxABValue-otherMaxABValue:currentMinABValue-otherMinABValue;
    }
}
