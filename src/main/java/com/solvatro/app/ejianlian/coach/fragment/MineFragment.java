/*
 * Shows the stored coach profile (avatar, nickname, phone and ID card) and opens the
 * password-reset and settings screens. The profile is read once in onActivityCreated from
 * CoachInfoStore, and each view is set only when its value is non-null. Phone and ID card text
 * pass through maskText first. Click handlers are bound to layout IDs through xUtils @Event
 * annotations.
 */
package com.solvatro.app.ejianlian.coach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.ImageOptions;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.activity.ResetOrFindPdActivity;
import com.solvatro.app.ejianlian.coach.activity.SettingActivity;
import com.solvatro.app.ejianlian.coach.bean.CoachBean;
import com.solvatro.app.ejianlian.coach.util.CoachInfoStore;
import com.solvatro.app.ejianlian.coach.view.RoundImageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {
    @ViewInject(R.id.iv_mine_head)
    private RoundImageView avatarView;
    @ViewInject(R.id.tv_mine_nick)
    private TextView nickView;
    @ViewInject(R.id.tv_mine_name)
    private TextView nameView;
    @ViewInject(R.id.tv_mine_phone)
    private TextView phoneView;
    @ViewInject(R.id.tv_mine_id_card)
    private TextView idCardView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The profile comes from local storage, so no request is made here.
        CoachBean coachInfo = CoachInfoStore.loadCoachInfo(context);
        if (coachInfo.getImage() != null) {
            ImageOptions.imageLoader.displayImage(coachInfo.getImage(), avatarView, ImageOptions.headOptions);
        }
        if (coachInfo.getNickName() != null) {
            nickView.setText(coachInfo.getNickName());
            // Both the nickname view and the name view show the nickname.
            nameView.setText(coachInfo.getNickName());
        }
        if (coachInfo.getTelephone() != null) {
            // Positions 3 to 6 are masked, so an 11-character value such as "abcdefghijk" becomes
            // "abc****hijk".
            phoneView.setText(maskText(coachInfo.getTelephone(),3,6));
        }
        if (coachInfo.getIdCard() != null) {
            // Positions 3 to 14 are masked, so an 18-character value keeps only its first three
            // and last three characters.
            idCardView.setText(maskText(coachInfo.getIdCard(),3,14));
        }
    }

    // replaces the characters at positions start..end (inclusive) with '*'
    private String maskText(String src,int start,int end){
        // Only indices below src.length() are visited, so a range past the end is clipped, and a
        // string shorter than start comes back unchanged.
        String retVal="";
        for (int i=0;i<src.length();i++){
            char c=src.charAt(i);
            if (i>=start&&i<=end){
                retVal+="*";
            }else {
                retVal+=c;
            }
        }
        return retVal;
    }

    @Event(value = R.id.ll_mine_reset_pd)
    private void resetPdClick(View v) {
        Bundle b = new Bundle();
        // The reset screen gets the password tab's title string as the "title" extra.
        b.putString("title", getResources().getString(R.string.mine_tab_pwd));
        launchActivity(ResetOrFindPdActivity.class, b);
    }

    @Event(value = R.id.ll_mine_setting)
    private void settingClick(View v) {
        // Settings opens with no extras.
        launchActivity(SettingActivity.class, null);
    }

}
