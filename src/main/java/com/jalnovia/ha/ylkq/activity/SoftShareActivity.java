/*
 * Full-screen prompt with no title bar that offers to share the text in the updateContent view.
 * The later button just closes it, and the now button opens an SMS composer with that text as the
 * body, then closes.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SoftShareActivity extends Activity {
	private TextView content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_soft_share);
		
		this.content = (TextView)findViewById(R.id.updateContent);
		Button updateLaterBtn = (Button)findViewById(R.id.updateLaterBtn);
		updateLaterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoftShareActivity.this.finish();
			}
        });
		
		Button updateNowBtn = (Button)findViewById(R.id.updateNowBtn);
		updateNowBtn.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				//通过短信分享
				Uri uri = Uri.parse("smsto:");
				// "smsto:" with no number leaves the recipient for the user to choose, and the
				// "sms_body" extra pre-fills the message.
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", ""+SoftShareActivity.this.content.getText().toString());
				startActivity(it);
				SoftShareActivity.this.finish();
			}
        });
	}
	
}
