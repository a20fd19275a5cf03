/*
 * Persists the signed-in coach's profile in SharedPreferences through SpUtils under the fixed keys
 * uid, nickName, telephone, image, birthday, sex and idCard. Saving writes only fields that are
 * set, so a partial bean leaves earlier values in place. Clearing overwrites existing keys with 0
 * or an empty string instead of removing them. Login state is judged only by a nonzero uid.
 */
package com.solvatro.app.ejianlian.coach.util;

import android.content.Context;

import com.solvatro.app.ejianlian.coach.bean.CoachBean;

/**
 * CoacherInfo 保存类
 */
public class CoachInfoStore {

    public static void saveCoachInfo(Context context, CoachBean coachBean) {
        // An id of 0 counts as unset and is not written, so a previously stored uid survives this
        // call.
        if (coachBean.getId() != 0) {
            SpUtils.putLong(context, "uid", coachBean.getId());
        }
        // Null fields are skipped, so a save never erases a stored value; only clearCoachInfo
        // resets them.
        if (coachBean.getNickName() != null) {
            SpUtils.putString(context, "nickName", coachBean.getNickName());
        }
        if (coachBean.getTelephone() != null) {
            SpUtils.putString(context, "telephone", coachBean.getTelephone());
        }
        if (coachBean.getImage() != null) {
            SpUtils.putString(context, "image", coachBean.getImage());
        }
        if (coachBean.getBirthday() != null) {
            SpUtils.putString(context, "birthday", coachBean.getBirthday());
        }
        if (coachBean.getSex() != null) {
            SpUtils.putString(context, "sex", coachBean.getSex());
        }
        if (coachBean.getIdCard() != null) {
            SpUtils.putString(context, "idCard", coachBean.getIdCard());
        }
    }

    /**
     * Restores only image, nickName, telephone and idCard. uid, birthday and sex stay at
     * CoachBean's defaults in the returned bean.
     */
    public static CoachBean loadCoachInfo(Context context) {
        CoachBean coachBean = new CoachBean();
        // The containsKey guards leave setters uncalled for keys never written. After
        // clearCoachInfo the keys still exist, so the bean receives empty strings.
        if (SpUtils.containsKey(context, "image")) {
            coachBean.setImage(SpUtils.getString(context, "image"));
        }
        if (SpUtils.containsKey(context, "nickName")) {
            coachBean.setNickName(SpUtils.getString(context, "nickName"));
        }
        if (SpUtils.containsKey(context, "telephone")) {
            coachBean.setTelephone(SpUtils.getString(context, "telephone"));
        }
        if (SpUtils.containsKey(context, "idCard")) {
            coachBean.setIdCard(SpUtils.getString(context, "idCard"));
        }
        return coachBean;
    }

    /**
     * Only keys already present are touched. containsKey stays true for them afterwards.
     */
    public static void clearCoachInfo(Context context) {
        if (SpUtils.containsKey(context, "uid")) {
            SpUtils.putLong(context, "uid", 0);
        }
        if (SpUtils.containsKey(context, "image")) {
            SpUtils.putString(context, "image", "");
        }
        if (SpUtils.containsKey(context, "nickName")) {
            SpUtils.putString(context, "nickName", "");
        }
        if (SpUtils.containsKey(context, "telephone")) {
            SpUtils.putString(context, "telephone", "");
        }
        if (SpUtils.containsKey(context, "idCard")) {
            SpUtils.putString(context, "idCard", "");
        }
        if (SpUtils.containsKey(context, "birthday")) {
            SpUtils.putString(context, "birthday", "");
        }
        if (SpUtils.containsKey(context, "sex")) {
            SpUtils.putString(context, "sex", "");
        }
    }

    public static boolean isLoggedIn(Context context, boolean autoFinish) {
        // getLong defaults to 0, so a missing uid and a cleared one both read as logged out.
        return SpUtils.getLong(context, "uid") != 0;
    }
}
