/*
 * Handles update requests in onHandleIntent by action: opening the store app for a package,
 * downloading an APK with progress reports, asking a server whether a newer version exists, and
 * installing or handing off a downloaded file. The static start helpers build the intents that
 * onHandleIntent reads back, so action strings and extra keys must match on both sides. A static
 * AtomicBoolean shared by all instances marks a running download. While it is set, further
 * download and check requests return early. Results go to an optional ResultReceiver: code 17 when
 * a download starts, and code 19 on completion with a Bundle holding error_code (-1 success, 2
 * failure) and, on failure, error_msg.
 */
package com.qihoo.appstore.updatelib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AndroidRuntimeException;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CheckUpdateService extends BaseUpdateService {

    /**
     * Process-wide flag set when a download begins and cleared on every download exit path;
     * handleCheckUpdate also reads it, so update checks are skipped while a download runs.
     */
    private static AtomicBoolean downloading = new AtomicBoolean(false);

    public CheckUpdateService() {
        super("CheckUpdateService");
    }

    public CheckUpdateService(String name) {
        super(name);
    }

    /**
     * The receiver extra is put as an explicit null. Downloads started here therefore report only
     * through notifications, because sendResult does nothing with a null receiver.
     */
    static void startDownload(Context ctx, DownloadInfo downloadInfo) {
        Intent it = new Intent(ctx, CheckUpdateService.class);
        it.setAction("com.qihoo.checkupdate.sdk.ACTION_DOWNLOAD");
            it.putExtra("DownloadInfo", downloadInfo);
            it.putExtra("ResultReceiver", (Parcelable)null);
        ctx.startService(it);
    }

    /**
     * With notification set to false, a found update opens CheckUpdateAcitivty directly instead of
     * posting a notification. The package travels as a "package:" URI whose scheme-specific part
     * is read back as the package name. A second service in the store package is then started with
     * this app's package name, and any exception from that start is swallowed so the local check
     * still runs.
     */
    static void startCheckUpdate(Context ctx, String packageName) {
        Intent intent = new Intent(ctx, CheckUpdateService.class);
        intent.setAction("com.qihoo.checkupdate.sdk.ACTION_CHECKUPDATE");
        intent.putExtra("notification", false);
        intent.putExtra("autoShowDialogOrNotification", true);
        Uri data = Uri.parse("package:" + packageName);
        intent.setData(data);
        ctx.startService(intent);
        try {
            Intent intent2 = new Intent();
            intent2.setClassName("com.qihoo.appstore", "com.qihoo.express.mini.service.DaemonCoreService");
            intent2.putExtra("startType", 2001);
            intent2.putExtra("start_type_app_package_name", ctx.getPackageName());
            ctx.startService(intent2);
        } catch (Exception e) {
        }
    }

    /**
     * Queues an open-store request for appInfo's package with AutoDownload on; onHandleIntent
     * would default it to true anyway.
     */
    static void startAppStore(Context ctx, AppInfo appInfo) {
        Intent it = new Intent(ctx, CheckUpdateService.class);
        it.setAction("com.qihoo.checkupdate.sdk.ACTION_START_APPSTORE");
        it.setData(Uri.parse("package:" + appInfo.packageName));
        it.putExtra("AutoDownload", true);
        it.putExtra("UpdateInfo", appInfo);
        ctx.startService(it);
    }
    
    @Override
    final protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Only the download branch assigns a receiver here; the check branch reads its own inside
        // handleCheckUpdate.
        ResultReceiver receiver = null;
        if ("com.qihoo.checkupdate.sdk.ACTION_START_APPSTORE".equals(action)) {
            try {
                Uri data = intent.getData();
                String packageName = data != null ? data.getEncodedSchemeSpecificPart() : null;
                // With an empty or missing package URI, nothing is opened.
                if (!TextUtils.isEmpty(packageName)) {

                    AppInfo appInfo = (AppInfo)intent.getParcelableExtra("UpdateInfo");

                    boolean autoDownload = intent.getBooleanExtra("AutoDownload", true);

                    UpdateUtils.openAppStore(this, appInfo, packageName, autoDownload);
                } else {
                    UpdateManager.isDebug();
                }
            } catch (Exception e) {
                UpdateManager.isDebug();
            }
        } else if ("com.qihoo.checkupdate.sdk.ACTION_DOWNLOAD".equals(action)) {
            // A download request that arrives while the flag is set is dropped, and no result is
            // sent to its receiver.
            if (downloading.get()) {
                UpdateManager.isDebug();
                return;
            } else {
                downloading.set(true);
            }
            // The result Bundle carries appInfo as UpdateInfo plus every extra of the request, so
            // each result the receiver gets also repeats what it sent.
            Bundle data = new Bundle();
            receiver = (ResultReceiver)intent.getParcelableExtra("ResultReceiver");
            DownloadInfo downloadInfo = (DownloadInfo)intent.getParcelableExtra("DownloadInfo");

            if (downloadInfo !=null){
                data.putParcelable("UpdateInfo",downloadInfo.appInfo);
            }
            data.putAll(intent.getExtras());
            String destPath = downloadInfo !=null ? downloadInfo.filePath : null;
            if (downloadInfo != null && !TextUtils.isEmpty(destPath)) {

                final File destFile = new File(destPath);
                // error_code starts as failure (2) and becomes -1 only on success paths. The catch
                // and finally blocks report whatever value it holds when they run.
                int error_code = 2;
                try {
                    final String url = downloadInfo.url;
                    // Returning here still runs finally, which sends 19 with code 2 when
                    // verifyInstall is false and always clears the flag.
                    if (TextUtils.isEmpty(url)) {
                        data.putString("error_msg", "服务器没有返回下载地址");
                        return;
                    }
                    if(downloadInfo.showNotification){
                        NotifyUtils.showProgress(this, downloadInfo.title, 0L, 0L);
                    }
                    data.putLong("progress", 0L);
                    data.putLong("max", 0L);
                    // The 17 result with progress 0 of max 0 signals the start before any bytes
                    // arrive.
                    sendResult(receiver, 17, data);

                    // When url equals appInfo.downloadUrl, the temporary file name comes from
                    // DownloadUtils.toFileName(url); otherwise the url itself is passed to
                    // getDownloadPath. The file is downloaded there and then renamed onto
                    // destFile.
                    File destNewFile = url.equals(downloadInfo.appInfo.downloadUrl)==true?(new File(UpdateUtils.getDownloadPath(this, DownloadUtils.toFileName(url)))):
                        (new File(UpdateUtils.getDownloadPath(this, url)));
                    // Creates the destination directory and deletes any old destFile, so the
                    // exists check after the rename reflects only this download.
                    final File parent=destFile.getParentFile();
                    if (!parent.exists()){
                        parent.mkdirs();
                    }
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    // The path that download returns, not destNewFile, is the file renamed onto
                    // destFile.
                    String destNewFilePath = DownloadUtils.download(url,destNewFile,
                            new DownloadProgressListener(this, downloadInfo, data, receiver));

                    File newFile = new File(destNewFilePath);
                    newFile.renameTo(destFile);

                    // The rename's boolean result is ignored; success is judged only by whether
                    // destFile exists afterwards.
                    if (!destFile.exists()) {
                        error_code = 2;
                        data.putString("error_msg", "Dest file not exists");
                        return;
                    }else{
                        Process process;
                        // chmod 755 on the file and then on its directory lets other users read
                        // them, which an installer running as another process needs. An
                        // interrupted waitFor is ignored.
                        process = Runtime.getRuntime().exec("chmod 755 " + destFile.getPath());
                        try {
                          process.waitFor();
                        } catch (Exception e) {
                        }
                    }
                    Process process;
                    process = Runtime.getRuntime().exec("chmod 755 " + destFile.getParent());
                    try {
                      process.waitFor();
                    } catch (Exception e) {
                    }
                    // With autoInstall set, the installer is launched and the method returns -1
                    // without waiting. With verifyInstall off, it returns -1 and finally sends the
                    // result. Otherwise control goes on to the verified install below.
                    if (downloadInfo!=null&&downloadInfo.autoInstall){
                        UpdateUtils.installApk(this, destFile.getPath());
                        error_code = -1;
                        return;
                    }
                    if (downloadInfo!=null&&!downloadInfo.verifyInstall) {
                        error_code = -1;
                        return;
                    }
                    // The flag is cleared before the blocking install wait, so update checks are
                    // not refused during the up-to-240-second wait.
                    downloading.set(false);
                    if(downloadInfo.showNotification){
                        NotifyUtils.showDownloadComplete(this, downloadInfo, destFile);
                    }

                    error_code = -1;
                    try {
                        data.putInt("error_code", -1);
                    } catch (Exception e) {}
                    // In verify mode, success is reported before installation finishes; the
                    // install outcome afterwards decides only whether the store app is opened.
                    sendResult(receiver, 19, data);

                    String currentPackageName = (downloadInfo.appInfo != null ? downloadInfo.appInfo.packageName : null);

                    boolean installSucceed = installAndVerify(this, destFile.getPath());
                    
                    if (installSucceed) {
                        UpdateUtils.openAppStore(this, downloadInfo.appInfo, currentPackageName, true);
                    }
                } catch (Throwable e) {
                    // On any failure, the partial destFile is deleted. In verify mode the 19
                    // result is sent here, before error_msg and the stack trace are added to data;
                    // in the other mode finally sends them.
                    destFile.delete();
                    UpdateManager.isDebug();
                    if (downloadInfo != null && downloadInfo.verifyInstall) {
                        if (downloadInfo.showNotification) {
                            NotifyUtils.showDownloadComplete(this, downloadInfo, destFile);
                        }
                        try {
                            data.putInt("error_code", error_code);
                        } catch (Exception ignored) {}
                        sendResult(receiver, 19, data);
                    }
                    error_code = 2;
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    data.putString("error_msg", writer.toString());
                    data.putString("ExceptionClassName", e.getClass().getName());
                    data.putString("ExceptionStackTrace", writer.toString());
                } finally {
                    // When verifyInstall is false, this block sends the single 19 result for every
                    // path that reached the try, with -1 or 2. The flag is cleared in every case.
                    if (downloadInfo!=null&&!downloadInfo.verifyInstall) {
                        if(downloadInfo.showNotification){
                            NotifyUtils.showDownloadComplete(this, downloadInfo, destFile);
                        }
                        try {
                            data.putInt("error_code", error_code);
                        } catch (Exception e) {}
                        sendResult(receiver, 19, data);
                    }
                    downloading.set(false);
                }
            } else {
                // A missing DownloadInfo or path is reported at once as failure code 2 and
                // releases the flag.
                data.putString("error_msg", "DownloadInfo or file path is null");
                data.putInt("error_code", 2);
                downloading.set(false);
                sendResult(receiver, 19, data);
            }
        } else if ("com.qihoo.checkupdate.sdk.ACTION_CHECKUPDATE".equals(action)) {
            handleCheckUpdate(intent);
        } else if ("com.qihoo.checkupdate.sdk.ACTION_INSTALL_OR_OPEN_APPSTORE".equals(action)) {
            try {
                Uri data = intent != null ? intent.getData() : null;
                String path = data != null ? data.getPath() : null;
    
                // The file at the URI path is parsed as an APK archive only if it exists; info
                // stays null otherwise, which routes the request to the else branch below.
                PackageInfo info = null;
                if ((path != null) && new File(path).exists()) {
                    info = getPackageManager().getPackageArchiveInfo(path, 0);
                }
                // This branch handles an archive whose package is the store app itself.
                if (info != null && "com.qihoo.appstore".equals(info.packageName)) {
                    DownloadInfo downloadInfo = (DownloadInfo)intent.getParcelableExtra("DownloadInfo");
                    AppInfo appStoreInfo = downloadInfo.appInfo;
                    if (UpdateManager.isAppStoreInstalled(this)) {
                        if (downloadInfo != null && appStoreInfo != null) {
                            // If the store app is already installed, it is opened; auto-download
                            // is requested only when UpdateUtils.isDownloaded reports that its APK
                            // is not yet downloaded.
                            boolean calling = !UpdateUtils.isDownloaded(this, appStoreInfo);
                            UpdateUtils.openAppStore(this, appStoreInfo, appStoreInfo.packageName, calling);
                        }
                        return;
                    } else if ((path == null) || !new File(path).exists()) {
                        return;
                    } else {
                        // The package comparison ignores case. In verify mode, the code installs,
                        // waits and opens the store on success; otherwise it falls through to an
                        // ACTION_VIEW intent with the original URI and MIME type, leaving
                        // installation to whichever activity handles it.
                        if (appStoreInfo != null && ("com.qihoo.appstore").equalsIgnoreCase(downloadInfo.packageName)) {
                            if (downloadInfo != null && downloadInfo.verifyInstall) {
                                if(installAndVerify(this, path)){
                                    UpdateUtils.openAppStore(this, appStoreInfo, appStoreInfo.packageName, true);
                                }
                                return;
                            }
                        }
    
                        try {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.setDataAndType(data, intent.getType());
                            startActivity(intent2);
                        } catch (Exception e) {
                            if (UpdateManager.isDebug()) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    DownloadInfo downloadInfo = (DownloadInfo)intent.getParcelableExtra("DownloadInfo");
                    if (path == null) {
                        return;
                    } else if (!new File(path).exists()) {
                        return;
                    } else if ((downloadInfo == null) || (info == null)) {
                        return;
                    } else if (UpdateUtils.isNewerVersion(this, info.packageName, info.versionCode)) {
                        try {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.setDataAndType(data, intent.getType());
                            startActivity(intent2);
                        } catch (Exception e) {
                            if (UpdateManager.isDebug()) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Requests with an unknown action are not acted on.
            if (UpdateManager.isDebug()) {
                new StringBuilder("onStart intent=").append(intent.toUri(0)).append(",fail,no action...");
            }
        }
    }

    /**
     * Synchronized on the service instance. It fetches JSON from the check URL, builds an AppInfo
     * and overwrites its packageName with the requested one. Depending on the flags, it opens the
     * dialog activity or posts a notification. error_code becomes -1 once a response is parsed,
     * even when no update exists.
     */
    private synchronized void handleCheckUpdate(Intent intent) {
        ResultReceiver receiver = intent != null ? (ResultReceiver)intent.getParcelableExtra("ResultReceiver") : null;
        Bundle data = new Bundle();
        int error_code = 2;
        try {
            // Skipped while a download runs; finally still sends 19 with code 2, and no error_msg,
            // if a receiver was supplied.
            if (downloading.get()) {
                UpdateManager.isDebug();
                return;
            } else {
                Uri uri = intent.getData();
                String packageName = uri != null ? uri.getEncodedSchemeSpecificPart() : null;

                boolean showNotification = intent.getBooleanExtra("notification", false);
                boolean autoShowDialogOrNotification = intent.getBooleanExtra("autoShowDialogOrNotification",true);
                if (TextUtils.isEmpty(packageName)) {

                    UpdateManager.isDebug();
                    data.putString("error_msg", "doCheckupdate packageName is null,return");
                    return;
                }

                String msg = DownloadUtils.httpGet(UpdateUtils.getCheckUpdateUrl(this,packageName));

                if (!TextUtils.isEmpty(msg)) {
                    AppInfo info = new AppInfo(new JSONObject(msg));
                    info.packageName = packageName;
                    data.putParcelable("UpdateInfo", info);
                    // With autoShowDialogOrNotification false, nothing is shown and the caller
                    // only receives UpdateInfo in the Bundle.
                    if (info.hasUpdate && autoShowDialogOrNotification) {
                        // has new version
                        if (!showNotification) {
                            Intent intent2 = new Intent(this, CheckUpdateAcitivty.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.putExtra("UpdateInfo", info);
                            startActivity(intent2);
                        } else if (info.hasUpdate) {
                                try {
                                    // getApplicationInfo throws if the package isn't installed.
                                    // The catch then drops the notification, but the check still
                                    // counts as a success.
                                    PackageManager pckMan = getPackageManager();
                                    CharSequence sequence = pckMan
                                            .getApplicationLabel(pckMan.getApplicationInfo(info.packageName, 0));

                                    String message = null;
                                    String title = ResourceUtils.getString("appstore_notification_title_found_new_version", TextUtils.isEmpty(sequence) ? "" : sequence);
                                    if(info.hasPatch){
                                        long patch_size = 0L;
                                        long size = info.size;
                                        // The message shows size minus savedSize. For example,
                                        // size 10,000,000 and savedSize 7,000,000 give a patch of
                                        // 3,000,000 bytes, formatted for display.
                                        patch_size = size - info.savedSize;
                                        message = ResourceUtils.getString("appstore_notification_message_found_new_version_patch",
                                                info.versionName, Formatter.formatFileSize(this, patch_size));
                                    }else{
                                        message = ResourceUtils.getString("appstore_notification_message_found_new_version_speed",
                                                info.versionName, Formatter.formatFileSize(this, info.size));                                     
                                    }
                                    Intent intent2 = new Intent(this, CheckUpdateAcitivty.class);
                                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent2.putExtra("UpdateInfo", info);
                                    // The request code comes from the current time cast to int, so
                                    // each notification gets its own PendingIntent instead of
                                    // replacing the extras of an earlier one.
                                    NotifyUtils.showNotification(this,title, message,
                                            PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                                                    intent2, PendingIntent.FLAG_UPDATE_CURRENT));

                                } catch (Throwable e) {
                                    UpdateManager.isDebug();
                                }
                        }
                    }
                    error_code = -1;
                } else {
                    UpdateManager.isDebug();
                    data.putString("error_msg", "HTTP response is null");
                }
            }
        } catch (Throwable e) {
            UpdateManager.isDebug();
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            data.putString("error_msg", writer.toString());
            data.putString("Exception", e.getClass().getName());
            data.putString("ExceptionStackTrace", writer.toString());
        } finally {
            // A result is sent only when the caller supplied a receiver, whichever way the try
            // exited.
            if (receiver != null) {
                try {
                    data.putInt("error_code",error_code);
                } catch (Exception e) {}
                sendResult(receiver, 19, data);
            }
        }
    }
    
    /**
     * A null receiver is ignored, so callers may pass one unconditionally.
     */
    static void sendResult(ResultReceiver receiver, int resultCode, Bundle data) {
        if (receiver != null) {            
            receiver.send(resultCode, data);
        }
    }

    /**
     * Throws AndroidRuntimeException when the file can't be parsed as an APK; the callers' catch
     * blocks handle it. The receiver is registered on the application context before the installer
     * starts, so the added broadcast can't arrive before someone is listening.
     */
    private static boolean installAndVerify(Context ctx, String path) {
        PackageInfo info = ctx.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) {
            throw new AndroidRuntimeException("Can not parse the file " + path + " as apk");
        }
        String packageName = info.packageName;
        Object lock = new Object();
        PackageAddedReceiver receiver = new PackageAddedReceiver(lock, packageName);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_ADDED broadcasts carry a package: data URI, and a filter with no data scheme
        // does not match intents that have data.
        intentFilter.addDataScheme("package");
        Context appContext = ctx.getApplicationContext();
        appContext.registerReceiver(receiver, intentFilter);
        UpdateUtils.installApk(ctx, path);
        // Object.wait must be called while holding the lock's monitor. The wait ends when the lock
        // is notified or after 240 seconds; PackageAddedReceiver is built with the same lock and
        // the package name.
        synchronized (lock) {
            try {
                lock.wait(240L * 1000L);
            } catch (Throwable e) {
            }
        }
        try {
            ctx.getApplicationContext().unregisterReceiver(receiver);
        } catch (Throwable ignored) {
        }
        // The result comes from checking the installed packages, not from the broadcast, so an
        // install that ends without waking the lock still counts.
        return UpdateUtils.isPackageInstalled(ctx, packageName);
    }
    
}
