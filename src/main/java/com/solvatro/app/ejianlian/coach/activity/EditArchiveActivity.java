/*
 * Edits one archive entry passed in the "archiveBean" extra. Its title, stored comment and star
 * rating prefill the screen. Submitting checks that the trimmed comment is not blank and that a
 * rating was reported, then returns both to the caller with result code 1. Both the title back
 * area and the hardware back key ask for confirmation in a SubmitDialog, and confirming closes the
 * screen without a result.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.bean.ArchiveBean;
import com.solvatro.app.ejianlian.coach.util.ToastUtils;
import com.solvatro.app.ejianlian.coach.view.RatingBarView;
import com.solvatro.app.ejianlian.coach.view.SubmitDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_archive)
public class EditArchiveActivity extends BaseActivity implements
		RatingBarView.OnRatingChangeListener, SubmitDialog.OnConfirmListener {
	@ViewInject(R.id.tv_title)
	private TextView titleText;
	@ViewInject(R.id.iv_right_indic)
	private ImageView rightIndicator;
	@ViewInject(R.id.ratingBarView)
	private RatingBarView ratingBar;
	@ViewInject(R.id.edit_edit_archive)
	private EditText commentEdit;

	/**
	 * Changes only through onRatingChange. While it is 0, submit is refused with a "please rate"
	 * toast.
	 */
	private int score;
	private ArchiveBean archive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindArchive();
	}

	private void bindArchive() {
		rightIndicator.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		// The extras and "archiveBean" must be present, since the bean is used below without a
		// null check.
		archive = bundle.getParcelable("archiveBean");
		titleText.setText(archive.getTitle());
		ratingBar.setOnRatingChangeListener(this);
		commentEdit.setText(archive.getCommentContent());
		ratingBar.setStar(archive.getScore());
		// Puts the cursor after the prefilled text.
		commentEdit.setSelection(commentEdit.getText().length());
	}

	@Override
	public void onRatingChange(int value) {
		score = value;
	}

	@Event(R.id.ll_title_left)
	private void backClick(View view) {
		SubmitDialog dialog = new SubmitDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", "退出后编辑的资料将丢失，确定退出？");
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), null);
		dialog.setOnConfirmListener(this);
	}

	@Event(R.id.btn_archive_submit)
	private void createArchive(View view) {
		// A whitespace-only comment counts as empty. It is checked before the score, so the
		// "please enter content" toast wins when both are missing.
		if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
			ToastUtils.showToast(this, "请输入内容");
		} else if (score == 0) {
			ToastUtils.showToast(this, "请评分");
		} else {
			Intent intent = new Intent();
			intent.putExtra("archive_comment", commentEdit.getText().toString()
					.trim());
			intent.putExtra("archive_score", score);
			// Result code 1 carries "archive_comment" (trimmed) and "archive_score". The caller
			// reads these keys.
			setResult(1, intent);
			finish();
		}
	}

	@Override
	public void onConfirm() {
		// No setResult is called, so the caller gets the default cancelled result and the edits
		// are dropped.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the activity does not finish until the
		// dialog is confirmed. Other keys go to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			SubmitDialog dialog = new SubmitDialog();
			Bundle bundle = new Bundle();
			bundle.putString("title", "退出后编辑的资料将丢失，确定退出？");
			dialog.setArguments(bundle);
			dialog.show(getSupportFragmentManager(), null);
			dialog.setOnConfirmListener(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only for touches no view consumed, such as taps on empty space, and closes the
		// keyboard there.
		hideKeyboard();
		return super.onTouchEvent(event);
	}
}
