/*
 * Profile model that wraps one DataBean. Nick, sex and avatar are private with getters, while the
 * home and work coordinates and their names are public fields.
 */
package com.belmelix.colourmedia.data.response;

import java.io.Serializable;

/**
 * 我的信息。SharedPrefsHelper 用 Java 序列化保存它，所以它和 DataBean 都要 Serializable
 */
public class MyInfoEntity implements Serializable {
    /**
     * This stays null when the response has no data object, so callers must check before reading
     * profile fields.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String nick;
        /**
         * 0 为女，其他为男
         */
        private int sex;
        /**
         * 头像地址
         */
        private String bhead;
        /**
         * 家和公司的坐标为 "lat,lng"，地址名在 homeaddr / workaddr
         */
        public String home;
        public String homeaddr;
        public String work;
        public String workaddr;

        public String getNick() {
            return nick;
        }

        public int getSex() {
            return sex;
        }

        public String getBhead() {
            return bhead;
        }
    }
}
