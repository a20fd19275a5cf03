/*
 * Pulls a server error message out of a failed Volley response body and shows it as a short toast.
 * Nothing is shown when there is no body or the JSON has no message field.
 */
package com.solvatro.app.ejianlian.coach.util;

import android.content.Context;

import com.android.volley.VolleyError;

public class ErrorHandler {

    public static void handleError(Context context, VolleyError error) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            String jsonString = new String(error.networkResponse.data);
            String message = JsonParser.getInstance(context).parseMessage(jsonString);
            if (message != null) {
                ToastUtils.showToast(context, message);
            }
        }
    }
}
