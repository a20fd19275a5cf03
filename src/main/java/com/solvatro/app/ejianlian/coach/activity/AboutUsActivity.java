/*
 * Shows a fixed about-us image under the shared title bar, with the right indicator hidden, and
 * closes when the left title area is tapped.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity{
	@ViewInject(R.id.tv_title)
	private TextView titleText;
	@ViewInject(R.id.iv_right_indic)
	private ImageView rightIndicator;
	@ViewInject(R.id.iv_about_us)
	private ImageView aboutImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, because BaseActivity injects the annotated fields there
		// and they are null until then.
		super.onCreate(savedInstanceState);
		
		rightIndicator.setVisibility(View.GONE);
		titleText.setText(getResources().getString(R.string.about_us));
		aboutImage.setImageResource(R.drawable.bg_about_us);
	}
	
	@Event(R.id.ll_title_left)
	private void backClick(View view){
		finish();
	}
}
