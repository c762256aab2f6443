/*
 * Keeps the app's small persistent settings in the private preferences file "application", through
 * one lazily created shared instance. The login fields (phone number, token, uid) are written
 * together by saveLoginInfo, and the getters copy them back into the static AppConfig fields when
 * those are still empty. Other groups are a set of bus ids, a search history set, a status list
 * flattened into numbered keys, and whole objects stored as Base64 text of their Java
 * serialization. Almost every method reassigns the shared prefs field from the Context passed in
 * before it reads or writes.
 */
package com.belmelix.colourmedia.common.bus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.utils.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Uses one instance per process; AppContext.context must already be set before the first
 * getInstance call, because the constructor reads it.
 */
public class SharedPrefsHelper {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread an
     * instance that is only partly built.
     */
    private static volatile SharedPrefsHelper instance;
    private static String prefsName = "application";
    /**
     * Shared by all methods and replaced on most calls; all of them open the same file name in
     * private mode.
     */
    public SharedPreferences prefs;
    private String msgFileName = "msgFile";

    public SharedPrefsHelper() {
        prefs = AppContext.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static SharedPrefsHelper getInstance() {
        if (instance == null) {
            synchronized (SharedPrefsHelper.class) {
                if (instance == null) {
                    instance = new SharedPrefsHelper();
                }
            }
        }
        return instance;
    }


    public boolean isFirstIn() {
        return prefs.getBoolean("isFirstIn", true);
    }

    public void setNotFirstIn() {
        // Uses apply, so the write happens in the background and gives no result, unlike the
        // commit calls elsewhere in the class.
        prefs.edit().putBoolean("isFirstIn", false).apply();

    }

    /**
     * 设置数据包的MD5值
     */
    public void setOrderMd5(String orderMd5) {
        // commit writes at once and blocks the calling thread until the file is saved.
        prefs.edit().putString("orderMD5", orderMd5).commit();
    }

    /**
     * 获取以前的数据包的MD5值
     */
    public String getOrderMd5() {
        return prefs.getString("orderMD5", "");
    }

    /**
     * 获取系统保存的手机号码
     */
    public String getPhoneNumber(Context context) {
        // With a null context the prefs field already held is used as it stands.
        if (context != null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        String mobile = prefs.getString("phoneNumber", "");
        // Fills AppConfig only when its value is empty, so a value already set in memory is kept,
        // yet the stored value is still returned.
        if (TextUtils.isEmpty(AppConfig.mobile)) {
            AppConfig.mobile = mobile;
        }
        return mobile;
    }

    public String getToken(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        String token = prefs.getString("token", "");
        if (TextUtils.isEmpty(AppConfig.serverToken)) {
            AppConfig.serverToken = token;
        }
        return token;
    }

    /**
     * 获取自动登录账号的uid
     */
    public String getUid(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        String uid = prefs.getString("uid", "");
        if (TextUtils.isEmpty(AppConfig.userId)) {
            AppConfig.userId = uid;
        }
        return uid;
    }

    public HashSet<String> getBusIds(Context context) {
        // This getter has no null check, so a null context throws here.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return (HashSet<String>) prefs.getStringSet("busids", new HashSet<String>());
    }

    /**
     * 获得缓存内容
     */
    public boolean getBoolean(Context context, String key) {
        prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public long getTime(Context context) {
        prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        // Returns 0 when no time has been saved yet.
        return prefs.getLong("time", 0l);
    }

    public MyInfoEntity getUserInfo(Context context, String userId) {
        // The key is the prefix plus the id, for example userId "42" gives "saveUserInfo42", the
        // same key saveUserInfo writes.
        return getObject(context, "saveUserInfo" + userId, MyInfoEntity.class);
    }


    /**
     * 保存用户登陆信息
     */
    public void saveLoginInfo(Context context, String number, String token, String userId) {
        // number must not be null; spaces are stripped, so "123 456" is saved as "123456".
        number = number.replace(" ", "");
        // The in-memory AppConfig values are set first and overwrite any earlier values, then all
        // three keys are saved in one commit.
        AppConfig.mobile = number;
        AppConfig.userId = userId;
        AppConfig.serverToken = token;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("phoneNumber", number);
        editor.putString("token", token);
        editor.putString("uid", userId);
        editor.commit();
    }

    /**
     * 保存用户手机号码
     */
    public void savePhoneNumber(Context context, String number) {
        number = number.replace(" ", "");
        AppConfig.mobile = number;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("phoneNumber", number);
        editor.commit();
    }

    public void addBusId(Context context, String mainid) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // The set from getStringSet is copied into a new set before the change, as the
        // SharedPreferences contract forbids changing the returned set; adding an id already
        // present leaves the set as it was.
        HashSet<String> oldSet = (HashSet<String>) prefs.getStringSet("busids", new HashSet<String>());
        HashSet<String> set = new HashSet<>();
        set.addAll(oldSet);
        set.add(mainid);
        editor.putStringSet("busids", set);
        editor.commit();
    }

    /**
     * 保存缓存内容
     */
    public boolean putBoolean(Context context, String key, boolean isTrue) {
        prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(key, isTrue);
        return editor.commit();
    }

    /**
     * A null time throws when it is unboxed for putLong.
     */
    public boolean saveTime(Context context, Long time) {
        prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putLong("time", time);
        return editor.commit();
    }

    /**
     * 保存用户信息到本地
     */
    public void saveUserInfo(Context context, String uid, MyInfoEntity userInfo) {
        // Goes through putObject, so MyInfoEntity must be serializable for anything to be saved.
        putObject(context, "saveUserInfo" + uid, userInfo);
    }

    public void removeBusId(Context context, String mainid) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        HashSet<String> oldSet = (HashSet<String>) prefs.getStringSet("busids", new HashSet<String>());
        HashSet<String> set = new HashSet<>();
        set.addAll(oldSet);
        // Removing an id that is not present still writes the set back, unchanged.
        set.remove(mainid);
        editor.putStringSet("busids", set);
        editor.commit();
    }

    /**
     * 将对象序列化后以base64字符串保存
     */
    public void putObject(Context context, String key, Object object) {
        prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        // 创建对象输出流，并封装字节流
        try {
            // If the object is not Serializable, writeObject throws NotSerializableException, an
            // IOException that is caught below, and nothing is saved for the key.
            oos = new ObjectOutputStream(baos);
            // 将对象写入字节流
            oos.writeObject(object);
            // 将字节流编码成base64的字符窜
            String base64 = new String(Base64.encode(baos.toByteArray(),
                    Base64.DEFAULT));

            // The editor is only reached after encoding succeeds, so a failed write keeps any
            // earlier value for the key.
            Editor editor = prefs.edit();
            editor.putString(key, base64);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream has no effect; closing oos also closes baos.
            try {
                if (baos != null)
                    baos.close();
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public <T> T getObject(Context context, String key, Class<T> clazz) {
        // clazz 即为 bean
        // .class
        prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        // A missing key returns null without decoding anything.
        if (prefs.contains(key)) {
            String personBase64 = prefs.getString(key, null);
            byte[] base64 = Base64.decode(personBase64, Base64.DEFAULT);

            // 创建字节输入流
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream ois = null;
            // Stays null when any of the caught exceptions occurs, so callers get null both for an
            // absent key and for data that cannot be read back.
            T t = null;
            try {
                ois = new ObjectInputStream(bais);
                // 将字节流转换成指定的bean对象
                t = (T) ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bais != null) {
                        bais.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return t;
        } else {
            return null;
        }
    }

    /**
     * 保存字符串数值
     *
     * @param context
     * @param values
     * @param key
     */
    public void putString(Context context, String values, String key) {
        // The value comes before the key here, the reverse of the order in getString.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(key, values);
        editor.commit();
    }

    /**
     * 获得保存的值
     */

    public String getString(Context context, String key, String defValue) {
        // Unlike the other getters, this one does not replace the shared prefs field.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * 保存当前用户搜索历史
     * @param context
     * @param historySearch 历史数据
     */
    public void addHistorySearch(Context context, String historySearch) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        //初始化集合对象
        HashSet<String> oldSet = (HashSet<String>) prefs.getStringSet("HistorySearchInfo", new LinkedHashSet<String>());
        //新建一个集合，用于修改内容使用
        HashSet<String> set = new LinkedHashSet<>();
        set.addAll(oldSet);
        //不断的添加进来
        set.add(historySearch);
        //最后将已经添加进去的集合属性添加进设置项里面去
        editor.putStringSet("HistorySearchInfo", set);
        editor.commit();
    }

    /**
     * 获取所有历史数据
     * @param context
     */
    public HashSet<String> getHistorySearchInfo(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns an empty set when no history has been saved.
        return (HashSet<String>) prefs.getStringSet("HistorySearchInfo", new LinkedHashSet<String>());
    }
    /**
     * 移除历史消息
     * @param context
     * @param historySearch
     */
    public void removeHistorySearch(Context context, String historySearch) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        HashSet<String> oldSet = (HashSet<String>) prefs.getStringSet("HistorySearchInfo", new LinkedHashSet<String>());
        HashSet<String> set = new LinkedHashSet<>();
        set.addAll(oldSet);
        // A term that is not present leaves the set as it was, and it is still written back.
        set.remove(historySearch);
        editor.putStringSet("HistorySearchInfo", set);
        editor.commit();
    }

    public boolean saveStatusList(Context context, ArrayList<String> statusList) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // The count is saved with the items and read back by getStatusList. Saving 3 items after 5
        // leaves Status_3 and Status_4 in the file, but they are not read, since the count is now
        // 3.
        editor.putInt("Status_size", statusList.size());
        for (int i = 0; i < statusList.size(); i++) {
            editor.remove("Status_" + i);
            editor.putString("Status_" + i, statusList.get(i));
        }
        return editor.commit();
    }

    public void clearStatusList(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // Only the indices below the saved count are removed, then the count is set to 0.
        int size = prefs.getInt("Status_size", 0);
        for (int i = 0; i < size; i++) {
            editor.remove("Status_" + i);
        }
        editor.putInt("Status_size", 0);
        editor.commit();
    }

    public ArrayList<String> getStatusList(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        ArrayList<String> statusList = new ArrayList<String>();
        statusList.clear();
        int size = prefs.getInt("Status_size", 0);
        for (int i = 0; i < size; i++) {
            // An index with no saved string adds null to the list rather than being skipped.
            statusList.add(prefs.getString("Status_" + i, null));
        }
        return statusList;
    }

}
