/*
 * Base activity that holds the shared dialog fields and app-wide checks. It builds the index URL
 * from string resources and the package version name. onCreate sets a white status bar with dark
 * icons and registers a non-exported receiver, which onDestroy unregisters, so the finish-all and
 * stop-progress broadcasts can close the activity or its progress dialog. Each onResume runs a
 * root check and, if it finds root, shows a dialog that cannot be dismissed whose only button goes
 * to ExitClickListener.
 */
package app.handlers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.activity.ComponentActivity;

import java.io.File;
import java.lang.reflect.Method;

import dialog.ImageHolder;
import kr.telnevel.mall.app.R;
import listener.ExitClickListener;

public class MediaActivity extends ComponentActivity {
    /**
     * Both dialog fields are read and written by DialogTask while it holds this activity's lock;
     * null means no dialog is showing.
     */
    public ImageHolder progressDialog;
    public NetworkErrorDialog networkErrorDialog;

    public final FinishReceiver finishReceiver = new FinishReceiver();

    public final String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Used when the package's own info cannot be read, so the index URL always has a version
        // value.
        return "1.0.0";
    }

    public final String getIndexUrl() {
        // For example, with index R, media param m and version name v, this gives R?m&version=v;
        // getIndexUrlWithSlash gives R/?m&version=v.
        return getString(R.string.index_url) + "?" + getString(R.string.media_param) + "&version=" + getVersionName();
    }

    public final String getIndexUrlWithSlash() {
        return getString(R.string.index_url) + "/?" + getString(R.string.media_param) + "&version=" + getVersionName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // Dark status-bar icons are requested so that they stay readable on the white bar set
            // next.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            int color = Color.WHITE;
            window.setStatusBarColor(color);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kr.telnevel.mall.app.ACTION_FINISH_ALL");
        intentFilter.addAction("kr.telnevel.mall.app.ACTION_STOP_PROGRESS");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The registration must
        // be undone in onDestroy, which unregisters it.
        registerReceiver(finishReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // an insecure build (ro.secure=0) counts as rooted without looking for su
        boolean isRooted = true;

        final String SU = "su";
        // The check passes as soon as an su binary exists at any one of these paths.
        final String[] locations = {
                "/sbin/" + SU,
                "/system/bin/" + SU,
                "/system/xbin/" + SU,
                "/data/local/xbin/" + SU,
                "/data/local/bin/" + SU,
                "/system/sd/xbin/" + SU,
                "/system/bin/failsafe/" + SU,
                "/data/local/" + SU
        };

        boolean checkRoot = true;
        // SystemProperties is read through reflection. Any failure leaves checkRoot true, so the
        // file scan still runs.
        try {
            @SuppressLint("PrivateApi")
            Class<?> SysProperties = Class.forName("android.os.SystemProperties");
            @SuppressLint("DiscouragedPrivateApi")
            Method SysGetMethod = SysProperties.getMethod("get", String.class);

            Object getPropertyValue = SysGetMethod.invoke(null, "ro.secure");

            String property = (getPropertyValue == null) ? null : (String)getPropertyValue;
            if(property != null && "0".equals(property)) checkRoot = false;

        } catch (Throwable ignore) {}


        if(checkRoot)
        {
            isRooted = false;
            for(String location: locations)
            {
                if (new File(location).exists())
                {
                    isRooted = true;
                    break;
                }
            }
        }
        // The check runs on every resume, so a rooted device sees the dialog again each time it
        // returns to the activity.
        if(isRooted)
        {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled, so OK, handled by ExitClickListener mode 2, is
                // the only way to close it.
                builder.setMessage(R.string.rooting_error).setPositiveButton(android.R.string.ok, new ExitClickListener(this, 2));
                builder.setCancelable(false);
                builder.create().show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Inner receiver that acts on this activity: finish-all finishes it, and stop-progress posts
     * DialogTask mode 0 to dismiss its progress dialog.
     */
    class FinishReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("kr.telnevel.mall.app.ACTION_FINISH_ALL".equals(action))
            {
                finish();
            }
            else if("kr.telnevel.mall.app.ACTION_STOP_PROGRESS".equals(action))
            {
                runOnUiThread(new DialogTask(MediaActivity.this, 0));
            }
        }
    }
}
