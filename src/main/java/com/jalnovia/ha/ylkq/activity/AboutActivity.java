/*
 * Shows the about screen with a back button in the title bar and the installed version name read
 * from the package manager.
 */
package com.jalnovia.ha.ylkq.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于：应用名称、当前版本和简介
 */
public class AboutActivity extends BaseActivity {

	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		iniForm();
	}

	/**
	 * 初始化页面控件
	 */
	private void iniForm() {
		// 标题栏
		getTopBar();
		mTitle_Tv.setText("关于");
		mLeft_Btn.setVisibility(View.VISIBLE);
		mLeft_Btn.setText(" 返回");
		mLeft_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});

		// 当前应用版本，取不到时不显示
		versionView = (TextView) findViewById(R.id.tv_version);
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// versionName comes from the installed package, so the view reads "版本V" followed by
			// it. When the lookup fails, the view keeps whatever text the layout gave it.
			versionView.setText("版本V" + pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

}
