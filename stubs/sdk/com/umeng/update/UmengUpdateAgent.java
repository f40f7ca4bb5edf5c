// Stand-in for Umeng's update SDK (com.umeng.update): update() compares the app's versionCode with
// the newest version named in stubs/umeng/umeng.properties (update.versionCode, .versionName,
// .log) and answers the listener later on the main thread: 0 with the newer version, or 1 (none).
// The update dialog's buttons only report to the dialog listener; nothing is downloaded.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class UmengUpdateAgent {

    private static boolean autoPopup = true;
    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;

    public static void setDefault() {
        autoPopup = true;
        updateListener = null;
        dialogListener = null;
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    /**
     * Unlike Umeng's SDK, which checks for updates over the network, no request is made here, so
     * the listener only ever gets 0 or 1 and never a time-out status.
     */
    public static void update(final Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Properties newest = new Properties();
            try (Reader in = new InputStreamReader(UmengUpdateAgent.class.getResourceAsStream("/umeng.properties"), "UTF-8")) {
                newest.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int versionCode;
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            UpdateResponse response = null;
            if (Integer.parseInt(newest.getProperty("update.versionCode", "0")) > versionCode) {
                response = new UpdateResponse(newest.getProperty("update.versionName"), newest.getProperty("update.log"));
            }
            if (updateListener != null) {
                updateListener.onUpdateReturned(response == null ? 1 : 0, response);
            }
            if (autoPopup && response != null) {
                showUpdateDialog(context, response);
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        DialogInterface.OnClickListener click = (dialog, which) -> {
            if (dialogListener != null) {
                dialogListener.onClick(which == DialogInterface.BUTTON_POSITIVE ? 5
                        : which == DialogInterface.BUTTON_NEGATIVE ? 6 : 7);
            }
        };
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("立即更新", click)
                .setNegativeButton("以后再说", click)
                .setNeutralButton("忽略该版", click)
                .show();
    }
}
