/*
 * Phone search bar. The search button and the keyboard's search action both pass the field's
 * trimmed text to OnSearchListener.onSearch. Touching or focusing the field asks the same listener
 * to close the filter. Without a listener, every action is ignored.
 */
package com.solvatro.app.ejianlian.coach.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.R;

/**
 * 手机号搜索自定义控件
 * 
 */
public class SearchView extends LinearLayout implements OnClickListener {

	private EditText phoneEdit;
	private Button searchButton;
	private OnSearchListener searchListener;

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
		phoneEdit = (EditText) view.findViewById(R.id.edit_search_phone);
		searchButton = (Button) view.findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		phoneEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press counts, so one tap closes the filter once; returning false lets
				// the EditText still take focus and place the cursor.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					closeFilter();
				}
				return false;
			}
		});
		phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Also covers focus that arrives without a touch; a tap into an unfocused field
				// triggers both handlers, so closeFilter can be called twice.
				if (hasFocus) {
					closeFilter();
				}
			}
		});
		phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for the search action, so the keyboard's other actions keep
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search) {
			search();
		}
	}

	private void search() {
		if (searchListener != null) {
			// Whitespace around the number is removed; an empty field reports an empty string.
			searchListener.onSearch(phoneEdit.getText().toString().trim());
		}
	}

	private void closeFilter() {
		if (searchListener != null) {
			searchListener.closeFilter();
		}
	}

	public void setSearchListener(OnSearchListener listener) {
		this.searchListener = listener;
	}

	public interface OnSearchListener {
		void onSearch(String phone);

		void closeFilter();
	}
}
