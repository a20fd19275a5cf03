/*
 * Subclasses must call super.onCreate before touching injected views or requestQueue. After that
 * they use the shared helpers here: a network check that toasts on failure, a blank-field check
 * that shakes the offending view, keyboard hiding, and a ready-made empty-list view.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solvatro.app.ejianlian.coach.MyApplication;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.util.NetworkUtils;
import com.solvatro.app.ejianlian.coach.util.ToastUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import org.xutils.x;

/**
 * Base for every screen: injects xUtils views, creates a Volley queue and registers the activity
 * with MyApplication; on destroy it stops the queue and takes the activity out again.
 */
public class BaseActivity extends AutoLayoutActivity{
	/**
	 * Null until onCreate runs, so requests can only be added after super.onCreate.
	 */
	protected RequestQueue requestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection sets the content view and fills every @ViewInject field, and it binds @Event
		// handlers on the subclass.
		x.view().inject(this);
		requestQueue=Volley.newRequestQueue(this);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
		MyApplication.getInstance().removeActivity(this);
	}
	
	/**
	 * A null bundle starts the target with no extras.
	 */
	protected void startTargetActivity(Class<?> clazz,Bundle bundle){
		Intent intent=new Intent();
		intent.setClass(this, clazz);
		if(bundle!=null){
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	
	/**
	 * Returns false and shows the no-network toast, so callers only need to return.
	 */
	public boolean checkNetwork() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			return true;
		} else {
			ToastUtils.showToast(this,
					getResources().getString(R.string.no_net_text));
			return false;
		}

	}
	
	/**
	 * There are 14 keyframes over 1000 ms, so about 77 ms per step. The offset swings between -25
	 * and 25 px and ends at 0, which leaves the view where it started.
	 */
	public void alertAnimate(View v) {
		ObjectAnimator
				.ofFloat(
						v,
						"translationX",
						new float[] { 0, 0.1f, -25, 0.26f, 25, 0.42f, -25,
								0.58f, 25, 0.74f, -25, 0.9f, 1, 0 })
				.setDuration(1000).start();
	}
	
	/**
	 * Only null or "" fail. A string of spaces passes, so callers that need content must trim it
	 * first.
	 */
	public boolean checkNotEmpty(String str, View v) {
		if (TextUtils.isEmpty(str)) {
			alertAnimate(v);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Does nothing when no view has focus. HIDE_NOT_ALWAYS leaves a keyboard open if the user
	 * opened it explicitly.
	 */
	public void hideKeyboard(){
		View focused=getCurrentFocus();
		if(focused==null){
			return;
		}
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Inflates a new view on each call with no parent, so the caller must attach it.
	 */
	public View createEmptyView(int resId,String title){
		View emptyView=getLayoutInflater().inflate(R.layout.empty_view_item, null);
		ImageView icon=(ImageView) emptyView.findViewById(R.id.iv_result_empty);
		icon.setImageResource(resId);
		TextView nullText= (TextView) emptyView.findViewById(R.id.tv_reslut_null);
		nullText.setText(title);
		return emptyView;
	}
}
