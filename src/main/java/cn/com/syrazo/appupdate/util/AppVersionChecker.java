/*
 * Checks the app's version against the one the server reports and, when the server's is newer,
 * takes the user through upgrading: a confirm dialog, a download dialog with a progress bar, then
 * the system installer. checkVersion starts the chain. Its response callback calls
 * showUpgradeConfirmDialog, whose upgrade button calls showDownloadProgressDialog, whose
 * completion callback calls installApp. On Android 8.0 and later installApp may first send the
 * user to the unknown-sources permission page, and getFileUri turns the downloaded file into a URI
 * the installer can read.
 */
package cn.com.syrazo.appupdate.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import cn.com.syrazo.appupdate.R;
import cn.com.syrazo.appupdate.network.AsyncDownloader;
import cn.com.syrazo.appupdate.network.Requests;
import cn.com.syrazo.appupdate.network.ResponseParser;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionChecker {

    private static AppVersionChecker instance;
    private static final Object LOCK = new byte[0];
    public static String key;
    public static String secret;

    /**
     * Overwrites the static key and secret on every call, even when the instance already exists,
     * and creates the single shared instance under LOCK only on the first call.
     */
    public static AppVersionChecker newInstance(String key, String secret) {
        AppVersionChecker.key = key;
        AppVersionChecker.secret = secret;
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AppVersionChecker();
                }
            }
        }
        return instance;
    }

    /**
     * 安装app
     *
     * @param filePath apk文件路径
     */
    private static void installApp(Context context, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final boolean canRequestPackageInstalls = context.getPackageManager().canRequestPackageInstalls();
            // Without the permission nothing is installed: confirming the dialog opens the
            // settings page and then ends this process, so the upgrade flow stops there.
            if (!canRequestPackageInstalls) {
                // 打开安装未知应用权限
                ViewUtils.newConfirmDialog(context, R.string.open_permission_unknown_source, (dialog, which) -> {
                    startInstallPermissionSettingActivity(context);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }).show();
            } else {
                doInstall(context, filePath);
            }
        } else {
            doInstall(context, filePath);
        }
    }

    private static void doInstall(Context context, String filePath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = new File(filePath);

        // The read grant lets the installer open the content URI that getFileUri returns on
        // Android 7.0 and later.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getFileUri(context, file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 打开应用未知来源安装权限设置页面
     */
    private static void startInstallPermissionSettingActivity(Context context) {
        // The context must be an AppCompatActivity, because the page is opened through a cast to
        // call startActivityForResult; the package: URI opens the page for this app only, and the
        // result returns with request code 256.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // 注意这个是8.0新API
        ((AppCompatActivity) context).startActivityForResult(intent, 256);
    }

    /**
     * 解决安卓7.0以上版本文件访问权限问题
     *
     * @param file 要安裝的文件
     * @return 应用的Uri
     */
    public static Uri getFileUri(Context context, File file) {
        Uri apkUri;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            apkUri = Uri.fromFile(file);
        } else {
            // The authority is the package name plus .provider, so a FileProvider with exactly
            // that authority must be declared, or getUriForFile throws.
            apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        }
        return apkUri;
    }

    public void checkVersion(Context context, Activity activity, String version) {
        // The response callback does the comparison; a response the parser rejects and a request
        // error both show the same failure toast.
        Requests.appVersionCheck("", response -> {
            ResponseParser parser = new ResponseParser(response);
            LogUtils.d(response.toString());
            if (parser.isOk()) {
                try {
                    JSONObject versionInfo = response.getJSONObject("AppVersion");
                    String serverVersion = versionInfo.optString("Version");
                    // Compares part by part as numbers, so 1.10.0 is newer than 1.9.0; a missing part counts as 0.
                    String[] serverParts = serverVersion.split("\\."), appParts = version.split("\\.");
                    int compare = 0;
                    // Stops at the first part that differs: app 1.2 against server 1.2.1 ties on 1
                    // and 2, then compares 0 with 1 and gets -1, so an upgrade is offered.
                    for (int i = 0; compare == 0 && i < Math.max(serverParts.length, appParts.length); i++) {
                        compare = Integer.compare(versionPart(appParts, i), versionPart(serverParts, i));
                    }
                    LogUtils.d("appVersion: %s    serverVersion: %s", version, serverVersion);
                    boolean needUpgrade = compare < 0;
                    if (needUpgrade) {
                        String versionDesc = versionInfo.optString("VersionDescription");
                        String apkUrl = versionInfo.optString("Link");
                        // Only an IsAutoUpgrade of exactly 1 forces the upgrade; a missing field
                        // reads as 0.
                        boolean isForce = versionInfo.optInt("IsAutoUpgrade") == 1;

                        showUpgradeConfirmDialog(context, serverVersion, apkUrl, versionDesc, isForce, activity);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            } else {
                Toasts.show(context, "检查版本失败");
            }
        }, error -> {
            Toasts.show(context, "检查版本失败");
        });
    }

    /**
     * A part the version doesn't have counts as 0.
     */
    private static int versionPart(String[] parts, int index) {
        // Throws NumberFormatException for a part with non-digits such as 2-beta; checkVersion
        // catches it.
        return index < parts.length ? Integer.parseInt(parts[index]) : 0;
    }

    private void showUpgradeConfirmDialog(Context context, String version, String url, String desc, boolean isForce, Activity activity) {
        // In a forced upgrade the second button is labelled exit, and pressing it also finishes
        // the activity.
        int btnMsg = isForce ? R.string.exit : R.string.not_upgrade;
        Dialog dialog = ViewUtils.newConfirmDialog(activity, desc, R.string.upgrade_wow, btnMsg, (upgradeDialog, which) -> {
            showDownloadProgressDialog(activity, version, url);
            upgradeDialog.dismiss();
        }, (upgradeDialog, which) -> {
            upgradeDialog.dismiss();
            if (isForce) {
                activity.finish();
            }
        });
        // Turning cancel off after creation means neither the back key nor an outside touch can
        // close the dialog, so the user must pick one of the two buttons.
        dialog.setCancelable(false);

        dialog.setTitle("新版本：" + version);
        dialog.show();
    }

    private void showDownloadProgressDialog(final Context context, String version, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.number_progressbar);
        Dialog d = builder.create();
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        // The timestamp in the name gives each download its own file.
        File file = new File(context.getExternalFilesDir(null), "OCSS-Store" + version + "_" + System.currentTimeMillis() + ".apk");
        d.show();
        AsyncDownloader downloader = new AsyncDownloader();
        downloader.setDownloadListener(new AsyncDownloader.AsyncDownloadListener() {
            @Override
            public void onDownloading(int downloadPercent, long downloadLen, long requestLen) {
                // The progress bar is looked up in the dialog's inflated layout on every update.
                NumberProgressBar progressBar = d.findViewById(R.id.number_progressbar);
                progressBar.setProgress(downloadPercent);
            }

            @Override
            public void onDownloadComplete(String url, boolean isComplete) {
                d.dismiss();
                // An incomplete download only closes the dialog; nothing is installed and no
                // message is shown.
                if (isComplete) {
                    installApp(context, file.getAbsolutePath());
                }
            }
        });

        downloader.execute(url, file.getAbsolutePath());

    }
}
