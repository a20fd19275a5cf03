/*
 * Shows a titleless dialog with a transparent background, update text and confirm and cancel
 * buttons. The text comes from the updateContent argument read in onCreate and is applied once the
 * view exists. Confirm notifies the ConfirmListener set through setListener and then dismisses,
 * while cancel only dismisses.
 */
package com.solvatro.app.ejianlian.coach.view;

import android.graphics.drawable.ColorDrawable;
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

public class AppUpDataDialog extends DialogFragment implements OnClickListener {

	private Button confirmButton, cancelButton;
	/**
	 * Held only in this field and not in the arguments, so a recreated fragment has no listener
	 * until setListener is called again.
	 */
	private ConfirmListener listener;
	private String updateContent;
	private TextView contentView;

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Bundle arguments = getArguments();
		if (arguments != null) {
			updateContent = arguments.getString("updateContent");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window is configured before the layout is inflated. Outside touches do not dismiss
		// it, so only the buttons close the dialog.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(false);
		return inflater.inflate(R.layout.app_up_data, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		confirmButton = (Button) view.findViewById(R.id.btn_dialog_ok);
		cancelButton = (Button) view.findViewById(R.id.btn_dialog_cancel);
		contentView = (TextView) view.findViewById(R.id.tv_update_content);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Without the argument, the text from the layout stays.
		if (updateContent != null) {
			contentView.setText(updateContent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_ok:
			// With a null listener the button still closes the dialog.
			if (listener != null) {
				listener.onConfirm();
			}
			dismiss();
			break;
		case R.id.btn_dialog_cancel:
			dismiss();
			break;
		}
	}

	/**
	 * dialog 的监听器
	 * 
	 */
	public interface ConfirmListener {

		void onConfirm();

	}
}
