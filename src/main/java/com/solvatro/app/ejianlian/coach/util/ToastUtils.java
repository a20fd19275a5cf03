/*
 * Shows a toast at once, with the short duration by default. The caller's thread needs a Looper,
 * usually the main thread.
 */
package com.solvatro.app.ejianlian.coach.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastUtils {

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

}
