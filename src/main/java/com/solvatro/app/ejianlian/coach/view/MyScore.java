/*
 * Shows a row of star images, starCount long, whose sizes and drawables come from the CustomScore
 * attributes. rebuildStars recreates every star with the normal drawable, and setScore calls it
 * and then switches the first score stars to the selected drawable.
 */
package com.solvatro.app.ejianlian.coach.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvatro.app.ejianlian.coach.R;

public class MyScore extends LinearLayout {

	private Drawable selectedStar;
	private Drawable normalStar;
	private int score;
	private int starWidth;
	private int starHeight;
	/**
	 * Defaults to 3 when the attribute is absent; it is also the number of child views after every
	 * rebuild.
	 */
	private int starCount = 3;

	public MyScore(Context context) {
		this(context, null);
	}

	public MyScore(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomScore, defStyle, 0);
		// When unset, the sizes fall back to 30 pixels, not dp.
		starWidth = typedArray.getDimensionPixelSize(R.styleable.CustomScore_starImageWidth, 30);
		starHeight = typedArray.getDimensionPixelSize(R.styleable.CustomScore_starImageHeight, 30);
		selectedStar = typedArray.getDrawable(R.styleable.CustomScore_starSelected);
		normalStar = typedArray.getDrawable(R.styleable.CustomScore_starNormal);
		starCount = typedArray.getInt(R.styleable.CustomScore_starCount, 3);
		// Built before recycle, using only values already copied out of the typed array.
		rebuildStars();
		typedArray.recycle();
	}

	private void rebuildStars() {
		removeAllViews();
		for (int i = 0; i < starCount; i++) {
			ImageView starImageView = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(starWidth, starHeight);
			float margin = 5.3f;
			// Adds a 5.3 dp right margin after every star, converted to pixels; at density 2 this
			// is 10.6, which the cast makes 10.
			params.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getContext().getResources().getDisplayMetrics()), 0);
			starImageView.setLayoutParams(params);
			// With no normal drawable, the views are added empty but still take up their size.
			if (normalStar != null) {
				starImageView.setImageDrawable(normalStar);
				starImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			addView(starImageView);
		}
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
		// Zero or negative scores leave every star normal.
		if (score <= 0) {
			rebuildStars();
		} else {
			// reset stars left selected by a previous, higher score
			rebuildStars();
			// For a score larger than starCount, getChildAt returns null for the missing children.
			// The resulting exception is caught and printed, so the extra count has no effect.
			for (int i = 0; i < score; i++) {
				try {
					ImageView imageView = (ImageView) getChildAt(i);
					imageView.setImageDrawable(selectedStar);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
