/*
 * Reads this app's own package metadata from PackageManager (label, package name, version code,
 * version name) and asks a remote endpoint whether an update exists. checkUpdate builds a GET URL
 * from the package name and version code and queues a GsonRequest that maps the JSON reply to
 * AppBean. A non-null result is forwarded to the listener on the queue's delivery thread; errors
 * are only logged.
 */
package com.solvatro.app.ejianlian.coach.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solvatro.app.ejianlian.coach.bean.AppBean;

public class AppUtils {

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            // Looks the package up by the context's own package name and takes packageName from
            // the returned info.
            String packageName = pm.getPackageInfo(
                    context.getPackageName(), 0).packageName;
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (String) pm.getApplicationLabel(info);
    }

    public static String getPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = null;
        try {
            packageName = pm.getPackageInfo(
                    context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Returns 0 when the lookup throws any exception.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = "";
        PackageManager pm = context.getPackageManager();
        try {
            // ---get the package info---
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void checkUpdate(RequestQueue queue, Context context, final AppUpdateListener listener) {
        // The query sends the package name as appId, system=android and the installed versionCode,
        // so the server can compare against the installed build.
        String url = "https://open.vendor.example/api/appInfo/check?appId=" + getPackageName(context) + "&system=android" +
                "&versionCode=" + getVersionCode(context);
        queue.add(new GsonRequest<AppBean>(Request.Method.GET, url,
                AppBean.class, new Response.Listener<AppBean>() {
            @Override
            public void onResponse(AppBean response) {
                handleResult(response);
            }

            // Drops a null response and skips a null listener, so onResult only sees a parsed
            // AppBean.
            public void handleResult(AppBean appBean) {
                if (appBean != null && listener != null) {
                    listener.onResult(appBean);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network or parse failure only a log line is written. The listener gets no
                // callback, so callers cannot tell a failure from "no reply yet".
                Log.e("tag", "error");
            }
        }));
    }

    public interface AppUpdateListener {
        void onResult(AppBean appBean);
    }
}
