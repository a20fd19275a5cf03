/*
 * Two-button confirmation dialog with no title bar that ignores outside touches. onCreate reads an
 * optional "title" argument, onCreateView inflates the layout, and onActivityCreated then binds
 * the buttons and texts, so the title must be in the arguments before the fragment is created. OK
 * runs the listener and then dismisses; cancel only dismisses.
 */
package com.solvatro.app.ejianlian.coach.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solvatro.app.ejianlian.coach.R;

public class SubmitDialog extends DialogFragment implements OnClickListener {

	private Button cancelButton, okButton;

	private OnConfirmListener listener;

	private String title, okText, cancelText, message;
	private TextView messageView, titleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		return inflater.inflate(R.layout.login_out_dialog, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cancelButton = (Button) getView().findViewById(R.id.btn_out_cancel);
		okButton = (Button) getView().findViewById(R.id.btn_out_ok);
		messageView = (TextView) getView().findViewById(R.id.tv_msg);
		titleView = (TextView) getView().findViewById(R.id.tv_dialog_title);
		// Null texts leave the layout's own labels in place; message has no such check and is
		// always written.
		if (title != null) {
			titleView.setText(title);
		}
		if ( okText!= null) {
			okButton.setText(okText);
		}
		if (cancelText != null) {
			cancelButton.setText(cancelText);
		}
		messageView.setText(message);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_out_cancel:
			dismiss();
			break;
		case R.id.btn_out_ok:
			// The listener runs before dismiss, while the dialog is still showing.
			if (listener != null) {
				listener.onConfirm();
			}
			dismiss();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Without arguments the title stays null and the layout's title text is kept.
		if (arguments != null) {
			title = arguments.getString("title");
		}
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	public interface OnConfirmListener {
		void onConfirm();

	}
}
