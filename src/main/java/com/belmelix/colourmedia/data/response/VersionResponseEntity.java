/*
 * Update-check model whose version numbers arrive as strings; apkFile derives where the downloaded
 * package is expected to be.
 */
package com.belmelix.colourmedia.data.response;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;

/**
 * 版本信息，作为 Intent 的 extra 传递，所以要 Serializable。newversion 和 minversion 是整数版本号
 */
public class VersionResponseEntity implements Serializable {
    /**
     * Held as a string, so it must be parsed to an int before any numeric comparison with
     * minversion or the installed version.
     */
    private String newversion;
    private String minversion;
    private String versionname;
    private String tips;
    private String downloadurl;
    private String localdownloadurl;

    public String getNewversion() {
        return newversion;
    }

    public String getMinversion() {
        return minversion;
    }

    public String getVersionname() {
        return versionname;
    }

    /**
     * 可能含有字面的 "\n"，由界面换成换行
     */
    public String getTips() {
        return tips;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getLocaldownloadurl() {
        return localdownloadurl;
    }

    /**
     * DownloadManager 下载到的安装包，文件名与 UpdateService 下载时所用的相同
     */
    public File apkFile() {
        // Built from versionname alone: "2.1" gives Downloads/belmelix_2.1.apk, and a null
        // versionname gives belmelix_null.apk.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "belmelix_" + versionname + ".apk");
    }
}
