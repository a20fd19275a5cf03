/*
 * Row of three tappable stars holding a score from 0 to 3. Tapping a star sets the score to that
 * star's position, lights that many stars and notifies the listener.
 */
package com.solvatro.app.ejianlian.coach.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvatro.app.ejianlian.coach.R;

/**
 * 点击评分的星星控件（0-3分）
 * 
 */
public class RatingBarView extends LinearLayout implements OnClickListener {

	private static final int STAR_COUNT = 3;

	private ImageView[] stars = new ImageView[STAR_COUNT];
	private int score;
	private OnRatingChangeListener listener;

	public RatingBarView(Context context) {
		this(context, null);
	}

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		float density = context.getResources().getDisplayMetrics().density;
		// Each star is a 40 dp square with 6 dp margins, converted to pixels; at density 2 that is
		// 80 px with 12 px margins.
		int size = (int) (40 * density);
		int margin = (int) (6 * density);
		for (int i = 0; i < STAR_COUNT; i++) {
			ImageView star = new ImageView(context);
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			star.setLayoutParams(params);
			star.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The tag carries the zero-based index, which onClick turns into a score by adding
			// one.
			star.setTag(i);
			star.setOnClickListener(this);
			stars[i] = star;
			addView(star);
		}
		showStars();
	}

	@Override
	public void onClick(View v) {
		setStar((Integer) v.getTag() + 1);
	}

	/**
	 * Clamps to 0..3, so setStar(5) gives 3 and setStar(-2) gives 0. The listener is called on
	 * every call, including calls from code and calls that leave the score unchanged.
	 */
	public void setStar(int star) {
		score = Math.max(0, Math.min(STAR_COUNT, star));
		showStars();
		if (listener != null) {
			listener.onRatingChange(score);
		}
	}

	private void showStars() {
		for (int i = 0; i < STAR_COUNT; i++) {
			stars[i].setImageResource(i < score ? R.drawable.ic_star_select : R.drawable.ic_star_normal);
		}
	}

	public void setOnRatingChangeListener(OnRatingChangeListener listener) {
		this.listener = listener;
	}

	public interface OnRatingChangeListener {
		void onRatingChange(int value);
	}
}
