/*
 * Shared base screen for these activities. It hides the window title, sets a base layout and pans
 * the window for the soft keyboard. getTopBar looks up the title and the left and right buttons of
 * two top bars. Subclasses call getTopBar after their own setContentView.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * onClick is empty here, so only a subclass that overrides it reacts to clicks it registers with
 * this listener.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected TextView mTitle_Tv;
	protected Button mLeft_Btn;
	protected TextView mRight_Btn;
	
	protected TextView mTitle_Tv2;
	protected Button mLeft_Btn2;
	protected Button mRight_Btn2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; Android rejects requesting window features after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.base, menu);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 获取顶部按钮并给出实例
	 */
	protected void getTopBar()
	{
		// Searches the current content view, so any id missing from the subclass layout leaves its
		// field null.
		mTitle_Tv = (TextView) findViewById(R.id.top_title);
		mLeft_Btn = (Button) findViewById(R.id.top_left);
		mRight_Btn = (TextView) findViewById(R.id.top_right);
		
		mTitle_Tv2 = (TextView) findViewById(R.id.top_title2);
		mLeft_Btn2 = (Button) findViewById(R.id.top_left2);
		mRight_Btn2 = (Button) findViewById(R.id.top_right2);
	}

}
