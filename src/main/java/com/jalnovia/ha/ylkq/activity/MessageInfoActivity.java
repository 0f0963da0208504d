/*
 * Shows one notification's title, time and text, taken either from plain extras or, when a JPush
 * message id is present, from the JPush title, the alert and the msgTime key of the JSON extra.
 * BaseActivity's top bar supplies the title and a back button that only finishes the activity.
 */
package com.jalnovia.ha.ylkq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

public class MessageInfoActivity extends BaseActivity {
	private TextView msgTilteView, msgTimeView, msgContentsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_info);
		iniForm();
	}

	private void iniForm() {
		super.getTopBar();
		Intent intent = getIntent();
		msgTilteView = (TextView) findViewById(R.id.msginfo_title);
		msgTimeView = (TextView) findViewById(R.id.msginfo_time);
		msgContentsView = (TextView) findViewById(R.id.msginfo_contents);

		mTitle_Tv.setText("查看通知");
		mLeft_Btn.setVisibility(View.VISIBLE);
		mLeft_Btn.setText(" 返回");
		mLeft_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		String msgTilte = "", msgTime = "", msgContents = "";
		try {
			if (intent != null) {
				// With no extras, bundle is null and the first getString throws into the catch,
				// which then shows empty strings.
				Bundle bundle = this.getIntent().getExtras();
				bundle.getString("msgId");
				bundle.getString("msgType");
				msgTilte = bundle.getString("title");
				msgTime = bundle.getString("time");
				msgContents = bundle.getString("contents");

				// A non-empty JPushInterface.EXTRA_MSG_ID marks a screen opened from a push, and
				// its values replace the plain title and contents extras read above.
				if (bundle.getString(JPushInterface.EXTRA_MSG_ID) != null
						&& !"".equals(bundle
								.getString(JPushInterface.EXTRA_MSG_ID))) {
					msgTilte = bundle
							.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
					msgContents = bundle.getString(JPushInterface.EXTRA_ALERT);
					// The JSON is parsed before any view is set, so a failure here jumps to the
					// catch with the push title and alert already read.
					JSONObject jsonObject = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					msgTime = jsonObject.getString("msgTime");
					msgTilteView.setText(msgTilte);
					msgTimeView.setText("发布时间：" + msgTime);
					msgContentsView.setText(msgContents);
				} else {

					msgTilteView.setText(msgTilte);
					msgTimeView.setText("发布时间：" + msgTime);
					msgContentsView.setText(msgContents);
				}

			}
		} catch (Exception e) {
			// A push without a readable time still shows its title and text.
			msgTilteView.setText(msgTilte);
			msgContentsView.setText(msgContents);
		}

	}
}
