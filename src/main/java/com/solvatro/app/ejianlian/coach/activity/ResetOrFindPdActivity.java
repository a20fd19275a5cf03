/*
 * Resets a coach password by SMS code, with the screen and button text supplied by the caller as
 * the "title" extra. Requesting a code starts a 60-second countdown that locks the code button and
 * POSTs the phone number to the send-code endpoint. Saving checks all four fields, matching
 * passwords and length, then POSTs phone, new password and code; on success a dialog shows for
 * 2000 ms before LoginCoverActivity opens. The countdown is cancelled in onDestroy.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.bean.StatusBean;
import com.solvatro.app.ejianlian.coach.util.ErrorHandler;
import com.solvatro.app.ejianlian.coach.util.GsonRequest;
import com.solvatro.app.ejianlian.coach.util.ToastUtils;
import com.solvatro.app.ejianlian.coach.view.ResetPwdDialog;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_password_reset)
public class ResetOrFindPdActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.edit_msg_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.edit_msg_new_pwd)
    private EditText newPwdEdit;
    @ViewInject(R.id.edit_msg_pwd_again)
    private EditText pwdAgainEdit;
    @ViewInject(R.id.edit_msg_code)
    private EditText codeEdit;
    @ViewInject(R.id.btn_get_msgcode)
    private Button getMsgCodeButton;
    @ViewInject(R.id.btn_reset_password)
    private Button resetButton;
    @ViewInject(R.id.iv_right_indic)
    private ImageView rightIndicator;
    @ViewInject(R.id.iv_left_indic)
    private ImageView leftIndicator;
    /**
     * Latest countdown started by the code button, kept so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightIndicator.setVisibility(View.GONE);
        initViews();
    }

    private void initViews() {//初始化UI
        // The same text labels the title bar and the submit button, so the caller's "title" extra
        // decides which flow the screen presents.
        String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        leftIndicator.setImageResource(R.drawable.ic_coach_title_close);
        resetButton.setText(title);
    }

    @Event(R.id.iv_left_indic)
    protected void closeClick(View view) {//关闭
        finish();
    }

    @Event(R.id.btn_reset_password)
    private void resetPasswordClick(View view) {//保存重置或新密码
        String phone = phoneEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        String pwdAgain = pwdAgainEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // All four fields must be non-empty, then the two passwords must match exactly after
        // trimming, then the length rule applies; each failure stops before any request is made.
        if (checkNotEmpty(phone, phoneEdit) && checkNotEmpty(newPwd, newPwdEdit)
                && checkNotEmpty(pwdAgain, pwdAgainEdit) && checkNotEmpty(code, codeEdit)) {
            if (!newPwd.equals(pwdAgain)) {
                ToastUtils.showToast(this, getResources().getString(R.string.pwd_not_same));
            } else {
                if (isValidPassword(newPwd)) {
                    resetPassword(phone, newPwd, code);
                }
            }
        }
    }

    //密码有效性检查
    private boolean isValidPassword(String password) {
        // Length must be 6 to 16 inclusive: "abc12" (5) and any 17-character string are rejected,
        // "abc123" and 16 characters pass; content is not checked.
        if (password.length() < 6 || password.length() > 16) {
            ToastUtils.showToast(this, getResources().getString(R.string.input_validate_mobile));
            return false;
        } else {
            return true;
        }
    }

    //重置密码
    private void resetPassword(final String phone, final String password, final String code) {
        // Offline, nothing is sent.
        if (checkNetwork()) {
            GsonRequest<StatusBean> request = new GsonRequest<StatusBean>(
                    Request.Method.POST, "https://api.example/interface/coach/resetPassword",
                    StatusBean.class, new Response.Listener<StatusBean>() {
                @Override
                public void onResponse(StatusBean response) {
                    handleResponse(response);
                }

                public void handleResponse(StatusBean response) {
                    // A null reply is ignored silently; any status other than "success" shows a
                    // failure toast.
                    if (response != null) {
                        if (response.getStatus().equals("success")) {
                            final ResetPwdDialog dialog = new ResetPwdDialog();
                            dialog.show(getSupportFragmentManager(), null);
                            // After 2000 ms the dialog is dismissed with dismissAllowingStateLoss,
                            // which does not throw if the activity's state was saved meanwhile,
                            // and the login cover is opened; this activity is not finished here.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismissAllowingStateLoss();
                                    startTargetActivity(LoginCoverActivity.class, null);
                                }
                            }, 2000);
                        } else {
                            ToastUtils.showToast(ResetOrFindPdActivity.this, "密码重置失败");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorHandler.handleError(ResetOrFindPdActivity.this, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("telephone", phone);
                    map.put("password", password);
                    map.put("verifyCode", code);
                    return map;
                }
            };

            requestQueue.add(request);
        }
    }

    @Event(R.id.btn_get_msgcode)
    private void getMsgCodeClick(View view) {//获取验证码
        // The timer starts before and regardless of sendVerifyCode, so the button locks for 60 s
        // even when offline and no request goes out; ticks come every 1000 ms.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000).start();
        sendVerifyCode();
    }

    /**
     * Inner class so it can reach getMsgCodeButton; counting records that the locked look has
     * already been applied.
     */
    class CodeCountDownTimer extends CountDownTimer {
        boolean counting;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is made unclickable and gray only on the first tick; later ticks just
            // update the text.
            if (!counting) {//开始倒计时
                getMsgCodeButton.setClickable(false);
                getMsgCodeButton.setBackgroundColor(getResources().getColor(R.color.submit_archive_gray));
            }
            // Integer division drops the fraction, e.g. 45,300 ms left shows (45).
            getMsgCodeButton.setText("(" + millisUntilFinished / 1000 + ")秒后重试");
            counting = true;
        }

        @Override
        public void onFinish() {//倒计时结束
            counting = false;
            getMsgCodeButton.setText("重新获取");
            getMsgCodeButton.setClickable(true);
            // Restores clickability and the normal drawable background so a new code can be
            // requested.
            getMsgCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_login));
        }
    }

    public void sendVerifyCode() {//发送验证码
        if (checkNetwork()) {
            GsonRequest<StatusBean> request = new GsonRequest<StatusBean>(
                    Request.Method.POST, "http://api.example/interface/coach/sendVerifyCode",
                    StatusBean.class, new Response.Listener<StatusBean>() {
                @Override
                public void onResponse(StatusBean response) {
                    handleResponse(response);
                }

                public void handleResponse(StatusBean response) {
                    // The response is ignored
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorHandler.handleError(ResetOrFindPdActivity.this, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    // The phone is read from the field when Volley asks for params, not when the
                    // button was clicked.
                    String mobile = phoneEdit.getText().toString().trim();
                    map.put("telephone", mobile);
                    return map;
                }
            };

            requestQueue.add(request);
        }
    }

    @Event(R.id.iv_left_indic)
    private void backClick(View view) {//返回
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they don't update the button of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by any view hide the keyboard.
        hideKeyboard();
        return super.onTouchEvent(event);
    }
}
