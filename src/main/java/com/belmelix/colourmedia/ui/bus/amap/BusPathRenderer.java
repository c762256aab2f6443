/*
 * Turns an AMap BusPath into display text: a TextView title with each ride segment joined by
 * arrows, a distance, walk and fare line, and a duration string. For subway lines the name is
 * stripped of its bracketed endpoints and the 地铁 prefix, then split into the line part matched by
 * SUBWAY_LINE and a suffix. The line part is the key into SUBWAY_COLORS for the title colour. All
 * methods are static, and the colour map is filled once when the class loads.
 */
package com.belmelix.colourmedia.ui.bus.amap;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公交换乘方案的文字和标题：方案标题（线路名用箭头连接）、描述（距离 / 步行 / 票价）、耗时，地铁线路名和颜色
 */
public class BusPathRenderer {
    /**
     * 非地铁线路和未知地铁线路的颜色，与路线图层的默认线色相同
     */
    static final int DEFAULT_LINE_COLOR = -13325313;
    /**
     * Appended only between segments, never before the first one.
     */
    private static final String ARROW = " → ";
    /**
     * 地铁线路名中的线路部分，如"2号线内环"中的"2号线"、"八通线"
     */
    private static final Pattern SUBWAY_LINE = Pattern.compile("\\d+号线|.+?线");
    /**
     * 北京地铁各线路的颜色
     */
    private static final HashMap<String, Integer> SUBWAY_COLORS = new HashMap<>();

    static {
        SUBWAY_COLORS.put("1号线", Color.parseColor("#C23A30"));
        SUBWAY_COLORS.put("2号线", Color.parseColor("#006098"));
        SUBWAY_COLORS.put("4号线", Color.parseColor("#008E9C"));
        SUBWAY_COLORS.put("5号线", Color.parseColor("#A6217F"));
        SUBWAY_COLORS.put("6号线", Color.parseColor("#D29700"));
        SUBWAY_COLORS.put("7号线", Color.parseColor("#F6C582"));
        SUBWAY_COLORS.put("8号线", Color.parseColor("#009B6B"));
        SUBWAY_COLORS.put("9号线", Color.parseColor("#8FC31F"));
        SUBWAY_COLORS.put("10号线", Color.parseColor("#009BC0"));
        SUBWAY_COLORS.put("13号线", Color.parseColor("#F9E700"));
        SUBWAY_COLORS.put("14号线", Color.parseColor("#D5A7A1"));
        SUBWAY_COLORS.put("15号线", Color.parseColor("#5B2C68"));
        SUBWAY_COLORS.put("16号线", Color.parseColor("#76A32E"));
        SUBWAY_COLORS.put("八通线", Color.parseColor("#C23A30"));
        SUBWAY_COLORS.put("昌平线", Color.parseColor("#DE82B2"));
        SUBWAY_COLORS.put("亦庄线", Color.parseColor("#E40077"));
        SUBWAY_COLORS.put("房山线", Color.parseColor("#E46022"));
        SUBWAY_COLORS.put("大兴线", Color.parseColor("#008E9C"));
        SUBWAY_COLORS.put("首都机场线", Color.parseColor("#A29BBB"));
    }

    /**
     * 去掉线路名中括号里的起止站，如"10路(A--B)"得到"10路"
     */
    public static String trimLineName(String busLineName) {
        if (busLineName == null) {
            return "";
        }
        // Every ASCII-parenthesised part is removed non-greedily, so a name with two bracket
        // groups loses both; full-width brackets are kept.
        return busLineName.replaceAll("\\(.*?\\)", "");
    }

    /**
     * 地铁线路名中的线路部分，用来查颜色。如"地铁2号线内环"得到"2号线"，"地铁八通线"得到"八通线"
     */
    public static String getSubwayLineName(String busLineName) {
        // The prefix is trimmed first because the lazy branch would otherwise match "地铁八通线" whole
        // and miss the colour key "八通线".
        String name = trimSubwayPrefix(busLineName);
        Matcher matcher = SUBWAY_LINE.matcher(name);
        // With no 线 at all, the whole trimmed name is returned, and its colour lookup then falls
        // back to the default.
        return matcher.find() ? matcher.group() : name;
    }

    /**
     * 地铁线路名中线路部分之后的文字，如"地铁2号线内环"得到"内环"，没有时为""
     */
    public static String getSubwayLineSuffix(String busLineName) {
        String name = trimSubwayPrefix(busLineName);
        Matcher matcher = SUBWAY_LINE.matcher(name);
        // Only the text after the first match counts, so "2号线内环" gives "内环".
        return matcher.find() ? name.substring(matcher.end()) : "";
    }

    /**
     * getSubwayLineName 得到的线路的颜色，未知线路用默认线色
     */
    public static int getSubwayColor(String subwayLineName) {
        Integer color = SUBWAY_COLORS.get(subwayLineName);
        // Unknown names and null both map to DEFAULT_LINE_COLOR.
        return color == null ? DEFAULT_LINE_COLOR : color;
    }

    /**
     * 方案标题：每段乘车的线路名（同一段可乘的多条线路用"/"分开）按顺序用箭头连接，地铁线路用线路颜色
     */
    public static View createBusPathTitle(Context context, BusPath busPath) {
        SpannableStringBuilder title = new SpannableStringBuilder();
        if (busPath != null && busPath.getSteps() != null) {
            for (BusStep busStep : busPath.getSteps()) {
                String segment = null;
                // Reset for each step. Within one step the last subway line's colour wins, and the
                // span covers every name in that step, including bus names.
                int color = 0;
                List<RouteBusLineItem> busLines = busStep.getBusLines();
                if (busLines != null && busLines.size() > 0) {
                    StringBuilder names = new StringBuilder();
                    for (RouteBusLineItem busLine : busLines) {
                        if (names.length() > 0) {
                            names.append(" / ");
                        }
                        String name = trimLineName(busLine.getBusLineName());
                        // Subway is decided by the line type, not by the name.
                        boolean subway = busLine.getBusLineType() != null && busLine.getBusLineType().contains("地铁");
                        if (subway) {
                            // The line part plus the suffix rebuilds the name without the 地铁
                            // prefix: "地铁2号线内环(甲--乙)" becomes "2号线内环".
                            name = getSubwayLineName(name) + getSubwayLineSuffix(name);
                            // Run again on the prefix-free name; this yields the same line part
                            // used as the colour key.
                            color = getSubwayColor(getSubwayLineName(name));
                        }
                        names.append(name);
                    }
                    segment = names.toString();
                } else if (busStep.getRailway() != null) {
                    segment = busStep.getRailway().getName();
                } else if (busStep.getTaxi() != null) {
                    segment = "打车";
                }
                if (segment == null) {
                    // Steps with no ride, such as walking, add nothing, so two arrows never stand
                    // next to each other.
                    continue;
                }
                if (title.length() > 0) {
                    title.append(ARROW);
                }
                int start = title.length();
                title.append(segment);
                // 0 means no subway line was seen in this step; every map colour is opaque and the
                // default is non-zero, so no real colour is skipped.
                if (color != 0) {
                    title.setSpan(new ForegroundColorSpan(color), start, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // 全程步行的方案没有乘车段
        if (title.length() == 0) {
            // Also reached when busPath or its steps are null.
            title.append(BusStrings.WALKING);
        }
        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF333333);
        titleView.setText(title);
        return titleView;
    }

    /**
     * 方案描述，如"12.5公里 | 步行800米 | 2元"；票价为0时不显示票价
     */
    public static String getBusPathDes(BusPath busPath) {
        if (busPath == null) {
            return "";
        }
        StringBuilder des = new StringBuilder();
        // The cast drops fractional metres before formatting.
        des.append(formatLength((int) busPath.getDistance()));
        des.append(" | ").append(BusStrings.WALKING).append(formatLength((int) busPath.getWalkDistance()));
        // A zero or negative fare is left out. "##0.#" prints 2.0 as "2" and 1.5 as "1.5", using
        // the default locale's decimal sign.
        if (busPath.getCost() > 0) {
            des.append(" | ").append(new DecimalFormat("##0.#").format(busPath.getCost())).append("元");
        }
        return des.toString();
    }

    /**
     * 方案全程耗时，如"35分钟"
     */
    public static String getBusPathDuration(BusPath busPath) {
        if (busPath == null) {
            return "";
        }
        // The cast drops fractional seconds.
        return formatDuration((int) busPath.getDuration());
    }

    /**
     * 秒数换成"1小时5分钟"、"35分钟"或"40秒"
     */
    public static String formatDuration(int second) {
        // Example: 3725 gives 1小时2分钟, and the leftover 5 seconds are dropped; exactly 3600 gives
        // 1小时0分钟.
        if (second >= 3600) {
            int hour = second / 3600;
            int minute = (second % 3600) / 60;
            return hour + "小时" + minute + "分钟";
        }
        if (second >= 60) {
            // 150 gives 2分钟, dropping the 30 remaining seconds.
            return second / 60 + "分钟";
        }
        return second + "秒";
    }

    /**
     * 米数换成"12公里"、"1.5公里"、"350米"：10公里以上取整公里，1公里以上保留一位小数，100米以上取整50米，其余取整10米
     */
    private static String formatLength(int meter) {
        // The comparison is strict, so exactly 10000 falls through to the next branch as 10.0;
        // 12345 gives 12 followed by BusStrings.KILOMETER.
        if (meter > 10000) {
            return meter / 1000 + BusStrings.KILOMETER;
        }
        if (meter > 1000) {
            // 1500 gives 1.5; DecimalFormat uses half-even rounding by default.
            return new DecimalFormat("##0.0").format(meter / 1000f) + BusStrings.KILOMETER;
        }
        if (meter > 100) {
            // Integer division floors to a multiple of 50: 349 becomes 6 * 50 = 300.
            return meter / 50 * 50 + BusStrings.METER;
        }
        // Floors to a multiple of 10: 87 becomes 80, and exactly 100 stays 100.
        return meter / 10 * 10 + BusStrings.METER;
    }

    private static String trimSubwayPrefix(String busLineName) {
        String name = trimLineName(busLineName);
        // substring(2) removes the two-character prefix; names without it are returned unchanged.
        return name.startsWith("地铁") ? name.substring(2) : name;
    }
}
