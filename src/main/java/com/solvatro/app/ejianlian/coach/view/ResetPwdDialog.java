/*
 * Success notice for a password reset, shown as a DialogFragment. It drops the title bar, makes
 * the window background transparent so only the layout's own background shows, and ignores touches
 * outside the dialog.
 */
package com.solvatro.app.ejianlian.coach.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solvatro.app.ejianlian.coach.R;

/**
 * 密码重置成功提示框
 * 
 */
public class ResetPwdDialog extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(false);
		return inflater.inflate(R.layout.reset_pwd_dialog, container, false);
	}
}
