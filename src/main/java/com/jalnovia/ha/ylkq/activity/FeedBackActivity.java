/*
 * Collects free-text feedback from one field and checks that it is non-empty and 6 to 200
 * characters after trimming. If a check fails, the field shows an error and takes focus. If the
 * input passes and the network is up, the handler shows and dismisses a loading dialog. It then
 * builds a confirmation dialog whose button clears the field.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnovia.ha.comm.AlertDialog;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.NetUtil;

/**
 * Feedback form.
 */
public class FeedBackActivity extends BaseActivity {

	private Button btnSubmitFeedback;
	private EditText feedbackContentView;
	private String feedbackContent;

	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		btnSubmitFeedback = (Button) findViewById(R.id.feed_back_sumbit);
		btnSubmitFeedback.setOnClickListener(this);
		feedbackContentView = (EditText) findViewById(R.id.setting_feed_back_content);

		iniForm();
	}

	/**
	 * 初始化页面控件
	 */
	private void iniForm() {
		// 标题栏
		getTopBar();
		mTitle_Tv.setText("意见反馈");
		mLeft_Btn.setVisibility(View.VISIBLE);
		mLeft_Btn.setText(" 返回");
		mLeft_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Checks run in the order empty, over 200, under 6, and only the first match is reported.
		// For example, 5 characters fails, while 6 and 200 pass and 201 fails.
		if (v.getId() == btnSubmitFeedback.getId()) {// 提交反馈点击事件
			boolean cancel = false;
			View focusView = null;
			// Reset errors.
			feedbackContentView.setError(null);

			feedbackContent = feedbackContentView.getText().toString().trim();
			// 验证输入合法
			if (TextUtils.isEmpty(feedbackContent)) {
				feedbackContentView.setError("意见和反馈内容不能为空！");
				if (focusView == null)
					focusView = feedbackContentView;
				cancel = true;
			} else if (feedbackContent.length() > 200) {
				feedbackContentView.setError("最多不能超过200个字");
				if (focusView == null)
					focusView = feedbackContentView;
				cancel = true;
			} else if (feedbackContent.length() < 6) {
				feedbackContentView.setError("最多不能少于6个字");
				if (focusView == null)
					focusView = feedbackContentView;
				cancel = true;
			}

			// 验证网络
			try {
				if (cancel) {
					focusView.requestFocus();
				} else {
					if (!NetUtil.isNetworkConnected(getApplicationContext())) {
						Toast.makeText(getApplicationContext(), "网络连接不存在，请检查网络！", Toast.LENGTH_LONG).show();
					} else {

						// The loading dialog is dismissed in the same handler call that shows it,
						// before the confirmation dialog is built.
						mLoadingDialog = CommonFuc.createLoadingDialog(this, "正在提交信息,请稍等......");
						mLoadingDialog.show();
						
						if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}
						// This is the app's own AlertDialog class from com.jalnovia.ha.comm, not
						// the Android one. Its positive button dismisses it and empties the
						// content field so the form is blank for the next entry.
						final AlertDialog ad = new AlertDialog(FeedBackActivity.this);
						ad.setTitle(" 提示");
						ad.setMessage("		您的意见已提交成功，我们会尽快处理，谢谢您的参与！");
						ad.setPositiveButton("确		定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ad.dismiss();
								feedbackContentView.setText("");
							}
						});
					}
				}

			} catch (Exception e) {
				// Any exception thrown while checking the network or building the dialogs is
				// reported as a short toast with its message.
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}

		}

	}

}
