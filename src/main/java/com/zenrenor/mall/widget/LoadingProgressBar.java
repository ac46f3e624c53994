/*
 * Shows a centered loading indicator built from the progerss layout in the CustomProgressDialog
 * style. The message constructor fills the loading_text view, while createDialog builds one
 * without setting any text and keeps taps outside the dialog from dismissing it.
 */
package com.zenrenor.mall.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrenor.mall.R;

public class LoadingProgressBar extends Dialog {

	public LoadingProgressBar(Context context) {
		super(context);
	}

	public LoadingProgressBar(Context context, String strMessage){
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.progerss);
		((TextView) findViewById(R.id.loading_text)).setText(strMessage);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.gravity = Gravity.CENTER;
	}

	public LoadingProgressBar(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingProgressBar createDialog(Context context) {

		LoadingProgressBar dialog = new LoadingProgressBar(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.progerss);
		
		//设置点击屏幕不Dismiss Dialog
		dialog.setCanceledOnTouchOutside(false);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// Gravity is set on the window's own attributes object to center the dialog on screen.
		lp.gravity = Gravity.CENTER;
		

		return dialog;

	}
}
