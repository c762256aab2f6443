/*
 * Runs the app-update flow as a started service that is steered by an int command in the "data"
 * extra of each start intent. An absent or unknown command fetches the server version and, when it
 * is newer, opens UpdateTipActivity after a short delay. COMMAND_DOWNLOAD probes the preferred APK
 * URL and hands the download to the system DownloadManager. When a download finishes, the receiver
 * registered in onCreate checks its status and launches the package installer. versionInfo,
 * downloadId and downloading are shared across these steps, so a download command needs an
 * "updateInfo" extra from the same or an earlier start.
 */
package com.belmelix.colourmedia.common.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.colourmedia.data.response.VersionResponseEntity;
import com.belmelix.colourmedia.ui.my.UpdateTipActivity;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.AppContext;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    /**
     * These values are read from the "data" extra; 0 (the getIntExtra default) or any other value
     * falls to the version check.
     */
    public static final int COMMAND_IDLE = 1;
    public static final int COMMAND_STOP = 2;
    public static final int COMMAND_DOWNLOAD = 3;
    public static final int COMMAND_INSTALL = 4;

    /**
     * Set only from the "updateInfo" extra and kept across starts; startDownload and installApk
     * read it.
     */
    private VersionResponseEntity versionInfo;
    private boolean updateChecked = false;
    /**
     * 0 means nothing is enqueued yet. After the first enqueue it stays nonzero, so later download
     * commands start nothing, and the receiver queries only this id.
     */
    private long downloadId = 0;
    /**
     * Set on the download worker thread; COMMAND_STOP is ignored while it is true, and installApk
     * clears it.
     */
    private boolean downloading = false;

    private DownloadCompleteReceiver downloadReceiver;
    private DownloadManager downloadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadReceiver = new DownloadCompleteReceiver();
        // The registration lasts for the service's life and is undone in onDestroy.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public UpdateService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command = intent.getIntExtra("data", 0);
        // If the extra is absent, the previous versionInfo is kept.
        if (intent.hasExtra("updateInfo")) {
            versionInfo = (VersionResponseEntity) intent.getSerializableExtra("updateInfo");
        }
        switch (command) {
            case COMMAND_IDLE:
                break;
            case COMMAND_STOP:
                if (!downloading) {
                    stopSelf();
                }
                break;
            case COMMAND_DOWNLOAD:
                startDownload();
                break;
            case COMMAND_INSTALL:
                break;
            default:
                checkUpdate(intent);
        }
        // Once killed, the service is not recreated just to resume, so download state held in
        // fields does not survive.
        return START_NOT_STICKY;
    }

    private void checkUpdate(Intent intent) {
        // Each check issues one request; the entity arrives in onNext.
        ServiceHolder.deviceService.getVersion().compose(ServiceHolder.transformer()).subscribe(new DialogSubscriber() {
            @Override
            public void onNext(Object o) {
                handleVersion((VersionResponseEntity) o);
            }

            public void handleVersion(VersionResponseEntity entity) {
                // isBelowMinVersion returns false for every entity, so the newer-version branch is
                // the one that runs.
                if (isBelowMinVersion(entity)) {
                    //必须升级，could not skip
                } else {
                    if (isNewerVersion(entity)) {
                        // Message what 0 reaches the handler 1200 ms later, and the handler opens
                        // the tip screen.
                        Message message = new Message();
                        message.obj = entity;
                        message.what = 0;
                        handler.sendMessageDelayed(message, 1200);
                    } else {
                        onNoUpdate();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    private void onNoUpdate() {
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    VersionResponseEntity entity = (VersionResponseEntity) msg.obj;
                    showUpdateTip(entity);
                    break;
            }
        }
    };

    private void showUpdateTip(VersionResponseEntity entity) {
        Intent intent = new Intent(this, UpdateTipActivity.class);
        intent.putExtra("data", entity);
        // NEW_TASK is required to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private boolean isNewerVersion(VersionResponseEntity entity) {
        String newVersion = entity.getNewversion();
        // Both values are parsed as integers, e.g. current "12" against new "13" gives true and
        // "13" against "13" gives false; a non-numeric string throws NumberFormatException.
        Integer currentVersionCode = Integer.valueOf(SystemUtils.getVersionCode(getApplicationContext()));
        if (currentVersionCode < Integer.valueOf(newVersion)) {
            return true;
        }
        return false;
    }

    private boolean isBelowMinVersion(VersionResponseEntity entity) {
        entity.getMinversion();
        SystemUtils.getVersionCode(getApplicationContext());
        return false;
    }

    private void startDownload() {
        try{
            if (downloadId == 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            downloading = true;
                            // The probe only reads the status code and then disconnects; network
                            // I/O stays off the main thread.
                            URL url = new URL(versionInfo.getLocaldownloadurl());
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("GET");
                            connection.setConnectTimeout(5000);
                            connection.connect();
                            final int statusCode = connection.getResponseCode();
                            connection.disconnect();
                            // The enqueue decision is posted back to the main thread, where
                            // downloadId is written.
                            AppContext.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // HTTP 200 from the probe selects localdownloadurl; any
                                        // other status, or an exception here, falls back to
                                        // downloadurl.
                                        if (statusCode == HttpURLConnection.HTTP_OK) {
                                            // The file goes to the public Downloads directory as
                                            // "belmelix_<versionname>.apk", hidden from the
                                            // downloads UI.
                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionInfo.getLocaldownloadurl()))
                                                    .setTitle("belmelix")
                                                    .setDescription("下载e7wifi客户端_" + versionInfo.getVersionname())
                                                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                                            "belmelix_" + versionInfo.getVersionname() + ".apk")
                                                    .setVisibleInDownloadsUi(false);
                                            downloadId = downloadManager.enqueue(request);
                                        }else{
                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionInfo.getDownloadurl()))
                                                    .setTitle("belmelix")
                                                    .setDescription("下载e7wifi客户端_" + versionInfo.getVersionname())
                                                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                                            "belmelix_" + versionInfo.getVersionname() + ".apk")
                                                    .setVisibleInDownloadsUi(false);
                                            downloadId = downloadManager.enqueue(request);
                                        }
                                    }catch(Exception e){
                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionInfo.getDownloadurl()))
                                                .setTitle("belmelix")
                                                .setDescription("下载e7wifi客户端_" + versionInfo.getVersionname())
                                                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                                        "belmelix_" + versionInfo.getVersionname() + ".apk")
                                                .setVisibleInDownloadsUi(false);
                                        downloadId = downloadManager.enqueue(request);
                                    }
                                }
                            });
                        }catch(Exception e){
                            // If the probe fails (malformed URL, connect timeout after 5000 ms,
                            // I/O error), the fallback URL is enqueued directly from the worker
                            // thread.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionInfo.getDownloadurl()))
                                    .setTitle("belmelix")
                                    .setDescription("下载e7wifi客户端_" + versionInfo.getVersionname())
                                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                            "belmelix_" + versionInfo.getVersionname() + ".apk")
                                    .setVisibleInDownloadsUi(false);
                            downloadId = downloadManager.enqueue(request);
                        }
                    }
                }).start();
            }
        }catch(Exception e){
            downloading = false;
        }
    }

    /**
     * If the file is missing, the service stops without installing; with no versionInfo it also
     * just stops.
     */
    private void installApk() {
        if (versionInfo != null) {
            File file = versionInfo.apkFile();
            if (!file.exists()) {
                stopSelf();
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(Uri.parse("file://" + file.toString()),type);
            startActivity(intent);
            downloading = false;
        }
        stopSelf();
    }


    @Override
    public void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the stored downloadId is looked up, so the status read is for this service's
            // own request.
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cur = downloadManager.query(query);
            if(cur.moveToFirst()){
                int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {
                    installApk();
                }
            }
            cur.close();
            // Runs after every received broadcast, whatever the download status was.
            stopSelf();
        }
    }
}
