/*
 * Part of the stand-in for the app's server (see AppServer): its in-memory store of users
 * (sign-in by SMS code, tokens, profile, home/work, favourite lines), gold (balance, detail, the
 * daily red bag, red bags picked up on the map, share reward) and city headlines paid with gold.
 * Every method answers the JSON object (as a map) that the app's response class parses.
 */
package stubs.server;

import com.belmelix.common.utils.StringUtils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds every account, gold balance and headline in memory; the non-static, non-private methods
 * are synchronized on the store, so the shared maps and counters change under one lock. Sign-in
 * runs in order: sendCode keeps one four-digit code per mobile for five minutes, verifyCode
 * consumes it, creates the user on first success and issues a fresh token, and later calls resolve
 * the caller through user(uid, token), which gives null on any mismatch. Daily limits compare
 * stored day strings with today() in BusLines.ZONE and reset lazily on the first call of a new
 * day. Replies are built with ok/fail (status) or old (result), and cached adds the md5 reuse
 * fields.
 */
class Store {

    static final long CODE_TTL_MS = 5 * 60 * 1000;
    /** Gold in the red bag pool of each day, shared by all users. */
    static final int BONUS_PER_DAY = 10000;
    /** Red bags a user can pick up on the map per day (the app shows at most 12 a day). */
    static final int PICKUPS_PER_DAY = 12;
    static final int SHARE_REWARD = 10;

    static class User {
        String uid;
        String mobile;
        String token;
        String nick = "";
        /** 0 female, 1 male */
        int sex = 1;
        String bhead = "";
        Map<String, byte[]> avatar = new HashMap<>();
        String home = "";
        String homeaddr = "";
        String work = "";
        String workaddr = "";
        int gold;
        /** Newest first. */
        List<Map<String, Object>> goldDetail = new ArrayList<>();
        String vieDay = "";
        String shareDay = "";
        String pickupDay = "";
        int pickups;
        Map<String, Map<String, Object>> favorites = new LinkedHashMap<>();
    }

    static class Code {
        String code;
        long expires;
    }

    static class Rule {
        String id;
        String name;
        int price;
        int hours;

        Rule(String id, String name, int price, int hours) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.hours = hours;
        }
    }

    static class Headline {
        String id;
        String nick;
        String content;
        String shead;
        long until;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    /** What publishing a headline costs and how long it stays in the list. */
    private final List<Rule> rules = new ArrayList<>();
    /** Newest first. */
    private final List<Headline> headlines = new ArrayList<>();
    private int nextUid = 10001;
    private int nextHeadline = 1;
    private String bonusDay = "";
    private int bonusClaimed;

    int newVersion = 1;
    int minVersion = 1;
    String versionName = "1.0";
    String versionTips = "";
    int downloadsServed;

    Store() {
        rules.add(new Rule("1", "展示1小时", 10, 1));
        rules.add(new Rule("2", "展示6小时", 30, 6));
        rules.add(new Rule("3", "展示24小时", 80, 24));
    }

    // ---------------------------------------------------------------- sign-in

    synchronized Map<String, Object> sendCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return old("fail", "手机号码不正确");
        }
        Code code = new Code();
        code.code = String.format("%04d", random.nextInt(10000));
        code.expires = System.currentTimeMillis() + CODE_TTL_MS;
        codes.put(mobile, code);
        // Sending the SMS is the sign-in service's job; here the code is printed.
        System.out.println("[stub server] SMS to " + mobile + ": verification code " + code.code);
        return old("success", "验证码已发送");
    }

    synchronized String lastCode(String mobile) {
        Code code = codes.get(mobile);
        return code == null ? null : code.code;
    }

    synchronized Map<String, Object> verifyCode(String mobile, String vcode) {
        Code code = mobile == null ? null : codes.get(mobile);
        if (code == null || code.expires < System.currentTimeMillis()) {
            return old("fail", "验证码已过期，请重新获取");
        }
        if (!code.code.equals(vcode)) {
            return old("fail", "验证码错误");
        }
        codes.remove(mobile);
        User user = usersByMobile.get(mobile);
        if (user == null) {
            user = new User();
            user.uid = String.valueOf(nextUid++);
            user.mobile = mobile;
            usersByMobile.put(mobile, user);
            usersByUid.put(user.uid, user);
        }
        // a new token on each sign-in; the old one stops working
        user.token = StringUtils.md5(mobile + ":" + random.nextLong());
        Map<String, Object> map = old("success", "登录成功");
        map.put("token", user.token);
        map.put("uid", user.uid);
        return map;
    }

    /** The user whose uid and token match, or null. */
    synchronized User user(String uid, String token) {
        User user = uid == null ? null : usersByUid.get(uid);
        if (user == null || user.token == null || !user.token.equals(token)) {
            return null;
        }
        return user;
    }

    synchronized byte[] avatar(String uid, String name) {
        User user = usersByUid.get(uid);
        return user == null ? null : user.avatar.get(name);
    }

    // ---------------------------------------------------------------- profile

    synchronized Map<String, Object> info(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("nick", user.nick);
        data.put("sex", user.sex);
        data.put("bhead", user.bhead);
        data.put("home", user.home);
        data.put("homeaddr", user.homeaddr);
        data.put("work", user.work);
        data.put("workaddr", user.workaddr);
        Map<String, Object> map = ok("");
        map.put("data", data);
        return map;
    }

    /** nick / sex when given; avatar files (little.png, normal.png, big.png) when uploaded. */
    synchronized Map<String, Object> modify(User user, String nick, String sex, Map<String, byte[]> files, String base) {
        if (nick != null) {
            user.nick = nick;
        }
        if (sex != null) {
            user.sex = "0".equals(sex) ? 0 : 1;
        }
        if (!files.isEmpty()) {
            user.avatar.putAll(files);
            // a new address for each upload, so the app sees the change
            user.bhead = base + "sampleco/avatar/" + user.uid + "/big.png?v=" + System.currentTimeMillis();
        }
        return ok("修改成功");
    }

    /** del "h" or "w" clears that address; otherwise the non-empty ones are set. */
    synchronized Map<String, Object> homeWork(User user, String h, String hn, String w, String wn, String del) {
        if ("h".equals(del)) {
            user.home = "";
            user.homeaddr = "";
        } else if ("w".equals(del)) {
            user.work = "";
            user.workaddr = "";
        } else {
            if (!isEmpty(h)) {
                user.home = h;
                user.homeaddr = hn == null ? "" : hn;
            }
            if (!isEmpty(w)) {
                user.work = w;
                user.workaddr = wn == null ? "" : wn;
            }
        }
        return ok("保存成功");
    }

    // ---------------------------------------------------------------- favourite lines

    /** type "1" adds, "2" removes. */
    synchronized Map<String, Object> favorite(User user, Map<String, String> p) {
        String id = p.get("buslineid");
        if (isEmpty(id)) {
            return fail("线路不存在");
        }
        if ("1".equals(p.get("type"))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("uid", user.uid);
            item.put("busline", p.get("busline"));
            item.put("buslineid", id);
            item.put("addtime", (int) (System.currentTimeMillis() / 1000));
            item.put("startstationname", p.get("startstationname"));
            item.put("endstationname", p.get("endstationname"));
            item.put("isinstall", 0);
            item.put("starttime", p.get("starttime"));
            item.put("endtime", p.get("endtime"));
            user.favorites.put(id, item);
            return ok("收藏成功");
        } else if ("2".equals(p.get("type"))) {
            user.favorites.remove(id);
            return ok("已取消收藏");
        }
        return fail("操作类型不正确");
    }

    synchronized Map<String, Object> favorites(User user) {
        List<Map<String, Object>> data = new ArrayList<>(user.favorites.values());
        Map<String, Object> map = ok("");
        map.put("md5", StringUtils.md5(AppServer.GSON.toJson(data)));
        map.put("cache", 0);
        map.put("reuse", 0);
        map.put("data", data);
        return map;
    }

    synchronized boolean isFavorite(User user, String buslineid) {
        return user != null && user.favorites.containsKey(buslineid);
    }

    // ---------------------------------------------------------------- gold

    synchronized Map<String, Object> amount(User user) {
        rollBonusDay();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gold", user.gold);
        data.put("lottery", today().equals(user.vieDay) ? 1 : 0);
        data.put("bonus", BONUS_PER_DAY);
        data.put("remain", BONUS_PER_DAY - bonusClaimed);
        Map<String, Object> map = ok("");
        map.put("data", data);
        return map;
    }

    /** The daily red bag: once a day, from the shared pool. */
    synchronized Map<String, Object> vie(User user) {
        rollBonusDay();
        int remain = BONUS_PER_DAY - bonusClaimed;
        if (today().equals(user.vieDay)) {
            return gold(fail("今日已抢过红包"), 0);
        }
        if (remain <= 0) {
            return gold(fail("红包已领完"), 0);
        }
        int gold = Math.min(remain, 10 + random.nextInt(91));
        bonusClaimed += gold;
        user.vieDay = today();
        addGold(user, "抢红包", gold);
        return gold(ok("恭喜抢到" + gold + "金币"), gold);
    }

    /** A red bag picked up on the map: a few gold, up to PICKUPS_PER_DAY a day. */
    synchronized Map<String, Object> pickup(User user) {
        if (!today().equals(user.pickupDay)) {
            user.pickupDay = today();
            user.pickups = 0;
        }
        if (user.pickups >= PICKUPS_PER_DAY) {
            return gold(fail("今日红包已捡完"), 0);
        }
        user.pickups++;
        int gold = 1 + random.nextInt(20);
        addGold(user, "捡红包", gold);
        return gold(ok("恭喜捡到" + gold + "金币"), gold);
    }

    /** Sharing the app pays SHARE_REWARD gold once a day. */
    synchronized Map<String, Object> share(User user) {
        int share = 0;
        String detail = "今日已领取过分享奖励";
        if (!today().equals(user.shareDay)) {
            user.shareDay = today();
            share = SHARE_REWARD;
            addGold(user, "分享奖励", share);
            detail = "分享成功";
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("share", share);
        Map<String, Object> map = ok(detail);
        map.put("data", data);
        return map;
    }

    synchronized Map<String, Object> detail(User user) {
        Map<String, Object> map = ok("");
        List<Map<String, Object>> data = new ArrayList<>(user.goldDetail);
        map.put("md5", StringUtils.md5(AppServer.GSON.toJson(data)));
        map.put("cache", 0);
        map.put("reuse", 0);
        map.put("data", data);
        return map;
    }

    private void addGold(User user, String name, int gold) {
        user.gold += gold;
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("name", name);
        item.put("gold", gold);
        item.put("date", format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        user.goldDetail.add(0, item);
    }

    private void rollBonusDay() {
        if (!today().equals(bonusDay)) {
            bonusDay = today();
            bonusClaimed = 0;
        }
    }

    private static Map<String, Object> gold(Map<String, Object> map, int gold) {
        // the app reads data.gold whatever the status
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gold", gold);
        map.put("data", data);
        return map;
    }

    // ---------------------------------------------------------------- headlines

    synchronized Map<String, Object> rules(String md5) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Rule rule : rules) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", rule.id);
            item.put("price", String.valueOf(rule.price));
            item.put("name", rule.name);
            data.add(item);
        }
        return cached(data, md5, "");
    }

    /** Publishing costs the rule's price in gold; the headline is listed for the rule's hours. */
    synchronized Map<String, Object> publish(User user, String ruleId, String content) {
        Rule rule = null;
        for (Rule r : rules) {
            if (r.id.equals(ruleId)) {
                rule = r;
            }
        }
        if (rule == null) {
            return fail("请选择展示模式");
        }
        if (isEmpty(content)) {
            return fail("请输入内容");
        }
        if (user.gold < rule.price) {
            return fail("金币不足，发布需要" + rule.price + "金币");
        }
        addGold(user, "发布头条", -rule.price);
        Headline headline = new Headline();
        headline.id = String.valueOf(nextHeadline++);
        headline.nick = isEmpty(user.nick) ? user.mobile.substring(0, 3) + "****" + user.mobile.substring(7) : user.nick;
        headline.content = content;
        headline.shead = user.bhead;
        headline.until = System.currentTimeMillis() + rule.hours * 3600000L;
        headlines.add(0, headline);
        return ok("发布成功");
    }

    synchronized Map<String, Object> headlines(String md5) {
        List<Map<String, Object>> data = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Headline headline : headlines) {
            if (headline.until > now) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", headline.id);
                item.put("nick", headline.nick);
                item.put("content", headline.content);
                item.put("shead", headline.shead);
                data.add(item);
            }
        }
        // the home page reads data.get(0) whenever data is there, so an empty list is left out
        return cached(data.isEmpty() ? null : data, md5, data.isEmpty() ? "暂无头条" : "");
    }

    // ---------------------------------------------------------------- version

    synchronized Map<String, Object> version(String base) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("newversion", String.valueOf(newVersion));
        map.put("minversion", String.valueOf(minVersion));
        map.put("versionname", versionName);
        map.put("tips", versionTips);
        String url = base + downloadPath();
        map.put("downloadurl", url);
        map.put("localdownloadurl", url);
        return map;
    }

    private String downloadPath() {
        return "sampleco/download/belmelix_" + versionName + ".apk";
    }

    /** The package of the advertised version, served at its download path; null for any other path. */
    synchronized byte[] apk(String path) {
        if (!path.equals("/" + downloadPath())) {
            return null;
        }
        downloadsServed++;
        // The bytes are a short text naming the version, not an installable Android package; a
        // real APK is a ZIP archive, so a client that tries to install this download will fail on
        // it.
        return ("belmelix " + versionName + " (" + newVersion + ")").getBytes(AppServer.UTF8);
    }

    synchronized void setVersion(int newVersion, int minVersion, String versionName, String tips) {
        this.newVersion = newVersion;
        this.minVersion = minVersion;
        this.versionName = versionName;
        this.versionTips = tips;
    }

    // ---------------------------------------------------------------- envelopes

    /** The md5 cache protocol: reuse "1" (and no data) when the client already has this md5. */
    static Map<String, Object> cached(Object data, String clientMd5, String detail) {
        String md5 = StringUtils.md5(AppServer.GSON.toJson(data));
        Map<String, Object> map = ok(detail);
        map.put("md5", md5);
        map.put("cache", "0");
        if (md5.equals(clientMd5)) {
            map.put("reuse", "1");
        } else {
            map.put("reuse", "0");
            map.put("data", data);
        }
        return map;
    }

    /** New-style envelope. */
    static Map<String, Object> ok(String detail) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", "success");
        map.put("detail", detail);
        return map;
    }

    static Map<String, Object> fail(String detail) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", "fail");
        map.put("detail", detail);
        return map;
    }

    /** Old-style envelope (the sampleco/... endpoints). */
    static Map<String, Object> old(String result, String detail) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", result);
        map.put("detail", detail);
        return map;
    }

    static String today() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    static String format(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(BusLines.ZONE);
        return format.format(new Date(millis));
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
