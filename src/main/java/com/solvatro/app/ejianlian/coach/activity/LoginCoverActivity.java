/*
 * Shows a fullscreen cover image that loops endlessly between a scale animation and a fade-out
 * animation, each stretched to 8000 ms, with a button that opens LoginActivity. The back key exits
 * the app at once.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solvatro.app.ejianlian.coach.MyApplication;
import com.solvatro.app.ejianlian.coach.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login_cover)
public class LoginCoverActivity extends BaseActivity implements Animation.AnimationListener {

    @ViewInject(R.id.iv_login_cover)
    private ImageView coverImage;
    private Animation scaleAnimation, fadeOutAnimation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除应用的标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before any content view exists, so this and the
        // fullscreen flag precede super.onCreate, which in turn must run before initAnimations
        // uses the injected coverImage.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initAnimations();
    }

    private void initAnimations() {
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.lens_to_focus_scale);
        // setDuration overrides whatever duration the animation resource declares.
        scaleAnimation.setDuration(8000);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.lens_to_focus_fadeout);
        fadeOutAnimation.setDuration(8000);
        coverImage.startAnimation(scaleAnimation);
        // Both animations share this activity as listener; onAnimationEnd tells them apart by
        // identity.
        scaleAnimation.setAnimationListener(this);
        fadeOutAnimation.setAnimationListener(this);
    }

    @Event(R.id.btn_login)
    private void loginClick(View view) {//进入系统
        startTargetActivity(LoginActivity.class, null);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Scale end starts the fade-out and fade-out end restarts the scale, so the image cycles
        // every 16 seconds for as long as the activity runs.
        if (animation == scaleAnimation) {
            coverImage.startAnimation(fadeOutAnimation);
        } else {
            coverImage.startAnimation(scaleAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stop = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            stop = true;
            // Exits the app directly instead of returning to a previous screen.
            MyApplication.getInstance().exitApp();
        }
        return stop ? true : super.onKeyDown(keyCode, event);
    }
}
