/*
 * Wraps an Android Dialog that uses a custom layout. The constructor creates the dialog, makes it
 * non-cancelable and shows it, then sets its content and caches the title, message, edit text,
 * button layout and two buttons. The setters fill those views and attach click handlers. Because
 * the back key cannot cancel it, dismiss() has to be called, usually from one of the button
 * listeners.
 */
package com.jalnovia.ha.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovia.ha.ylkq.activity.R;

public class AlertDialog {
    TextView titleView;
    TextView messageView;
    EditText editTextView;
    LinearLayout buttonLayout;
    Button alertOkButton;
    Button alertCancelButton;
    /**
     * Dialog created in the constructor; dismiss() closes exactly this instance.
     */
    Dialog ad;
    Context context;

	public EditText getEditTextView() {
		return editTextView;
	}

	public void setEditTextView(EditText editTextView) {
		this.editTextView = editTextView;
	}

	public AlertDialog(Activity context) {
        super();
        this.context = context;
        ad = new Dialog(context);
        // 不显示标题栏
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 对话框不可被取消
        ad.setCancelable(false);
        // The dialog is shown before its window content is set, and the view lookups below run
        // against that installed layout; every setter relies on these fields being filled here.
        ad.show();
        Window window = ad.getWindow();
        window.setContentView(R.layout.alert_dialog);
        // 宽度铺满屏幕，高度自适应
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        titleView = (TextView) window.findViewById(R.id.title);
        messageView = (TextView) window.findViewById(R.id.message);
        editTextView = (EditText) window.findViewById(R.id.editTextInfo);
        buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
        alertOkButton = (Button) window.findViewById(R.id.btnAlertOk);
        alertCancelButton = (Button) window.findViewById(R.id.btnAlertCencel);
        
    }
	
	/**
	 * Passing true makes the edit text visible; passing false leaves its visibility unchanged
	 * rather than hiding it.
	 */
	public void setEditTexVisibility(boolean falg){

		if(falg){
			editTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * False uses INVISIBLE, so the message keeps its space in the layout instead of collapsing.
	 */
	public void setMessageViewVisibility(boolean falg){

		if(falg){
			messageView.setVisibility(View.VISIBLE);
		}else{
			messageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 更改标题 （资源ID）
	 */
	public void setTitle(int title) {
		titleView.setText(title);
	}

	/**
	 * 更改标题 （文字类型）
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 更改提示信息内容 （资源ID）
	 */
	public void setMessage(int message) {
		messageView.setText(message);
	}

	/**
	 * 更改提示信息内容 （文字类型）
	 */
	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * 提交按钮响应
	 */
	public void setPositiveButton(String name,
			View.OnClickListener onClickListener) {
		// The button is made visible on every call, so it shows once configured, whatever
		// visibility the layout gives it.
		alertOkButton.setVisibility(View.VISIBLE);
		alertOkButton.setText(name);
		alertOkButton.setOnClickListener(onClickListener);

	}

	/**
	 * 取消按钮响应
	 */
	public void setNegativeButton(String name,
			View.OnClickListener onClickListener) {
		alertCancelButton.setVisibility(View.VISIBLE);
		alertCancelButton.setText(name);
		alertCancelButton.setOnClickListener(onClickListener);
	}

	/**
	 * 取消提示框
	 */
	public void dismiss() {
		ad.dismiss();
	}
}
