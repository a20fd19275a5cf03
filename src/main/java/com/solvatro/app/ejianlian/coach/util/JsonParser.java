/*
 * A lazily created shared instance that turns JSON text into lists of order, evaluation-order and
 * history-archive beans with Gson TypeTokens, and pulls the message field out of an error body.
 * The list parsers guard their input differently: evaluation orders have no guard, orders return
 * null for null or empty text, and archives return null for null text or exactly "[]".
 */
package com.solvatro.app.ejianlian.coach.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvatro.app.ejianlian.coach.bean.EvaluationOrderBean;
import com.solvatro.app.ejianlian.coach.bean.HistoryArchiveBean;
import com.solvatro.app.ejianlian.coach.bean.OrderBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    public static JsonParser jsonParser;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static JsonParser getInstance(Context context) {
        if (jsonParser == null) {
            jsonParser = new JsonParser();
        }
        return jsonParser;
    }

    /**
     * Parse EvaluationOrder From Json
     */
    public List<EvaluationOrderBean> parseEvaluationOrders(String json) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<EvaluationOrderBean>
        // at runtime, so Gson builds beans rather than maps.
        List<EvaluationOrderBean> orders = gson.fromJson(json, new TypeToken<ArrayList<EvaluationOrderBean>>() {
        }.getType());
        return orders;
    }

    /**
     * Parse Order From Json
     */
    public List<OrderBean> parseOrders(String json) {
        List<OrderBean> orders = null;
        // Null or empty text yields null rather than an empty list, so callers must check for
        // null.
        if (json != null && !json.equals("")) {
            Gson gson = new Gson();
            orders = gson.fromJson(json, new TypeToken<ArrayList<OrderBean>>() {
            }.getType());
        }
        return orders;
    }

    /**
     * Parse Archive From Json
     */
    public List<HistoryArchiveBean> parseArchives(String json) {
        List<HistoryArchiveBean> archives = null;
        // Only the exact literal "[]" is short-circuited to null. Text such as "[ ]" goes to Gson
        // and yields an empty list.
        if (json != null && !json.equals("[]")) {
            Gson gson = new Gson();
            archives = gson.fromJson(json, new TypeToken<ArrayList<HistoryArchiveBean>>() {
            }.getType());
        }
        return archives;
    }

    /**
     * 解析message
     */
    public String parseMessage(String json) {
        String message = null;
        if (json != null && !TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    // isNull is true when the key is absent or holds JSON null; either way message
                    // stays null and nothing is shown.
                    if (!jsonObject.isNull("message")) {
                        message = (String) jsonObject.get("message");
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is logged, and the method returns null.
                e.printStackTrace();
            }
        }
        return message;
    }
}
