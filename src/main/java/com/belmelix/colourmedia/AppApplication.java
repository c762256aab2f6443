/*
 * Fills the static AppConfig fields from resources, the package, the debuggable flag and a dp
 * conversion when the application starts, then calls SharedPrefsHelper to read the stored phone
 * number, token and uid.
 */
package com.belmelix.colourmedia;

import android.content.pm.ApplicationInfo;

import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.base.BaseApplication;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

/**
 * 应用入口：在任何界面和请求之前填好 AppConfig（服务器地址、版本、调试开关、标题栏高度）和登录信息。
 */
public class AppApplication extends BaseApplication {

    /** 调试时打开（验证码对话框里切换） */
    public static boolean debugEnabled;

    @Override
    public void onCreate() {
        super.onCreate();
        // 服务器地址是配置项（res/values/config.xml），Retrofit 和上传都用它
        AppConfig.appName = getString(R.string.server_url);
        // SERVER_URL is the same string as appName, so both fields name the server root.
        AppConfig.SERVER_URL = AppConfig.appName;
        AppConfig.version = SystemUtils.getVersionName(this);
        // Follows the build's debuggable flag only; the static debugEnabled toggle below is
        // separate and is not consulted here.
        AppConfig.debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppConfig.titleBarHeight = UiUtils.dpToPx(48);
        // 请求的公共参数从这里读取，先从本地取出
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        // The return values are discarded, so these three calls matter only for what they do
        // inside SharedPrefsHelper.
        prefs.getPhoneNumber(this);
        prefs.getToken(this);
        prefs.getUid(this);
    }
}
