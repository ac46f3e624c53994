/*
 * Wraps a Dialog built from a fixed layout with a title, a message and two buttons. builder() must
 * be called first, because every other method uses the dialog and the views it creates. The button
 * setters put text on a button, make it visible, and wrap the caller's listener so that the dialog
 * closes after that listener runs.
 */
package com.zenrenor.mall.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrenor.mall.R;

/** 标题、内容和两个按钮的提示框；按下按钮先调它的监听再关闭 */
public class IOSDialog {

	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private TextView txtMsg;
	private Button btnNeg;
	private Button btnPos;

	public IOSDialog(Context context) {
		this.context = context;
	}

	/**
	 * Returns this so that calls can chain off the constructor. Calling it again builds a new
	 * Dialog, and the fields then point only at the new one.
	 */
	public IOSDialog builder() {
		dialog = new Dialog(context, R.style.Custom_Appcomcat_dialog);
		dialog.setContentView(R.layout.view_ios_dialog);
		txtTitle = (TextView) dialog.findViewById(R.id.txt_title);
		txtMsg = (TextView) dialog.findViewById(R.id.txt_msg);
		btnNeg = (Button) dialog.findViewById(R.id.btn_neg);
		btnPos = (Button) dialog.findViewById(R.id.btn_pos);
		return this;
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	public void setMsg(String msg) {
		txtMsg.setText(msg);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btnPos, text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btnNeg, text, listener);
	}

	/**
	 * The caller's listener runs before dismiss. If the listener is null, the click throws, and if
	 * the listener throws, the dialog stays open.
	 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void show() {
		dialog.show();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}
}
